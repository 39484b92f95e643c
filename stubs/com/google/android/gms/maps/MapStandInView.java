/*
 * The view of the Google Maps stand-in (no map tiles can be had here): a plain grid of latitude
 * and longitude lines around the camera centre, with the markers and the device location as dots
 * and a my-location button in the corner. A tap reports the position under the finger, a drag
 * moves the centre and a pinch zooms.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

class MapStandInView extends View {

    private final GoogleMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final float mDensity;
    /** The longitude span across the view's width. */
    private double mSpan = 360;

    MapStandInView(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        map.setView(this);
        mDensity = getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mMap.mMyLocationEnabled && Math.hypot(e.getX() - buttonX(), e.getY() - buttonY()) < buttonRadius()) {
                    mMap.onMyLocationButtonTap();
                } else {
                    mMap.onMapTap(toLatLng(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMap.mCameraTarget = toLatLng(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY);
                invalidate();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mSpan = Math.max(0.001, Math.min(360, mSpan / detector.getScaleFactor()));
                invalidate();
                return true;
            }
        });
    }

    private double degreesPerPixel() {
        return mSpan / Math.max(1, getWidth());
    }

    private LatLng toLatLng(float x, float y) {
        LatLng centre = mMap.mCameraTarget;
        double longitude = centre.longitude + (x - getWidth() / 2f) * degreesPerPixel();
        longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        double latitude = centre.latitude - (y - getHeight() / 2f) * degreesPerPixel();
        return new LatLng(Math.max(-90, Math.min(90, latitude)), longitude);
    }

    private float toX(double longitude) {
        double delta = ((longitude - mMap.mCameraTarget.longitude + 540) % 360) - 180;
        return (float) (getWidth() / 2f + delta / degreesPerPixel());
    }

    private float toY(double latitude) {
        return (float) (getHeight() / 2f - (latitude - mMap.mCameraTarget.latitude) / degreesPerPixel());
    }

    private float buttonRadius() {
        return 24 * mDensity;
    }

    private float buttonX() {
        return getWidth() - 2 * buttonRadius();
    }

    private float buttonY() {
        return 2 * buttonRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xe8, 0xf0, 0xe0));

        // grid lines at a step that keeps about eight lines across the view
        double step = Math.pow(10, Math.floor(Math.log10(mSpan / 8)));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        mPaint.setColor(Color.rgb(0xb0, 0xc0, 0xb0));
        double west = toLatLng(0, 0).longitude;
        for (double lon = Math.floor(west / step) * step; lon < west + mSpan + step; lon += step) {
            float x = toX(lon);
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
        double halfHeight = getHeight() / 2f * degreesPerPixel();
        double north = Math.min(90, mMap.mCameraTarget.latitude + halfHeight);
        for (double lat = Math.ceil(Math.max(-90, mMap.mCameraTarget.latitude - halfHeight) / step) * step;
             lat <= north; lat += step) {
            float y = toY(lat);
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }

        mPaint.setStyle(Paint.Style.FILL);
        if (mMap.mMyLocation != null) {
            mPaint.setColor(Color.BLUE);
            canvas.drawCircle(toX(mMap.mMyLocation.getLongitude()), toY(mMap.mMyLocation.getLatitude()), 6 * mDensity, mPaint);
        }
        mPaint.setColor(Color.RED);
        for (LatLng marker : mMap.mMarkers) {
            canvas.drawCircle(toX(marker.longitude), toY(marker.latitude), 8 * mDensity, mPaint);
        }

        if (mMap.mMyLocationEnabled) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(buttonX(), buttonY(), buttonRadius(), mPaint);
            mPaint.setColor(Color.BLUE);
            canvas.drawCircle(buttonX(), buttonY(), buttonRadius() / 3, mPaint);
        }

        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(14 * mDensity);
        LatLng centre = mMap.mCameraTarget;
        canvas.drawText(String.format(java.util.Locale.US, "%.5f, %.5f", centre.latitude, centre.longitude),
                8 * mDensity, getHeight() - 8 * mDensity, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
