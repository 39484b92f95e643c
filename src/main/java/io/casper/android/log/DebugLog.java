package io.casper.android.log;

import android.util.Log;

import io.casper.android.net.ReleaseManager;

/**
 * Static wrappers over android.util.Log that write at debug or error level only while IS_DEBUGGING
 * is set. The varargs forms either join their arguments with spaces or pass them to String.format.
 */
public class DebugLog {
    /**
     * Read from ReleaseManager once, when the class loads, so a later change in its answer does
     * not switch logging on or off.
     */
    public static final boolean IS_DEBUGGING = !ReleaseManager.isRelease();

    public static void debug(String from, Object... objArr) {
        if (IS_DEBUGGING) {
            Log.d(from, joinArgs(objArr));
        }
    }

    public static void debugFormat(String tag, String s, Object... objArr) {
        if (IS_DEBUGGING) {
            // String.format runs only inside the check, so a format string that does not match its
            // arguments throws only while logging is on.
            Log.d(tag, String.format(s, objArr));
        }
    }

    public static void errorFormat(String tag, String s, Object... objArr) {
        if (IS_DEBUGGING) {
            Log.e(tag, String.format(s, objArr));
        }
    }

    public static void error(String tag, Object... objArr) {
        if (IS_DEBUGGING) {
            Log.e(tag, joinArgs(objArr));
        }
    }

    public static void errorWithThrowable(String tag, Throwable throwable) {
        if (IS_DEBUGGING) {
            Log.e(tag, null, throwable);
        }
    }

    public static void errorWithMessage(String tag, String message, Throwable throwable) {
        if (IS_DEBUGGING) {
            Log.e(tag, message, throwable);
        }
    }

    public static void errorFormatWithThrowable(String tag, String format, Throwable throwable, Object... objArr) {
        if (IS_DEBUGGING) {
            Log.e(tag, String.format(format, objArr), throwable);
        }
    }

    /**
     * Appends each argument the way StringBuilder.append(Object) does, so null prints as "null",
     * then trims the trailing space. For example, ("a", 1) gives "a 1", and an empty array gives
     * an empty string.
     */
    private static String joinArgs(Object... objArr) {
        StringBuilder builder = new StringBuilder();
        for (Object obj : objArr) {
            builder.append(obj);
            builder.append(" ");
        }
        return builder.toString().trim();
    }
}
