package io.casper.android.data.util;

import java.util.Locale;
import java.util.UUID;

/**
 * The app's clock and the ids made from it.
 */
public class Clock {

    /**
     * @return the current time in milliseconds
     */
    public static Long now() {
        return System.currentTimeMillis();
    }

    /**
     * @return a new unique media id for the given user, e.g. "ALICE~6f1c..."; it is also used as a
     *         file name
     */
    public static String createMediaId(String username) {
        // Locale.US keeps the upper-casing the same on every device. A null username throws
        // NullPointerException.
        return username.toUpperCase(Locale.US) + "~" + UUID.randomUUID().toString();
    }
}
