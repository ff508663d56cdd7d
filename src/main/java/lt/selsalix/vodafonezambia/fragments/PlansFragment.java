/*
 * Hosts a two-page pager of PlanListFragment pages, DATA then SOCIAL, with tab views kept in step
 * both ways. Tab clicks move the pager and page changes mark the tab. On resume the content
 * animates in after the next layout pass, and the all-balance data is fetched only when no sticky
 * AllBalanceEvent exists yet. The fetched result is posted sticky, so pages created now or later
 * receive it, and BalanceChangedEvent triggers a refetch. When another fragment replaces this one,
 * onFragmentFinish animates out and then posts FragmentFinishedEvent.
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

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.AllBalanceEvent;
import lt.selsalix.vodafonezambia.event.BalanceChangedEvent;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.models.AllBalance;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.client.Response;

public class PlansFragment extends BaseEventFragment implements View.OnClickListener {

    PlansPagerAdapter           mPlansPagerAdapter;
    @Bind(R.id.plans_view_pager)ViewPager           mViewPager;
    @Bind({R.id.plans_tab_data,R.id.plans_tab_social}) List<View> tabs;
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Bind(R.id.plans_title)TextView title;
    @Bind(R.id.plans_tabs)View     tabsLayout;
    private View rootView;

    /**
     * Defaults to 0 and is read only in onCreateView, so it must be set before the view is created
     * and be 0 or 1, since tabs has two entries.
     */
    int tabPositionToOpen;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Relies on the bound fields being set once super.onCreateView has returned.
        title.setText(getString(R.string.plans_title));
        // The child fragment manager keeps the page fragments nested under this fragment.
        mPlansPagerAdapter = new PlansPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPlansPagerAdapter);
        setupPageChangeListener();
        mViewPager.addOnPageChangeListener(pageChangeListener);
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }

        mViewPager.setCurrentItem(tabPositionToOpen);
        // Marking the tab directly covers the case where setCurrentItem fires no onPageSelected,
        // such as position 0 on a fresh pager.
        checkTab(tabPositionToOpen);

        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
        // The listener removes itself on its first call, so animateUp runs once per resume, after
        // the layout has been measured.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animateUp();
            }
        });


        // With a sticky balance already present the pages reuse it and no request is made.
        if (EventBus.getDefault().getStickyEvent(AllBalanceEvent.class) == null) {
            getOffers();
        }
    }

    @Override public void onFragmentFinish(BaseFragment newFragment) {
        animateDown(newFragment);
    }

    private void animateUp(){
        CustomAnimationUtils.animateUp(getActivity(), mViewPager, 200);
        CustomAnimationUtils.animateUp(getActivity(), tabsLayout, 0);
    }
    /**
     * FragmentFinishedEvent is posted from the Runnable given to the tab strip's animateDown, not
     * right away.
     */
    private void animateDown(final BaseFragment newFragment){
        CustomAnimationUtils.animateDown(getActivity(), mViewPager, 0, null);
        CustomAnimationUtils.animateDown(getActivity(), tabsLayout, 200, new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
            }
        });
    }

    @Override public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_ALL_PLANS;
    }

    private void getOffers(){
        // Only the success path posts; posting sticky replaces the earlier AllBalanceEvent and
        // reaches pages subscribed later too.
        Api.services.allBalance(new MyCallback<BaseModel<AllBalance>>() {
            @Override public void success(BaseModel<AllBalance> offersResponse, Response response) {
                super.success(offersResponse, response);
                EventBus.getDefault().postSticky(new AllBalanceEvent(offersResponse.getData()));
            }
        });
    }

    /**
     * Each balance change refetches, and the new sticky event refreshes every page listening.
     */
    @Subscribe public void onEvent(BalanceChangedEvent event){
        getOffers();
    }

    public class PlansPagerAdapter extends FragmentPagerAdapter {
        public PlansPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // A new page per position, with the category set before it is returned and so before
            // its view is created.
            PlanListFragment fragment = new PlanListFragment();
            switch (i) {
                case 0:
                    fragment.setCategory(Categories.DATA);
                    break;
                case 1:
                    fragment.setCategory(Categories.SOCIAL);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the two tab views, since positions index the tabs list.
            return 2;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plans_tab_data:
                mViewPager.setCurrentItem(0);
                checkTab(0);
                break;
            case R.id.plans_tab_social:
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
                // Keeps the checked tab in step with swipes.
                checkTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    private void checkTab(int position) {
        // Position indexes the bound tabs list, so it must be 0 or 1.
        BasicUtils.simulateViewCheck(tabs.get(position), tabs);
    }

    @Override public int getLayoutId() {
        return R.layout.fragment_plans;
    }

    @Override public Weights getFragmentWeight() {
        return Weights.SECOND;
    }
}
