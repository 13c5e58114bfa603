/*
 * Loads a road network from an asset once, in the constructor, into maps keyed by planar graph,
 * vertex key, door and POI, and answers every navigation call against that shared graph. A call
 * takes its start and goal vertices from POI doors that lie on the network, or else snaps the
 * coordinates to the nearest lane. Points snapped into the middle of a segment get temporary edges
 * in a map built for that call only, so they are never added to the loaded vertices. A-star then
 * searches with cost = weight + |altitude step| and a straight-line estimate, and the listener is
 * told exactly once per call. A failed asset read is only logged and leaves the maps empty, so
 * every later call reports START_OFF_NETWORK.
 */
package com.midaza.huayitonglib.navi.route;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mapbox.services.commons.geojson.Feature;
import com.midaza.huayitonglib.navi.astar.ST_Snap;
import com.midaza.huayitonglib.navi.astar.model.PoiInfo;
import com.midaza.huayitonglib.navi.astar.model.graph.Door;
import com.midaza.huayitonglib.navi.astar.model.path.Direction;
import com.midaza.huayitonglib.navi.astar.navi.AStar;
import com.midaza.huayitonglib.navi.astar.navi.AStarConnectionPath;
import com.midaza.huayitonglib.navi.astar.navi.AStarLanePath;
import com.midaza.huayitonglib.navi.astar.navi.AStarPath;
import com.midaza.huayitonglib.navi.astar.navi.AStarVertex;
import com.midaza.huayitonglib.navi.astar.navi.G;
import com.midaza.huayitonglib.navi.astar.navi.H;
import com.midaza.huayitonglib.navi.astar.navi.NaviConstants;
import com.midaza.huayitonglib.navi.route.bean.BaseSource;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.operation.distance.DistanceOp;
import com.vividsolutions.jts.operation.distance.GeometryLocation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线路径计算：从 assets 读入路网（各平面图的路线、单双向，平面图之间的垂直联），
 * 把起终点吸附到所在平面图最近的路线上，用 A星算出路线，经 RouteUtils 按楼层组装后交给监听。
 * 坐标为 Web Mercator（米）。计算在调用线程上同步完成。
 */
public class MapBoxNavigateManager implements INavigateManager<BaseSource> {

    public static final String TAG = MapBoxNavigateManager.class.getSimpleName();
    /**
     * 点离所在平面图最近的路线超过这个距离（米）就算不在路网上
     */
    private static final double MAX_SNAP_DISTANCE = 20;

    private GeometryFactory mGeometryFactory = new GeometryFactory();
    private Listener<BaseSource> mListener;

    // 平面图id -> 该平面图上的路线
    private Map<Long, List<Lane>> mLaneMap = new HashMap<>();
    // 平面图id -> 高度（米）
    private Map<Long, Double> mAltitudeMap = new HashMap<>();
    // 平面图id:x:y -> 路网上的点，同一坐标的点共用，路线由此相连
    private Map<String, AStarVertex> mVertexMap = new HashMap<>();
    // 门id -> 门
    private Map<Long, Door> mDoorMap = new HashMap<>();
    // POI id -> 它的门id
    private Map<Long, com.midaza.huayitonglib.navi.route.bean.Door> mPoiDoorMap = new HashMap<>();

    /**
     * 已走代价：加上这段路的长度和高度变化（只有垂直联有高度变化）
     */
    private G mG = new G() {
        @Override
        public double G(AStarVertex from, AStarPath currentPath, double altitude) {
            // The sign of altitude is dropped, so a climb and a descent of the same height cost
            // the same: G 10, weight 5 and altitude -4 give 19.
            return from.getG() + currentPath.getWeight() + Math.abs(altitude);
        }
    };

    /**
     * 估计：两点的平面直线距离，不会超过真实代价
     */
    private H mH = new H() {
        @Override
        public double H(AStarVertex from, AStarVertex to) {
            // JTS distance is planar and ignores z, so a change of floor adds nothing to the
            // estimate.
            return from.getVertex().getShape().distance(to.getVertex().getShape());
        }
    };

    /**
     * mG and mH are declared above this line, so field initialisation order guarantees they are
     * non-null when passed here.
     */
    private AStar mAStar = new AStar(mG, mH);

