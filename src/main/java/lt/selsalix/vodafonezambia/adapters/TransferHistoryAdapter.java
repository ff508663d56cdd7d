/*
 * Shows transfer history rows in a RecyclerView with one layout, binding each Transfer through
 * bindItem. Each row shows the phone number, the timestamp in the app-wide date format, the top-up
 * amount, and the data, minutes and SMS amounts formatted by their category. The GHANA flavor also
 * shows the recipient name and formats the price with the flag set to true. Other flavors hide the
 * name and grey out any amount that is exactly zero.
 */
package lt.selsalix.vodafonezambia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.VodafoneApp;
import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.models.Transfer;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;

public class TransferHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Transfer> transfers;

    public TransferHistoryAdapter(List<Transfer> transfers, Context context) {
        this.context = context;
        this.transfers = transfers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer, parent,
                false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, transfers.get(position));
    }

    @Override
    public int getItemCount() {
        return transfers.size();
    }

    /**
     * The flavor decides both whether the name appears and which price-formatting flag is used for
     * the top-up amount.
     */
    private void bindItem(ItemViewHolder holder, Transfer transfer) {
        switch (Flavors.current()) {
        case GHANA:
            holder.name.setText(transfer.getName());
            holder.money.setText(BasicUtils.formatPrice(transfer.getTopupAmount(), true, context));
            break;
        default:
            // Hidden rather than filled, since other flavors show no recipient name.
            holder.name.setVisibility(View.GONE);
            holder.money.setText(BasicUtils.formatPrice(transfer.getTopupAmount(), false, context));
            break;
        }
        holder.number.setText(transfer.getTransferPhoneNumber());

        // Uses the date format held by the application instance, so every row and screen that uses
        // it formats dates the same way.
        holder.date.setText(VodafoneApp.getInstance().getDateFormat().format(transfer.getTimestamp()));

        // Each amount is formatted with its own category so that units match: data with DATA,
        // minutes with VOICE, SMS with SMS.
        holder.data.setText(BasicUtils.formatBalance(transfer.getDataAmount(), Categories.DATA, context));
        holder.minutes.setText(BasicUtils.formatBalance(transfer.getMinutesAmount(), Categories.VOICE, context));
        holder.sms.setText(BasicUtils.formatBalance(transfer.getSmsAmount(), Categories.SMS, context));

        // GHANA keeps the layout's text colours, while other flavors set every colour on each bind
        // so a recycled row does not keep an earlier row's grey.
        switch (Flavors.current()) {
        case GHANA:
            break;
        default:
            // Only an amount equal to 0 turns grey; any other value, negative included, is drawn
            // black.
            holder.money.setTextColor(
                    transfer.getTopupAmount() == 0 ? Color.GRAY : Color.BLACK);
            holder.data.setTextColor(
                    transfer.getDataAmount() == 0 ? Color.GRAY : Color.BLACK);
            holder.minutes.setTextColor(
                    transfer.getMinutesAmount() == 0 ? Color.GRAY : Color.BLACK);
            holder.sms.setTextColor(
                    transfer.getSmsAmount() == 0 ? Color.GRAY : Color.BLACK
            );
            break;
        }
    }

    /**
     * Finds the seven row views once per inflated view, so binding only sets their text,
     * visibility and colour.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView number;
        TextView date;
        TextView money;
        TextView data;
        TextView minutes;
        TextView sms;

        public ItemViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.item_transfer_name);
            number = (TextView) itemView.findViewById(R.id.item_transfer_number);
            date = (TextView) itemView.findViewById(R.id.item_transfer_date);

            money = (TextView) itemView.findViewById(R.id.item_transfer_money);
            data = (TextView) itemView.findViewById(R.id.item_transfer_data);
            minutes = (TextView) itemView.findViewById(R.id.item_transfer_minutes);
            sms = (TextView) itemView.findViewById(R.id.item_transfer_sms);
        }
    }
}
