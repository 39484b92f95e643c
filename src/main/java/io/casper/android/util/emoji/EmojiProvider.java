/*
 * Base for emoji image sources: subclasses load a bitmap or a drawable for an emoji string, and
 * the shared toHexName turns that string into the lowercase hex code-point name they use as the
 * asset file stem.
 */
package io.casper.android.util.emoji;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.ArrayList;

public abstract class EmojiProvider {

    public abstract Bitmap loadBitmap(String str) throws IOException;

    public abstract Drawable loadDrawable(String str) throws IOException;

    // Builds the asset file name from the emoji's hex code points; a four-char emoji yields two joined by "-"
    public String toHexName(String emoji) {
        ArrayList<String> hexList = new ArrayList<>();

        if(emoji.length() == 4) {
            int char1 = Character.codePointAt(emoji.substring(0, 2), 0);
            int char2 = Character.codePointAt(emoji.substring(2), 0);
            hexList.add(Integer.toHexString(char1));
            hexList.add(Integer.toHexString(char2));
        }

        else if(emoji.length() > 0) {
            int onlyChar = Character.codePointAt(emoji, 0);
            hexList.add(Integer.toHexString(onlyChar));
        }

        // Empty input adds nothing to hexList, so the result is "".
        String out = "";
        if(hexList.size() == 1) {
            out = hexList.get(0);
        }

        else if(hexList.size() == 2) {
            out = hexList.get(0) + "-" + hexList.get(1);
        }

        return out;
    }

}
