/*
 * Collects the data for a store appointment and passes it on to AppointmentConfirmFragment. When
 * the view is created, the name, surname, email and number fields are filled from the saved
 * profile, and the store and reason spinners are loaded from the API, each list starting with a
 * hint entry at position 0. The date and time pickers write into one shared Calendar and into the
 * Appointment object, which lives as long as the fragment and is read back into the labels on
 * every resume. onNext validates in a fixed order, copies every field into the Appointment and
 * switches fragments. Entry and exit use staggered slide animations linked through the delay
 * field.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent;
import lt.selsalix.vodafonezambia.models.Appointment;
import lt.selsalix.vodafonezambia.models.BaseModel;
import lt.selsalix.vodafonezambia.models.Profile;
import lt.selsalix.vodafonezambia.models.Store;
import lt.selsalix.vodafonezambia.models.VisitReason;
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils;
import lt.selsalix.vodafonezambia.utils.Toaster;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.utils.ValidationUtils;
import lt.selsalix.vodafonezambia.webservice.Api;
import lt.selsalix.vodafonezambia.webservice.MyCallback;

import org.greenrobot.eventbus.EventBus;

import retrofit.client.Response;

public class AppointmentBookFragment extends BaseFragment {

    @Bind(R.id.book_name)
    protected EditText name;

    @Bind(R.id.book_surname)
    protected EditText surname;

    @Bind(R.id.book_email)
    protected EditText email;

    @Bind(R.id.book_number)
    protected EditText number;

    @Bind(R.id.book_date)
    protected TextView date;

    @Bind(R.id.book_time)
    protected TextView time;

    @Bind(R.id.book_reason_spinner)
    protected Spinner reasonSpinner;

    @Bind(R.id.book_store_spinner)
    protected Spinner storeSpinner;

    @Bind(R.id.book_checkbox_sms)
    protected AppCompatCheckBox smsCheckBox;

    @Bind(R.id.book_checkbox_email)
    protected AppCompatCheckBox emailCheckBox;

    @Bind(R.id.book_message)
    protected EditText message;

    @Bind(R.id.book_container)
    protected LinearLayout container;
    /**
     * Start delay in ms for the next child animation. animateUp leaves it at 100 times the child
     * count, and animateDown counts it back down from there.
     */
    private int delay;
    private static final int DELAY_INCREASE = 100;

    /**
     * Backing lists for the spinner adapters: index 0 holds the hint item from setupSpinners, and
     * API results are appended after it.
     */
    private final List<Store> stores = new ArrayList<>();
    private final List<VisitReason> reasons = new ArrayList<>();
    /**
     * Set by the picker callbacks; validatePickers needs both to be true before onNext can
     * continue.
     */
    private boolean dateSelected = false;
    private boolean timeSelected = false;
    /**
     * Formats for the text stored in the Appointment; for example, hour 9 and minute 5 become
     * 09:05 with timeFormat.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private Appointment appointment;
    private ArrayAdapter<VisitReason> reasonAdapter;
    private ArrayAdapter<Store> storeAdapter;
    /**
     * Shared by both pickers, so choosing a time keeps the chosen date and the reverse; it starts
     * at the moment the fragment was built.
     */
    private Calendar currentCalendar;

    public AppointmentBookFragment() {
        isRootThirdFragment = true;
        // Created once here rather than in onCreateView, so a chosen date and time survive the
        // view being rebuilt and setupDates can restore them.
        appointment = new Appointment();
        currentCalendar = Calendar.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        bindView();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset before animateUp so the stagger starts at zero each time the fragment resumes.
        delay = 0;
        setupDates();
        animateUp();
    }

    private void setupDates() {
        if (appointment != null && appointment.getDate() != null) {
            date.setText(appointment.getDate());
        }
        if (appointment != null && appointment.getTime() != null) {
            time.setText(appointment.getTime());
        }

    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_BOOK_APPOINTMENT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_appointment_book;
    }

    private void bindView() {

        // required to override scrollview's scrolling events when touching the message box.
        message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.book_message) {
                    // Stops the parent and its ancestors from intercepting the gesture while the
                    // finger is down, so dragging scrolls the message box instead of the page.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK drops the pointer-index bits so only the action type is
                    // compared; on ACTION_UP interception is allowed again.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returns false so the EditText still handles the touch itself.
                return false;
            }
        });

        // The adapters must exist before the network calls start, since the callbacks call
        // notifyDataSetChanged on them.
        setupSpinners();
        setupProfileFields();
        setupStores();
        setupReasons();
    }

    private void setupSpinners() {
        // Hint entries go in first so they sit at position 0, which validateSpinners treats as no
        // selection.
        stores.add(new Store(getString(R.string.book_hint_store)));
        storeAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_card_type, stores);
        storeSpinner.setAdapter(storeAdapter);

        reasons.add(new VisitReason(getString(R.string.book_hint_reason)));
        reasonAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_card_type, reasons);
        reasonSpinner.setAdapter(reasonAdapter);
    }

    private void setupReasons() {
        Api.services.visitReasons(new MyCallback<BaseModel<List<VisitReason>>>() {
            @Override
            public void success(BaseModel<List<VisitReason>> listBaseModel, Response response) {
                // Ignores a response that arrives after the fragment is detached, before touching
                // the adapter or running the base success handling.
                if (!isAdded()) return;
                super.success(listBaseModel, response);
                reasons.addAll(listBaseModel.getData());
                reasonAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupStores() {
        Api.services.stores(new MyCallback<BaseModel<List<Store>>>() {
            @Override
            public void success(BaseModel<List<Store>> listBaseModel, Response response) {
                if (!isAdded()) return;
                super.success(listBaseModel, response);
                stores.addAll(listBaseModel.getData());
                storeAdapter.notifyDataSetChanged();
            }
        });

    }

    private void setupProfileFields() {
        // Pre-fills the form from Profile.getCurrent, so the user only edits what differs.
        Profile profile = Profile.getCurrent(getContext());
        name.setText(profile.getName());
        surname.setText(profile.getSurname());
        email.setText(profile.getEmail());
        number.setText(profile.getContactNumber());
    }

    @OnClick(R.id.book_date)
    public void onDateClick() {

        // The dialog opens at the date held in currentCalendar. The chosen day is written to the
        // calendar, formatted as yyyy-MM-dd, stored in the appointment and shown in the label.
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                currentCalendar.set(Calendar.YEAR, year);
                currentCalendar.set(Calendar.MONTH, monthOfYear);
                currentCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String dateText = dateFormat.format(currentCalendar.getTime());
                appointment.setDate(dateText);
                date.setText(dateText);
                dateSelected = true;
            }
        }, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is now minus one second, so today can still be picked while earlier days
        // cannot.
        dialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
        dialog.show();
    }

    @OnClick(R.id.book_time)
    public void onTimeClick() {
        // The last argument, true, selects the 24-hour picker, which matches the HH:mm format.
        TimePickerDialog dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                currentCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                currentCalendar.set(Calendar.MINUTE, minute);
                String timeText = timeFormat.format(currentCalendar.getTime());
                appointment.setTime(timeText);
                time.setText(timeText);
                timeSelected = true;
            }
        }, currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE), true);

        dialog.show();
    }

    @OnClick(R.id.button_cancel)
    public void onCancel() {
        removeFragment();
    }

    @OnClick(R.id.button_next)
    public void onNext() {
        // Checks run in this order and stop at the first failure, so the user sees one error at a
        // time: empty text fields, then spinners, then pickers, then the contact preference.
        if (!ValidationUtils.checkNotEmpty(getContext(), name, surname, email, number)) return;
        if (!validateSpinners()) return;
        if (!validatePickers()) return;
        if (!validateContacts()) return;


        appointment.setName(name.getText().toString());
        appointment.setSurname(surname.getText().toString());
        appointment.setEmail(email.getText().toString());
        appointment.setPhoneNumber(number.getText().toString());
        // Date and time are taken from the labels, which hold the same formatted text that the
        // picker callbacks set.
        appointment.setDate(date.getText().toString());
        appointment.setTime(time.getText().toString());
        // The selected items are Store and VisitReason objects, and position 0 has already been
        // rejected, so the hint entries never reach these calls.
        appointment.setStoreId(((Store) storeSpinner.getSelectedItem()).getId());
        appointment.setStore((Store) storeSpinner.getSelectedItem());
        appointment.setVisitReason((VisitReason) reasonSpinner.getSelectedItem());
        appointment.setReasonId(((VisitReason) reasonSpinner.getSelectedItem()).getId());
        appointment.setContactEmail(emailCheckBox.isChecked());
        appointment.setContactSms(smsCheckBox.isChecked());
        appointment.setMessage(message.getText().toString());

        // Hands the filled Appointment to the confirm screen and switches to it through the base
        // class.
        AppointmentConfirmFragment fragment = new AppointmentConfirmFragment();
        fragment.setAppointment(appointment);
        changeFragment(fragment);
    }

    private boolean validateContacts() {
        boolean valid = true;
        // At least one contact channel, SMS or email, must be ticked.
        if (!smsCheckBox.isChecked() && !emailCheckBox.isChecked()) {
            valid = false;
            Toaster.showError(getContext(), R.string.error_checkbox);
        }
        return valid;
    }

    /**
     * Date is checked before time, and each early return just passes back the false flag.
     */
    private boolean validatePickers() {
        if (!dateSelected) {
            Toaster.showError(getContext(), R.string.error_picker_date);
            return dateSelected;
        } else if (!timeSelected) {
            Toaster.showError(getContext(), R.string.error_picker_time);
            return timeSelected;
        }
        return true;
    }

    private boolean validateSpinners() {
        // Position 0 is the hint entry, so it counts as nothing chosen; the store is checked
        // before the reason.
        if (storeSpinner.getSelectedItemPosition() == 0) {
            Toaster.showError(getContext(), R.string.error_spinner_store);
            return false;
        }
        if (reasonSpinner.getSelectedItemPosition() == 0) {
            Toaster.showError(getContext(), R.string.error_spinner_reason);
            return false;
        }
        return true;
    }

    /**
     * Moves every child of the container off by the same offset, then slides each back to 0 over
     * 500 ms, with child i starting 100 × i ms later. With 3 children the starts are 0, 100 and
     * 200 ms, and delay ends at 300.
     */
    private void animateUp() {
        float pixelsOffScreen = CustomAnimationUtils.getAmountOfScreen(getActivity(), 3, true);
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setTranslationY(pixelsOffScreen);
            container.getChildAt(i).animate().translationY(0).setDuration(500).setStartDelay(delay).start();
            delay += DELAY_INCREASE;
        }
    }

    /**
     * Runs the stagger in reverse using the delay left by animateUp. With 3 children, child 0
     * starts at 300 ms, child 1 at 200 and child 2 at 100, so the first child finishes last.
     */
    private void animateDown(final BaseFragment newFragment) {
        float pixelsOffScreen = CustomAnimationUtils.getAmountOfScreen(getActivity(), 3, true);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (i == 0) {
                // Only the first child has the end action, and because it starts last with the
                // same duration it also ends last, so FragmentFinishedEvent with newFragment is
                // posted once every child has slid away.
                container.getChildAt(i).animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(delay).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new FragmentFinishedEvent(newFragment));
                    }
                }).start();
            } else {
                container.getChildAt(i).animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(delay).start();
            }
            delay -= DELAY_INCREASE;
        }
    }

    @Override
    public void onFragmentFinish(BaseFragment newFragment) {
        animateDown(newFragment);
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.THIRD;
    }


}