    public MapBoxNavigateManager(Context context, String assetName) {
        try {
            // Reads and parses the whole network on the constructing thread.
            load(readAsset(context, assetName));
        } catch (IOException e) {
            // Only IOException is caught; malformed JSON, missing keys or unknown directions still
            // throw out of the constructor.
            Log.e(TAG, "load road net failed: " + assetName, e);
        }
    }

    @Override
    public void setNavigateListener(Listener<BaseSource> listener) {
        this.mListener = listener;
    }

    @Override
    public void navigation(double fromX, double fromY, Long fromPlanarGraph, Feature fromFeature,
                           Feature toFeature, double toX, double toY, Long toPlanarGraph) {
        // Extra edges for this call only; they go to search and are then discarded.
        Map<AStarVertex, List<AStarPath>> extraPaths = new HashMap<>();
        // 起终点：POI 有门在路网上时用它的门，否则把坐标吸附到路线上
        PoiInfo fromPoi = getPoiInfo(fromFeature, fromX, fromY, fromPlanarGraph);
        PoiInfo toPoi = getPoiInfo(toFeature, toX, toY, toPlanarGraph);
        // Doors take precedence: if any door of the POI is on the network, the coordinates are not
        // snapped at all.
        List<AStarVertex> starts = getDoorVertices(fromPoi);
        List<AStarVertex> goals = getDoorVertices(toPoi);
        SnapPoint fromSnap = null;
        SnapPoint toSnap = null;
        if (starts.isEmpty()) {
            fromSnap = snap(fromPoi);
            if (fromSnap == null) {
                notifyComplete(NavigateState.START_OFF_NETWORK, null);
                return;
            }
            // A-star receives the whole starts list, so a POI with several doors can leave by any
            // of them; goals work the same way.
            starts.add(fromSnap.vertex);
        }
        if (goals.isEmpty()) {
            toSnap = snap(toPoi);
            if (toSnap == null) {
                notifyComplete(NavigateState.END_OFF_NETWORK, null);
                return;
            }
            goals.add(toSnap.vertex);
        }
        // Always called; a null snap means that side used door vertices and needs no extra edges.
        addSnapPaths(fromSnap, toSnap, extraPaths);
        List<AStarPath> routes = mAStar.search(starts, goals, extraPaths);
        // Both a null result and an empty result are reported as NO_ROUTE.
        if (routes == null || routes.isEmpty()) {
            notifyComplete(NavigateState.NO_ROUTE, null);
            return;
        }
        notifyComplete(NavigateState.OK, routes);
    }

    private void notifyComplete(NavigateState state, List<AStarPath> routes) {
        Log.d(TAG, "navigation: " + state);
        if (mListener == null) {
            return;
        }
        if (state == NavigateState.OK) {
            // RouteUtils assembly runs only for OK; the other states pass null for both lists.
            mListener.onNavigateComplete(state, RouteUtils.handleAstarPaths(routes), routes);
        } else {
            mListener.onNavigateComplete(state, null, null);
        }
    }

    /**
     * POI 的位置、平面图和门（从路网数据里按 POI 的 "id" 属性查）；feature 为 null 时只有坐标
     */
    private PoiInfo getPoiInfo(Feature feature, double x, double y, Long planarGraphId) {
        PoiInfo poiInfo = new PoiInfo();
        // This point has no z, unlike vertex shapes, which carry the floor altitude.
        poiInfo.shape = mGeometryFactory.createPoint(new Coordinate(x, y));
        poiInfo.planarGraphId = planarGraphId;
        // A POI with no id property, or with an id not in the loaded pois, keeps null doorIds and
        // falls back to snapping; the id is cut to a long, so 12.0 gives 12.
        if (feature != null && feature.hasNonNullValueForProperty("id")) {
            com.midaza.huayitonglib.navi.route.bean.Door door =
                    mPoiDoorMap.get(feature.getNumberProperty("id").longValue());
            if (door != null) {
                poiInfo.doorIds = door.doorIds;
            }
        }
        return poiInfo;
    }

