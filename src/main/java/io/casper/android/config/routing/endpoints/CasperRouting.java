/*
 * Gathers the "casper" routing section. It holds AddonsFeatures, CasperServers, EmojiPacks and
 * EndpointUrls objects under "addons", "api", "emoji" and "kb", plus a plain "tos" string. Any
 * section missing from the JSON comes back null from its getter.
 */
package io.casper.android.config.routing.endpoints;

import com.google.gson.annotations.SerializedName;

public class CasperRouting {

    @SerializedName("addons")
    private AddonsFeatures addonsRouting;

    @SerializedName("api")
    private CasperServers apiRouting;

    @SerializedName("emoji")
    private EmojiPacks emojiRouting;

    @SerializedName("kb")
    private EndpointUrls kbRouting;

    @SerializedName("tos")
    private String termsOfService;

    public AddonsFeatures getAddonsRouting() {
        return addonsRouting;
    }

    public CasperServers getApiRouting() {
        return apiRouting;
    }

    public EmojiPacks getEmojiRouting() {
        return emojiRouting;
    }

    public EndpointUrls getKbRouting() {
        return kbRouting;
    }

    public String getTermsOfService() {
        return termsOfService;
    }

}
