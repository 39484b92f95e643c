package io.casper.android.util.emoji;

import io.casper.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The emoji the pickers offer, by category, in the order the picker titles its pages: people,
 * nature, food, celebration, activity, travel, symbols. Each emoji is one code point, so its asset
 * is named by EmojiProvider.toHexName.
 */
public final class EmojiData {

    /**
     * The list order is the page order, so moving a category here puts its emoji under another
     * page title. Each string is one code point, either a surrogate pair or a single char.
     */
    private static final List<EmojiCategory> CATEGORIES = Collections.unmodifiableList(Arrays.asList(
            new EmojiCategory(R.drawable.ic_emoji_people, "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D"),
            new EmojiCategory(R.drawable.ic_emoji_nature, "\uD83D\uDC36", "\uD83C\uDF38", "\uD83C\uDF32"),
            new EmojiCategory(R.drawable.ic_emoji_food, "\uD83C\uDF55", "\uD83C\uDF54", "\uD83C\uDF4E"),
            new EmojiCategory(R.drawable.ic_emoji_celebration, "\uD83C\uDF89", "\uD83C\uDF82", "\uD83C\uDF81"),
            new EmojiCategory(R.drawable.ic_emoji_activity, "\u26BD", "\uD83C\uDFC0", "\uD83C\uDFAE"),
            new EmojiCategory(R.drawable.ic_emoji_travel, "\uD83D\uDE97", "\uD83D\uDE80", "\uD83C\uDFE0"),
            new EmojiCategory(R.drawable.ic_emoji_symbols, "\u2764", "\uD83D\uDCAF", "\u2705")));

    private EmojiData() {
    }

    public static List<EmojiCategory> getCategories() {
        // Shared and unmodifiable; a caller that needs changes must copy it.
        return CATEGORIES;
    }

    /**
     * One tab of the picker: its icon and its emoji.
     */
    public static class EmojiCategory {

        private int mResourceID;
        private List<String> mUnicodeEmojis;

        EmojiCategory(int resourceID, String... unicodeEmojis) {
            mResourceID = resourceID;
            // Copied before wrapping, so a later change to the caller's array does not reach the
            // category.
            mUnicodeEmojis = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(unicodeEmojis)));
        }

        public int getResourceID() {
            return mResourceID;
        }

        public List<String> getUnicodeEmojis() {
            return mUnicodeEmojis;
        }
    }
}
