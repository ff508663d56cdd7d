/*
 * onCreate either leaves at once or wires the tutorial pager, whose page-change listener keeps the
 * next button's label in step with the page. The next and skip buttons both lead to
 * finishTutorial, which records the flag before openAuth moves on to AuthActivity.
 */
package lt.selsalix.vodafonezambia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import lt.selsalix.vodafonezambia.BaseActivity;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.TutorialPagerAdapter;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;

/**
 * Launcher screen. Once the tutorial has been seen it goes straight on to AuthActivity; otherwise
 * it shows the tutorial pages, and finishing or skipping them marks the tutorial as seen.
 */
public class TutorialActivity extends BaseActivity {

    @Bind(R.id.tutorial_pager)
    protected ViewPager pager;
    @Bind(R.id.tutorial_next)
    protected Button next;

    private TutorialPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips the pager setup; openAuth has already finished this activity.
        if (PrefsUtils.isTutorialSeen(this)) {
            openAuth();
            return;
        }

        adapter = new TutorialPagerAdapter(this);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
            }
        });
        // The listener fires only on page changes, so the label for the first page is set by hand.
        updateNextButton(pager.getCurrentItem());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tutorial;
    }

    @OnClick(R.id.tutorial_next)
    public void onNextClick() {
        int position = pager.getCurrentItem();
        // On the last page (index 3 of the four pages) the button ends the tutorial instead of
        // moving on.
        if (adapter.isLastPage(position)) {
            finishTutorial();
        } else {
            pager.setCurrentItem(position + 1);
        }
    }

    @OnClick(R.id.tutorial_skip)
    public void onSkipClick() {
        finishTutorial();
    }

    private void updateNextButton(int position) {
        next.setText(adapter.isLastPage(position) ? R.string.tutorial_start : R.string.tutorial_next);
    }

    private void finishTutorial() {
        // Saved before leaving, so the next launch takes the early exit in onCreate.
        PrefsUtils.setTutorialSeen(this, true);
        openAuth();
    }

    private void openAuth() {
        startActivity(new Intent(this, AuthActivity.class));
        // Finishing takes this screen off the back stack, so back from AuthActivity does not
        // return to the tutorial.
        finish();
    }
}
