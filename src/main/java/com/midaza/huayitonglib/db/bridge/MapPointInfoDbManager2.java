/*
 * Wraps the greenDAO DAO for map point entries behind a lazily created singleton that gets its DAO
 * from the shared DbConnectionManager session. Callers search the entries by name with substring
 * LIKE queries, and the results are capped in size. insertAllData fills the table from a JSON
 * asset.
 */
package com.midaza.huayitonglib.db.bridge;

import android.content.Context;
import android.util.Log;

import com.midaza.huayitonglib.db.entity.MapPointInfoBean;
import com.midaza.huayitonglib.db.gen.MapPointInfoBeanDao;
import com.midaza.huayitonglib.utils.FileUtils;
import com.midaza.huayitonglib.utils.MapPointInfoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.query.WhereCondition;

public class MapPointInfoDbManager2 {

    public static final String TAG = MapPointInfoDbManager2.class.getSimpleName();
    public static int ALLSIZE = -1;
    private static MapPointInfoDbManager2 sInstance;

    /**
     * Stays null if the session lookup in the constructor throws; getAll then returns an empty
     * list.
     */
    private MapPointInfoBeanDao mDao;

    private MapPointInfoDbManager2() {
        try {
            mDao = DbConnectionManager.get().getDaoSession().getMapPointInfoBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The instance is created on the first call under the class lock, with a second check inside
     * the lock so racing callers don't both construct one; this returns null only if construction
     * throws.
     */
    public static MapPointInfoDbManager2 get() {
        if (sInstance == null) {
            synchronized (MapPointInfoDbManager2.class) {
                if (sInstance == null) {
                    try {
                        sInstance = new MapPointInfoDbManager2();
                    } catch (Exception e) {
                        e.printStackTrace();
                        sInstance = null;
                    }
                }
            }
        }
        return sInstance;
    }

    public void insert(MapPointInfoBean bean) {
        mDao.insert(bean);
    }

    public void deleteAll() {
        mDao.deleteAll();
    }

    public List<MapPointInfoBean> getAll() {
        List<MapPointInfoBean> mList = new ArrayList<>();
        if (mDao != null) {
            mList = mDao.loadAll();
        }
        return mList;
    }

    /**
     * The name is wrapped as "%name%", so "lib" matches any name containing "lib"; at most the
     * first 15 rows are returned, and any exception gives an empty list.
     */
    public List<MapPointInfoBean> query(String buildingName) {
        List<MapPointInfoBean> list = new ArrayList<>();
        try {
            double startTime = System.currentTimeMillis();
            list = mDao.queryBuilder().where(MapPointInfoBeanDao.Properties.Name.like("%" + buildingName + "%")).build().list();
            if (list == null || list.size() == 0) {
                Log.i(TAG, "query: 查询结果为空");
                return new ArrayList<>();
            }
            if (list.size() > 15){
                // subList is a view backed by the query result rather than a separate list.
                list = list.subList(0,15);
            }
            Log.i(TAG, "query: 查询结果size = "+list.size());
            Log.i("ghw", "query: 数据库查询耗时：" + (System.currentTimeMillis() - startTime));
        }catch (Exception e){
            e.printStackTrace();
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Each term runs its own LIKE query and the results are concatenated, so a row matching two
     * terms appears twice until deduplication. With terms ["a","b"] returning 15 rows each, 30
     * rows are combined, the first 20 are kept, and duplicates among those are then removed, so
     * fewer than 20 can come back.
     */
    public List<MapPointInfoBean> query (List<String> strList) {
        List<MapPointInfoBean> mapPointInfoBeanList = new ArrayList<>();
        if (strList == null) {
            return mapPointInfoBeanList;
        }
        try {
            List<WhereCondition> whereConditionList = new ArrayList<>();
            for (int i = 0; i < strList.size(); i++) {
                WhereCondition whereCondition = MapPointInfoBeanDao.Properties.Name.like("%" + strList.get(i) + "%");
                whereConditionList.add(whereCondition);
            }
            for (WhereCondition whereCondition : whereConditionList) {
                List<MapPointInfoBean> list = mDao.queryBuilder().where(whereCondition).build().list();
                mapPointInfoBeanList.addAll(list);
            }
            if (mapPointInfoBeanList == null || mapPointInfoBeanList.size() == 0) {
                Log.i(TAG, "query: 查询结果为空");
                return new ArrayList<>();
            }
            if (mapPointInfoBeanList.size() > 20) {
                // copy so the result stays an ArrayList for removeDuplicate
                mapPointInfoBeanList = new ArrayList<>(mapPointInfoBeanList.subList(0,20));
            }
            // Both possible lists here are ArrayList instances, which this cast requires.
            removeDuplicate((ArrayList<MapPointInfoBean>) mapPointInfoBeanList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapPointInfoBeanList;
    }

    /**
     * Removes duplicate elements from the list in place; the original order is not kept.
     *
     * @param arlList list to deduplicate
     */
    public static void removeDuplicate(ArrayList arlList) {
        // Duplicates are decided by the bean's equals and hashCode; the list ends up in HashSet
        // iteration order.
        HashSet h = new HashSet(arlList);
        arlList.clear();
        arlList.addAll(h);
    }

    /**
     * The table is rebuilt only when the parsed asset count differs from the stored row count; for
     * example, 500 parsed against 499 stored triggers a full reload. The delete runs
     * synchronously, while the inserts are queued as one async transaction per row, so the method
     * returns and logs its time before they finish.
     */
    public void insertAllData(final Context context) {
        double startTime = System.currentTimeMillis();
        final AsyncSession mAsyncSession = mDao.getSession().startAsyncSession();
        String searchPoiData = FileUtils.loadFromAssets(context, "SearchPoiInfo.json");
        List<MapPointInfoBean> mList = MapPointInfoUtils.getSearchPoiData(searchPoiData);
        Log.i("ghw", "insertAllData: list.size:" + mList.size() + "数据库size：" + getAll().size());
        if (mList != null && mList.size() != getAll().size()) {
            final List<MapPointInfoBean> mList2 = mList;
            mDao.deleteAll();
            if (mList2.size() != 0) {
                for (int i = 0; i < mList2.size(); i++) {
                    // The anonymous Runnable can only capture an effectively final copy of the
                    // loop index.
                    final int finalI = i;
                    mAsyncSession.runInTx(new Runnable() {
                        @Override
                        public void run() {
                            insert(mList2.get(finalI));
                        }
                    });
                }
            }
            Log.i("ghw", "insertData: 加载数据库数据一共耗时：" + (System.currentTimeMillis() - startTime));
        }
    }
}
