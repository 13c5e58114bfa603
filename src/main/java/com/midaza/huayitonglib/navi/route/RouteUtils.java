/*
 * Turns an ordered list of A* path segments into map sources. Each run of lane segments becomes
 * one LaneSource, with a GeoJSON line collection, a floor id, the run's distance, the segments and
 * the lat/lng points. Each connection segment becomes a ConnectionSource with two point features
 * and its from and to floor ids. The working state lives in static fields that getLineFeature
 * updates and handleAstarPaths resets and flushes, so calls must not overlap. The returned list is
 * the same static list, cleared on the next call that gets a non-empty input.
 */
package com.midaza.huayitonglib.navi.route;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.models.Position;
import com.midaza.huayitonglib.navi.astar.navi.AStarConnectionPath;
import com.midaza.huayitonglib.navi.astar.navi.AStarLanePath;
import com.midaza.huayitonglib.navi.astar.navi.AStarPath;
import com.midaza.huayitonglib.navi.astar.navi.AStarVertex;
import com.midaza.huayitonglib.navi.route.bean.BaseSource;
import com.midaza.huayitonglib.navi.route.bean.ConnectionSource;
import com.midaza.huayitonglib.navi.route.bean.LaneSource;
import com.midaza.huayitonglib.navi.showroute.CoordinateUtils;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.util.ArrayList;
import java.util.List;

public class RouteUtils {
    public static final String TAG = RouteUtils.class.getSimpleName();
    /**
     * Sum of all lane segment lengths over every floor in one call; copied into
     * LaneSource.totalDistance after the loop.
     */
    private static double totalDistance;

    private static List<BaseSource> sources = new ArrayList<>();
    /**
     * Endpoints of the current lane run, two per segment, so a shared vertex appears twice; handed
     * to the LaneSource and replaced by a new list on each flush.
     */
    private static List<LatLng> latLngs = new ArrayList<>();


    /**
     * Length of the current lane run only; set back to 0 after each flush.
     */
    private static double distance;

    /**
     * 把astar规划路径结果组装成 BaseSource 列表，存有feature和该floor上的路线
     */
    public static List<BaseSource> handleAstarPaths(List<AStarPath> routes) {
        // Counters are reset before the null check, so they are zero even when null is returned.
        LaneSource.totalDistance = 0;
        totalDistance = 0;
        distance = 0;
        latLngs.clear();
        // Null or empty input returns null, not an empty list, and leaves the sources from the
        // previous call in place.
        if (routes == null || routes.size() == 0) {
            return null;
        }
        if (!sources.isEmpty()) {
            sources.clear();
        }
        List<Feature> laneFeatures = new ArrayList<>();//pathFeature集合
        List<Feature> connectionFeatures = new ArrayList<>();
        List<AStarPath> paths = new ArrayList<>();//一个floor的A星结果
        Long fromFloorId = null;//fromFloor的Id
        for (AStarPath path : routes) {
            AStarVertex from = path.getFrom();
            AStarVertex to = path.getTo();
            // Updated for every segment, so a flushed lane run takes the floor of the connection's
            // start vertex, or, for the final run, the start vertex of its last lane segment.
            fromFloorId = from.getVertex().getPlanarGraphId();
            if (path instanceof AStarLanePath) {
                Feature feature = getLineFeature(from, to);
                laneFeatures.add(feature);
                paths.add(path);//包含了每段路的信息
            } else if (path instanceof AStarConnectionPath) {
                fromFloorId = from.getVertex().getPlanarGraphId();
                Long toFloorId = to.getVertex().getPlanarGraphId();
                //section feature
                if (laneFeatures.size() != 0) {
                    FeatureCollection featureCollection = FeatureCollection.fromFeatures(laneFeatures);
                    LaneSource laneSource = new LaneSource();
                    laneSource.featureCollection = featureCollection;
                    laneSource.setFloorId(fromFloorId);
                    // Only this run's length is stored here; totalDistance keeps growing across
                    // floors.
                    laneSource.setDistance(distance);
                    laneSource.setRoutes(paths);
                    laneSource.setLatLngs(latLngs);
                    distance = 0;
                    sources.add(laneSource);
                    laneFeatures = new ArrayList<>();
                    paths = new ArrayList<>();
                    latLngs = new ArrayList<>();
                }
                //route feature
                Feature fromFeature = getPointFeature(from);
                Feature toFeature = getPointFeature(to);
                connectionFeatures.add(fromFeature);
                connectionFeatures.add(toFeature);
                // The list holds the two points just added, so each connection yields its own
                // ConnectionSource.
                if (connectionFeatures.size() != 0) {
                    FeatureCollection featureCollection = FeatureCollection.fromFeatures(connectionFeatures);
                    ConnectionSource connectionSource = new ConnectionSource();
                    connectionSource.featureCollection = featureCollection;
                    connectionSource.setFromFloorId(fromFloorId);
                    connectionSource.setToFloorId(toFloorId);
                    sources.add(connectionSource);
                    connectionFeatures = new ArrayList<>();
                }
            }
        }
        // Lanes after the last connection, or a route with no connection at all, are flushed here.
        // LaneSource.totalDistance is set here, to the sum over all floors, also when the route
        // ends on a connection.
        LaneSource.totalDistance = totalDistance;
        if (laneFeatures.size() != 0 && fromFloorId != null) {
            FeatureCollection featureCollection = FeatureCollection.fromFeatures(laneFeatures);
            LaneSource laneSource = new LaneSource();
            laneSource.featureCollection = featureCollection;
            laneSource.setFloorId(fromFloorId);
            laneSource.setDistance(distance);
            laneSource.setRoutes(paths);
            laneSource.setLatLngs(latLngs);
            totalDistance = 0;
            distance = 0;
            sources.add(laneSource);
            laneFeatures = new ArrayList<>();
            paths = new ArrayList<>();
            latLngs = new ArrayList<>();
        }
        return sources;
    }

