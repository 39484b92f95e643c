package io.casper.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

/**
 * Reads the device identifiers that Google's services hand out.
 */
public class GoogleUtil {

    private static final Uri GSERVICES_URI = Uri.parse("content://com.google.android.gsf.gservices");

    /**
     * Returns Settings.Secure.ANDROID_ID.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the Google services framework id as a hex string, or null when the device has no
     * Google services or the id can't be read.
     */
    public static String getGsfId(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GSERVICES_URI, null, null,
                    new String[]{"android_id"}, null);
            if (cursor == null || !cursor.moveToFirst() || cursor.getColumnCount() < 2) {
                return null;
            }
            String id = cursor.getString(1);
            return id == null ? null : Long.toHexString(Long.parseLong(id));
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
