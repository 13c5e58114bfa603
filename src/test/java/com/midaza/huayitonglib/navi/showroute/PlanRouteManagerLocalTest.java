/*
 * Robolectric tests that plan a two-floor route with the PlanRouteManager singleton and then
 * replay it with the SimulateNavi singleton. setUp gets a MapboxMap from a MapView and initialises
 * the manager with that map. It also registers a listener that only records the route or the error
 * code. plan() turns metre offsets from X0, Y0 into longitude and latitude and asks for a route
 * from floor 1 to floor 2; the listener has already fired when it returns, since results are
 * asserted straight after. The simulation tests build on one such plan, attach a RecordingListener
 * and drive runs by advancing the shadow main looper.
 */
package com.midaza.huayitonglib.navi.showroute;

import android.content.Context;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.midaza.huayitonglib.navi.entity.ActionState;
import com.midaza.huayitonglib.navi.onlineroute.PlanRouteMixLocalTest.RecordingListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlanRouteManager and SimulateNavi on assets/roadNet.json (see PlanRouteMixLocalTest for its layout).
 */
@RunWith(RobolectricTestRunner.class)
public class PlanRouteManagerLocalTest {
    /**
     * Web-Mercator origin in metres; every point in these tests is an offset from it.
     */
    private static final double X0 = 11583999, Y0 = 3586231;

