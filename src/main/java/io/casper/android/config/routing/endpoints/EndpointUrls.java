/*
 * Holds seven strings read from the "kb" section of CasperRouting. Four are authentication and
 * login-issue entries, split into two variants by key suffix, and the others are for custom video
 * thumbnails, a signing server and a knowledgebase. Each field is bound to its key by
 * @SerializedName, so renaming a Java field leaves parsing unchanged. Changing an annotation
 * value, however, stops that key from being read. A missing key makes its getter return null.
 */
package io.casper.android.config.routing.endpoints;

import com.google.gson.annotations.SerializedName;

public class EndpointUrls {

    @SerializedName("authentication_google")
    private String authenticationGoogle;

    @SerializedName("authentication_snapchat")
    private String authenticationSnapchat;

    @SerializedName("login_issues_google")
    private String loginIssuesGoogle;

    @SerializedName("login_issues_snapchat")
    private String loginIssuesSnapchat;

    @SerializedName("custom_video_thumbnails")
    private String customVideoThumbnails;

    @SerializedName("signing_server")
    private String signingServer;

    @SerializedName("knowledgebase")
    private String knowledgebase;

    public String getAuthenticationGoogle() {
        return authenticationGoogle;
    }

    public String getAuthenticationSnapchat() {
        return authenticationSnapchat;
    }

    public String getLoginIssuesGoogle() {
        return loginIssuesGoogle;
    }

    public String getLoginIssuesSnapchat() {
        return loginIssuesSnapchat;
    }

    public String getCustomVideoThumbnails() {
        return customVideoThumbnails;
    }

    public String getSigningServer() {
        return signingServer;
    }

    public String getKnowledgebase() {
        return knowledgebase;
    }

}
