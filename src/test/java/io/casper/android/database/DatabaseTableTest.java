package io.casper.android.database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import io.casper.android.auth.ios.model.settings.EndpointConfig;
import io.casper.android.cache.table.ZeltaTable;
import io.casper.android.model.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTableTest {

    @Test
    public void accountsAreInsertedFoundUpdatedAndDeleted() {
        AccountTable table = new AccountTable();
        long id = table.insert(new Account("alice", "token1"));
        table.insert(new Account("bob", "token2"));

        Account alice = table.findByUsername("alice");
        assertEquals(id, alice.getId());
        assertEquals("token1", alice.getAuthToken());

        // A record that is already stored is updated in place, not added again.
        alice.setAuthToken("token3");
        table.insert(alice);
        // Still two rows, so the second insert of alice replaced her row instead of adding one.
        assertEquals(2, table.count());
        assertEquals("token3", table.findById(id).getAuthToken());

        table.delete(alice);
        assertNull(table.findByUsername("alice"));
        // With alice gone, bob is the only row left.
        assertEquals("bob", table.findAll().get(0).getUsername());

        table.deleteAll();
        assertEquals(0, table.findAll().size());
    }

    @Test
    public void cachedEndpointsAreKeptPerUserAndBadHeaderTextReadsAsEmpty() {
        ZeltaTable table = new ZeltaTable();
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Signature", "abc");
        table.insert(endpoint("alice", headers));
        table.insert(endpoint("bob", new HashMap<String, String>()));

        // Endpoints are looked up by username and endpoint together. Params were never set but
        // read back as an empty map, not null.
        EndpointConfig found = table.findEndpoint("alice", "/messaging/send");
        assertEquals("abc", found.getHeaders().get("X-Signature"));
        assertTrue(found.getParams().isEmpty());

        // Text that is not JSON is written straight into the column, to show that reading it gives
        // empty headers rather than an error.
        table.getDatabase().execSQL("UPDATE casper_zelta SET headers = ? WHERE username = ?", new Object[] {"{not json", "alice"});
        assertTrue(table.findEndpoint("alice", "/messaging/send").getHeaders().isEmpty());

        // Deleting by endpoint alone removes that endpoint's row for every user, so bob's row goes
        // too.
        table.deleteEndpoint("/messaging/send");
        assertNull(table.findEndpoint("bob", "/messaging/send"));
        // deleteAll also clears rows added after the earlier deletes.
        table.insert(endpoint("carol", headers));
        table.deleteAll();
        assertEquals(0, table.count());
    }

    private static EndpointConfig endpoint(String username, Map<String, String> headers) {
        EndpointConfig config = new EndpointConfig();
        config.setUsername(username);
        config.setEndpoint("/messaging/send");
        // 60000 ms is one minute.
        config.setCacheMillis(60000);
        config.setHeaders(headers);
        return config;
    }
}