    private MapboxMap mMap;
    private Route mRoute;
    /**
     * Integer rather than int so that null means no error was reported; plan() clears it and
     * mRoute before each request.
     */
    private Integer mError;
    private final PlanRouteListener mListener = new PlanRouteListener() {
        @Override
        public boolean onSuccess(Route data) {
            mRoute = data;
            return true;
        }

        @Override
        public void onError(int error) {
            mError = error;
        }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        new MapView(context).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mMap = mapboxMap;
            }
        });
        // Runs the map callback queued on the main looper, so mMap is set before init receives it.
        shadowOf(Looper.getMainLooper()).idle();
        // No road-network name is given here, so the default network is used; the first test later
        // passes a name to pick another one.
        PlanRouteManager.get().init(context, mMap, null, 0, null);
        PlanRouteManager.get().registerPlanRouteListener(mListener);
    }

    private void plan(double fy) {
        mRoute = null;
        mError = null;
        // The start is 50 m east of the origin at a north offset of fy. The 1L and 2L passed with
        // the points are the floor ids of start and end, matching the floors "1" and "2" a
        // simulated run starts on.
        double[] from = CoordinateUtils.webMercator2lonLat(X0 + 50, Y0 + fy);
        double[] to = CoordinateUtils.webMercator2lonLat(X0 + 10, Y0 - 6);
        PlanRouteManager.get().planRoute(from[0], from[1], 1L, to[0], to[1], 2L);
    }

    @Test
    public void plansTheShortestRouteAndShowsEachFloor() {
        plan(-6);
        assertEquals(140, mRoute.getDistance(), 1e-6);

        // showNaviRoute(floor) rewrites the "sourceid-route" and "sourceid-connection" sources for
        // that floor: floor 2 holds one route feature and one connection, and floor 1 holds four
        // route features.
        PlanRouteManager.get().showNaviRoute(2);
        FeatureCollection lanes = ((GeoJsonSource) mMap.getSource("sourceid-route")).getFeatureCollection();
        assertEquals(1, lanes.getFeatures().size());
        FeatureCollection lifts = ((GeoJsonSource) mMap.getSource("sourceid-connection")).getFeatureCollection();
        assertEquals(1, lifts.getFeatures().size());
        PlanRouteManager.get().showNaviRoute(1);
        lanes = ((GeoJsonSource) mMap.getSource("sourceid-route")).getFeatureCollection();
        assertEquals(4, lanes.getFeatures().size());

        // Moving the start 100 m south of the origin leaves it unroutable: onSuccess is not called
        // and the error is 1000.
        plan(-100);
        assertNull(mRoute);
        assertEquals(Integer.valueOf(1000), mError);

        // planned on the road network the caller names; none by that name is in the assets
        PlanRouteManager.get().init(RuntimeEnvironment.getApplication(), mMap, "noRoadNet.json", 0, null);
        PlanRouteManager.get().registerPlanRouteListener(mListener);
        plan(-6);
        assertNull(mRoute);
        assertEquals(Integer.valueOf(1000), mError);
    }

    /**
     * Plans the default route first so the simulation has one to walk, then hands SimulateNavi the
     * map and a fresh recording listener.
     */
    private RecordingListener planAndListen(SimulateNavi simulateNavi) {
        plan(-6);
        simulateNavi.init(RuntimeEnvironment.getApplication(), mMap, 0);
        RecordingListener listener = new RecordingListener();
        simulateNavi.registerSimulateNaviListener(listener);
        return listener;
    }

    @Test
    public void simulateNaviWalksTheRouteToFinishAcrossFloors() {
        SimulateNavi simulateNavi = SimulateNavi.get();
        RecordingListener listener = planAndListen(simulateNavi);
        simulateNavi.startSimulateNavi();
        listener.runToFinish();
        // Expects one start per floor, one floor switch to "2", the lift instruction among the top
        // texts, ARRIVE as the last action and an idle simulator afterwards.
        assertEquals(Arrays.asList("1", "2"), listener.starts);
        assertEquals(Arrays.asList("2"), listener.switches);
        assertTrue(listener.tops.toString(), listener.hasTop("乘电梯到2F"));
        assertEquals(ActionState.ACTION_ARRIVE, listener.actions.get(listener.actions.size() - 1));
        assertTrue(simulateNavi.isIdle());
    }

    @Test
    public void aRestartOrAStopInAScrollHoldLeavesOneRunWhoseCameraFollows() {
        SimulateNavi simulateNavi = SimulateNavi.get();
        RecordingListener listener = planAndListen(simulateNavi);
        simulateNavi.startSimulateNavi();
        listener.runToFinish();
        List<String> tops = new ArrayList<>(listener.tops);
        // started again mid-run: the new run alone goes on, the same as the first
        listener.finished = false;
        simulateNavi.startSimulateNavi();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        listener.tops.clear();
        // A second start one simulated second into a run: the tops recorded after it must equal
        // the whole first run, so nothing from the interrupted run leaks in.
        simulateNavi.startSimulateNavi();
        listener.runToFinish();
        assertTrue("the run started again differs from the first", tops.equals(listener.tops));

        // stopped while the user holds the camera: the next run's camera follows the marker to the end
        listener.finished = false;
        simulateNavi.startSimulateNavi();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // scroll() marks the camera as held by the user; stopping in that state must not carry the
        // hold into the next run.
        simulateNavi.scroll();
        simulateNavi.stopSimulateNavi();
        simulateNavi.startSimulateNavi();
        listener.runToFinish();
        LatLng target = mMap.getCameraPosition().target;
        // The camera ends on (X0 + 10, Y0), 6 m north of the destination passed to plan.
        double[] end = CoordinateUtils.webMercator2lonLat(X0 + 10, Y0);
        assertEquals(end[0], target.getLongitude(), 1e-9);
        assertEquals(end[1], target.getLatitude(), 1e-9);
    }

    @Test
    public void anUnregisteredListenerHearsNothingAndARunWithoutOneEnds() {
        SimulateNavi simulateNavi = SimulateNavi.get();
        RecordingListener listener = planAndListen(simulateNavi);
        simulateNavi.unregisterSimulateNaviListener(listener);
        simulateNavi.startSimulateNavi();
        // Allows up to 120 simulated seconds, one at a time, for a run with no listener to end by
        // itself.
        for (int i = 0; i < 120 && !simulateNavi.isIdle(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue(simulateNavi.isIdle());
        assertTrue(listener.tops.isEmpty());
    }
}
