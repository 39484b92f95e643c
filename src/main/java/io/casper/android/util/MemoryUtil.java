package io.casper.android.util;

import io.casper.android.log.DebugLog;

/**
 * Logs the heap use of the running app.
 */
public class MemoryUtil {

    /**
     * Logs the used, free and maximum heap of the VM in kilobytes under the given tag.
     */
    public static void logMemory(String tag, String label) {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory() / 1024;
        long free = runtime.freeMemory() / 1024;
        // Used is total minus free, each first cut to whole KB. For example, 8192KB total and
        // 2048KB free log used=6144KB.
        DebugLog.debugFormat(tag, "%s Memory used=%dKB free=%dKB max=%dKB", label, total - free, free,
                runtime.maxMemory() / 1024);
    }
}
