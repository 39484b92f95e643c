/*
 * Holds the URLs the app opens for its site, help articles, API servers, add-on pages, app store
 * link and social pages, each under its own preference key. Each getter returns the stored URL or,
 * when none has been stored, a built-in default, so every link works before any server
 * configuration arrives. applyRoutingConfig walks a RoutingConfiguration section by section and
 * writes each non-null value through setRouting. Anything the configuration leaves out keeps the
 * earlier stored value or the default.
 */
package io.casper.android.manager;

import android.content.Context;

import io.casper.android.config.routing.EmojiConfiguration;
import io.casper.android.config.routing.RoutingConfiguration;
import io.casper.android.config.routing.endpoints.AddonsFeatures;
import io.casper.android.config.routing.endpoints.CasperRouting;
import io.casper.android.config.routing.endpoints.CasperServers;
import io.casper.android.config.routing.endpoints.EmojiPacks;
import io.casper.android.config.routing.endpoints.EndpointUrls;
import io.casper.android.api.routing.InternalRouting;
import io.casper.android.api.routing.RoutingConfig;
import io.casper.android.api.routing.RoutingTarget;
import io.casper.android.net.api.server.model.response.routing.endpoint.DeveloperEndpoint;
import io.casper.android.update.prefs.PreferenceStore;

public class RoutingPreferences extends PreferenceStore {

    /**
     * A getter and applyRoutingConfig must use the same constant for a value, or a stored override
     * is never read back.
     */
    public static final String PREFERENCE_ROUTING_APPS_ANDROID_IMOJI                        = "pref_routing_apps_android_imoji";
    public static final String PREFERENCE_ROUTING_CASPER                                    = "pref_routing_casper";
    public static final String PREFERENCE_ROUTING_CASPER_ADDONS                             = "pref_routing_casper_addons";
    public static final String PREFERENCE_ROUTING_CASPER_ADDONS_MULTIPLE_ACCOUNTS           = "pref_routing_casper_addons_multiple_accounts";
    public static final String PREFERENCE_ROUTING_CASPER_ADDONS_REMOVE_ADVERTISEMENTS       = "pref_routing_casper_addons_remove_advertisements";
    public static final String PREFERENCE_ROUTING_CASPER_ADDONSFREE_HOW                     = "pref_routing_casper_addonsfree_how";
    public static final String PREFERENCE_ROUTING_CASPER_ADDONS_SLIDE_FILTERS               = "pref_routing_casper_addons_slide_filters";
    public static final String PREFERENCE_ROUTING_CASPER_KB_AUTHENTICATION_GOOGLE           = "pref_routing_casper_kb_authentication_google";
    public static final String PREFERENCE_ROUTING_CASPER_KB_AUTHENTICATION_SNAPCHAT         = "pref_routing_casper_kb_authentication_snapchat";
    public static final String PREFERENCE_ROUTING_CASPER_KB_CUSTOM_VIDEO_THUMBNAILS         = "pref_routing_casper_kb_custom_video_thumbnails";
    public static final String PREFERENCE_ROUTING_CASPER_KB_LOGIN_ISSUES_GOOGLE             = "pref_routing_casper_kb_login_issues_google";
    public static final String PREFERENCE_ROUTING_CASPER_KB_LOGIN_ISSUES_SNAPCHAT           = "pref_routing_casper_kb_login_issues_snapchat";
    public static final String PREFERENCE_ROUTING_CASPER_KB_SIGNING_SERVER                  = "pref_routing_casper_kb_signing_server";
    public static final String PREFERENCE_ROUTING_CASPER_KB_KNOWLEDGEBASE                   = "pref_routing_casper_kb_knowledgebase";
    public static final String PREFERENCE_ROUTING_CASPER_TOS                                = "pref_routing_casper_tos";
    public static final String PREFERENCE_ROUTING_CASPER_API_SERVER                         = "pref_routing_casper_api_server";
    public static final String PREFERENCE_ROUTING_CASPER_API_PRIVATE_SERVER                 = "pref_routing_casper_api_private_server";
    public static final String PREFERENCE_ROUTING_CASPER_EMOJI_GOOGLE_PACK_1                = "pref_routing_casper_emoji:google-emoji-pack-1";
    public static final String PREFERENCE_ROUTING_CASPER_EMOJI_APPLE_PACK_1                 = "pref_routing_casper_emoji:apple-emoji-pack-1";
    public static final String PREFERENCE_ROUTING_FACEBOOK_EXTERNAL_CASPER                  = "pref_routing_facebook_external_casper";
    public static final String PREFERENCE_ROUTING_FACEBOOK_EXTERNAL_NORVIRA              = "pref_routing_facebook_external_jdoe";
    public static final String PREFERENCE_ROUTING_FACEBOOK_INTERNAL_CASPER                  = "pref_routing_facebook_internal_casper";
    public static final String PREFERENCE_ROUTING_FACEBOOK_INTERNAL_NORVIRA              = "pref_routing_facebook_internal_jdoe";
    public static final String PREFERENCE_ROUTING_INSTAGRAM_NORVIRA                      = "pref_routing_instagram_jdoe";

