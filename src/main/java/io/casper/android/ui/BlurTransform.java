package io.casper.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's corners with the given radius, inside the given
 * margin. A radius of at least half the image's side gives the round story icons.
 */
public class BlurTransform implements Transformation {

    private final int mRadius;
    private final int mMargin;

    public BlurTransform(int radius, int margin) {
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The shader paints the source's pixels into the rounded rectangle; CLAMP repeats its edge
        // pixels where needed.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // The radius is limited to half the shorter side, which draws a circle or an oval.
        float radius = Math.min(mRadius, Math.min(source.getWidth(), source.getHeight()) / 2.0F - mMargin);
        // For example, a 200x100 image with radius 80 and margin 4 is drawn in (4,4)-(196,96) with
        // radius min(80, 46) = 46.
        new Canvas(output).drawRoundRect(new RectF(mMargin, mMargin, source.getWidth() - mMargin,
                source.getHeight() - mMargin), radius, radius, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned; output is
        // always new here.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches by this key, so it must hold both radius and margin, or different
        // settings would share a cached image.
        return "rounded(radius=" + mRadius + ", margin=" + mMargin + ")";
    }
}
