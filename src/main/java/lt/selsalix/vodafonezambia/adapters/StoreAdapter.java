/*
 * Lists stores in a RecyclerView with one row layout, binding each Store through bindStore. A row
 * shows the name, the address (or the location text when the address is missing), the opening
 * hours with an open/closed indicator unless the category is TERMINAL, and the distance from the
 * location given through setMyLocation. Tapping a row starts a view intent for a maps directions
 * link built from the store's coordinates.
 */
package lt.selsalix.vodafonezambia.adapters;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.fragments.StoreFinderFragment;
import lt.selsalix.vodafonezambia.models.Store;
import lt.selsalix.vodafonezambia.utils.BasicUtils;
import lt.selsalix.vodafonezambia.utils.Flavors;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Store> stores;
    /**
     * Stays null until setMyLocation is called, and it is only read when a row is bound.
     */
    private Location myLocation;
    /**
     * Fixed for the adapter's life; TERMINAL rows skip all opening-hours display.
     */
    private StoreFinderFragment.Category category;

    public StoreAdapter(List<Store> stores, Context context, StoreFinderFragment.Category category) {
        this.context = context;
        this.stores = stores;
        this.category = category;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent,
                false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStore((ItemViewHolder) holder, stores.get(position));
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    /**
     * Every field is set on each call because row views are recycled and would otherwise keep the
     * previous store's values.
     */
    private void bindStore(ItemViewHolder holder, Store store) {
        holder.name.setText(store.getName());

        // Falls back to the location text only when the address is null; an empty address is still
        // shown as is.
        String address = store.getAddress() != null ? store.getAddress() : store.getLocation();
        holder.address.setText(address);

        if (category != StoreFinderFragment.Category.TERMINAL) {
            if (store.isOpen()) {
                holder.time.setText(context.getResources().getString(R.string.format_store_time,
                        store.getOpenFrom(), store.getOpenTo()));
            } else {
                holder.time.setText(context.getResources().getString(R.string.store_finder_closed));
            }

            holder.indicator.setImageDrawable(
                    context.getResources().getDrawable(
                            store.isOpen() ?
                                    R.drawable.circle_open :
                                    R.drawable.circle_close
                    )
            );

            // Only GHANA colours the distance text, orange when the store is open and dark gray
            // when it is closed; other flavors keep the layout's colour.
            switch (Flavors.current()) {
            case GHANA:
                int open = ActivityCompat.getColor(context, R.color.text_orange);
                int close = ActivityCompat.getColor(context, R.color.gray_text_dark);
                holder.distance.setTextColor(store.isOpen() ? open : close);
                break;
            }
        } else {
            // Terminals have no hours, so the indicator and time are cleared rather than left over
            // from a recycled row.
            holder.indicator.setImageDrawable(null);
            holder.time.setText("");
        }

        holder.distance.setText(BasicUtils.getDistance(context, myLocation, store.getLatitude(),
                store.getLongitude()));

        // The Store itself is kept as the tag, so the click reads back whichever store was bound
        // most recently.
        holder.itemView.setTag(store);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination is written as "latitude,longitude", so a store at -15.4 and 28.3
                // gives daddr=-15.4,28.3, and the system picks an app that can open the link.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" +
                                ((Store) v.getTag()).getLatitude() + "," + ((Store) v.getTag())
                                .getLongitude()));
                context.startActivity(intent);
            }
        });
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView address;
        ImageView indicator;
        TextView time;
        TextView distance;

        public ItemViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.item_store_name);
            address = (TextView) itemView.findViewById(R.id.item_store_address);
            indicator = (ImageView) itemView.findViewById(R.id.item_store_indicator);
            time = (TextView) itemView.findViewById(R.id.item_store_time);
            distance = (TextView) itemView.findViewById(R.id.item_store_distance);
        }
    }

    /**
     * Only stores the location; rows already on screen show the new distance only after they are
     * bound again, for example after the adapter is notified.
     */
    public void setMyLocation(Location myLocation) {
        this.myLocation = myLocation;
    }
}
