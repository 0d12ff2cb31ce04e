package com.lorvevia.recetario;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Shows each incoming FCM message as a notification whose tap target depends on the "idevento"
 * value in the data payload.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Incremented before use, so the first value passed is 1. It is kept per service instance and
     * starts again at 0 when the service is recreated.
     */
    private int notificationCounter = 0;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        //Aquí metemos el código para mostrar la notificación.
        RemoteMessage.Notification objeto_notificacion = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        String from = remoteMessage.getFrom();

        Log.d("FROM", from);
        Log.d("FirebaseMessageService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMessageService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMessageService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        showNotification(objeto_notificacion, data);
    }

    /**
     * Proceso de mostrar notificación.
     *
     * @param objeto_notificacion el objeto de la notificación.
     */
    private void showNotification(RemoteMessage.Notification objeto_notificacion, Map<String, String> data) {

        Intent intent;
        // Routing by "idevento": "1"/"11" opens the notes list, "4" and "3"/"13" open the profile
        // with tipollamada "5" or "2", "5" opens the recipe, and any other value opens Recetario.
        // Keys are copied as named per branch ("id_receta" for 1/11, "idreceta" for 5).
        if ("1".equals(data.get("idevento")) || "11".equals(data.get("idevento"))) {
            Bundle bundle = new Bundle();
            bundle.putString("id_receta", data.get("id_receta"));
            bundle.putString("idUsuario", data.get("idUsuario"));
            bundle.putString("titulo", data.get("titulo"));
            intent = new Intent(this, ListNotasUsuarios.class);
            intent.putExtras(bundle);
        } else if ("4".equals(data.get("idevento"))) {
            Bundle bundle = new Bundle();
            bundle.putString("tipollamada", "5");
            bundle.putString("idUsuario", data.get("idUsuario"));
            bundle.putString("idUsuarioBusq", data.get("idUsuarioBusq"));
            intent = new Intent(this, PerfilActivity.class);
            intent.putExtras(bundle);
        } else if ("3".equals(data.get("idevento")) || "13".equals(data.get("idevento"))) {
            Bundle bundle = new Bundle();
            bundle.putString("tipollamada", "2");
            bundle.putString("idUsuario", data.get("idUsuario"));
            bundle.putString("idUsuarioBusq", data.get("idUsuarioBusq"));
            intent = new Intent(this, PerfilActivity.class);
            intent.putExtras(bundle);
        } else if ("5".equals(data.get("idevento"))) {
            Bundle bundle = new Bundle();
            bundle.putString("idUsuario", data.get("idUsuario"));
            bundle.putString("idreceta", data.get("idreceta"));
            intent = new Intent(this, Receta.class);
            intent.putExtras(bundle);
        } else {
            intent = new Intent(this, Recetario.class);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means an earlier pending intent for an
        // equivalent intent gets its extras replaced by this message's extras. From API 31 on a
        // pending intent must say whether it is mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //Estalecemos configuración de la notificación.

        //Sonido.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        //Constructor y características de notificación.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setContentTitle(objeto_notificacion != null ? objeto_notificacion.getTitle() : null)
                .setContentText(objeto_notificacion != null ? objeto_notificacion.getBody() : null)
                .setAutoCancel(true)
                // Sonido de la notificación
                .setSound(defaultSoundUri)
                // Establecemos la Actividad a donde llegaremos con la notificación.
                .setContentIntent(pendingIntent)
                .setContentInfo("Hello")
                // Establecemos el Ícono que tendrá la notificación.
                .setSmallIcon(R.drawable.icon, 1)
                // Establecemos el color y el parpadeo de las luces de la notificación.
                .setLights(6856504, 1000, 300)
                .setNumber(++notificationCounter)
                // Aquí establecemos el ícono grande, o sea, el logo de nuestra aplicación.
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));

        // The image is fetched only when "imageUrl" is present and not empty. An IOException is
        // logged and the notification is still shown without the big picture.
        try {
            String picture_url = data.get("imageUrl");
            if (picture_url != null && !"".equals(picture_url)) {
                URL url = new URL(picture_url);
                InputStream in = url.openConnection().getInputStream();
                Bitmap bigPicture = BitmapFactory.decodeStream(in);
                in.close();
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setSummaryText(objeto_notificacion != null ? objeto_notificacion.getBody() : null);
                notificationBuilder.setStyle(bigPictureStyle);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Aquí va a haber un gestor de notificación.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Para Android versión 8 o mayor, necesitamos un canal presentado para poder publicar dentro.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //Definimos la propiedades del canal.
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.notification_channel_id), "FCM", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Firebase Cloud Messaging");
            notificationChannel.setShowBadge(true);

            notificationChannel.canShowBadge();

            //Se permite mostrar luces en la notificación, si el dispositivo lo permite.
            notificationChannel.enableLights(true);
            // From Android 8 the channel's light settings are used instead of the builder's
            // setLights values.
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Values alternate wait and vibrate in milliseconds: wait 100, vibrate 200, wait 300,
            // vibrate 400, wait 500.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(notificationChannel);

        }

        //Accedemos al notificador para pasarle la propiedades de la notificación definida hasta ahora.
        notificationManager.notify(0, notificationBuilder.build());

    }


}
