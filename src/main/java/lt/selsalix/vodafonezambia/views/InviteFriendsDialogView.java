package lt.selsalix.vodafonezambia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import lt.selsalix.vodafonezambia.R;

/**
 * Content of the invite friends dialog: the invitation text, a proceed button that leads to the
 * sharing screen and a cancel button. The dialog owner sets what both buttons do.
 */
public class InviteFriendsDialogView extends LinearLayout {

    public InviteFriendsDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.view_invite_friends_dialog, this, true);
    }

    public void setOnProceedClickListener(View.OnClickListener listener) {
        findViewById(R.id.invite_friends_dialog_proceed).setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        findViewById(R.id.invite_friends_dialog_cancel).setOnClickListener(listener);
    }
}
