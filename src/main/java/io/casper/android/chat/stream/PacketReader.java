package io.casper.android.chat.stream;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.casper.android.messages.ConnectResponse;
import io.casper.android.messages.DisconnectMessage;
import io.casper.android.messages.ErrorMessage;
import io.casper.android.messages.Message;
import io.casper.android.messages.MessageStateMessage;
import io.casper.android.messages.PingResponseMessage;
import io.casper.android.messages.ProtocolErrorMessage;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.Charsets;

/**
 * Reads the frames PacketWriter writes: a 4-byte big-endian length, then that many bytes of UTF-8
 * JSON, mapped by its "type" field to a Message subclass.
 */
public class PacketReader implements Closeable
{
  /**
   * Wrapping the socket stream in a buffer lets readInt and readFully take their bytes from memory
   * instead of one read per byte.
   */
  private final DataInputStream mInputStream;

  private Gson gson;

  public PacketReader(InputStream inputStream) {
    gson = new Gson();
    mInputStream = new DataInputStream(new BufferedInputStream(inputStream));
  }

  /**
   * Blocks until a whole frame has arrived. An unknown type is read as a plain Message, never null.
   */
  public Message read() throws IOException {
    // The 4-byte length prefix comes first; a stream that ends before it or inside the body throws
    // EOFException.
    final byte[] jsonBytes = new byte[mInputStream.readInt()];
    mInputStream.readFully(jsonBytes);
    // A body that is valid JSON but not an object throws IllegalStateException, which is unchecked
    // and not an IOException.
    JsonObject json = new JsonParser().parse(new String(jsonBytes, Charsets.UTF_8)).getAsJsonObject();
    // A frame without a "type" field goes through the lookup with an empty name instead of
    // failing.
    String type = json.has("type") ? json.get("type").getAsString() : "";
    return gson.fromJson(json, typeOf(type));
  }

  /**
   * Types are compared exactly and case-sensitively; the first match wins.
   */
  private static Class<? extends Message> typeOf(String type) {
    if (type.equals(ConnectResponse.TYPE)) {
      return ConnectResponse.class;
    } else if (type.equals(PingResponseMessage.TYPE)) {
      return PingResponseMessage.class;
    } else if (type.equals(DisconnectMessage.TYPE)) {
      return DisconnectMessage.class;
    } else if (type.equals(ErrorMessage.TYPE)) {
      return ErrorMessage.class;
    } else if (type.equals(ProtocolErrorMessage.TYPE)) {
      return ProtocolErrorMessage.class;
    } else if (type.equals(MessageStateMessage.TYPE)) {
      return MessageStateMessage.class;
    }
    // Any type not listed above still parses, as the base Message.
    return Message.class;
  }

  /**
   * Closing this also closes the underlying socket stream. A failure is only printed.
   */
  public void close() {
    try {
      mInputStream.close();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
