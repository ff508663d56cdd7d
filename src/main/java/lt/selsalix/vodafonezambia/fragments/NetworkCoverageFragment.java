/*
 * Shows a network coverage screen that pages between a map and a list, with a row of tab buttons
 * kept in step with the pager. When the view is created, a non-cancelable dialog asks the user to
 * go on. Accepting builds the location client and the pager; declining backs out of the activity.
 * Page changes and the client's connect callback both lead to getMyLocation, which posts the last
 * known location on the event bus. A granted PermissionEvent runs the same setup again, so
 * setupPager replaces its earlier listener and tabs; a denied one removes the fragment.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.event.LocationUpdateEvent;
import lt.selsalix.vodafonezambia.event.PermissionEvent;
import lt.selsalix.vodafonezambia.models.WifiLocation;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NetworkCoverageFragment extends BaseEventFragment implements View.OnClickListener {

    @Bind(R.id.store_finder_title)
    TextView title;
    @Bind(R.id.store_finder_tabs)
    ViewGroup tabsLayout;
    @Bind(R.id.store_finder_view_pager)
    ViewPager mViewPager;

    NetworkCoveragePagerAdapter mPagerAdapter;
    /**
     * Tab buttons in page order: the button at index i is for page i and carries i as its view
     * tag. The list stays empty while the tab row is hidden, which makes checkTab do nothing.
     */
    List<Button> tabs = new ArrayList<>();
    /**
     * Never assigned in this class, so setupPager opens page 0 unless other code sets it first.
     */
    int tabPositionToOpen;
    private View rootView;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Created lazily by setupGoogleClient and kept across stop and start; onStop disconnects it
     * but keeps the object.
     */
    private GoogleApiClient googleApiClient;
    private Location myLocation;

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_STORE_FINDER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on super.onCreateView having inflated the layout and filled the bound fields,
        // since title is used right after.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        title.setText(getString(R.string.menu_network_coverage));

        // Runs animateUp after the first layout pass. The listener removes itself first, so later
        // layouts don't animate again.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animateUp();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Nothing else is set up until the user answers: the pager has no adapter and no location
        // client exists yet.
        showDecisionDialog();
    }

    private void showDecisionDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle(R.string.network_coverage_warning_title);
        // Non-cancelable, so the dialog can only be left through one of its two buttons.
        adb.setCancelable(false);

        adb.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setupFragment();
            }
        });
        adb.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().onBackPressed();
            }
        });

        AlertDialog dialog = adb.create();
        dialog.show();
    }

    private void setupFragment() {
        setupGoogleClient();
        setupPager();
    }

    private void setupPager() {
        mPagerAdapter = new NetworkCoveragePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // A repeated setup replaces the listener of the first one.
        mViewPager.removeOnPageChangeListener(pageChangeListener);
        setupPageChangeListener();
        mViewPager.addOnPageChangeListener(pageChangeListener);

        // Both categories are active, so this is 2 and the row shows two tabs. With one category
        // or none, the row is hidden and tabs stays empty.
        int tabAmount = Category.getActiveCategories().size();

        tabsLayout.setVisibility(tabAmount <= 1 ? View.GONE : View.VISIBLE);
        // A repeated setup (after a granted permission) replaces the tabs of the first one.
        tabsLayout.removeAllViews();
        tabs.clear();

        if (tabsLayout.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < tabAmount; i++) {
                Button tab = (Button) LayoutInflater.from(getContext()).inflate(R.layout.item_store_tab, tabsLayout, false);
                // The first button gets the left background, the last the right one, and any in
                // between the middle one; with two tabs, i=0 is left and i=1 is right.
                if (i == 0) {
                    tab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_states_tab_left));
                } else if (i == tabAmount - 1) {
                    tab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_states_tab_right));
                } else {
                    tab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_states_tab_middle));
                }
                // The tag carries the page index that onClick reads back.
                tab.setTag(i);
                tab.setText(Category.getActiveCategories().get(i).getTitleResId());
                tab.setOnClickListener(this);
                tabsLayout.addView(tab);
                tabs.add(tab);
            }
        }

        // onPageSelected does not fire when the page is already current, for example 0 on a fresh
        // pager, so the tab is also checked directly.
        mViewPager.setCurrentItem(tabPositionToOpen);
        checkTab(tabPositionToOpen);
    }

    private void setupGoogleClient() {
        // Builds the client only once; later calls just reconnect the existing one.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getContext()).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    // Each connection, including a reconnect after onStop, fetches and posts the
                    // last location.
                    getMyLocation();
                }

                @Override
                public void onConnectionSuspended(int cause) {
                }
            }).addApi(LocationServices.API).build();
        }

        // Skips connect while a connection is up or pending, so repeated calls from getMyLocation
        // don't start another attempt.
        if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // The client is null if the dialog was never accepted. After this disconnect, the next
        // page selection reconnects it through getMyLocation.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        super.onStop();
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
        CustomAnimationUtils.animateDown(getActivity(), mViewPager, 0, null);
        // Only the tab row's animation gets the Runnable that posts FragmentFinishedEvent with the
        // incoming fragment; the pager's animation gets null.
        CustomAnimationUtils.animateDown(getActivity(), tabsLayout, 200, new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Tags are set only on the tab buttons built in setupPager, so the clicked view is one of
        // them and its tag is its page index.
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
                // Keeps the tab row in step with swipes and refreshes the location on each page
                // change.
                checkTab(position);
                getMyLocation();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    private void getMyLocation() {
        // Without a connected client, this only starts connecting; onConnected then calls back
        // into this method. Without fine location permission, nothing is posted.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // getLastLocation may return null when no location is cached; the event is posted
                // with that value as is.
                myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                EventBus.getDefault().post(new LocationUpdateEvent(myLocation));
            }
        } else {
            setupGoogleClient();
        }
    }

    private void checkTab(int position) {
        // Does nothing while the tab row is hidden; otherwise position must be below tabs.size().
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

    @Subscribe
    public void onEvent(PermissionEvent event) {
        // Runs the full setup again, which is why setupPager clears its old listener and tabs
        // before adding new ones.
        if (event.isGranted()) {
            setupFragment();
        } else {
            removeFragment();
        }
    }

    @Subscribe
    public void onEvent(WifiLocation wifiLocation) {
        // Smooth-scrolls to page 0, which getItem makes the map page.
        mViewPager.setCurrentItem(0, true);
    }

    private class NetworkCoveragePagerAdapter extends FragmentPagerAdapter {

        NetworkCoveragePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new NetworkCoverageMapFragment();
                    break;
                case 1:
                    fragment = new NetworkCoverageListFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem: an active category without a case there would
            // make getItem return null.
            return Category.getActiveCategories().size();
        }
    }

    /**
     * Declaration order is tab order. Tab i shows the title of the i-th active category, while
     * getItem maps i to a fixed fragment, so the two match only while that order lines up.
     */
    private enum Category {
        MAP(true, R.string.network_coverage_map),
        LIST(true, R.string.network_coverage_list);

        boolean active;
        int titleResId;

        Category(boolean active, int titleResId) {
            this.active = active;
            this.titleResId = titleResId;
        }

        /**
         * Builds a new list on each call, keeping declaration order and skipping inactive entries;
         * with both entries active, it returns MAP then LIST.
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
