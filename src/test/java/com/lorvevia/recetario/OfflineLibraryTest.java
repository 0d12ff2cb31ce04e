/*
 * Exercises the recipe form NuevaReceta in offline mode, and the database helper held in
 * AppConfig.dbHelper, against the database the app sets up from its packaged files. Tests start
 * screens through start, read toasts from the toast view's R.id.text, and check what was stored
 * either through the helper's queries or by opening the SQLite file directly. tearDown closes and
 * clears the static helper so that each test gets a fresh database. waitFor and start are also
 * used by the other test classes.
 */
package com.lorvevia.recetario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvevia.recetario.beans.RowFoto;
import com.lorvevia.recetario.beans.RowRecetaDesc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Adding and editing recipes in the offline library, against the shipped database (assets recetas.001..004). */
@RunWith(RobolectricTestRunner.class)
public class OfflineLibraryTest {

    @After
    public void tearDown() {
        closeDatabase();
    }

    /**
     * Also called partway through aRecipeAddedWithoutACardMovesToTheCard, so that the next screen
     * sets the database up again under new storage conditions.
     */
    static void closeDatabase() {
        // The helper is null when a test never opened the database, for example one that failed
        // early.
        if (AppConfig.dbHelper != null) {
            AppConfig.dbHelper.close();
        }
        AppConfig.dbHelper = null; // static: the next case copies its own database
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass replaces any component already in the intent, so callers can pass an intent
        // built only from extras or one taken from another screen's launch.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Runs the main looper until the condition holds (the screens load on background threads). */
    static void waitFor(BooleanSupplier condition) {
        // Up to 400 rounds, each advancing 25 ms of looper time plus 25 ms of real sleep, gives
        // about 10 s of real time. The condition is checked before every round, so one that
        // already holds costs nothing.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS); // frames (layout) come with the clock
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached with a false condition only when the rounds ran out, and then it fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private static void openLibrary() throws IOException {
        // The order matters: initDbHelper creates the helper, createDataBase puts the database
        // file in place, and openDatabase opens it. Tests that call the helper without any screen
        // need all three.
        AppConfig.initDbHelper(RuntimeEnvironment.getApplication());
        AppConfig.dbHelper.createDataBase();
        AppConfig.dbHelper.openDatabase();
    }

    private static Intent newRecipe() {
        // With "editar" and "modoonline" both false, the form adds a new recipe to the local
        // library for user 0.
        return new Intent().putExtra("editar", false).putExtra("modoonline", false).putExtra("idUsuario", 0);
    }

    private static String toast() {
        // Idling first makes sure a toast posted through the looper has been shown before its text
        // is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Selects the entry shown as label in the spinner. */
    private static void choose(Activity screen, int spinner, String label) {
        Spinner s = screen.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            // Compares each item's toString with the label exactly; a label that is not found
            // fails with that label as the message.
            if (s.getItemAtPosition(i).toString().equals(label)) {
                s.setSelection(i);
                return;
            }
        }
        throw new AssertionError(label);
    }

    @Test
    public void addsARecipeToTheLibrary() {
        NuevaReceta screen = start(NuevaReceta.class, newRecipe());
        type(screen, R.id.editNombreReceta, "Sopa de ajo");
        choose(screen, R.id.spinTipo, "Tradicional");
        choose(screen, R.id.spinGrupo, "Sopas y cremas");
        type(screen, R.id.editPreparacionReceta, "Hervir el pan con el ajo.");
        type(screen, R.id.editFuenteReceta, "Mía");

        // All the checked fields are filled, so the click saves, shows a toast and finishes the
        // form.
        screen.findViewById(R.id.botonAgregarReceta).performClick();

        assertEquals("Receta agregada correctamente en el recetario interno", toast());
        assertTrue(screen.isFinishing());
        // Without external storage, the database file stays under the app's own database path.
        assertTrue(screen.getDatabasePath("XdrAndAb33BcD").exists());
        // The loop checks every row, because the library already holds other own recipes, such as
        // recipe 37 used below. An empty ingredients field is stored as "Sin ingredientes", and
        // the source is appended to the preparation.
        try (Cursor mine = AppConfig.dbHelper.queryMisRecetas((short) 1)) {
            assertTrue(mine.moveToFirst());
            boolean found = false;
            do {
                found |= mine.getString(0).equals("Sopa de ajo") && mine.getString(1).equals("Sin ingredientes")
                        && mine.getString(2).endsWith("Fuente: Mía") && mine.getInt(7) == 5 && mine.getInt(8) == 3;
            } while (mine.moveToNext());
            assertTrue(found);
        }
    }

    @Test
    public void editsARecipe() {
        // Edits local recipe 37. The preparation extra carries its source as a last line, which
        // the form splits off into the source field.
        NuevaReceta screen = start(NuevaReceta.class, new Intent().putExtra("editar", true).putExtra("modoonline", false)
                .putExtra("idtipo", 3).putExtra("idgrupo", 1).putExtra("idreceta", 37)
                .putExtra("titulo", "Mis croquetas de jamón").putExtra("ingredientes", "Jamón")
                .putExtra("preparacion", "Hacer una bechamel.\nFuente: Mía"));
        assertEquals("Mía", ((EditText) screen.findViewById(R.id.editFuenteReceta)).getText().toString());
        // Group id 1 is shown as "Aperitivos", so the spinner was set from the "idgrupo" extra.
        assertEquals("Aperitivos", ((Spinner) screen.findViewById(R.id.spinGrupo)).getSelectedItem().toString());

        type(screen, R.id.editNombreReceta, "Croquetas de jamón");
        screen.findViewById(R.id.botonAgregarReceta).performClick();

        // Result code 10 is what the form returns after saving an edit; the ListNotas screens are
        // not involved.
        assertEquals(10, shadowOf(screen).getResultCode());
        try (Cursor recipe = AppConfig.dbHelper.queryRecipeDetails(37)) {
            assertTrue(recipe.moveToFirst());
            assertEquals("Croquetas de jamón", recipe.getString(0));
            // The saved preparation keeps the body and the source line on separate lines, joined
            // again from the two fields.
            assertTrue(recipe.getString(2).startsWith("Hacer una bechamel.\n") && recipe.getString(2).endsWith("\nFuente: Mía"));
            // The group (1) and type (3) passed in are kept unchanged.
            assertEquals(1, recipe.getInt(8));
            assertEquals(3, recipe.getInt(9));
        }
    }

    @Test
    public void theFormSaysWhatIsMissing() {
        // Before its first layout no spinner has a selection yet.
        NuevaReceta screen = Robolectric.buildActivity(NuevaReceta.class,
                newRecipe().setClass(RuntimeEnvironment.getApplication(), NuevaReceta.class)).create().get();
        // Built with create() only, so the click reaches the cooking-mode check before any other.
        screen.findViewById(R.id.botonAgregarReceta).performClick();
        assertEquals("Selecciona un modo de cocina", toast());

        // After a full setup the spinners have a selection, so the checks move to the text fields
        // in order: name, preparation, then source.
        screen = start(NuevaReceta.class, newRecipe());
        screen.findViewById(R.id.botonAgregarReceta).performClick();
        assertEquals("Introduce un nombre a la receta", toast());
        type(screen, R.id.editNombreReceta, "Sopa de ajo");
        screen.findViewById(R.id.botonAgregarReceta).performClick();
        assertEquals("Introduce la preparación de la receta", toast());
        type(screen, R.id.editPreparacionReceta, "Hervir.");
        screen.findViewById(R.id.botonAgregarReceta).performClick();
        assertEquals("Introduce la fuente de la receta, si la receta es tuya infórmalo en el campo como (Mía, Propia o similar...)", toast());
        // Each failed check only shows a toast and keeps the form open.
        assertFalse(screen.isFinishing());

        // The group list holds the groups of the Thermomix recipes; without them it is empty.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(screen.getDatabasePath("XdrAndAb33BcD").getPath(), null, 0)) {
            // Removing every recipe with cooking type 2 leaves the group spinner empty, so the
            // group check fails even though every text field is filled.
            db.execSQL("delete from recetas where idtipococina = 2");
        }
        screen = start(NuevaReceta.class, newRecipe());
        type(screen, R.id.editNombreReceta, "Sopa de ajo");
        type(screen, R.id.editPreparacionReceta, "Hervir.");
        type(screen, R.id.editFuenteReceta, "Mía");
        screen.findViewById(R.id.botonAgregarReceta).performClick();
        assertEquals("Selecciona un grupo de cocina", toast());
    }

    @Test
    public void withExternalStorageTheDatabaseIsCopiedThere() {
        // With external storage mounted, the helper keeps the database under RecetarioBD on the
        // card instead of the internal path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NuevaReceta screen = start(NuevaReceta.class, newRecipe());
        type(screen, R.id.editNombreReceta, "Sopa de ajo");
        type(screen, R.id.editPreparacionReceta, "Hervir.");
        type(screen, R.id.editFuenteReceta, "Mía");
        screen.findViewById(R.id.botonAgregarReceta).performClick();

        File copy = new File(Environment.getExternalStorageDirectory(), "RecetarioBD/XdrAndAb33BcD");
        // No internal copy is left behind; the save is checked in the card copy.
        assertFalse(screen.getDatabasePath("XdrAndAb33BcD").exists());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select count(*) from recetas where nombrereceta = 'Sopa de ajo'", null)) {
            assertTrue(c.moveToFirst());
            // Exactly one row means the recipe was saved once, into the card copy.
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void aRecipeAddedWithoutACardMovesToTheCard() {
        NuevaReceta screen = start(NuevaReceta.class, newRecipe());
        type(screen, R.id.editNombreReceta, "Sopa de ajo");
        type(screen, R.id.editPreparacionReceta, "Hervir.");
        type(screen, R.id.editFuenteReceta, "Mía");
        screen.findViewById(R.id.botonAgregarReceta).performClick();
        assertTrue(screen.getDatabasePath("XdrAndAb33BcD").exists());
        // Clearing the static helper forces the next screen to go through database setup again.
        closeDatabase();

        // A card is mounted later: the next screen sets the database up again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen = start(NuevaReceta.class, newRecipe());
        // After setup with the card mounted, the internal file is gone, yet the recipe added
        // earlier is found through the helper, so its data came along.
        assertFalse(screen.getDatabasePath("XdrAndAb33BcD").exists());
        try (Cursor mine = AppConfig.dbHelper.queryMisRecetas((short) 1)) {
            boolean found = false;
            while (mine.moveToNext()) {
                found |= mine.getString(0).equals("Sopa de ajo");
            }
            assertTrue(found);
        }
    }

    @Test
    public void savesADownloadedRecipeWithoutAPicture() throws IOException {
        openLibrary();
        // saveRecipe returns the id of the new row, which must match the id column of the first
        // row that queryRecipesByOrigin returns.
        int id = AppConfig.dbHelper.saveRecipe(new RowRecetaDesc("Sopa castellana", "Pan, ajo", "Hervir.", 0, 0, "", null, 5, 3, 0, "", 0, 0), false, (short) 1);
        try (Cursor downloads = AppConfig.dbHelper.queryRecipesByOrigin()) {
            assertTrue(downloads.moveToFirst());
            assertEquals("Sopa castellana", downloads.getString(0));
            assertEquals(id, downloads.getInt(1));
        }
    }

    @Test
    public void marksAMainPictureWithoutItsOwnRowUploaded() throws IOException {
        openLibrary();
        // Tortilla de patatas (31) has a picture of the device and no row in fotosreceta yet.
        RowFoto photo = new RowFoto();
        photo.setIdReceta(31);
        photo.setImgURL("/sdcard/recetario/tortilla.jpg");
        AppConfig.dbHelper.savePhotoRecord(photo, 31);
        try (Cursor photos = AppConfig.dbHelper.queryPhotos(31, new String[1])) {
            assertTrue(photos.moveToFirst());
            assertEquals("/sdcard/recetario/tortilla.jpg", photos.getString(1));
            // Column 3 holds 1 for the picture just recorded, which is the uploaded mark the test
            // name refers to.
            assertEquals(1, photos.getInt(3));
        }
    }
}
