package com.jalvizo.imoji.sdk;

/**
 * A category of Imojis: its id is the search text that lists them, its Imoji the preview.
 */
public class ImojiCategory {

    /**
     * Gson fills these fields from the JSON by name.
     */
    private String id;
    private String title;
    private Imoji imoji;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Imoji getImoji() {
        return imoji;
    }
}
