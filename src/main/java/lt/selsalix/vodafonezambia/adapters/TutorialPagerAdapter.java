/*
 * Serves a fixed set of pages from the PAGES table, so the page count and the last-page test both
 * follow its length. Each page view is inflated on demand, filled from its row and used as its own
 * key for the pager.
 */
package lt.selsalix.vodafonezambia.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lt.selsalix.vodafonezambia.R;

/**
 * The tutorial pages, a title and a text each. Used by TutorialActivity and by the drawer's
 * MenuTutorialMainFragment, so both show the same pages.
 */
public class TutorialPagerAdapter extends PagerAdapter {
    /**
     * One row per page: title, then text.
     */
    private static final int[][] PAGES = new int[][]{
            {R.string.tutorial_balance_title, R.string.tutorial_balance_text},
            {R.string.tutorial_topup_title, R.string.tutorial_topup_text},
            {R.string.tutorial_plans_title, R.string.tutorial_plans_text},
            {R.string.tutorial_stores_title, R.string.tutorial_stores_text}
    };

    private Context context;

    public TutorialPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    public boolean isLastPage(int position) {
        // With four rows the last page is position 3.
        return position == PAGES.length - 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_tutorial_page, container, false);

        TextView title = (TextView) page.findViewById(R.id.tutorial_page_title);
        TextView text = (TextView) page.findViewById(R.id.tutorial_page_text);
        title.setText(PAGES[position][0]);
        text.setText(PAGES[position][1]);

        // A PagerAdapter's instantiateItem must add the page to the container itself; the pager
        // does not add the returned object.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key; destroyItem
        // relies on the same to cast and remove it.
        return view == object;
    }
}
