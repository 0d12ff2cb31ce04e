/*
 * Tests the profile screen under Robolectric as user 1 (ana), against the server and login
 * inherited from CommunityTest. The helpers open the profile with a list kind. They read any row
 * by binding a view holder directly, and they tap or long-press a row by laying the list out at a
 * fixed size and sending raw motion events. Each test acts on the screen and then checks both the
 * views and server.data: the five list kinds and where their rows lead, following and unfollowing,
 * deleting notices with a good and a bad token, three kinds of picker answer for the profile
 * picture, and a tab tapped during a load.
 */
package com.lorvevia.recetario;

import static com.lorvevia.recetario.OfflineLibraryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PerfilActivityTest extends CommunityTest {

    /** Opens the profile of userId as the app's callers do, ana (1) being the user of the app. */
    private static PerfilActivity open(int tipollamada, int userId) throws InterruptedException {
        // Every extra is sent as a string, numbers included; tipollamada picks the list, and the
        // first test shows 1 listing recipes, 2 photos, 3 notices, and 4 and 5 users.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfilActivity.class)
                .putExtra("idUsuario", "1").putExtra("idUsuarioBusq", "" + userId)
                .putExtra("tipollamada", "" + tipollamada);
        // setup() takes the activity through create, start and resume, so its loads begin before
        // the helper returns.
        PerfilActivity activity = Robolectric.buildActivity(PerfilActivity.class, intent).setup().get();
        // The header's progress view turning GONE is the sign that the load has ended, so callers
        // see the filled header and list.
        waitFor(() -> activity.findViewById(R.id.progresscabecera).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.lista_comun);
    }

    /** The text a row of the list shows: its title, or the text of a paging row. */
    private static String row(Activity activity, int position) {
        // The holder is created and bound straight from the adapter, outside the list's own
        // layout, so a row far below the visible area can be read without scrolling.
        RecyclerView.Adapter adapter = list(activity).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(activity), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // A paging row is told apart by lyPubliListaRecetas being visible; otherwise the row's
        // title is read.
        TextView more = holder.itemView.findViewById(R.id.lyPubliListaRecetas);
        TextView title = holder.itemView.findViewById(R.id.trackTitulo);
        return (more.getVisibility() == View.VISIBLE ? more : title).getText().toString();
    }

    /** A finger on the row at position: a tap, or a long press. */
    private static void touch(Activity activity, int position, boolean longPress) {
        RecyclerView list = list(activity);
        // Scrolling alone creates no child views; the measure and layout at 480x800 give the
        // target row a real view with bounds, which findViewByPosition needs.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View child = list.getLayoutManager().findViewByPosition(position);
        // The touch lands 5 px inside the row's top-left corner, so it hits that row and no
        // neighbour.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Idling the main looper 100 ms past the long-press timeout while the finger is still
            // down lets the pending long-press check run, so the row's context menu opens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        // For a tap, the up event follows the down by 50 ms, under the long-press timeout, so the
        // list sees a click.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void eachListOfTheProfileHasItsRowsAPagingRowAndOpensItsScreen() throws Exception {
        login(1);
        // Rows are: tipollamada, expected first row, class of the screen that row opens, the name
        // of one extra, and that extra's value.
        Object[][] cases = { // tipollamada, first row, the screen it opens, an extra of it
                {1, "Pollo al ajillo", "Receta", "idreceta", "24"},
                {2, "Tocino de cielo", "FotoRecetaUsuario", "urlfotocom", server.baseUrl() + "/kitchen-app/uploads/foto12.jpg"},
                {3, "Nueva receta de luis\nMerluza con pimientos", "Receta", "idreceta", "13"},
                {4, "Luis", "PerfilActivity", "idUsuarioBusq", "2"},
                {5, "Luis", "PerfilActivity", "idUsuarioBusq", "2"}};
        for (Object[] c : cases) {
            PerfilActivity activity = open((Integer) c[0], 1);
            // The header is the same for all five lists because ana is viewing her own profile.
            assertEquals("ana", activity.toolbar.getTitle().toString());
            assertEquals("10", text(activity, R.id.textcontrecetasperfil));
            assertEquals("12", text(activity, R.id.textcontfotosperfil));
            assertEquals("11", text(activity, R.id.textcontsiguiendoperfil));
            assertEquals("11", text(activity, R.id.textcontseguidoresperfil));
            assertEquals("4", text(activity, R.id.textcontavisosperfil));
            // 11 rows are the 10 rows of the first page plus the paging row at position 10.
            assertEquals(11, list(activity).getAdapter().getItemCount());
            assertEquals(c[1], row(activity, 0));
            assertTrue(row(activity, 10), row(activity, 10).startsWith(">>> pulsa para ver más"));

            // Tapping the first row must start the case's screen with its extra;
            // getNextStartedActivity takes it off the queue for the next case.
            touch(activity, 0, false);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.lorvevia.recetario." + c[2], opened.getComponent().getClassName());
            assertEquals(c[4], opened.getStringExtra((String) c[3]));
        }

        // A photo notice (ana's photo 1 commented) opens the photo page with the photo's own picture.
        PerfilActivity notices = open(3, 1);
        // The notice at position 2 is a photo comment, so it opens the photo page.
        touch(notices, 2, false);
        assertEquals(server.baseUrl() + "/kitchen-app/uploads/foto1.jpg",
                shadowOf(notices).getNextStartedActivity().getStringExtra("urlfotocom"));

        PerfilActivity photos = open(2, 1);
        touch(photos, 10, false);
        // Tapping the paging row loads the next page in the background; the test waits for the
        // count to grow to 12, with the new photo at position 11.
        waitFor(() -> list(photos).getAdapter().getItemCount() == 12);
        assertEquals("Flan de huevo", row(photos, 11));
    }

    @Test
    public void followingAndUnfollowingChangeTheCountAndTheServer() throws Exception {
        login(1);
        // Ana views luis (2); "No Seguir" on the button means she already follows him.
        PerfilActivity activity = open(1, 2);
        assertEquals("No Seguir", text(activity, R.id.txtSeguir));
        assertEquals("2", text(activity, R.id.textcontseguidoresperfil));

        // The first click unfollows: the button goes back to "Seguir", the follower count drops
        // from 2 to 1, and the server no longer records the follow.
        activity.findViewById(R.id.botonPerfilSeguir).performClick();
        waitFor(() -> text(activity, R.id.txtSeguir).trim().equals("Seguir"));
        assertEquals("1", text(activity, R.id.textcontseguidoresperfil));
        assertFalse(server.data.follows(1, 2));

        activity.findViewById(R.id.botonPerfilSeguir).performClick();
        waitFor(() -> text(activity, R.id.txtSeguir).equals("No Seguir"));
        assertEquals("2", text(activity, R.id.textcontseguidoresperfil));
        assertTrue(server.data.follows(1, 2));
        // Following again also leaves luis a notification of code 4 with ana as the actor.
        assertTrue(server.data.notifications.stream().anyMatch(n -> n.userId == 2 && n.code == 4 && n.actorId == 1));
    }

    @Test
    public void aNotificationIsDeletedOnlyWithTheUsersToken() throws Exception {
        login(1);
        PerfilActivity activity = open(3, 1);
        // A long press opens the row's context menu, and menu item 1 deletes the notice. The count
        // falls from 11 to 10 and notification 12 leaves the server.
        touch(activity, 0, true);
        activity.onContextItemSelected(new RoboMenuItem(1));
        waitFor(() -> list(activity).getAdapter().getItemCount() == 10);
        assertFalse(server.data.notifications.stream().anyMatch(n -> n.id == 12));
        assertEquals("Lucia te sigue!", row(activity, 0));

        // The stored token is swapped for one the server rejects. The delete must then fail with
        // the validation toast, leaving both the list and notification 11, now first, in place.
        prefs().edit().putString("tokenUsuario", "TOKENMAL").commit();
        touch(activity, 0, true);
        activity.onContextItemSelected(new RoboMenuItem(1));
        waitFor(() -> "Error de validación, inténtalo más tarde.".equals(lastToast()));
        assertEquals(10, list(activity).getAdapter().getItemCount());
        assertTrue(server.data.notifications.stream().anyMatch(n -> n.id == 11));
    }

    @Test
    public void aPickedPictureIsUploadedAndBecomesTheProfilePicture() throws Exception {
        RecetarioTest.launch(); // its storage request, granted, makes the recetario/ folder
        login(1);
        PerfilActivity activity = open(1, 1);
        // External storage is set to mounted before the tap, since the picture lives under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.foto_mask).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // This file is written as the cropped picture the picker was asked to write.
        File picture = new File(Environment.getExternalStorageDirectory(), "recetario/foto_perfil_recetario.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The first answer is a plain file address, so the path comes straight from the URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The server names uploads subida1, subida2 and subida3 in order, so each of the three
        // picks is checked by its own name.
        String uploaded = server.baseUrl() + "/kitchen-app/uploads/subida1.jpg";
        waitFor(() -> uploaded.equals(server.data.user(1).image));
        byte[] stored = server.data.files.get("uploads/subida1.jpg");
        // The first two bytes, 0xFF then 0xD8, are how every JPEG file starts, so the stored
        // upload is the compressed picture.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);

        // A picker answering with a content address that gives no file path (no cursor, or no _data column):
        // the cropped picture the picker was asked to write is sent, and the cursor is closed.
        activity.findViewById(R.id.foto_mask).performClick();
        // No provider is registered for this authority, so resolving the address yields no cursor.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://fotos.sinproveedor/7")));
        waitFor(() -> (server.baseUrl() + "/kitchen-app/uploads/subida2.jpg").equals(server.data.user(1).image));
        // The next answer resolves through NoPathProvider, which returns a row but no _data
        // column.
        Robolectric.setupContentProvider(NoPathProvider.class, "fotos.sinruta");
        activity.findViewById(R.id.foto_mask).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://fotos.sinruta/7")));
        waitFor(() -> (server.baseUrl() + "/kitchen-app/uploads/subida3.jpg").equals(server.data.user(1).image));
        // The static field lets the test see that the screen closed the cursor it was given.
        assertTrue(NoPathProvider.cursor.isClosed());
    }

    /** A provider whose rows have no _data column. */
    public static class NoPathProvider extends ContentProvider {
        /**
         * Static so the test, which never holds the provider instance, can reach the last cursor
         * handed out.
         */
        static MatrixCursor cursor;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One _id column with a single row, id 7: the query finds a row, yet no file path can
            // be read from it.
            cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{7});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aSecondTabTappedWhileAListLoadsLeavesOneListUnmixed() throws Exception {
        login(1);
        // The profile opens on the photos list.
        PerfilActivity activity = open(2, 1);
        // The recipes tab is tapped, then the photos tab while the recipes are still loading.
        activity.findViewById(R.id.botonPerfilRecetas).performClick();
        activity.findViewById(R.id.botonPerfilFotos).performClick(); // while the recipes load
        waitFor(() -> activity.findViewById(R.id.progresscabecera).getVisibility() == View.GONE);
        // The sleep lets any background load started by either tap end, and idling then runs what
        // those loads posted to the main thread, so a late result would show in the checks below.
        Thread.sleep(1000); // any other load ends
        shadowOf(Looper.getMainLooper()).idle();
        // Eleven rows with a recipe first, opening Receta, show the list holds the recipes page
        // alone, with no photo rows mixed in.
        assertEquals(11, list(activity).getAdapter().getItemCount());
        assertEquals("Pollo al ajillo", row(activity, 0));
        touch(activity, 0, false);
        assertEquals("com.lorvevia.recetario.Receta", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
