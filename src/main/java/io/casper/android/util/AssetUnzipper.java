package io.casper.android.util;

import android.content.Context;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file of the app's assets into memory. All entries share one buffer; each Asset
 * tells where its bytes lie in it. Entries are found by their file name without folders.
 */
public class AssetUnzipper {

    private Context mContext;
    private String mAssetPath;
    private int mInitialBufferBytes;
    private Map<String, Asset> mAssets = new HashMap<>();

    /**
     * True once unzip() has read the archive.
     */
    public boolean mIsUnzipped = false;

    /**
     * @param initialBufferBytes the expected total size of the unpacked entries; the buffer grows
     *                           when they are larger
     */
    public AssetUnzipper(Context context, String assetPath, int initialBufferBytes) {
        mContext = context;
        mAssetPath = assetPath;
        mInitialBufferBytes = initialBufferBytes;
    }

    public void unzip() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(mInitialBufferBytes);
        ZipInputStream zip = new ZipInputStream(mContext.getAssets().open(mAssetPath));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                Asset asset = new Asset();
                asset.offset = buffer.size();
                IOUtils.copy(zip, buffer);
                asset.length = buffer.size() - asset.offset;
                String name = entry.getName();
                mAssets.put(name.substring(name.lastIndexOf('/') + 1), asset);
            }
        } finally {
            zip.close();
        }
        byte[] data = buffer.toByteArray();
        for (Asset asset : mAssets.values()) {
            asset.data = data;
        }
        mIsUnzipped = true;
    }

    public boolean containsAsset(String name) {
        return mAssets.containsKey(name);
    }

    /**
     * The entry's bytes, or null when the archive has no such entry.
     */
    public Asset getAsset(String name) {
        return mAssets.get(name);
    }

    /**
     * One entry: data[offset, offset + length).
     */
    public static class Asset {
        public byte[] data;
        public int offset;
        public int length;
    }
}
