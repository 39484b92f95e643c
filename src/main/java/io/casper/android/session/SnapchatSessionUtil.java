package io.casper.android.session;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;

import io.casper.android.CasperApplication;
import io.casper.android.log.DebugLog;

/**
 * Hands the session of the active account to the messaging service's own app by writing its
 * preferences file. That app is not on this device, so the file goes where the setting
 * {@link #PREFERENCE_SESSION_FILE} names (by default "injected_session.xml" in the app's files).
 */
public class SnapchatSessionUtil {

    private static final String TAG = "SnapchatSessionUtil";

    public static final String PREFERENCE_SESSION_FILE = "pref_session_inject_file";

    /**
     * Writes username and auth token as a preferences file.
     *
     * @return true when the file was written
     */
    public static boolean injectCredentials(String username, String authToken) {
        Context context = CasperApplication.getInstance();
        // A path set in the preference wins; otherwise the file goes to the app's files dir.
        String path = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_SESSION_FILE,
                new File(context.getFilesDir(), "injected_session.xml").getAbsolutePath());

        // htmlEncode escapes characters like <, & and quotes, so a name or token containing them
        // cannot break the XML.
        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <string name=\"username\">" + TextUtils.htmlEncode(username) + "</string>\n"
                + "    <string name=\"auth_token\">" + TextUtils.htmlEncode(authToken) + "</string>\n"
                + "</map>\n";
        try {
            // Any existing file at the path is overwritten, not appended to.
            FileUtils.writeStringToFile(new File(path), xml, "UTF-8");
            DebugLog.debugFormat(TAG, "Session of %s written to %s", username, path);
            return true;
        } catch (Exception e) {
            DebugLog.errorWithMessage(TAG, "Writing the session failed with Exception", e);
            return false;
        }
    }
}
