package com.lorvevia.recetario;


import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import stubserver.StubServer;

/** Base of the community screens' tests: the stand-in server on a free loopback port, the app's addresses
 *  pointed at it. */
public abstract class CommunityTest {
    static {
        // Android's URLConnection.getContent gives a picture as an InputStream (it has no image content
        // handlers), the JVM's as an ImageProducer; the app casts it to InputStream, so answer as Android.
        try {
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) { // once a JVM
        }
    }

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        prefs().edit().putString("dir_soap", server.soapUrl())
                .putString("dir_json", server.baseUrl() + "/api")
                .putString("dir_upload", server.baseUrl() + "/upload")
                .putString("dir_fotos_subidas", server.baseUrl() + "/kitchen-app/uploads/").commit();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        OfflineLibraryTest.closeDatabase(); // static: the next case opens its own database
        AppConfigTest.resetParameters();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Logs the user in as LoginActivity leaves him: a token from the server in tokenUsuario. */
    protected void login(int userId) {
        prefs().edit().putString("tokenUsuario", server.data.newToken(server.data.user(userId))).commit();
    }

    /** The text of the app's own toast (toastvw) shown last. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
