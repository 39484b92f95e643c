package io.casper.android.log;

import java.io.File;

/**
 * Logs at debug level the absolute path of a file that could not be deleted, tagged with the
 * caller's class name.
 */
public class FileDeleteLogger extends DebugLog {
    public static void logFailedDelete(String className, File fileToDelete) {
        debugFormat(className, "Failed to delete File: %s", fileToDelete.getAbsolutePath());
    }
}
