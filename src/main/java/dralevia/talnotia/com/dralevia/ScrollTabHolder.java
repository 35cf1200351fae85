/*
 * Links a host to its scrolling tab pages, letting scroll offsets be forwarded and synchronised.
 */
package dralevia.talnotia.com.dralevia;

import android.widget.ScrollView;

public interface ScrollTabHolder {

    /**
     * Asks a page to align its scroll with a shared header height.
     */
    void adjustScroll(int scrollHeight, int headerHeight);
    void onScroll(ScrollView view,
                  int l,
                  int t,
                  int oldl,
                  int oldt, int pagePosition);
}
