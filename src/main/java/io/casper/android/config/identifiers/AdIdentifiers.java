/*
 * Groups the per-network ID objects found under six JSON keys, "admob", "mobfox", "revmob",
 * "startapp", "avocarrot" and "mopub", each mapped to its own small class. Gson fills only the
 * keys present in the JSON. Any network that the JSON leaves out comes back as null from its
 * getter, so callers must handle that case before reading its IDs.
 */
package io.casper.android.config.identifiers;

import com.google.gson.annotations.SerializedName;

public class AdIdentifiers {

    @SerializedName("admob")
    private AdmobIdentifiers admobIdentifiers;

    @SerializedName("mobfox")
    private MobFoxIdentifiers mobFoxIdentifiers;

    @SerializedName("revmob")
    private RevMobIdentifiers revmobIdentifiers;

    @SerializedName("startapp")
    private StartAppIdentifiers startAppIdentifiers;

    @SerializedName("avocarrot")
    private AvocarrotIdentifiers avocarrotIdentifiers;

    @SerializedName("mopub")
    private MoPubIdentifiers moPubIdentifiers;

    public AdmobIdentifiers getAdmobIdentifiers() {
        return admobIdentifiers;
    }

    public MobFoxIdentifiers getMobFoxIdentifiers() {
        return mobFoxIdentifiers;
    }

    public RevMobIdentifiers getRevmobIdentifiers() {
        return revmobIdentifiers;
    }

    public StartAppIdentifiers getStartAppIdentifiers() {
        return startAppIdentifiers;
    }

    public AvocarrotIdentifiers getAvocarrotIdentifiers() {
        return avocarrotIdentifiers;
    }

    public MoPubIdentifiers getMoPubIdentifiers() {
        return moPubIdentifiers;
    }

}
