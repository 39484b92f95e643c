package io.casper.android.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;

import io.casper.android.log.DebugLog;
import io.casper.android.util.comparator.FileNameComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the downloaded fonts in the Fonts folder, one "&lt;name&gt;.ttf" file per font, and the name
 * of the default caption font.
 */
public class FontManager extends MediaFolders {

    private static final String TAG = "FontManager";

    private static final String PREFERENCE_DEFAULT_FONT = "pref_default_font";
    private static final String FONT_EXTENSION = ".ttf";

    public FontManager(Context context) {
        super(context);
    }

    public File getFontFile(String name) {
        // The name is the file name: "Bold" maps to "Bold.ttf" in the Fonts folder.
        return new File(mFontsFolder, name + FONT_EXTENSION);
    }

    public boolean hasFontFile(String name) {
        File file = getFontFile(name);
        // An empty file counts as no font.
        return file.exists() && file.length() > 0;
    }

    /**
     * @return the downloaded fonts as (name, file), ordered by file name.
     */
    public List<Pair<String, File>> listFonts() {
        List<Pair<String, File>> fonts = new ArrayList<>();
        File[] files = mFontsFolder.listFiles();
        // listFiles gives null when the folder is missing or cannot be read; the result is then an
        // empty list.
        if (files == null) {
            return fonts;
        }
        Arrays.sort(files, new FileNameComparator());
        for (File file : files) {
            String fileName = file.getName();
            // Skips folders, other extensions and empty files. The extension check is
            // case-sensitive, so "Bold.TTF" is left out.
            if (file.isFile() && fileName.endsWith(FONT_EXTENSION) && file.length() > 0) {
                // "Bold.ttf" is listed as "Bold".
                fonts.add(new Pair<>(fileName.substring(0, fileName.length() - FONT_EXTENSION.length()), file));
            }
        }
        return fonts;
    }

    /**
     * @param name the font to use for captions, or null to go back to the system font.
     */
    public void setDefaultFont(String name) {
        setString(PREFERENCE_DEFAULT_FONT, name);
    }

    /**
     * @return the default font, or null when none is set or its file is gone.
     */
    public Typeface getDefaultTypeface() {
        String name = getString(PREFERENCE_DEFAULT_FONT, null);
        // A stored name whose file is gone gives null but stays stored.
        if (name == null || !hasFontFile(name)) {
            return null;
        }
        try {
            // A file that is not a readable font throws here; it is logged and treated as no
            // default.
            return Typeface.createFromFile(getFontFile(name));
        } catch (Exception e) {
            DebugLog.debug(TAG, "Could not read the default font " + name, e);
            return null;
        }
    }
}
