/*
 * Turns each incoming Firebase Cloud Messaging message into one system notification built from the
 * message's data map: title, message, picture URL, colour and packageToOpen. onMessageReceived
 * logs the sender and hands the data to sendNotification. sendNotification builds a tap intent, a
 * large icon and an optional big picture, which it downloads on the calling thread. On Android O
 * and later it then registers the channel and posts the notification. numMessages is shared across
 * messages handled by the same service instance and feeds the notification's count.
 */
package dralevia.talnotia.com.dralevia.firebase;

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

import dralevia.talnotia.com.dralevia.R;

import talnotia.com.kode4ulib.KUtils;

public class MyFCMService extends FirebaseMessagingService {
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";
    /**
     * Data key read twice: copied into the launch intent's extras, and used as the URL of the big
     * picture.
     */
    public static final String FCM_PARAM = "picture";
    /**
     * Increases by one for every posted notification and goes to setNumber. It starts again at 0
     * whenever the service instance is recreated.
     */
    private int numMessages = 0;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        Log.d("FROM",remoteMessage.getFrom()+remoteMessage.toString());
        sendNotification(notification, data);

    }

    /**
     * The notification argument is not read here: the title, text, colour and picture all come
     * from the data map.
     */
    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data) {
        System.out.println("start Notificaiton");
        Intent intent = null;
        Bundle bundle = new Bundle();
        // Picture, title and message ride as extras so the opened activity can read them. They are
        // attached only when a launch intent exists, not to the store fallback.
        bundle.putString(FCM_PARAM, data.get(FCM_PARAM));
        bundle.putString("title", data.get("title"));
        bundle.putString("message", data.get("message"));
        // A message without a package opens this app.
        String packageToOpen=data.containsKey("packageToOpen") ? data.get("packageToOpen") : getPackageName();
        System.out.println("package to open" + packageToOpen);
        try {
            // getLaunchIntentForPackage returns null when the package has no launchable activity
            // on this device, which leads to the store branch below.
            intent = getPackageManager().getLaunchIntentForPackage(packageToOpen);
            if (intent == null) {
                System.out.println("intent is null");
                // App is not installed: open its store page instead
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageToOpen));
            } else
                intent.putExtras(bundle);
        } catch (Exception e) {
            System.out.println("notif intent exception");
        }
        // Our own package gets the launcher icon; any other package gets the push drawable tinted
        // with the payload colour, or left as it is without one.
        Bitmap bitmap = this.getPackageName().equalsIgnoreCase(packageToOpen) ? BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher) : data.get("color") == null ? BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_push) : KUtils.tintImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_push), Color.parseColor(data.get("color")));
        // Request code 0 on every message, so the pending intent matches the one from the previous
        // message; FLAG_UPDATE_CURRENT gives it this message's extras. FLAG_ONE_SHOT lets it fire once.
        PendingIntent resultIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setAutoCancel(true)//Automatically delete the notification
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))//Notification Sound
                .setContentIntent(resultIntent)
                .setContentInfo("SampleApps")
                .setLargeIcon(bitmap)
                .setColor(data.get("color") == null ? NotificationCompat.COLOR_DEFAULT : Color.parseColor(data.get("color")))
                .setLights(Color.RED, 1000, 300)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setNumber(++numMessages)
                .setSmallIcon(R.drawable.notification);

        try {
            String picture_url = data.get(FCM_PARAM);
            System.out.println("picture url: " + picture_url);
            // A missing or empty picture URL leaves the plain notification style.
            if (picture_url != null && !"".equals(picture_url)) {
                URL url = new URL(picture_url);
                InputStream in = url.openConnection().getInputStream();
                Bitmap bigPicture = BitmapFactory.decodeStream(in);
                in.close();
                NotificationCompat.BigPictureStyle bPS=new NotificationCompat.BigPictureStyle().bigPicture(bigPicture);
                bPS.setSummaryText(data.get("message"));
                builder.setStyle(bPS);
                builder.setContentTitle(data.get("title"));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels only exist from API 26 on. The channel id comes from the same string resource
        // the builder uses, so the notification lands in this channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id), CHANNEL_NAME, importance);
            channel.setDescription(CHANNEL_DESC);
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notiManager.createNotificationChannel(channel);
        }
        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking another; setNumber carries how many have arrived.
        notiManager.notify(0,builder.build());
        System.out.println( "Finsih Notificaiton");
    }
}
