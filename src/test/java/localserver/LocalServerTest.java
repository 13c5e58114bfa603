package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LocalServerTest {
    private LocalServer mServer;

    @Before
    public void setUp() {
        mServer = LocalServer.start(0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void hospitalListPagesFilteredHospitals() throws Exception {
        JSONObject page1 = get("/hospital/list/app?limit=10&current=1&f0enable=true").getJSONObject("data");
        JSONObject page2 = get("/hospital/list/app?limit=10&current=2&f0enable=true").getJSONObject("data");
        // one of the 15 hospitals is not enabled
        assertEquals(14, page1.getIntValue("total"));
        assertEquals(10, page1.getJSONArray("datas").size());
        assertFalse(page1.getBooleanValue("lastPage"));
        assertEquals(4, page2.getJSONArray("datas").size());
        assertTrue(page2.getBooleanValue("lastPage"));
        assertTrue(page1.getJSONArray("datas").getJSONObject(0).getString("logoPath").startsWith(mServer.baseUrl() + "/logo/"));

        JSONObject found = get("/hospital/list/app?limit=10&current=1&f0enable=true&keyName="
                + URLEncoder.encode("中医", "UTF-8")).getJSONObject("data");
        assertEquals(2, found.getIntValue("total"));
        for (Object o : found.getJSONArray("datas")) {
            assertTrue(((JSONObject) o).getString("showName").contains("中医"));
        }
        assertTrue(found.getBooleanValue("lastPage"));

        // POI search: 15 a page, keyword matched in the display name
        String search = "/poi/search/hisGuide?bdId=B1001&limit=15&keyWord=" + URLEncoder.encode("诊室", "UTF-8");
        JSONObject pois = get(search + "&current=1").getJSONObject("data");
        assertEquals(18, pois.getIntValue("total"));
        assertEquals(15, pois.getJSONArray("datas").size());
        assertFalse(pois.getBooleanValue("lastPage"));
        assertEquals(3, get(search + "&current=2").getJSONObject("data").getJSONArray("datas").size());
        assertEquals(0, get("/poi/search/hisGuide?bdId=B1001&limit=15&current=1&keyWord=xyz")
                .getJSONObject("data").getIntValue("total"));
    }

    @Test
    public void routeTakesTheCheaperConnection() throws Exception {
        // node 2 (west of centre) reaches F2 cheaper by the west lift, node 4 (east) by the east stairs
        assertEquals(24091000, connectionCategory(routeBetweenFloors(-15)));
        assertEquals(24097000, connectionCategory(routeBetweenFloors(15)));
        assertEquals(0, get("/route/plan?startX=0&startY=0&startFloor=F1&endX=0&endY=0&endFloor=F9")
                .getJSONArray("features").size());
    }

    @Test
    public void positionIsWeightedCentreOfKnownBeacons() throws Exception {
        double x1 = beacon(0).getDoubleValue("x");
        double x2 = beacon(1).getDoubleValue("x");
        // 20 dB weaker is ten times farther, so a tenth of the weight; F2's beacon and the unknown one don't count
        JSONObject position = post("/", "{\"ble\":[{\"mac\":\"10:1\",\"rssi\":-60,\"txpower\":-59},"
                + "{\"mac\":\"10:2\",\"rssi\":-80,\"txpower\":-59},{\"mac\":\"10:5\",\"rssi\":-85,\"txpower\":-59},"
                + "{\"mac\":\"99:9\",\"rssi\":-40,\"txpower\":-59}],\"userid\":\"dev1\",\"move\":0,\"rsp\":1,\"sys\":0}");
        assertEquals("F1", position.getString("floor"));
        assertEquals("dev1", position.getString("user"));
        assertEquals(x1 + (x2 - x1) / 11, position.getDoubleValue("x"), 0.01);
        assertEquals(beacon(0).getDoubleValue("y"), position.getDoubleValue("y"), 0.01);

        JSONObject unknown = post("/", "{\"ble\":[{\"mac\":\"99:9\",\"rssi\":-40,\"txpower\":-59}],\"userid\":\"dev1\"}");
        assertEquals("", unknown.getString("floor"));
        assertEquals(0, unknown.getDoubleValue("x"), 0);
    }

    @Test
    public void blankCommentIsRefused() throws Exception {
        assertEquals(200, post("/comment", "{\"commentText\":\"地图很好用\",\"userInfo\":{}}").getIntValue("code"));
        assertEquals(500, post("/comment", "{\"commentText\":\"  \",\"userInfo\":{}}").getIntValue("code"));
        assertTrue(LocalServer.getComments().contains("地图很好用"));
        assertFalse(LocalServer.getComments().contains("  "));
    }

    private JSONArray routeBetweenFloors(double dx) throws Exception {
        // beacon 10:2 hangs at the network's centre node
        double x = beacon(1).getDoubleValue("x") + dx;
        double y = beacon(1).getDoubleValue("y");
        JSONArray features = get("/route/plan?startX=" + x + "&startY=" + y + "&startFloor=F1&endX=" + x
                + "&endY=" + y + "&endFloor=F2").getJSONArray("features");
        assertEquals("F1", features.getJSONObject(0).getJSONObject("properties").getString("floor"));
        assertEquals("F2", features.getJSONObject(features.size() - 1).getJSONObject("properties").getString("floor"));
        return features;
    }

    private static JSONObject beacon(int index) throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/localserver/data/beacons.json")), "UTF-8"))
                .getJSONArray("beacons").getJSONObject(index);
    }

    private static int connectionCategory(JSONArray features) {
        int category = 0;
        int count = 0;
        for (Object o : features) {
            JSONObject properties = ((JSONObject) o).getJSONObject("properties");
            if (properties.containsKey("floorAddress")) {
                category = properties.getIntValue("category");
                count++;
            }
        }
        // the segment into the connection and the one out of it
        assertEquals(2, count);
        return category;
    }

    private JSONObject get(String path) throws Exception {
        return send((HttpURLConnection) new URL(mServer.baseUrl() + path).openConnection());
    }

    private JSONObject post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return send(connection);
    }

    private static JSONObject send(HttpURLConnection connection) throws Exception {
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return JSON.parseObject(new String(out.toByteArray(), "UTF-8"));
    }
}
