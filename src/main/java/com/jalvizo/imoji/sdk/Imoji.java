package com.jalvizo.imoji.sdk;

import java.util.Map;

/**
 * One Imoji sticker as the API returns it (and as Gson reads it back): its id and its image URLs,
 * keyed by format and then by size.
 */
public class Imoji {

    public enum ImageFormat {
        /**
         * The enum keys below are the JSON keys of the images map.
         */
        Png("png");

        private final String mKey;

        ImageFormat(String key) {
            mKey = key;
        }
    }

    public enum ImageSize {
        ImageSizeThumbnail("thumbnail");

        private final String mKey;

        ImageSize(String key) {
            mKey = key;
        }
    }

    /**
     * Gson fills these fields by name, so they must keep the JSON names.
     */
    private String id;
    private Map<String, Map<String, String>> images;

    /**
     * @return the image URL, or null when the Imoji has no image of that format and size.
     */
    public String getImageUrl(ImageFormat format, ImageSize size) {
        // Either level may be missing; each null gives a null URL rather than an exception.
        Map<String, String> sizes = images == null ? null : images.get(format.mKey);
        return sizes == null ? null : sizes.get(size.mKey);
    }
}
