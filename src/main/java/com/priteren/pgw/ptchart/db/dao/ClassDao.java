/*
 * Binds a ChartDao to the one entity class given at construction: getDao fetches that class's DAO
 * through the inherited dbHelper on first use and returns the stored DAO afterwards.
 */
package com.priteren.pgw.ptchart.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ClassDao<T, ID> extends ChartDao<T, ID> {
    /**
     * The only key ever stored is entityClass, so this map holds at most one entry.
     */
    private Map<Class<T>, Dao<T,ID>> daoMap;
    private Class<T> entityClass;

    public ClassDao(Context context, Class<T> entityClass) {
        super(context);
        this.daoMap = new HashMap<>();
        this.entityClass = entityClass;
    }

    @Override
    public Dao<T,ID> getDao ( ) throws SQLException {
        Dao<T,ID> dao = daoMap.get(this.entityClass);
        if ( dao == null ) {
            dao = dbHelper.getDao(this.entityClass);
            this.daoMap.put(this.entityClass, dao);
        }

        return dao;
    }
}
