/*
 * Tests MyFCMService under Robolectric. It checks that the messaging event resolves to the
 * service, and that a data message posts notification id 0 with the given title, text, colour and
 * channel. A tap on that notification opens LanguageScreen for this app's own package, or for a
 * message without one. For any other package not installed, the tap opens that package's store
 * page instead. The large icon's tint depends on which case applies. A "picture" URL adds a big
 * picture only when it can be downloaded.
 */
package dralevia.talnotia.com.dralevia.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import dralevia.talnotia.com.dralevia.LanguageScreen;
import dralevia.talnotia.com.dralevia.R;
import dralevia.talnotia.com.dralevia.TestServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tinted icon is drawn
public class MyFCMServiceTest {

    /**
     * Builds a data-only message, delivers it straight to the service, and returns what was posted
     * under id 0; "picture" is added only when given.
     */
    private static Notification receive(String packageToOpen, String picture) {
        MyFCMService service = Robolectric.setupService(MyFCMService.class);
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "New sheet").addData("message", "Limits are here")
                .addData("color", "#00FF00").addData("packageToOpen", packageToOpen);
        if (picture != null) message.addData("picture", picture);
        service.onMessageReceived(message.build());
        // Robolectric's NotificationManager shadow keeps posted notifications, looked up by id.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static int largeIconPixel(Notification notification) {
        // Loads the large icon back as a bitmap and samples pixel (1,1) to read its tint.
        return ((BitmapDrawable) notification.getLargeIcon().loadDrawable(RuntimeEnvironment.getApplication())).getBitmap().getPixel(1, 1);
    }

    @Test
    public void aMessageForOurAppPostsNotificationZeroThatOpensIt() {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The manifest must route this action, limited to the app's package, to MyFCMService, or
        // incoming messages would never reach it.
        assertEquals(MyFCMService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);

        Notification notification = receive(app.getPackageName(), null);
        assertEquals("New sheet", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Limits are here", notification.extras.getString(Notification.EXTRA_TEXT));
        // The "color" value "#00FF00" parses to Color.GREEN.
        assertEquals(Color.GREEN, notification.color);
        // A single message gives a count of 1.
        assertEquals(1, notification.number);
        assertEquals(app.getString(R.string.notification_channel_id), notification.getChannelId());
        // For this app's own package, the icon gets rgb(33, 150, 243) rather than the message
        // colour.
        assertEquals(Color.rgb(33, 150, 243), largeIconPixel(notification));

        // getSavedIntent gives back the intent the PendingIntent wraps, so its target and extras
        // can be checked.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LanguageScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("Limits are here", tap.getStringExtra("message"));
        assertEquals("New sheet", tap.getStringExtra("title"));
    }

    @Test
    public void aMessageWithOnlyATitleOpensOurAppWithTheLatestTitle() {
        MyFCMService service = Robolectric.setupService(MyFCMService.class);
        // Neither message has packageToOpen, yet both lead to LanguageScreen.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "First").build());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "Second").build());
        // Both notifications use id 0, so the second replaces the first and its title is the one
        // the tap carries.
        Notification notification = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LanguageScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("Second", tap.getStringExtra("title"));
    }

    @Test
    public void aMessageForAnAppThatIsNotInstalledOpensItsStorePage() {
        Notification notification = receive("com.example.absent", null);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("market://details?id=com.example.absent", tap.getDataString());
        assertNull(tap.getExtras());
        // In this case the icon takes the message colour.
        assertEquals(Color.GREEN, largeIconPixel(notification));
    }

    @Test
    public void aPictureThatCanBeReadAddsTheBigPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8x4 PNG, so decoding the download succeeds.
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String picture = TestServer.serve("/sheet.png", png.toByteArray());
        assertTrue(receive("com.example.absent", picture).extras.containsKey(Notification.EXTRA_PICTURE));

        // A null body removes the path, so this URL gets a 404 and the notification has no big
        // picture.
        String missing = TestServer.serve("/missing.png", (byte[]) null);
        assertFalse(receive("com.example.absent", missing).extras.containsKey(Notification.EXTRA_PICTURE));
    }
}
