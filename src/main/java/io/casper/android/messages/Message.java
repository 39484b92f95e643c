/*
 * Base of every chat message, holding a type string and an id, serialized as JSON "type" and "id".
 * Subclasses fix the type through the protected constructor, which also draws a fresh random UUID
 * for the id.
 */
package io.casper.android.messages;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class Message {
    @SerializedName("type")
    private String type;

    @SerializedName("id")
    private String id;

    protected Message(String type) {
        this.type = type;
        this.id = UUID.randomUUID().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof Message) {
            final Message m = (Message) o;
            // Equal only when both type and id match; hashCode uses only id, so equal messages
            // always share a hash.
            return this.type.equals(m.type) && this.id.equals(m.id);
        } else {
            return false;
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Message{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
