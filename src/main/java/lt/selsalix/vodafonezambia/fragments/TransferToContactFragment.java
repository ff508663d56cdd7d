package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.BuildConfig;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.Contact;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

/**
 * Transfer to one saved contact: the amount is chosen from MIN_TRANSFER_CREDIT_AMOUNT to
 * MAX_TRANSFER_CREDIT_AMOUNT in steps of TRANSFER_CREDIT_STEP, plus data in megabytes when
 * TRANSFER_DATA is on. Confirm hands the transfer to SuccessFragment, which carries it out.
 * MainActivity and TransferCreditFragment treat this screen like AllContactsFragment (GHANA tabs
 * and logo), so it is a root third-weight screen as that one is.
 */
public class TransferToContactFragment extends BaseFragment {

    private Contact contact;

    private SeekBar amountBar;
    private TextView amountText;
    private EditText dataEdit;

    public TransferToContactFragment() {
        isRootThirdFragment = true;
        replacementAnimations = new int[]{
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right};
    }

    /**
     * Must be called before the view is created.
     */
    public void setContact(Contact contact) {
        this.contact = contact;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView name = (TextView) view.findViewById(R.id.transfer_to_contact_name);
        TextView number = (TextView) view.findViewById(R.id.transfer_to_contact_number);
        amountBar = (SeekBar) view.findViewById(R.id.transfer_to_contact_amount_bar);
        amountText = (TextView) view.findViewById(R.id.transfer_to_contact_amount);
        dataEdit = (EditText) view.findViewById(R.id.transfer_to_contact_data_edit);

        name.setText(contact.getName() != null ? contact.getName() : contact.getNumber());
        number.setText(contact.getNumber());

        // Each step of the bar is one TRANSFER_CREDIT_STEP above the minimum.
        amountBar.setMax((BuildConfig.MAX_TRANSFER_CREDIT_AMOUNT - BuildConfig.MIN_TRANSFER_CREDIT_AMOUNT)
                / BuildConfig.TRANSFER_CREDIT_STEP);
        amountBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showAmount();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        showAmount();

        view.findViewById(R.id.transfer_to_contact_data).setVisibility(BuildConfig.TRANSFER_DATA ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.transfer_to_contact_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        view.findViewById(R.id.transfer_to_contact_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicUtils.hideKeyboard(getActivity());
                removeFragment();
            }
        });
    }

    private float getAmount() {
        return BuildConfig.MIN_TRANSFER_CREDIT_AMOUNT + amountBar.getProgress() * BuildConfig.TRANSFER_CREDIT_STEP;
    }

    /**
     * Megabytes typed in the data field; empty (or data transfer off) means none.
     */
    private float getData() {
        if (!BuildConfig.TRANSFER_DATA || dataEdit.getText().length() == 0) {
            return 0;
        }
        return Float.parseFloat(dataEdit.getText().toString());
    }

    private void showAmount() {
        amountText.setText(BasicUtils.formatPrice(getAmount(), false, getContext()));
    }

    private void onConfirmClick() {
        BasicUtils.hideKeyboard(getActivity());
        SuccessFragment fragment = new SuccessFragment();
        fragment.setTransfer(BasicUtils.replaceNumberSuffix(getContext(), contact.getNumber()), getAmount(), getData());
        changeFragment(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_transfer_to_contact;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.THIRD;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_TRANSFER_CREDIT;
    }
}
