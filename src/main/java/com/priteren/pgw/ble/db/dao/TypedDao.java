/*
 * Binds BaseDao to one entity class given at construction, so its inherited CRUD methods act on
 * that class's table.
 */
package com.priteren.pgw.ble.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 它专门查询指定model对象的Dao。
 */
public class TypedDao<T, ID> extends BaseDao<T, ID> {
    private Map<Class<T>, Dao<T, ID>> daoCache = new HashMap<Class<T>, Dao<T, ID>>();
    private Class<T> entityClass;

    public TypedDao(Context context, Class<T> entityClass) {
        super(context);
        this.entityClass = entityClass;

    }

    @Override
    public Dao<T, ID> getDao() throws SQLException {
        // The map only ever holds entityClass. The first call fetches the DAO from the shared
        // helper, and later calls reuse it.
        Dao<T, ID> dao = daoCache.get(entityClass);
        if (null == dao) {
            dao = helper.getDao(entityClass);
            daoCache.put(entityClass, dao);
        }
        return dao;
    }
}
