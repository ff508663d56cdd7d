/*
 * Builds a plain-text share intent whose message embeds the store link and hands it to a chooser;
 * the remaining methods give the layout, weight and tracking name as overrides of BaseFragment.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.content.Intent;

import butterknife.OnClick;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.BuildConfig;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

/**
 * The Invite your friends menu screen. Its button shares an invitation with the app's store page
 * through whichever app the user picks.
 */
public class InviteFriendsFragment extends BaseFragment {
    @OnClick(R.id.invite_friends_share)
    public void onClickShare() {
        // Built from APPLICATION_ID, so the link follows whichever package this build has.
        String storeUrl = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_friends_subject));
        // The store URL fills the format argument of the invite_friends_message string.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friends_message, storeUrl));
        // A chooser shows the app picker each time, with its own title, instead of a remembered
        // default.
        startActivity(Intent.createChooser(intent, getString(R.string.invite_friends_chooser)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_invite_friends;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.SECOND;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_INVITE_FRIENDS;
    }
}
