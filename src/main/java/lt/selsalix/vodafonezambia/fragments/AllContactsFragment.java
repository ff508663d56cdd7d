/*
 * Lists the device's phone contacts and lets the user either type a number or tap a contact,
 * turning either choice into an AddContactEvent before closing itself. onCreateView checks the
 * READ_CONTACTS permission: when it is granted the list is filled at once, otherwise the request
 * flow runs and the answer comes back as a PermissionEvent that either fills the list or closes
 * the fragment. The list is a RecyclerView backed by ContactsCursorAdapter over a contacts cursor.
 * Taps on contacts arrive from the bus as ContactClickEvent and are forwarded much like a typed
 * number.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.BaseFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.adapters.ContactsCursorAdapter;
import lt.selsalix.vodafonezambia.event.AddContactEvent;
import lt.selsalix.vodafonezambia.event.ContactClickEvent;
import lt.selsalix.vodafonezambia.event.PermissionEvent;
import lt.selsalix.vodafonezambia.models.Contact;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;
import lt.selsalix.vodafonezambia.utils.ValidationUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AllContactsFragment extends BaseEventFragment {

    @Bind(R.id.all_contacts_edit)
    protected EditText phoneEdit;

    @Bind(R.id.all_contacts_sub_title)
    protected TextView subTitle;

    @Bind(R.id.all_contacts_recycler)
    protected RecyclerView contactList;

    ContactsCursorAdapter adapter;
    /**
     * Phone data URI, so the query returns one row per phone number; a contact with two numbers
     * shows up twice.
     */
    Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Contacts.PHOTO_URI
    };


    /**
     * The constructor only sets base-class fields: the root flag and four transition animation
     * resources, sliding in from and out to the bottom.
     */
    public AllContactsFragment() {
        isRootThirdFragment = true;
        replacementAnimations = new int[]{R.anim.slide_in_from_bottom, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_to_bottom};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // check for permissions... if user has already opened this fragment we dont have to re-ask permissions.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        // Not granted: start the request flow and leave the list empty until a PermissionEvent
        // arrives.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            handleShowPermissions();
        } else {
            // setupList uses contactList, so it runs only after super.onCreateView has produced
            // the view.
            setupList();
        }
        return v;
    }

    /**
     * Shows an explanation dialog first when Android reports that the user has already refused
     * once; otherwise requests the permission directly.
     */
    private void handleShowPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_CONTACTS)) {
            AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
            dialog.setTitle(getString(R.string.permission_contacts_title));
            dialog.setMessage(getString(R.string.permission_contacts_message));
            // Not cancelable, so the user has to pick OK (request again) or Cancel (close this
            // fragment).
            dialog.setCancelable(false);
            dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.general_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            showContactsPermission();
                        }
                    });
            dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.general_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            removeFragment();
                        }
                    });
            dialog.show();
        } else {
            showContactsPermission();
        }

    }

    private void showContactsPermission() {
        // 10 is the request code that the activity's permission result carries; this fragment
        // itself reacts only to PermissionEvent.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.READ_CONTACTS},
                10);
    }

    /**
     * Queries phone rows of contacts that have at least one number, sorted by display name; the
     * returned cursor goes straight to the adapter.
     */
    private Cursor getContactsCursor() {
        String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1";
        ContentResolver contentResolver = getActivity().getContentResolver();
        String SORT = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        return contentResolver.query(CONTENT_URI, PROJECTION, SELECTION, null, SORT);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contacts_all;
    }

    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_ALL_CONTACTS;
    }

    @Override
    public Weights getFragmentWeight() {
        return Weights.THIRD;
    }

    private void setupList() {
        // Called either from onCreateView when the permission is already held or from the
        // PermissionEvent handler once it is granted.
        adapter = new ContactsCursorAdapter(getActivity(), getContactsCursor());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        contactList.setLayoutManager(llm);
        contactList.setAdapter(adapter);
    }

    @OnClick(R.id.all_contacts_button_add)
    public void onAddClick() {
        // Proceeds only when checkNotEmpty passes for the number field.
        if (ValidationUtils.checkNotEmpty(R.string.error_enter_contact_number, getContext(), phoneEdit)) {
            Contact contact = new Contact(phoneEdit.getText().toString());
            // Typed contacts are tagged with the current MSISDN from prefs; contacts picked from
            // the list are forwarded without this tag.
            contact.setWhichContactNumber(PrefsUtils.getCurrentMsisdn(getContext()));
            EventBus.getDefault().post(new AddContactEvent(contact));
            // Closing comes after the post, so the event is out before this screen goes away.
            removeFragment();
        }
    }
    @Subscribe
    public void onEvent(ContactClickEvent event){
        EventBus.getDefault().post(new AddContactEvent(event.getContact()));
        removeFragment();
    }

    @Subscribe
    public void onEvent(PermissionEvent event){
        if (event.isGranted()){
            setupList();
        } else {
            removeFragment();
        }
    }

}
