/*
 * Sets up process-wide state when the app starts. It installs MultiDex first, then in onCreate
 * starts the crash reporter, file downloader, StrictMode VM policy and NoHttp, registers the icon
 * fonts and makes sure the local database exists. It also keeps static references to itself and
 * its application context, so code without a Context can reach them through instance and
 * getAppContext.
 */
package com.priteren.pgw.app;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.priteren.pgw.ble.db.dao.TypedDao;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;
import com.priteren.pgw.utils.PtDatabaseHelper;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.IoniconsModule;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.tencent.bugly.crashreport.CrashReport;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.cache.DBCacheStore;

import java.net.Proxy;

/**
 * Application对象，用于存放整个应用全局变量
 */
public class PGWApplication extends Application {

    public static String appTag = "RefrigerantBalance";
    public static PGWApplication instance;
    /**
     * Assigned in initLibraries during onCreate, so getAppContext returns null if it is called
     * before the Application has been created.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //<editor-fold desc="Libraries">
        initLibraries();
        //<editor-fold/>
        //<editor-fold desc="Iconify">
        initIconify();
        //</editor-fold>
        // <editor-fold desc = "DB">
        initDaosAndDatabase();
        // </editor-fold>
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can already be
        // loaded when the library setup in onCreate touches them.
        MultiDex.install(this);
    }

    private void initLibraries() {
        // The cast holds because getApplicationContext on an Application returns that same
        // PGWApplication object.
        instance = (PGWApplication) getApplicationContext();
        appContext = getApplicationContext();
        //bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //FileDownloader
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new FileDownloadUrlConnection.Creator(
                new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000)
                        .readTimeout(15000)
                        .proxy(Proxy.NO_PROXY)
        )).commit();
        //设置空的VmPolicy
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        //NoHttp
        Logger.setDebug(true);

        // Reads appContext, so the assignment above must come first. Connect timeout is 10 s (1000
        // * 10 ms) and read timeout is 20 s, and responses are cached in the database-backed
        // store.
        NoHttp.initialize(InitializationConfig.newBuilder(appContext)
                .connectionTimeout(1000 * 10)
                .readTimeout(1000 * 20)
                .cacheStore(
                        new DBCacheStore(appContext).setEnable(true) // 如果不使用缓存，设置false禁用。
                )
                .build());
        Log.i(appTag, "NoHttp initialized!");
    }

    /**
     * Registers the FontAwesome and Ionicons glyph sets; onCreate calls it once.
     */
    public void initIconify() {
        // 加载图标包
        Iconify.with(new FontAwesomeModule()).with(new IoniconsModule());
    }

    private void initDaosAndDatabase() {
        TypedDao<BlueToothModel, Integer> deviceDao = new TypedDao<>(this, BlueToothModel.class);
        TypedDao<BleRecordDataModel, Integer> recordDataDao = new TypedDao<>(this, BleRecordDataModel.class);
        TypedDao<JobSettingsModel, Integer> jobSettingsDao = new TypedDao<>(this, JobSettingsModel.class);
        Log.i(appTag, "deviceDao initialized" + deviceDao.getClass());
        Log.i(appTag, "recordDataDao initialized" + recordDataDao.getClass());
        Log.i(appTag, "jobSettingsDao initialized" + jobSettingsDao.getClass());

        // The database is set up only when it is absent, so the first launch creates it and later
        // launches skip the call. The log that follows records whether it exists afterwards.
        if (!PtDatabaseHelper.databaseExists()) {
            PtDatabaseHelper.ensureDatabase(false);
            Log.i(appTag, "importDataBase result:" + PtDatabaseHelper.databaseExists());
        }
    }
}
