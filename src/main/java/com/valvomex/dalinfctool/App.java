/*
 * Application subclass that gives every context the locale chosen by LocaleHelper and initialises
 * the DaoManager singleton once per process, so activities can open DAO sessions.
 */
package com.valvomex.dalinfctool;

import app.nfc.util.LocaleHelper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.valvomex.dalinfctool.manager.DaoManager;

public class App extends Application {

    private void initDaoManager() {
        DaoManager.getInstance().init(this);
    }


    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before super, so the whole application runs with that
        // locale.
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        this.initDaoManager();
    }

}
