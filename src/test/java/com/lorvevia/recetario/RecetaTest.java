package com.lorvevia.recetario;

import static com.lorvevia.recetario.OfflineLibraryTest.closeDatabase;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The recipe page, offline against the shipped database. */
@RunWith(RobolectricTestRunner.class)
public class RecetaTest {

    @After
    public void tearDown() {
        closeDatabase();
    }

    /** The extras ListRecetas sends for a row. */
    static Intent recipe(boolean online, int userId, int id, int authorId) {
        return new Intent().putExtra("modoonline", online).putExtra("idUsuario", "" + userId)
                .putExtra("idUsuarioReceta", authorId).putExtra("idreceta", "" + id).putExtra("titulo", "")
                .putExtra("idgrupo", 0).putExtra("idtipo", 0).putExtra("urlfotocom", "");
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsALibraryRecipeAndDeletesItsPhoto() {
        Receta screen = start(Receta.class, recipe(false, 0, 31, 0));
        assertEquals("Tortilla de patatas", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.app_bar)).getTitle());
        assertEquals(View.GONE, screen.findViewById(R.id.botonEditar).getVisibility());
        ViewPager pager = screen.findViewById(R.id.pagerFotos);
        assertEquals(1, pager.getAdapter().getCount());
        View delete = pager.getChildAt(0).findViewById(R.id.imgDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Estás seguro de eliminar la foto?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, pager.getVisibility());
        String[] main = new String[1];
        try (Cursor photos = AppConfig.ads.queryPhotos(31, main)) {
            assertFalse(photos.moveToFirst());
        }
        assertNull(main[0]);
    }

    @Test
    public void editsAnOwnLibraryRecipe() {
        Receta screen = start(Receta.class, recipe(false, 0, 37, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.botonDescargar).getVisibility());
        screen.findViewById(R.id.botonEditar).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(NuevaReceta.class.getName(), edit.getComponent().getClassName());

        NuevaReceta form = start(NuevaReceta.class, edit);
        ((EditText) form.findViewById(R.id.editIngredientes)).setText("- jamón\n- leche");
        form.findViewById(R.id.botonAgregarReceta).performClick();
        shadowOf(screen).receiveResult(edit, shadowOf(form).getResultCode(), null);

        assertEquals("- jamón\n- leche", text(screen, R.id.textIngredientes));
        assertEquals("Mis croquetas de jamón", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.app_bar)).getTitle());
    }
}
