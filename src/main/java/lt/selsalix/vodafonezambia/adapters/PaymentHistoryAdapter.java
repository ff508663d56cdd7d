/*
 * Lists payment and top-up history entries (Usage) in a RecyclerView with a single row layout.
 * Each bind sets the price, title, date, icon and divider strokes, then plays entry animations
 * when the position is greater than the one bound just before it, as happens while scrolling down.
 * lastPosition is the state shared by onBindViewHolder and setAnimation. onViewDetachedFromWindow
 * clears running animations so a recycled holder doesn't carry one into its next row.
 */
package lt.selsalix.vodafonezambia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.VodafoneApp;
import lt.selsalix.vodafonezambia.models.Usage;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Usage> items;
    /**
     * Position of the most recent bind; it starts at 0, so on first layout row 0 never animates
     * while rows 1 onward do.
     */
    private int lastPosition = 0;

    public PaymentHistoryAdapter(List<Usage> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_history, parent, false);

        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = ((ItemViewHolder) holder);

        itemHolder.price.setText(BasicUtils.formatPrice(items.get(position).getCost(), true, context));

        switch (Flavors.current()) {
            case GHANA:
                // The title comes from the usedFor code; any value other than the three listed
                // gets the split label, and a null code would throw NullPointerException from the
                // string switch.
                switch (items.get(position).getUsedFor()) {
                    case "topup_voucher":
                        itemHolder.title.setText(context.getText(R.string.general_topup_voucher));
                        break;

                    case "topup_card":
                        itemHolder.title.setText(context.getText(R.string.general_topup_card));
                        break;

                    case "purchase":
                        itemHolder.title.setText(context.getText(R.string.general_topup_purchase));
                        break;

                    default:
                        itemHolder.title.setText(context.getText(R.string.general_topup_split));
                        break;
                }
                break;

            default:
                // Other flavors decide by sign alone: a negative cost such as -5 shows the
                // purchase label, and zero or a positive cost shows the split label.
                if (items.get(position).getCost() < 0) {
                    itemHolder.title.setText(context.getText(R.string.general_topup_purchase));
                } else {
                    itemHolder.title.setText(context.getText(R.string.general_topup_split));
                }
                break;
        }

        itemHolder.date.setText(VodafoneApp.getInstance().getDateHourFormat().format(items.get(position).getTimestamp()));
        // Every row uses the voucher icon, whatever the entry type.
        itemHolder.icon.setImageResource(R.drawable.ic_topup_voucher);

        // Dividers are hidden at the ends: with three items, row 0 has no top stroke, row 2 no
        // bottom stroke, and the middle row shows both.
        itemHolder.topStroke.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        itemHolder.bottomStroke.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

        setAnimation(itemHolder.icon, position, R.anim.scale_in);
        setAnimation(itemHolder.leftContainer, position, R.anim.slide_in_from_right_self);
        setAnimation(itemHolder.price, position, R.anim.slide_in_from_left_self);

        // Recorded after the animation checks so each bind compares against the previous one, not
        // itself.
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Starts the given animation on a view when its item comes after the last bound position.
     *
     * @param viewToAnimate  the view that we want to apply animation
     * @param position       position of the current item in the list
     * @param animationResId animation resource to load
     */
    private void setAnimation(View viewToAnimate, int position, int animationResId) {
        // If the bound view wasn't previously displayed on screen, it's animated.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, animationResId);
            viewToAnimate.startAnimation(animation);
        }
    }

    /**
     * Animations started in setAnimation can still be running when a row leaves the screen;
     * clearing them here stops a reused holder from showing a stale slide or scale.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).clearAnimations();
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView price;
        TextView title;
        TextView date;

        ImageView icon;

        View leftContainer;

        View topStroke;
        View bottomStroke;

        public ItemViewHolder(View v) {
            super(v);

            price = (TextView) v.findViewById(R.id.item_payment_history_price);
            title = (TextView) v.findViewById(R.id.item_payment_history_title);
            date = (TextView) v.findViewById(R.id.item_payment_history_date);

            icon = (ImageView) v.findViewById(R.id.item_payment_history_icon);

            leftContainer = v.findViewById(R.id.item_payment_history_label_container);

            topStroke = v.findViewById(R.id.item_payment_history_top_stroke);
            bottomStroke = v.findViewById(R.id.item_payment_history_bottom_stroke);
        }

        /**
         * Clears exactly the three views that onBindViewHolder passes to setAnimation.
         */
        public void clearAnimations() {
            price.clearAnimation();
            icon.clearAnimation();

            leftContainer.clearAnimation();
        }
    }
}
