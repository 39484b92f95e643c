/*
 * Downloads a story's encrypted thumbnail and writes the decrypted bytes to the story's thumbnail
 * file in the internal cache. parseStoryThumbnail buffers the response into a temporary file while
 * reporting percentage progress, and rejects downloads that are empty or whose size differs from
 * the announced length. It then decrypts the temporary file through MediaDecryptor with the
 * story's media key and thumbnail IV and copies the plaintext out. It returns true only when that
 * copy completes.
 */
package io.casper.android.media.response;

import android.content.Context;

import com.squareup.okhttp.ResponseBody;

import io.casper.android.net.progress.DownloadProgressListener;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.api.model.Story;
import io.casper.android.log.DebugLog;
import io.casper.android.log.FileDeleteLogger;
import io.casper.android.net.parser.ResponseParser;
import io.casper.android.media.crypto.cipher.MediaDecryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.CipherInputStream;

import org.apache.commons.io.IOUtils;

public class StoryThumbnailResponseParser implements ResponseParser {

    private static final String TAG = "StoryThumbnailResponseParser";

    private Context mContext;
    private Story mStory;
    private DownloadProgressListener mDownloadProgressListener;
    private InternalCacheManager mInternalCacheManager;

    public StoryThumbnailResponseParser(Context context, Story story) {
        this(context, story, null);
    }

    public StoryThumbnailResponseParser(Context context, Story story, DownloadProgressListener downloadProgressListener) {
        this.mContext = context;
        this.mStory = story;
        this.mDownloadProgressListener = downloadProgressListener;

        this.mInternalCacheManager = new InternalCacheManager(mContext);
    }

    @Override
    public Object parse(ResponseBody response) throws Exception {
        return parseStoryThumbnail(response);
    }

    /**
     * Returns a boxed Boolean so that parse can hand it back as an Object.
     */
    public Boolean parseStoryThumbnail(ResponseBody response) throws Exception {
        boolean result = false;

        InputStream responseStream = response.byteStream();
        long totalBytes = response.contentLength();

        File tempFile = mInternalCacheManager.getTempFile();
        File thumbnailFile = mInternalCacheManager.getThumbnailFile(mStory);

        CipherInputStream inputStream = null;
        InputStream tempInputStream = null;
        // This stream is opened outside the try, so if opening it throws, the exception reaches
        // the caller instead of becoming false.
        OutputStream tempOutputStream = new FileOutputStream(tempFile);
        OutputStream outputStream = null;

        try {
            // Download the whole response into a temporary file first
            long downloadedSize = 0;
            byte[] buffer = new byte[1024];
            int read;

            while ((read = responseStream.read(buffer)) != -1) {
                downloadedSize += read;

                if (mDownloadProgressListener != null && totalBytes > 0) {
                    // Same integer percentage as the snap parser: 300 of 1200 bytes reports 25.
                    mDownloadProgressListener.onProgress((100 * downloadedSize / totalBytes));
                }

                tempOutputStream.write(buffer, 0, read);
            }

            long fileSize = tempFile.length();

            // Zero bytes always fail; the length match applies only when contentLength is
            // positive, that is, when the server announced a size.
            if (fileSize == 0 || (totalBytes > 0 && fileSize != totalBytes)) {
                DebugLog.debug(TAG, "Failed to write entire Response Stream to Temporary File");
                return false;
            }

            // The downloaded thumbnail is encrypted; decrypt it into the thumbnail file
            outputStream = new FileOutputStream(thumbnailFile);
            tempInputStream = new FileInputStream(tempFile);
            inputStream = MediaDecryptor.decrypt(tempInputStream, mStory.getMediaKey(), mStory.getThumbnailIv());

            // A null stream from decrypt skips the copy, so result stays false.
            if (inputStream != null) {
                IOUtils.copyLarge(inputStream, outputStream);
                result = true;
            }
        } catch (Exception e) {
            DebugLog.errorWithMessage(TAG, "Parsing StoryThumbnailResponse failed with Exception", e);
            // Any exception after the download starts is logged and turned into false, so callers
            // of parse see no exception from this part.
            return false;
        } finally {
            IOUtils.closeQuietly(responseStream);
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(tempInputStream);
            IOUtils.closeQuietly(tempOutputStream);
            IOUtils.closeQuietly(outputStream);

            // Deletion runs on every exit from the try, including the early false returns; a
            // failure here is only logged.
            if (!tempFile.delete()) {
                FileDeleteLogger.logFailedDelete(TAG, tempFile);
            }
        }

        return result;
    }

}
