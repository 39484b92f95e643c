/*
 * Stores ad-network settings in preferences and shows banner and interstitial ads by trying
 * networks one after another. Identifiers, the interstitial frequency and counter, a network order
 * for each format and a list of fallback image ads are kept through the inherited string, int and
 * boolean preference calls, with the lists stored as JSON. applyAdConfig copies a fetched
 * configuration into these preferences and keeps any stored value the configuration leaves empty.
 * showBannerAd and showInterstitialNetworks read the stored order, load the first network and give
 * it an InternalAdListener whose onAdFailed loads the next name. Banners end with a random
 * fallback image once the order runs out, while interstitials first pass a counter gate, so most
 * requests only raise the counter.
 */
package io.casper.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdManager;
import com.avocarrot.androidsdk.AdError;
import com.avocarrot.androidsdk.AvocarrotInterstitial;
import com.avocarrot.androidsdk.AvocarrotInterstitialListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.squareup.picasso.Picasso;

import io.casper.android.CasperApplication;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.config.AdConfiguration;
import io.casper.android.config.FallbackAd;
import io.casper.android.config.identifiers.AdIdentifiers;
import io.casper.android.config.identifiers.AdmobIdentifiers;
import io.casper.android.config.identifiers.AvocarrotIdentifiers;
import io.casper.android.config.identifiers.MoPubIdentifiers;
import io.casper.android.config.identifiers.MobFoxIdentifiers;
import io.casper.android.config.identifiers.RevMobIdentifiers;
import io.casper.android.config.identifiers.StartAppIdentifiers;
import io.casper.android.config.mediation.MediationConfiguration;
import io.casper.android.config.mediation.StartAppConfiguration;
import io.casper.android.log.DebugLog;
import io.casper.android.update.prefs.PreferenceStore;
import io.casper.android.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Settings live in preferences, so they outlive any one instance; the fields below hold only the
 * chains in progress. Several paths cast mContext to Activity: the RevMob banner and the RevMob,
 * Avocarrot and MoPub interstitials. If the constructor's context is not an Activity, those paths
 * throw ClassCastException.
 */
public class CasperAdManager extends PreferenceStore {

    /**
     * Log tag passed to every DebugLog call in this class.
     */
    private static final String TAG = "AdManager";

    /**
     * Preference keys for the identifiers of each network. Each key has a setter and a getter
     * below, and applyAdConfig writes a key only when the incoming value is non-empty.
     */
    public static final String PREFERENCE_ADS_ADMOB_BANNER = "pref_ads_admob_banner";
    public static final String PREFERENCE_ADS_ADMOB_INTERSTITIAL = "pref_ads_admob_interstitial";
    public static final String PREFERENCE_ADS_MOBFOX_ID = "pref_ads_mobfox_id";
    public static final String PREFERENCE_ADS_MOBFOX_ID_INTERSTITIAL = "pref_ads_mobfox_id_interstitial";
    public static final String PREFERENCE_ADS_REVMOB_MEDIA_ID = "pref_ads_revmob_media_id";
    public static final String PREFERENCE_ADS_STARTAPP_ACCOUNT_ID = "pref_ads_startapp_account_id";
    public static final String PREFERENCE_ADS_STARTAPP_APP_ID = "pref_ads_startapp_app_id";

    public static final String PREFERENCE_ADS_AVOCARROT_API_KEY = "pref_ads_avocarrot_api_key";
    public static final String PREFERENCE_ADS_AVOCARROT_PLACEMENT_KEY = "pref_ads_avocarrot_placement_key";

    public static final String PREFERENCE_ADS_MOPUB_BANNER = "pref_ads_mopub_banner";
    public static final String PREFERENCE_ADS_MOPUB_INTERSTITIAL = "pref_ads_mopub_interstitial";

    /**
     * Written by applyAdConfig whenever a StartApp block is present, even when the values are
     * false. Read through the two getStartappDisplayNative methods, which both default to false.
     */
    public static final String PREFERENCE_ADS_STARTAPP_DISPLAY_NATIVE_SNAPS = "pref_ads_startapp_display_native_snaps";
    public static final String PREFERENCE_ADS_STARTAPP_DISPLAY_NATIVE_STORIES = "pref_ads_startapp_display_native_stories";

    /**
     * Frequency is how many counted interstitial requests make one ad chain. Counter is how many
     * requests have been counted since the last chain started.
     */
    public static final String PREFERENCE_ADS_FREQUENCY_INTERSTITIAL = "pref_ads_frequency_interstitial";
    public static final String PREFERENCE_ADS_COUNTER_INTERSTITIAL = "pref_ads_counter_interstitial";
    public static final String PREFERENCE_ADS_NETWORK = "pref_ads_network";
    public static final String PREFERENCE_ADS_NETWORK_INTERSTITIAL = "pref_ads_network_interstitial";
    /**
     * These two keys and the fallback key hold JSON arrays written by mJsonSerializer, not plain
     * strings.
     */
    public static final String PREFERENCE_ADS_NETWORK_ORDER_BANNER = "pref_ads_network_order_banner";
    public static final String PREFERENCE_ADS_NETWORK_ORDER_INTERSTITIAL = "pref_ads_network_order_interstitial";
    public static final String PREFERENCE_ADS_FALLBACK = "pref_ads_fallback";


    /**
     * Network names that may appear in the stored order lists. Both switches compare them as
     * exact, case-sensitive strings, so any other spelling takes the default branch.
     */
    public static final String AD_NETWORK_ADMOB = "ADMOB";
    public static final String AD_NETWORK_MOBFOX = "MOBFOX";
    public static final String AD_NETWORK_REVMOB = "REVMOB";
    public static final String AD_NETWORK_AVOCARROT = "AVOCARROT";
    public static final String AD_NETWORK_MOPUB = "MOPUB";

