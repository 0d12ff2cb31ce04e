/*
 * Tests the FCM service: receive() builds a Bundle shaped like an FCM message, hands it to
 * onMessageReceived as a RemoteMessage, and reads the posted notification through the shadow
 * NotificationManager. For each idevento, the first test checks which screen and extra the
 * notification's content PendingIntent carries, plus its title and body. Both tests check that
 * BigPictureStyle is used when an imageUrl is sent, with the picture served from
 * server.data.files. The second test covers a message with no idevento and one with no
 * notification payload.
 */
package com.lorvevia.recetario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends CommunityTest {

    /** Hands the service a message as FCM would and returns the notification it posts. */
    private static Notification receive(MyFirebaseMessagingService service, String idevento, String imageUrl) {
        // The gcm.n. keys make up the notification payload with its title and body; the other keys
        // are data the service reads to build the intent.
        Bundle message = new Bundle();
        message.putString("from", "/topics/recetario");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Recetario");
        message.putString("gcm.n.body", "Tienes un aviso");
        message.putString("idevento", idevento);
        message.putString("idUsuario", "1");
        message.putString("idUsuarioBusq", "2");
        message.putString("id_receta", "3");
        message.putString("idreceta", "3");
        message.putString("titulo", "Arroz con leche");
        // A null imageUrl leaves the key out, so the message carries no picture.
        if (imageUrl != null) {
            message.putString("imageUrl", imageUrl);
        }
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The tests read the notification posted under id 0, so each message is checked through
        // that slot.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void eachEventOpensItsScreenFromTheNotification() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Events 1 and 11 both open ListNotasUsuarios. Events 3, 4 and 13 all open PerfilActivity
        // but differ in their extras: 4 sets tipollamada 5 and 3 sets tipollamada 2.
        String[][] cases = { // idevento, screen, extra, its value
                {"1", "ListNotasUsuarios", "id_receta", "3"}, {"11", "ListNotasUsuarios", "titulo", "Arroz con leche"},
                {"4", "PerfilActivity", "tipollamada", "5"}, {"3", "PerfilActivity", "tipollamada", "2"},
                {"13", "PerfilActivity", "idUsuarioBusq", "2"}, {"5", "Receta", "idreceta", "3"},
                {"7", "Recetario", "idUsuario", null}};
        for (String[] c : cases) {
            Notification notification = receive(service, c[0], null);
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(c[0], "com.lorvevia.recetario." + c[1], opens.getComponent().getClassName());
            // Event 7 expects null: the intent to Recetario carries no idUsuario, even though the
            // message has one.
            assertEquals(c[0], c[3], opens.getStringExtra(c[2]));
            assertEquals("Recetario", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Tienes un aviso", notification.extras.getString(Notification.EXTRA_TEXT));
            // Without an image, no style template is set on the notification.
            assertNull(notification.extras.getString(Notification.EXTRA_TEMPLATE));
        }

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The picture is stored where the server serves it, so the service can fetch it from the
        // imageUrl.
        server.data.files.put("uploads/aviso.jpg", jpeg.toByteArray());
        Notification withPicture = receive(service, "5", server.baseUrl() + "/kitchen-app/uploads/aviso.jpg");
        assertEquals(Notification.BigPictureStyle.class.getName(), withPicture.extras.getString(Notification.EXTRA_TEMPLATE));
        // With the picture style, the message body becomes the summary text.
        assertEquals("Tienes un aviso", withPicture.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
    }

    @Test
    public void aMessageWithoutEventOrNotificationIsStillShown() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Notification noEvent = receive(service, null, null); // no idevento: it opens Recetario
        assertEquals("com.lorvevia.recetario.Recetario", shadowOf(noEvent.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Tienes un aviso", noEvent.extras.getString(Notification.EXTRA_TEXT));

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        server.data.files.put("uploads/aviso.jpg", jpeg.toByteArray());
        Bundle dataOnly = new Bundle(); // no notification payload (no gcm.n. keys)
        dataOnly.putString("from", "/topics/recetario");
        dataOnly.putString("idevento", "5");
        dataOnly.putString("idreceta", "3");
        dataOnly.putString("imageUrl", server.baseUrl() + "/kitchen-app/uploads/aviso.jpg");
        // Even without a notification payload, a notification is posted; it opens Receta for
        // recipe 3 and shows the picture.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.lorvevia.recetario.Receta", opens.getComponent().getClassName());
        assertEquals("3", opens.getStringExtra("idreceta"));
        assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
    }
}