    public RoutingPreferences(Context context) {
        super(context);
    }

    /**
     * The url is not checked. A stored value replaces the getter's default from then on, and this
     * class has no way to remove an override.
     */
    public void setRouting(String preference, String url) {
        setString(preference, url);
    }

    /**
     * Overridden only by the android imoji value of the apps section, and otherwise returns the
     * built-in store link.
     */
    public String getImojiUrl() {
        return getString(PREFERENCE_ROUTING_APPS_ANDROID_IMOJI, "https://play.google.com/store/apps/details?id=com.jalvizo.imoji.prod&referrer=utm_source%3Djdoe%26utm_medium%3Dio.casper.android");
    }

    public String getCasperUrl() {
        return getString(PREFERENCE_ROUTING_CASPER, "http://ghostapp.example");
    }

    public String getAddonsUrl() {
        // Each add-on getter falls back to its own default page, so overriding one add-on link
        // leaves the others unchanged.
        return getString(PREFERENCE_ROUTING_CASPER_ADDONS, "http://ghostapp.example/kb-category/addons");
    }

    public String getMultipleAccountsUrl() {
        return getString(PREFERENCE_ROUTING_CASPER_ADDONS_MULTIPLE_ACCOUNTS, "http://ghostapp.example/kb/multiple-accounts");
    }

    public String getRemoveAdsUrl() {
        return getString(PREFERENCE_ROUTING_CASPER_ADDONS_REMOVE_ADVERTISEMENTS, "http://ghostapp.example/kb/remove-advertisements");
    }

    public String getAddonsFreeHowUrl() {
        return getString(PREFERENCE_ROUTING_CASPER_ADDONSFREE_HOW, "http://accounts.ghostapp.example/addons_free.php");
    }

    /**
     * Example: after applyRoutingConfig receives an api section whose server is set, this returns
     * that server. If the section or the field was null, the previous value or the default stays.
     */
    public String getApiServerUrl() {
        return getString(PREFERENCE_ROUTING_CASPER_API_SERVER, "http://api.ghostapp.example");
    }

    /**
     * The private and public API addresses are stored under separate keys, so one can change
     * without the other.
     */
    public String getApiPrivateServerUrl() {
        return getString(PREFERENCE_ROUTING_CASPER_API_PRIVATE_SERVER, "https://private-api.ghostapp.example");
    }

    public String getKbAuthGoogleUrl() {
        // Each help-article getter is overridden only by the matching field of the kb subsection.
        // Any field left out keeps its own default article.
        return getString(PREFERENCE_ROUTING_CASPER_KB_AUTHENTICATION_GOOGLE, "http://ghostapp.example/kb/authentication-google");
    }

    public String getKbAuthSnapchatUrl() {
        return getString(PREFERENCE_ROUTING_CASPER_KB_AUTHENTICATION_SNAPCHAT, "http://ghostapp.example/kb/authentication-snapchat");
    }

    public String getKbLoginIssuesGoogleUrl() {
        return getString(PREFERENCE_ROUTING_CASPER_KB_LOGIN_ISSUES_GOOGLE, "http://ghostapp.example/kb/login-issues-google");
    }

    public String getKbLoginIssuesSnapchatUrl() {
        return getString(PREFERENCE_ROUTING_CASPER_KB_LOGIN_ISSUES_SNAPCHAT, "http://ghostapp.example/kb/login-issues-snapchat");
    }

