/*
 * Opens the SQLite file pt.db at schema version 14 through OrmLite, keeps one process-wide helper
 * built on the application context, and hands out DAOs that are created once and then reused from
 * a cache. Creating the database does nothing here; upgrading from any version below 14 hands off
 * to PtDatabaseHelper.ensureDatabase.
 */
package com.priteren.pgw.ptchart.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priteren.pgw.utils.PtDatabaseHelper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RefsDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static RefsDatabaseHelper instance;

    /**
     * Keyed by the entity class's simple name; it is filled only inside the synchronized getDao,
     * so concurrent callers share one map.
     */
    private Map<String, Dao> daoCache = new HashMap<>();

    public RefsDatabaseHelper(Context context) {
        super(context, "pt.db", null, 14);
    }

    public static synchronized RefsDatabaseHelper getInstance(Context context) {
        // Taking the application context keeps the singleton from holding on to a short-lived
        // context, such as an Activity, passed by the caller.
        Context con = context.getApplicationContext();
        synchronized (RefsDatabaseHelper.class) {
            if (instance == null) {
                instance = new RefsDatabaseHelper(con);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        // Refs no create.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs,
                          int oldVersion, int newVersion) {
        // 14 is the version passed to the constructor, so this branch runs for every older
        // installed database.
        if (oldVersion < 14) {
            PtDatabaseHelper.ensureDatabase(true);
        }
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        // A missing key and a stored null both fall through to super.getDao, whose result is
        // stored for later calls.
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }

        return dao;
    }

    @Override
    public void close() {
        super.close();

        for (String key : daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
    }
}
