/*
 * Shows network coverage as a sectioned RecyclerView list: a city header followed by that city's
 * locations. The constructor flattens the NetworkCoverageList into one list of mixed objects,
 * where a String is a header and a CoverageListItemCityLocation is a location row.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all branch on that runtime type and
 * must stay in step: a String position gets a HeaderViewHolder, and anything else an
 * ItemViewHolder.
 */
package lt.selsalix.vodafonezambia.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.selsalix.vodafonezambia.R;
import lt.selsalix.vodafonezambia.event.NetworkCoverageList;
import lt.selsalix.vodafonezambia.models.CoverageListItem;
import lt.selsalix.vodafonezambia.models.CoverageListItemCityLocation;

public class NetworkCoverageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder sends any value other than
     * HEADER to the item layout.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;


    /**
     * Flat, ordered list built once in the constructor, so later changes to the source lists don't
     * reach it.
     */
    private final List<Object> mNetworkCoverageList = new ArrayList<>();

    public NetworkCoverageListAdapter(NetworkCoverageList networkCoverage){
        // Each city's value is followed by its locations, e.g. city A with two locations and city
        // B with one give [A, A1, A2, B, B1], five rows; a city with no locations still adds its
        // header row.
        for (CoverageListItem coverageListItem : networkCoverage.getCoverageListItems()) {
            mNetworkCoverageList.add(coverageListItem.getCity());
            mNetworkCoverageList.addAll(coverageListItem.getLocations());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
            switch (viewType) {
                case HEADER:
                    View headerView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_coverage_header, parent, false);
                    holder = new HeaderViewHolder(headerView);
                    break;
                default:
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_coverage, parent, false);
                    holder = new ItemViewHolder(itemView);
                    break;
            }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Object item = mNetworkCoverageList.get(position);

        // The casts rely on getItemViewType having chosen the matching holder for this position;
        // an element that is neither a String nor a location is left unbound.
        if (item instanceof String) {
            bindHeaderViewHolder(((HeaderViewHolder)holder), (String)item);
        } else if (item instanceof CoverageListItemCityLocation) {
            bindItemViewHolder(((ItemViewHolder)holder), (CoverageListItemCityLocation)item);
        }

    }

    @Override
    public int getItemViewType(int position) {
        Object item = mNetworkCoverageList.get(position);
        if(item instanceof String){
            return HEADER;
        }
        return ITEM;
    }

    @Override
    public int getItemCount() {
        return mNetworkCoverageList.size();
    }

    private void bindItemViewHolder(ItemViewHolder holder, CoverageListItemCityLocation item){
        holder.coveredArea.setText(item.getCovered_area());
        holder.location.setText(item.getLocation());
    }

    private void bindHeaderViewHolder(HeaderViewHolder holder, String item){
        holder.city.setText(item);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder{
        TextView city;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            city = (TextView) itemView.findViewById(R.id.coverage_item_city);
        }
    }
    class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView coveredArea;
        TextView location;
        public ItemViewHolder(View itemView) {
            super(itemView);
            coveredArea = (TextView) itemView.findViewById(R.id.coverage_item_covered_area);
            location = (TextView) itemView.findViewById(R.id.coverage_item_location);
        }
    }
}