    /**
     * Its isAdsEnabled() result gates both formats. When it returns true, loadBannerNetwork
     * returns without adding a view, and showInterstitialNetworks reports onAdClosed without
     * loading anything.
     */
    private AddonManager mAddonManager;
    /**
     * Kept in a field because the RevMob receive callback, posted to the main thread, calls show()
     * on it after createFullscreen has returned. A newer RevMob interstitial request overwrites
     * it.
     */
    private RevMobFullscreen mRevmobFullscreen;
    /**
     * Listener of the banner chain. Its onAdFailed hands this field's value to the next network,
     * so showBannerAd assigns it before the first load.
     */
    private InternalAdListener mInternalAdListenerBanner;
    /**
     * Listener of the interstitial chain. showInterstitialNetworks assigns it only after the
     * counter gate lets a request through, so gated requests leave the previous value in place.
     */
    private InternalAdListener mInternalAdListenerInterstitial;
    /**
     * Read only by the no-argument showInterstitial. The interstitial paths check it for null
     * before each call, so leaving it unset means requests run without a listener.
     */
    private InternalAdListener mAdListener;

    /**
     * mContext is inherited and set by super(context), so AddonManager has to be built after that
     * call.
     */
    public CasperAdManager(Context context) {
        super(context);
        mAddonManager = new AddonManager(mContext);
    }

    /**
     * Set the Admob banner ad unit ID.
     *
     * @param adUnitIdBanner the Admob banner ad unit ID.
     * @see CasperAdManager#getAdmobBannerId()
     */
    public void setAdmobBannerId(String adUnitIdBanner) {
        setString(PREFERENCE_ADS_ADMOB_BANNER, adUnitIdBanner);
    }

    /**
     * Set the Admob interstitial ad unit ID.
     *
     * @param adUnitIdInterstitial the Admob interstitial ad unit ID.
     * @see CasperAdManager#getAdmobInterstitialId()
     */
    public void setAdmobInterstitialId(String adUnitIdInterstitial) {
        setString(PREFERENCE_ADS_ADMOB_INTERSTITIAL, adUnitIdInterstitial);
    }

    /**
     * Set the MobFox ad unit ID for banner.
     *
     * @param adUnitIdBanner the MobFox banner ad unit ID.
     * @see CasperAdManager#getMobfoxId()
     */
    public void setMobfoxId(String adUnitIdBanner) {
        setString(PREFERENCE_ADS_MOBFOX_ID, adUnitIdBanner);
    }

    /**
     * Set the MobFox ad unit ID for interstitial.
     *
     * @param adUnitIdInterstitial the MobFox interstitial ad unit ID.
     * @see CasperAdManager#getMobfoxInterstitialId()
     */
    public void setMobfoxInterstitialId(String adUnitIdInterstitial) {
        setString(PREFERENCE_ADS_MOBFOX_ID_INTERSTITIAL, adUnitIdInterstitial);
    }

    /**
     * Set the RevMob Media ID.
     *
     * @param mediaId the RevMob Media ID.
     * @see CasperAdManager#getRevmobMediaId()
     */
    public void setRevmobMediaId(String mediaId) {
        setString(PREFERENCE_ADS_REVMOB_MEDIA_ID, mediaId);
    }

    /**
     * Set the StartApp account ID.
     *
     * @param accountId the StartApp account ID.
     * @see CasperAdManager#getStartappAccountId()
     */
    public void setStartappAccountId(String accountId) {
        setString(PREFERENCE_ADS_STARTAPP_ACCOUNT_ID, accountId);
    }

    /**
     * Set the StartApp app ID.
     *
     * @param appId the StartApp app ID.
     * @see CasperAdManager#getStartappAppId()
     */
    public void setStartappAppId(String appId) {
        setString(PREFERENCE_ADS_STARTAPP_APP_ID, appId);
    }

    /**
     * Set the Avocarrot API key.
     *
     * @param apiKey the Avocarrot API key.
     * @see CasperAdManager#getAvocarrotApiKey()
     */
    public void setAvocarrotApiKey(String apiKey) {
        setString(PREFERENCE_ADS_AVOCARROT_API_KEY, apiKey);
    }

    /**
     * Set the Avocarrot placement key.
     *
     * @param placementKey the Avocarrot placement key.
     * @see CasperAdManager#getAvocarrotPlacementKey()
     */
    public void setAvocarrotPlacementKey(String placementKey) {
        setString(PREFERENCE_ADS_AVOCARROT_PLACEMENT_KEY, placementKey);
    }

    /**
     * Set the MoPub ad unit ID for banner.
     *
     * @param adUnitIdBanner the MoPub banner ad unit ID.
     * @see CasperAdManager#getMopubBannerId()
     */
    public void setMopubBannerId(String adUnitIdBanner) {
        setString(PREFERENCE_ADS_MOPUB_BANNER, adUnitIdBanner);
    }

    /**
     * Set the MoPub ad unit ID for interstitial.
     *
     * @param adUnitIdInterstitial the MoPub interstitial ad unit ID.
     * @see CasperAdManager#getMopubInterstitialId()
     */
    public void setMopubInterstitialId(String adUnitIdInterstitial) {
        setString(PREFERENCE_ADS_MOPUB_INTERSTITIAL, adUnitIdInterstitial);
    }

