package io.casper.android.chat.stream;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.casper.android.messages.ConnectResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketReaderTest {

    @Test
    public void wrongServerFrameNamesTheHomeAddress() throws Exception {
        // A frame is a 4-byte big-endian length followed by that many bytes of UTF-8 JSON, and
        // DataOutputStream.writeInt writes big-endian.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] redirect = "{\"type\":\"connect_response\",\"id\":\"1\",\"success\":false,\"error_type\":\"wrong_server\",\"server_address\":{\"host\":\"127.0.0.1\",\"port\":4433}}".getBytes("UTF-8");
        // The length counts bytes, not characters.
        out.writeInt(redirect.length);
        out.write(redirect);

        // The "type" field picks the message class, so this cast holds only for a connect_response
        // frame.
        ConnectResponse response = (ConnectResponse) new PacketReader(new ByteArrayInputStream(bytes.toByteArray())).read();
        assertFalse(response.isSuccess());
        assertEquals("wrong_server", response.getErrorType());
        assertEquals(4433, response.getServerAddress().getPort());
    }
}
