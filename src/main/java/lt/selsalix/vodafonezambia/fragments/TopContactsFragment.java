/*
 * Lists the contacts saved locally for the current number and keeps that list live as new ones are
 * added. onViewCreated reads them once from the contact table into contacts, which ContactsAdapter
 * reads directly, so the fragment and the adapter share one list. An AddContactEvent writes the
 * contact to the table, appends it to that same list and tells the adapter about the one new row,
 * so the screen updates without a reload. Each row and the add button move to another screen
 * through changeFragment.
 */
package lt.selsalix.vodafonezambia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import lt.selsalix.vodafonezambia.BaseEventFragment;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.AddContactEvent;
import lt.selsalix.vodafonezambia.models.Contact;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * The "now" page of TransferCreditFragment: the contacts saved for the current number. Add opens
 * AllContactsFragment, whose AddContactEvent is saved here (the only place a contact is saved).
 * Tapping a contact opens TransferToContactFragment for it.
 */
public class TopContactsFragment extends BaseEventFragment {

    private RecyclerView contactList;
    private TextView emptyText;

    private List<Contact> contacts;
    private ContactsAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactList = (RecyclerView) view.findViewById(R.id.top_contacts_recycler);
        emptyText = (TextView) view.findViewById(R.id.top_contacts_empty);

        view.findViewById(R.id.top_contacts_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(new AllContactsFragment());
            }
        });

        // getForNumber returns contacts oldest first, so appending new ones at the end in onEvent
        // keeps the same order a fresh load would give.
        contacts = Contact.getForNumber(PrefsUtils.getCurrentMsisdn(getContext()));
        adapter = new ContactsAdapter();
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactList.setAdapter(adapter);
        updateEmptyText();
    }

    /**
     * Shows the empty text only while the list has no contacts; it must run after every change to
     * contacts, as it does after the load and after each add.
     */
    private void updateEmptyText() {
        emptyText.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openTransfer(Contact contact) {
        TransferToContactFragment fragment = new TransferToContactFragment();
        fragment.setContact(contact);
        changeFragment(fragment);
    }

    /**
     * Uses contacts and adapter, so it relies on onViewCreated having set them. Example: adding to
     * an empty list gives size 1, so row 0 is announced as inserted and the empty text is hidden.
     */
    @Subscribe
    public void onEvent(AddContactEvent event) {
        Contact contact = event.getContact();
        contact.save();
        contacts.add(contact);
        adapter.notifyItemInserted(contacts.size() - 1);
        updateEmptyText();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_top_contacts;
    }

    @Override
    public Weights getFragmentWeight() {
        // A page of TransferCreditFragment, so it shares its weight.
        return Weights.SECOND;
    }

    /**
     * Tracked under the same screen name as the other transfer pages.
     */
    @Override
    public String getTrackScreenName() {
        return TrackerUtils.FRAGMENT_TRANSFER_CREDIT;
    }

    /**
     * Rows of the saved contacts list; a tap opens the transfer screen for that contact.
     */
    private class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
            return new ContactViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            final Contact contact = contacts.get(position);
            // A contact typed by number has no name, so the number takes its place.
            holder.name.setText(contact.getName() != null ? contact.getName() : contact.getNumber());
            holder.number.setText(contact.getNumber());
            // A listener is set on every bind because holders are reused for other rows; each one
            // captures the contact of the position it was bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTransfer(contact);
                }
            });
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView number;

            public ContactViewHolder(View itemView) {
                super(itemView);

                name = (TextView) itemView.findViewById(R.id.item_contact_name);
                number = (TextView) itemView.findViewById(R.id.item_contact_number);
            }
        }
    }
}
