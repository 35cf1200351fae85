package dralevia.talnotia.com.dralevia;

import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

/**
 * A page that reports its scroll to mScrollTabHolder and is realigned by it through adjustScroll.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(ScrollView view, int l, int t, int oldl, int oldt, int pagePosition) {
    }
}
