/*
 * Tests MainActivity under Robolectric: page counts and pictures for each language, the header
 * following only the current page, a newly selected page being scrolled to match the header, and
 * the action-bar item opening the language chooser. launch makes the Khmer feed path answer 404
 * and saves the language as LanguageScreen would, then passes it as the extra.
 */
package dralevia.talnotia.com.dralevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import talnotia.com.kode4ulib.KUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch(String lang) throws Exception {
        TestServer.serve("/moreapp/old/android.php", (String) null);
        KUtils.saveString(RuntimeEnvironment.getApplication(), "lang", lang);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("lang", lang)).setup().get();
        // Lets the inherited feed request and its main-thread result finish before the checks.
        TestServer.finishBackgroundWork();
        return activity;
    }

    private static View page(MainActivity activity, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so only
        // pages the pager has already created can be found here.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static boolean shows(MainActivity activity, int position, int drawable) {
        ImageView image = page(activity, position).findViewById(R.id.imageView);
        // sameAs compares pixels, so the page must show exactly that drawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) activity.getDrawable(drawable)).getBitmap());
    }

    private static void scroll(MainActivity activity, int position, int y) {
        ((ScrollView) page(activity, position).findViewById(R.id.scrollview)).scrollTo(0, y);
        // Idling the main looper runs whatever the scroll posted before the test reads the header.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void khmerHasNinePagesAndEnglishSixEachWithItsPicture() throws Exception {
        MainActivity khmer = launch("kh");
        ViewPager pager = khmer.findViewById(R.id.pager);
        assertEquals(9, pager.getAdapter().getCount());
        // The pager keeps only the current page and its neighbours, so moving to the last page
        // makes it create page 8.
        pager.setCurrentItem(8);
        assertTrue(shows(khmer, 8, R.drawable.part9));
        assertNotNull(page(khmer, 8).findViewById(R.id.adView));

        MainActivity english = launch("en");
        pager = english.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(shows(english, 0, R.drawable.algebra));
        pager.setCurrentItem(5);
        assertTrue(shows(english, 5, R.drawable.trigonometry_laws_and_identities));
    }

    @Test
    public void theCurrentPageMovesTheHeaderAndASwitchRealignsTheNewPage() throws Exception {
        MainActivity activity = launch("kh");
        View header = activity.findViewById(R.id.header);
        scroll(activity, 1, 30);
        // Page 1 is not the current page, so its 30-pixel scroll leaves the header where it is.
        assertEquals(0, header.getTranslationY(), 0);

        scroll(activity, 0, 40);
        // The current page's 40-pixel scroll moves the header up by 40.
        assertEquals(-40, header.getTranslationY(), 0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The header is 40 up, so the new page is scrolled to 40 to put its content right under
        // the header.
        assertEquals(40, page(activity, 1).findViewById(R.id.scrollview).getScrollY());

        scroll(activity, 1, 500);
        // 500 is more than the header height, so the translation stops at minus that height.
        assertEquals(-header.getHeight(), header.getTranslationY(), 0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // With the header fully hidden, the next page is scrolled by exactly the header height.
        assertEquals(header.getHeight(), page(activity, 2).findViewById(R.id.scrollview).getScrollY());
    }

    @Test
    public void theActionBarItemOpensTheLanguageChooser() throws Exception {
        MainActivity activity = launch("kh");
        ArrayList<View> items = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(items,
                activity.getString(R.string.choose_language), View.FIND_VIEWS_WITH_TEXT);
        // The item is shown as an action, so it appears as a view found by its text in the window.
        items.get(0).performClick();
        assertEquals(ChooseLanguageScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
