package io.casper.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import io.casper.android.log.DebugLog;
import io.casper.android.ui.AutoScaleImageView.Size;

import java.io.File;

/**
 * Decoding, scaling, rotating and flipping of bitmaps. Nothing here throws checked exceptions.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Reads only the dimensions of the image file (outWidth/outHeight; -1 when it can't be
     * decoded).
     */
    public static BitmapFactory.Options readBounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options;
    }

    /**
     * The largest size with the original's aspect ratio that fits into the boundary. An original
     * that already fits, or that has no valid size, is returned as it is.
     */
    public static Size calculateScaledSize(Size original, Size boundary) {
        if (original.width <= 0 || original.height <= 0
                || (original.width <= boundary.width && original.height <= boundary.height)) {
            return original;
        }
        float scale = Math.min(boundary.width / (float) original.width, boundary.height / (float) original.height);
        return new Size(Math.max(1, Math.round(original.width * scale)), Math.max(1, Math.round(original.height * scale)));
    }

    /**
     * Decodes the image at the given size, subsampling while decoding so that large images are
     * never loaded whole. Returns null when the file can't be decoded or memory runs out.
     */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
                return bitmap;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (Throwable t) {
            DebugLog.errorWithMessage(TAG, "Decoding scaled Bitmap failed", t);
            return null;
        }
    }

    /**
     * A copy of the bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(bitmap, matrix);
    }

    /**
     * A copy of the bitmap mirrored top to bottom.
     */
    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0F, -1.0F);
        return transform(bitmap, matrix);
    }

    /**
     * A copy of the bitmap mirrored left to right.
     */
    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0F, 1.0F);
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
