/*
 * Runs the offline library screens under Robolectric against the bundled recipe database. It
 * covers the library grid, the group grids, the recipe lists and their paging row, the search
 * dialog, row binding, picture lookups and the favourite and delete context menu. Screens start
 * through OfflineLibraryTest.start, and list(...) waits until the adapter holds rows. Titles are
 * read straight from the RecyclerView adapter, while taps are replayed as raw touch events so that
 * the list's own gesture handling decides between click and long press. Before each test the SOAP
 * address points at a local port with no listener, and after each test closeDatabase runs.
 */
package com.lorvevia.recetario;

import static com.lorvevia.recetario.OfflineLibraryTest.closeDatabase;
import static com.lorvevia.recetario.OfflineLibraryTest.start;
import static com.lorvevia.recetario.OfflineLibraryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.recetario.beans.RowFoto;
import com.lorvevia.recetario.beans.RecipeItem;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The library screens against the shipped database (assets recetas.001..004). */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    /**
     * ServerSocket(0) lets the system pick a free port, and try-with-resources closes it again
     * before any screen starts, so the stored address names a port on the loopback interface with
     * nothing listening.
     */
    @Before
    public void noServer() throws Exception {
        // Listgrupo asks the server for its group pictures even offline: nothing answers here.
        try (ServerSocket socket = new ServerSocket(0)) {
            // commit() writes synchronously, so the address is already in the default preferences
            // when the screen under test reads it.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("dir_soap", "http://127.0.0.1:" + socket.getLocalPort() + "/soap").commit();
        }
    }

    @After
    public void tearDown() {
        closeDatabase();
    }

    /**
     * Reads the title of the app_bar Toolbar; for recipe lists it is compared with labels such as
     * "Recetas con bizcocho" or "Mis recetas".
     */
    static CharSequence title(Activity screen) {
        return ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.app_bar)).getTitle();
    }

    /**
     * Robolectric keeps a queue of started intents and each call removes one, so a test calls this
     * once per start it expects.
     */
    private static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Walks the adapter rather than the laid-out children, so rows scrolled off screen count too,
     * and so does the paging row ">>> pulsa para ver más recetas <<<".
     */
    static List<String> titles(ListRecetas screen) {
        RecyclerView list = screen.findViewById(R.id.listado_recetas);
        RecipeListAdapter rows = (RecipeListAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            titles.add(rows.getItem(i).toString());
        }
        return titles;
    }

    /** The library list opened by intent, once it has loaded (each list holds at least one row). */
    static ListRecetas list(Intent intent) {
        // Loading runs asynchronously; waiting for a first title means later reads see loaded
        // data, which is why every list opened here must hold at least one row.
        ListRecetas screen = start(ListRecetas.class, intent);
        waitFor(() -> !titles(screen).isEmpty());
        return screen;
    }

    /** A tap, or a long press, on a row of the recipe list, as touch events. */
    static void touch(ListRecetas screen, int position, boolean longPress) {
        // Scrolling and then idling the main looper lets the RecyclerView lay out the target row,
        // because findViewHolderForAdapterPosition returns null for a row that has not been laid
        // out.
        RecyclerView list = screen.findViewById(R.id.listado_recetas);
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Touch coordinates are relative to the RecyclerView, so the centre of the row's bounds
        // within it hits that row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling two seconds between DOWN and UP moves the clock past the platform long-press
        // timeout, so the list's detector sees a long press instead of a tap.
        if (longPress) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        // The UP event reuses the DOWN time as its downTime so the two form one gesture; the idle
        // that follows runs the click handlers posted by the list.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses a row and picks an entry of the context menu it opens. */
    static void contextMenu(ListRecetas screen, int position, String entry) {
        touch(screen, position, true);
        // The context menu is read as the list inside the latest popup window the application
        // shadow recorded.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Entries are matched by their text; the first match is clicked and the looper idled so
        // its action completes, and no match fails the test with the missing entry as the message.
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(entry)) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(entry);
    }

    /**
     * Requires the row to be laid out already, as it is after list(...) for the first rows;
     * returns View.VISIBLE or View.GONE for the row's star icon.
     */
    static int starShown(ListRecetas screen, int position) {
        RecyclerView list = screen.findViewById(R.id.listado_recetas);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.starredLista).getVisibility();
    }

    /**
     * Collects the first column of each row returned by the favourites query, in query order; the
     * tests compare it as an ordered list.
     */
    private static List<String> favourites() {
        List<String> names = new ArrayList<>();
        try (Cursor c = AppConfig.dbHelper.queryFavorites()) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void theLibraryOpensEachOfItsTenEntries() {
        // Each entry's expected text is either its group names joined with ", ", or the opened
        // list's title, ": ", and its titles; for example, "Favoritas" opens a list titled "Tus
        // recetas favoritas" holding Gazpacho and Tortilla de patatas.
        ListLibreria library = start(ListLibreria.class, new Intent().putExtra("modoonline", false)
                .putExtra("idUsuario", 0).putExtra("strPubli", "ADMOB").putExtra("tipococina", "Librería"));
        GridView grid = library.findViewById(R.id.gridViewGrupo);
        String[][] entries = {
                {"Tradicional", "Aperitivos, Arroces, Aves, Carne, Ensaladas, Pastas, Postres, Verduras"},
                {"Microondas", "Pescado, Postres, Verduras"},
                {"Thermomix", "Aperitivos, Arroces, Aves, Bebidas, Carne, Ensaladas, Mariscos, Panes y masas, Pastas, Pescado, Postres, Salsas, Sopas y cremas, Verduras"},
                {"Olla rápida", "Arroces, Carne, Mariscos, Verduras"},
                {"Robots", "Panes y masas, Postres, Salsas, Sopas y cremas"},
                {"Otros/Bebidas", "Aperitivos, Bebidas"},
                {"Favoritas", "Tus recetas favoritas: Gazpacho, Tortilla de patatas"},
                {"Mis descargas", "Recetas descargadas: Masa de pizza, Pulpo a la gallega"},
                {"Mis recetas", "Mis recetas: Bizcocho de la abuela, Mis croquetas de jamón"},
                {"Mis imágenes", "Mis imagenes de recetas: Tortilla de patatas"}};
        assertEquals(entries.length, grid.getCount());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i][0], grid.getItemAtPosition(i).toString());
            grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
            // Popping the intent on every pass keeps the queue aligned, so pass i reads the start
            // caused by click i.
            Intent intent = started(library);
            // The class the intent targets decides which check applies: Listgrupo for a group
            // grid, otherwise a recipe list.
            if (intent.getComponent().getClassName().equals(Listgrupo.class.getName())) {
                Listgrupo groups = start(Listgrupo.class, intent);
                GridView groupGrid = groups.findViewById(R.id.gridViewGrupo);
                // The group grid turns visible once its groups are loaded, so getCount is read
                // only after that.
                waitFor(() -> groupGrid.getVisibility() == View.VISIBLE);
                List<String> names = new ArrayList<>();
                for (int g = 0; g < groupGrid.getCount(); g++) {
                    names.add(groupGrid.getItemAtPosition(g).toString());
                }
                assertEquals(entries[i][1], String.join(", ", names));
            } else {
                ListRecetas recipes = list(intent);
                assertEquals(entries[i][1], title(recipes)
                        + ": " + String.join(", ", titles(recipes)));
            }
        }
    }

    @Test
    public void aGroupsRecipesPageByTen() {
        // In the Microondas grid, position 1 is Postres, the second of "Pescado, Postres,
        // Verduras".
        Listgrupo groups = start(Listgrupo.class, new Intent().putExtra("modoonline", false).putExtra("idUsuario", 0)
                .putExtra("idtipococina", 1).putExtra("strPubli", "ADMOB").putExtra("tipococina", "Microondas"));
        GridView grid = groups.findViewById(R.id.gridViewGrupo);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
        ListRecetas recipes = list(started(groups));

        List<String> shown = titles(recipes);
        // The first page shows ten recipes plus the paging row at index 10, giving 11 rows.
        assertEquals(11, shown.size());
        assertEquals("Arroz con leche", shown.get(0));
        assertEquals(">>> pulsa para ver más recetas <<<", shown.get(10));
        // Tapping the paging row loads more; afterwards 12 rows are shown and index 11 is Tarta de
        // queso, so the paging row is no longer last.
        touch(recipes, 10, false);
        shown = titles(recipes);
        assertEquals(12, shown.size());
        assertEquals("Tarta de queso", shown.get(11));
    }

    /** The search dialog shown and laid out, as on a device (its spinner has made its first selection). */
    static Dialog shownSearch() {
        // Idling lets the just-opened dialog lay out and its spinner make its first selection
        // before the test touches any field.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void searchesEveryModeByNameAndByIngredientUnlessAModeIsChosen() {
        ListLibreria library = start(ListLibreria.class, new Intent().putExtra("modoonline", false)
                .putExtra("idUsuario", 0).putExtra("strPubli", "ADMOB").putExtra("tipococina", "Librería"));
        shadowOf(library).clickMenuItem(R.id.menu_search);
        Dialog search = shownSearch();
        ((EditText) search.findViewById(R.id.inputReceta)).setText("bizcocho");
        search.findViewById(R.id.btn_ok_buscar).performClick();
        ListRecetas recipes = list(started(library));
        assertEquals("Recetas con bizcocho", title(recipes));
        // A name search with no mode chosen returns matches from every mode, here three bizcochos.
        assertEquals(List.of("Bizcocho de la abuela", "Bizcocho de yogur", "Bizcocho de limón"), titles(recipes));

        recipes.findViewById(R.id.botonBuscarRecetas).performClick();
        search = shownSearch();
        ((EditText) search.findViewById(R.id.inputIngrediente)).setText("calabacín");
        search.findViewById(R.id.btn_ok_buscar).performClick();
        // The refill is asynchronous, so the test waits until the titles match; "calabacín" is
        // typed into the ingredient field, not the name field.
        waitFor(() -> titles(recipes).equals(List.of("Crema de calabacín", "Pisto")));

        // Búsqueda avanzada: the mode chosen in the spinner limits the search.
        recipes.findViewById(R.id.botonBuscarRecetas).performClick();
        search = shownSearch();
        // Ticking the advanced box shows the mode spinner; idling before setSelection lets the
        // spinner get its entries first.
        search.findViewById(R.id.checkBuscarAzanzado).performClick();
        ShadowLooper.idleMainLooper();
        ((Spinner) search.findViewById(R.id.spinnermodos)).setSelection(1); // Microondas
        ShadowLooper.idleMainLooper();
        ((EditText) search.findViewById(R.id.inputReceta)).setText("bizcocho");
        search.findViewById(R.id.btn_ok_buscar).performClick();
        // Limited to Microondas, the same "bizcocho" name search returns one recipe instead of
        // three.
        waitFor(() -> titles(recipes).equals(List.of("Bizcocho de yogur")));
    }

    @Test
    public void theModeShownStaysChosenWhenTheAdvancedSearchIsCheckedAgain() {
        ListLibreria library = start(ListLibreria.class, new Intent().putExtra("modoonline", false)
                .putExtra("idUsuario", 0).putExtra("strPubli", "ADMOB").putExtra("tipococina", "Librería"));
        shadowOf(library).clickMenuItem(R.id.menu_search);
        Dialog search = shownSearch();
        View advanced = search.findViewById(R.id.checkBuscarAzanzado);
        advanced.performClick();
        ShadowLooper.idleMainLooper();
        ((Spinner) search.findViewById(R.id.spinnermodos)).setSelection(1); // Microondas
        ShadowLooper.idleMainLooper();
        advanced.performClick();
        advanced.performClick(); // checked again, the spinner still showing Microondas
        ShadowLooper.idleMainLooper();
        ((EditText) search.findViewById(R.id.inputReceta)).setText("bizcocho");
        search.findViewById(R.id.btn_ok_buscar).performClick();
        assertEquals(List.of("Bizcocho de yogur"), titles(list(started(library))));
    }

    /** A recipe row as the lists make it. */
    private static RecipeItem row(String title, String image, String category) {
        // The title, the number 2 and the category pass straight to the constructor; image and
        // author are set afterwards because the adapter reads them when binding.
        RecipeItem item = new RecipeItem(title, 2, category);
        item.image = image;
        item.author = "ana";
        return item;
    }

    /** Binds the rows in turn to one holder, as a list recycles it when scrolled. */
    private static RecipeListAdapter.RecipeViewHolder bindInTurn(RecipeItem... items) {
        // A plain Activity gives the context and theme the holder's layout is inflated with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecipeListAdapter rows = new RecipeListAdapter(List.of(items));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecipeListAdapter.RecipeViewHolder holder = rows.onCreateViewHolder(list, 0);
        // Binding every item into the one holder leaves it showing the last item, so a view hidden
        // by an earlier binding stays hidden unless the adapter shows it again.
        for (int i = 0; i < items.length; i++) {
            rows.onBindViewHolder(holder, i);
        }
        return holder;
    }

    @Test
    public void aRecycledRowShowsItsAuthorAndItsVisits() {
        // The first binding uses kind 4 with downloaded -9, and the note bound after it uses kind
        // 1 with 5 visits.
        RecipeItem user = row("ana", "NO_IMAGE", "Recetas publicadas: 3");
        user.kind = 4;
        user.downloaded = -9;
        RecipeItem note = row("Gazpacho", "NO_IMAGE", "Tradicional - Sopas");
        note.kind = 1;
        note.visits = 5;
        RecipeListAdapter.RecipeViewHolder holder = bindInTurn(user, note);
        assertEquals(View.VISIBLE, holder.userText.getVisibility());
        assertEquals("Nota publicada por ana", holder.userText.getText().toString());
        assertEquals(View.VISIBLE, holder.visitsText.getVisibility());
        // The visits line for 5 visits and no downloads is expected to read "Vista 5 veces - Sin
        // descargas ", including its trailing space.
        assertEquals("Vista 5 veces - Sin descargas ", holder.visitsText.getText().toString());
    }

    @Test
    public void aRecipeWithoutPictureOrGroupShowsThePictureOfItsMode() {
        // The image is given as "NOIMG" and the category holds only a mode name, so the adapter
        // falls back to that mode's drawable; getCreatedFromResId tells which resource was used.
        RecipeListAdapter.RecipeViewHolder holder = bindInTurn(row("Gazpacho", "NOIMG", "Tradicional"));
        assertEquals(R.drawable.cocinatradicio, shadowOf(holder.recipeImage.getDrawable()).getCreatedFromResId());
    }

    /** A picture provider answering each address with the rows given here. */
    private static MatrixCursor pictures(String authority, String... paths) {
        // Every query to the authority returns this same cursor with a single _data column,
        // whatever the URI; with no paths given, every query returns an empty cursor.
        MatrixCursor rows = new MatrixCursor(new String[] {"_data"});
        for (String path : paths) {
            rows.addRow(new Object[] {path});
        }
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // The cursor is returned so that a test can check afterwards whether the code under test
        // closed it.
        return rows;
    }

    @Test
    public void aPictureByContentAddressIsReadAndItsQueryClosed() {
        // getDataPath must read the file path from the _data column and also close the cursor it
        // queried.
        MatrixCursor rows = pictures("fotos.recetario", "/sdcard/DCIM/gazpacho.jpg");
        RecipeListAdapter list = new RecipeListAdapter(new ArrayList<>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("/sdcard/DCIM/gazpacho.jpg", list.getDataPath(activity, Uri.parse("content://fotos.recetario/7")));
        assertTrue(rows.isClosed());
    }

    @Test
    public void aDeletedPictureOfTheRecipePagesGivesNoFile() {
        pictures("fotos.recetario");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The provider answers with no rows, as for a picture that no longer exists, and toFile
        // must return null instead of a file.
        assertNull(new ImagePagerAdapter(activity, new ArrayList<RowFoto>(), 0, null).toFile("content://fotos.recetario/7"));
    }

    @Test
    public void marksAndUnmarksAFavourite() {
        // With the extra favoritos 2, the first row is Bizcocho de la abuela, which starts outside
        // the favourites, so its star is hidden.
        ListRecetas mine = list(new Intent().putExtra("modoonline", false).putExtra("favoritos", 2));
        assertEquals(View.GONE, starShown(mine, 0));

        // The same menu entry toggles the mark: the first pick adds the recipe to the favourites
        // query and shows the star, and the second pick removes both.
        contextMenu(mine, 0, "Marcar/desmarcar favoritos");
        assertEquals(View.VISIBLE, starShown(mine, 0));
        assertEquals(List.of("Bizcocho de la abuela", "Gazpacho", "Tortilla de patatas"), favourites());

        contextMenu(mine, 0, "Marcar/desmarcar favoritos");
        assertEquals(View.GONE, starShown(mine, 0));
        assertEquals(List.of("Gazpacho", "Tortilla de patatas"), favourites());
    }

    @Test
    public void deletesARecipe() {
        ListRecetas mine = list(new Intent().putExtra("modoonline", false).putExtra("favoritos", 2));
        // Deleting asks for confirmation first, and nothing is removed until the positive button
        // is clicked.
        contextMenu(mine, 0, "Eliminar receta");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Estás seguro de eliminar la receta?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The list drops the row in place, and the details query for id 38 then finds no row in
        // the database.
        assertEquals(List.of("Mis croquetas de jamón"), titles(mine));
        try (Cursor gone = AppConfig.dbHelper.queryRecipeDetails(38)) {
            assertFalse(gone.moveToFirst());
        }
    }
}