    public String getKbCustomVideoThumbnailsUrl() {
        return getString(PREFERENCE_ROUTING_CASPER_KB_CUSTOM_VIDEO_THUMBNAILS, "http://ghostapp.example/kb/custom-video-thumbnails");
    }

    public String getKnowledgeBaseUrl() {
        return getString(PREFERENCE_ROUTING_CASPER_KB_KNOWLEDGEBASE, "http://ghostapp.example/knowledge-base");
    }

    public String getTosUrl() {
        // Overridden by getTermsOfService of the casper section, not by any subsection.
        return getString(PREFERENCE_ROUTING_CASPER_TOS, "http://ghostapp.example/terms-of-use");
    }

    public String getFacebookExternalCasperUrl() {
        return getString(PREFERENCE_ROUTING_FACEBOOK_EXTERNAL_CASPER, "https://www.facebook.com/ghostapp");
    }

    public String getFacebookExternalDeveloperUrl() {
        return getString(PREFERENCE_ROUTING_FACEBOOK_EXTERNAL_NORVIRA, "https://www.facebook.com/jdoe");
    }

    public String getFacebookInternalCasperUrl() {
        // The internal variants return app links rather than web links and are overridden
        // separately from the external ones.
        return getString(PREFERENCE_ROUTING_FACEBOOK_INTERNAL_CASPER, "fb://page/100000000000001");
    }

    public String getFacebookInternalDeveloperUrl() {
        return getString(PREFERENCE_ROUTING_FACEBOOK_INTERNAL_NORVIRA, "fb://page/100000000000002");
    }

    public String getInstagramDeveloperUrl() {
        // Overridden only by the developer field of the section returned by getInstagramRouting.
        return getString(PREFERENCE_ROUTING_INSTAGRAM_NORVIRA, "http://instagram.com/_u/jdoe");
    }

    public void applyRoutingConfig(RoutingConfiguration routingConfiguration) {
        // A null configuration does nothing. The four sections are read up front and handled
        // independently, so a null section is skipped without affecting the others.
        if (routingConfiguration != null) {

            EmojiConfiguration appsRoutingConfiguration = routingConfiguration.getAppsRouting();
            CasperRouting casperRoutingConfiguration = routingConfiguration.getCasperRouting();
            RoutingConfig facebookRoutingConfiguration = routingConfiguration.getFacebookRouting();
            DeveloperEndpoint instagramRoutingConfiguration = routingConfiguration.getInstagramRouting();

            // Only the imoji link is read from this section, and a null value leaves the stored
            // link or the default in place.
            if (appsRoutingConfiguration != null) {
                String imoji = appsRoutingConfiguration.getAndroidImoji();

                if (imoji != null) {
                    setRouting(PREFERENCE_ROUTING_APPS_ANDROID_IMOJI, imoji);
                }
            }

            // Each subsection is null-checked before its fields are read, so a missing subsection
            // is skipped rather than dereferenced.
            if (casperRoutingConfiguration != null) {
                AddonsFeatures addons = casperRoutingConfiguration.getAddonsRouting();
                CasperServers api = casperRoutingConfiguration.getApiRouting();
                EmojiPacks emoji = casperRoutingConfiguration.getEmojiRouting();
                EndpointUrls kb = casperRoutingConfiguration.getKbRouting();
                // The terms of service URL sits directly on the casper section rather than in a
                // subsection, so it is applied even when all four subsections are null.
                String tos = casperRoutingConfiguration.getTermsOfService();

                // Each field is checked on its own, so a section with only some fields set updates
                // just those keys. Example: if only getRemoveAdvertisements is non-null, the
                // remove-ads key changes and the other four add-on keys keep their values.
                if (addons != null) {
                    String addonsUrl = addons.getAddons();
                    String addonsFree = addons.getAddonsFreeHow();
                    String multiple = addons.getMultipleAccounts();
                    String ads = addons.getRemoveAdvertisements();
                    String slide = addons.getSlideFilters();

                    if (addonsUrl != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_ADDONS, addonsUrl);
                    }

                    if (addonsFree != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_ADDONSFREE_HOW, addonsFree);
                    }

                    if (multiple != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_ADDONS_MULTIPLE_ACCOUNTS, multiple);
                    }

                    if (ads != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_ADDONS_REMOVE_ADVERTISEMENTS, ads);
                    }

