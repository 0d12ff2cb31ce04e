/*
 * Tests the recipe screen Receta. It is tested offline on recipes 31 and 37 of the database behind
 * AppConfig.dbHelper, and online on recipe 3 from the test server. recipe() builds the launch
 * extras, start() from OfflineLibraryTest opens a screen with them, and online() waits until the
 * server's answer fills the ingredients. The tests cover deleting a library photo, editing a
 * recipe through NuevaReceta and feeding its result back, the notes and download buttons, and
 * editing one's own server recipe.
 */
package com.lorvevia.recetario;

import static com.lorvevia.recetario.OfflineLibraryTest.waitFor;
import static com.lorvevia.recetario.OfflineLibraryTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/** The recipe page, offline against the shipped database and online against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RecetaTest extends CommunityTest {

    /** Receta opened online, once the server's answer is shown. */
    static Receta online(int userId, int id) {
        // The author id is 0 here; the ingredients text stays empty until the server answers,
        // which is why the helper waits on it.
        Receta screen = start(Receta.class, recipe(true, userId, id, 0));
        waitFor(() -> !text(screen, R.id.textIngredientes).isEmpty());
        return screen;
    }

    private static String toast() {
        // Idling first shows any toast still posted. The toast has a custom view, so its text is
        // read from that view's R.id.text.
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** The extras ListRecetas sends for a row. */
    static Intent recipe(boolean online, int userId, int id, int authorId) {
        // Extra types are kept as the screen expects them: idUsuarioReceta, idgrupo and idtipo as
        // ints, the ids and texts as strings, and modoonline choosing the server over the
        // database.
        return new Intent().putExtra("modoonline", online).putExtra("idUsuario", "" + userId)
                .putExtra("idUsuarioReceta", authorId).putExtra("idreceta", "" + id).putExtra("titulo", "")
                .putExtra("idgrupo", 0).putExtra("idtipo", 0).putExtra("urlfotocom", "");
    }

    static String text(android.app.Activity screen, int id) {
        // Activity lookups go through the window's decor view, so the View overload does the work
        // for both.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsALibraryRecipeAndDeletesItsPhoto() {
        Receta screen = start(Receta.class, recipe(false, 0, 31, 0));
        assertEquals("Tortilla de patatas", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.app_bar)).getTitle());
        // Recipe 31 shows no edit button.
        assertEquals(View.GONE, screen.findViewById(R.id.botonEditar).getVisibility());
        ViewPager pager = screen.findViewById(R.id.pagerFotos);
        assertEquals(1, pager.getAdapter().getCount());
        // The delete icon sits on the first page of the single-photo pager.
        View delete = pager.getChildAt(0).findViewById(R.id.imgDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Estás seguro de eliminar la foto?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the confirmation run before the pager and the database
        // are checked.
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, pager.getVisibility());
        String[] main = new String[1];
        // queryPhotos reports the main photo through the one-element array; after the deletion it
        // returns no rows and leaves main[0] null.
        try (Cursor photos = AppConfig.dbHelper.queryPhotos(31, main)) {
            assertFalse(photos.moveToFirst());
        }
        assertNull(main[0]);
    }

    @Test
    public void editsAnOwnLibraryRecipe() {
        Receta screen = start(Receta.class, recipe(false, 0, 37, 0));
        // The download button is hidden for a library recipe.
        assertEquals(View.GONE, screen.findViewById(R.id.botonDescargar).getVisibility());
        screen.findViewById(R.id.botonEditar).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(NuevaReceta.class.getName(), edit.getComponent().getClassName());

        // The form is started with the very intent Receta sent, so it edits recipe 37.
        NuevaReceta form = start(NuevaReceta.class, edit);
        ((EditText) form.findViewById(R.id.editIngredientes)).setText("- jamón\n- leche");
        form.findViewById(R.id.botonAgregarReceta).performClick();
        // The form's result code comes back as Receta's activity result with no data. Receta then
        // shows the new ingredients, and the stored title is checked next.
        shadowOf(screen).receiveResult(edit, shadowOf(form).getResultCode(), null);

        assertEquals("- jamón\n- leche", text(screen, R.id.textIngredientes));
        assertEquals("Mis croquetas de jamón", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.app_bar)).getTitle());
    }

    @Test
    public void showsAServerRecipeItsNotesAndDownloadsIt() {
        Receta screen = online(2, 3);
        androidx.appcompat.widget.Toolbar bar = screen.findViewById(R.id.app_bar);
        assertEquals("Arroz con leche", bar.getTitle());
        assertEquals("Receta de ana", bar.getSubtitle());
        assertEquals("Ingredientes de arroz con leche\n- sal\n- aceite", text(screen, R.id.textIngredientes));
        ViewPager pager = screen.findViewById(R.id.pagerFotos);
        assertEquals("ana", text(pager.getChildAt(0), R.id.title));
        assertEquals(View.GONE, screen.findViewById(R.id.botonEditar).getVisibility());
        // Opening the recipe online raises its visit count on the server, and the test checks the
        // new value, 117.
        assertEquals(117, server.data.recipe(3).visits);

        screen.findViewById(R.id.botonNotas).performClick();
        Intent notes = shadowOf(screen).getNextStartedActivity();
        assertEquals(ListNotasUsuarios.class.getName(), notes.getComponent().getClassName());
        assertEquals("3", notes.getStringExtra("id_receta"));
        // The notes screen gets the viewer's id, 2, not the author's.
        assertEquals("2", notes.getStringExtra("idUsuario"));

        // The first download stores the recipe and the second finds it already there, each with
        // its own toast.
        screen.findViewById(R.id.botonDescargar).performClick();
        assertEquals("Receta descargada en tu recetario.", toast());
        screen.findViewById(R.id.botonDescargar).performClick();
        assertEquals("La receta ya está en tu recetario.", toast());
        List<String> downloads = new ArrayList<>();
        try (Cursor c = AppConfig.dbHelper.queryRecipesByOrigin()) {
            while (c.moveToNext()) {
                // Column 0 holds the title and column 4 the image address.
                downloads.add(c.getString(0) + " " + c.getString(4));
            }
        }
        // The downloaded recipe keeps the server's image address; the two other rows, not added by
        // this test, have none.
        assertEquals(List.of("Arroz con leche " + server.data.recipe(3).image, "Masa de pizza null", "Pulpo a la gallega null"), downloads);
    }

    @Test
    public void editsOnesOwnServerRecipe() {
        // User 1 is ana, the recipe's author, so the edit button is shown.
        Receta screen = online(1, 3);
        screen.findViewById(R.id.botonEditar).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        NuevaReceta form = start(NuevaReceta.class, edit);
        // The expected title includes its trailing space, as the form sets it.
        assertEquals("Editar receta ", ((androidx.appcompat.widget.Toolbar) form.findViewById(R.id.app_bar)).getTitle());
        assertEquals("Preparación de arroz con leche.", ((EditText) form.findViewById(R.id.editPreparacionReceta)).getText().toString());
        // Here idreceta travels as an int, while recipe() puts it as a string.
        assertEquals(3, edit.getIntExtra("idreceta", 0));
    }
}
