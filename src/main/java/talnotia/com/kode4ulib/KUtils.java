/*
 * Static helpers used across screens: strings and booleans kept in the app's default
 * SharedPreferences, a check for whether a package is installed, and bitmap tinting. The save
 * methods use apply, so the disk write happens in the background while later reads in the same
 * process already see the new value.
 */
package talnotia.com.kode4ulib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;

/**
 * Saved settings, installed-package checks and bitmap tinting shared by the app's screens.
 */
public class KUtils {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The saved value, or "" when nothing was saved under key.
     */
    public static String getString(Context context, String key) {
        // Because the default is "", a saved empty string and a missing key look the same to
        // callers.
        return preferences(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any installed package, this app included, returns without throwing; only
            // NameNotFoundException counts as absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A copy of bitmap whose opaque pixels take colour, keeping their alpha.
     */
    public static Bitmap tintImage(Bitmap bitmap, int colour) {
        // A new ARGB_8888 bitmap is drawn into, so the input bitmap is never changed, whatever its
        // config.
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and takes the colour's RGB, so transparent pixels
        // stay transparent and a half-transparent pixel gets colour at half alpha.
        paint.setColorFilter(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }
}
