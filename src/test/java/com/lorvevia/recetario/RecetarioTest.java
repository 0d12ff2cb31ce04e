/*
 * Drives the launcher Recetario under Robolectric and checks, by the intents its buttons start,
 * which screen each control opens and with which extras, first in the local library and then in
 * the community after a login. launch and inCommunity bring a launcher to each mode and are static
 * so that other tests can reuse them. opens and started take intents from Robolectric's queue of
 * started activities, so each click has to be read before the next one, or an intent gets paired
 * with the wrong click. theBarOpensItsScreens checks the bottom bar in both modes, and named
 * searches through the same bar.
 */
package com.lorvevia.recetario;

import static com.lorvevia.recetario.LibraryScreensTest.list;
import static com.lorvevia.recetario.LibraryScreensTest.shownSearch;
import static com.lorvevia.recetario.LibraryScreensTest.title;
import static com.lorvevia.recetario.OfflineLibraryTest.waitFor;
import static com.lorvevia.recetario.OfflineLibraryTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;


/** The launcher: its controls, the codes of ToolbarCategorias and the bottom bar, in the library and in the
 *  community, and what it asks for at start. */
@RunWith(RobolectricTestRunner.class)
public class RecetarioTest extends CommunityTest {

    /** Clicks the view and returns the screen it started. */
    static Intent opens(Activity screen, int view, Class<?> target) {
        screen.findViewById(view).performClick();
        return started(screen, target);
    }

    private static Intent started(Activity screen, Class<?> target) {
        // Robolectric gives null when nothing was started, so a click that opens no screen fails
        // here with a NullPointerException rather than an assertion.
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Only the target class is checked; callers check the extras on the returned intent.
        assertEquals(target.getName(), started.getComponent().getClassName());
        return started;
    }

