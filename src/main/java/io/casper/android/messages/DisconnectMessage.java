/*
 * Bare "disconnect" message carrying only its type and a random id.
 */
package io.casper.android.messages;

public class DisconnectMessage extends Message {
    public static final String TYPE = "disconnect";

    public DisconnectMessage() {
        super(TYPE);
    }
}
