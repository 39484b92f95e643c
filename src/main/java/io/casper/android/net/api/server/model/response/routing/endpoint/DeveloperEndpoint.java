/*
 * Response model holding a single developer string, which Gson reads from a JSON key that differs
 * from the field name.
 */
package io.casper.android.net.api.server.model.response.routing.endpoint;

import com.google.gson.annotations.SerializedName;

public class DeveloperEndpoint {

    @SerializedName("janedoe")
    private String developer;

    public String getDeveloper() {
        return developer;
    }

}
