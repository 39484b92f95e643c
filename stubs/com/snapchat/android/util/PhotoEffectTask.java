/*
 * Stand-in for the photo effect task of the messaging app's own library (no registry serves it):
 * applies one effect to a copy of a bitmap off the UI thread and hands the result to the listener
 * on the UI thread. Effect ids: -1 none (the input comes back), 0 black and white, 1 sepia,
 * 2 invert, 3 warm with a vignette, 8 pencil sketch (edges). Other ids give null.
 */
package com.snapchat.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.AsyncTask;

public class PhotoEffectTask extends AsyncTask<Bitmap, Void, Bitmap> {

    public interface PhotoEffectListener {
        /** The filtered bitmap, or null when the effect failed or is unknown. */
        void onComplete(Bitmap bitmap);
    }

    private final int mEffectId;
    private final PhotoEffectListener mListener;

    public PhotoEffectTask(Context context, int effectId, PhotoEffectListener listener) {
        mEffectId = effectId;
        mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap source = bitmaps[0];
        if (mEffectId == -1) {
            return source;
        }
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        switch (mEffectId) {
            case 0: {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0f);
                applyMatrix(pixels, matrix.getArray());
                break;
            }
            case 1:
                applyMatrix(pixels, new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case 2:
                applyMatrix(pixels, new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            case 3:
                // more contrast, warmer tones, then darker corners
                applyMatrix(pixels, new float[]{
                        1.3f, 0, 0, 0, -10,
                        0, 1.2f, 0, 0, -20,
                        0, 0, 1.0f, 0, -40,
                        0, 0, 0, 1, 0});
                vignette(pixels, width, height);
                break;
            case 8:
                pixels = sketch(pixels, width, height);
                break;
            default:
                return null;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mListener != null) {
            mListener.onComplete(bitmap);
        }
    }

    /** Applies a 4x5 colour matrix (the ColorMatrix layout) to each ARGB pixel. */
    private static void applyMatrix(int[] pixels, float[] m) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24;
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
    }

    private static void vignette(int[] pixels, int width, int height) {
        float cx = width / 2f;
        float cy = height / 2f;
        float maxSquared = cx * cx + cy * cy;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x - cx;
                float dy = y - cy;
                float factor = 1f - 0.6f * (dx * dx + dy * dy) / maxSquared;
                int i = y * width + x;
                int p = pixels[i];
                pixels[i] = (p & 0xff000000)
                        | (clamp(((p >> 16) & 0xff) * factor) << 16)
                        | (clamp(((p >> 8) & 0xff) * factor) << 8)
                        | clamp((p & 0xff) * factor);
            }
        }
    }

    /** Dark lines on white where the brightness changes (a Sobel edge filter). */
    private static int[] sketch(int[] pixels, int width, int height) {
        int[] grey = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
        }
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int x0 = Math.max(x - 1, 0);
                int x1 = Math.min(x + 1, width - 1);
                int y0 = Math.max(y - 1, 0);
                int y1 = Math.min(y + 1, height - 1);
                int gx = grey[y0 * width + x1] + 2 * grey[y * width + x1] + grey[y1 * width + x1]
                        - grey[y0 * width + x0] - 2 * grey[y * width + x0] - grey[y1 * width + x0];
                int gy = grey[y1 * width + x0] + 2 * grey[y1 * width + x] + grey[y1 * width + x1]
                        - grey[y0 * width + x0] - 2 * grey[y0 * width + x] - grey[y0 * width + x1];
                int v = 255 - clamp((float) Math.sqrt(gx * gx + gy * gy));
                out[y * width + x] = (pixels[y * width + x] & 0xff000000) | (v << 16) | (v << 8) | v;
            }
        }
        return out;
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
