package lt.selsalix.vodafonezambia.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import lt.selsalix.vodafonezambia.R;

/**
 * The default-password prompt shown by MainActivity: a title, a message and OK, which closes it.
 */
public class SimpleDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_default_password_title)
                .setMessage(R.string.dialog_default_password_message)
                .setPositiveButton(R.string.general_ok, null)
                .create();
    }
}
