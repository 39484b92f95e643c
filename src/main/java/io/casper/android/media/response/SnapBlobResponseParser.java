/*
 * Turns a downloaded snap response body into media files in the internal cache. parseSnapBlob
 * first copies the whole network stream into a temporary file while reporting percentage progress,
 * then checks the file's size against the declared content length. It then either copies the file
 * straight to the snap's media file or, for zipped snaps, unpacks the entries whose names start
 * with media and overlay into their own cache files. The returned MediaFileHolder carries
 * whichever files were written, and any failure yields null.
 */
package io.casper.android.media.response;

import android.content.Context;

import com.squareup.okhttp.ResponseBody;

import io.casper.android.net.progress.DownloadProgressListener;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.api.model.Snap;
import io.casper.android.log.DebugLog;
import io.casper.android.log.FileDeleteLogger;
import io.casper.android.media.files.MediaFileHolder;
import io.casper.android.net.parser.ResponseParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class SnapBlobResponseParser implements ResponseParser {

    private static final String TAG = "SnapBlobResponseParser";

    private Context mContext;
    private Snap mSnap;
    private DownloadProgressListener mDownloadProgressListener;
    private InternalCacheManager mInternalCacheManager;

    public SnapBlobResponseParser(Context context, Snap snap) {
        // Without a listener no progress is reported, since every onProgress call is guarded by a
        // null check.
        this(context, snap, null);
    }

    public SnapBlobResponseParser(Context context, Snap snap, DownloadProgressListener downloadProgressListener) {
        this.mContext = context;
        this.mSnap = snap;
        this.mDownloadProgressListener = downloadProgressListener;

        this.mInternalCacheManager = new InternalCacheManager(mContext);
    }

    /**
     * Delegates so that generic callers receive the MediaFileHolder, or null, typed as Object.
     */
    @Override
    public Object parse(ResponseBody response) throws Exception {
        return parseSnapBlob(response);
    }

    /**
     * Returns null when the download is empty, when its size differs from a positive announced
     * length, or when any copy or unzip step throws; otherwise a holder that may have only some
     * files set.
     */
    public MediaFileHolder parseSnapBlob(ResponseBody response) throws Exception {
        MediaFileHolder mediaFileHolder = null;

        InputStream responseStream = response.byteStream();
        long totalBytes = response.contentLength();

        // All three files are resolved before any stream is opened, so the finally block can
        // always refer to tempFile for deletion.
        File tempFile = mInternalCacheManager.getTempFile();

        File snapFile = mInternalCacheManager.getMediaFile(mSnap);
        File overlayFile = mInternalCacheManager.getOverlayFile(mSnap);

        InputStream inputStream = null;
        OutputStream tempOutputStream = null;
        OutputStream outputStream = null;

        try {
            // Download the whole response into a temporary file first
            tempOutputStream = new FileOutputStream(tempFile);

            long downloadedSize = 0;
            byte[] buffer = new byte[1024];
            int read;

            while ((read = responseStream.read(buffer)) != -1) {
                downloadedSize += read;

                if (mDownloadProgressListener != null && totalBytes > 0) {
                    // Multiplying before dividing keeps the integer percentage from truncating to
                    // zero: 512 of 2048 bytes gives 100*512/2048 = 25, and 1000 of 3000 gives 33.
                    mDownloadProgressListener.onProgress((100 * downloadedSize / totalBytes));
                }

                tempOutputStream.write(buffer, 0, read);
            }

            long fileSize = tempFile.length();

            // A zero-length file is always rejected; the exact length match applies only when the
            // server announced a positive size, because OkHttp reports -1 for an unknown length.
            // Returning here still runs the finally block.
            if (fileSize == 0 || (totalBytes > 0 && fileSize != totalBytes)) {
                DebugLog.debug(TAG, "Failed to write entire Response Stream to Temporary File");
                return null;
            }

            // The data is re-read from the temporary file because the network stream has already
            // been consumed.
            inputStream = new FileInputStream(tempFile);
            mediaFileHolder = new MediaFileHolder();

            if (mSnap.isZipped()) {
                // Zipped snaps carry the media and an optional overlay as separate entries
                ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                try {
                    ZipEntry zipEntry;

                    // Entries are matched by name prefix and any other entry is skipped. A later
                    // media entry overwrites snapFile, because each new FileOutputStream truncates
                    // it. If no entry matches, the holder is returned with no files set rather
                    // than null.
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        String entryName = zipEntry.getName();

                        if (entryName.startsWith("media")) {
                            try {
                                outputStream = new FileOutputStream(snapFile);
                                IOUtils.copyLarge(zipInputStream, outputStream);

                                mediaFileHolder.setMediaFile(snapFile);
                            } catch (Exception e) {
                                DebugLog.errorWithMessage(TAG, "Extracting Media File from Zip failed with Exception", e);

                                return null;
                            } finally {
                                // Closes this entry's output before the loop reuses the variable
                                // for the next entry.
                                IOUtils.closeQuietly(outputStream);
                            }
                        } else if (entryName.startsWith("overlay")) {
                            try {
                                outputStream = new FileOutputStream(overlayFile);
                                IOUtils.copyLarge(zipInputStream, outputStream);

                                mediaFileHolder.setOverlayFile(overlayFile);
                            } catch (Exception e) {
                                DebugLog.errorWithMessage(TAG, "Extracting Overlay File from Zip failed with Exception", e);

                                return null;
                            } finally {
                                IOUtils.closeQuietly(outputStream);
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.debug(TAG, "Extracting Files from Zip failed with Exception", e);

                    return null;
                } finally {
                    // Closing the zip stream also closes the FileInputStream it wraps.
                    IOUtils.closeQuietly(zipInputStream);
                }
            } else {
                outputStream = new FileOutputStream(snapFile);
                IOUtils.copyLarge(inputStream, outputStream);

                mediaFileHolder.setMediaFile(snapFile);
            }
        } catch (Exception e) {
            DebugLog.errorWithMessage(TAG, "Parsing SnapBlobResponse failed with Exception", e);
            return null;
        } finally {
            IOUtils.closeQuietly(responseStream);
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(tempOutputStream);
            IOUtils.closeQuietly(outputStream);

            // Runs after success, after an early return and after an exception alike; a failed
            // delete is only logged and never thrown.
            if (!tempFile.delete()) {
                FileDeleteLogger.logFailedDelete(TAG, tempFile);
            }
        }

        return mediaFileHolder;
    }

}
