/*
 * Holds five strings keyed by add-on feature names: "addons", "addonsfree_how",
 * "multiple_accounts", "remove_advertisements" and "slide_filters". This object sits under
 * "addons" in CasperRouting. Each value is returned as read, or null if its key is absent.
 */
package io.casper.android.config.routing.endpoints;

import com.google.gson.annotations.SerializedName;

public class AddonsFeatures {

    @SerializedName("addons")
    private String addons;

    @SerializedName("addonsfree_how")
    private String addonsFreeHow;

    @SerializedName("multiple_accounts")
    private String multipleAccounts;

    @SerializedName("remove_advertisements")
    private String removeAdvertisements;

    @SerializedName("slide_filters")
    private String slideFilters;

    public String getAddons() {
        return addons;
    }

    public String getAddonsFreeHow() {
        return addonsFreeHow;
    }

    public String getMultipleAccounts() {
        return multipleAccounts;
    }

    public String getRemoveAdvertisements() {
        return removeAdvertisements;
    }

    public String getSlideFilters() {
        return slideFilters;
    }

}
