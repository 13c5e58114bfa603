/*
 * Lazily created singleton that owns the one greenDAO session for the map-point database. init
 * opens the database through DevOpenHelper, and getDaoSession returns null until init has run;
 * calling init again replaces the session.
 */
package com.midaza.huayitonglib.db.bridge;

import android.content.Context;

import com.midaza.huayitonglib.db.gen.DaoMaster;
import com.midaza.huayitonglib.db.gen.DaoSession;

/**
 * 数据库连接：init(context) 打开数据库并建立 DaoSession，须在 getDaoSession 之前调用（App 启动时）。
 */
public class DbConnectionManager {

    public static final String TAG = DbConnectionManager.class.getSimpleName();
    private static final String DB_NAME = "map_point_info.db";
    private static DbConnectionManager sInstance;

    private DaoSession mDaoSession;

    private DbConnectionManager() {
    }

    public static DbConnectionManager get() {
        if (sInstance == null) {
            synchronized (DbConnectionManager.class) {
                if (sInstance == null) {
                    sInstance = new DbConnectionManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // The application context keeps the helper from holding an Activity. DevOpenHelper drops
        // and recreates every table when SCHEMA_VERSION rises, so stored points do not survive a
        // schema upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
