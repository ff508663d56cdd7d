/*
 * Maps each Usage in one flat list to one of three row kinds: getItemViewType reads the row's
 * flags, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it by
 * checking which holder class it got. Header rows show the day of their timestamp; usage rows show
 * number, hour and amount, plus area and price when the build flags allow. The download row
 * carries no per-row data; its buttons only post an event naming a format.
 */
package lt.selsalix.vodafonezambia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import lt.selsalix.vodafonezambia.BuildConfig;
import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.VodafoneApp;
import lt.selsalix.vodafonezambia.event.DownloadUsageHistoryEvent;
import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.models.Usage;
import lt.selsalix.vodafonezambia.models.UsegeHistoryFormat;
import lt.selsalix.vodafonezambia.utils.BasicUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Usage history rows of one category: a day header (isHeader), the report download row
 * (isDownload; its buttons post DownloadUsageHistoryEvent) and the usages themselves.
 */
public class UsageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder, where
     * TYPE_USAGE falls to the default branch.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DOWNLOAD = 1;
    private static final int TYPE_USAGE = 2;

    /**
     * The caller's list is kept as given; headers, the download row and usages share it, so
     * positions count all of them.
     */
    private List<Usage> items;
    private Context context;
    /**
     * Passed with each amount to BasicUtils.formatUsageHistory.
     */
    private Categories category;

    public UsageAdapter(List<Usage> items, Context context, Categories category) {
        this.items = items;
        this.context = context;
        this.category = category;
    }

    @Override
    public int getItemViewType(int position) {
        // The download row is checked first: it is made as a header and then marked.
        if (items.get(position).isDownload()) {
            return TYPE_DOWNLOAD;
        } else if (items.get(position).isHeader()) {
            return TYPE_HEADER;
        }
        // A row with neither flag set is a plain usage.
        return TYPE_USAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.item_usage_header, parent, false));
            case TYPE_DOWNLOAD:
                return new DownloadViewHolder(inflater.inflate(R.layout.item_usage_download, parent, false));
            default:
                return new ItemViewHolder(inflater.inflate(R.layout.item_usage, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Usage usage = items.get(position);

        // Dispatches on holder class rather than view type; a DownloadViewHolder matches neither
        // branch and is left as created.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).date.setText(VodafoneApp.getInstance().getDateFormat().format(usage.getTimestamp()));
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.number.setText(usage.getNumber());
            // Day headers and usage rows read the same timestamp field, formatted as a date there
            // and as an hour here.
            itemHolder.time.setText(VodafoneApp.getInstance().getHourFormat().format(usage.getTimestamp()));
            itemHolder.amount.setText(BasicUtils.formatUsageHistory(usage.getAmount(), category, context));

            // Visibility is set in both branches on every bind, so a recycled holder always ends
            // up matching this build's flags.
            if (BuildConfig.SHOW_USAGE_HISTORY_AREA) {
                itemHolder.area.setText(usage.getArea());
                itemHolder.area.setVisibility(View.VISIBLE);
            } else {
                itemHolder.area.setVisibility(View.GONE);
            }

            if (BuildConfig.SHOW_USAGE_HISTORY_PRICE) {
                itemHolder.price.setText(BasicUtils.formatPrice(usage.getCost(), false, context));
                itemHolder.price.setVisibility(View.VISIBLE);
            } else {
                itemHolder.price.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView date;

        public HeaderViewHolder(View v) {
            super(v);

            date = (TextView) v.findViewById(R.id.item_usage_header_date);
        }
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder {

        public DownloadViewHolder(View v) {
            super(v);

            // Listeners are attached once at creation, since the row posts only a format and needs
            // no position or usage.
            v.findViewById(R.id.item_usage_download_pdf).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler of DownloadUsageHistoryEvent does the download; this row only
                    // names the format.
                    EventBus.getDefault().post(new DownloadUsageHistoryEvent(UsegeHistoryFormat.PDF));
                }
            });
            v.findViewById(R.id.item_usage_download_xls).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new DownloadUsageHistoryEvent(UsegeHistoryFormat.XLS));
                }
            });
        }
    }

    /**
     * Looks up the five text views of a usage row once per created view, so binding only sets
     * their contents.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView area;
        TextView time;
        TextView amount;
        TextView price;

        public ItemViewHolder(View v) {
            super(v);

            number = (TextView) v.findViewById(R.id.item_usage_number);
            area = (TextView) v.findViewById(R.id.item_usage_area);
            time = (TextView) v.findViewById(R.id.item_usage_time);
            amount = (TextView) v.findViewById(R.id.item_usage_amount);
            price = (TextView) v.findViewById(R.id.item_usage_price);
        }
    }
}
