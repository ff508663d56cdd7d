/*
 * Shows a read-only summary of an appointment handed in through setAppointment, then books it when
 * the user confirms. onCreateView fills the customer lines, preferred contact channels, visit
 * reason, message, the chosen store's details and a store map image. Each customer line goes
 * through formattedString, which pairs a label resource with the value. Confirm sends that same
 * appointment object to the booking service and, on success, replaces this screen with a
 * SuccessFragment; cancel removes the fragment.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.Appointment;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.views.LoadingButton;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import retrofit.client.Response;

public class AppointmentConfirmFragment extends BaseFragment {
    @Bind(R.id.book_confirm_name) protected TextView name;
    @Bind(R.id.book_confirm_surname) protected TextView surname;
    @Bind(R.id.book_confirm_email) protected TextView email;
    @Bind(R.id.book_confirm_number) protected TextView number;
    @Bind(R.id.book_confirm_date) protected TextView date;
    @Bind(R.id.book_confirm_contact) protected TextView contact;
    @Bind(R.id.book_confirm_reason) protected TextView reason;
    @Bind(R.id.book_confirm_message) protected TextView message;

    @Bind(R.id.book_confirm_store_name) protected TextView storeName;
    @Bind(R.id.book_confirm_store_address) protected TextView storeAddress;
    @Bind(R.id.book_confirm_store_number) protected TextView storeNumber;
    @Bind(R.id.book_confirm_store_email) protected TextView storeEmail;
    @Bind(R.id.book_confirm_store_map) protected ImageView storeMap;

    @Bind(R.id.book_confirm) protected LoadingButton confirm;
    /**
     * Set by setAppointment before the view is created; both bindView and onConfirm read it.
     */
    private Appointment appointment;

    public AppointmentConfirmFragment() {
        // The first pair slides forward (in from the right, out to the left) and the second
        // mirrors it, so moving back reverses the forward motion.
        replacementAnimations = new int[]{
                R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // A screen the system restores comes back without its appointment; MainActivity pops it
        // back to Home at once, so there is nothing to bind.
        if (appointment != null) bindView();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_BOOK_CONFIRM;
    }

    private void bindView() {
        name.setText(formattedString(R.string.book_hint_name, appointment.getName()));
        surname.setText(formattedString(R.string.book_hint_surname, appointment.getSurname()));
        email.setText(formattedString(R.string.book_hint_email, appointment.getEmail()));
        number.setText(formattedString(R.string.book_hint_number, appointment.getPhoneNumber()));

        date.setText(formattedString(R.string.book_date_time, appointment.getDate() + " " + appointment.getTime()));

        // Channels are collected in a fixed order, email first. With both chosen the value is the
        // two labels joined by ", "; with neither it is an empty string, so only the label part
        // carries text.
        List<String> contacts = new ArrayList<>();
        if (appointment.isContactEmail()) contacts.add(getString(R.string.book_hint_email));
        if (appointment.isContactSms()) contacts.add(getString(R.string.general_sms));

        contact.setText(formattedString(R.string.book_contact_preferred, TextUtils.join(", ", contacts)));
        reason.setText(formattedString(R.string.book_hint_reason, appointment.getVisitReason().getTitle()));
        message.setText(formattedString(R.string.book_hint_message, appointment.getMessage()));

        storeName.setText(appointment.getStore().getName());
        storeAddress.setText(appointment.getStore().getAddress());
        storeNumber.setText(appointment.getStore().getPhoneNumber());
        storeEmail.setText(appointment.getStore().getEmail());

        // The map is requested per store id, with the access token read from PrefsUtils at bind
        // time appended as a query parameter.
        String mapUrl = "https://store-api.example/api/v1/store/location?id=" + appointment.getStore().getId() + "&token=" + PrefsUtils.getAccessToken(getContext());

        Picasso.with(getContext()).load(mapUrl).into(storeMap);
    }

    /**
     * Puts the label and value into format_book_confirm and parses the result as HTML. toString
     * keeps only the plain text, so styling is dropped. The value is escaped, so a "<" or "&" in
     * it shows as typed, and its newlines become <br>, which HTML would otherwise fold into spaces.
     */
    private String formattedString(int stringRes, String value) {
        // For example, a message "a<b" with a second line "c" is encoded to "a&lt;b<br>c", and
        // fromHtml turns that back into "a<b", a line break and "c".
        return Html.fromHtml(getString(R.string.format_book_confirm, getString(stringRes), TextUtils.htmlEncode(value).replace("\n", "<br>"))).toString();
    }

    @OnClick(R.id.book_cancel)
    public void onCancel() {
        removeFragment();
    }

    @OnClick(R.id.book_confirm)
    public void onConfirm() {
        Api.services.bookAppointment(appointment, new MyCallback<BaseModel>(confirm) {
            @Override
            public void success(BaseModel baseModel, Response response) {
                // The response can arrive after the user has left this screen; without this check
                // the fragment switch below would run on a detached fragment.
                if(!AppointmentConfirmFragment.this.isAdded()) return;
                super.success(baseModel, response);
                
                SuccessFragment fragment = new SuccessFragment();
                fragment.setAppointment(true);
                changeFragment(fragment);
                
            }
        });
    }

    /**
     * Must be called before the fragment's view is created; a later call changes what onConfirm
     * sends but not what the screen already shows.
     */
    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_appointment_confirm;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.THIRD;
    }
}
