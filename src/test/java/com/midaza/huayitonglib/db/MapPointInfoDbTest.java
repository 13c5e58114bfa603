/*
 * Checks the point-info table that App fills from the SearchPoiInfo.json asset, and the keyword
 * searches run over that table and over the asset directly. Inserts run asynchronously, so
 * rowsWhenCount polls getAll until the expected row count appears. Only then are the names
 * compared against the asset's order. Later steps call onCreate again to show that a table out of
 * step is reloaded and that a table in step is left alone.
 */
package com.midaza.huayitonglib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.midaza.huayitonglib.App;
import com.midaza.huayitonglib.db.bridge.MapPointInfoDbManager2;
import com.midaza.huayitonglib.db.entity.MapPointInfoBean;
import com.midaza.huayitonglib.db.utils.MapInfoSearchFromAssets;
import com.midaza.huayitonglib.utils.FileUtils;
import com.midaza.huayitonglib.utils.MapPointInfoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapPointInfoDbTest {

    private static List<String> names(List<MapPointInfoBean> list) {
        List<String> names = new ArrayList<>();
        for (MapPointInfoBean bean : list) {
            names.add(bean.getName());
        }
        return names;
    }

    /** insertAllData queues its inserts on an async session: wait until the table holds count rows. */
    private static List<MapPointInfoBean> rowsWhenCount(int count) throws InterruptedException {
        List<MapPointInfoBean> rows = MapPointInfoDbManager2.get().getAll();
        for (int i = 0; i < 200 && rows.size() != count; i++) {
            Thread.sleep(20);
            rows = MapPointInfoDbManager2.get().getAll();
        }
        return rows;
    }

    @Test
    public void appStartFillsTableFromAssetAndQueriesCapAndDedupe() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Parsing the asset directly gives the expected names in file order.
        List<String> asset = names(MapPointInfoUtils.getSearchPoiData(FileUtils.loadFromAssets(app, "SearchPoiInfo.json")));
        assertEquals(asset, names(rowsWhenCount(asset.size())));

        // a stale extra row: the next start reloads the table from the asset
        MapPointInfoDbManager2.get().insert(new MapPointInfoBean(null, "旧点位", "F1", 0, 0));
        app.onCreate();
        List<MapPointInfoBean> rows = rowsWhenCount(asset.size());
        // The extra wait lets any further queued inserts land before comparing, so a double load
        // would show up as extra rows.
        Thread.sleep(200);
        assertEquals(asset, names(MapPointInfoDbManager2.get().getAll()));
        // a start with the table in step changes nothing
        app.onCreate();
        Thread.sleep(200);
        // An unchanged id for the first row shows that the table was neither cleared nor refilled.
        assertEquals(rows.get(0).getId(), MapPointInfoDbManager2.get().getAll().get(0).getId());

        List<MapPointInfoBean> ke = MapPointInfoDbManager2.get().query("科");
        assertEquals(15, ke.size());
        for (MapPointInfoBean bean : ke) {
            assertTrue(bean.getName().contains("科"));
        }
        assertEquals(Arrays.asList("西药房", "中药房"), names(MapPointInfoDbManager2.get().query("药房")));

        // 16 + 14 matches, cut to the first 20 (all 16 "科" rows, then 4 "诊室" rows of which 3 repeat)
        List<MapPointInfoBean> many = MapPointInfoDbManager2.get().query(Arrays.asList("科", "诊室"));
        assertEquals(17, many.size());
        // A HashSet of the same size confirms that the 17 entries are all distinct.
        assertEquals(many.size(), new HashSet<>(many).size());
    }

    @Test
    public void assetSearchKeepsFileOrderAndCountsEachKey() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList("西药房", "中药房"), names(MapInfoSearchFromAssets.query(context, "药房")));
        // Each row is listed once for every key it contains, in file order, so 自助挂号收费机 appears
        // twice.
        assertEquals(Arrays.asList("收费处", "挂号处", "自助挂号收费机", "自助挂号收费机"),
                names(MapInfoSearchFromAssets.query(context, Arrays.asList("收费", "挂号"))));
        // An empty key list yields an empty result.
        assertTrue(MapInfoSearchFromAssets.query(context, Collections.<String>emptyList()).isEmpty());
    }
}
