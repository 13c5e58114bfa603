/*
 * Robolectric tests that plan routes offline over the bundled road network with PlanRouteMix in
 * local mode, then check the Route, the per-floor sources SourceManager keeps, what showNaviRoute
 * puts on the map, NavigateManager's snapping and the two simulators' walks. setUp must idle the
 * main looper before init, because getMapAsync delivers the map only then. Every test asserts
 * right after planRoute without idling, so local planning reports to the listener before planRoute
 * returns. plan clears the last result first, so each assertion sees only the newest call.
 * planMainRoute and RecordingListener are shared by the simulation tests.
 */
package com.midaza.huayitonglib.navi.onlineroute;

import android.content.Context;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;
import com.midaza.huayitonglib.navi.NavigateManager;
import com.midaza.huayitonglib.navi.NavigateUpdateListener;
import com.midaza.huayitonglib.navi.astar.navi.AStarConnectionPath;
import com.midaza.huayitonglib.navi.astar.navi.AStarPath;
import com.midaza.huayitonglib.navi.entity.ActionState;
import com.midaza.huayitonglib.navi.entity.NaviInfo;
import com.midaza.huayitonglib.navi.showroute.CoordinateUtils;
import com.midaza.huayitonglib.navi.showroute.ISimulateNavi;
import com.midaza.huayitonglib.navi.showroute.Info2Show;
import com.midaza.huayitonglib.navi.showroute.PlanRouteListener;
import com.midaza.huayitonglib.navi.showroute.Route;
import com.midaza.huayitonglib.navi.showroute.SimulateNaviListener;
import com.midaza.huayitonglib.navi.route.bean.BaseSource;
import com.midaza.huayitonglib.navi.route.bean.LaneSource;
import com.midaza.huayitonglib.navi.showroute.SourceManager;
import com.midaza.huayitonglib.navi.showroute.TopInfoBean;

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
 * Offline planning on assets/roadNet.json (Web Mercator metres from X0,Y0; floor 1 at 0 m, floor 2 at 5 m):
 * floor 1 front corridor y=0 is one-way eastward from x=0 to 60 then two-way to 120, back corridor y=30,
 * links at x=0/60/120; floor 2 corridor y=0 from 0 to 120 plus an unlinked piece at y=60; lift at x=0,
 * stairs at x=120. POI 1001 has door 101 (floor 1, x=60); POI 2001 doors 201 (x=60) and 202 (x=110) on floor 2.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanRouteMixLocalTest {
    /**
     * Origin of the road network in Web Mercator metres; every coordinate in these tests is an
     * offset from it.
     */
    static final double X0 = 11583999, Y0 = 3586231;

    /**
     * The map captured in setUp; it is null until the main looper has been idled.
     */
    private MapboxMap mMap;
    /**
     * The last route handed to onSuccess; plan resets it to null, so after a failed plan it stays
     * null.
     */
    private Route mRoute;
    /**
     * The last error code from onError, boxed so that null means no error was reported since the
     * last plan.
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
        // The callback runs only when the main looper is idled, so setting mMap here needs the
        // idle that follows.
        new MapView(context).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mMap = mapboxMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The mode is static and must be set before init and planRoute so the local calculation is
        // used.
        NavigateConfig.mode = NavigateConfig.MODE_CALC_LOCAL;
        // With null as the road network name the planner reads the network described above; the
        // failure test passes a name instead.
        PlanRouteMix.get().init(context, mMap, null, 0, null);
        PlanRouteMix.get().registerPlanRouteListener(mListener);
    }

    /**
     * Takes metre offsets from X0,Y0, turns them into longitude and latitude for planRoute, and
     * optionally a POI feature for either end.
     */
    private void plan(double fx, double fy, long fromFloor, Feature fromPoi, double tx, double ty, long toFloor, Feature toPoi) {
        mRoute = null;
        mError = null;
        double[] from = CoordinateUtils.webMercator2lonLat(X0 + fx, Y0 + fy);
        double[] to = CoordinateUtils.webMercator2lonLat(X0 + tx, Y0 + ty);
        PlanRouteMix.get().planRoute(from[0], from[1], fromFloor, fromPoi, to[0], to[1], toFloor, toPoi);
    }

    /**
     * Builds a feature that carries only the numeric "id" property; its point at (0,0) is never
     * where the route goes, since known ids route to their doors and unknown ids fall back to the
     * coordinates given to plan.
     */
    static Feature poi(long id) {
        Feature feature = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(0, 0)));
        feature.addNumberProperty("id", id);
        return feature;
    }

    /**
     * Compares a longitude and latitude with the point dx,dy metres from the origin, to within
     * 1e-9 degrees.
     */
    private static void assertAt(double dx, double dy, double lng, double lat) {
        double[] expected = CoordinateUtils.webMercator2lonLat(X0 + dx, Y0 + dy);
        assertEquals(expected[0], lng, 1e-9);
        assertEquals(expected[1], lat, 1e-9);
    }

    /** From (50,-6) on floor 1 to (10,-6) on floor 2; both snap 6 m onto the front corridors. */
    static void planMainRoute(PlanRouteMixLocalTest test) {
        test.plan(50, -6, 1, null, 10, -6, 2, null);
    }

    @Test
    public void shortestRouteTakesTheDetourAroundTheOneWayLaneAndIsHeldPerFloor() {
        planMainRoute(this);
        assertNull(mError);
        // west to the lift is one-way against us (would be 60); east 10, north 30, west 60, south 30, lift,
        // east 10 = 140, cheaper than the stairs way (10 + 60 + 60 + 50 = 180)
        assertEquals(140, mRoute.getDistance(), 1e-6);
        List<LatLng> latLngs = mRoute.getLatlngs();
        // The route starts at (50,0), the point 6 m north of the given start where it meets the
        // front corridor, not at (50,-6).
        assertAt(50, 0, latLngs.get(0).getLongitude(), latLngs.get(0).getLatitude());
        LatLng last = latLngs.get(latLngs.size() - 1);
        assertAt(10, 0, last.getLongitude(), last.getLatitude());

        // Six parts: east, north, west and south on floor 1, the lift at index 4, then 10 m east
        // on floor 2.
        List<AStarPath> routes = SourceManager.get().getOriginalRoutes();
        assertEquals(6, routes.size());
        assertEquals(24091000, ((AStarConnectionPath) routes.get(4)).getCategoryId());
        // The lift part carries the height of floor 2, 5 m, as given by the road network.
        assertEquals(5, routes.get(4).getAltitude(), 0);

        SourceManager sourceManager = SourceManager.get();
        // Floors are listed in the order the route visits them.
        assertEquals(Arrays.asList(1L, 2L), sourceManager.getFloorIdList());
        // The four floor 1 parts give four lane features; floor 2 has its single eastward part.
        assertEquals(4, sourceManager.getLaneSource2Display(1).getFeatures().size());
        assertEquals(1, sourceManager.getLaneSource2Display(2).getFeatures().size());
        // On both floors the one connection feature is the lift point at x=0.
        for (long floor = 1; floor <= 2; floor++) {
            List<Feature> lifts = sourceManager.getConnectionSource2Display(floor).getFeatures();
            assertEquals(1, lifts.size());
            Position lift = ((Point) lifts.get(0).getGeometry()).getCoordinates();
            assertAt(0, 0, lift.getLongitude(), lift.getLatitude());
        }

        // the other way the one-way lane may be used: lift, then east 50 along it
        plan(10, -6, 2, null, 50, -6, 1, null);
        // From (10,0) on floor 2: west 10 to the lift, then east 50 on floor 1 to (50,0), 10 + 50
        // = 60.
        assertEquals(60, mRoute.getDistance(), 1e-6);
    }

    @Test
    public void showNaviRouteDrawsEachFloorsPart() {
        planMainRoute(this);
        for (long floor = 1; floor <= 2; floor++) {
            // Each call replaces the "sourceid-route" source with that floor's lanes, so the map
            // holds one floor at a time.
            PlanRouteMix.get().showNaviRoute(floor);
            assertEquals(SourceManager.get().getLaneSource2Display(floor).toJson(), source("sourceid-route").toJson());
            assertEquals(1, source("sourceid-connection").getFeatures().size());
        }
        // Floor 2 was shown last, so the route source holds its one line.
        assertEquals(1, source("sourceid-route").getFeatures().size());
    }

    @Test
    public void aRouteEndingOnAConnectionHasItsLength() {
        // east 10, north 30, west 60, south 30 to the lift, which is the end on floor 2
        plan(50, -6, 1, null, 0, 0, 2, null);
        // The floor 2 part starts and ends at the lift and adds nothing: 10 + 30 + 60 + 30 = 130.
        assertEquals(130, mRoute.getDistance(), 1e-6);
    }

    private FeatureCollection source(String id) {
        // Fails with a cast or null error if showNaviRoute has not yet added a source with this
        // id.
        return ((GeoJsonSource) mMap.getSource(id)).getFeatureCollection();
    }

    @Test
    public void poiFeaturesStartAndEndAtTheirDoors() {
        // plain point (90,-8) on floor 2 snaps to (90,0): east 10 + 60, stairs, west 30 = 100
        plan(50, -6, 1, null, 90, -8, 2, null);
        assertEquals(100, mRoute.getDistance(), 1e-6);
        // POI 2001: its door 202 beside the stairs is the cheapest end (10 + 60, stairs, 10)
        plan(50, -6, 1, null, 90, -8, 2, poi(2001));
        // 10 east to x=60, 60 east to the stairs at x=120, stairs, then 10 west to door 202 at
        // x=110: 80.
        assertEquals(80, mRoute.getDistance(), 1e-6);
        // POI 1001 starts at its door 101 (x=60)
        plan(50, -6, 1, poi(1001), 90, -8, 2, poi(2001));
        // Starting at door 101 drops the first 10 m: 60 east to the stairs and 10 west to door
        // 202.
        assertEquals(70, mRoute.getDistance(), 1e-6);
        // an id the road net does not know falls back to the coordinates
        plan(50, -6, 1, poi(7), 90, -8, 2, null);
        // Unknown id 7: the start stays at (50,0) on the corridor, giving the same 100 as the
        // plain-point plan.
        assertEquals(100, mRoute.getDistance(), 1e-6);
    }

    @Test
    public void offNetworkOrUnreachablePointsReachOnError() {
        // 100 m south of every lane
        plan(50, -100, 1, null, 10, -6, 2, null);
        assertNull(mRoute);
        // Off-network, a missing floor and an unreachable lane all report the same code 1000 and
        // no route.
        assertEquals(Integer.valueOf(1000), mError);
        // floor 3 has no lanes
        plan(50, -6, 1, null, 10, -6, 3, null);
        assertEquals(Integer.valueOf(1000), mError);
        // the piece at y=60 on floor 2 is linked to nothing
        plan(50, -6, 1, null, 30, 62, 2, null);
        assertNull(mRoute);
        assertEquals(Integer.valueOf(1000), mError);
        // planned on the road network the caller names; none by that name is in the assets
        PlanRouteMix.get().init(RuntimeEnvironment.getApplication(), mMap, "noRoadNet.json", 0, null);
        PlanRouteMix.get().registerPlanRouteListener(mListener);
        planMainRoute(this);
        assertNull(mRoute);
        assertEquals(Integer.valueOf(1000), mError);
    }

    @Test
    public void eachVisitOfAFloorIsKeptApartAndHandedOutAgainAfterAReset() {
        // Three lane sources on floors 1, 2 and 1: floor 1 is visited twice, each visit a
        // one-feature collection.
        List<BaseSource> sources = new ArrayList<>();
        for (long floor : new long[]{1, 2, 1}) {
            LaneSource lane = new LaneSource();
            lane.setFloorId(floor);
            lane.featureCollection = FeatureCollection.fromFeatures(new ArrayList<>(Arrays.asList(poi(floor))));
            lane.setRoutes(new ArrayList<AStarPath>());
            lane.setLatLngs(new ArrayList<LatLng>());
            sources.add(lane);
        }
        SourceManager sourceManager = SourceManager.get();
        sourceManager.setSource(sources);
        // The display source for floor 1 merges both visits, so it holds two features.
        assertEquals(2, sourceManager.getLaneSource2Display(1).getFeatures().size());
        for (int run = 0; run < 2; run++) {
            // Each reset rewinds the hand-out: the two floor 1 visits come back in turn, then
            // null; the second loop run shows the reset restores them.
            sourceManager.resetNaviSourceIndex();
            assertEquals(1, sourceManager.getFeatureCollection2SimulateNavi(1).getFeatures().size());
            assertEquals(1, sourceManager.getFeatureCollection2SimulateNavi(1).getFeatures().size());
            assertNull(sourceManager.getFeatureCollection2SimulateNavi(1));
        }
    }

    @Test
    public void navigateManagerSnapsFixesAndNamesNextActionAndFloorChange() {
        planMainRoute(this);
        NavigateManager navigateManager = new NavigateManager();
        final NaviInfo[] info = new NaviInfo[1];
        navigateManager.setNavigateUpdateListener(new NavigateUpdateListener() {
            @Override
            public void onNavigateUpdate(NaviInfo naviInfo) {
                info[0] = naviInfo;
            }
        });
        // The six route parts give five part infos here.
        navigateManager.setAStarPath(SourceManager.get().getOriginalRoutes());
        assertEquals(5, navigateManager.getPartInfos().size());

        // 3 m off the back corridor, walking west; next the link south is a left turn
        navigateManager.updatePosition(1, X0 + 30, Y0 + 33, 0);
        assertEquals(X0 + 30, info[0].getOnLineX(), 1e-6);
        assertEquals(Y0 + 30, info[0].getOnLineY(), 1e-6);
        assertEquals(30, info[0].getRemainLength(), 1e-6);
        assertEquals(70, info[0].getTotalRemainLength(), 1e-6);
        assertEquals(ActionState.ACTION_TURN_LEFT, info[0].getNextAction());
        // The tip names the 30 m still to walk and the left turn that follows.
        assertEquals("直行30米后左转", info[0].getNaviTip());

        // on the link to the lift: floor change by lift next
        navigateManager.updatePosition(1, X0 + 2, Y0 + 10, 0);
        assertEquals(ActionState.CHANGE_FLOOR, info[0].getNextAction());
        assertEquals(24091000, info[0].getAdsorbPart().getEndCategoryId());
        assertEquals(20, info[0].getTotalRemainLength(), 1e-6);
        assertEquals(4, info[0].getPassedNodeArray().size());

        // On floor 2, (5,1) snaps to (5,0), 5 m short of the end at (10,0), so arriving is the
        // next action.
        navigateManager.updatePosition(2, X0 + 5, Y0 + 1, 0);
        assertEquals(ActionState.ACTION_ARRIVE, info[0].getNextAction());
        assertEquals(5, info[0].getTotalRemainLength(), 1e-6);

        // a fix on a floor the route does not visit is ignored
        info[0] = null;
        // Floor 3 is not on the route, so the listener is not called and info stays null.
        navigateManager.updatePosition(3, X0 + 5, Y0 + 1, 0);
        assertNull(info[0]);
    }

    @Test
    public void simulateNaviMixWalksTheRouteToFinishAcrossFloors() {
        RecordingListener listener = walkMainRoute(SimulateNaviMix.get());
        // The top info of the lift part ends with the text for taking the lift to 2F; the list is
        // printed if it is missing.
        assertTrue(listener.tops.toString(), listener.hasTop("乘电梯到2F"));
    }

    @Test
    public void simulateNaviMix4StringWalksAnOfflineRouteToFinishAcrossFloors() {
        walkMainRoute(SimulateNaviMix4String.get());
    }

    /**
     * Drives either simulator through ISimulateNavi on the main route and checks the common
     * outcome: starts on floors "1" then "2", one switch to "2", a floor change on the way,
     * arrival last and the simulator idle again.
     */
    private RecordingListener walkMainRoute(ISimulateNavi<MapboxMap> simulateNavi) {
        planMainRoute(this);
        simulateNavi.init(RuntimeEnvironment.getApplication(), mMap, 0);
        RecordingListener listener = new RecordingListener();
        simulateNavi.registerSimulateNaviListener(listener);
        simulateNavi.startSimulateNavi();
        listener.runToFinish();
        assertEquals(Arrays.asList("1", "2"), listener.starts);
        assertEquals(Arrays.asList("2"), listener.switches);
        assertTrue(listener.actions.contains(ActionState.CHANGE_FLOOR));
        assertEquals(ActionState.ACTION_ARRIVE, listener.actions.get(listener.actions.size() - 1));
        assertTrue(simulateNavi.isIdle());
        return listener;
    }

    /** Records a simulation; runToFinish advances the main looper until onFinish (bounded). */
    public static class RecordingListener implements SimulateNaviListener {
        public final List<String> starts = new ArrayList<>();
        public final List<String> switches = new ArrayList<>();
        public final List<String> tops = new ArrayList<>();
        public final List<ActionState> actions = new ArrayList<>();
        public boolean finished;

        public void runToFinish() {
            // Advances main-looper time one second per step, at most 300 steps, stopping as soon
            // as onFinish has run.
            for (int i = 0; i < 300 && !finished; i++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            assertTrue(finished);
        }

        /**
         * Checks whether any recorded top info ends with the given text.
         */
        public boolean hasTop(String end) {
            for (String top : tops) {
                if (top.endsWith(end)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onStart(String message) {
            starts.add(message);
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        @Override
        public boolean onSwitchFloor(String floor2Switch) {
            switches.add(floor2Switch);
            return true;
        }

        @Override
        public void onTopInfo(TopInfoBean info) {
            tops.add(info.getTopInfo());
        }

        @Override
        public void onActionState(ActionState state) {
            actions.add(state);
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onInfo(Info2Show info2Show) {
        }

        @Override
        public void onSpeak(String message) {
        }

        @Override
        public void onPre(String message) {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onInterrupted() {
        }

        @Override
        public void onBottomInfo(String information) {
        }
    }
}
