package io.casper.android.util;

import io.casper.android.log.DebugLog;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip archive into memory. addFile and close don't throw: a failure is logged and
 * reported by toByteArray.
 */
public class ZipWriter {

    private static final String TAG = "ZipWriter";

    private ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
    /**
     * The zip stream writes into mBuffer. The buffer holds a complete archive only after close
     * writes the central directory.
     */
    private ZipOutputStream mZip = new ZipOutputStream(mBuffer);
    private IOException mError;

    /**
     * Adds the file's content as an entry with the given name.
     */
    public void addFile(String entryName, File file) {
        try {
            mZip.putNextEntry(new ZipEntry(entryName));
            // The whole file is held in memory at once, next to the growing archive.
            mZip.write(FileUtils.readFileToByteArray(file));
            mZip.closeEntry();
        } catch (IOException e) {
            DebugLog.errorWithMessage(TAG, "Adding " + file + " failed", e);
            // Only the latest error is kept, and later addFile calls still run.
            mError = e;
        }
    }

    /**
     * Finishes the archive; call it before toByteArray.
     */
    public void close() {
        try {
            mZip.close();
        } catch (IOException e) {
            DebugLog.errorWithMessage(TAG, "Closing zip failed", e);
            mError = e;
        }
    }

    /**
     * The archive's bytes.
     *
     * @throws IOException when adding a file or closing failed
     */
    public byte[] toByteArray() throws IOException {
        if (mError != null) {
            // Throws the stored error instead of returning a partial archive.
            throw mError;
        }
        // Called before close, this returns an archive without its central directory.
        return mBuffer.toByteArray();
    }
}
