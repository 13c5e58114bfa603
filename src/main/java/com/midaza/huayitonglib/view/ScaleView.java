/*
 * Callers hand it a MapboxMap with setMapboxMap and call refresh whenever the camera moves.
 * refresh measures how many pixels a short eastward step at the camera target spans, converts that
 * to pixels per metre, and picks a round distance from a 1-2-5 ladder so the bar covers at least a
 * third of the view width. The chosen length and label are kept in mLineLength and mRealTitle,
 * which onDraw reads. setMinTitle sets the smallest distance the ladder starts from.
 */
package com.midaza.huayitonglib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.midaza.huayitonglib.utils.CoordinateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A map scale bar. Its length is worked out on the UI thread, where the map may be read, from the
 * camera target and drawn with a metre label.
 */
public class ScaleView extends View {
    private static final String TAG = ScaleView.class.getSimpleName();
    /**
     * Smallest label in metres the ladder starts from; setMinTitle keeps it at 1, 2, 5 or 10, and
     * the default is 2.
     */
    private int mMinTitle;
    /**
     * Label in metres currently drawn; it always holds an entry of mTitleArray, which indexOf in
     * refresh depends on to find the next step.
     */
    private int mRealTitle;
    /**
     * Stroke width in pixels, also used as the x where the bar and its left tick start.
     */
    private float mLineWidth;
    /**
     * Right end x of the bar in pixels; it stays 0 until the first refresh whose minimum bar fits
     * the view.
     */
    private float mLineLength;
    /**
     * The 1-2-5 ladder of 21 distances in metres filled by init, from 1 up to 5000000.
     */
    private List<Integer> mTitleArray;
    private Paint mPaint;
    private MapboxMap mMapboxMap;
    private LatLng fromLatLng = new LatLng(30.639254082496393, 104.06142597938378);
    private LatLng toLatLng = new LatLng(30.641251926372917, 104.0595736014211);
    /**
     * True until the first refresh whose minimum bar fits the view; the two branches differ only
     * in the warning they log.
     */
    private boolean mIsFirst;
    private HandlerThread mHandlerThread;
    private Handler mThreadHandler;

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    public ScaleView(Context context) {
        super(context);
        this.mMinTitle = 2;
        this.mRealTitle = 1;
        this.mLineWidth = 3;
        this.mTitleArray = new ArrayList<>();
        mIsFirst = true;
        mPaint = new Paint();
        mMapboxMap = null;
        mHandlerThread = null;
        mThreadHandler = null;
        init();
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mMinTitle = 2;
        this.mRealTitle = 1;
        this.mLineWidth = 3;
        this.mTitleArray = new ArrayList<>();
        mIsFirst = true;
        mPaint = new Paint();
        mMapboxMap = null;
        mHandlerThread = null;
        mThreadHandler = null;
        init();
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mMinTitle = 2;
        this.mRealTitle = 1;
        this.mLineWidth = 3;
        this.mTitleArray = new ArrayList<>();
        mIsFirst = true;
        mPaint = new Paint();
        mMapboxMap = null;
        mHandlerThread = null;
        mThreadHandler = null;
        init();
    }

