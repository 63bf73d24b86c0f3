// Stand-in for play-services-maps (needs Google Play services, which no machine here has): a plain
// map view with no tiles. It draws the markers of its GoogleMap where the camera puts them
// (Web Mercator), their opened info windows, zoom buttons, and pans on a drag.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final GestureDetector mGestureDetector;
    final LinearLayout mZoomControls;
    private GoogleMap mMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(14 * mDensity);
        mZoomControls = new LinearLayout(context);
        mZoomControls.setOrientation(LinearLayout.VERTICAL);
        mZoomControls.setVisibility(GONE);
        mZoomControls.addView(zoomButton(context, "+", 1));
        mZoomControls.addView(zoomButton(context, "-", -1));
        addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        // Only a one-finger drag pans this map; unlike the real map, it has no pinch or double-tap
        // zoom, no fling and no marker taps.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return mMap != null && mMap.getUiSettings().mScrollGesturesEnabled;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                double size = worldSize();
                mMap.mTarget = toLatLng(x(mMap.mTarget) + distanceX, y(mMap.mTarget) + distanceY, size);
                invalidate();
                return true;
            }
        });
    }

    private Button zoomButton(Context context, String text, final int zoomBy) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.moveCamera(CameraUpdateFactory.zoomBy(zoomBy));
            }
        });
        return button;
    }

    public void onCreate(Bundle savedInstanceState) {
        mMap = new GoogleMap(this);
    }

    /** Nothing to resume, pause or release: the plain map holds no live resources. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    /** Hands the map over on the main thread after this call, as the real view does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    private double worldSize() {
        return 256 * mDensity * Math.pow(2, mMap.mZoom);
    }

    private double x(LatLng latLng) {
        return (latLng.longitude + 180) / 360 * worldSize();
    }

    private double y(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private static LatLng toLatLng(double x, double y, double size) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffe8eedf);
        if (mMap == null) {
            return;
        }
        double left = x(mMap.mTarget) - getWidth() / 2.0, top = y(mMap.mTarget) - getHeight() / 2.0;
        for (Marker marker : mMap.mMarkers) {
            float mx = (float) (x(marker.getPosition()) - left), my = (float) (y(marker.getPosition()) - top);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(mx, my, 9 * mDensity, mPaint);
            mPaint.setColor(0xffd32f2f);
            canvas.drawCircle(mx, my, 7 * mDensity, mPaint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                float half = mPaint.measureText(marker.getTitle()) / 2 + 6 * mDensity;
                mPaint.setColor(Color.WHITE);
                canvas.drawRect(mx - half, my - 40 * mDensity, mx + half, my - 14 * mDensity, mPaint);
                mPaint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), mx - half + 6 * mDensity, my - 22 * mDensity, mPaint);
            }
        }
    }
}