    /**
     * No range check here; applyAdConfig passes only values above 0. With 1 or less, every counted
     * request starts a chain, because the incremented counter is never below the frequency.
     */
    public void setFrequencyInterstitial(int frequencyInterstitial) {
        setInt(PREFERENCE_ADS_FREQUENCY_INTERSTITIAL, frequencyInterstitial);
    }

    /**
     * Stored as given. showInterstitialNetworks adds 1 before it compares, and
     * showInterstitialRestoringCounter uses this setter to force a show and then undo it.
     */
    public void setCounterInterstitial(int counterInterstitial) {
        setInt(PREFERENCE_ADS_COUNTER_INTERSTITIAL, counterInterstitial);
    }

    public void setNetwork(String network) {
        setString(PREFERENCE_ADS_NETWORK, network);
    }

    public void setNetworkInterstitial(String networkInterstitial) {
        setString(PREFERENCE_ADS_NETWORK_INTERSTITIAL, networkInterstitial);
    }

    /**
     * On a serialization exception the error is logged and the previously stored order stays. The
     * getter's built-in order is used only while nothing has been stored under this key.
     */
    public void setNetworkOrderBanner(List<String> networkOrderBanner) {
        try {
            setString(PREFERENCE_ADS_NETWORK_ORDER_BANNER, mJsonSerializer.toJson(networkOrderBanner));
        } catch (Exception e) {
            DebugLog.errorWithMessage(TAG, "Serializing Network Order for Banners failed with Exception", e);
        }
    }

    public void setNetworkOrderInterstitial(List<String> networkOrderInterstitial) {
        try {
            setString(PREFERENCE_ADS_NETWORK_ORDER_INTERSTITIAL, mJsonSerializer.toJson(networkOrderInterstitial));
        } catch (Exception e) {
            DebugLog.errorWithMessage(TAG, "Serializing Network Order for Interstitials failed with Exception", e);
        }
    }

    /**
     * Uses the same JSON storage as the order lists. An empty list is stored as an empty array,
     * which showFallbackBanner treats as having no fallback.
     */
    public void setFallbackAds(List<FallbackAd> fallbackAds) {
        try {
            setString(PREFERENCE_ADS_FALLBACK, mJsonSerializer.toJson(fallbackAds));
        } catch (Exception e) {
            DebugLog.errorWithMessage(TAG, "Serializing Fallback Ads failed with Exception", e);
        }
    }

    /**
     * Get the Admob ad unit ID for banner.
     *
     * @return the Admob banner ad unit ID.
     * @see CasperAdManager#setAdmobBannerId(String)
     */
    public String getAdmobBannerId() {
        // The second argument is what comes back while no identifier has been stored. Every
        // identifier getter below follows this pattern with its own default string.
        return getString(PREFERENCE_ADS_ADMOB_BANNER, "YOUR_ADMOB_BANNER_AD_UNIT_ID");
    }