    private static String subtitle(Activity screen) {
        // The subtitle shows the mode: "Recetario interno" in the library, "Comunidad: " plus the
        // nick in the community.
        return ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.app_bar)).getSubtitle().toString();
    }

    /** Starts the launcher, and grants the storage it asks for at start as the user does. */
    static Recetario launch() {
        Recetario screen = start(Recetario.class, new Intent());
        // The launcher asks the server for its parameters at start, and the permission screen is
        // read only after PUBLICIDAD has arrived.
        waitFor(() -> "NINGUNA".equals(AppConfig.getSettings().get("PUBLICIDAD")));
        Intent storage = started(screen, PermissionCaptureActivity.class);
        PermissionCaptureActivity request = start(PermissionCaptureActivity.class, storage);
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Takes the system dialog's intent off the queue so that a later started() does not read
        // it.
        shadowOf(request).getNextStartedActivity(); // the system's permission dialog
        // Answers as a user who grants the permission, the one that creates the storage folder
        // checked in the first test.
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        return screen;
    }

    /** The launcher in the community, logged in as ana through the login screen. */
    static Recetario inCommunity() {
        Recetario screen = launch();
        Intent login = opens(screen, R.id.botonComunidad, LoginActivity.class);
        // The login is opened with an fcmToken extra, whatever its value.
        assertTrue(login.hasExtra("fcmToken"));
        LoginActivity form = start(LoginActivity.class, login);
        ((EditText) form.findViewById(R.id.inputUsuario)).setText("ana");
        ((EditText) form.findViewById(R.id.contraUsuario)).setText("ana123");
        form.findViewById(R.id.btn_ok_Usuario).performClick();
        // The login completes asynchronously, so this waits until the form finishes before reading
        // its result.
        waitFor(form::isFinishing);
        // The two screens were started separately, so the form's result is handed to the launcher
        // by hand.
        shadowOf(screen).receiveResult(login, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return screen;
    }

    /** The bottom bar in the launcher's mode: Nueva, and the lists Favoritas, Mías and Buscar open. */
    private static void theBarOpensItsScreens(Recetario screen, boolean online, String... firstRows) {
        // These two controls of the bottom bar stay hidden in both modes.
        assertEquals(View.GONE, screen.findViewById(R.id.botonbdTotal).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.botonSubirRecetas).getVisibility());
        Intent add = opens(screen, R.id.botonNuevaReceta, NuevaReceta.class);
        // Each default is the opposite of the expected value, so a missing extra fails the check:
        // "editar" defaults to true, "modoonline" to !online, "idUsuario" to -1.
        assertEquals(false, add.getBooleanExtra("editar", true));
        assertEquals(online, add.getBooleanExtra("modoonline", !online));
        assertEquals(screen.userId, add.getIntExtra("idUsuario", -1));

        int[] bar = {R.id.botonFav, R.id.misReceta, R.id.botonBuscarRecetas};
        String[] titles = {"Tus recetas favoritas", "Mis recetas", "Recetas con bizcocho"};
        for (int i = 0; i < bar.length; i++) {
            screen.findViewById(bar[i]).performClick();
            // Only the third button, Buscar, asks for the words in a dialog before it opens the
            // list.
            if (i == 2) {
                Dialog search = shownSearch();
                ((EditText) search.findViewById(R.id.inputReceta)).setText("bizcocho");
                search.findViewById(R.id.btn_ok_buscar).performClick();
            }
            Intent opened = started(screen, ListRecetas.class);
            assertEquals(online, opened.getBooleanExtra("modoonline", !online));
            ListRecetas rows = list(opened);
            assertEquals(titles[i], title(rows));
            // The expected first rows differ by mode, because each mode reads a different store.
            assertEquals(firstRows[i], LibraryScreensTest.titles(rows).get(0));
        }
    }

    /** The library's recipes whose name holds the words, as the bar's Buscar lists them. */
    private static List<String> named(Recetario screen, String words) {
        screen.findViewById(R.id.botonBuscarRecetas).performClick();
        Dialog search = shownSearch();
        ((EditText) search.findViewById(R.id.inputReceta)).setText(words);
        search.findViewById(R.id.btn_ok_buscar).performClick();
        return LibraryScreensTest.titles(list(started(screen, ListRecetas.class)));
    }

    @Test
    public void theLibraryModeOpensItsScreensAndTheHelp() {
        Recetario screen = launch();
        // Granting storage creates the "recetario" folder in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "recetario").isDirectory());
        // the granted storage set the library up with its sample recipes, once
        assertEquals(List.of("Flan de chocolate"), named(screen, "flan de chocolate"));
        Listgrupo microondas = start(Listgrupo.class, opens(screen, R.id.botonMicro, Listgrupo.class));
        GridView grid = microondas.findViewById(R.id.gridViewGrupo);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        int postres = 0;
        // The loop has no limit of its own: it stops only on "Postres", so a mode without that
        // group ends in an error, not in a failed assertion.
        while (!grid.getItemAtPosition(postres).toString().equals("Postres")) {
            postres++;
        }
        grid.performItemClick(null, postres, grid.getItemIdAtPosition(postres));
        ListRecetas desserts = list(started(microondas, ListRecetas.class));
        List<String> rows = LibraryScreensTest.titles(desserts);
        // A last row starting with ">>>" is the paging row; touching it loads the next ten, until
        // the flan appears or no paging row is left.
        while (!rows.contains("Flan de chocolate") && rows.get(rows.size() - 1).startsWith(">>>")) {
            LibraryScreensTest.touch(desserts, rows.size() - 1, false); // the next ten
            rows = LibraryScreensTest.titles(desserts);
        }
        assertTrue(rows.contains("Flan de chocolate"));
        OfflineLibraryTest.closeDatabase();
        // After the database is closed, a second launch must still find exactly one flan, so
        // starting again does not add the sample recipes a second time.
        assertEquals(List.of("Flan de chocolate"), named(launch(), "flan de chocolate"));
        // The queue of the first launcher is empty by now, and no login was started, as no one has
        // logged in yet.
        assertNull(shadowOf(screen).getNextStartedActivity()); // no login at a first start
        assertEquals("Recetario interno", subtitle(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.tableComunitario).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.botonPerfil).getVisibility());

        int[] modes = {R.id.botonMicro, R.id.botonThermo, R.id.botonTradicional, R.id.botonOlla, R.id.botonMycook, R.id.botonOtros};
        for (int i = 0; i < modes.length; i++) {
            Intent groups = opens(screen, modes[i], Listgrupo.class);
            // The ids follow the order of the buttons from 1, for example botonOlla, at index 3,
            // sends idtipococina 4.
            assertEquals(i + 1, groups.getIntExtra("idtipococina", 0));
            assertEquals(false, groups.getBooleanExtra("modoonline", true));
            assertEquals("NINGUNA", groups.getStringExtra("strPubli")); // the server's parameter
        }
        assertEquals(false, opens(screen, R.id.botonLibreria, ListLibreria.class).getBooleanExtra("modoonline", true));

        // the own pictures list, and its RECETARIO option back here
        ListRecetas photos = start(ListRecetas.class, opens(screen, R.id.botonFotosInt, ListRecetas.class));
        assertEquals("Mis imagenes de recetas", ((androidx.appcompat.widget.Toolbar) photos.findViewById(R.id.app_bar)).getTitle());
        photos.findViewById(R.id.botonbdTotal).performClick();
        assertTrue(photos.isFinishing());
        // The RECETARIO option closes the photo list with result code 888.
        assertEquals(888, shadowOf(photos).getResultCode());

        screen.findViewById(R.id.botonAyuda).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof DialogAyuda && help.isShowing());
        assertTrue(((TextView) help.findViewById(R.id.textAyuda2)).getText().toString().startsWith("Podrás ver las más de 2500 recetas"));
        help.dismiss();

        // Library mode: the first favourite is Gazpacho, and both the own list and the "bizcocho"
        // search start with Bizcocho de la abuela.
        theBarOpensItsScreens(screen, false, "Gazpacho", "Bizcocho de la abuela", "Bizcocho de la abuela");
    }

    @Test
    public void logsInToTheCommunityAndOpensItsScreens() {
        Recetario screen = inCommunity();

        assertEquals("Comunidad: ana", subtitle(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.tableInterno).getVisibility());
        Intent groups = opens(screen, R.id.botonThermoComun, Listgrupo.class);
        // Thermo is mode 2, as in the library, and idUsuario 1 is ana's id after the login.
        assertEquals(2, groups.getIntExtra("idtipococina", 0));
        assertEquals(true, groups.getBooleanExtra("modoonline", false));
        assertEquals(1, groups.getIntExtra("idUsuario", 0));

        // The filter is the position plus one; the 0 keeps the place of filter 6, which has no
        // button here, so botonMasPreparadas sends filtro 7.
        int[] lists = {R.id.botonMasVisitas, R.id.botonMasDescargas, R.id.botonPuntuadas, R.id.botonComentadas, R.id.botonFotosCom, 0, R.id.botonMasPreparadas};
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] != 0) {
                Intent list = opens(screen, lists[i], ListRecetas.class);
                assertEquals(i + 1, list.getIntExtra("filtro", 0));
                assertEquals(true, list.getBooleanExtra("modoonline", false));
            }
        }

        Intent profile = opens(screen, R.id.botonPerfil, PerfilActivity.class);
        // The profile gets its call type and user id as strings, not ints.
        assertEquals("3", profile.getStringExtra("tipollamada"));
        assertEquals("1", profile.getStringExtra("idUsuarioBusq"));

        screen.findViewById(R.id.botonBuscarUsuarios).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.inputUsuario)).setText("mar");
        search.findViewById(R.id.btn_ok_buscar).performClick();
        Intent users = started(screen, ListRecetas.class);
        // A search for users opens the same list screen with filter 1001 and the typed name in
        // descusuario.
        assertEquals(1001, users.getIntExtra("filtro", 0));
        assertEquals("mar", users.getStringExtra("descusuario"));

        theBarOpensItsScreens(screen, true, "Albóndigas en salsa", "Pollo al ajillo", "Bizcocho de yogur");

        // A second click on Comunidad leaves the community and brings back the library subtitle.
        screen.findViewById(R.id.botonComunidad).performClick();
        assertEquals("Recetario interno", subtitle(screen));

        // The next start brings her back to the login, her nick filled in.
        LoginActivity again = start(LoginActivity.class, started(launch(), LoginActivity.class));
        assertEquals("ana", ((EditText) again.findViewById(R.id.inputUsuario)).getText().toString());
    }
}