                    if (slide != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_ADDONS_SLIDE_FILTERS, slide);
                    }
                }

                // The public and private server addresses are written independently, so a
                // configuration that names only the private server keeps the existing public one.
                if (api != null) {
                    String server = api.getServer();
                    String privateServer = api.getPrivateServer();

                    if (server != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_API_SERVER, server);
                    }

                    if (privateServer != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_API_PRIVATE_SERVER, privateServer);
                    }
                }

                if (emoji != null) {
                    String apple1 = emoji.getAppleEmojiPack1();
                    String google1 = emoji.getGoogleEmojiPack1();

                    if (apple1 != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_EMOJI_APPLE_PACK_1, apple1);
                    }

                    if (google1 != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_EMOJI_GOOGLE_PACK_1, google1);
                    }
                }

                // Seven help-article links are read from this subsection. Each non-null link
                // overwrites its key, and the rest keep their current values.
                if (kb != null) {

                    String google = kb.getAuthenticationGoogle();
                    String snapchat = kb.getAuthenticationSnapchat();
                    String loginGoogle = kb.getLoginIssuesGoogle();
                    String loginSnapchat = kb.getLoginIssuesSnapchat();
                    String thumbnails = kb.getCustomVideoThumbnails();
                    String signing = kb.getSigningServer();
                    String knowledge = kb.getKnowledgebase();

                    if (google != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_KB_AUTHENTICATION_GOOGLE, google);
                    }

                    if (snapchat != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_KB_AUTHENTICATION_SNAPCHAT, snapchat);
                    }

                    if (loginGoogle != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_KB_LOGIN_ISSUES_GOOGLE, loginGoogle);
                    }

                    if (loginSnapchat != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_KB_LOGIN_ISSUES_SNAPCHAT, loginSnapchat);
                    }

                    if (thumbnails != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_KB_CUSTOM_VIDEO_THUMBNAILS, thumbnails);
                    }

                    if (signing != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_KB_SIGNING_SERVER, signing);
                    }

                    if (knowledge != null) {
                        setRouting(PREFERENCE_ROUTING_CASPER_KB_KNOWLEDGEBASE, knowledge);
                    }

                }

                if (tos != null) {
                    setRouting(PREFERENCE_ROUTING_CASPER_TOS, tos);
                }
            }

            if (facebookRoutingConfiguration != null) {

                // External and internal routing come back as different types, so their casper and
                // developer fields are read in separate blocks, and app links can be updated
                // without touching web links.
                RoutingTarget externalRouting = facebookRoutingConfiguration.getExternalRouting();
                InternalRouting internalRouting =  facebookRoutingConfiguration.getInternalRouting();

                if (externalRouting != null) {

                    String casper = externalRouting.getCasper();
                    String developer = externalRouting.getDeveloper();

                    if (casper != null) {
                        setRouting(PREFERENCE_ROUTING_FACEBOOK_EXTERNAL_CASPER, casper);
                    }

                    if (developer != null) {
                        setRouting(PREFERENCE_ROUTING_FACEBOOK_EXTERNAL_NORVIRA, developer);
                    }

                }

                if (internalRouting != null) {

                    // These locals reuse the names from the external block, but they live in a
                    // separate block scope, so the two pairs do not clash.
                    String casper = internalRouting.getCasper();
                    String developer = internalRouting.getDeveloper();

                    if (casper != null) {
                        setRouting(PREFERENCE_ROUTING_FACEBOOK_INTERNAL_CASPER, casper);
                    }

                    if (developer != null) {
                        setRouting(PREFERENCE_ROUTING_FACEBOOK_INTERNAL_NORVIRA, developer);
                    }

                }

            }

            if (instagramRoutingConfiguration != null) {

                String developer = instagramRoutingConfiguration.getDeveloper();

                // A null developer value leaves the earlier stored link or the default in place.
                if (developer != null) {
                    setRouting(PREFERENCE_ROUTING_INSTAGRAM_NORVIRA, developer);
                }

            }

        }
    }

}
