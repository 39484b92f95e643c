/*
 * Serves emoji images from two zipped asset archives, one holding PNGs and one holding SVGs, both
 * read through AssetUnzipper by a single shared instance. Each load unzips its own archive on
 * first use, maps the emoji to a hex file name with toHexName, and then decodes the entry's bytes.
 * PNGs become bitmaps directly, while SVGs are rendered onto a bitmap and wrapped in a drawable. A
 * missing entry or a failed SVG parse is reported as an IOException.
 */
package io.casper.android.util.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;

import io.casper.android.util.AssetUnzipper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class AssetEmojiProvider extends EmojiProvider {

    private Context mContext = null;
    /**
     * Lazily created singleton; the first call's paths win and later arguments are ignored. It keeps
     * the application context, not the calling activity.
     */
    private static AssetEmojiProvider mInstance = null;
    /**
     * Set only by the constructor, so they stay null until getInstance first runs.
     */
    private static AssetUnzipper mEmojiZippedAssetReader = null, mSVGEmojiZippedAssetReader = null;

    public static AssetEmojiProvider getInstance(Context context, String emojiPath, String emojiSVGPath) {
        if(mInstance == null) {
            mInstance = new AssetEmojiProvider(context, emojiPath, emojiSVGPath);
        }
        return mInstance;
    }

    private AssetEmojiProvider(Context context, String emojiPath, String emojiSVGPath) {
        mContext = context.getApplicationContext();
        mEmojiZippedAssetReader = new AssetUnzipper(mContext, emojiPath, 900000);
        mSVGEmojiZippedAssetReader = new AssetUnzipper(mContext, emojiSVGPath, 2800000);
    }

    @Override
    public synchronized Bitmap loadBitmap(String emoji) throws IOException {

        // Unzipping happens inside the synchronized method, so two calls on this instance cannot
        // both start unzipping the PNG archive.
        if(!mEmojiZippedAssetReader.mIsUnzipped)
            mEmojiZippedAssetReader.unzip();

        String unicodeEmojiName = toHexName(emoji) + ".png";

        if(!mEmojiZippedAssetReader.containsAsset(unicodeEmojiName)) {
            throw new IOException("Could not find PNG Emoji: " + unicodeEmojiName);
        }

        else {
            AssetUnzipper.Asset emojiAsset = mEmojiZippedAssetReader.getAsset(unicodeEmojiName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_4444 asks for 2 bytes per pixel instead of 4; the decoder treats this as a
            // preference only.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            return BitmapFactory.decodeByteArray(emojiAsset.data, emojiAsset.offset, emojiAsset.length, options);
        }
    }

    @Override
    public synchronized Drawable loadDrawable(String emoji) throws IOException {

        if(!mSVGEmojiZippedAssetReader.mIsUnzipped)
            mSVGEmojiZippedAssetReader.unzip();

        String unicodeEmojiName = toHexName(emoji) + ".svg";

        if(!mSVGEmojiZippedAssetReader.containsAsset(unicodeEmojiName)) {
            throw new IOException("Could not find SVG Emoji: " + unicodeEmojiName);
        }

        else {
            AssetUnzipper.Asset emojiAsset = mSVGEmojiZippedAssetReader.getAsset(unicodeEmojiName);
            try {
                SVG svgImage = SVG.getFromInputStream(new ByteArrayInputStream(emojiAsset.data, emojiAsset.offset, emojiAsset.length));
                // Every SVG is rasterized at a fixed 500x500 ARGB_8888 size, which is 500*500*4 =
                // 1,000,000 bytes per drawable, whatever the SVG's own size.
                Bitmap emojiBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
                svgImage.renderToCanvas(new Canvas(emojiBitmap));
                return new BitmapDrawable(mContext.getResources(), emojiBitmap);
            }

            catch(Throwable e) {
                // Catching Throwable also turns errors such as running out of memory into an
                // IOException; only the message text of the cause is kept.
                throw new IOException("Unable to parse SVG file: " + e.toString());
            }
        }
    }

}