    /**
     * Vertex shapes are cast to JTS Points, so a non-point shape throws ClassCastException. Both
     * ends are converted from Web Mercator to lat/lng, and Position takes longitude first as
     * GeoJSON requires.
     */
    private static Feature getLineFeature(AStarVertex from, AStarVertex to) {
        List<Position> positions = new ArrayList<>();
        Point fromP = (Point) from.getVertex().getShape();
        LatLng fromLatlng = CoordinateUtils.webMercator2LatLng(fromP.getX(), fromP.getY());
        Position fromPosition = Position.fromCoordinates(fromLatlng.getLongitude(), fromLatlng.getLatitude());
        positions.add(fromPosition);
        Point toP = (Point) to.getVertex().getShape();
        LatLng toLatlng = CoordinateUtils.webMercator2LatLng(toP.getX(), toP.getY());
        Position toPositon = Position.fromCoordinates(toLatlng.getLongitude(), toLatlng.getLatitude());
        positions.add(toPositon);
        // Measured between the Web Mercator points, so the length is in projected units, not
        // converted from lat/lng.
        distance += DistanceOp.distance(fromP, toP);
        totalDistance += DistanceOp.distance(fromP, toP);
        LineString lineString = LineString.fromCoordinates(positions);
        Feature feature = Feature.fromGeometry(lineString);
        latLngs.add(fromLatlng);
        latLngs.add(toLatlng);
        return feature;
    }

    /**
     * Unlike getLineFeature, it changes no distance or point state.
     */
    private static Feature getPointFeature(AStarVertex vertex) {
        Point point = (Point) vertex.getVertex().getShape();
        LatLng latLng = CoordinateUtils.webMercator2LatLng(point.getX(), point.getY());
        Position position = Position.fromCoordinates(latLng.getLongitude(), latLng.getLatitude());
        com.mapbox.services.commons.geojson.Point point1 = com.mapbox.services.commons.geojson.Point.fromCoordinates(position);
        Feature feature = Feature.fromGeometry(point1);
        return feature;
    }
}