    /**
     * Only stores the map and redraws; refresh must be called afterwards for the bar to get a
     * length.
     */
    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mMapboxMap = mapboxMap;
        invalidate();
    }

    private void init() {
        this.mTitleArray.add(1);
        this.mTitleArray.add(2);
        this.mTitleArray.add(5);
        this.mTitleArray.add(10);
        this.mTitleArray.add(20);
        this.mTitleArray.add(50);
        this.mTitleArray.add(100);
        this.mTitleArray.add(200);
        this.mTitleArray.add(500);

        this.mTitleArray.add(1000);
        this.mTitleArray.add(2000);
        this.mTitleArray.add(5000);

        this.mTitleArray.add(10000);
        this.mTitleArray.add(20000);
        this.mTitleArray.add(50000);

        this.mTitleArray.add(100000);
        this.mTitleArray.add(200000);
        this.mTitleArray.add(500000);

        this.mTitleArray.add(1000000);
        this.mTitleArray.add(2000000);
        this.mTitleArray.add(5000000);

        this.mPaint.setAntiAlias(true);
        this.setClickable(false);
        this.mHandlerThread = new HandlerThread("handlerThread");
        mHandlerThread.start();
        this.mThreadHandler = new Handler(mHandlerThread.getLooper());
    }

    public void refresh() {
        // Runs on the UI thread: the map's camera and projection are read there, and onDraw reads
        // the fields this writes on the same thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mMapboxMap == null) {
                    return;
                }
                fromLatLng = mMapboxMap.getCameraPosition().target;
                // The second point is 10e-5 degrees of longitude east at the same latitude, so the
                // pixel distance between the two points gives a local pixels-per-metre ratio.
                toLatLng = new LatLng(fromLatLng.getLatitude(), fromLatLng.getLongitude() + 10 * 1e-5);
                double distanceMeter = CoordinateUtil.getDistance(fromLatLng, toLatLng);
                double distanceScreen = CoordinateUtil.getScreenDis(mMapboxMap, fromLatLng, toLatLng);
                // Pixel length of mMinTitle metres. Example: if the step measures 10 m and 100 px,
                // with mMinTitle 2 this is 2 * 100 / 10 = 20 px.
                float line = (float) (mMinTitle * distanceScreen / distanceMeter);
                if (mIsFirst) {
                    // When even the smallest label is wider than the view, the previous length and
                    // label are kept and nothing is redrawn.
                    if (line > ScaleView.this.getWidth()) {
                        Log.w(TAG, String.format("MinTitle给的太大,比例尺要显示的长度为:%f大于你所给的比例尺控件的宽度:%d", line, getWidth()));
                        return;
                    }
                    mIsFirst = false;
                } else {
                    if (line > ScaleView.this.getWidth()) {
                        Log.w(TAG, "你应该把比例尺的宽度调宽一点,或者把单位长度设置小一些,因为你的单位长度的比例尺对应的屏幕坐标比比例尺控件的长度长");
                        return;
                    }
                }
                mLineLength = line;
                mRealTitle = mMinTitle;
                // Steps up through mTitleArray until the bar reaches a third of the view width, or
                // the largest step. Example: mMinTitle 2, line 20 px, width 300 gives base 10 px/m.
                // That steps 2→5 (50 px)→10 (100 px) and stops at 10 m.
                while (mLineLength < (ScaleView.this.getWidth() / 3)) {
                    float base = line / mMinTitle;
                    int index = mTitleArray.indexOf(mRealTitle);
                    // Index 20 is the last entry, 5000000, so the ladder never steps past the end
                    // of the list.
                    if (index >= 20) {
                        break;
                    }
                    mRealTitle = mTitleArray.get(index + 1);
                    mLineLength = mRealTitle * base;
                }
                ScaleView.this.postInvalidate();
            }
        });
    }

    /**
     * Snaps the argument down to the largest of 1, 2, 5 or 10 not above it: 7 gives 5, 30 gives
     * 10. A value below 1 runs no loop pass and leaves mMinTitle as it was. The new minimum takes
     * effect at the next refresh.
     */
    public void setMinTitle(int mTitle) {
        int[] titleArray = {1, 2, 5, 10};
        for (int i = 0; i < titleArray.length && mTitle >= titleArray[i]; i++) {
            mMinTitle = titleArray[i];
        }
        if (mMinTitle < 1) {
            mMinTitle = 1;
        }
        this.mRealTitle = this.mMinTitle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawScale(canvas);
        drawText(canvas);
    }

    /**
     * Draws the bar along 90% of the height from x = mLineWidth to mLineLength, with end ticks
     * running from 70% to 92.5% of the height.
     */
    private void drawScale(Canvas canvas) {
        this.mPaint.setStrokeWidth(mLineWidth);
        //水平线
        canvas.drawLine(mLineWidth, 0.9f * this.getHeight(), mLineLength, 0.9f * this.getHeight(), this.mPaint);
        //左边竖线
        canvas.drawLine(mLineWidth, 0.7f * this.getHeight(), mLineWidth, 0.925f * this.getHeight(), this.mPaint);
        //右边竖线
        canvas.drawLine(mLineLength, 0.7f * this.getHeight(), mLineLength, 0.925f * this.getHeight(), this.mPaint);
    }

    private void drawText(Canvas canvas) {
        this.mPaint.setStrokeWidth(0);
        // Text size is a quarter of the height, and a baseline at a third of the height minus the
        // negative ascent puts the text top near that third. Example: height 60 gives 15 px text
        // with its top at about 20 px.
        this.mPaint.setTextSize(this.getHeight() / 4);
        float width = mPaint.measureText(this.mRealTitle + "米");
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Centres the label over 0 to mLineLength; a label wider than the bar is left-aligned at 0
        // instead.
        float howWidth = (mLineLength - width) / 2;
        if (width > mLineLength) {
            howWidth = 0;
        }
        canvas.drawText(this.mRealTitle + "米", howWidth, this.getHeight() / 3 - metrics.ascent, this.mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the background looper started in init when the view leaves its window.
        mHandlerThread.quit();
    }

    @Override
    protected void finalize() throws Throwable {
        // Quitting through the handler lets runs that are already queued finish first.
        this.mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandlerThread.quit();
            }
        });
    }
}
