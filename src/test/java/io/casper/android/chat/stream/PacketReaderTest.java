package io.casper.android.chat.stream;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.casper.android.messages.ConnectResponse;
import io.casper.android.messages.Message;
import io.casper.android.messages.PingMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketReaderTest {

    @Test
    public void framesAreReadByTheirType() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] redirect = "{\"type\":\"connect_response\",\"id\":\"1\",\"success\":false,\"error_type\":\"wrong_server\",\"server_address\":{\"host\":\"127.0.0.1\",\"port\":4433}}".getBytes("UTF-8");
        out.writeInt(redirect.length);
        out.write(redirect);
        new PacketWriter(bytes).write(new PingMessage());

        PacketReader reader = new PacketReader(new ByteArrayInputStream(bytes.toByteArray()));
        Message first = reader.read();
        assertTrue(first instanceof ConnectResponse);
        ConnectResponse response = (ConnectResponse) first;
        assertFalse(response.isSuccess());
        assertEquals("wrong_server", response.getErrorType());
        assertEquals(4433, response.getServerAddress().getPort());
        // a type the client has no class for still arrives as a message, never null
        assertEquals(PingMessage.TYPE, reader.read().getType());
    }
}
