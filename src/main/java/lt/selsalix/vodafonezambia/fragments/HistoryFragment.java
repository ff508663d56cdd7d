/*
 * Shows payment and usage history as two pages of a ViewPager with a row of tab views above it.
 * Tab clicks move the pager and page swipes fire onPageSelected; both paths end in checkTab, so
 * the highlighted tab follows the page. Pages are child fragments created on demand by
 * HistoryPagerAdapter. After each resume the pager and tab row animate up once layout is done, and
 * on finish they animate down before a FragmentFinishedEvent is posted.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.Bind;

import java.util.List;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

import org.greenrobot.eventbus.EventBus;

public class HistoryFragment extends BaseFragment implements View.OnClickListener {
    HistoryPagerAdapter mHistoryPagerAdapter;
    @Bind(R.id.history_view_pager) ViewPager mViewPager;
    @Bind(R.id.history_title) TextView title;
    @Bind(R.id.history_tabs) View tabsLayout;
    @Bind({R.id.history_tab_payments, R.id.history_tab_usage})
    List<View> tabs;

    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Page to open when the view is created, read only in onCreateView; it must be 0 or 1 because
     * checkTab indexes the two-element tabs list. Defaults to 0, the payments page.
     */
    int tabPositionToOpen;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        title.setText(getString(R.string.history_title));

        // The child fragment manager keeps the page fragments nested inside this fragment.
        mHistoryPagerAdapter = new HistoryPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mHistoryPagerAdapter);

        setupPageChangeListener();
        mViewPager.addOnPageChangeListener(pageChangeListener);

        for(View tab : tabs) {
            tab.setOnClickListener(this);
        }

        // checkTab is called directly because for position 0 the pager's current item does not
        // change, so onPageSelected would not fire and no tab would be highlighted.
        mViewPager.setCurrentItem(tabPositionToOpen);
        checkTab(tabPositionToOpen);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // One-shot listener: it removes itself, so animateUp runs once after the layout that
        // follows each resume.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animateUp();
            }
        });
    }

    @Override
    public void onFragmentFinish(final BaseFragment newFragment) {
        animateDown(newFragment);
    }

    private void animateUp() {
        CustomAnimationUtils.animateUp(getActivity(), mViewPager, 200);
        CustomAnimationUtils.animateUp(getActivity(), tabsLayout, 0);
    }

    /**
     * Swaps animateUp's 0 and 200 between the two views; the event is posted from the tab row's
     * end runnable, since the pager's call has none.
     */
    private void animateDown(final BaseFragment newFragment) {
        CustomAnimationUtils.animateDown(getActivity(), mViewPager, 0, null);
        CustomAnimationUtils.animateDown(getActivity(), tabsLayout, 200, new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.SECOND;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_HISTORY;
    }

    @Override
    public void onClick(View v) {
        // Ids map to the same indices as the tabs list and the adapter (payments 0, usage 1);
        // clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.history_tab_payments:
                mViewPager.setCurrentItem(0);
                checkTab(0);
                break;
            case R.id.history_tab_usage:
                mViewPager.setCurrentItem(1);
                checkTab(1);
                break;
        }
    }

    private void setupPageChangeListener() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                checkTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    private void checkTab(int position) {
        BasicUtils.simulateViewCheck(tabs.get(position), tabs);
    }

    public class HistoryPagerAdapter extends FragmentPagerAdapter {

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter asks for an item only when no fragment exists yet for that
         * position; positions run from 0 to getCount() - 1, so the pager does not reach the
         * default case.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;

            switch (position) {
                case 0:
                    fragment = new PaymentHistoryFragment();
                    break;
                case 1:
                    fragment = new UsageHistoryFragment();
                    break;
                default:
                    fragment = new PaymentHistoryFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
