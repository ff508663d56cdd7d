/*
 * Builds a ViewPager whose adapter makes one StoreListFragment per active Category and, when more
 * than one is active, a tab button per page with the page index as its tag. Tab clicks and page
 * selections both go through checkTab, so the checked tab and the shown page agree. onCreateView
 * also asks for fine location through RxPermissions. If it is granted, a GoogleApiClient with
 * LocationServices connects, and once it has connected, getMyLocation posts the last known
 * location. The client is disconnected in onStop, and a later page selection reconnects it. Pager
 * and tabs slide up after the first layout and slide down before FragmentFinishedEvent is posted.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.BuildConfig;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.event.LocationUpdateEvent;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Stores by category: a tab and a StoreListFragment page per active category. When location is
 * granted, the user's last known location is posted (sticky LocationUpdateEvent) for the pages to
 * show distances.
 */
public class StoreFinderFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.store_finder_title)
    TextView title;
    @Bind(R.id.store_finder_tabs)
    ViewGroup tabsLayout;
    @Bind(R.id.store_finder_view_pager)
    ViewPager mViewPager;

    StoreFinderPagerAdapter mPagerAdapter;
    /**
     * Tab i belongs to page i; the list stays empty when the tab bar is hidden.
     */
    List<Button> tabs = new ArrayList<>();
    /**
     * The page and tab that setupPager selects; 0, the first active category, unless set before
     * the view is built.
     */
    int tabPositionToOpen;
    private View rootView;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private GoogleApiClient googleApiClient;
    /**
     * Null until a location has been read, and it stays null if the fused provider has none.
     */
    private Location myLocation;

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_STORE_FINDER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        title.setText(getString(R.string.menu_store_finder));

        // Runs once, after the first layout, so the animation starts from measured views.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animateUp();
            }
        });

        setupPager();
        requestLocation();

        return rootView;
    }

    private void setupPager() {
        // A child manager makes the pages belong to this fragment rather than to the activity.
        mPagerAdapter = new StoreFinderPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        setupPageChangeListener();
        mViewPager.addOnPageChangeListener(pageChangeListener);

        // With a single active category there is nothing to switch between, so no tab bar.
        int tabAmount = Category.getActiveCategories().size();

        tabsLayout.setVisibility(tabAmount <= 1 ? View.GONE : View.VISIBLE);

        // With the bar hidden no tabs are made, which leaves tabs empty and turns checkTab into a
        // no-op.
        if (tabsLayout.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < tabAmount; i++) {
                Button tab = (Button) LayoutInflater.from(getContext()).inflate(R.layout.item_store_tab, tabsLayout, false);
                // With three categories this gives left, middle and right shapes; with two, left
                // and right. i == 0 is checked first, so a single tab would take the left shape.
                if (i == 0) {
                    tab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_states_tab_left));
                } else if (i == tabAmount - 1) {
                    tab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_states_tab_right));
                } else {
                    tab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_states_tab_middle));
                }
                // onClick reads this Integer back as the page to show.
                tab.setTag(i);
                // The titles come from the same active list the adapter uses, so tab i names page
                // i.
                tab.setText(Category.getActiveCategories().get(i).getTitleResId());
                tab.setOnClickListener(this);
                tabsLayout.addView(tab);
                tabs.add(tab);
            }
        }

        // ViewPager notifies its listeners only when the item changes, so for the default 0 the
        // tab has to be checked directly on the next line.
        mViewPager.setCurrentItem(tabPositionToOpen);
        checkTab(tabPositionToOpen);
    }

    /**
     * Distances need the location permission. Refused, the pages show the unknown-distance text.
     */
    private void requestLocation() {
        // The answer arrives asynchronously; only a grant leads anywhere, and a refusal leaves the
        // client unbuilt.
        new RxPermissions(getActivity())
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            setupGoogleClient();
                        }
                    }
                });
    }

    private void setupGoogleClient() {
        // The client is built once and reused; later calls only reconnect it.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getContext()).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    getMyLocation();
                }

                @Override
                public void onConnectionSuspended(int cause) {
                }
            }).addApi(LocationServices.API).build();
        }

        // Connecting is asynchronous and ends in onConnected, which reads the location; the check
        // avoids starting a second connect.
        if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (googleApiClient != null) {
            // The client is kept after disconnecting. requestLocation runs only from onCreateView,
            // so after a stop and start the client reconnects only when getMyLocation is called on
            // a page change.
            googleApiClient.disconnect();
        }

        super.onStop();
    }

    private void getMyLocation() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // getLastLocation needs the permission, and it can be withdrawn after it was granted,
            // so it is checked again here.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                // Sticky, so pages created after this still get the location.
                EventBus.getDefault().postSticky(new LocationUpdateEvent(myLocation));
            }
        } else if (googleApiClient != null) {
            // Built but not connected (for example after onStop): reconnect, and onConnected then
            // calls back into this method. If the client was never built, because the permission
            // was refused, nothing happens.
            setupGoogleClient();
        }
    }

    @Override
    public void onFragmentFinish(final BaseFragment newFragment) {
        animateDown(newFragment);
    }

    private void animateUp() {
        CustomAnimationUtils.animateUp(getActivity(), mViewPager, 200);
        CustomAnimationUtils.animateUp(getActivity(), tabsLayout, 0);
    }

    private void animateDown(final BaseFragment newFragment) {
        // Only the tabsLayout animation carries the Runnable, so the event is tied to that
        // animation and not to the pager's.
        CustomAnimationUtils.animateDown(getActivity(), mViewPager, 0, null);
        CustomAnimationUtils.animateDown(getActivity(), tabsLayout, 200, new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index set in setupPager.
        int position = (Integer) v.getTag();
        mViewPager.setCurrentItem(position);
        checkTab(position);
    }

    private void setupPageChangeListener() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                checkTab(position);
                // Each selection refreshes the location, or reconnects the client if it is
                // disconnected.
                getMyLocation();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    private void checkTab(int position) {
        // The guard covers the single-category case, where no tabs exist but pages do.
        if (tabs.size() > 0) {
            BasicUtils.simulateButtonCheck(tabs.get(position), tabs);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_store_finder;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.SECOND;
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position its manager does not already hold a
     * fragment for. The category is set before the fragment is returned, as StoreListFragment
     * requires.
     */
    private class StoreFinderPagerAdapter extends FragmentPagerAdapter {

        StoreFinderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            StoreListFragment fragment = new StoreListFragment();
            fragment.setCategory(Category.getActiveCategories().get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            // Matches the tab count, so every tab index is a valid page.
            return Category.getActiveCategories().size();
        }
    }

    /**
     * Store kinds, one tab each. WIFI and TERMINAL are shown only where the build has them.
     */
    public enum Category {
        /**
         * SHOP is always active, so at least one page always exists.
         */
        SHOP(true, R.string.store_finder_tab_shops),
        WIFI(BuildConfig.HAS_WIFI_SHOPS, R.string.store_finder_tab_wifi),
        TERMINAL(BuildConfig.HAS_TERMINAL_SHOPS, R.string.store_finder_tab_terminals);

        /**
         * Fixed by the build flags; nothing changes it at run time.
         */
        boolean active;
        int titleResId;

        Category(boolean active, int titleResId) {
            this.active = active;
            this.titleResId = titleResId;
        }

        /**
         * Builds a new list in declaration order on each call. With HAS_WIFI_SHOPS false and
         * HAS_TERMINAL_SHOPS true this gives [SHOP, TERMINAL], so TERMINAL is page and tab 1.
         */
        public static List<Category> getActiveCategories() {
            List<Category> categories = new ArrayList<>();
            for (int i = 0; i < Category.values().length; i++) {
                if (Category.values()[i].active) {
                    categories.add(Category.values()[i]);
                }
            }
            return categories;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }
}
