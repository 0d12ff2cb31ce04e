/*
 * Drives the recipe-notes and photo-comments screens against the community test server: paging,
 * adding through NoteDialog, and deleting through the context menu, where only the logged-in
 * user's own notes go. The helpers build rows straight from the adapter, click rows, toolbar items
 * and context-menu entries, and seed extra notes into server.data before a screen starts, so its
 * first load sees them. Every check that follows a load or a save goes through
 * OfflineLibraryTest.waitFor, because the screens fetch on background threads.
 */
package com.lorvevia.recetario;

import static com.lorvevia.recetario.OfflineLibraryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class NotesScreensTest extends CommunityTest {

    private static String text(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row on each call, so the text read
        // does not depend on which rows the ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // The position is passed again as the row id, which is the pair a real tap on that row
        // would deliver.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Adds a note through the toolbar's add button and NoteDialog. */
    private static void addNote(Activity activity, String note) {
        Toolbar toolbar = activity.findViewById(R.id.app_bar);
        // performIdentifierAction fires the same handler as tapping the add item, and the dialog
        // it opens is then the latest one ShadowDialog knows of.
        toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0);
        NoteDialog dialog = (NoteDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputNOTAS)).setText(note);
        dialog.findViewById(R.id.btn_ok_Notas).performClick();
    }

    /** Chooses "Eliminar nota" in the context menu of the row at position. */
    private static void delete(Activity activity, ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // RoboMenuItem id 2 is the item the screen handles as deleting a note. The anonymous
        // subclass supplies the AdapterContextMenuInfo that a long press would attach, which is
        // how the activity learns the row and position.
        activity.onContextItemSelected(new RoboMenuItem(2) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, position);
            }
        });
    }

    private static Data.Note note(List<Data.Note> notes, int id) {
        // Returns null when no note has that id, which is how the tests assert that a delete
        // reached the server.
        return notes.stream().filter(n -> n.id == id).findFirst().orElse(null);
    }

    private void addNotesForASecondPage() {
        for (int i = 0; i < 9; i++) { // recipe 1 has 12 notes: 21 make a second page
            Data.Note n = new Data.Note();
            // Ids 100 to 108 go to user 3, so none of these notes belongs to user 1, who logs in.
            // They must be added before flanNotes starts the screen.
            n.id = 100 + i;
            n.targetId = 1;
            n.userId = 3;
            n.text = "Nota extra " + i;
            n.date = "2024-06-30";
            server.data.notes.add(n);
        }
    }

    /** The notes of recipe 1, "FLAN DE HUEVO", as the user with that id opens them. */
    private static ListNotasUsuarios flanNotes(String userId) {
        // On this screen the user and recipe ids travel as strings, while ListNotasFotos below
        // gets ints.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListNotasUsuarios.class)
                .putExtra("idUsuario", userId).putExtra("id_receta", "1").putExtra("titulo", "FLAN DE HUEVO");
        return Robolectric.buildActivity(ListNotasUsuarios.class, intent).setup().get();
    }

    @Test
    public void recipeNotesPageByTwentyAddOneAndDeleteOnlyOwn() throws Exception {
        addNotesForASecondPage();
        login(1);
        ListNotasUsuarios activity = flanNotes("1");
        ListView list = activity.findViewById(R.id.lista_notas);

        // 12 + 9 = 21 notes: the first page shows 20 of them, and row 20 is the paging row, giving
        // 21 rows.
        waitFor(() -> list.getAdapter().getCount() == 21);
        assertEquals("Flan de huevo", ((TextView) activity.findViewById(R.id.titulo_nota)).getText().toString());
        assertEquals("Nota 1: muy rica", text(list, 0, R.id.notas_nota));
        assertEquals("luis", text(list, 0, R.id.usuario_nota));
        assertEquals(">>> Pulsa para ver más notas <<<", text(list, 20, R.id.notas_nota));

        // Tapping the paging row swaps it for the next page. The single remaining note, "Nota
        // extra 8", lands at row 20, and no paging row follows, so the count stays 21.
        tap(list, 20);
        waitFor(() -> list.getAdapter().getCount() == 21 && text(list, 20, R.id.notas_nota).equals("Nota extra 8"));

        addNote(activity, "¡Qué rica!");
        // The new note is appended at the end, and its author is shown as "Yo" rather than the
        // user name.
        waitFor(() -> list.getAdapter().getCount() == 22);
        assertEquals("¡Qué rica!", text(list, 21, R.id.notas_nota));
        assertEquals("Yo", text(list, 21, R.id.usuario_nota));
        // The new note's id is taken as one below the id Data.nextId would hand out next.
        int added = Data.nextId(server.data.notes, n -> n.id) - 1;
        // The server holds the text with "¡" and "é" as literal backslash-u escapes, so the app
        // sends non-ASCII characters escaped.
        assertEquals("\\u00A1Qu\\u00E9 rica!", note(server.data.notes, added).text);
        assertEquals(1, note(server.data.notes, added).userId);

        delete(activity, list, 0); // luis's note
        waitFor(() -> "La nota no es tuya, no la puedes eliminar.".equals(lastToast()));
        // The refused delete leaves the row on screen, and note 1 stays on the server.
        assertEquals(22, list.getAdapter().getCount());
        assertTrue(note(server.data.notes, 1) != null);

        // Row 21 is the note user 1 just added, so this delete goes through and the list drops
        // back to 21 rows.
        delete(activity, list, 21);
        waitFor(() -> list.getAdapter().getCount() == 21);
        assertEquals(null, note(server.data.notes, added));
    }

    @Test
    public void recipeNoteSaveThatFailsAfterOneSavedAddsNoRow() throws Exception {
        login(1);
        ListNotasUsuarios activity = flanNotes("1");
        ListView list = activity.findViewById(R.id.lista_notas);
        View progress = activity.findViewById(R.id.progresscabecera);
        waitFor(() -> list.getAdapter().getCount() == 12);

        addNote(activity, "Primera");
        waitFor(() -> list.getAdapter().getCount() == 13);

        // The first save above succeeded, so this checks that a later failure reports an error
        // without adding a row or undoing the earlier one.
        server.soap("setNotasReceta", p -> { // the server fails on every attempt of the next save
            throw new IllegalStateException("caído");
        });
        addNote(activity, "Segunda");
        // The header progress view hides when the save attempt ends, successful or not, which
        // makes it the wait condition.
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("Error de validación, inténtalo más tarde.", lastToast());
        assertEquals(13, list.getAdapter().getCount());
    }

    @Test
    public void recipeNotesSecondTapOnMoreWhileLoadingLoadsThePageOnce() throws Exception {
        addNotesForASecondPage();
        // No login here, since only loading is checked.
        ListNotasUsuarios activity = flanNotes("0");
        ListView list = activity.findViewById(R.id.lista_notas);
        View progress = activity.findViewById(R.id.progresscabecera);
        waitFor(() -> list.getAdapter().getCount() == 21);

        tap(list, 20);
        tap(list, 20); // again, before the page has come
        waitFor(() -> progress.getVisibility() == View.GONE);
        Thread.sleep(500); // a second load, if one ran, has come too
        ShadowLooper.idleMainLooper();
        // Still 21 rows, with the last two extra notes in order, means the page was appended once;
        // a second append would have made the list longer.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("Nota extra 7", text(list, 19, R.id.notas_nota));
        assertEquals("Nota extra 8", text(list, 20, R.id.notas_nota));
    }

    @Test
    public void photoCommentsPageByTenAddOneAndDeleteOnlyOwn() throws Exception {
        login(1);
        // This screen takes the user and photo ids as ints.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListNotasFotos.class)
                .putExtra("idUsuario", 1).putExtra("idfoto", 1).putExtra("titulo", "FLAN DE HUEVO");
        ListNotasFotos activity = Robolectric.buildActivity(ListNotasFotos.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lista_notas);

        // Photo comments page by 10: ten comments plus the paging row make 11.
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("Comentario 1: qué buena pinta", text(list, 0, R.id.notas_nota));
        assertEquals(">>> Pulsa para ver más notas <<<", text(list, 10, R.id.notas_nota));

        tap(list, 10); // the comments after the tenth
        // Unlike the recipe notes, this screen replaces the list with the next page: comments 11
        // and 12, and no paging row, so 2 rows.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Comentario 11: qué buena pinta", text(list, 0, R.id.notas_nota));
        assertEquals("Comentario 12: qué buena pinta", text(list, 1, R.id.notas_nota));

        addNote(activity, "Me la apunto");
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Yo", text(list, 2, R.id.usuario_nota));
        // The 12 comments hold ids 1 to 12, so the one just added is stored as 13.
        assertEquals("Me la apunto", note(server.data.comments, 13).text);

        delete(activity, list, 0); // jorge's comment
        waitFor(() -> "La nota no es tuya, no la puedes eliminar.".equals(lastToast()));
        assertEquals(3, list.getAdapter().getCount());

        delete(activity, list, 1); // ana's comment 12
        // The count falls from 3 to 2, and comment 12 is gone from the server.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(null, note(server.data.comments, 12));
        // Other comments remain on the server, so the delete removed only the one chosen.
        assertFalse(server.data.comments.isEmpty());
    }
}
