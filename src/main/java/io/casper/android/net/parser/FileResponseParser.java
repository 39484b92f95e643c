/*
 * Streams an OkHttp response body into a given file and reports whether the download completed.
 * parse hands off to writeToFile, which copies the body in 1 KB chunks, optionally reports
 * percentage progress to a listener, and then checks the size on disk against the announced
 * length. After an empty result, a size mismatch or any exception, it deletes the file and returns
 * false; a failed delete is only logged.
 */
package io.casper.android.net.parser;

import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import io.casper.android.log.DebugLog;
import io.casper.android.log.FileDeleteLogger;
import io.casper.android.net.progress.DownloadProgressListener;

public class FileResponseParser implements ResponseParser {

    private static final String TAG = "FileResponseParser";

    private DownloadProgressListener mDownloadProgressListener;
    private File mFile;

    @Override
    public Object parse(ResponseBody body) throws Exception {
        return writeToFile(body);
    }

    public FileResponseParser(File file) {
        this(file, null);
    }

    public FileResponseParser(File file, DownloadProgressListener downloadProgressListener) {
        mFile = file;
        mDownloadProgressListener = downloadProgressListener;
    }
    public Boolean writeToFile(ResponseBody body) throws Exception {

        InputStream is = body.byteStream();
        // OkHttp reports -1 when the length is unknown, so both the progress reports and the size
        // check use this value only when it is positive.
        long totalFileSizeInBytes = body.contentLength();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mFile);
            byte[] buffer = new byte[1024];
            int bytesRead;
            long totalLength = 0;
            while ((bytesRead = is.read(buffer)) != -1) {
                totalLength += bytesRead;
                if (mDownloadProgressListener != null && totalFileSizeInBytes > 0) {
                    // Multiplying before dividing keeps the integer percent accurate: 2560 of
                    // 10240 bytes gives 256000 / 10240 = 25.
                    mDownloadProgressListener.onProgress((100 * totalLength) / totalFileSizeInBytes);
                }

                fos.write(buffer, 0, bytesRead);
            }
            long fileSizeAfter = mFile.length();

            // An empty file, or one whose size differs from the announced length, is treated as a failed download
            if (fileSizeAfter == 0 || (totalFileSizeInBytes > 0 && fileSizeAfter != totalFileSizeInBytes)) {
                if (!mFile.delete()) {
                    FileDeleteLogger.logFailedDelete(TAG, mFile);
                }
                return false;
            }

            return true;
        } catch (Exception e) {
            DebugLog.debug(TAG, "Parsing Response to File failed with Exception", e);
            if (!mFile.delete()) {
                FileDeleteLogger.logFailedDelete(TAG, mFile);
            }
        } finally {
            IOUtils.closeQuietly(fos);
        }

        return false;
    }

}
