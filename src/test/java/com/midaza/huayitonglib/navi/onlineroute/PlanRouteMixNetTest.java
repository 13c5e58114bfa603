/*
 * Robolectric tests of online planning: a LocalServer is started for each test and its base URL is
 * put in the "nohttp.redirect" system property before PlanRouteMix plans in network mode. The
 * answer arrives asynchronously, so plan idles the main looper until a callback fills mRoute or
 * mError, or ten seconds of real time pass. The tests check the route's points and length, what
 * showNaviRoute and clearRoute leave in the map sources, and that an empty answer and a stopped
 * server come back as different error codes. tearDown stops the server and clears the property so
 * no later test sees them.
 */
package com.midaza.huayitonglib.navi.onlineroute;

import android.content.Context;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.geojson.Point;
import com.midaza.huayitonglib.navi.showroute.CoordinateUtils;
import com.midaza.huayitonglib.navi.showroute.ErrorCode;
import com.midaza.huayitonglib.navi.showroute.PlanRouteListener;
import com.midaza.huayitonglib.navi.showroute.Route;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online route planning: PlanRouteMix asks the local route server, SourceManagerOnline4String
 * parses the answer, listeners get the Route, and each floor's lines and connection points go to
 * the map.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanRouteMixNetTest {
    // nodes F1-1 (20 m east of the lift) and F2-5 of the server's route data, Web Mercator metres
    private static final double FROM_X = 11584019, FROM_Y = 3586231, TO_X = 11584099;

    private LocalServer mServer;
    private MapboxMap mMap;
    private Route mRoute;
    private Integer mError;

    @Before
    public void setUp() {
        mServer = LocalServer.start(0);
        // Set before any planning, so requests made in this test go to this server.
        System.setProperty("nohttp.redirect", mServer.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        new MapView(context).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mMap = mapboxMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The mode is static; network mode makes planRoute query the server instead of the bundled
        // road network.
        NavigateConfig.mode = NavigateConfig.MODE_CALC_NET;
        PlanRouteMix.get().init(context, mMap, null, 0, null);
        PlanRouteMix.get().registerPlanRouteListener(new PlanRouteListener() {
            @Override
            public boolean onSuccess(Route data) {
                mRoute = data;
                return true;
            }

            @Override
            public void onError(int error) {
                mError = error;
            }
        });
    }

    @After
    public void tearDown() {
        // The failure test stops the server itself and sets the field to null, so this check
        // avoids stopping it twice.
        if (mServer != null) {
            mServer.stop();
        }
        System.clearProperty("nohttp.redirect");
    }

    /**
     * Both ends lie on the same Web Mercator y; floors are passed by name here, not as numbers.
     */
    private void plan(String fromFloor, String toFloor) {
        mRoute = null;
        mError = null;
        double[] from = CoordinateUtils.webMercator2lonLat(FROM_X, FROM_Y);
        double[] to = CoordinateUtils.webMercator2lonLat(TO_X, FROM_Y);
        PlanRouteMix.get().planRoute(from[0], from[1], fromFloor, to[0], to[1], toFloor);
        long end = System.currentTimeMillis() + 10000;
        // Ends once either callback has fired; after the deadline both fields may still be null,
        // and the test's assertions then fail.
        while (mRoute == null && mError == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test
    public void routeFromServerReachesListenerAndIsShownPerFloor() {
        plan("F1", "F2");
        assertNull(mError);
        // west 20 m to the lift on F1, then east 100 m on F2: 120 Mercator metres, shrunk by cos(lat) on the ground
        List<LatLng> latLngs = mRoute.getLatlngs();
        // Points come in pairs, each pair the two ends of one segment: 2 on F1 and 10 on F2 give
        // 12.
        assertEquals(12, latLngs.size());
        double lat = latLngs.get(0).getLatitude();
        // A Web Mercator metre is cos(latitude) ground metres, so the 120 m of the route measure
        // about 120·cos(lat).
        assertEquals(120 * Math.cos(Math.toRadians(lat)), mRoute.getDistance(), 0.2);
        double sum = 0;
        // Steps by two to add up the ground length of each segment from its pair of points.
        for (int i = 0; i < latLngs.size(); i += 2) {
            sum += latLngs.get(i).distanceTo(latLngs.get(i + 1));
        }
        assertEquals(sum, mRoute.getDistance(), 0.15);
        double[] start = CoordinateUtils.webMercator2lonLat(FROM_X, FROM_Y);
        assertEquals(start[0], latLngs.get(0).getLongitude(), 1e-9);
        assertEquals(start[1], lat, 1e-9);

        PlanRouteMix.get().showNaviRoute("F2");
        FeatureCollection lines = ((GeoJsonSource) mMap.getSource("sourceid-route")).getFeatureCollection();
        assertEquals(1, lines.getFeatures().size());
        assertEquals(10, ((LineString) lines.getFeatures().get(0).getGeometry()).getCoordinates().size());
        FeatureCollection lifts = ((GeoJsonSource) mMap.getSource("sourceid-connection")).getFeatureCollection();
        // on F2 the lift point is where the first segment starts
        Point lift = (Point) lifts.getFeatures().get(0).getGeometry();
        // The lift is at 11583999, 20 m west of the start, as the F1 part ends there.
        assertEquals(CoordinateUtils.webMercator2lonLat(11583999, FROM_Y)[0], lift.getCoordinates().getLongitude(), 1e-9);

        PlanRouteMix.get().showNaviRoute("F1");
        lines = ((GeoJsonSource) mMap.getSource("sourceid-route")).getFeatureCollection();
        // F1 holds one two-point line, the 20 m walk to the lift.
        assertEquals(2, ((LineString) lines.getFeatures().get(0).getGeometry()).getCoordinates().size());
        PlanRouteMix.get().clearRoute();
        assertEquals(0, ((GeoJsonSource) mMap.getSource("sourceid-route")).getFeatureCollection().getFeatures().size());
    }

    @Test
    public void failuresReachListenerAsErrorCodes() {
        // an unknown floor: the server finds no route, the empty answer is a parse error
        plan("F1", "F9");
        assertNull(mRoute);
        assertEquals(Integer.valueOf(ErrorCode.CODE_ERROR_PARSE), mError);

        // With the server stopped, the request fails and reports the network error code instead.
        mServer.stop();
        mServer = null;
        plan("F1", "F2");
        assertNull(mRoute);
        assertNotNull(mError);
        assertEquals(ErrorCode.CODE_ERROR_NET, mError.intValue());
    }
}
