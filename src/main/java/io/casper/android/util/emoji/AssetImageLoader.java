package io.casper.android.util.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads emoji from an asset folder of PNG files named by toHexName, the same image for the grid
 * and for the sticker.
 */
public class AssetImageLoader extends EmojiProvider {

    private Context mContext;
    private String mAssetFolder;

    public AssetImageLoader(Context context, String assetFolder) {
        // Keeping the application context means no activity is held by the loader.
        mContext = context.getApplicationContext();
        mAssetFolder = assetFolder;
    }

    @Override
    public Bitmap loadBitmap(String emoji) throws IOException {
        // open throws an IOException when no such asset exists.
        InputStream inputStream = mContext.getAssets().open(mAssetFolder + "/" + toHexName(emoji) + ".png");
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // decodeStream returns null rather than throwing for data it can't decode.
            if (bitmap == null) {
                throw new IOException("Could not decode PNG Emoji: " + toHexName(emoji));
            }
            return bitmap;
        } finally {
            // Closed on both the success and the failure path.
            inputStream.close();
        }
    }

    @Override
    public Drawable loadDrawable(String emoji) throws IOException {
        // Passing Resources lets BitmapDrawable scale the bitmap for the screen density.
        return new BitmapDrawable(mContext.getResources(), loadBitmap(emoji));
    }
}
