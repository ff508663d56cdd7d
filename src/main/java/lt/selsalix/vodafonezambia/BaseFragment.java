/*
 * Base for every screen fragment: it inflates the layout from getLayoutId, binds its views, hides
 * the soft keyboard once the activity exists, and requests a drawer sync on each resume. It does
 * no navigation itself; changeFragment, removeFragment, removeWeightsFragment and onFragmentFinish
 * only post events on the default EventBus for a subscriber to act on. Subclasses report a Weights
 * level, which BaseActivity uses to choose a container and how much of the back stack to pop.
 */
package lt.selsalix.vodafonezambia;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import lt.selsalix.vodafonezambia.event.ChangeFragmentEvent;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.event.RemoveFragmentEvent;
import lt.selsalix.vodafonezambia.event.RemoveWeightFragmentsEvent;
import lt.selsalix.vodafonezambia.event.SyncDrawerEvent;
import lt.selsalix.vodafonezambia.fragments.OfferFragment;
import lt.selsalix.vodafonezambia.models.Offer;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    private DrawerUtils.Menu menu;
    /**
     * Passed to setCustomAnimations in the order enter, exit, pop enter, pop exit; all four fade
     * by default.
     */
    public int[] replacementAnimations = new int[]{R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out};
    /**
     * Read by BaseActivity.showThirdWeightFragment: when true, existing THIRD entries are popped
     * before this fragment is added.
     */
    protected boolean isRootThirdFragment = false;
    protected boolean ignoreBackButton = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getView() != null) {
            // Closes any keyboard left open by the previous screen, using this fragment's window
            // token; skipped when no view was created.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        syncDrawer();
    }

    /**
     * The view made by onCreateView; throws IllegalStateException when there is none. The support
     * Fragment 28 has no requireView, which the Kotlin screens call.
     */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView");
        }
        return view;
    }

    public abstract int getLayoutId();

    public abstract Weights getFragmentWeight();

    public abstract String getTrackScreenName();

    /**
     * newFragment may be null; it only travels inside the event to whichever subscriber handles
     * it.
     */
    public void onFragmentFinish(@Nullable BaseFragment newFragment) {
        EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
    }

    public void showOfferFragment(Offer offer, boolean subscription) {
        OfferFragment offerFragment = new OfferFragment();
        offerFragment.setOffer(offer);
        offerFragment.setSubscription(subscription);
        changeFragment(offerFragment);
    }

    public void changeFragment(BaseFragment fragment) {
        EventBus.getDefault().post(new ChangeFragmentEvent(fragment));
    }

    public void removeFragment() {
        EventBus.getDefault().post(new RemoveFragmentEvent());
    }

    public void removeWeightsFragment(Weights weight) {
        EventBus.getDefault().post(new RemoveWeightFragmentsEvent(weight));
    }

    public void syncDrawer() {
        EventBus.getDefault().post(new SyncDrawerEvent());
    }

    public DrawerUtils.Menu getMenu() {
        return menu;
    }

    public void setMenu(DrawerUtils.Menu menu) {
        this.menu = menu;
    }

    public boolean isRootThirdFragment() {
        return isRootThirdFragment;
    }

    public boolean isIgnoreBackButton() {
        return ignoreBackButton;
    }

    /**
     * Navigation levels ordered by positionInBackStack. Popping a level removes top entries of
     * equal or higher position; for example, popping SECOND (1) removes SECOND and THIRD (2)
     * entries but stops at FIRST (0).
     */
    public enum Weights {
        FIRST(0),
        SECOND(1),
        THIRD(2);

        private final int positionInBackStack;

        Weights(int positionInBackStack) {
            this.positionInBackStack = positionInBackStack;
        }

        public int getPositionInBackStack() {
            return positionInBackStack;
        }
    }
}
