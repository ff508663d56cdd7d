/*
 * Supplies the rows of a ListView-style list of saved credit cards, inflating item_card only when
 * no recycled view is passed in. Each row shows the card text built from the card's digits and its
 * type label. Its remove control posts a DeleteCardEvent with the card's id on the default
 * EventBus, so removal is left to the event's subscribers rather than done by the adapter. The
 * list is kept by reference, so after it changes the widget must be told to refresh
 * (notifyDataSetChanged) before the rows match it.
 */
package lt.selsalix.vodafonezambia.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.List;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.DeleteCardEvent;
import lt.selsalix.vodafonezambia.models.CreditCard;
import lt.selsalix.vodafonezambia.utils.Flavors;

import org.greenrobot.eventbus.EventBus;

public class CardAdapter extends BaseAdapter {
    Context context;
    /**
     * Backing list shared with the caller; getCount, getItem and getView all read its current
     * contents on each call.
     */
    List<CreditCard> items;

    public CardAdapter(Context context, List<CreditCard> items) {
        super();

        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the card's own id travels on the remove button's tag instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A non-null convertView is an earlier row handed back for reuse, so only the first rows
        // pay for inflation; text, type, tag and listener are set again below on every call.
        if (convertView == null) {
            vi = LayoutInflater.from(context).inflate(R.layout.item_card, null);
        }

        TextView text = ButterKnife.findById(vi, R.id.item_card_text);
        TextView type = ButterKnife.findById(vi, R.id.item_card_type);
        TextView remove = ButterKnife.findById(vi, R.id.item_card_remove);

        // The build flavor is fixed per build, so every row takes the same branch. valueOf throws
        // IllegalArgumentException if Flavors has no constant of that name.
        switch (Flavors.current()) {
            // Only this flavor looks up the header gradient and card icon; the default branch
            // never touches them.
            case GHANA:
                LinearLayout linearLayout = ButterKnife.findById(vi, R.id.header_gradient);
                ImageView imageView = ButterKnife.findById(vi, R.id.card_icon);

                //master card
                if (context.getString(R.string.topup_card_text, items.get(position).getDigits()).toLowerCase().equals("mastercard")) {
                    linearLayout.setBackgroundResource(R.drawable.mastercard_header_gradient);
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mastercard));
                }

                //visa
                if (context.getString(R.string.topup_card_text, items.get(position).getDigits()).toLowerCase().equals("visa")) {
                    linearLayout.setBackgroundResource(R.drawable.visa_header_gradient);
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_visa));
                }

                text.setText(context.getString(R.string.topup_card_text, items.get(position).getDigits()));
                type.setText(items.get(position).getType().getLabel());

                // The id rides on the view's tag so the listener reads it from the clicked view;
                // the cast to Long in onClick relies on this value boxing to Long.
                remove.setTag(items.get(position).getId());

                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing is removed here: the event goes to the default EventBus, and its
                        // subscribers are left to drop the card and refresh the list.
                        EventBus.getDefault().post(new DeleteCardEvent((Long) view.getTag()));
                    }
                });
                break;
            default:
                // Same text, type and delete wiring as the GHANA branch, without the header and
                // icon styling.
                text.setText(context.getString(R.string.topup_card_text, items.get(position).getDigits()));
                type.setText(items.get(position).getType().getLabel());

                remove.setTag(items.get(position).getId());

                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new DeleteCardEvent((Long) view.getTag()));
                    }
                });
                break;
        }

        return vi;
    }
}
