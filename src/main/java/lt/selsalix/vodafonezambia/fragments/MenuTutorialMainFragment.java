/*
 * Shows the tutorial pages in a ViewPager with one Next button whose text follows the selected
 * page. Next moves one page forward until the last page, where it removes the screen as Close
 * does. On each resume the container slides up after the next layout pass. When the screen
 * finishes, the container slides down, and the FragmentFinishedEvent carrying the following
 * fragment is posted only from the Runnable handed to that animation.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.TutorialPagerAdapter;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The drawer's Tutorial entry: the same pages as TutorialActivity, inside MainActivity. Close, or
 * Done on the last page, removes the screen.
 */
public class MenuTutorialMainFragment extends BaseFragment {
    @Bind(R.id.tutorial_container)
    protected View container;
    @Bind(R.id.tutorial_pager)
    protected ViewPager pager;
    @Bind(R.id.tutorial_next)
    protected Button next;

    private View rootView;
    private TutorialPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onResume can attach its layout listener to the same root; the @Bind fields are
        // used right after this call, so the base call must have bound them.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        adapter = new TutorialPagerAdapter(getContext());
        pager.setAdapter(adapter);
        // Swipes and onNextClick's setCurrentItem both end up here, so the button text always
        // matches the page shown.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
            }
        });
        // The listener reports only later changes, so the page shown first needs its text set
        // here.
        updateNextButton(pager.getCurrentItem());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Waiting for a layout pass lets the animation start from measured sizes; removing the
        // listener first makes it run once per resume rather than on every relayout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animateUp();
            }
        });
    }

    @OnClick(R.id.tutorial_next)
    public void onNextClick() {
        // With three pages where isLastPage(2) is true, a tap on page 2 removes the screen and a
        // tap on page 0 moves to page 1.
        int position = pager.getCurrentItem();
        if (adapter.isLastPage(position)) {
            removeFragment();
        } else {
            pager.setCurrentItem(position + 1);
        }
    }

    @OnClick(R.id.tutorial_skip)
    public void onCloseClick() {
        removeFragment();
    }

    private void updateNextButton(int position) {
        next.setText(adapter.isLastPage(position) ? R.string.tutorial_done : R.string.tutorial_next);
    }

    /**
     * The slide-down runs first, and the following fragment is announced when it ends rather than
     * at once.
     */
    @Override
    public void onFragmentFinish(BaseFragment newFragment) {
        animateDown(newFragment);
    }

    private void animateUp() {
        CustomAnimationUtils.animateUp(getActivity(), container, 0);
    }

    private void animateDown(final BaseFragment newFragment) {
        CustomAnimationUtils.animateDown(getActivity(), container, 0, new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tutorial;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.SECOND;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_TUTORIAL;
    }
}
