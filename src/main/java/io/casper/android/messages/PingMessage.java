/*
 * Bare "ping" message, carrying only its type and a random id.
 */
package io.casper.android.messages;

public class PingMessage extends Message {
    public static final String TYPE = "ping";

    public PingMessage() {
        super(TYPE);
    }
}
