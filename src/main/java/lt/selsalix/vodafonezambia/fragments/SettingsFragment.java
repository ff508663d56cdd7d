package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.BuildConfig;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.utils.DrawerUtils;
import lt.selsalix.vodafonezambia.utils.LanguageUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

/**
 * The Settings menu screen. It shows one row for each number in BuildConfig.SETTING_ROWS_TO_SHOW,
 * in that order; a number that is not one of the rows below adds nothing.
 */
public class SettingsFragment extends BaseFragment {
    // The row numbers that BuildConfig.SETTING_ROWS_TO_SHOW lists.
    private static final int ROW_LANGUAGE = 17;
    private static final int ROW_TUTORIAL = 18;
    private static final int ROW_RATE_US = 19;
    private static final int ROW_VERSION = 20;

    @Bind(R.id.settings_rows)
    LinearLayout rowsLayout;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        for (int row : BuildConfig.SETTING_ROWS_TO_SHOW) {
            switch (row) {
                case ROW_LANGUAGE:
                    addLanguageRow();
                    break;
                case ROW_TUTORIAL:
                    addRow(R.string.settings_tutorial, null).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeFragment(DrawerUtils.getFragmentByMenu(DrawerUtils.Menu.TUTORIAL));
                        }
                    });
                    break;
                case ROW_RATE_US:
                    addRow(R.string.settings_rate_us, null).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeFragment(new FeedbackRateUsFragment());
                        }
                    });
                    break;
                case ROW_VERSION:
                    addRow(R.string.settings_version, BuildConfig.VERSION_NAME);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * LanguageUtils fills the spinner and shows or hides the row. A new language takes effect by
     * recreating the activity, whose onCreate applies the stored language.
     */
    private void addLanguageRow() {
        View row = addRow(R.string.settings_language, null);
        Spinner spinner = (Spinner) row.findViewById(R.id.setting_row_spinner);
        spinner.setVisibility(View.VISIBLE);
        LanguageUtils.setupSpinner(getContext(), row, spinner, new Runnable() {
            @Override
            public void run() {
                getActivity().recreate();
            }
        });
    }

    /**
     * Adds an item_setting_row with the title and, when value is not null, the value on its right.
     */
    private View addRow(int titleResId, @Nullable String value) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_row, rowsLayout, false);
        ((TextView) row.findViewById(R.id.setting_row_title)).setText(titleResId);
        if (value != null) {
            TextView valueView = (TextView) row.findViewById(R.id.setting_row_value);
            valueView.setText(value);
            valueView.setVisibility(View.VISIBLE);
        }
        rowsLayout.addView(row);
        return row;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.SECOND;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_SETTINGS;
    }
}
