/*
 * Lists the two top-up card types; @SerializedName pins each one's JSON name to WALLET or BUNDLE.
 */
package lt.selsalix.vodafonezambia.models;

import com.google.gson.annotations.SerializedName;

public enum TopupCardType {
    @SerializedName("WALLET")
    WALLET,
    @SerializedName("BUNDLE")
    BUNDLE
}
