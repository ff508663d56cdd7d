/*
 * Renders the profile held locally, then asks the server for it; a successful reply that has data
 * is stored with Profile.updateOrInsert, and the rows are rebuilt from Profile.getCurrent again.
 * Each render clears rowsLayout and inflates one row for each configured number, so the second
 * render replaces the first. The progress bar is handed to the request callback. The panel slides
 * up after the first layout on each resume and slides down before FragmentFinishedEvent is posted.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.BuildConfig;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.ColoredProgressBar;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;

import retrofit.client.Response;

/**
 * The My profile screen: the current profile's details, one row for each number in
 * BuildConfig.PROFILE_ROWS_TO_SHOW, in that order (a number that is not one of the rows below
 * adds nothing). The stored profile shows at once and is refreshed from the server. Read only.
 */
public class ProfileFragment extends BaseFragment {

    // The row numbers that BuildConfig.PROFILE_ROWS_TO_SHOW lists.
    private static final int ROW_NAME = 0;
    private static final int ROW_SURNAME = 1;
    private static final int ROW_PHONE_NUMBER = 2;
    private static final int ROW_CONTACT_NUMBER = 3;
    private static final int ROW_EMAIL = 4;
    /**
     * Balance is the only value that is formatted; every other row shows the model's string as it
     * is.
     */
    private static final int ROW_BALANCE = 5;

    @Bind(R.id.profile_panel)
    protected View panel;
    @Bind(R.id.profile_rows)
    protected LinearLayout rowsLayout;
    @Bind(R.id.progress_bar)
    protected ColoredProgressBar progress;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the layout listener in onResume.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        showProfile(Profile.getCurrent(getContext()));
        // The request is asynchronous, so the stored profile stays on screen until a reply
        // replaces it.
        getProfile();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animateUp();
            }
        });
    }

    private void getProfile() {
        Api.services.profile(new MyCallback<BaseModel<Profile>>(progress) {
            @Override
            public void success(BaseModel<Profile> profile, Response response) {
                // The parent success runs before the added check, so MyCallback's own handling
                // happens even when the fragment is gone.
                super.success(profile, response);
                // A reply can arrive after the fragment has left its activity; returning here
                // keeps getContext and the views from being used then.
                if (!isAdded()) return;
                // A reply without data leaves both the stored profile and the rows unchanged.
                if (profile.getData() != null) {
                    Profile.updateOrInsert(profile.getData());
                    // The rows are read back from storage instead of from the reply, so both
                    // renders come from the same source.
                    showProfile(Profile.getCurrent(getContext()));
                }
            }
        });
    }

    private void showProfile(Profile profile) {
        // Clearing first means the second call, after the server reply, replaces the rows instead
        // of adding a duplicate set.
        rowsLayout.removeAllViews();

        // For rows {4, 0, 9} the email row comes first, then the name row, and 9 falls to the
        // default case.
        for (int row : BuildConfig.PROFILE_ROWS_TO_SHOW) {
            switch (row) {
                case ROW_NAME:
                    addRow(R.string.profile_name, profile.getName());
                    break;
                case ROW_SURNAME:
                    addRow(R.string.profile_surname, profile.getSurname());
                    break;
                case ROW_PHONE_NUMBER:
                    addRow(R.string.profile_phone_number, profile.getVisiblePhoneNumber());
                    break;
                case ROW_CONTACT_NUMBER:
                    addRow(R.string.profile_contact_number, profile.getContactNumber());
                    break;
                case ROW_EMAIL:
                    addRow(R.string.profile_email, profile.getEmail());
                    break;
                case ROW_BALANCE:
                    addRow(R.string.profile_balance, BasicUtils.formatPrice(profile.getBalance(), false, getContext()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds an item_profile_row; a value the server has not given shows as a dash.
     */
    private void addRow(int labelResId, String value) {
        // attachToRoot is false, so inflate returns the new row itself, sized for rowsLayout;
        // addView below attaches it once.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_row, rowsLayout, false);
        ((TextView) row.findViewById(R.id.item_profile_label)).setText(labelResId);
        ((TextView) row.findViewById(R.id.item_profile_value)).setText(
                value != null && !value.isEmpty() ? value : getString(R.string.profile_empty_value));
        // Rows appear in the order addRow is called, which is the order of the configured numbers.
        rowsLayout.addView(row);
    }

    @Override
    public void onFragmentFinish(BaseFragment newFragment) {
        animateDown(newFragment);
    }

    private void animateUp() {
        CustomAnimationUtils.animateUp(getActivity(), panel, 0);
    }

    private void animateDown(final BaseFragment newFragment) {
        // The FragmentFinishedEvent is posted only from this Runnable, after the panel's
        // slide-down.
        CustomAnimationUtils.animateDown(getActivity(), panel, 0, new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.SECOND;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_PROFILE;
    }
}
