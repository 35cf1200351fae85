/*
 * Starts whichever activity the app's launcher intent names, with the config path answering an
 * isSEOnly of "0". It then waits for background work to finish, prints the visible texts, and
 * writes a PNG of the window.
 */
package dralevia.talnotia.com.dralevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (see README): Robolectric, the host here, launches the app as its launcher intent
 * does, lets the config check finish, prints what the screen shows and saves it as
 * target/start.png. Not one of the tests; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Served before launch so the config request made during setup finds the answer.
        TestServer.serve("/app-settings", "{\"isSEOnly\":\"0\"}");
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the package's launcher entry, so this follows whatever activity is
        // declared as the entry point.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Drains the AsyncTasks and main-looper posts that the launch started, so the screen shows
        // the finished check.
        TestServer.finishBackgroundWork();

        View window = screen.getWindow().getDecorView();
        System.out.println("Screen " + launcher.getSimpleName() + " shows:");
        print(window);
        // The NATIVE graphics mode on the class makes draw render real pixels into this bitmap.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved as target/start.png");
    }

    private static void print(View view) {
        // A hidden or gone view hides its whole subtree, so the walk returns before visiting its
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
