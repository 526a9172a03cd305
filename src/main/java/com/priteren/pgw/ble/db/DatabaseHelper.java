/*
 * Opens and versions the app's SQLite database through ORMLite, and getInstance hands out one
 * shared helper per process. When the database file is first created, onCreate builds the three
 * model tables from their classes. On a version change, onUpgrade either adds missing columns with
 * ALTER TABLE or drops and rebuilds the tables. Each DAO requested through getDao is built once by
 * ORMLite and then served from a cache, and the BaseDao subclasses use it for every query and
 * write.
 */
package com.priteren.pgw.ble.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.ble.model.BlueToothModel;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the shared SQLite file priteren_rb.db through ORMLite, creates the three model tables, and
 * caches one DAO per model class.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Keyed by Class.getSimpleName(), so at most one DAO is cached per simple name; entries are
     * added only inside the synchronized getDao.
     */
    private Map<String, Dao> daoCache=new HashMap<String, Dao>();
    private static final String DATABASE_NAME = "priteren_rb.db";
    /**
     * A stored database with a lower version triggers onUpgrade with that old version. The switch
     * there handles 1 to 4, so if this constant is raised without a new case, databases at version
     * 5 reach the default branch, which drops all data.
     */
    private static final int DATABASE_VERSION = 5;
    private static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily creates the single helper, and the first call fixes it for the life of the process.
     * The application context is passed on, so the instance keeps no reference to the caller's own
     * context.
     */
    public synchronized static DatabaseHelper getInstance(Context context){
        Context appContext= context.getApplicationContext();
        synchronized (DatabaseHelper.class){
            if(instance==null ){
                instance=new DatabaseHelper(appContext);
            }
        }
        return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Called when the database file is first created and again from onUpgrade's default
            // branch. A failure is rethrown unchecked, so opening the database fails instead of
            // going on with tables missing.
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, BlueToothModel.class);
            TableUtils.createTable(connectionSource, BleRecordDataModel.class);
            TableUtils.createTable(connectionSource, JobSettingsModel.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // Only oldVersion is consulted, and each case ends in break, so each case lists every
            // statement needed to bring that stored version up to date. newVersion is ignored.
            switch (oldVersion){
                // Case 1 holds the full list of column additions. Each later case repeats the tail
                // of that list and leaves out the columns that stored version already has.
                case 1:
                    sqLiteDatabase.execSQL("ALTER TABLE bluetooth ADD COLUMN syncState INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE recordData ADD COLUMN syncState INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN syncState INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE recordData ADD COLUMN jobId INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN jobUuid INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE recordData ADD COLUMN recordUuid INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE bluetooth ADD COLUMN subview_item_temperature TEXT DEFAULT NULL ");
                    sqLiteDatabase.execSQL("ALTER TABLE recordData ADD COLUMN deviceType INTEGER DEFAULT 0");
                    break;
                // Example: stored version 2 runs five ALTERs, adding jobId, jobUuid, recordUuid,
                // subview_item_temperature and deviceType, which ends at the same schema as case
                // 1.
                case 2:
                    sqLiteDatabase.execSQL("ALTER TABLE recordData ADD COLUMN jobId INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN jobUuid INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE recordData ADD COLUMN recordUuid INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE bluetooth ADD COLUMN subview_item_temperature TEXT DEFAULT NULL ");
                    sqLiteDatabase.execSQL("ALTER TABLE recordData ADD COLUMN deviceType INTEGER DEFAULT 0");
                    break;
                case 3:
                    sqLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN jobUuid INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE recordData ADD COLUMN recordUuid INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE bluetooth ADD COLUMN subview_item_temperature TEXT DEFAULT NULL ");
                    sqLiteDatabase.execSQL("ALTER TABLE recordData ADD COLUMN deviceType INTEGER DEFAULT 0");
                    break;
                case 4:
                    sqLiteDatabase.execSQL("ALTER TABLE bluetooth ADD COLUMN subview_item_temperature TEXT DEFAULT NULL ");
                    sqLiteDatabase.execSQL("ALTER TABLE recordData ADD COLUMN deviceType INTEGER DEFAULT 0");
                    break;
                // Any other old version, including 0 or values of 5 and above, loses all rows. The
                // three tables are dropped with errors ignored and then rebuilt empty by onCreate.
                default:
                    TableUtils.dropTable(connectionSource, BlueToothModel.class, true);
                    TableUtils.dropTable(connectionSource, BleRecordDataModel.class, true);
                    TableUtils.dropTable(connectionSource, JobSettingsModel.class, true);
                    onCreate(sqLiteDatabase, connectionSource);
                    break;
            }
        } catch (android.database.SQLException| SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't upgrade databases", e);
            throw new RuntimeException(e);
        }
    }



    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        // Returns the cached DAO for the class's simple name, or asks ORMLite for one and stores
        // it. The method is synchronized, so two threads cannot both miss the cache and store
        // separate instances.
        Dao dao=null;
        String className=clazz.getSimpleName();
        if(daoCache.containsKey(className)){
            dao =daoCache.get(className);
        }
        if(dao==null){
            dao=super.getDao(clazz);
            daoCache.put(className,dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();

        for(String key: daoCache.keySet()){
            Dao dao = daoCache.get(key);
        }

    }
}
