/*
 * Robolectric tests of simulated navigation over a hand-written online route: the route JSON is
 * given to SourceManagerOnline4String for SimulateNaviMix4String and to SourceManagerOnline for
 * SimulateNaviMix, and the listener records each callback as a prefixed string in mEvents.
 * Choreographer frames are paused, so the walk advances only as run moves main-looper time in 100
 * ms steps. The tests check the order of start, pause, resume, stop and finish events, the spoken,
 * top and bottom prompts, the simulator state after each call, and where the location marker ends.
 * Stopping and starting again must repeat the same walk.
 */
package com.midaza.huayitonglib.navi.onlineroute;

import android.content.Context;
import android.os.Looper;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.midaza.huayitonglib.navi.entity.ActionState;
import com.midaza.huayitonglib.navi.showroute.ISimulateNavi;
import com.midaza.huayitonglib.navi.showroute.Info2Show;
import com.midaza.huayitonglib.navi.showroute.SimulateNaviListener;
import com.midaza.huayitonglib.navi.showroute.SimulateNaviState;
import com.midaza.huayitonglib.navi.showroute.TopInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.midaza.huayitonglib.navi.onlineroute.NavigateManagerOnlineTest.feature;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Simulated navigation over an online route: 12 m north, right turn, 6 m east to the lift on F1,
 * then 15 m north on F2.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulateNaviOnlineTest {
    /**
     * Four parts: 12 m north and 6 m east on F1, then 5 m and 10 m north on F2, 33 m in all; the
     * two parts at the lift carry "1F" and "2F".
     */
    private static final String ROUTE = "{\"features\":[" + feature(0, 0, 0, 12, "F1", null) + ","
            + feature(0, 12, 6, 12, "F1", "1F") + "," + feature(6, 12, 6, 17, "F2", "2F") + ","
            + feature(6, 17, 6, 27, "F2", null) + "]}";
    /** Ends at the lift on F2, whose one part has no length: nothing is walked there. */
    private static final String ROUTE_TO_LIFT = "{\"features\":[" + feature(0, 0, 0, 12, "F1", null) + ","
            + feature(0, 12, 6, 12, "F1", "1F") + "," + feature(6, 12, 6, 12, "F2", "2F") + "]}";

    private MapboxMap mMap;
    /**
     * Every recorded callback in order; info, error and action-state callbacks add nothing.
     */
    private final List<String> mEvents = new ArrayList<>();

    private final SimulateNaviListener mListener = new SimulateNaviListener() {
        public void onStart(String message) { mEvents.add("start " + message); }
        public void onFinish() { mEvents.add("finish"); }
        public void onPause() { mEvents.add("pause"); }
        public void onResume() { mEvents.add("resume"); }
        public void onInfo(Info2Show info2Show) { }
        public void onSpeak(String message) { mEvents.add("speak " + message); }
        public void onPre(String message) { mEvents.add("pre " + message); }
        public void onError() { }
        public void onInterrupted() { mEvents.add("interrupted"); }
        public void onActionState(ActionState state) { }
        public void onBottomInfo(String information) { mEvents.add("bottom " + information); }
        public void onTopInfo(TopInfoBean info) {
            // The type is added only when the top info is not marked for use, so texts of both
            // kinds can be matched.
            mEvents.add("top " + info.getTopInfo() + (info.isUseInfo() ? "" : " type " + info.getType()));
        }
        public boolean onSwitchFloor(String floor2Switch) {
            mEvents.add("switch " + floor2Switch);
            return true;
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
        shadowOf(Looper.getMainLooper()).idle();
        // frames come only as the test moves the clock on
        ShadowChoreographer.setPaused(true);
        NavigateConfig.mode = NavigateConfig.MODE_CALC_NET;
    }

    /**
     * Advances main-looper time in 100 ms steps up to ms, stopping early once "finish" is
     * recorded.
     */
    private void run(long ms) {
        for (long t = 0; t < ms && !mEvents.contains("finish"); t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private int count(String prefix) {
        int n = 0;
        for (String event : mEvents) {
            if (event.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    private boolean has(String regex) {
        for (String event : mEvents) {
            if (event.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The simulated position: the first point of the "source-id-location" source.
     */
    private double[] marker() {
        FeatureCollection collection = ((GeoJsonSource) mMap.getSource("source-id-location")).getFeatureCollection();
        return ((Point) collection.getFeatures().get(0).getGeometry()).getCoordinates().getCoordinates();
    }

    @Test
    public void stringFloorRouteIsWalkedToTheEndWithPauseAndResume() {
        assertTrue(SourceManagerOnline4String.get().setSource(ROUTE));
        SimulateNaviMix4String navi = SimulateNaviMix4String.get();
        navi.init(RuntimeEnvironment.getApplication(), mMap, 0);
        navi.registerSimulateNaviListener(mListener);
        navi.startSimulateNavi();
        // The pre and start callbacks for the first floor arrive before startSimulateNavi returns.
        assertEquals("pre F1", mEvents.get(0));
        assertEquals("start F1", mEvents.get(1));
        assertEquals(SimulateNaviState.WORKING, navi.getState());

        run(300);
        // 11 or 12 m is allowed, since the marker may have moved in the 300 ms.
        assertTrue(has("speak 前方1[12]m右转"));
        navi.pasueSimulateNavi();
        assertEquals(SimulateNaviState.PAUSE, navi.getState());
        int events = mEvents.size();
        run(3000);
        // While paused, three seconds of time add no events.
        assertEquals(events, mEvents.size());
        navi.resumeSimulateNavi();
        assertEquals(SimulateNaviState.WORKING, navi.getState());
        // Pause and resume each add exactly one event as they are called.
        assertEquals("pause", mEvents.get(events - 1));
        assertEquals("resume", mEvents.get(events));
        run(60000);

        assertEquals("finish", mEvents.get(mEvents.size() - 1));
        assertEquals(SimulateNaviState.IDLE, navi.getState());
        // the first part is announced with its turn, the lift part with the lift, the last with the arrival;
        // the 5 m part on F2 is too short to be announced
        assertEquals(3, count("speak"));
        assertTrue(has("speak 前方1[12]m右转"));
        assertTrue(has("speak 前方请乘电梯"));
        assertTrue(has("speak 前方\\d+m到达终点"));
        // Top texts name the first part with its turn, the 5 or 6 m to the lift with type 1, and
        // the last 5 m going straight on.
        assertTrue(has("top 前行1[12]m,右转"));
        assertTrue(has("top 前行[56]m type 1"));
        assertTrue(has("top 前行5m,继续直行"));
        // Remaining distance of 32 or 33 m, as the 33 m route has barely been started.
        assertTrue(has("bottom 剩余约3[23]米"));
        int switchAt = mEvents.indexOf("switch F2");
        // The floor switch comes after the pause and resume, and the start for F2 follows it
        // directly.
        assertTrue(switchAt > events);
        assertEquals("start F2", mEvents.get(switchAt + 1));
        // the marker ends on the route's last point
        double[] end = marker();
        double[] expected = com.midaza.huayitonglib.navi.showroute.CoordinateUtils.webMercator2lonLat(
                NavigateManagerOnlineTest.X0 + 6, NavigateManagerOnlineTest.Y0 + 27);
        assertEquals(expected[0], end[0], 1e-9);
        assertEquals(expected[1], end[1], 1e-9);
    }

    @Test
    public void stopInterruptsNothingFollowsAndARestartAnnouncesAgain() {
        assertTrue(SourceManagerOnline4String.get().setSource(ROUTE));
        ISimulateNavi<MapboxMap> navi = SimulateNaviMix4String.get();
        navi.init(RuntimeEnvironment.getApplication(), mMap, 0);
        navi.registerSimulateNaviListener(mListener);
        navi.startSimulateNavi();
        run(300);
        // scroll is called just before the stop, so the stop comes during a scroll hold.
        navi.scroll();
        navi.stopSimulateNavi();
        // Stopping reports interrupted as its last event, goes to IDLE and empties the walked-line
        // source.
        assertEquals("interrupted", mEvents.get(mEvents.size() - 1));
        assertEquals(SimulateNaviState.IDLE, navi.getState());
        assertEquals(0, ((GeoJsonSource) mMap.getSource("source-id-passed-line")).getFeatureCollection().getFeatures().size());
        int events = mEvents.size();
        run(30000);
        // Thirty seconds after the stop, no event from the stopped run arrives.
        assertEquals(events, mEvents.size());

        // started again on the same first part, its prompt is spoken again
        mEvents.clear();
        navi.startSimulateNavi();
        run(300);
        assertTrue(has("speak 前方1[12]m右转"));
        run(60000);
        // A full uninterrupted walk, kept to compare with the restarted run below.
        List<String> walk = new ArrayList<>(mEvents);
        // started once more mid-run: the new run alone goes on, the same walk, its camera on the
        // marker, as the stop came during a scroll hold
        mEvents.clear();
        navi.startSimulateNavi();
        // during the camera turn after the first 12 m
        run(3700);
        mEvents.clear();
        // Starting during the running walk must drop the old run, so only the new run's events
        // follow.
        navi.startSimulateNavi();
        run(60000);
        assertTrue("the run started again differs from the first", walk.equals(mEvents));
        double[] end = marker();
        // After the walk the camera is centred on the marker's last point.
        assertEquals(end[0], mMap.getCameraPosition().target.getLongitude(), 1e-9);
        assertEquals(end[1], mMap.getCameraPosition().target.getLatitude(), 1e-9);
    }

    @Test
    public void aFloorWithNothingToWalkEndsTheRun() {
        assertTrue(SourceManagerOnline4String.get().setSource(ROUTE_TO_LIFT));
        // The same route is given to both source managers, one for each simulator in the loop.
        SourceManagerOnline.get().setSource(ROUTE_TO_LIFT);
        for (ISimulateNavi<MapboxMap> navi : Arrays.<ISimulateNavi<MapboxMap>>asList(SimulateNaviMix4String.get(), SimulateNaviMix.get())) {
            mEvents.clear();
            navi.init(RuntimeEnvironment.getApplication(), mMap, 0);
            navi.registerSimulateNaviListener(mListener);
            navi.startSimulateNavi();
            run(30000);
            // The pattern matches "switch F2" from the string-floor simulator and "switch 2" from
            // the numeric one.
            assertTrue(has("switch F?2"));
            // Nothing is walked on F2, yet the run still finishes and goes back to IDLE.
            assertEquals("finish", mEvents.get(mEvents.size() - 1));
            assertEquals(SimulateNaviState.IDLE, navi.getState());
        }
    }

    @Test
    public void anUnregisteredListenerHearsNothingAndARunWithoutOneEnds() {
        assertTrue(SourceManagerOnline4String.get().setSource(ROUTE));
        SourceManagerOnline.get().setSource(ROUTE);
        for (ISimulateNavi<MapboxMap> navi : Arrays.<ISimulateNavi<MapboxMap>>asList(SimulateNaviMix4String.get(), SimulateNaviMix.get())) {
            navi.init(RuntimeEnvironment.getApplication(), mMap, 0);
            navi.registerSimulateNaviListener(mListener);
            // With the listener removed no event is recorded, and each run must still reach IDLE
            // within 40 s.
            navi.unregisterSimulateNaviListener(mListener);
            navi.startSimulateNavi();
            run(40000);
            assertEquals(SimulateNaviState.IDLE, navi.getState());
        }
        assertEquals(0, mEvents.size());
    }

    @Test
    public void longFloorRouteFromSourceManagerOnlineIsWalked() {
        SourceManagerOnline.get().setSource(ROUTE);
        SimulateNaviMix navi = SimulateNaviMix.get();
        navi.init(RuntimeEnvironment.getApplication(), mMap, 0);
        navi.registerSimulateNaviListener(mListener);
        navi.startSimulateNavi();
        run(40000);
        // SimulateNaviMix names floors by number, "1" and "2", where the string version uses "F1"
        // and "F2".
        assertEquals("pre 1", mEvents.get(0));
        assertEquals("start 1", mEvents.get(1));
        assertTrue(mEvents.contains("switch 2"));
        // Here the top info of the part before the lift adds the lift to 2F after its length.
        assertTrue(has("top 前行[56]m乘电梯到2F type 1"));
        assertTrue(has("speak 前方1[12]m右转"));
        assertEquals("finish", mEvents.get(mEvents.size() - 1));
    }
}
