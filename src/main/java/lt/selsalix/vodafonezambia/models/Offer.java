package lt.selsalix.vodafonezambia.models;

import java.util.Comparator;

import lt.selsalix.vodafonezambia.R;

/**
 * A bundle or add-on for sale. Bundles last validity days; add-ons (already bought, with
 * subscriptions) end at expires (timestamp in ms). An Offer made with a header title is a list
 * header row, not an offer.
 */
public class Offer {
    /**
     * Cheapest first.
     */
    public static final Comparator<Offer> offerDataComparator = new Comparator<Offer>() {
        @Override
        public int compare(Offer lhs, Offer rhs) {
            return Float.compare(lhs.getPrice(), rhs.getPrice());
        }
    };

    private String id;
    private String title;
    private float price;
    private Categories category;
    private long validity;
    private long expires;
    private boolean addon;
    private boolean showExpirationDate;
    private boolean subscribed;
    private transient String headerTitle;

    public Offer(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public float getPrice() {
        return price;
    }

    public Categories getCategory() {
        return category;
    }

    public void setCategory(Categories category) {
        this.category = category;
    }

    public long getValidity() {
        return validity;
    }

    public long getExpires() {
        return expires;
    }

    public boolean isAddon() {
        return addon;
    }

    public void setAddon(boolean addon) {
        this.addon = addon;
    }

    public boolean isShowExpirationDate() {
        return showExpirationDate;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public int getIconResource() {
        return category == Categories.DATA ? R.drawable.ic_data : R.drawable.ic_menu_offers;
    }
}
