/*
 * Robolectric tests of FotoRecetaUsuario against the StubServer that CommunityTest sets up.
 * Opening a photo of a recipe that only the server has shows the author's counts, loads the
 * picture and the avatar, opens Receta online, the notes and the profile, and stores a rating. A
 * photo of a recipe in the library opens Receta offline, and trying to rate without a login shows
 * only a toast. RatingDialog is also checked on its own. The helpers start the activity and then
 * poll with waitFor until the asynchronous loads land.
 */
package com.lorvevia.recetario;

import static com.lorvevia.recetario.OfflineLibraryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FotoRecetaUsuarioTest extends CommunityTest {

    /** Opens a shared photo as PerfilActivity does, for the app's user userId (0: nobody logged in). */
    private FotoRecetaUsuario open(int photoId, int userId) throws InterruptedException {
        stubserver.Data.Photo photo = server.data.photo(photoId);
        // Both idUsuario, the viewer, and idusuario, the photo's author, are sent; the two keys
        // differ only in case.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FotoRecetaUsuario.class)
                .putExtra("modoonline", true).putExtra("idUsuario", userId).putExtra("idfoto", photo.id)
                .putExtra("titulo", photo.title).putExtra("idgrupo", photo.groupId).putExtra("idtipo", photo.modeId)
                .putExtra("nombreUser", server.data.user(photo.userId).nick).putExtra("fechaFoto", photo.date)
                .putExtra("haynotas", 1).putExtra("puntuacion", 3).putExtra("idusuario", photo.userId)
                .putExtra("strPubli", "ADMOB").putExtra("esReceta", false).putExtra("urlfotocom", photo.url);
        FotoRecetaUsuario activity = Robolectric.buildActivity(FotoRecetaUsuario.class, intent).setup().get();
        // The main layout turning visible is the sign used here that the server data has arrived.
        waitFor(() -> activity.findViewById(R.id.relative_principal).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(FotoRecetaUsuario activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent click(FotoRecetaUsuario activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the intent the click started, which is taken off Robolectric's queue, or null if
        // the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void photoPageShowsTheAuthorRatesAndOpensTheRecipeFromTheServer() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 60×60 JPEG is encoded so that the avatar's width can later prove the downloaded image
        // is the one shown.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The server gets the author's profile picture and the photo to serve as files.
        server.data.files.put("uploads/perfil3th.jpg", jpeg.toByteArray());
        server.data.files.put("uploads/foto14.jpg", jpeg.toByteArray());
        // User 1 is logged in, so that rating is allowed and the score is stored under user 1.
        login(1);
        FotoRecetaUsuario activity = open(14, 1); // marta's photo of "Flan de huevo", not in the library

        assertEquals("marta", text(activity, R.id.detallesusuario));
        assertEquals("marta", text(activity, R.id.txUsuarioNombre));
        // These counts are the server's figures for marta, the photo's author.
        assertEquals("Recetas: 3", text(activity, R.id.txUsuarioNumRecetas));
        assertEquals("Fotos: 1", text(activity, R.id.txUsuarioNumFotos));
        assertEquals("Siguiendo: 2", text(activity, R.id.txUsuarioNumSigue));
        assertEquals("Seguidores: 1", text(activity, R.id.txUsuarioNumSeguidores));
        ImageView picture = activity.findViewById(R.id.imagenReceta);
        // The picture must be a decoded bitmap, and the progress view must be hidden after it.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        ImageView avatar = activity.findViewById(R.id.btnHomeUsuario);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 60);

        Intent recipe = click(activity, R.id.verreceta);
        assertEquals(Receta.class.getName(), recipe.getComponent().getClassName());
        assertTrue(recipe.getBooleanExtra("modoonline", false));
        // The server's recipe id 1 is sent as a string extra. The offline case below sends the
        // library's id 14 instead.
        assertEquals("1", recipe.getStringExtra("idreceta"));
        assertEquals(14, click(activity, R.id.vernotas).getIntExtra("idfoto", 0));
        assertEquals("3", click(activity, R.id.verPerfil).getStringExtra("idUsuarioBusq"));

        activity.findViewById(R.id.rating_barrecetafoto).performClick();
        // Clicking the rating bar opens a RatingDialog, which is the latest dialog shown.
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingbarrecetapuntuacion)).setRating(4);
        // Four stars show the label "Bastante buena".
        assertEquals("Bastante buena", ((TextView) dialog.findViewById(R.id.textEstrella)).getText().toString());
        dialog.findViewById(R.id.btn_ok_estrellas).performClick();
        // The case waits first for the server to record score 4 from user 1 on photo 14, then for
        // the screen's bar to show 4.
        waitFor(() -> Integer.valueOf(4).equals(server.data.photo(14).scores.get(1)));
        waitFor(() -> ((RatingBar) activity.findViewById(R.id.ratingbarrecetafoto)).getRating() == 4);
    }

    @Test
    public void theRatingDialogStartsAtTheRatingItIsGiven() {
        // A bare Activity is enough, since the dialog only needs a context to show itself.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] chosen = {-1};
        // The callback writes into an array because a lambda cannot assign a local variable.
        RatingDialog dialog = new RatingDialog(activity, 3, rating -> chosen[0] = rating);
        dialog.show();
        assertEquals(3f, ((RatingBar) dialog.findViewById(R.id.ratingbarrecetapuntuacion)).getRating(), 0f);
        // Three stars show the label "Se puede comer", so the label follows the starting rating.
        assertEquals("Se puede comer", ((TextView) dialog.findViewById(R.id.textEstrella)).getText().toString());
        dialog.findViewById(R.id.btn_ok_estrellas).performClick();
        assertEquals(3, chosen[0]);
    }

    @Test
    public void aRecipeOfTheLibraryOpensOfflineAndRatingNeedsALogin() throws Exception {
        // A userId of 0 means nobody is logged in.
        FotoRecetaUsuario activity = open(13, 0); // luis's photo of "Merluza con pimientos", in the library

        Intent recipe = click(activity, R.id.verreceta);
        // The default passed is true, so a false result proves the extra was set to false.
        assertFalse(recipe.getBooleanExtra("modoonline", true));
        assertEquals("14", recipe.getStringExtra("idreceta"));

        activity.findViewById(R.id.rating_barrecetafoto).performClick();
        // Without a login, clicking the bar shows only this toast.
        assertEquals("Para puntuar recetas debes conectarte primero.\nHaz Login en la pantalla principal.", lastToast());
        // No dialog has been shown in this case, so the rating dialog was never opened.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
