/*
 * Tests the shared base activity's feed handling through MainActivity. The feed sits at
 * /moreapp/old/android.php, or android_en.php for English, and holds an ONLINE_MP3 array. Entry 0
 * of that array supplies the dialog settings, and each later entry describes one app. Apps already
 * installed are dropped from the list. This app's own package at another versionCode raises an
 * update prompt, cancelable or forced depending on app_force_update. Pressing back or calling
 * showMoreApp shows tiles that open store pages. The specific value picks which list positions
 * fill the first tiles.
 */
package talnotia.com.kode4ulib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashSet;

import dralevia.talnotia.com.dralevia.MainActivity;
import dralevia.talnotia.com.dralevia.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TalnoTiaMainV2020Test {
    private static final String OWN = "dralevia.talnotia.com.dralevia";

    /**
     * The space in the icon URL checks that stored image links come back %20-encoded.
     */
    private static String entry(String name, String pkg, String force, String version) {
        return "{\"app_name\":\"" + name + "\",\"app_img\":\"http://127.0.0.1:1/" + name + " icon.png\",\"app_package\":\"" + pkg
                + "\",\"app_force_update\":\"" + force + "\",\"app_version_code\":\"" + version + "\",\"app_privacy\":\"More apps\"}";
    }

    /** Entry 0 carries the dialog settings; then one app per package, named after its package. */
    private static void serveFeed(String file, String specific, String... packages) throws Exception {
        // Entry 0's name is what the activity exposes as specific.
        StringBuilder entries = new StringBuilder(entry(specific, "Exit", "0", "Privacy Policy"));
        for (String pkg : packages) {
            // Each app is named after the last dot-separated part of its package, so com.example.a
            // becomes "a", the name the tile checks compare against.
            entries.append(',').append(entry(pkg.substring(pkg.lastIndexOf('.') + 1), pkg, "0", "1"));
        }
        TestServer.serve("/moreapp/old/" + file, "{\"ONLINE_MP3\":[" + entries + "]}");
    }

    /** A feed whose only app is ours, at versionCode version (the running one is 1). */
    private static void serveOurOwnEntry(String force, String version) throws Exception {
        // OWN is this app's package, so this entry stands for the running app, whose versionCode
        // is 1.
        TestServer.serve("/moreapp/old/android.php", "{\"ONLINE_MP3\":[" + entry("0", "Exit", "0", "Privacy Policy")
                + "," + entry("us", OWN, force, version) + "]}");
    }

    private static TalnoTiaMainV2020 launch(String lang) throws Exception {
        KUtils.saveString(RuntimeEnvironment.getApplication(), "lang", lang);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("lang", lang)).setup().get();
        // Lets the feed request finish and its result reach the activity before the checks.
        TestServer.finishBackgroundWork();
        return activity;
    }

    /** Dialog buttons run their listener through the main looper. */
    private static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tile(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theFeedListsTheAppsThatAreNotInstalled() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registering the package makes the installed check find it, so the list skips it and
        // keeps only a and b.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        serveFeed("android.php", "0", "com.example.a", "com.example.installed", "com.example.b");
        serveFeed("android_en.php", "1#0", "com.example.en");

        TalnoTiaMainV2020 khmer = launch("kh");
        assertEquals("More apps", khmer.dialogTitle);
        assertEquals("0", khmer.specific);
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), Arrays.asList(khmer.list.get(0).applink, khmer.list.get(1).applink));
        assertEquals(2, khmer.list.size());
        // The space in "a icon.png" is stored as %20.
        assertEquals("http://127.0.0.1:1/a%20icon.png", khmer.list.get(0).appimg);

        TalnoTiaMainV2020 english = launch("en");
        // English reads android_en.php, so both specific and the list come from that feed.
        assertEquals("1#0", english.specific);
        assertEquals("com.example.en", english.list.get(0).applink);
        assertEquals(1, english.list.size());
    }

    @Test
    public void anotherVersionOfOurOwnPackagePromptsForTheUpdate() throws Exception {
        serveFeed("android.php", "0", "com.example.a");
        // Without this app's own package in the feed, the prompt exists but is not shown.
        assertFalse(launch("kh").forceUpdateDialog.isShowing());

        // Force "1" at version 7, which differs from the running 1, gives a cancelable prompt that
        // keeps its negative button.
        serveOurOwnEntry("1", "7");
        TalnoTiaMainV2020 activity = launch("kh");
        AlertDialog prompt = activity.forceUpdateDialog;
        assertTrue(prompt.isShowing());
        assertTrue(shadowOf(prompt).isCancelable());
        assertEquals(View.VISIBLE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button opens this app's own store page.
        assertEquals("market://details?id=" + OWN, shadowOf(activity).getNextStartedActivity().getDataString());

        // Force "2" makes the prompt non-cancelable and hides its negative button.
        serveOurOwnEntry("2", "7");
        prompt = launch("kh").forceUpdateDialog;
        assertTrue(prompt.isShowing());
        assertFalse(shadowOf(prompt).isCancelable());
        assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // A version equal to the running one shows no prompt, even with force "2".
        serveOurOwnEntry("2", "1");
        assertFalse(launch("kh").forceUpdateDialog.isShowing());

        serveOurOwnEntry("1", "7");
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The activity is destroyed while the feed request is still held in the paused executor.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lang", "kh")).setup();
        left.destroy();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // A result that arrives after destroy builds no prompt at all.
        assertNull(((TalnoTiaMainV2020) left.get()).forceUpdateDialog);
    }

    @Test
    public void backShowsFourRandomTilesThatOpenTheStoreExitAndPrivacyPolicy() throws Exception {
        serveFeed("android.php", "0", "com.example.a", "com.example.b", "com.example.c", "com.example.d", "com.example.e");
        TalnoTiaMainV2020 activity = launch("kh");
        // Back opens the more-apps dialog instead of leaving the screen.
        activity.onBackPressed();
        AlertDialog dialog = activity.dialog;
        assertTrue(dialog.isShowing());
        // Four different names from five apps show that the tiles never repeat an app.
        assertEquals(4, new HashSet<>(Arrays.asList(tile(dialog, R.id.tvName), tile(dialog, R.id.tvName2),
                tile(dialog, R.id.tvName3), tile(dialog, R.id.tvName4))).size());

        dialog.findViewById(R.id.itemThree).performClick();
        // Tile three opens the store page of the app it names.
        assertEquals("market://details?id=com.example." + tile(dialog, R.id.tvName3), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Privacy Policy", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(activity.privacypolicy_url, shadowOf(activity).getNextStartedActivity().getDataString());
        // Privacy Policy opens privacypolicy_url and keeps the activity running.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals("Exit", activity.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(activity.dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        // Exit is the negative button and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithFixedTilesPutsThoseAppsFirst() throws Exception {
        // With specific "3#1" over a to e, list positions 3 and 1 put d and b in the first two
        // tiles, and the remaining tiles avoid both.
        serveFeed("android.php", "3#1", "com.example.a", "com.example.b", "com.example.c", "com.example.d", "com.example.e");
        TalnoTiaMainV2020 activity = launch("kh");
        activity.onBackPressed();
        assertEquals("d", tile(activity.dialog, R.id.tvName));
        assertEquals("b", tile(activity.dialog, R.id.tvName2));
        assertNotEquals("d", tile(activity.dialog, R.id.tvName3));
        assertNotEquals("b", tile(activity.dialog, R.id.tvName4));
    }

    @Test
    public void backWithNoNetworkFinishes() throws Exception {
        serveFeed("android.php", "0", "com.example.a");
        TalnoTiaMainV2020 activity = launch("kh");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, back finishes at once and no dialog is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void showMoreAppShowsTwoTilesAtOnce() throws Exception {
        serveFeed("android.php", "2#0", "com.example.a", "com.example.b", "com.example.c");
        TalnoTiaMainV2020 activity = launch("kh");
        // showMoreApp uses a two-tile layout; with "2#0", tile one takes position 2 (c) and tile
        // two takes position 0 (a).
        activity.showMoreApp();
        assertTrue(activity.dialog.isShowing());
        assertEquals("c", tile(activity.dialog, R.id.tvName));
        assertEquals("a", tile(activity.dialog, R.id.tvName2));
        assertNull(activity.dialog.findViewById(R.id.tvName3));

        serveFeed("android.php", "0", "com.example.a");
        activity = launch("kh");
        activity.showMoreApp();
        // With specific "0" and a single app, that app fills the second tile.
        assertEquals("a", tile(activity.dialog, R.id.tvName2));
    }

    @Test
    public void theFirstTimeFlagIsReadBackAsFalse() throws Exception {
        serveFeed("android.php", "0");
        // firstTimeIsGone saves the flag, and a fresh activity's create alone reads isFirstTime
        // back as false.
        launch("kh").firstTimeIsGone();
        assertFalse(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lang", "kh")).create().get().isFirstTime);
    }
}
