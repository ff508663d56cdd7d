/*
 * Shows a list of offers in a RecyclerView that mixes header rows and plan rows, where any offer
 * with a non-null header title becomes a header. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. A plan row shows
 * the title, the icon, the price inside a buy, subscribe or unsubscribe label, and an expiry or
 * validity line chosen by the add-on flag and the subscription mode. Tapping a plan row hands the
 * offer and that mode to the PlansListener, and the build flavor changes price formatting and icon
 * visibility.
 */
package lt.selsalix.vodafonezambia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.Offer;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;

public class PlansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference as passed in, so later changes by the caller show up once the adapter is
     * notified.
     */
    private List<Offer> items;
    /**
     * The two view-type values only need to differ from each other.
     */
    private static final int TYPE_HEADER = 3;
    private static final int TYPE_NORMAL = 5;
    private Context context;
    private PlansListener listener;
    /**
     * Fixed for the adapter's life; it switches the button label between subscribe/unsubscribe and
     * buy, and it hides the validity line for plans that are not add-ons.
     */
    private final boolean subscription;

    public PlansAdapter(List<Offer> items, Context context, PlansListener listener,
            boolean isSubscription) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        subscription = isSubscription;
    }

    @Override
    public int getItemViewType(int position) {
        // Only null counts as "no header", so an offer with an empty header title is still drawn
        // as a header.
        return items.get(position).getHeaderTitle() != null ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;

        switch (viewType) {
        case TYPE_HEADER:
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_plan, parent, false);
            holder = new HeaderViewHolder(v);
            break;
        // Any view type other than TYPE_HEADER gets the plan layout, which matches
        // getItemViewType's TYPE_NORMAL.
        default:
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan, parent, false);
            holder = new ItemViewHolder(v);
            break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder;
        HeaderViewHolder headerHolder;

        // The type is worked out again from the position, so the cast below matches the holder
        // only while the list is unchanged between creating and binding that row.
        switch (getItemViewType(position)) {
        case TYPE_HEADER:
            headerHolder = (HeaderViewHolder) holder;
            headerHolder.header.setText(items.get(position).getHeaderTitle());
            break;
        default:
            itemHolder = (ItemViewHolder) holder;

            itemHolder.title.setText(items.get(position).getTitle());
            itemHolder.icon.setImageResource(items.get(position).getIconResource());

            String text;
            // Holders are recycled, so every flavor branch sets the icon visibility outright
            // rather than relying on the layout default.
            switch (Flavors.current()) {
            case GHANA:
                text = BasicUtils.formatPrice(items.get(position).getPrice(), true, context);
                // In GHANA the generic data icon is hidden, and every other icon stays visible.
                itemHolder.icon.setVisibility(
                        items.get(position).getIconResource() == R.drawable.ic_data ? View.GONE
                                : View.VISIBLE);
                break;
            default:
                text = BasicUtils.formatPrice(items.get(position).getPrice(), false, context);
                itemHolder.icon.setVisibility(View.VISIBLE);
                break;
            }

            // There are three cases: add-ons show an expiry date, non-subscription plans show
            // validity, and subscription plans that are not add-ons hide the line.
            if (items.get(position).isAddon()) {
                itemHolder.time.setVisibility(View.VISIBLE);

                // "MMM dd" in the device locale turns a date in early March into something like
                // "Mar 05".
                CharSequence expiryDate = new SimpleDateFormat("MMM dd", Locale.getDefault())
                        .format(items.get(position).getExpires());
                itemHolder.time.setText(context.getString(R.string.plans_expires, expiryDate));

                // show expiration date on Zambia
                switch (Flavors.current()) {
                // ZAMBIA lets each offer hide its expiry date, while other flavors keep the line
                // visible as set above.
                case ZAMBIA:
                    itemHolder.time.setVisibility(
                            items.get(position).isShowExpirationDate() ? View.VISIBLE : View.GONE);
                    break;
                }
            } else if (!subscription) {
                itemHolder.time.setVisibility(View.VISIBLE);
                itemHolder.time.setText(context.getString(R.string.plans_validity,
                        BasicUtils.formatValidity(context, items.get(position).getValidity(),
                                false)));
            } else {
                itemHolder.time.setVisibility(View.GONE);
            }

            // @formatter:off
            itemHolder.buy.setText(subscription ?
                    (
                            items.get(position).isSubscribed() ?
                                    context.getString(R.string.plans_unsubscribe) :
                                    context.getString(R.string.plans_subscribe, text)
                    ) :
                    context.getString(R.string.plans_buy, text));
            // @formatter:on

            itemHolder.itemView.setTag(position);
            // The position is stored in the tag on every bind, so a recycled view reports the row
            // it currently shows, and the click reads the current list element at that index.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.planClick(items.get((int) v.getTag()), subscription);
                }
            });
            break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Callback for a tapped plan row, which also gets the adapter's subscription flag so one
     * handler can serve both modes.
     */
    public interface PlansListener {
        void planClick(Offer plan, boolean subscription);
    }

    /**
     * Looks up the four plan-row views once per inflated view so binding does not search the
     * layout again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        TextView buy;
        TextView time;

        public ItemViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.item_plan_title);
            icon = (ImageView) itemView.findViewById(R.id.item_plan_icon);
            buy = (TextView) itemView.findViewById(R.id.item_plan_buy);
            time = (TextView) itemView.findViewById(R.id.item_plan_time_validity);
        }
    }

    /**
     * Holds the single text view of a header row.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView header;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            header = (TextView) itemView.findViewById(R.id.header_plan_text);
        }
    }
}
