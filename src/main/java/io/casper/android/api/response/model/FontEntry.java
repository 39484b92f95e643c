package io.casper.android.api.response.model;

import com.google.gson.annotations.SerializedName;

/**
 * One font of the fonts list: its name and where its file is downloaded from. Fonts are ordered
 * by name, ignoring case, and two fonts with the same name are the same font, whatever their
 * class (a {@link DownloadedFile} equals the listed font it was downloaded from).
 */
public class FontEntry implements Comparable<FontEntry> {

    @SerializedName("name")
    private String name;

    @SerializedName("download")
    private String download;

    public String getName() {
        return name;
    }

    public String getDownload() {
        return download;
    }

    protected void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(FontEntry other) {
        // Order ignores case but equals does not, so "Arial" and "arial" sort as equal yet count
        // as different fonts.
        return getName().compareToIgnoreCase(other.getName());
    }

    @Override
    public boolean equals(Object o) {
        // A null name throws here, as it does in compareTo and hashCode.
        return o instanceof FontEntry && getName().equals(((FontEntry) o).getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
