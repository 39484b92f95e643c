/*
 * Serializes outgoing messages with Gson and writes each one to a buffered stream as a 4-byte
 * length followed by its UTF-8 JSON bytes.
 */
package io.casper.android.chat.stream;

import android.util.Log;

import com.google.gson.Gson;

import io.casper.android.messages.Message;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.Charsets;

public class PacketWriter implements Closeable
{
  private final DataOutputStream mOutputStream;

  private Gson gson;

  public PacketWriter(OutputStream outputStream) {
    gson = new Gson();
    mOutputStream = new DataOutputStream(new BufferedOutputStream(outputStream));
  }

  // writes the message as length-prefixed UTF-8 JSON
  public void write(Message message) throws IOException {
    final String gsonPacket = gson.toJson(message);
    // The prefix counts bytes, not chars: 20 chars of JSON with one "é" is 21 bytes, so writeInt
    // sends 00 00 00 15 big-endian.
    final byte[] jsonBytes = gsonPacket.getBytes(Charsets.UTF_8);
    Log.d("Packet: " + message.getType(), String.valueOf(jsonBytes.length));
    mOutputStream.writeInt(jsonBytes.length);
    mOutputStream.write(jsonBytes);
    // Flushing sends each message out of the buffer at once instead of waiting for the buffer to
    // fill.
    mOutputStream.flush();
  }

  public void close() {
    try {
      // Closing the DataOutputStream also closes the stream it wraps.
      mOutputStream.close();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
