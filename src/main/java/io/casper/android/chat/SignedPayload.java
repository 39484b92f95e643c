/*
 * Holds a mac and payload pair that Gson maps from the JSON keys "mac" and "payload"; toString is
 * its only behavior.
 */
package io.casper.android.chat;

import com.google.gson.annotations.SerializedName;

public class SignedPayload {

  @SerializedName("mac")
  private String mac;

  @SerializedName("payload")
  private String payload;

  @Override
  public String toString() {
    return "SignedPayload{" +
        "mac='" + mac + '\'' +
        ", payload='" + payload + '\'' +
        '}';
  }
}
