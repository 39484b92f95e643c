/*
 * Stand-in for the flask colorpicker view (no registry serves it): a colour wheel of dots, hue
 * around the circle and saturation from the centre out, in as many rings as the density; the
 * lightness is set from outside. A touch picks the colour under the finger.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        CIRCLE
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mHsv = new float[]{0f, 0f, 1f};
    private int mDensity = 10;
    private OnColorChangedListener mListener;

    public ColorPickerView(Context context) {
        super(context);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setDensity(int density) {
        mDensity = Math.max(2, density);
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setInitialColor(int color) {
        Color.colorToHSV(color, mHsv);
        invalidate();
    }

    /** Lightness from 0 (black) to 1 (full colour). */
    public void setLightness(float lightness) {
        mHsv[2] = lightness;
        invalidate();
        notifyColor();
    }

    public float getLightness() {
        return mHsv[2];
    }

    public int getSelectedColor() {
        return Color.HSVToColor(mHsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float step = radius() / (mDensity - 1);
        float dot = step * 0.45f;
        float[] hsv = new float[3];
        hsv[2] = mHsv[2];
        for (int ring = 0; ring < mDensity; ring++) {
            int count = ring == 0 ? 1 : 6 * ring;
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                hsv[0] = (float) Math.toDegrees(angle);
                hsv[1] = ring / (float) (mDensity - 1);
                mDotPaint.setColor(Color.HSVToColor(hsv));
                canvas.drawCircle(cx + (float) (Math.cos(angle) * ring * step),
                        cy - (float) (Math.sin(angle) * ring * step), dot, mDotPaint);
            }
        }
        double angle = Math.toRadians(mHsv[0]);
        float distance = mHsv[1] * radius();
        mMarkPaint.setColor(mHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) (Math.cos(angle) * distance),
                cy - (float) (Math.sin(angle) * distance), dot * 1.6f, mMarkPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = getHeight() / 2f - event.getY();
        float step = radius() / (mDensity - 1);
        int ring = Math.min(mDensity - 1, Math.round((float) Math.hypot(dx, dy) / step));
        if (ring == 0) {
            mHsv[0] = 0f;
        } else {
            int count = 6 * ring;
            double degrees = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
            mHsv[0] = (Math.round(degrees * count / 360) % count) * 360f / count;
        }
        mHsv[1] = ring / (float) (mDensity - 1);
        invalidate();
        notifyColor();
        return true;
    }

    private void notifyColor() {
        if (mListener != null) {
            mListener.onColorChanged(getSelectedColor());
        }
    }
}
