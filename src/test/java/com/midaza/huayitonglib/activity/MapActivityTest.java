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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.HashSet;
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
    private static final String STYLE = "mapbox://styles/medguide/B1001_";
    private LocalServer mServer;
    private ActivityController<MapActivity> mController;
    private MapActivity mMap;
    private MapboxMap mMapboxMap;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start(0);
        System.setProperty("nohttp.redirect", mServer.baseUrl());
        openMapFromApp();
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("nohttp.redirect");
    }

    /** The app's hospital list; its first row (锦江区人民医院, floors F1 default and F2) opens the map. */
    private void openMapFromApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(com.midaza.globefish.R.id.rc_showyiyuan);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 1;
            }
        });
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        mController = Robolectric.buildActivity(MapActivity.class, intent).setup();
        mMap = mController.get();
        ((MapView) mMap.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(MapboxMap mapboxMap) {
                mMapboxMap = mapboxMap;
            }
        });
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

        findText(floors, "2F").performClick();
        assertEquals(STYLE + "2F", mMapboxMap.getStyleUrl());
        assertTrue(findText(floors, "2F").isSelected());
        assertFalse(findText(floors, "1F").isSelected());

        // zoom 18 at 30.64°N: 0.257 m a pixel; the 150 px bar steps 2, 5, 10, 20 m until a third of it is filled
        final View scale = mMap.findViewById(R.id.mapScaleView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "20米".equals(label(scale));
            }
        });
    }

    @Test
    public void pickStartAndEndRouteAndSimulate() throws Exception {
        // start off the F1 corridor: a fix on F2 right above the route's start snaps to F1's part 0
        // (NavigateManagerOnline4String), whose floor change SimulateNaviMix4String cannot look up
        pick(R.id.mapStartTv, "内科诊室1");
        pick(R.id.mapEndTv, "放射科");     // F2
        final View navi = mMap.findViewById(R.id.mapNaviLin);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return navi.getVisibility() == View.VISIBLE;
            }
        });
        final TextView bottom = (TextView) mMap.findViewById(R.id.mapBottomInfoTv);
        assertTrue(bottom.getText().toString(), bottom.getText().toString().matches("全程约\\d+米"));
        // each floor's route source holds that floor's lines
        String f1 = routeSource().toJson();
        assertFalse(routeSource().getFeatures().isEmpty());
        findText(mMap.findViewById(R.id.mapFloorLin), "2F").performClick();
        assertFalse(routeSource().getFeatures().isEmpty());
        assertFalse(f1.equals(routeSource().toJson()));

        // the walk starts on F1, changes to F2 and ends
        final Set<String> bottoms = new HashSet<>();
        bottom.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                bottoms.add(s.toString());
            }
        });
        mMap.findViewById(R.id.mapSimulateBtn).performClick();
        assertEquals(STYLE + "1F", mMapboxMap.getStyleUrl());
        TextView top = (TextView) mMap.findViewById(R.id.mapTopInfoTv);
        boolean onF2 = false;
        for (int i = 0; i < 1200 && !top.getText().toString().startsWith("已到达"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            onF2 |= (STYLE + "2F").equals(mMapboxMap.getStyleUrl());
        }
        assertEquals("已到达放射科", top.getText().toString());
        assertTrue(bottoms.toString(), bottoms.size() > 20 && bottoms.contains("剩余约1米"));
        assertTrue(onF2);

        // leaving clears the route
        mController.pause().stop().destroy();
        assertTrue(routeSource().getFeatures().isEmpty());
    }

    /** Picks the first search result for the keyword through the search screen. */
    private void pick(int field, String keyWord) throws Exception {
        mMap.findViewById(field).performClick();
        ShadowActivity.IntentForResult started = shadowOf(mMap).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        search.setEditText(keyWord);
        final RecyclerView rv = (RecyclerView) search.findViewById(R.id.searchResultRv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getVisibility() == View.VISIBLE && rv.getChildCount() > 0;
            }
        });
        rv.getChildAt(0).performClick();
        shadowOf(mMap).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals(keyWord, ((TextView) mMap.findViewById(field)).getText().toString());
    }

    private FeatureCollection routeSource() {
        return ((GeoJsonSource) mMapboxMap.getSource("sourceid-route")).getFeatureCollection();
    }

    private static String label(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }
}
