// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

/**
 * Stand-in for the messaging service's snap tags: POST /messaging/snaptag (username, auth_token)
 * answers the account's tag, a PNG generated from its name: a symmetric 8x8 pattern of cells on a
 * yellow ground, the cells and their colour chosen by the name's hash.
 */
public class SnapTagService {

    private static final int CELLS = 8;
    private static final int CELL_PIXELS = 32;

    public SnapTagService(final StandInServer server) {
        server.route("/messaging/snaptag", new StandInServer.Route() {
            @Override
            public Reply handle(Call call) throws Exception {
                AccountService.Account account = server.service(AccountService.class).requireAccount(call);
                return Reply.bytes("image/png", tag(account.username));
            }
        });
    }

    static byte[] tag(String username) throws Exception {
        int hash = username.hashCode();
        int colour = 0x202020 | (hash & 0x7f7f7f);
        int size = CELLS * CELL_PIXELS;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int cellX = x / CELL_PIXELS;
                int cellY = y / CELL_PIXELS;
                int column = Math.min(cellX, CELLS - 1 - cellX);
                boolean on = ((hash >>> ((cellY * 4 + column) % 32)) & 1) == 1;
                pixels[y * size + x] = on ? colour : 0xfffc00;
            }
        }
        return Png.encode(size, size, pixels);
    }
}
