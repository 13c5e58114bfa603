/*
 * Drives the map screen end to end under Robolectric. setUp starts a LocalServer on a free port
 * and points NoHttp at it through the nohttp.redirect system property. It then reaches MapActivity
 * the way a user does, by tapping the first hospital row in MainActivity and building the intent
 * that tap started. The MapboxMap is captured through getMapAsync, so tests can read the style
 * URL, the camera and the route source directly. Start and end are chosen by driving
 * SearchActivity and handing its result intent back, and simulated navigation advances by stepping
 * the main looper's clock.
 */
package com.midaza.huayitonglib.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.midaza.globefish.activity.MainActivity;
import com.midaza.huayitonglib.R;
import com.midaza.huayitonglib.navi.onlineroute.NavigateConfig;
import com.midaza.huayitonglib.navi.showroute.Manager;
import com.midaza.huayitonglib.navi.showroute.SimulateNaviState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import static com.midaza.huayitonglib.activity.SearchActivityTest.findText;
import static com.midaza.huayitonglib.activity.SearchActivityTest.text;
import static com.midaza.huayitonglib.activity.SearchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screen opened from the app's hospital list, against the local server: default floor, floor
 * switching and scale bar; start and end picked through the search screen, the online route per floor,
 * and the simulated navigation to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * Style URL prefix; the floor shown is the suffix after it, e.g. "1F", which the top-tip
     * watcher extracts with substring(STYLE.length()).
     */
    private static final String STYLE = "mapbox://styles/medguide/B1001_";
    private LocalServer mServer;
    private ActivityController<MapActivity> mController;
    private MapActivity mMap;
    /**
     * Set by the map-ready callback in openMapFromApp; it stays null until the main looper has run
     * that callback.
     */
    private MapboxMap mMapboxMap;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port, so baseUrl must be read back and handed to
        // the redirect property.
        mServer = LocalServer.start(0);
        System.setProperty("nohttp.redirect", mServer.baseUrl());
        // NavigateConfig.mode is static and outlives a single test, so it is reset here before
        // each map is opened.
        NavigateConfig.mode = NavigateConfig.MODE_CALC_NET;    // the program's default; other tests plan offline
        openMapFromApp();
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Clearing the property keeps later test classes from sending requests to this stopped
        // server.
        System.clearProperty("nohttp.redirect");
    }

    /** The app's hospital list; its first row (锦江区人民医院, floors F1 default and F2) opens the map. */
    private void openMapFromApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(com.midaza.globefish.R.id.rc_showyiyuan);
        // The list fills asynchronously from the server; more than one row means the data has
        // arrived and row 0 is laid out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 1;
            }
        });
        list.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching it, so it is rebuilt into a
        // MapActivity below with its extras intact.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        mController = Robolectric.buildActivity(MapActivity.class, intent).setup();
        mMap = mController.get();
        ((MapView) mMap.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(MapboxMap mapboxMap) {
                mMapboxMap = mapboxMap;
            }
        });
        // Runs pending main-looper work so onMapReady fires and mMapboxMap is set before any test
        // reads it.
        SearchActivityTest.idle();
    }

    @Test
    public void defaultFloorSwitchAndScale() throws Exception {
        assertEquals("锦江区人民医院", text(mMap.getWindow().getDecorView(), R.id.mapTitleTv));
        assertEquals(STYLE + "1F", mMapboxMap.getStyleUrl());
        assertEquals(30.641137, mMapboxMap.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(18, mMapboxMap.getCameraPosition().zoom, 0);
        ViewGroup floors = (ViewGroup) mMap.findViewById(R.id.mapFloorLin);
        assertTrue(findText(floors, "1F").isSelected());

        // Clicking a floor button swaps the style and moves the selection, so afterwards only the
        // new floor is selected.
        findText(floors, "2F").performClick();
        assertEquals(STYLE + "2F", mMapboxMap.getStyleUrl());
        assertTrue(findText(floors, "2F").isSelected());
        assertFalse(findText(floors, "1F").isSelected());

        // zoom 18 at 30.64°N: 0.257 m a pixel; the 150 px bar steps 2, 5, 10, 20 m until a third of it is filled
        final View scale = mMap.findViewById(R.id.mapScaleView);
        // The scale label is polled rather than read once, because it settles only after the
        // camera and style have finished updating.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "20米".equals(label(scale));
            }
        });
    }

    @Test
    public void pickStartAndEndRouteAndSimulate() throws Exception {
        // beside the F1 corridor at x 60: on F2 the walk passes right above the start
        route("服务台", "放射科");     // F2
        final TextView bottom = (TextView) mMap.findViewById(R.id.mapBottomInfoTv);
        // The message argument puts the actual text into any failure report; the total must be a
        // whole number of metres.
        assertTrue(bottom.getText().toString(), bottom.getText().toString().matches("全程约\\d+米"));
        // each floor's route source holds that floor's lines
        String f1 = routeSource().toJson();
        assertFalse(routeSource().getFeatures().isEmpty());
        findText(mMap.findViewById(R.id.mapFloorLin), "2F").performClick();
        assertFalse(routeSource().getFeatures().isEmpty());
        assertFalse(f1.equals(routeSource().toJson()));

        // the walk starts on F1, changes to F2 and ends, with each floor's tips
        final Set<String> bottoms = new HashSet<>();
        final List<String> tops = new ArrayList<>();
        final TextView top = (TextView) mMap.findViewById(R.id.mapTopInfoTv);
        // Each top tip is stored with the floor shown when it appeared, so "1F ..." and "2F ..."
        // entries show that the tips follow the floor change.
        top.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                tops.add(mMapboxMap.getStyleUrl().substring(STYLE.length()) + " " + s);
            }
        });
        // A set keeps only distinct remaining-distance texts, so its size counts how many
        // different values were shown.
        bottom.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                bottoms.add(s.toString());
            }
        });
        // Right after the tap the map shows the start's floor, F1, before any simulated time has
        // passed.
        mMap.findViewById(R.id.mapSimulateBtn).performClick();
        assertEquals(STYLE + "1F", mMapboxMap.getStyleUrl());
        boolean onF2 = false;
        // At most 1200 steps of 100 ms, i.e. 120 s of simulated time; the loop ends early once the
        // top text begins with 已到达.
        for (int i = 0; i < 1200 && !top.getText().toString().startsWith("已到达"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Sampled on every step, so a stretch on F2 is noticed even if the map shows another
            // floor by the time the loop ends.
            onF2 |= (STYLE + "2F").equals(mMapboxMap.getStyleUrl());
        }
        assertEquals("已到达放射科", top.getText().toString());
        // More than 20 distinct remaining texts shows the distance was updated along the walk, not
        // only at its start and end.
        assertTrue(bottoms.toString(), bottoms.size() > 20 && bottoms.contains("剩余约1米"));
        assertTrue(onF2);
        // on F2 a fix keeps to F2's parts, down to the last metre
        assertTrue(tops.contains("1F 前行20m,继续直行"));
        // The last recorded tip is the arrival text, so the one before it is the final guidance,
        // given on F2.
        assertEquals("2F 前行1m,到达终点", tops.get(tops.size() - 2));
        assertEquals("剩余约1米", bottom.getText().toString());

        // leaving clears the route
        mController.pause().stop().destroy();
        assertTrue(routeSource().getFeatures().isEmpty());
    }

    @Test
    public void stopDuringTheFirstCameraTurnLeavesItIdleAndTheNextTapWalksToTheEnd() throws Exception {
        route("挂号处", "外科诊室3");
        TextView button = (TextView) mMap.findViewById(R.id.mapSimulateBtn);
        button.performClick();
        // 300 ms falls within the first camera turn after starting, and the second tap stops the
        // simulation there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        button.performClick();
        // The button label returning to 模拟导航 and the manager reporting IDLE both show that the
        // stop took effect.
        assertEquals("模拟导航", button.getText().toString());
        assertEquals(SimulateNaviState.IDLE, Manager.get().getSimulateNaviState());

        // A fresh start after the stop must still walk the whole route to arrival within the same
        // 120 s bound.
        button.performClick();
        TextView top = (TextView) mMap.findViewById(R.id.mapTopInfoTv);
        for (int i = 0; i < 1200 && !top.getText().toString().startsWith("已到达"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("已到达外科诊室3", top.getText().toString());
    }

    /** Picks start and end through the search screen and waits for the planned route. */
    private void route(String start, String end) throws Exception {
        pick(R.id.mapStartTv, start);
        pick(R.id.mapEndTv, end);
        // The navigation panel becomes visible only once the online route is planned, so its
        // visibility marks the end of planning.
        final View navi = mMap.findViewById(R.id.mapNaviLin);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return navi.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Picks the first search result for the keyword through the search screen. */
    private void pick(int field, String keyWord) throws Exception {
        mMap.findViewById(field).performClick();
        // Tapping the field calls startActivityForResult; the shadow hands back that intent so
        // SearchActivity can be built from it.
        ShadowActivity.IntentForResult started = shadowOf(mMap).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        search.setEditText(keyWord);
        final RecyclerView rv = (RecyclerView) search.findViewById(R.id.searchResultRv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getVisibility() == View.VISIBLE && rv.getChildCount() > 0;
            }
        });
        // Tapping the first row makes SearchActivity set its result; receiveResult delivers that
        // result to MapActivity as onActivityResult would.
        rv.getChildAt(0).performClick();
        shadowOf(mMap).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The field shows the picked point's name, so this also requires the first result to be
        // named exactly like the keyword.
        assertEquals(keyWord, ((TextView) mMap.findViewById(field)).getText().toString());
    }

    private FeatureCollection routeSource() {
        // Reads the lines held by the map source with id "sourceid-route", which the test shows
        // changing with the floor shown.
        return ((GeoJsonSource) mMapboxMap.getSource("sourceid-route")).getFeatureCollection();
    }

    private static String label(View view) {
        // The scale bar draws its label on a canvas rather than in a TextView, so it is drawn into
        // a 200 by 50 bitmap and Robolectric's shadow canvas reports the first text drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }
}
