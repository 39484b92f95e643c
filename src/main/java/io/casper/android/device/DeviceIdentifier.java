package io.casper.android.device;

import android.os.Environment;
import android.text.TextUtils;

import io.casper.android.log.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * Keeps a random UUID for the device in a hidden file at the root of external storage. getDeviceId
 * reads that file first; when the contents are empty it generates a UUID, writes it to the file
 * and returns it. If reading throws, a fresh UUID is returned without being saved.
 */
public class DeviceIdentifier {
    private static final String TAG = "DeviceIdentification";

    /**
     * Creates the file when it is missing, so a first read finds an empty file rather than
     * failing; a failed create is logged and the same File is returned anyway.
     */
    private File getIdentifierFile() {
        File file = new File(Environment.getExternalStorageDirectory(), ".uuid.os");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                DebugLog.errorWithMessage(TAG, "Failed to Create Device Identifier File", e);
            }
        }

        return file;
    }

    public String getDeviceId() {
        String uuid = readStoredId();

        // An empty file, as left by getIdentifierFile on first run, leads to a new UUID being made
        // and stored.
        return TextUtils.isEmpty(uuid) ? createDeviceId() : uuid;
    }

    private String createDeviceId() {
        String uuid = generateUuid();
        storeId(uuid);
        return uuid;
    }

    /**
     * The whole file content is returned as the id, with no trimming. When opening or reading
     * throws, a new UUID is returned but not stored, so later calls can return different ids.
     */
    private String readStoredId() {
        FileInputStream fIn = null;

        try {
            fIn = new FileInputStream(getIdentifierFile());
            String uuid = IOUtils.toString(fIn);
            IOUtils.closeQuietly(fIn);
            return uuid;
        } catch (Exception e) {
            IOUtils.closeQuietly(fIn);
            return generateUuid();
        } finally {
            IOUtils.closeQuietly(fIn);
        }
    }

    private void storeId(String id) {
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(getIdentifierFile()));
            writer.write(id);
            // Closing flushes the writer. A failed write is only logged, and createDeviceId still
            // returns the unsaved id.
            writer.close();
        } catch (Exception e) {
            DebugLog.errorWithMessage(TAG, "Failed to Write Device Identifier", e);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    private String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
