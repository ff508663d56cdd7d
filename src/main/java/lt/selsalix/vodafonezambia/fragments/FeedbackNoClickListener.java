package lt.selsalix.vodafonezambia.fragments;

import android.content.DialogInterface;

/**
 * The "no" button of FeedbackRateUsFragment's store rating dialog. It only closes the dialog; the
 * dialog's dismiss listener then closes the feedback panel.
 */
public class FeedbackNoClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
