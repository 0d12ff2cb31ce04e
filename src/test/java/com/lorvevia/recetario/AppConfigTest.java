/*
 * Robolectric tests of AppConfig.fetchParameters. With StubServer answering, its parameters
 * replace the defaults; with nothing listening on the port, the seven defaults remain. Because
 * AppConfig keeps its settings in a static field, tearDown stops the server and clears that field
 * so that one case cannot feed the next.
 */
package com.lorvevia.recetario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        resetParameters();
    }

    /** Drops the parameters AppConfig fetched: they are static, so they would stay for the next case. */
    static void resetParameters() throws Exception {
        // Reflection reaches the private static field, and setting it to null discards whatever a
        // fetch left there.
        Field settings = AppConfig.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, null);
    }

    /** Runs fetchParameters against dir_soap and waits until its AsyncTask (on the serial executor) is done. */
    private static Map<String, String> fetch(String dirSoap) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so fetchParameters reads the new address.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dir_soap", dirSoap).commit();
        AppConfig.fetchParameters(context);
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs its tasks in order, so this latch opens only after the task
        // queued by fetchParameters has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The wait is bounded so that a fetch that hangs fails the case instead of blocking the
        // run.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return AppConfig.getSettings();
    }

    @Test
    public void fetchedParametersReplaceTheDefaults() throws Exception {
        server = StubServer.start(0);
        // The defaults are read before the fetch so that the case can show the fetch changed them.
        Map<String, String> defaults = AppConfig.getSettings();

        Map<String, String> fetched = fetch(server.soapUrl());

        assertEquals(server.data.parameters, fetched);
        assertNotEquals(defaults, fetched);
    }

    @Test
    public void withNoServerTheDefaultsStay() throws Exception {
        int closedPort;
        // The port is bound and then closed at once, leaving a free port that nothing listens on,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        Map<String, String> fetched = fetch("http://127.0.0.1:" + closedPort + "/soap");

        assertEquals("ADMOB", fetched.get("PUBLICIDAD"));
        assertEquals("SI", fetched.get("VER_PUBLICIDAD"));
        // Besides the two values checked above, the defaults hold seven entries in all.
        assertEquals(7, fetched.size());
    }
}
