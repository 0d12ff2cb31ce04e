/*
 * Runs the online community screens against the test server set up by CommunityTest, whose data
 * the tests change and inspect through server.data. Screens are started with intents built by
 * online and group, and the tests wait for background loads with waitFor. Row, title and
 * context-menu helpers come from LibraryScreensTest, and launcher helpers from RecetarioTest. Many
 * cases first act under another user's token to see the server refuse, then log in as user 1 and
 * repeat the action.
 */
package com.lorvevia.recetario;

import static com.lorvevia.recetario.OfflineLibraryTest.waitFor;
import static com.lorvevia.recetario.RecetarioTest.opens;
import static com.lorvevia.recetario.LibraryScreensTest.contextMenu;
import static com.lorvevia.recetario.LibraryScreensTest.list;
import static com.lorvevia.recetario.LibraryScreensTest.starShown;
import static com.lorvevia.recetario.LibraryScreensTest.title;
import static com.lorvevia.recetario.LibraryScreensTest.shownSearch;
import static com.lorvevia.recetario.LibraryScreensTest.titles;
import static com.lorvevia.recetario.LibraryScreensTest.touch;
import static com.lorvevia.recetario.OfflineLibraryTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.recetario.beans.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import stubserver.Data;
import stubserver.Soap;

/** The online community screens (groups, recipe lists, favourites, deleting, proposing and editing
 *  recipes, uploading the library's own) against the stand-in server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class OnlineCommunityTest extends CommunityTest {

    private static Intent online(int userId) {
        return new Intent().putExtra("modoonline", true).putExtra("idUsuario", userId).putExtra("strPubli", "ADMOB");
    }

    private static Intent group(int userId) {
        // This is the Postres group (id 3) of the Tradicional cooking type (id 3).
        return online(userId).putExtra("favoritos", 0).putExtra("idtipococina", 3).putExtra("tipococina", "Tradicional")
                .putExtra("idgrupo", 3).putExtra("grupo", "Postres");
    }

    private static Listgrupo groups() throws Exception {
        Listgrupo screen = start(Listgrupo.class, online(0).putExtra("idtipococina", 3).putExtra("tipococina", "Tradicional"));
        // The grid becomes visible once the groups have loaded, which makes it the wait condition.
        waitFor(() -> screen.findViewById(R.id.gridViewGrupo).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String picture(Listgrupo screen, int position) {
        return ((Category) ((GridView) screen.findViewById(R.id.gridViewGrupo)).getItemAtPosition(position)).getImageUrl();
    }

    @Test
    public void theGroupsOfAModeOnlineWithTheirCountsAndTheirPicturesKeptByWeekday() throws Exception {
        Listgrupo screen = groups();
        GridView grid = screen.findViewById(R.id.gridViewGrupo);
        assertEquals(14, grid.getCount());
        View postres = grid.getAdapter().getView(2, null, grid);
        assertEquals("Postres", ((TextView) postres.findViewById(R.id.text)).getText().toString());
        assertEquals("12 recetas", ((TextView) postres.findViewById(R.id.textcontador)).getText().toString());
        // The group's picture URL is kept in preferences under "GRUPO3", and the weekday of the
        // load under "diasemana".
        String stored = server.baseUrl() + "/kitchen-app/uploads/grupo3.jpg";
        assertEquals(stored, prefs().getString("GRUPO3", null));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), prefs().getInt("diasemana", -1));

        // The pictures are taken again once a day, at the second visit of a new day.
        server.data.group(3).image = server.baseUrl() + "/kitchen-app/uploads/grupo3b.jpg";
        assertEquals(stored, picture(groups(), 2));
        // day % 7 + 1 moves the stored weekday one day forward, wrapping 7 to 1, so it never
        // equals today. This makes the screen treat the next visit as the first of a new day.
        prefs().edit().putInt("diasemana", Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1).commit();
        assertEquals(stored, picture(groups(), 2));
        assertEquals(server.data.group(3).image, picture(groups(), 2));
        assertEquals(server.data.group(3).image, prefs().getString("GRUPO3", null));
    }

    @Test
    public void theOnlineListsEachWithItsPagingRow() throws Exception {
        String more = ">>> pulsa para ver más recetas <<<";
        // Each entry holds the intent, the expected title, the first row and the row count. A
        // count of 11 means a full page of 10 plus the paging row, and filter 1001 lists users
        // instead of recipes.
        Object[][] lists = {
                {online(1).putExtra("filtro", 1), "Recetas más visitadas", "Albóndigas en salsa", 11},
                {online(1).putExtra("filtro", 2), "Recetas más descargadas", "Confitura de tomate", 11},
                {online(1).putExtra("filtro", 3), "Recetas mejor valoradas", "Tocino de cielo", 11},
                {online(1).putExtra("filtro", 4), "Recetas más comentadas", "Flan de huevo", 2},
                {online(1).putExtra("filtro", 5), "Imágenes compartidas", "Flan de huevo", 11},
                {online(1).putExtra("filtro", 6).putExtra("strUsuario", "luis"), "Recetas de luis", "Leche frita", 4},
                {online(1).putExtra("filtro", 7), "Recetas más fotografiadas", "Flan de huevo", 11},
                {online(1).putExtra("filtro", 1001).putExtra("descusuario", "ar"), "Usuarios con ar", "Carmen", 3},
                {group(1), "Tradicional-Postres", "Arroz con leche", 11}};
        for (Object[] expected : lists) {
            ListRecetas screen = list((Intent) expected[0]);
            List<String> rows = titles(screen);
            assertEquals(expected[1], title(screen).toString());
            assertEquals(expected[2], rows.get(0));
            assertEquals(expected[3], rows.size());
            // Only a full page ends with the paging row; shorter lists have none.
            if (rows.size() == 11) {
                assertTrue(rows.get(10).startsWith(">>> pulsa para ver más"));
            }
        }

        // The next page, after the row above the paging row. A recipe with no picture shows its group's.
        ListRecetas top = list(online(1).putExtra("filtro", 1));
        View first = ((RecyclerView) top.findViewById(R.id.listado_recetas)).findViewHolderForAdapterPosition(0).itemView;
        // The drawable is identified by the resource it was created from, so this compares
        // resource ids, not bitmaps.
        assertEquals(R.drawable.asadito, shadowOf(((ImageView) first.findViewById(R.id.imgReceta)).getDrawable()).getCreatedFromResId());
        touch(top, 10, false);
        // The paging row at 10 gives way to the next 10 recipes plus a new paging row, making 21,
        // with "Arroz con leche" now at row 10.
        waitFor(() -> titles(top).size() == 21);
        assertEquals("Arroz con leche", titles(top).get(10));
        assertEquals(more, titles(top).get(20));
        ListRecetas postres = list(group(1));
        touch(postres, 10, false);
        // Postres has 12 recipes, so its second page adds the last 2 and no paging row.
        waitFor(() -> titles(postres).size() == 12);
        assertEquals(List.of("Tocino de cielo", "Torrijas"), titles(postres).subList(10, 12));

        // A search in the community, the user's favourites and own recipes, users by name.
        postres.findViewById(R.id.botonBuscarRecetas).performClick();
        Dialog search = shownSearch();
        ((EditText) search.findViewById(R.id.inputReceta)).setText("arroz");
        search.findViewById(R.id.btn_ok_buscar).performClick();
        // The search results replace the group's rows in the same screen.
        waitFor(() -> titles(postres).equals(List.of("Arroz al curry", "Arroz con leche")));
        postres.findViewById(R.id.botonFav).performClick();
        waitFor(() -> titles(postres).equals(List.of("Albóndigas en salsa", "Arroz con leche", "Flan de huevo",
                "Merluza con pimientos", "Natillas caseras")));
        postres.findViewById(R.id.misReceta).performClick();
        // The user's own recipes fill a full page of 10 plus the paging row.
        waitFor(() -> titles(postres).size() == 11 && titles(postres).get(0).equals("Pollo al ajillo"));
        ListRecetas users = list(online(1).putExtra("filtro", 1001).putExtra("descusuario", "ar"));
        users.findViewById(R.id.botonBuscarRecetas).performClick();
        // The users list opens a search dialog that uses inputUsuario instead of inputReceta.
        search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.inputUsuario)).setText("lu");
        search.findViewById(R.id.btn_ok_buscar).performClick();
        waitFor(() -> titles(users).equals(List.of("Lucia", "Luis")));
    }

    /** Says yes to the confirmation the screen shows. */
    private static void confirm() {
        // Idling after the click runs the positive button's handler before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void otherUsersToken() {
        // Stores a token issued for user 2 while the screens still send user 1's id, so the server
        // refuses the action.
        prefs().edit().putString("tokenUsuario", server.data.newToken(server.data.user(2))).commit();
    }

    @Test
    public void marksAFavouriteOnline() throws Exception {
        login(1);
        ListRecetas postres = list(group(1));
        assertEquals(View.VISIBLE, starShown(postres, 0)); // Arroz con leche, one of hers
        contextMenu(postres, 0, "Marcar/desmarcar favoritos");
        // Unmarking removes user 1 from recipe 3's favourites, and the star hides.
        waitFor(() -> starShown(postres, 0) == View.GONE && !server.data.recipe(3).favourites.contains(1));
        contextMenu(postres, 1, "Marcar/desmarcar favoritos");
        waitFor(() -> starShown(postres, 1) == View.VISIBLE && server.data.recipe(5).favourites.contains(1));

        otherUsersToken();
        contextMenu(postres, 2, "Marcar/desmarcar favoritos");
        // The refused request is reported as a connection error, and recipe 11 stays unmarked.
        waitFor(() -> "Error de conexión, inténtalo más tarde.".equals(lastToast()));
        assertFalse(server.data.recipe(11).favourites.contains(1));
    }

    @Test
    public void aFavouriteSavedAtTheSecondAttemptShowsNoError() throws Exception {
        login(1);
        ListRecetas postres = list(group(1));
        int[] calls = {0};
        server.soap("setFavorito", p -> { // the first call fails, the second marks it
            if (calls[0]++ == 0) {
                throw new IllegalStateException("busy");
            }
            // Data.num reads the "idreceta" parameter of the request.
            server.data.recipe(Data.num(p.get("idreceta"))).favourites.add(1);
            return Soap.row("return", "tokenOK", 1);
        });
        // After the reset, a null lastToast means no toast at all was shown during the retry.
        ShadowToast.reset();
        contextMenu(postres, 1, "Marcar/desmarcar favoritos");
        // Two calls show the app tried again after the first failure.
        waitFor(() -> calls[0] == 2 && postres.findViewById(R.id.progresscabecera).getVisibility() == View.GONE);
        assertTrue(server.data.recipe(5).favourites.contains(1));
        assertEquals(null, lastToast());
        waitFor(() -> starShown(postres, 1) == View.VISIBLE);
    }

    @Test
    public void deletesAnOwnPictureAndAnOwnRecipe() throws Exception {
        login(1);
        ListRecetas photos = list(online(1).putExtra("filtro", 5));
        contextMenu(photos, 2, "Eliminar imagen"); // hers; the two above are not
        confirm();
        // The photo list had 11 rows (10 plus the paging row); one fewer remains after the delete.
        waitFor(() -> titles(photos).size() == 10);
        assertEquals(null, server.data.photo(12));
        ListRecetas postres = list(group(1));
        contextMenu(postres, 0, "Eliminar receta");
        confirm();
        waitFor(() -> !titles(postres).contains("Arroz con leche"));
        assertEquals(null, server.data.recipe(3));

        otherUsersToken();
        contextMenu(photos, 2, "Eliminar imagen");
        confirm();
        waitFor(() -> "La imagen no es tuya, no la puedes eliminar.".equals(lastToast()));
        contextMenu(postres, 0, "Eliminar receta");
        confirm();
        waitFor(() -> "La receta no es tuya, no la puedes eliminar.".equals(lastToast()));
        assertEquals(13, server.data.photos.size());
        // The refused deletes change nothing on the server.
        assertEquals(24, server.data.recipes.size());

        // With the server stopped, the delete fails as a connection error. The first row is
        // unchanged; it is "Bizcocho de yogur" since "Arroz con leche" was removed above.
        server.stop();
        ShadowToast.reset();
        contextMenu(postres, 0, "Eliminar receta");
        confirm();
        waitFor(() -> "Error de conexión, inténtalo más tarde.".equals(lastToast()));
        assertEquals("Bizcocho de yogur", titles(postres).get(0));
    }

    private static NuevaReceta form(Intent intent) {
        return start(NuevaReceta.class, intent.putExtra("modoonline", true).putExtra("idUsuario", 1));
    }

    /**
     * which is passed to queryMisRecetas. For 1, a row with the title is enough; for 0, the row
     * must also hold 29 in column 8.
     */
    private static boolean mine(String title, short which) {
        try (Cursor c = AppConfig.dbHelper.queryMisRecetas(which)) {
            while (c.moveToNext()) {
                if (c.getString(0).equals(title) && (which == 1 || c.getInt(8) == 29)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void proposesARecipeFromTheLauncherAndEditsAnOwnOneOnline() throws Exception {
        Recetario launcher = RecetarioTest.inCommunity();
        otherUsersToken();
        // opens returns the intent the launcher button starts, which is then used to start the
        // form.
        NuevaReceta propose = start(NuevaReceta.class, opens(launcher, R.id.botonNuevaReceta, NuevaReceta.class));
        ((EditText) propose.findViewById(R.id.editNombreReceta)).setText("Sopa de ajo");
        ((EditText) propose.findViewById(R.id.editPreparacionReceta)).setText("Hervir el pan con el ajo.");
        ((EditText) propose.findViewById(R.id.editFuenteReceta)).setText("Mía");
        propose.findViewById(R.id.botonAgregarReceta).performClick();
        confirm();
        waitFor(() -> "Error de conexión, inténtalo más tarde".equals(lastToast()));
        assertTrue(mine("Sopa de ajo", (short) 1)); // kept to upload later

        login(1);
        propose = start(NuevaReceta.class, opens(launcher, R.id.botonNuevaReceta, NuevaReceta.class));
        ((EditText) propose.findViewById(R.id.editNombreReceta)).setText("Sopa de cebolla");
        ((EditText) propose.findViewById(R.id.editPreparacionReceta)).setText("Pochar la cebolla.");
        ((EditText) propose.findViewById(R.id.editFuenteReceta)).setText("Mía");
        propose.findViewById(R.id.botonAgregarReceta).performClick();
        confirm();
        waitFor(propose::isFinishing);
        assertTrue(lastToast().startsWith("La receta se ha subido correctamente"));
        // The last recipe in the server's list is taken as the one just sent.
        Data.Recipe sent = server.data.recipes.get(server.data.recipes.size() - 1);
        assertEquals("Sopa de cebolla", sent.title);
        assertEquals(1, sent.userId);
        assertTrue(sent.preparation.endsWith("Fuente: Mía"));
        assertFalse(mine("Sopa de cebolla", (short) 1));
        // After a successful upload, the recipe leaves the list queried with 1 and appears in the
        // list queried with 0.
        assertTrue(mine("Sopa de cebolla", (short) 0)); // published
        ListRecetas own = list(opens(launcher, R.id.misReceta, ListRecetas.class));
        assertEquals("Sopa de cebolla", titles(own).get(0)); // her own list, newest first

        Intent edit = new Intent().putExtra("editar", true).putExtra("idtipo", 3).putExtra("idgrupo", 3)
                .putExtra("titulo", "Natillas").putExtra("ingredientes", "Leche").putExtra("preparacion", "Cocer.\nFuente: Mía");
        // new Intent(edit) copies the extras, so edit can be reused below. Recipe 13 belongs to
        // another user, so the server refuses, and its title stays "Merluza con pimientos".
        NuevaReceta other = form(new Intent(edit).putExtra("idreceta", 13));
        other.findViewById(R.id.botonAgregarReceta).performClick();
        waitFor(() -> "Error de validación, inténtalo más tarde".equals(lastToast()));
        assertEquals("Merluza con pimientos", server.data.recipe(13).title);
        NuevaReceta editOwn = form(edit.putExtra("idreceta", 2));
        editOwn.findViewById(R.id.botonAgregarReceta).performClick();
        waitFor(editOwn::isFinishing);
        // An online edit returns the same result code 10 as an offline one.
        assertEquals(10, shadowOf(editOwn).getResultCode());
        assertEquals("Natillas", server.data.recipe(2).title);
    }

    @Test
    public void uploadsTheLibrarysOwnRecipes() throws Exception {
        // The library screen works on the local database for user 1.
        Intent intent = new Intent().putExtra("modoonline", false).putExtra("idUsuario", 1).putExtra("strPubli", "ADMOB")
                .putExtra("tipococina", "Librería");
        otherUsersToken();
        ListLibreria library = start(ListLibreria.class, intent);
        // menu_up, after confirmation, uploads the library's own recipes. Under the other token
        // nothing is uploaded, and the recipe stays in the list queried with 1.
        shadowOf(library).clickMenuItem(R.id.menu_up);
        confirm();
        waitFor(() -> "Na hay recetas que subir al servidor".equals(lastToast()));
        assertTrue(mine("Mis croquetas de jamón", (short) 1));

        login(1);
        shadowOf(library).clickMenuItem(R.id.menu_up);
        confirm();
        waitFor(() -> lastToast().startsWith("Se han subido 1 al servidor."));
        Data.Recipe sent = server.data.recipes.get(server.data.recipes.size() - 1);
        assertEquals("Mis croquetas de jamón", sent.title);
        // localId carries the local row's id, 37, to the server.
        assertEquals(37, sent.localId);
        assertFalse(mine("Mis croquetas de jamón", (short) 1));
        assertTrue(mine("Mis croquetas de jamón", (short) 0));
    }
}
