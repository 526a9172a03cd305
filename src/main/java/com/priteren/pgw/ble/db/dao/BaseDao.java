/*
 * Generic CRUD layer over an ORMLite DAO that the subclass supplies through getDao. Each operation
 * follows the same pattern: start a thread connection, turn off auto-commit, make one DAO call,
 * commit, and end the connection in finally, so each call is its own transaction. An SQLException
 * inside that block is rolled back, printed and turned into a return of 0 or null, so callers must
 * check the result rather than wait for the declared exception. Exceptions still escape from
 * getDao and from query building done before the block.
 */
package com.priteren.pgw.ble.db.dao;

import android.content.Context;

import com.priteren.pgw.ble.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public abstract  class BaseDao<T, ID> {

    /**
     * Package-visible so subclasses in this package, such as TypedDao, can ask the shared helper
     * for DAOs.
     */
    DatabaseHelper helper;
    private Context appContext;

    /**
     * A null context is rejected up front. Only the application context is kept and passed to
     * getInstance, so every BaseDao shares one helper.
     */
    BaseDao(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("Context can't be null!");
        }
        appContext = context.getApplicationContext();
        helper = DatabaseHelper.getInstance(appContext);
    }


    /**
     * Returns the count reported by create, or 0 when the insert failed and was rolled back.
     */
    public int insert(T plan) throws SQLException{
        int ret = 0;
        Dao<T, ID>dao = getDao();
        DatabaseConnection conn = null;
        try {
            conn = dao.startThreadConnection();
            // With auto-commit off, the following call stays inside a transaction that only commit
            // completes; rollBack in the catch undoes it instead.
            dao.setAutoCommit(conn, false);
            ret = dao.create(plan);
            dao.commit(conn);
        }catch (SQLException e){
            dao.rollBack(conn);
            e.printStackTrace();
            ret = 0;
        }finally {
            // Runs on success and failure alike, so the thread connection is released even after a
            // rollback.
            dao.endThreadConnection(conn);
        }
        return ret;
    }

    /**
     * The result says whether a row was created or updated; null signals failure, so callers must
     * null-check it before reading it.
     */
    public Dao.CreateOrUpdateStatus createOrUpdate(T plan) throws SQLException {
        Dao<T, ID>dao = getDao();
        DatabaseConnection conn = null;
        Dao.CreateOrUpdateStatus result = null;
        try {
            conn = dao.startThreadConnection();
            dao.setAutoCommit(conn, false);
            result = dao.createOrUpdate(plan);
            dao.commit(conn);
        }catch (SQLException e){
            dao.rollBack(conn);
            e.printStackTrace();
            result = null;
        }finally {
            dao.endThreadConnection(conn);
        }
        return result;
    }

    public int delete(T plan) throws SQLException{
        int ret = 0;
        Dao<T, ID>dao = getDao();
        DatabaseConnection conn = null;
        try {
            conn = dao.startThreadConnection();
            dao.setAutoCommit(conn, false);
            ret = dao.delete(plan);
            dao.commit(conn);
        }catch (SQLException e){
            dao.rollBack(conn);
            e.printStackTrace();
            ret = 0;
        }finally {
            dao.endThreadConnection(conn);
        }
        return ret;
    }

    /**
     * All given entities are deleted in one transaction. On an SQLException the batch is rolled
     * back and 0 is returned.
     */
    public int deleteAll(List<T> plans)throws SQLException {
        int ret = 0;
        Dao<T, ID>dao = getDao();
        DatabaseConnection conn = null;
        try {
            conn = dao.startThreadConnection();
            dao.setAutoCommit(conn, false);
            ret = dao.delete(plans);
            dao.commit(conn);
        }catch (SQLException e){
            dao.rollBack(conn);
            e.printStackTrace();
            ret = 0;
        }finally {
            dao.endThreadConnection(conn);
        }
        return ret;
    }


    public int update(T plan) throws SQLException{
        int ret = 0;
        Dao<T, ID>dao = getDao();
        DatabaseConnection conn = null;
        try {
            conn = dao.startThreadConnection();
            dao.setAutoCommit(conn, false);
            ret = dao.update(plan);
            dao.commit(conn);
        }catch (SQLException e){
            dao.rollBack(conn);
            e.printStackTrace();
            ret = 0;
        }finally {
            dao.endThreadConnection(conn);
        }
        return ret;
    }

    /**
     * A read runs in the same transaction wrapper as the writes. On failure it returns null, not
     * an empty list.
     */
    public List<T> queryAll() throws SQLException{
        List<T> ret = null;
        Dao<T, ID>dao = getDao();
        DatabaseConnection conn = null;
        try {
            conn = dao.startThreadConnection();
            dao.setAutoCommit(conn, false);
            ret = dao.queryForAll();
            dao.commit(conn);
        }catch (SQLException e){
            dao.rollBack(conn);
            e.printStackTrace();
            ret = null;
        }finally {
            dao.endThreadConnection(conn);
        }
        return ret;
    }



    public List<T> queryByField(String field, Object value) throws SQLException {

        List<T> ret = null;
        // The query is built and prepared before the transaction block, so errors there reach the
        // caller as exceptions instead of a null result.
        QueryBuilder<T, ID> queryBuilder = getDao().queryBuilder();
        queryBuilder.where().eq(field, value);
        PreparedQuery<T> preparedQuery = queryBuilder.prepare();

        Dao<T, ID>dao = getDao();
        DatabaseConnection conn = null;
        try {
            conn = dao.startThreadConnection();
            dao.setAutoCommit(conn, false);
            ret = dao.query(preparedQuery);
            dao.commit(conn);
        }catch (SQLException e){
            dao.rollBack(conn);
            e.printStackTrace();
            ret = null;
        }finally {
            dao.endThreadConnection(conn);
        }

        return ret;
    }

    public List<T> queryByFields(Map<String, Object> searchMap) throws SQLException {
        List<T> ret = null;
        QueryBuilder<T, ID> queryBuilder = getDao().queryBuilder();

        // An empty map adds no WHERE clause, so the query returns every row; a null map throws at
        // isEmpty.
        if (!searchMap.isEmpty()) {

            //获得where对象
            Where<T, ID> where = queryBuilder.where();
            int i = 0;
            for (Map.Entry<String, Object> entry : searchMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // The first entry opens the clause and each later entry is joined with AND. For
                // example, {jobId=3, syncState=0} gives jobId = 3 AND syncState = 0, in the map's
                // iteration order.
                if (i == 0) {
                    where.eq(key, value);
                } else {
                    where.and().eq(key, value);
                }

                i++;
            }
        }

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();

            Dao<T, ID>dao = getDao();
            DatabaseConnection conn = null;
            try {
                conn = dao.startThreadConnection();
                dao.setAutoCommit(conn, false);
                ret = dao.query(preparedQuery);
                dao.commit(conn);
            }catch (SQLException e){
                dao.rollBack(conn);
                e.printStackTrace();
                ret = null;
            }finally {
                dao.endThreadConnection(conn);
            }

            return ret;

    }

    /**
     * Null is returned both when no row has this id and when the query failed, and the caller
     * cannot tell the two apart.
     */
    public T queryById(ID id) throws SQLException {

        T ret = null;
        Dao<T, ID>dao = getDao();
        DatabaseConnection conn = null;
        try {
            conn = dao.startThreadConnection();
            dao.setAutoCommit(conn, false);
            ret = dao.queryForId(id);
            dao.commit(conn);
        }catch (SQLException e){
            dao.rollBack(conn);
            e.printStackTrace();
            ret = null;
        }finally {
            dao.endThreadConnection(conn);
        }
        return ret;
    }

    /**
     * Supplies the DAO that every method above works through. It is called at the start of each
     * operation, and twice in the query-by-field methods, so TypedDao serves it from a cache.
     */
    public abstract Dao<T, ID> getDao() throws SQLException;
}
