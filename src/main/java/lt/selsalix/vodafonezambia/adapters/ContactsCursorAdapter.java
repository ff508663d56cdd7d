package lt.selsalix.vodafonezambia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.ContactClickEvent;
import lt.selsalix.vodafonezambia.models.Contact;
import lt.selsalix.vodafonezambia.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists the rows of a phone contacts cursor (one row per phone number: name, number and photo).
 * A tap posts a ContactClickEvent with a Contact made from the row; nothing is saved here.
 */
public class ContactsCursorAdapter extends RecyclerView.Adapter<ContactsCursorAdapter.ContactViewHolder> {

    private Context context;
    /**
     * May be null: ContentResolver.query returns null when the contacts provider is unavailable.
     */
    private Cursor cursor;

    public ContactsCursorAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        cursor.moveToPosition(position);
        final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        final String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        String photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

        holder.name.setText(name);
        holder.number.setText(number);
        // Set on every bind, so a recycled row does not keep the previous contact's photo.
        if (photoUri != null) {
            Picasso.with(context).load(Uri.parse(photoUri)).into(holder.photo);
        } else {
            holder.photo.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tagged with the current number, as a typed contact is, so it is saved for it.
                Contact contact = new Contact(number);
                contact.setName(name);
                contact.setWhichContactNumber(PrefsUtils.getCurrentMsisdn(context));
                EventBus.getDefault().post(new ContactClickEvent(contact));
            }
        });
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView number;
        ImageView photo;

        public ContactViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.item_contact_name);
            number = (TextView) itemView.findViewById(R.id.item_contact_number);
            photo = (ImageView) itemView.findViewById(R.id.item_contact_photo);
        }
    }
}
