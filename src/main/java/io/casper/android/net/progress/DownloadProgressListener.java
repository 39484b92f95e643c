/*
 * Callback for download progress; FileResponseParser reports the percentage of the announced
 * length after each chunk.
 */
package io.casper.android.net.progress;

public interface DownloadProgressListener {

    void onProgress(long progress);

}