    /**
     * Get the Admob ad unit ID for interstitial.
     *
     * @return the Admob interstitial ad unit ID.
     * @see CasperAdManager#setAdmobInterstitialId(String)
     */
    public String getAdmobInterstitialId() {
        return getString(PREFERENCE_ADS_ADMOB_INTERSTITIAL, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
    }

    /**
     * Get the MobFox ad unit ID for banner.
     *
     * @return the MobFox banner ad unit ID.
     * @see CasperAdManager#setMobfoxId(String)
     */
    public String getMobfoxId() {
        return getString(PREFERENCE_ADS_MOBFOX_ID, "YOUR_MOBFOX_ID");
    }

    /**
     * Get the MobFox ad unit ID for interstitial.
     *
     * @return the MobFox interstitial ad unit ID.
     * @see CasperAdManager#setMobfoxInterstitialId(String)
     */
    public String getMobfoxInterstitialId() {
        return getString(PREFERENCE_ADS_MOBFOX_ID_INTERSTITIAL, "YOUR_MOBFOX_INTERSTITIAL_ID");
    }

    /**
     * Get the RevMob Media ID.
     *
     * @return the RevMob Media ID.
     * @see CasperAdManager#setRevmobMediaId(String)
     */
    public String getRevmobMediaId() {
        return getString(PREFERENCE_ADS_REVMOB_MEDIA_ID, "YOUR_REVMOB_MEDIA_ID");
    }

    /**
     * Get the StartApp account ID.
     *
     * @return the StartApp account ID.
     * @see CasperAdManager#setStartappAccountId(String)
     */
    public String getStartappAccountId() {
        return getString(PREFERENCE_ADS_STARTAPP_ACCOUNT_ID, "YOUR_STARTAPP_ACCOUNT_ID");
    }

    /**
     * Get the StartApp app ID.
     *
     * @return the StartApp app ID.
     * @see CasperAdManager#setStartappAppId(String)
     */
    public String getStartappAppId() {
        return getString(PREFERENCE_ADS_STARTAPP_APP_ID, "YOUR_STARTAPP_APP_ID");
    }

    /**
     * Get the Avocarrot API key.
     *
     * @return the Avocarrot API key.
     * @see CasperAdManager#setAvocarrotApiKey(String)
     */
    public String getAvocarrotApiKey() {
        return getString(PREFERENCE_ADS_AVOCARROT_API_KEY, "YOUR_AVOCARROT_API_KEY");
    }

    /**
     * Get the Avocarrot placement key.
     *
     * @return the Avocarrot placement key.
     * @see CasperAdManager#setAvocarrotPlacementKey(String)
     */
    public String getAvocarrotPlacementKey() {
        return getString(PREFERENCE_ADS_AVOCARROT_PLACEMENT_KEY, "YOUR_AVOCARROT_PLACEMENT_KEY");
    }

    /**
     * Get the MoPub ad unit ID for banner.
     *
     * @return the MoPub banner ad unit ID.
     * @see CasperAdManager#setMopubBannerId(String)
     */
    public String getMopubBannerId() {
        return getString(PREFERENCE_ADS_MOPUB_BANNER, "YOUR_MOPUB_BANNER_AD_UNIT_ID");
    }

    /**
     * Get the MoPub ad unit ID for interstitial.
     *
     * @return the MoPub interstitial ad unit ID.
     * @see CasperAdManager#setMopubInterstitialId(String)
     */
    public String getMopubInterstitialId() {
        return getString(PREFERENCE_ADS_MOPUB_INTERSTITIAL, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
    }

    /**
     * Whether StartApp native ads are displayed for Snaps.
     *
     * @return true if enabled, otherwise false.
     */
    public boolean getStartappDisplayNativeSnaps() {
        return getBoolean(PREFERENCE_ADS_STARTAPP_DISPLAY_NATIVE_SNAPS, false);
    }

    /**
     * Whether StartApp native ads are displayed for Stories.
     *
     * @return true if enabled, otherwise false.
     */
    public boolean getStartappDisplayNativeStories() {
        return getBoolean(PREFERENCE_ADS_STARTAPP_DISPLAY_NATIVE_STORIES, false);
    }

    public int getFrequencyInterstitial() {
        // Default 15. Starting from counter 0, requests one to fourteen only store 1..14, and the
        // fifteenth gives 15, which is not below 15, so a chain starts.
        return getInt(PREFERENCE_ADS_FREQUENCY_INTERSTITIAL, 15);
    }

    public int getCounterInterstitial() {
        // Default 0 is the count before any request. showInterstitialNetworks sets it back to 0
        // each time it lets a request through.
        return getInt(PREFERENCE_ADS_COUNTER_INTERSTITIAL, 0);
    }

    public List<String> getNetworkOrderBanner() {
        // Built-in order, used only while no banner order has been stored. ADMOB is not in it, so
        // AdMob banners appear only when a stored order names them.
        List<String> def = new ArrayList<>();
        def.add(AD_NETWORK_MOBFOX);
        def.add(AD_NETWORK_REVMOB);
        def.add(AD_NETWORK_MOPUB);

        // The default is turned into JSON so that the stored string and the default go through the
        // same parse below.
        String def_json = new Gson().toJson(def);
        // Any stored value, even an empty array, takes precedence over the built-in default.
        String json = getString(PREFERENCE_ADS_NETWORK_ORDER_BANNER, def_json);

        // Unchecked cast of the serializer's result. A null result becomes an empty list, so
        // callers can iterate without a null check.
        List<String> networkOrder = (List<String>) mJsonSerializer.fromJson(json, new TypeToken<List<String>>() {
        }.getType(), true);

        if (networkOrder == null) {
            networkOrder = new ArrayList<>();
        }

        return networkOrder;
    }

    public List<String> getNetworkOrderInterstitial() {
        // Same scheme as the banner order, with AVOCARROT added before MOPUB. ADMOB again appears
        // only through a stored order.
        List<String> def = new ArrayList<>();
        def.add(AD_NETWORK_MOBFOX);
        def.add(AD_NETWORK_REVMOB);
        def.add(AD_NETWORK_AVOCARROT);
        def.add(AD_NETWORK_MOPUB);

        String def_json = new Gson().toJson(def);
        String json = getString(PREFERENCE_ADS_NETWORK_ORDER_INTERSTITIAL, def_json);

        List<String> networkOrder = (List<String>) mJsonSerializer.fromJson(json, new TypeToken<List<String>>() {
        }.getType(), true);

        // When this ends up empty, showInterstitialNetworks still resets the counter at the
        // threshold but loads no network.
        if (networkOrder == null) {
            networkOrder = new ArrayList<>();
        }

        return networkOrder;
    }

    public List<FallbackAd> getFallbackAds() {
        // Defaults to an empty JSON array, so with nothing stored the result is an empty list
        // rather than null.
        String json = getString(PREFERENCE_ADS_FALLBACK, "[]");

        List<FallbackAd> fallbackAds = (List<FallbackAd>) mJsonSerializer.fromJson(json, new TypeToken<List<FallbackAd>>() {
        }.getType(), true);

        if (fallbackAds == null) {
            fallbackAds = new ArrayList<>();
        }

        return fallbackAds;
    }

    /**
     * Each call parses a fresh order list and replaces mInternalAdListenerBanner. With the default
     * order: MobFox reports noAdFound, so RevMob loads; RevMob's not-received callback loads
     * MoPub; if MoPub fails too, the layout is cleared and a fallback image is added.
     */
    public void showBannerAd(final LinearLayout  mainLayout) {
        List<String> networkOrder = getNetworkOrderBanner();
        DebugLog.debugFormat(TAG, "initializeAdBanner networkOrder=%s", new Gson().toJson(networkOrder));
        final Iterator<String> networkOrderBannerIterator = networkOrder.iterator();
        // Each failed network falls through to the next one; when all fail, a fallback banner is shown.
        mInternalAdListenerBanner = new InternalAdListener() {
            // Banner success and close events are ignored; only failures move the chain forward.
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailed() {
                if (networkOrderBannerIterator.hasNext()) {
                    loadBannerNetwork(mainLayout, networkOrderBannerIterator.next(), mInternalAdListenerBanner);
                } else {
                    // Every network tried so far added its own view to mainLayout and left it
                    // there, so the layout is cleared before the fallback image goes in. This also
                    // removes any other children the layout held.
                    mainLayout.removeAllViews();
                    showFallbackBanner(mainLayout);
                }
            }
        };
        // With an empty order nothing loads. Because no failure is ever reported, no fallback
        // banner appears either.
        if (networkOrderBannerIterator.hasNext()) {
            loadBannerNetwork(mainLayout, networkOrderBannerIterator.next(), mInternalAdListenerBanner);
        }
    }

    /**
     * Adds one network's banner view to mainLayout and forwards that network's failure callback to
     * adListener; success is never reported. A null layout, or a true isAdsEnabled(), returns
     * before anything is added and without calling adListener, so the chain ends there with no
     * fallback.
     */
    public void loadBannerNetwork(final LinearLayout  mainLayout, String networkBanner, final InternalAdListener adListener) {
        if (mainLayout == null || mAddonManager.isAdsEnabled()) {
            return;
        }

        DebugLog.debugFormat(TAG, "initializeAdBanner network=%s", networkBanner);
        int networkBannerIndex;

        // Maps the name to an index for the second switch; unknown names map to -1.
        switch (networkBanner) {
            case AD_NETWORK_ADMOB:
                networkBannerIndex = 0;
                break;
            case AD_NETWORK_MOBFOX:
                networkBannerIndex = 1;
                break;
            case AD_NETWORK_REVMOB:
                networkBannerIndex = 2;
                break;
            case AD_NETWORK_MOPUB:
                networkBannerIndex = 3;
                break;
            default:
                networkBannerIndex = -1;
                break;
        }

        // Each branch adds its view at once, so the view is already in the layout before the
        // network reports its load result.
        switch (networkBannerIndex) {
            case 0: {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                // SMART_BANNER lets AdMob size the banner to the screen width. The request is
                // built with no extra options, and a failure arrives later through
                // onAdFailedToLoad.
                final AdView adView = new AdView(mContext);
                adView.setAdUnitId(getAdmobBannerId());
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        DebugLog.debugFormat(TAG, "onAdFailed network=%s type=banner", AD_NETWORK_ADMOB);
                        if (adListener != null) {
                            adListener.onAdFailed();
                        }
                    }
                });

                AdRequest adRequest = adRequestBuilder.build();

                adView.loadAd(adRequest);

                mainLayout.addView(adView);
                break;
            }
            case 1: {
                com.adsdk.sdk.banner.AdView adView = new com.adsdk.sdk.banner.AdView(
                        mContext,
                        "http://my.mobfox.com/request.php",
                        getMobfoxId(),
                        false,
                        false);

                adView.setAdspaceHeight(50);
                adView.setAdspaceStrict(false);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                lp.gravity = Gravity.CENTER;
                adView.setLayoutParams(lp);
                // Only noAdFound is forwarded. A MobFox banner that loads ends the chain, because
                // success never reaches the listener.
                adView.setAdListener(new com.adsdk.sdk.AdListener() {
                    @Override
                    public void adClosed(com.adsdk.sdk.Ad ad, boolean b) {

                    }

                    @Override
                    public void adLoadSucceeded(com.adsdk.sdk.Ad ad) {

                    }

                    @Override
                    public void adShown(com.adsdk.sdk.Ad ad, boolean b) {

                    }

                    @Override
                    public void adClicked() {

                    }

                    @Override
                    public void noAdFound() {
                        DebugLog.debugFormat(TAG, "onAdFailed network=%s type=banner", AD_NETWORK_MOBFOX);
                        if (adListener != null) {
                            adListener.onAdFailed();
                        }
                    }
                });

                mainLayout.addView(adView);
                break;
            }
            case 2: {
                // RevMob.start runs with the stored media ID on every RevMob banner and
                // interstitial load. Both need mContext to be an Activity.
                RevMob revmob = RevMob.start((Activity) mContext, getRevmobMediaId());
                RevMobBanner banner = revmob.createBanner((Activity) mContext, new RevMobAdsListener() {
                    @Override
                    public void onRevMobAdNotReceived(final String message) {
                        super.onRevMobAdNotReceived(message);
                        DebugLog.debugFormat(TAG, "onAdFailed network=%s type=banner", AD_NETWORK_REVMOB);
                        // The failure is posted to the main looper, so the next network's view is
                        // created and added on the UI thread, whatever thread RevMob calls from.
                        Handler uiHandler = new Handler(Looper.getMainLooper());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adListener != null) {
                                    adListener.onAdFailed();
                                }
                            }
                        });
                    }
                });
                // The banner view is added before RevMob reports whether an ad was received.
                mainLayout.addView(banner);
                break;
            }
            case 3: {
                final MoPubView moPubView = new MoPubView(mContext);
                moPubView.setAdUnitId(getMopubBannerId());
                moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView moPubView) {

                    }

                    @Override
                    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                        DebugLog.debugFormat(TAG, "onAdFailed network=%s type=banner", AD_NETWORK_MOPUB);
                        if (adListener != null) {
                            adListener.onAdFailed();
                        }
                    }

                    @Override
                    public void onBannerClicked(MoPubView moPubView) {

                    }

                    @Override
                    public void onBannerExpanded(MoPubView moPubView) {

                    }

                    @Override
                    public void onBannerCollapsed(MoPubView moPubView) {

                    }
                });

                // The view is added before loadAd starts, like the other networks, so the layout
                // holds it even if MoPub later reports a failure.
                mainLayout.addView(moPubView);

                moPubView.loadAd();

                // The destroy hook uses the view's own activity. If that activity is not a
                // BaseActivity, nothing in this method destroys the MoPubView.
                Activity moPubActivity = moPubView.getActivity();
                if (moPubActivity instanceof BaseActivity) {
                    ((BaseActivity) moPubActivity).setActivityListener(new BaseActivity.ActivityListener() {
                        @Override
                        public void onActivityDestroyed() {
                            DebugLog.debug(TAG, "activityListener onDestroy");
                            moPubView.destroy();
                        }
                    });
                }

                break;
            }
            // Unknown names report failure at once, so the banner chain skips them and moves on to
            // the next entry.
            default: {
                if (adListener != null) {
                    adListener.onAdFailed();
                }
            }
        }
    }

    /**
     * Counts one interstitial opportunity for the listener set by setAdListener (none by default);
     * an ad appears only when the frequency counter is reached.
     */
    public void showInterstitial() {
        showInterstitialNetworks(mAdListener);
    }

    /**
     * The listener that showInterstitial() reports to, e.g. to pause playback while an ad shows.
     */
    public void setAdListener(InternalAdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Counts one interstitial opportunity; adListener hears how it ended (may be null).
     */
    public void showInterstitial(InternalAdListener adListener) {
        showInterstitialNetworks(adListener);
    }

    /**
     * Forces one chain to start whatever the count is, then puts the saved count back. Example:
     * counter 7 and frequency 15. The counter is set to 15 and incremented to 16, which is not
     * below 15, so it resets to 0 and networks load; then 7 is restored. The restore runs right
     * after loading starts, not after the ad closes.
     */
    public void showInterstitialRestoringCounter(InternalAdListener adListener) {
        int counterInterstitial = getCounterInterstitial();

        setCounterInterstitial(getFrequencyInterstitial());
        showInterstitialNetworks(adListener);
        setCounterInterstitial(counterInterstitial);
    }

    /**
     * Runs the counter gate, then tries interstitial networks in the stored order, passing shown
     * and closed events on to adListener. When the gate holds a request back, adListener gets no
     * call at all, so a caller waiting for onAdClosed hears nothing.
     */
    public void showInterstitialNetworks(final InternalAdListener adListener) {
        // With the addon check true, the caller hears onAdClosed at once, so flows waiting for
        // that event carry on.
        if (mAddonManager.isAdsEnabled()) {
            if (adListener != null) {
                adListener.onAdClosed();
            }
            return;
        }

        // Example with frequency 15: stored 3 becomes 4; 4 is below 15, so 4 is stored and nothing
        // loads. Stored 14 becomes 15, which is not below 15, so the counter goes back to 0 and
        // the chain starts.
        final int internalCounterInterstitial = getCounterInterstitial() + 1;

        DebugLog.debugFormat(TAG, "Interstitial Frequency %s/%s", internalCounterInterstitial, getFrequencyInterstitial());

        if (internalCounterInterstitial < getFrequencyInterstitial()) {
            setCounterInterstitial(internalCounterInterstitial);
            return;
        } else {
            // The counter resets before any network loads, so a failed or empty attempt still
            // costs a full cycle of requests before the next one.
            setCounterInterstitial(0);
        }

        List<String> networkOrder = getNetworkOrderInterstitial();
        DebugLog.debugFormat(TAG, "initializeAdInterstitial networkOrder=%s", new Gson().toJson(networkOrder));
        final Iterator<String> networkOrderInterstitialIterator = networkOrder.iterator();
        // Wraps the caller's listener: shown and closed pass through, and failures move to the
        // next network. Once the last network fails, no call reaches adListener.
        mInternalAdListenerInterstitial = new InternalAdListener() {

            @Override
            public void onAdClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdShown() {
                if (adListener != null) {
                    adListener.onAdShown();
                }
            }

            @Override
            public void onAdFailed() {
                if (networkOrderInterstitialIterator.hasNext()) {
                    loadInterstitialNetwork(networkOrderInterstitialIterator.next(), mInternalAdListenerInterstitial);
                }
            }
        };
        if (networkOrderInterstitialIterator.hasNext()) {
            loadInterstitialNetwork(networkOrderInterstitialIterator.next(), mInternalAdListenerInterstitial);
        }
    }

    /**
     * Starts one network's request. AdMob, MobFox and RevMob call onAdShown just before their own
     * show call; Avocarrot and MoPub call it from the SDK's displayed or shown callback. Failures
     * go to onAdFailed. Unlike the banner switch, an unknown name reaches a default branch that
     * calls nothing, so the chain stops there.
     */
    public void loadInterstitialNetwork(String networkInterstitial, final InternalAdListener adListener) {

        DebugLog.debugFormat(TAG, "initializeAdInterstitial network=%s", networkInterstitial);

        switch (networkInterstitial) {
            case AD_NETWORK_ADMOB: {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                final InterstitialAd interstitialAd = new InterstitialAd(mContext);
                interstitialAd.setAdUnitId(getAdmobInterstitialId());
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The ad is shown as soon as loading finishes, so it appears whenever the
                        // request completes.
                        super.onAdLoaded();
                        DebugLog.debug(TAG, "Interstitial onAdLoaded");
                        if (adListener != null) {
                            adListener.onAdShown();
                        }
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        DebugLog.debugFormat(TAG, "Interstitial onAdFailedToLoad(%s)", errorCode);
                        if (adListener != null) {
                            adListener.onAdFailed();
                        }
                    }
                });
                AdRequest adRequest = adRequestBuilder.build();
                interstitialAd.loadAd(adRequest);

                break;
            }
            case AD_NETWORK_MOBFOX: {
                // requestAd starts the load. adLoadSucceeded then reports shown and calls showAd,
                // and adClosed becomes onAdClosed; noAdFound moves the chain on.
                final AdManager manager = new AdManager(mContext,
                        "http://my.mobfox.com/request.php",
                        getMobfoxInterstitialId(),
                        false);
                manager.setListener(new com.adsdk.sdk.AdListener() {
                    @Override
                    public void adClosed(Ad ad, boolean b) {
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }

                    @Override
                    public void adLoadSucceeded(Ad ad) {
                        if (adListener != null) {
                            adListener.onAdShown();
                        }
                        manager.showAd();
                    }

                    @Override
                    public void adShown(Ad ad, boolean b) {

                    }

                    @Override
                    public void adClicked() {

                    }

                    @Override
                    public void noAdFound() {
                        if (adListener != null) {
                            adListener.onAdFailed();
                        }
                    }
                });
                manager.requestAd();
                break;
            }
            case AD_NETWORK_REVMOB: {
                RevMob revmob = RevMob.start((Activity) mContext, getRevmobMediaId());
                // The fullscreen object is stored before any callback can run. The received
                // callback then shows it on the main thread, and the not-received callback reports
                // failure there too.
                mRevmobFullscreen = revmob.createFullscreen((Activity) mContext, new RevMobAdsListener() {
                    public void onRevMobAdReceived() {
                        super.onRevMobAdReceived();
                        Handler uiHandler = new Handler(Looper.getMainLooper());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adListener != null) {
                                    adListener.onAdShown();
                                }
                                mRevmobFullscreen.show();
                            }
                        });
                    }

                    public void onRevMobAdNotReceived(String message) {
                        super.onRevMobAdNotReceived(message);
                        Handler uiHandler = new Handler(Looper.getMainLooper());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adListener != null) {
                                    adListener.onAdFailed();
                                }
                            }
                        });
                    }
                });
                break;
            }
            case AD_NETWORK_AVOCARROT: {
                final AvocarrotInterstitial avocarrotInterstitial = new AvocarrotInterstitial((Activity) mContext, getAvocarrotApiKey(), getAvocarrotPlacementKey());
                avocarrotInterstitial.setSandbox(false);
                // Only the display and error callbacks are wired to adListener; no close event is
                // forwarded from this network.
                avocarrotInterstitial.setListener(new AvocarrotInterstitialListener() {

                    @Override
                    public void onAdDisplayed() {
                        super.onAdDisplayed();
                        if (adListener != null) {
                            adListener.onAdShown();
                        }
                    }

                    @Override
                    public void onAdError(AdError error) {
                        super.onAdError(error);
                        if (adListener != null) {
                            adListener.onAdFailed();
                        }
                    }
                });

                // Any Throwable from loadAndShowAd, errors included, is logged to Crashlytics and
                // treated as a failure, so the next network is tried.
                try {
                    avocarrotInterstitial.loadAndShowAd();
                } catch (Throwable e) {
                    Crashlytics.logException(e);
                    if (adListener != null) {
                        adListener.onAdFailed();
                    }
                }
                break;
            }
            case AD_NETWORK_MOPUB: {
                final MoPubInterstitial interstitial = new MoPubInterstitial((Activity) mContext, getMopubInterstitialId());
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                        // The ad shows only if the interstitial reports that it is ready.
                        // Otherwise nothing is shown and this load makes no listener call.
                        if (interstitial.isReady()) {
                            interstitial.show();
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                        if (adListener != null) {
                            adListener.onAdFailed();
                        }
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                        if (adListener != null) {
                            adListener.onAdShown();
                        }
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }
                });

                interstitial.load();

                // As with the MoPub banner, the interstitial is destroyed when its hosting
                // BaseActivity is destroyed.
                Activity moPubActivity = interstitial.getActivity();
                if (moPubActivity instanceof BaseActivity) {
                    ((BaseActivity) moPubActivity).setActivityListener(new BaseActivity.ActivityListener() {
                        @Override
                        public void onActivityDestroyed() {
                            DebugLog.debug(TAG, "activityListener onDestroy");
                            interstitial.destroy();
                        }
                    });
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Picks one stored fallback ad at random and adds it as a full-width, 50dp-high image that
     * opens its link on tap. The size check comes first because Random.nextInt(0) throws; with
     * three ads, nextInt(3) gives 0, 1 or 2 with equal odds. A null entry adds nothing.
     */
    public void showFallbackBanner(final LinearLayout  mainLayout) {
        List<FallbackAd> fallbackAds = getFallbackAds();

        if (fallbackAds.size() > 0) {
            Picasso picasso = CasperApplication.getPicasso();
            Random rand = new Random();
            final FallbackAd fallbackAd = fallbackAds.get(rand.nextInt(fallbackAds.size()));
            if (fallbackAd != null) {
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) UiUtils.dpToPx(50.0F, mContext)
                );
                imageView.setLayoutParams(layoutParams);
                // Picasso fills the image in asynchronously. The view is added right away and
                // stays empty until the image arrives.
                picasso.load(fallbackAd.getImage()).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is parsed only on tap, and ACTION_VIEW lets the system choose
                        // which app opens it.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackAd.getLink())));
                    }
                });
                mainLayout.addView(imageView);
            }
        }
    }

    /**
     * Merges a configuration into preferences. Scalars are written only when set (a frequency
     * above 0, non-empty strings), and lists are written whenever they are non-null, even if
     * empty. A null configuration, or one that omits a field, leaves the stored value in place.
     */
    public void applyAdConfig(AdConfiguration adConfiguration) {
        if (adConfiguration == null) {
            return;
        }

        MediationConfiguration mediationConfiguration = adConfiguration.getConfiguration();
        AdIdentifiers adIdentifiers = adConfiguration.getIdentifiers();
        List<FallbackAd> fallbackAds = adConfiguration.getFallbackAds();

        if (mediationConfiguration != null) {
            int frequencyInterstitial = mediationConfiguration.getFrequencyInterstitial();
            String network = mediationConfiguration.getNetwork();
            String networkInterstitial = mediationConfiguration.getNetworkInterstitial();
            List<String> networkOrderBanner = mediationConfiguration.getNetworkOrderBanner();
            List<String> networkOrderInterstitial = mediationConfiguration.getNetworkOrderInterstitial();
            StartAppConfiguration startAppConfiguration = mediationConfiguration.getStartAppConfiguration();

            // Zero or a negative frequency counts as absent and leaves the stored value, or the
            // default 15.
            if (frequencyInterstitial > 0) {
                setFrequencyInterstitial(frequencyInterstitial);
            }

            if (!TextUtils.isEmpty(network)) {
                setNetwork(network);
            }

            if (!TextUtils.isEmpty(networkInterstitial)) {
                setNetworkInterstitial(networkInterstitial);
            }

            // An empty but non-null list replaces the stored order and leaves showBannerAd with
            // nothing to load.
            if (networkOrderBanner != null) {
                setNetworkOrderBanner(networkOrderBanner);
            }

            if (networkOrderInterstitial != null) {
                setNetworkOrderInterstitial(networkOrderInterstitial);
            }

            // Both booleans are written together, so a present StartApp block always overwrites
            // both flags, even with false.
            if (startAppConfiguration != null) {
                boolean displayNativeSnaps = startAppConfiguration.getDisplayNativeSnaps();
                boolean displayNativeStories = startAppConfiguration.getDisplayNativeStories();
                setBoolean(PREFERENCE_ADS_STARTAPP_DISPLAY_NATIVE_SNAPS, displayNativeSnaps);
                setBoolean(PREFERENCE_ADS_STARTAPP_DISPLAY_NATIVE_STORIES, displayNativeStories);
            }
        }

        // Each network's block is optional, and within a block each identifier is kept unless the
        // new value is non-empty.
        if (adIdentifiers != null) {
            AdmobIdentifiers admobIdentifiers = adIdentifiers.getAdmobIdentifiers();
            MobFoxIdentifiers mobFoxIdentifiers = adIdentifiers.getMobFoxIdentifiers();
            RevMobIdentifiers revMobIdentifiers = adIdentifiers.getRevmobIdentifiers();
            StartAppIdentifiers startAppIdentifiers = adIdentifiers.getStartAppIdentifiers();
            AvocarrotIdentifiers avocarrotIdentifiers = adIdentifiers.getAvocarrotIdentifiers();
            MoPubIdentifiers moPubIdentifiers = adIdentifiers.getMoPubIdentifiers();

            if (admobIdentifiers != null) {
                String banner = admobIdentifiers.getBanner();
                String interstitial = admobIdentifiers.getInterstitial();

                if (!TextUtils.isEmpty(banner)) {
                    setAdmobBannerId(banner);
                }

                if (!TextUtils.isEmpty(interstitial)) {
                    setAdmobInterstitialId(interstitial);
                }
            }

            if (mobFoxIdentifiers != null) {
                String id = mobFoxIdentifiers.getId();
                String idInterstitial = mobFoxIdentifiers.getIdInterstitial();

                if (!TextUtils.isEmpty(id)) {
                    setMobfoxId(id);
                }

                if (!TextUtils.isEmpty(idInterstitial)) {
                    setMobfoxInterstitialId(idInterstitial);
                }
            }

            if (revMobIdentifiers != null) {
                String mediaId = revMobIdentifiers.getMediaId();
                if (!TextUtils.isEmpty(mediaId)) {
                    setRevmobMediaId(mediaId);
                }
            }

            if (startAppIdentifiers != null) {
                String accountId = startAppIdentifiers.getAccountId();
                String appId = startAppIdentifiers.getAppId();

                if (!TextUtils.isEmpty(accountId)) {
                    setStartappAccountId(accountId);
                }

                if (!TextUtils.isEmpty(appId)) {
                    setStartappAppId(appId);
                }
            }

            if (avocarrotIdentifiers != null) {
                String apiKey = avocarrotIdentifiers.getApiKey();
                String placementKey = avocarrotIdentifiers.getPlacementKey();

                if (!TextUtils.isEmpty(apiKey)) {
                    setAvocarrotApiKey(apiKey);
                }

                if (!TextUtils.isEmpty(placementKey)) {
                    setAvocarrotPlacementKey(placementKey);
                }
            }

            if (moPubIdentifiers != null) {
                String banner = moPubIdentifiers.getBanner();
                String interstitial = moPubIdentifiers.getInterstitial();

                if (!TextUtils.isEmpty(banner)) {
                    setMopubBannerId(banner);
                }

                if (!TextUtils.isEmpty(interstitial)) {
                    setMopubInterstitialId(interstitial);
                }
            }
        }

        // A non-null list replaces every stored fallback ad; an empty list removes them all.
        if (fallbackAds != null) {
            setFallbackAds(fallbackAds);
        }
    }

    /**
     * Callbacks a caller receives from an ad request. In the interstitial chain, onAdFailed is
     * used internally to move to the next network and is never passed to the caller's listener. In
     * the banner chain, only onAdFailed is acted on.
     */
    public interface InternalAdListener {
        void onAdShown();
        void onAdClosed();
        void onAdFailed();
    }
}
