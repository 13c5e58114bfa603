/*
 * Robolectric test that puts a ScaleView on a MapboxMap, moves the camera to three zoom levels and
 * reads back the label the view draws after each refresh. TextCanvas catches the label by
 * recording drawText instead of painting. labelAfterRefresh polls until the label changes, so each
 * expected label must differ from the one before it.
 */
package com.midaza.huayitonglib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scale bar reads metres per pixel from the map's projection at the camera target and steps
 * through 1-2-5 lengths until the bar is at least a third of its width.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleViewTest {

    private MapboxMap mMap;

    /**
     * Captures the label ScaleView draws.
     */
    private static class TextCanvas extends Canvas {
        /**
         * The last string drawn; null until drawText is called.
         */
        String text;

        TextCanvas() {
            super(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            this.text = text;
        }
    }

    /**
     * Returns the label once it differs from before, or whatever was drawn last after 5 s of real
     * time, so a timeout shows up as an assertion failure naming that label.
     */
    private String labelAfterRefresh(ScaleView view, String before) throws InterruptedException {
        view.refresh();
        TextCanvas canvas = new TextCanvas();
        long end = System.currentTimeMillis() + 5000;
        do {
            // Real time passes between looper idles, giving the refresh time to complete before
            // the next draw.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            view.draw(canvas);
        } while (before.equals(canvas.text) && System.currentTimeMillis() < end);
        return canvas.text;
    }

    @Test
    public void labelFollowsZoom() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        new MapView(context).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mMap = mapboxMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // zoom 19 at 30.64°N: 0.1285 m per pixel, 7.8 px per metre; the 2 m bar is 15.6 px and
        // 300 px wide view needs 100 px: 2 -> 5 -> 10 -> 20 m (156 px)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.641137, 104.061375), 19));
        ScaleView view = new ScaleView(context);
        view.layout(0, 0, 300, 60);
        view.setMapboxMap(mMap);
        // The first call only needs any label other than "1米" to stop polling.
        assertEquals("20米", labelAfterRefresh(view, "1米"));

        // two zoom levels out: 1.95 px per metre, so 100 m (195 px)
        mMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        assertEquals("100米", labelAfterRefresh(view, "20米"));

        // the whole world in 300 px: even the largest step is short of a third, and stays
        mMap.moveCamera(CameraUpdateFactory.zoomTo(0));
        // At zoom 0 even 5000000 m falls short of 100 px, yet it is the label shown.
        assertEquals("5000000米", labelAfterRefresh(view, "100米"));
    }
}
