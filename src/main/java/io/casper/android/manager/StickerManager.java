package io.casper.android.manager;

import android.content.Context;

import io.casper.android.util.comparator.FileNameComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the stickers of a local sticker pack: the non-empty image files of its folder.
 */
public class StickerManager {

    private Context mContext;

    public StickerManager(Context context) {
        mContext = context;
    }

    /**
     * @return the pack's PNG files ordered by name; none when the folder is missing.
     */
    public List<File> loadStickers(File packFolder) {
        List<File> stickers = new ArrayList<>();
        File[] files = packFolder == null ? null : packFolder.listFiles();
        if (files == null) {
            return stickers;
        }
        for (File file : files) {
            // The name is lowercased so ".PNG" matches too; empty files are skipped as unreadable
            // stickers.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".png") && file.length() > 0) {
                stickers.add(file);
            }
        }
        // listFiles gives no set order, so the list is sorted to keep the pack's order the same
        // each time.
        Collections.sort(stickers, new FileNameComparator());
        return stickers;
    }
}