    /**
     * POI 在它所在平面图上的门
     */
    private List<AStarVertex> getDoorVertices(PoiInfo poiInfo) {
        List<AStarVertex> vertices = new ArrayList<>();
        if (poiInfo.doorIds == null) {
            return vertices;
        }
        for (Long doorId : poiInfo.doorIds) {
            Door door = mDoorMap.get(doorId);
            // Skips doors on another planar graph, so a POI with doors on several floors only uses
            // those on the requested floor; a null requested id skips all of them.
            if (door == null || !door.planarGraphId.equals(poiInfo.planarGraphId)) {
                continue;
            }
            // 门要落在路线的点上才连得上路网
            Point point = (Point) door.shape;
            // The key is built from the exact doubles, so the door must match a lane coordinate
            // exactly: 100.0 and 100.0000001 give different keys.
            AStarVertex vertex = mVertexMap.get(key(door.planarGraphId, point.getX(), point.getY()));
            if (vertex != null) {
                vertices.add(vertex);
            }
        }
        return vertices;
    }

    /**
     * 把点吸附到所在平面图最近的路线上。落在路线已有的点上（容差内）时就用那个点，
     * 否则在所在的那一段中间新建一个点，只用于本次计算。
     *
     * @return 不在路网上时为 null
     */
    private SnapPoint snap(PoiInfo poiInfo) {
        List<Lane> lanes = mLaneMap.get(poiInfo.planarGraphId);
        // A null or unknown planar graph id has no lanes and is reported as off the network.
        if (lanes == null) {
            return null;
        }
        Lane nearestLane = null;
        double minDistance = Double.MAX_VALUE;
        for (Lane lane : lanes) {
            // Scans every lane on the floor; on a tie the strict < keeps the lane loaded first.
            double distance = DistanceOp.distance(lane.line, poiInfo.shape);
            if (distance < minDistance) {
                minDistance = distance;
                nearestLane = lane;
            }
        }
        // Exactly 20 m still snaps and 20.01 m does not; nearestLane is null only when the floor
        // has an empty lane list.
        if (nearestLane == null || minDistance > MAX_SNAP_DISTANCE) {
            return null;
        }
        // Index 0 is the location on the lane, the first geometry given to DistanceOp; its segment
        // index names the pair of consecutive vertices that holds the point.
        GeometryLocation location = new DistanceOp(nearestLane.line, poiInfo.shape).nearestLocations()[0];
        Point onLine = mGeometryFactory.createPoint(location.getCoordinate());
        // The snapped coordinate feeds the key lookup below, so it must equal a loaded coordinate
        // exactly for an existing vertex to be reused.
        Coordinate snapped = ST_Snap.snap(onLine, nearestLane.line, NaviConstants.TOLERANCE).getCoordinate();

        SnapPoint snapPoint = new SnapPoint();
        snapPoint.lane = nearestLane;
        // Kept even when the point lands on a vertex, but addSnapPaths ignores it in that case.
        snapPoint.segmentIndex = location.getSegmentIndex();
        AStarVertex vertex = mVertexMap.get(key(poiInfo.planarGraphId, snapped.x, snapped.y));
        if (vertex != null) {
            snapPoint.vertex = vertex;
            snapPoint.onVertex = true;
        } else {
            // Not put into mVertexMap, so this vertex lives only for the current call and its only
            // edges are the extra paths.
            snapPoint.vertex = createVertex(poiInfo.planarGraphId, snapped.x, snapped.y);
        }
        return snapPoint;
    }

    /**
     * 吸附在一段路中间的起点接上这段的终点（双向时也接上起点），终点由这段的起点（双向时也由终点）接入；
     * 起终点在同一段上时，顺着可走的方向直接相连。
     */
    private void addSnapPaths(SnapPoint from, SnapPoint to, Map<AStarVertex, List<AStarPath>> extraPaths) {
        if (from != null && !from.onVertex) {
            addPath(extraPaths, new AStarLanePath(from.vertex, from.segmentEnd()));
            // A one-way lane can only be walked in coordinate order, so from the middle of a
            // segment only its end is reachable.
            if (from.lane.direction == Direction.TWOWAY) {
                addPath(extraPaths, new AStarLanePath(from.vertex, from.segmentStart()));
            }
        }
        if (to != null && !to.onVertex) {
            // The goal is entered from the segment start, and also from its end when the lane is
            // two-way.
            addPath(extraPaths, new AStarLanePath(to.segmentStart(), to.vertex));
            if (to.lane.direction == Direction.TWOWAY) {
                addPath(extraPaths, new AStarLanePath(to.segmentEnd(), to.vertex));
            }
        }
        // Needed because the other extra edges only reach the segment ends: on a one-way segment
        // the start point can only reach the end and the goal can only be entered from the start,
        // so without this edge no path would join them.
        if (from != null && to != null && !from.onVertex && !to.onVertex
                && from.lane == to.lane && from.segmentIndex == to.segmentIndex) {
            // The cast holds because createVertex always builds a Point.
            Point segmentStart = (Point) from.segmentStart().getVertex().getShape();
            // Compares distances from the segment start: with the start point at 3 m and the goal
            // at 7 m, 7 ≥ 3 makes it ahead; equal distances also count as ahead.
            boolean ahead = segmentStart.distance(to.vertex.getVertex().getShape())
                    >= segmentStart.distance(from.vertex.getVertex().getShape());
            if (ahead || from.lane.direction == Direction.TWOWAY) {
                addPath(extraPaths, new AStarLanePath(from.vertex, to.vertex));
            }
        }
    }

