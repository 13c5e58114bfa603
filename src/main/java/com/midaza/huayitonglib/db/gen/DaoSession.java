/*
 * Holds the session's only DAO, for map point entries, built from a per-session copy of the shared
 * config and registered with the session under the entity class.
 */
package com.midaza.huayitonglib.db.gen;

import com.midaza.huayitonglib.db.entity.MapPointInfoBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig mapPointInfoBeanDaoConfig;

    private final MapPointInfoBeanDao mapPointInfoBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, separate from the config in the
        // shared map; type decides how loaded entities are cached.
        mapPointInfoBeanDaoConfig = daoConfigMap.get(MapPointInfoBeanDao.class).clone();
        mapPointInfoBeanDaoConfig.initIdentityScope(type);

        mapPointInfoBeanDao = new MapPointInfoBeanDao(mapPointInfoBeanDaoConfig, this);

        registerDao(MapPointInfoBean.class, mapPointInfoBeanDao);
    }
    
    /**
     * Only the identity cache is emptied; stored rows are untouched.
     */
    public void clear() {
        mapPointInfoBeanDaoConfig.clearIdentityScope();
    }

    public MapPointInfoBeanDao getMapPointInfoBeanDao() {
        return mapPointInfoBeanDao;
    }

}
