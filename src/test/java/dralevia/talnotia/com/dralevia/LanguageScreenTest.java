/*
 * Tests LanguageScreen's start flow against the local server's answer at /app-settings. The Khmer
 * option stays hidden until the check ends. Only the string "1" for isSEOnly sends the user
 * straight to English, while a failed check, a numeric flag or an empty object leaves the choice
 * open. A saved "kh" takes precedence over the English-only answer. A tap on either LanguageScreen
 * or ChooseLanguageScreen saves the language and opens MainActivity in a fresh task.
 */
package dralevia.talnotia.com.dralevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import talnotia.com.kode4ulib.KUtils;

@RunWith(RobolectricTestRunner.class)
public class LanguageScreenTest {
    private static final String CONFIG = "/app-settings";

    /**
     * setupActivity runs create through resume; finishBackgroundWork then lets the config request
     * finish and delivers its result on the main thread.
     */
    private static LanguageScreen launch() throws Exception {
        LanguageScreen screen = Robolectric.setupActivity(LanguageScreen.class);
        TestServer.finishBackgroundWork();
        return screen;
    }

    /**
     * Checks the target, the "lang" extra, the new-task and clear-task flags, and that the same
     * language was saved in preferences.
     */
    private static void assertOpensMain(Activity from, String lang) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(lang, started.getStringExtra("lang"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertEquals(lang, KUtils.getString(from, "lang"));
    }

    @Test
    public void khmerIsHiddenUntilTheConfigCheckEnds() throws Exception {
        TestServer.serve(CONFIG, "{\"isSEOnly\":\"0\"}");
        // The paused executor holds the AsyncTask, so the screen can be checked before the config
        // answer arrives.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        LanguageScreen screen = Robolectric.setupActivity(LanguageScreen.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lEnglish).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.lKhmer).getVisibility());

        background.runAll();
        // runAll does only the background part; idling the main looper delivers the result to the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lKhmer).getVisibility());
        // isSEOnly "0" reveals Khmer but starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aFailedCheckOrANumberFlagStillOffersKhmer() throws Exception {
        // A null body makes the server answer 404, so the check fails.
        TestServer.serve(CONFIG, (String) null);
        assertEquals(View.VISIBLE, launch().findViewById(R.id.lKhmer).getVisibility());

        // The number 1, unlike the string "1", is not taken as English-only.
        TestServer.serve(CONFIG, "{\"isSEOnly\":1}");
        LanguageScreen screen = launch();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lKhmer).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void englishOnlyConfigSavesEnglishAndOpensMain() throws Exception {
        TestServer.serve(CONFIG, "{\"isSEOnly\":\"1\"}");
        assertOpensMain(launch(), "en");
    }

    @Test
    public void aSavedLanguageGoesStraightToMainAndAnythingElseShowsTheChooser() throws Exception {
        TestServer.serve(CONFIG, "{\"isSEOnly\":\"1\"}");
        // A saved "kh" wins over the English-only answer that would otherwise open "en".
        KUtils.saveString(RuntimeEnvironment.getApplication(), "lang", "kh");
        LanguageScreen screen = launch();
        assertOpensMain(screen, "kh");
        assertTrue(screen.isFinishing());
        // Exactly one activity was started.
        assertNull(shadowOf(screen).getNextStartedActivity());

        TestServer.serve(CONFIG, "{}");
        // An unrecognised saved language behaves as if none was saved.
        KUtils.saveString(RuntimeEnvironment.getApplication(), "lang", "fr");
        screen = launch();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lKhmer).getVisibility());
    }

    @Test
    public void aTapOnEitherScreenSavesTheLanguageAndOpensMain() throws Exception {
        TestServer.serve(CONFIG, "{}");
        LanguageScreen screen = launch();
        screen.findViewById(R.id.lKhmer).performClick();
        assertOpensMain(screen, "kh");

        // The chooser reached from MainActivity's menu must save and open in the same way.
        ChooseLanguageScreen chooser = Robolectric.setupActivity(ChooseLanguageScreen.class);
        chooser.findViewById(R.id.lEnglish).performClick();
        assertOpensMain(chooser, "en");
    }
}
