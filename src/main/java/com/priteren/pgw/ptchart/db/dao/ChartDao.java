/*
 * Generic data-access base over ORMLite: a subclass supplies the Dao through getDao, and the base
 * runs updates, equality-filtered queries, table checks and raw queries through it. The
 * constructor resolves the shared RefsDatabaseHelper once, from the application context, for
 * subclasses to build their Dao on. update, query and queryRaw share one pattern: open a thread
 * connection, switch auto-commit off, run the statement, commit, and end the connection in
 * finally. SQL failures inside that block are printed and turned into 0 or null, while failures
 * from getDao or from preparing a query still reach the caller as SQLException.
 */
package com.priteren.pgw.ptchart.db.dao;

import android.content.Context;

import com.priteren.pgw.ptchart.db.RefsDatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Base for the DAOs over the shared RefsDatabaseHelper. Subclasses only supply getDao; every
 * method here runs through that DAO.
 */
public abstract class ChartDao<T, ID> {
    /**
     * Always the application context of whatever was passed in, never the caller's own context
     * object.
     */
    private Context context;

    /**
     * Package-private and assigned once in the constructor, so getDao implementations in this
     * package can read it.
     */
    RefsDatabaseHelper dbHelper;

    /**
     * Package-private, so only classes in this package can extend it; a null context fails before
     * the helper is looked up.
     */
    ChartDao(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null!");
        }

        // The application context keeps the shared singleton helper from holding on to an
        // Activity.
        this.context = context.getApplicationContext();
        dbHelper = RefsDatabaseHelper.getInstance(this.context);
    }

    /**
     * Called afresh by every operation here, twice in query, so an implementation may cache its
     * Dao or create one per call; it must return a non-null Dao.
     */
    public abstract Dao<T, ID> getDao() throws SQLException;

    /**
     * 更新
     */
    public int update(T object) throws SQLException {
        // Runs on the thread connection with auto-commit off. On SQLException it rolls back and
        // returns 0, so 0 means either no row was updated or the update failed.
        Dao<T, ID> dao = getDao();
        // Starts as null so that, if startThreadConnection throws, rollBack and
        // endThreadConnection are handed null rather than a leftover connection.
        DatabaseConnection dc = null;

        int result;
        try {
            dc = dao.startThreadConnection();
            dao.setAutoCommit(dc, false);
            result = dao.update(object);
            // With auto-commit off, this commit is what makes the update stick; it runs before
            // return, so the finally block ends an already committed connection.
            dao.commit(dc);
            return result;
        } catch (SQLException e) {
            dao.rollBack(dc);
            e.printStackTrace();
            return 0;
        } finally {
            dao.endThreadConnection(dc);
        }
    }

    /**
     * 简单查询
     */
    public List<T> query(Map<String, Object> fields) throws SQLException {
        // Every map entry becomes an equality test, and they are joined with AND in the map's
        // iteration order. An empty map returns every row. On SQLException the result is null, not
        // an empty list.
        QueryBuilder<T, ID> qb = getDao().queryBuilder();

        if (!fields.isEmpty()) {
            Where<T, ID> where = qb.where();
            int index = 0;
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                String fieldName = field.getKey();
                Object value = field.getValue();
                // The first condition has no preceding clause, so only later ones are prefixed
                // with and().
                if (index == 0) {
                    where.eq(fieldName, value);
                } else {
                    where.and().eq(fieldName, value);
                }
                index++;
            }
        }

        // Prepared outside the try, so a failure while building the statement propagates as
        // SQLException instead of turning into null.
        PreparedQuery<T> preparedQuery = null;
        preparedQuery = qb.prepare();
        Dao<T, ID> dao = getDao();
        DatabaseConnection dc = null;
        List<T> result = null;
        try {
            dc = dao.startThreadConnection();
            dao.setAutoCommit(dc, false);
            // The read runs inside the same connection, commit and rollback pattern as update.
            result = dao.query(preparedQuery);
            dao.commit(dc);
            return result;
        } catch (SQLException e) {
            dao.rollBack(dc);
            e.printStackTrace();
        } finally {
            dao.endThreadConnection(dc);
        }
        return null;
    }

    /**
     * 检查表是否存在
     */
    public boolean tableExists() throws SQLException {
        Dao<T, ID> dao = getDao();
        // No thread connection or transaction handling here; any failure propagates to the caller.
        return dao.isTableExists();
    }

    /**
     * The varargs are bound to the ? placeholders in query in order; each result row comes back as
     * an array of column strings.
     */
    public GenericRawResults<String[]> queryRaw(String query, String... arguments) throws SQLException {
        GenericRawResults<String[]> result;
        // Returns null on SQLException. The caller owns the returned GenericRawResults and must
        // close it.
        Dao<T, ID> dao = getDao();
        DatabaseConnection dc = null;
        try {
            dc = dao.startThreadConnection();
            dao.setAutoCommit(dc, false);
            dao.commit(dc);
            result = dao.queryRaw(query, arguments);
            return result;
        } catch (SQLException e) {
            dao.rollBack(dc);
            e.printStackTrace();
        } finally {
            dao.endThreadConnection(dc);
        }
        return null;
    }
}
