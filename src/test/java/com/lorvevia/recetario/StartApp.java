package com.lorvevia.recetario;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The README's start command, `mvn -q test -Dtest=StartApp`: starts the stand-in server on a free loopback
 * port, points the app at it (dir_soap), starts the launcher Recetario under Robolectric and prints what its
 * main screen shows: every text on a view that is shown, in layout order. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("dir_soap", server.soapUrl()).commit();
            Recetario screen = Robolectric.buildActivity(Recetario.class).setup().get();
            // the parameters Recetario asks the server for at start
            String adType = server.data.parameters.get("PUBLICIDAD");
            for (int i = 0; i < 200 && !adType.equals(AppConfig.getSettings().get("PUBLICIDAD")); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            System.out.println("Servidor: " + server.soapUrl() + "  PUBLICIDAD=" + AppConfig.getSettings().get("PUBLICIDAD"));
            System.out.println("Pantalla principal (Recetario):");
            print(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName().replace("AppCompat", "") + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
