/*
 * Gives one unit of work over the database. It clones ProjectEntityDao's shared config so this
 * session gets its own identity scope of the requested type, builds the DAO on that copy and
 * registers it for ProjectEntity. clear() empties only this session's cache.
 */
package com.valvomex.dalinfctool.manager.greendao;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;

/**
 * @see AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig projectEntityDaoConfig;

    private final ProjectEntityDao projectEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the caches of separate sessions apart. get returns null, and clone then
        // throws, if DaoMaster did not register ProjectEntityDao.
        projectEntityDaoConfig = daoConfigMap.get(ProjectEntityDao.class).clone();
        projectEntityDaoConfig.initIdentityScope(type);

        projectEntityDao = new ProjectEntityDao(projectEntityDaoConfig, this);

        registerDao(ProjectEntity.class, projectEntityDao);
    }
    
    public void clear() {
        projectEntityDaoConfig.clearIdentityScope();
    }

    public ProjectEntityDao getProjectEntityDao() {
        return projectEntityDao;
    }

}