    private void addPath(Map<AStarVertex, List<AStarPath>> extraPaths, AStarPath path) {
        // Groups the extra paths by their from vertex, creating the list on first use.
        List<AStarPath> paths = extraPaths.get(path.getFrom());
        if (paths == null) {
            paths = new ArrayList<>();
            extraPaths.put(path.getFrom(), paths);
        }
        paths.add(path);
    }

    private String readAsset(Context context, String assetName) throws IOException {
        // Reads the whole asset into memory and decodes it as UTF-8; the finally block closes the
        // stream even when a read fails.
        InputStream inputStream = context.getAssets().open(assetName);
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }

    /**
     * 路网数据：planarGraphs（id、altitude、lanes：direction 和 coordinates），
     * connections（category、direction、from/to：planarGraphId 和 coordinates），
     * doors（id、planarGraphId、coordinates）和 pois（id、doorIds）
     */
    private void load(String json) {
        JSONObject root = JSON.parseObject(json);
        JSONArray planarGraphs = root.getJSONArray("planarGraphs");
        // Altitudes are loaded in a separate first pass because createVertex reads mAltitudeMap
        // while lanes are built; a lane on a graph listed later would otherwise get a null
        // altitude and fail on unboxing.
        for (int i = 0; i < planarGraphs.size(); i++) {
            JSONObject planarGraph = planarGraphs.getJSONObject(i);
            mAltitudeMap.put(planarGraph.getLong("id"), planarGraph.getDouble("altitude"));
        }
        for (int i = 0; i < planarGraphs.size(); i++) {
            JSONObject planarGraph = planarGraphs.getJSONObject(i);
            Long planarGraphId = planarGraph.getLong("id");
            List<Lane> lanes = new ArrayList<>();
            JSONArray laneArray = planarGraph.getJSONArray("lanes");
            for (int j = 0; j < laneArray.size(); j++) {
                lanes.add(createLane(planarGraphId, laneArray.getJSONObject(j)));
            }
            mLaneMap.put(planarGraphId, lanes);
        }

        // Connections are read after all lanes so their endpoints reuse lane vertices with
        // matching keys; an endpoint that matches no lane coordinate becomes a new vertex with
        // only this connection.
        JSONArray connections = root.getJSONArray("connections");
        for (int i = 0; i < connections.size(); i++) {
            JSONObject connection = connections.getJSONObject(i);
            long categoryId = connection.getLongValue("category");
            AStarVertex from = getVertex(connection.getJSONObject("from"));
            AStarVertex to = getVertex(connection.getJSONObject("to"));
            from.getPaths().add(new AStarConnectionPath(from, to, categoryId));
            // valueOf throws on unknown direction text.
            if (Direction.valueOf(connection.getString("direction")) == Direction.TWOWAY) {
                to.getPaths().add(new AStarConnectionPath(to, from, categoryId));
            }
        }

        JSONArray doorArray = root.getJSONArray("doors");
        for (int i = 0; i < doorArray.size(); i++) {
            JSONObject doorObject = doorArray.getJSONObject(i);
            JSONArray xy = doorObject.getJSONArray("coordinates");
            Door door = new Door();
            door.id = doorObject.getLong("id");
            door.planarGraphId = doorObject.getLong("planarGraphId");
            // Doors are only stored here; they are joined to the graph at query time through a
            // vertex key lookup.
            door.shape = mGeometryFactory.createPoint(new Coordinate(xy.getDoubleValue(0), xy.getDoubleValue(1)));
            mDoorMap.put(door.id, door);
        }
        // A second parse of the same text reads the pois array into bean objects.
        com.midaza.huayitonglib.navi.route.bean.Doors poiDoors =
                JSON.parseObject(json, com.midaza.huayitonglib.navi.route.bean.Doors.class);
        for (com.midaza.huayitonglib.navi.route.bean.Door poi : poiDoors.pois) {
            // A later entry with the same POI id replaces an earlier one.
            mPoiDoorMap.put(poi.id, poi);
        }
        Log.d(TAG, "load: " + mLaneMap.size() + " planar graphs, " + mVertexMap.size() + " vertices, "
                + mDoorMap.size() + " doors");
    }

