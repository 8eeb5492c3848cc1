/*
 * An eager singleton that holds one greenDAO session on the dali_nfc.db database. getDaoSession
 * returns null until init has run.
 */
package com.valvomex.dalinfctool.manager;

import android.content.Context;

import com.valvomex.dalinfctool.manager.greendao.DaoMaster;
import com.valvomex.dalinfctool.manager.greendao.DaoSession;

/**
 * Holds the app's one greenDAO session, opened by App.onCreate.
 */
public class DaoManager {

    private static final String DB_NAME = "dali_nfc.db";
    private static final DaoManager instance = new DaoManager();
    private DaoSession daoSession;

    public static DaoManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // DevOpenHelper drops and recreates all tables when the schema version changes, so stored
        // rows are lost on an upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
