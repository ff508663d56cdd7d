/*
 * Hosts a two-page pager, with top contacts on page 0 and transfer history on page 1, under a
 * title and a warning. Tab clicks and page swipes both go through checkTab, which keeps the tab
 * highlight matched to the pager position. tabPositionToOpen picks the starting page. Entry
 * animations wait for the first layout pass after each resume. Exit animations end by posting
 * FragmentFinishedEvent with the next fragment. In Ghana, a tab click while a contact transfer
 * screen is current first hides the keyboard and calls removeFragment.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.Bind;

import java.util.List;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.activities.MainActivity;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Transfer Credit Fragment
 */
public class TransferCreditFragment extends BaseFragment implements View.OnClickListener {
	@Bind(R.id.transfer_title)TextView title;
	@Bind(R.id.transfer_warning)TextView warning;
	@Bind({R.id.transfer_tab_now, R.id.transfer_tab_history})List<View> tabs;
	@Bind(R.id.transfer_view_pager)ViewPager mViewPager;
	@Bind(R.id.transfer_tabs)View tabsLayout;

	TransferCreditPagerAdapter mTransferCreditPagerAdapter;
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Read once in onCreateView and defaults to 0. A value other than 0 or 1 makes tabs.get throw
	 * in checkTab.
	 */
	int tabPositionToOpen;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		title.setText(getString(R.string.menu_transfer_credit));
		switch (Flavors.current()) {
			case GHANA:
				rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { removeFragment(); }
				});
				break;
		}
		// The child fragment manager holds the pager's pages as children of this fragment.
		mTransferCreditPagerAdapter = new TransferCreditPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mTransferCreditPagerAdapter);
		setupPageChangeListener();
		// setupPageChangeListener must run first, because pageChangeListener is null until then.
		mViewPager.addOnPageChangeListener(pageChangeListener);
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		// checkTab is called directly because setCurrentItem(0) on a pager already at page 0 does
		// not fire onPageSelected.
		mViewPager.setCurrentItem(tabPositionToOpen);
		checkTab(tabPositionToOpen);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		//Begin animation after the layout was drawn
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so each resume animates only
				// once. removeGlobalOnLayoutListener is the deprecated name of
				// removeOnGlobalLayoutListener.
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				animateUp();
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_transfer_credit;
	}

	@Override
	public void onFragmentFinish(BaseFragment newFragment) {
		animateDown(newFragment);
	}

	@Override
	public String getTrackScreenName() {
		return TrackerUtils.FRAGMENT_TRANSFER_CREDIT;
	}

	@Override
	public Weights getFragmentWeight() {
		return Weights.SECOND;
	}

	private void animateUp() {
		// Entry runs bottom-up: the tabs start at 0 ms, the warning at 200 ms and the pager at 400
		// ms.
		CustomAnimationUtils.animateUp(getActivity(), mViewPager, 400);
		CustomAnimationUtils.animateUp(getActivity(), warning, 200);
		CustomAnimationUtils.animateUp(getActivity(), tabsLayout, 0);
	}

	private void animateDown(final BaseFragment newFragment) {
		// Exit reverses that order. The event rides on the tabs, whose animation starts last at
		// 400 ms.
		CustomAnimationUtils.animateDown(getActivity(), mViewPager, 0, null);
		CustomAnimationUtils.animateDown(getActivity(), warning, 200, null);
		CustomAnimationUtils.animateDown(getActivity(), tabsLayout, 400, new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.transfer_tab_now:
				switch (Flavors.current()) {
					case GHANA:
						// When MainActivity's current fragment is TransferToContactFragment or
						// AllContactsFragment, the now tab hides the keyboard and calls
						// removeFragment instead of switching pages.
						if (((MainActivity) getActivity()).getCurrentFragment() instanceof TransferToContactFragment
								|| ((MainActivity) getActivity()).getCurrentFragment() instanceof AllContactsFragment) {
							hideKeyBoard();
							removeFragment();
						} else {
							mViewPager.setCurrentItem(0);
							checkTab(0);
						}
						break;
					default:
						mViewPager.setCurrentItem(0);
						checkTab(0);
						break;
				}
			    break;
			case R.id.transfer_tab_history:
				switch (Flavors.current()) {
					case GHANA:
						if (((MainActivity) getActivity()).getCurrentFragment() instanceof TransferToContactFragment
								|| ((MainActivity) getActivity()).getCurrentFragment() instanceof AllContactsFragment) {
							hideKeyBoard();
							removeFragment();
							// Unlike the now tab, the history tab both calls removeFragment and
							// switches to page 1.
							mViewPager.setCurrentItem(1);
							checkTab(1);
						} else {
							mViewPager.setCurrentItem(1);
							checkTab(1);
						}
						break;
					default:
						mViewPager.setCurrentItem(1);
						checkTab(1);
						break;
				}
				break;
		}
	}

	private void hideKeyBoard() {
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void setupPageChangeListener() {
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swipes update the tab highlight the same way clicks do.
				checkTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
	}

	private void checkTab(int position) {
		// position indexes tabs in @Bind order, so 0 is now and 1 is history, matching the
		// adapter's pages.
		BasicUtils.simulateViewCheck(tabs.get(position), tabs);
	}

	/**
	 * ViewPager Adapter
	 */
	public class TransferCreditPagerAdapter extends FragmentPagerAdapter {
		public TransferCreditPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 and 1 return null. getCount keeps the pager from asking for
			// them.
			BaseFragment fragment = null;
			switch (position) {
				case 0:
					fragment = new TopContactsFragment();
					break;
				case 1:
					fragment = new TransferHistoryFragment();
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// This must stay equal to the number of bound tabs, or checkTab will index past the
			// end of the list.
			return 2;
		}
	}

}
