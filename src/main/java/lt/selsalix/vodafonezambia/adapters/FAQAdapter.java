/*
 * Shows FAQ entries as expandable RecyclerView rows, each with a question, an answer and a
 * chevron. The open or closed state lives on each FAQ item, not in the view. onBindViewHolder
 * rebuilds a row's look from isOpen, and the click listener flips that flag and updates the same
 * holder in place without notifying the adapter. Opening an answer reports its position through
 * TrackerUtils.eventHelpAnswer, and closing it does not. Answers are linkified, and the Ghana
 * flavor also sets the question's color and font by state.
 */
package lt.selsalix.vodafonezambia.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.List;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.models.FAQ;
import lt.selsalix.vodafonezambia.utils.Flavors;
import lt.selsalix.vodafonezambia.utils.TrackerUtils;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.ViewHolder> {
    private List<FAQ> items;
    private Context context;

    public FAQAdapter(Context context, List<FAQ> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Holds the row's views, looked up once when the holder is created, so binding doesn't search
     * the hierarchy again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;

        TextView question;
        TextView answer;

        ImageView chevron;

        public ViewHolder(View v) {
            super(v);
            layout = v;

            question = ButterKnife.findById(v, R.id.item_help_question);
            answer = ButterKnife.findById(v, R.id.item_help_answer);

            chevron = ButterKnife.findById(v, R.id.item_help_chevron);
        }
    }

    @Override
    public FAQAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.question.setText(items.get(position).getQuestion());
        holder.answer.setText(items.get(position).getAnswer());
        holder.answer.setLinkTextColor(ContextCompat.getColor(context, R.color.colorBrand));

        // The build flavor is fixed per build, so every row takes the same branch.
        switch (Flavors.current()) {
            case GHANA:
                // Visibility and chevron are set from the stored flag on every bind because a
                // recycled holder may still show the state of the row it displayed before.
                holder.answer.setVisibility(items.get(position).isOpen() ? View.VISIBLE : View.GONE);
                // Linkify turns matching text into clickable spans; this flavor also detects email
                // addresses, which the default branch leaves as plain text.
                Linkify.addLinks(holder.answer, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

                //colors
                int defaultColor = ActivityCompat.getColor(context, R.color.colorBrand);
                int closedColor = ActivityCompat.getColor(context, R.color.dark_gray);

                // Open questions take the brand color and closed ones dark gray, matching what the
                // click listener sets when it toggles.
                int color = items.get(position).isOpen() ? defaultColor : closedColor;

                holder.question.setTextColor(color);

                //set text font
                holder.question.setTypeface(items.get(position).isOpen() ? Typeface.createFromAsset(context.getAssets(), "fonts/GOTHAM-BOLD.TTF") : Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light(1).ttf"));

                // Set directly rather than animated, so a freshly bound row shows its final angle
                // at once; 180 degrees marks an open row.
                holder.chevron.setRotation(items.get(position).isOpen() ? 180.0f : 0.0f);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read again at click time because the bound position can
                        // shift after inserts or removals. NO_POSITION means the holder is no
                        // longer tied to an item, so the click is ignored.
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;

                        //colors
                        int defaultColor = ActivityCompat.getColor(context, R.color.colorBrand);
                        int closedColor = ActivityCompat.getColor(context, R.color.dark_gray);

                        // Checked before the flag flips, so the tracker fires only on opening;
                        // e.g. open, close, open at position 2 sends two events.
                        if (!items.get(position).isOpen()) {
                            TrackerUtils.eventHelpAnswer(context, position);
                        }

                        // The flag is flipped on the model so the state survives scrolling; the
                        // views are then updated directly instead of through notifyItemChanged.
                        items.get(position).setOpen(!items.get(position).isOpen());

                        holder.answer.setVisibility(items.get(position).isOpen() ? View.VISIBLE : View.GONE);

                        //set color of the headers
                        int color = items.get(position).isOpen() ? defaultColor : closedColor;
                        holder.question.setTextColor(color);

                        //set text font
                        holder.question.setTypeface(items.get(position).isOpen() ? Typeface.createFromAsset(context.getAssets(), "fonts/GOTHAM-BOLD.TTF") : Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Light(1).ttf"));

                        // Unlike in bind, the chevron animates toward its new angle.
                        holder.chevron.animate().rotation(items.get(position).isOpen() ? 180.0f : 0.0f);
                    }
                });
                break;

            default:
                holder.answer.setVisibility(items.get(position).isOpen() ? View.VISIBLE : View.GONE);
                Linkify.addLinks(holder.answer, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS);

                // The default flavor turns the chevron 90 degrees for open rows instead of 180.
                holder.chevron.setRotation(items.get(position).isOpen() ? 90.0f : 0.0f);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;

                        if (!items.get(position).isOpen()) {
                            TrackerUtils.eventHelpAnswer(context, position);
                        }

                        items.get(position).setOpen(!items.get(position).isOpen());

                        holder.answer.setVisibility(items.get(position).isOpen() ? View.VISIBLE : View.GONE);

                        holder.chevron.animate().rotation(items.get(position).isOpen() ? 90.0f : 0.0f);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