    /**
     * 一条路线：相邻两点之间各一段，单向时只能沿坐标顺序走
     */
    private Lane createLane(Long planarGraphId, JSONObject laneObject) {
        Lane lane = new Lane();
        lane.direction = Direction.valueOf(laneObject.getString("direction"));
        JSONArray coordinates = laneObject.getJSONArray("coordinates");
        // The same points go into the LineString used for distance and into vertices used for
        // edges, in the same order, so segment i of the line runs from vertex i to vertex i+1,
        // which snap relies on.
        Coordinate[] lineCoordinates = new Coordinate[coordinates.size()];
        for (int i = 0; i < coordinates.size(); i++) {
            JSONArray xy = coordinates.getJSONArray(i);
            lineCoordinates[i] = new Coordinate(xy.getDoubleValue(0), xy.getDoubleValue(1));
            // Lanes that share a coordinate share its vertex, which is how separate lanes join.
            lane.vertices.add(getVertex(planarGraphId, xy.getDoubleValue(0), xy.getDoubleValue(1)));
        }
        lane.line = mGeometryFactory.createLineString(lineCoordinates);
        // n points give n-1 edges, added in coordinate order, plus reverse edges on two-way lanes.
        for (int i = 0; i < lane.vertices.size() - 1; i++) {
            AStarVertex from = lane.vertices.get(i);
            AStarVertex to = lane.vertices.get(i + 1);
            from.getPaths().add(new AStarLanePath(from, to));
            if (lane.direction == Direction.TWOWAY) {
                to.getPaths().add(new AStarLanePath(to, from));
            }
        }
        return lane;
    }

    private AStarVertex getVertex(JSONObject object) {
        JSONArray xy = object.getJSONArray("coordinates");
        return getVertex(object.getLong("planarGraphId"), xy.getDoubleValue(0), xy.getDoubleValue(1));
    }

    private AStarVertex getVertex(Long planarGraphId, double x, double y) {
        String key = key(planarGraphId, x, y);
        // The same key always returns the same vertex, so crossings and connection endpoints join
        // the lanes.
        AStarVertex vertex = mVertexMap.get(key);
        if (vertex == null) {
            vertex = createVertex(planarGraphId, x, y);
            mVertexMap.put(key, vertex);
        }
        return vertex;
    }

    /**
     * 点的 z 为所在平面图的高度
     */
    private AStarVertex createVertex(Long planarGraphId, double x, double y) {
        // Requires the planar graph's altitude to be loaded; a missing entry throws
        // NullPointerException when it is unboxed.
        Point point = mGeometryFactory.createPoint(new Coordinate(x, y, mAltitudeMap.get(planarGraphId)));
        return new AStarVertex(new AStarVertex.Vertex(point, planarGraphId));
    }

    private static String key(Long planarGraphId, double x, double y) {
        // Uses the default text form of each number: planar graph 7, x 100.5 and y 200 give
        // "7:100.5:200.0".
        return planarGraphId + ":" + x + ":" + y;
    }

    /**
     * line and vertices hold the same points in the same order.
     */
    private static class Lane {
        LineString line;
        Direction direction;
        List<AStarVertex> vertices = new ArrayList<>();
    }

    /**
     * 吸附结果：路网上的点（已有的，或在 lane 的第 segmentIndex 段中间新建的）
     */
    private static class SnapPoint {
        AStarVertex vertex;
        boolean onVertex;
        Lane lane;
        int segmentIndex;

        AStarVertex segmentStart() {
            // segmentIndex counts segments from 0, so segment i runs from vertex i to vertex i+1.
            return lane.vertices.get(segmentIndex);
        }

        AStarVertex segmentEnd() {
            return lane.vertices.get(segmentIndex + 1);
        }
    }
}
