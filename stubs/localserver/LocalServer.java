/*
 * Stand-in for the project's outside servers: the hospital list, the feedback (comment) service, the
 * building guide and POI search service, the route planning server and the BLE positioning server.
 * One small JDK HTTP server that does their work from its own data files in stubs/localserver/data/
 * (read relative to the project root): paging and keyword filter over the hospitals, feedback kept in
 * memory, guide and POI search per building, Dijkstra over its own two-floor road network, and an
 * RSSI-weighted position from the posted beacons. Coordinates of the network, POIs and beacons are
 * Web Mercator metres; centres sent to the app are lng/lat.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class LocalServer {
    public static final String TAG = LocalServer.class.getSimpleName();
    private static final String DATA_DIR = "stubs/localserver/data/";
    private static final double EARTH_RADIUS = 6378137.0;
    private static final String STYLE_PREFIX = "mapbox://styles/medguide/";
    // 未知的发射功率时按 1 米处 -59 dBm 计算
    private static final int DEFAULT_TXPOWER = -59;

    private static final List<String> sComments = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer mServer;
    private JSONArray mHospitals;
    private JSONObject mGuides;
    private JSONObject mPois;
    private JSONObject mRouteNet;
    private Map<String, JSONObject> mNodes = new HashMap<>();
    private Map<String, List<Object[]>> mAdjacency = new HashMap<>(); // node -> {to, cost, category}
    private Map<String, JSONObject> mBeacons = new HashMap<>(); // "major:minor" -> beacon

    public static LocalServer start(int port) {
        LocalServer server = new LocalServer();
        try {
            server.load();
            server.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.mServer.createContext("/", server.mHandler);
        server.mServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Feedback texts received so far (all servers in this process), oldest first.
     */
    public static List<String> getComments() {
        return sComments;
    }

    public static void main(String[] args) throws InterruptedException {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(TAG + " running at " + server.baseUrl());
        Thread.currentThread().join();
    }

    private void load() throws IOException {
        mHospitals = read("hospitals.json").getJSONArray("hospitals");
        mGuides = read("guide.json");
        mPois = read("pois.json");
        mRouteNet = read("route.json");
        for (Object o : mRouteNet.getJSONArray("nodes")) {
            JSONObject node = (JSONObject) o;
            mNodes.put(node.getString("id"), node);
            mAdjacency.put(node.getString("id"), new ArrayList<Object[]>());
        }
        for (Object o : mRouteNet.getJSONArray("edges")) {
            JSONArray edge = (JSONArray) o;
            JSONObject a = mNodes.get(edge.getString(0));
            JSONObject b = mNodes.get(edge.getString(1));
            double cost = Math.hypot(a.getDoubleValue("x") - b.getDoubleValue("x"), a.getDoubleValue("y") - b.getDoubleValue("y"));
            link(edge.getString(0), edge.getString(1), cost, 0);
        }
        for (Object o : mRouteNet.getJSONArray("connections")) {
            JSONObject c = (JSONObject) o;
            link(c.getString("from"), c.getString("to"), c.getDoubleValue("cost"), c.getIntValue("category"));
        }
        for (Object o : read("beacons.json").getJSONArray("beacons")) {
            JSONObject beacon = (JSONObject) o;
            mBeacons.put(beacon.getIntValue("major") + ":" + beacon.getIntValue("minor"), beacon);
        }
    }

    private static JSONObject read(String name) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_DIR + name)), "UTF-8");
        return JSON.parseObject(text, Feature.OrderedField);
    }

    private void link(String a, String b, double cost, int category) {
        mAdjacency.get(a).add(new Object[]{b, cost, category});
        mAdjacency.get(b).add(new Object[]{a, cost, category});
    }

    private final HttpHandler mHandler = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                String method = exchange.getRequestMethod();
                Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
                if ("GET".equals(method) && "/hospital/list/app".equals(path)) {
                    sendJson(exchange, 200, hospitalList(q));
                } else if ("POST".equals(method) && "/comment".equals(path)) {
                    sendJson(exchange, 200, comment(JSON.parseObject(body(exchange))));
                } else if ("GET".equals(method) && "/HospitalGuide/list/bdId".equals(path)) {
                    sendJson(exchange, 200, guide(q.get("bdId")));
                } else if ("GET".equals(method) && "/poi/search/hisGuide".equals(path)) {
                    sendJson(exchange, 200, poiSearch(q));
                } else if ("GET".equals(method) && "/route/plan".equals(path)) {
                    sendJson(exchange, 200, route(q));
                } else if ("POST".equals(method) && "/".equals(path)) {
                    sendJson(exchange, 200, position(JSON.parseObject(body(exchange))));
                } else if ("GET".equals(method) && path.matches("/logo/\\d+\\.png")) {
                    send(exchange, 200, "image/png", logo(Integer.parseInt(path.substring(6, path.length() - 4))));
                } else {
                    sendJson(exchange, 404, result(404, "not found"));
                }
            } catch (RuntimeException e) {
                // 参数不是数字、JSON 不合法、页码越界等
                sendJson(exchange, 400, result(400, String.valueOf(e)));
            } finally {
                exchange.close();
            }
        }
    };

    // ---------------------------------------------------------------- hospital list

    private JSONObject hospitalList(Map<String, String> q) {
        int limit = intParam(q, "limit", 10);
        int current = intParam(q, "current", 1);
        boolean f0enable = "true".equals(q.get("f0enable"));
        String keyName = q.get("keyName");
        List<JSONObject> found = new ArrayList<>();
        for (Object o : mHospitals) {
            JSONObject h = (JSONObject) o;
            if (f0enable && !h.getBooleanValue("f0enable")) {
                continue;
            }
            if (keyName != null && !h.getString("showName").contains(keyName)) {
                continue;
            }
            found.add(h);
        }
        JSONArray datas = new JSONArray();
        for (JSONObject h : page(found, current, limit)) {
            datas.add(mapData(h));
        }
        return pageResult(found.size(), datas, current, limit);
    }

    /**
     * One hospital in the form of MapDataBean, its floors as FloorDtoListBean.
     */
    private JSONObject mapData(JSONObject h) {
        String bdId = h.getString("bdId");
        double lng = h.getDoubleValue("lng");
        double lat = h.getDoubleValue("lat");
        JSONArray floors = new JSONArray();
        JSONArray hFloors = h.getJSONArray("floors");
        for (int i = 0; i < hFloors.size(); i++) {
            JSONObject f = hFloors.getJSONObject(i);
            String mapId = bdId + "_" + f.getString("name");
            JSONObject floor = new JSONObject(true);
            floor.put("floorAddress", f.getString("name"));
            floor.put("name", f.getString("name"));
            floor.put("style", STYLE_PREFIX + mapId);
            floor.put("seq", i + 1);
            floor.put("flId", f.getString("flId"));
            floor.put("nameEn", f.getString("name"));
            floor.put("mapId", mapId);
            floor.put("altitude", f.getIntValue("altitude"));
            floor.put("bdId", bdId);
            floor.put("center", point(lng, lat));
            floor.put("maxZoom", 21);
            floor.put("minZoom", 16);
            floor.put("zoom", 18);
            floor.put("bounds", JSON.parseArray("[[" + deg(lng - 0.002) + "," + deg(lat - 0.0015) + "],["
                    + deg(lng + 0.002) + "," + deg(lat + 0.0015) + "]]"));
            floors.add(floor);
        }
        JSONObject data = new JSONObject(true);
        data.put("id", h.getIntValue("id"));
        data.put("logoPath", baseUrl() + "/logo/" + h.getIntValue("id") + ".png");
        data.put("showName", h.getString("showName"));
        data.put("styleUrl", STYLE_PREFIX + bdId);
        data.put("bdId", bdId);
        data.put("locationPort", h.getIntValue("locationPort"));
        data.put("showType", 1);
        data.put("defaultFloorId", h.getString("defaultFloorId"));
        data.put("floorDtoList", floors);
        return data;
    }

    // ---------------------------------------------------------------- comment

    private JSONObject comment(JSONObject body) {
        String text = body.getString("commentText");
        if (text == null || text.trim().isEmpty()) {
            return result(500, "评论内容不能为空");
        }
        sComments.add(text);
        return result(200, "success");
    }

    // ---------------------------------------------------------------- building guide

    private JSONObject guide(String bdId) {
        if (findHospital(bdId) == null) {
            return result(404, "未找到该建筑");
        }
        JSONObject src = mGuides.containsKey(bdId) ? mGuides.getJSONObject(bdId) : mGuides.getJSONObject("default");
        JSONObject data = JSON.parseObject(src.toJSONString(), Feature.OrderedField);
        for (Object o : data.getJSONArray("hisFrequentDtoList")) {
            JSONObject item = (JSONObject) o;
            item.put("iconUrl", baseUrl() + item.getString("iconUrl"));
        }
        JSONObject reply = result(200, "success");
        reply.put("data", data);
        return reply;
    }

    // ---------------------------------------------------------------- POI search

    private JSONObject poiSearch(Map<String, String> q) {
        String bdId = q.get("bdId");
        String keyWord = q.containsKey("keyWord") ? q.get("keyWord") : "";
        int limit = intParam(q, "limit", 15);
        int current = intParam(q, "current", 1);
        JSONArray pois = mPois.getJSONArray(bdId);
        List<JSONObject> found = new ArrayList<>();
        if (pois != null) {
            JSONObject hospital = findHospital(bdId);
            for (int i = 0; i < pois.size(); i++) {
                JSONObject poi = pois.getJSONObject(i);
                if (poi.getString("display").contains(keyWord)) {
                    found.add(searchData(hospital, poi, i));
                }
            }
        }
        return pageResult(found.size(), new JSONArray(new ArrayList<Object>(page(found, current, limit))), current, limit);
    }

    /**
     * One POI in the form of SearchDatasBean; centre and polygon in lng/lat.
     */
    private JSONObject searchData(JSONObject hospital, JSONObject poi, int index) {
        String bdId = hospital.getString("bdId");
        JSONObject floor = null;
        for (Object o : hospital.getJSONArray("floors")) {
            if (((JSONObject) o).getString("flId").equals(poi.getString("flId"))) {
                floor = (JSONObject) o;
            }
        }
        double x = poi.getDoubleValue("x");
        double y = poi.getDoubleValue("y");
        double[] c = lngLat(x, y);
        double[] sw = lngLat(x - 3, y - 3);
        double[] ne = lngLat(x + 3, y + 3);
        JSONObject data = new JSONObject(true);
        data.put("shopNameCn", poi.getString("display"));
        data.put("display", poi.getString("display"));
        data.put("specialName", 0);
        data.put("categoryId", poi.getIntValue("categoryId"));
        data.put("roomNum", poi.getString("roomNum"));
        data.put("mapId", bdId + "_" + floor.getString("name"));
        data.put("altitude", floor.getIntValue("altitude"));
        data.put("featureId", bdId + "-poi-" + (index + 1));
        data.put("flId", floor.getString("flId"));
        data.put("bdId", bdId);
        data.put("occupied", 0);
        data.put("floorName", floor.getString("name"));
        data.put("floorCName", floor.containsKey("cname") ? floor.getString("cname") : floor.getString("name"));
        data.put("center", point(c[0], c[1]));
        JSONObject polygon = new JSONObject(true);
        polygon.put("type", "MultiPolygon");
        polygon.put("coordinates", JSON.parseArray("[[[[" + deg(sw[0]) + "," + deg(sw[1]) + "],[" + deg(ne[0]) + "," + deg(sw[1])
                + "],[" + deg(ne[0]) + "," + deg(ne[1]) + "],[" + deg(sw[0]) + "," + deg(ne[1]) + "],["
                + deg(sw[0]) + "," + deg(sw[1]) + "]]]]"));
        data.put("polygon", polygon);
        return data;
    }

    // ---------------------------------------------------------------- route planning

    /**
     * Shortest path between the nodes nearest to start and end, one feature per two-point segment
     * (Web Mercator metres). The segments touching a floor connection carry floorAddress, altitude
     * and category, which marks them as connections for SourceManagerOnline(4String).
     */
    private JSONObject route(Map<String, String> q) {
        JSONObject reply = new JSONObject(true);
        reply.put("type", "FeatureCollection");
        JSONArray features = new JSONArray();
        reply.put("features", features);
        String startFloor = q.get("startFloor");
        String endFloor = q.get("endFloor");
        boolean numeric = startFloor.matches("-?\\d+") && endFloor.matches("-?\\d+");
        String from = nearestNode(findFloor(startFloor), Double.parseDouble(q.get("startX")), Double.parseDouble(q.get("startY")));
        String to = nearestNode(findFloor(endFloor), Double.parseDouble(q.get("endX")), Double.parseDouble(q.get("endY")));
        List<String> path = shortestPath(from, to);
        if (path == null) {
            return reply;
        }
        // 楼层切换（连接边）前后的两段路是连接线
        int pendingCategory = 0;
        JSONObject last = null;
        for (int i = 0; i + 1 < path.size(); i++) {
            JSONObject a = mNodes.get(path.get(i));
            JSONObject b = mNodes.get(path.get(i + 1));
            if (!a.getString("floor").equals(b.getString("floor"))) {
                pendingCategory = categoryBetween(path.get(i), path.get(i + 1));
                if (last != null) {
                    markConnection(last, pendingCategory);
                }
                continue;
            }
            JSONObject floor = findFloor(a.getString("floor"));
            JSONObject properties = new JSONObject(true);
            properties.put("floor", floor.getString("id"));
            properties.put("altitude", floor.getIntValue("altitude"));
            if (numeric) {
                properties.put("planar_graph", floor.getLongValue("planarGraph"));
            }
            JSONObject feature = new JSONObject(true);
            feature.put("type", "Feature");
            feature.put("geometry", JSON.parseObject("{\"type\":\"LineString\",\"coordinates\":[["
                    + m(a.getDoubleValue("x")) + "," + m(a.getDoubleValue("y")) + "],["
                    + m(b.getDoubleValue("x")) + "," + m(b.getDoubleValue("y")) + "]]}", Feature.OrderedField));
            feature.put("properties", properties);
            if (pendingCategory != 0) {
                markConnection(feature, pendingCategory);
                pendingCategory = 0;
            }
            features.add(feature);
            last = feature;
        }
        return reply;
    }

    private void markConnection(JSONObject feature, int category) {
        JSONObject properties = feature.getJSONObject("properties");
        properties.put("floorAddress", findFloor(properties.getString("floor")).getString("floorAddress"));
        properties.put("category", category);
    }

    /**
     * A floor by its String id, or by its numeric planar graph id.
     */
    private JSONObject findFloor(String id) {
        for (Object o : mRouteNet.getJSONArray("floors")) {
            JSONObject floor = (JSONObject) o;
            if (floor.getString("id").equals(id) || String.valueOf(floor.getLongValue("planarGraph")).equals(id)) {
                return floor;
            }
        }
        return null;
    }

    private String nearestNode(JSONObject floor, double x, double y) {
        String nearest = null;
        double best = Double.MAX_VALUE;
        if (floor == null) {
            return null;
        }
        for (JSONObject node : mNodes.values()) {
            if (!node.getString("floor").equals(floor.getString("id"))) {
                continue;
            }
            double d = Math.hypot(node.getDoubleValue("x") - x, node.getDoubleValue("y") - y);
            if (d < best) {
                best = d;
                nearest = node.getString("id");
            }
        }
        return nearest;
    }

    /**
     * Dijkstra; null when either end is missing or the two are not connected.
     */
    private List<String> shortestPath(String from, String to) {
        if (from == null || to == null) {
            return null;
        }
        Map<String, Double> dist = new HashMap<>();
        Map<String, String> prev = new HashMap<>();
        List<String> open = new ArrayList<>();
        dist.put(from, 0.0);
        open.add(from);
        while (!open.isEmpty()) {
            String u = open.get(0);
            for (String n : open) {
                if (dist.get(n) < dist.get(u)) {
                    u = n;
                }
            }
            open.remove(u);
            if (u.equals(to)) {
                break;
            }
            for (Object[] edge : mAdjacency.get(u)) {
                String v = (String) edge[0];
                double d = dist.get(u) + (Double) edge[1];
                if (!dist.containsKey(v) || d < dist.get(v)) {
                    if (!dist.containsKey(v)) {
                        open.add(v);
                    }
                    dist.put(v, d);
                    prev.put(v, u);
                }
            }
        }
        if (!dist.containsKey(to)) {
            return null;
        }
        List<String> path = new ArrayList<>();
        for (String n = to; n != null; n = prev.get(n)) {
            path.add(0, n);
        }
        return path;
    }

    private int categoryBetween(String a, String b) {
        for (Object[] edge : mAdjacency.get(a)) {
            if (edge[0].equals(b)) {
                return (Integer) edge[2];
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- positioning

    /**
     * RSSI-weighted centre of the known beacons on the floor that hears them best; weight is the
     * inverse of the distance estimated from rssi and txpower. No known beacon: empty floor and x 0,
     * which the SDK treats as an invalid position.
     */
    private JSONObject position(JSONObject body) {
        Map<String, double[]> sums = new HashMap<>(); // floor -> {weight, weight*x, weight*y, weight*distance}
        String bestFloor = "";
        for (Object o : body.getJSONArray("ble")) {
            JSONObject ble = (JSONObject) o;
            JSONObject beacon = mBeacons.get(ble.getString("mac"));
            if (beacon == null) {
                continue;
            }
            int tx = ble.getIntValue("txpower") == 0 ? DEFAULT_TXPOWER : ble.getIntValue("txpower");
            double distance = Math.pow(10, (tx - ble.getIntValue("rssi")) / 20.0);
            double w = 1 / distance;
            String floor = beacon.getString("floor");
            if (!sums.containsKey(floor)) {
                sums.put(floor, new double[4]);
            }
            double[] s = sums.get(floor);
            s[0] += w;
            s[1] += w * beacon.getDoubleValue("x");
            s[2] += w * beacon.getDoubleValue("y");
            s[3] += w * distance;
            if (bestFloor.isEmpty() || s[0] > sums.get(bestFloor)[0]) {
                bestFloor = floor;
            }
        }
        JSONObject reply = new JSONObject(true);
        reply.put("user", body.getString("userid"));
        reply.put("floor", bestFloor);
        double[] s = bestFloor.isEmpty() ? new double[]{1, 0, 0, 0} : sums.get(bestFloor);
        reply.put("x", m(s[1] / s[0]));
        reply.put("y", m(s[2] / s[0]));
        reply.put("dr", m(s[3] / s[0]));
        return reply;
    }

    // ---------------------------------------------------------------- logo

    private static byte[] logo(int n) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((n * 47 % 360) / 360f, 0.55f, 0.85f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject findHospital(String bdId) {
        for (Object o : mHospitals) {
            if (((JSONObject) o).getString("bdId").equals(bdId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int current, int limit) {
        int from = (current - 1) * limit;
        return all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()));
    }

    /**
     * {"code":200,"message":"success","data":{"total":N,"datas":[...],"lastPage":bool}}
     */
    private static JSONObject pageResult(int total, JSONArray datas, int current, int limit) {
        JSONObject data = new JSONObject(true);
        data.put("total", total);
        data.put("datas", datas);
        data.put("lastPage", current * limit >= total);
        JSONObject reply = result(200, "success");
        reply.put("data", data);
        return reply;
    }

    private static JSONObject result(int code, String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    private static JSONObject point(double lng, double lat) {
        JSONObject center = new JSONObject(true);
        center.put("type", "Point");
        center.put("coordinates", JSON.parseArray("[" + deg(lng) + "," + deg(lat) + "]"));
        return center;
    }

    private static double[] lngLat(double x, double y) {
        return new double[]{Math.toDegrees(x / EARTH_RADIUS),
                Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2)};
    }

    // degrees to 7 places, metres to 2 places, written without an exponent
    private static BigDecimal deg(double v) {
        return new BigDecimal(v).setScale(7, RoundingMode.HALF_UP);
    }

    private static BigDecimal m(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP);
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        return q.containsKey(key) ? Integer.parseInt(q.get(key)) : def;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        send(exchange, status, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
