/*
 * Shows formula pages in a ViewPager under a header that slides up as the current page scrolls.
 * The page count depends on the "lang" extra. The adapter hands each page fragment this activity
 * as its ScrollTabHolder and records the page by position. Pages report their scrolls back to
 * onScroll, which moves the header only for the current page. On a page change, the newly selected
 * page is told through adjustScroll how much header still shows, so it can line up. onCreate also
 * starts the inherited loadAsync with the installed versionCode, and the single menu item opens
 * the language chooser.
 */
package dralevia.talnotia.com.dralevia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import talnotia.com.kode4ulib.TalnoTiaMainV2020;

/**
 * The formula pages, 6 for "lang" "en" and 9 (Khmer) otherwise, under a header that scrolls away
 * with the current page.
 */
public class MainActivity extends TalnoTiaMainV2020 implements ScrollTabHolder {
    private View mHeader;
    private ViewPager mViewPager;
    /**
     * Keyed by page position and filled only in instantiateItem, so it holds just the pages the
     * adapter has created or restored.
     */
    private final SparseArray<ScrollTabHolder> mScrollTabHolders = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHeader = findViewById(R.id.header);
        // Only the exact value "en" picks the English table; any other value, or no extra at all,
        // picks the longer one.
        final int pageCount = "en".equals(getIntent().getStringExtra("lang"))
                ? ScrollViewFragment.page_en.length : ScrollViewFragment.page.length;

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Fragment getItem(int position) {
                return ScrollViewFragment.newInstance(position);
            }

            // Also runs for pages the fragment manager restored, so each one gets its holder back.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ScrollTabHolderFragment page = (ScrollTabHolderFragment) super.instantiateItem(container, position);
                page.setScrollTabHolder(MainActivity.this);
                mScrollTabHolders.put(position, page);
                return page;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The first argument is the header part still on screen: a 200-pixel header moved
                // up 40 gives 160, passed along with the full 200.
                int headerHeight = mHeader.getHeight();
                mScrollTabHolders.get(position).adjustScroll((int) (headerHeight + mHeader.getTranslationY()), headerHeight);
            }
        });

        try {
            // A NameNotFoundException is only logged, so the screen still opens without the load.
            loadAsync(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            log(e.toString());
        }
    }

    /**
     * Moves the header up with the current page's scroll, until it is out of sight.
     */
    @Override
    public void onScroll(ScrollView view, int l, int t, int oldl, int oldt, int pagePosition) {
        // Scrolls from an off-screen neighbour page are ignored, so only the page in view drives
        // the header.
        if (mViewPager.getCurrentItem() == pagePosition) {
            // The clamp stops the header once fully hidden: t = 40 gives -40, while t = 500 with a
            // 200-pixel header gives -200.
            mHeader.setTranslationY(Math.max(-t, -mHeader.getHeight()));
        }
    }

    /**
     * The activity is the holder, not a page, so there is nothing to realign here.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.choose_language).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only one item is ever added, so any selection opens the chooser.
        startActivity(new Intent(this, ChooseLanguageScreen.class));
        return true;
    }
}
