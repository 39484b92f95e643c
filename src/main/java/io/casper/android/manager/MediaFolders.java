/*
 * Resolves and creates the app's media folder tree and offers small file helpers around it. The
 * constructor picks the root, which is a saved settings path if it names an existing directory and
 * otherwise a fixed folder under external storage. It then derives each subfolder from that root,
 * creates them, and drops .nomedia markers in the cache, stickers, filters and video thumbnail
 * folders. The other methods build paths inside these folders, copy or scan files, and list filter
 * images. saveMediaFolder only stores a new root for the next instance to pick up.
 */
package io.casper.android.manager;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import io.casper.android.R;
import io.casper.android.update.prefs.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MediaFolders extends PreferenceStore {

    public File mMainFolder;
    public File mExternalCacheFolder;
    public File mInternalDataFolder;

    public File mSnapTagsFolder;
    public File mSavedSnapsFolder;
    public File mSentSnapsFolder;
    public File mFontsFolder;
    public File mStickersFolder;
    public File mVideoThumbnailsFolder;
    public File mFiltersFolder;
    public File mApksFolder;

    public MediaFolders(Context context) {
        super(context);

        mMainFolder = new File(Environment.getExternalStorageDirectory(), "io.casper.android");
        mInternalDataFolder = mContext.getCacheDir();

        // A custom media folder may be set in the settings.
        String alternate = mSharedPreferences.getString(mContext.getString(R.string.pref_settings_media_folder), "");

        File alternateFolder = new File(alternate);

        // A saved path that is missing or is not a directory falls back to the default root; it is
        // not created.
        if(alternateFolder.exists() && alternateFolder.isDirectory()) {
            mMainFolder = new File(alternate);
        }

        // Every subfolder is derived after the root is chosen, so all of them follow a custom
        // root.
        mExternalCacheFolder = new File(this.mMainFolder, "Cache");
        mSnapTagsFolder = new File(this.mMainFolder, "SnapTags");
        mSavedSnapsFolder = new File(this.mMainFolder, "Saved Snaps");
        mSentSnapsFolder = new File(this.mMainFolder, "Sent Snaps");
        mFontsFolder = new File(this.mMainFolder, "Fonts");
        mStickersFolder = new File(this.mMainFolder, "Stickers");
        mVideoThumbnailsFolder = new File(this.mMainFolder, "Video Thumbnails");
        mFiltersFolder = new File(this.mMainFolder, "Filters");

        mApksFolder = new File(this.mMainFolder, "Updates");

        // The results of mkdirs are ignored, so a folder may still be missing after construction.
        mExternalCacheFolder.mkdirs();
        mStickersFolder.mkdirs();
        mVideoThumbnailsFolder.mkdirs();
        mFiltersFolder.mkdirs();
        mSnapTagsFolder.mkdirs();
        mFontsFolder.mkdirs();
        mSavedSnapsFolder.mkdirs();
        mSentSnapsFolder.mkdirs();
        mApksFolder.mkdirs();

        createNoMediaFile(this.mExternalCacheFolder);
        createNoMediaFile(this.mStickersFolder);
        createNoMediaFile(this.mFiltersFolder);
        createNoMediaFile(this.mVideoThumbnailsFolder);

    }

    /**
     * Paths that are not existing directories are rejected. This instance keeps its old folder
     * fields, and the new root is read only when another MediaFolders is constructed.
     */
    public void saveMediaFolder(File path) {

        if(path.exists() && path.isDirectory()) {
            // We can replace the save location.
            setString(mContext.getString(R.string.pref_settings_media_folder), path.getAbsolutePath());
        }

    }

    public boolean copyFile(File src, File dst) {

        boolean success = true;

        try {
            // The third argument keeps the source's last-modified date on the copy. Any exception,
            // not only an I/O failure, becomes a false return.
            FileUtils.copyFile(src, dst, true);
        } catch (Exception e) {
            success = false;
        }

        return success;

    }

    public void scanFile(String mime, File file) {
        MediaScannerConnection.scanFile(mContext, new String[] { file.getPath() }, new String[] {mime}, null);
    }

    // No media file stops our cached media (dynamicly displayed such as stickers, custom video thumbnails, custom filters from appearing in the gallery.
    public boolean createNoMediaFile(File folder) {

        // Returns true only when this call creates the marker. A marker that already exists yields
        // false, just as a failure does.
        boolean success = false;

        try {
            File file = new File(folder, ".nomedia");
            if(!file.exists()) {
                success = file.createNewFile();
            }
        } catch (Exception e) {
            success = false;
        }

        return success;

    }

    public File getApkFile(String version) {
        // Example: version "2.0" gives Casper-2.0.apk inside the Updates folder under the current
        // root.
        return new File(mApksFolder, "Casper-" + version + ".apk");
    }

    // Stickers are stored in a folders identified by the sticker group id.
    public File getStickerFolder(String groupId) {
        // The group id is used directly as the folder name, and the folder is created the first
        // time it is requested.
        File groupFolder = new File(mStickersFolder, groupId);
        if(!groupFolder.exists()) {
            groupFolder.mkdirs();
        }
        return groupFolder;
    }

    public List<File> listFilters() {

        List<File> filters = new ArrayList<File>();

        File[] files = mFiltersFolder.listFiles();

        // listFiles returns null when the folder is missing or cannot be read, and an empty list
        // is returned in that case.
        if(files == null) {
            return filters;
        }

        for(File file : files) {
            // Only non-empty regular files ending in .png are kept, so subfolders, other file
            // types and zero-length files are skipped.
            if(file.isFile() && file.getName().endsWith(".png") && (file.length() > 0)) {
                filters.add(file);
            }
        }

        return filters;

    }

    public File getVideoThumbnailFile(String hash) {
        // The hash is used directly as the file name, with .png appended.
        return new File(mVideoThumbnailsFolder, hash + ".png");
    }

}
