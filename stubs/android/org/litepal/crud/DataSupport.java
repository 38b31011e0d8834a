/* Stand-in for LitePal 1.x (org.litepal.crud.DataSupport), written from this app's calls (DBUtils and the beans that
 * extend DataSupport): save, saveOrUpdate, saveAll, where(...).order(...).limit(...).offset(...).find(...),
 * updateAll with ContentValues, deleteAll, findBySQL.
 * Own code on android.database.sqlite; the table mapping is in org.litepal.util.TableMeta. */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.litepal.exceptions.DataSupportException;
import org.litepal.tablemanager.Connector;
import org.litepal.util.TableMeta;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class of stored beans. A saved object knows its row id; a bean field named id (int/long)
 * mirrors it. All database work is serialised on one lock.
 */
public abstract class DataSupport {

    private static final String TAG = "LitePal";

    /** Row id of this object, 0 while unsaved. */
    transient long baseObjId;

    protected DataSupport() {
    }

    // ------------------------------------------------------------------ instance API

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts this object (or rewrites its row when already saved). Returns false on any error. */
    public boolean save() {
        try {
            saveThrows();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "save failed for " + getClass().getName(), e);
            return false;
        }
    }

    /** Like save() but throws DataSupportException on error. */
    public void saveThrows() {
        synchronized (Connector.LOCK) {
            try {
                SQLiteDatabase db = Connector.databaseFor(getClass());
                saveIn(db, TableMeta.of(getClass()));
            } catch (DataSupportException e) {
                throw e;
            } catch (Exception e) {
                throw new DataSupportException(String.valueOf(e.getMessage()), e);
            }
        }
    }

    /**
     * Rewrites every row matching the conditions with all fields of this object (the id stays), or inserts
     * this object when none matches. This object then refers to the last matching row. No conditions: save().
     */
    public boolean saveOrUpdate(String... conditions) {
        synchronized (Connector.LOCK) {
            try {
                SQLiteDatabase db = Connector.databaseFor(getClass());
                TableMeta m = TableMeta.of(getClass());
                Where w = Where.of(conditions);
                if (w.clause == null) {
                    saveIn(db, m);
                    return true;
                }
                List<Long> ids = ids(db, m.table, w);
                if (ids.isEmpty()) {
                    saveIn(db, m);
                    return true;
                }
                updateRows(db, m.table, allValues(m, false), w);
                baseObjId = ids.get(ids.size() - 1);
                m.setId(this, baseObjId);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "saveOrUpdate failed for " + getClass().getName(), e);
                return false;
            }
        }
    }

    // ------------------------------------------------------------------ static API: queries

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    /** Runs raw SQL: sql[0] the statement with ?, the rest its arguments. The caller closes the cursor. */
    public static Cursor findBySQL(String... sql) {
        Where w = Where.of(sql);
        if (w.clause == null) {
            return null;
        }
        synchronized (Connector.LOCK) {
            return Connector.getDatabase().rawQuery(w.clause, w.args);
        }
    }

    // ------------------------------------------------------------------ static API: writes

    /**
     * Saves every object in one transaction (saved ones rewrite their rows). On error nothing is stored,
     * the objects get their previous ids back and false is returned.
     */
    public static <T extends DataSupport> boolean saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        synchronized (Connector.LOCK) {
            List<DataSupport> objects = new ArrayList<>();
            List<Long> oldBase = new ArrayList<>();
            List<Object> oldIds = new ArrayList<>();
            try {
                Set<Class<?>> classes = new LinkedHashSet<>();
                for (T o : collection) {
                    if (o != null) {
                        classes.add(o.getClass());
                    }
                }
                SQLiteDatabase db = Connector.getDatabase();
                for (Class<?> c : classes) {
                    Connector.databaseFor(c);
                }
                db.beginTransaction();
                try {
                    for (T o : collection) {
                        if (o == null) {
                            continue;
                        }
                        TableMeta m = TableMeta.of(o.getClass());
                        objects.add(o);
                        oldBase.add(o.baseObjId);
                        oldIds.add(m.getId(o));
                        o.saveIn(db, m);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return true;
            } catch (Exception e) {
                for (int i = 0; i < objects.size(); i++) {
                    DataSupport o = objects.get(i);
                    o.baseObjId = oldBase.get(i);
                    TableMeta.of(o.getClass()).restoreId(o, oldIds.get(i));
                }
                Log.e(TAG, "saveAll failed", e);
                return false;
            }
        }
    }

    /** Deletes the rows matching the conditions (none or "": every row). Returns the rows deleted. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (Connector.LOCK) {
            SQLiteDatabase db = Connector.databaseFor(modelClass);
            return deleteRows(db, TableMeta.of(modelClass).table, Where.of(conditions));
        }
    }

    /** Sets the given columns (keys are column names, any case) on the rows matching the conditions. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        synchronized (Connector.LOCK) {
            SQLiteDatabase db = Connector.databaseFor(modelClass);
            return updateRows(db, TableMeta.of(modelClass).table, toMap(values), Where.of(conditions));
        }
    }

    // ------------------------------------------------------------------ engine (package-private)

    /** Insert, or rewrite the own row when saved (insert again if that row is gone). Caller holds the lock. */
    void saveIn(SQLiteDatabase db, TableMeta m) {
        // When the saved row has been deleted, the update touches no row, so this stub falls
        // through and inserts the object again under a new id; LitePal only runs the update, and
        // the object stays without a row.
        if (isSaved() && updateRows(db, m.table, allValues(m, false), byId(baseObjId)) > 0) {
            m.setId(this, baseObjId);
            return;
        }
        Map<String, Object> vals = allValues(m, true);
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(TableMeta.quote(m.table));
        if (vals.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            StringBuilder marks = new StringBuilder();
            sql.append(" (");
            boolean first = true;
            for (String name : vals.keySet()) {
                sql.append(first ? "" : ", ").append(TableMeta.quote(name));
                marks.append(first ? "?" : ", ?");
                first = false;
            }
            sql.append(") VALUES (").append(marks).append(')');
        }
        SQLiteStatement st = db.compileStatement(sql.toString());
        try {
            int i = 1;
            for (Object v : vals.values()) {
                TableMeta.bind(st, i++, v);
            }
            long id = st.executeInsert();
            if (id == -1) {
                throw new DataSupportException("insert into " + m.table + " failed");
            }
            baseObjId = id;
            m.setId(this, id);
        } finally {
            st.close();
        }
    }

    /** Every column value; skipNulls leaves NULLs out (so an INSERT keeps column defaults). */
    private Map<String, Object> allValues(TableMeta m, boolean skipNulls) {
        Map<String, Object> vals = new LinkedHashMap<>();
        for (TableMeta.Col c : m.columns) {
            Object v = c.get(this);
            if (v != null || !skipNulls) {
                vals.put(c.name, v);
            }
        }
        return vals;
    }

    private static Map<String, Object> toMap(ContentValues values) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (values != null) {
            for (String key : values.keySet()) {
                map.put(key, values.get(key));
            }
        }
        return map;
    }

    private static String[] byIdArray(long id) {
        return new String[]{"id = ?", String.valueOf(id)};
    }

    private static Where byId(long id) {
        return Where.of(byIdArray(id));
    }

    static int updateRows(SQLiteDatabase db, String table, Map<String, Object> vals, Where w) {
        if (vals.isEmpty()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(TableMeta.quote(table)).append(" SET ");
        boolean first = true;
        for (String name : vals.keySet()) {
            sql.append(first ? "" : ", ").append(TableMeta.quote(name)).append(" = ?");
            first = false;
        }
        sql.append(w.sql());
        SQLiteStatement st = db.compileStatement(sql.toString());
        try {
            int i = 1;
            for (Object v : vals.values()) {
                TableMeta.bind(st, i++, v);
            }
            for (String a : w.args) {
                st.bindString(i++, a);
            }
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    static int deleteRows(SQLiteDatabase db, String table, Where w) {
        SQLiteStatement st = db.compileStatement("DELETE FROM " + TableMeta.quote(table) + w.sql());
        try {
            int i = 1;
            for (String a : w.args) {
                st.bindString(i++, a);
            }
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    static List<Long> ids(SQLiteDatabase db, String table, Where w) {
        List<Long> ids = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id FROM " + TableMeta.quote(table) + w.sql() + " ORDER BY id", w.args);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** SELECT with LitePal-style parts; limit/offset below 0 mean none. Fills new instances of modelClass. */
    static <T> List<T> query(Class<T> modelClass, String[] columns, String[] conditions, String order,
                             int limit, int offset) {
        synchronized (Connector.LOCK) {
            SQLiteDatabase db = Connector.databaseFor(modelClass);
            TableMeta m = TableMeta.of(modelClass);
            Where w = Where.of(conditions);
            StringBuilder sql = new StringBuilder("SELECT ").append(columnsSql(columns))
                    .append(" FROM ").append(TableMeta.quote(m.table)).append(w.sql());
            if (order != null && order.trim().length() > 0) {
                sql.append(" ORDER BY ").append(order);
            }
            if (limit >= 0) {
                sql.append(" LIMIT ").append(limit);
            } else if (offset > 0) {
                sql.append(" LIMIT -1");
            }
            if (offset > 0) {
                sql.append(" OFFSET ").append(offset);
            }
            List<T> out = new ArrayList<>();
            Cursor c = db.rawQuery(sql.toString(), w.args);
            try {
                Map<String, Integer> index = TableMeta.index(c);
                while (c.moveToNext()) {
                    T obj = newInstance(modelClass);
                    long id = m.read(c, index, obj);
                    if (obj instanceof DataSupport) {
                        ((DataSupport) obj).baseObjId = id;
                    }
                    out.add(obj);
                }
            } finally {
                c.close();
            }
            return out;
        }
    }

    private static String columnsSql(String[] columns) {
        if (columns == null || columns.length == 0) {
            return "*";
        }
        StringBuilder sb = new StringBuilder();
        boolean hasId = false;
        for (String col : columns) {
            if (col == null || col.trim().length() == 0) {
                continue;
            }
            if (col.trim().equalsIgnoreCase("id")) {
                hasId = true;
            }
            sb.append(sb.length() == 0 ? "" : ", ").append(col);
        }
        if (sb.length() == 0) {
            return "*";
        }
        if (!hasId) {
            sb.append(", id");
        }
        return sb.toString();
    }

    /**
     * This stub can only build beans that declare a no-argument constructor, and it throws
     * DataSupportException otherwise; LitePal instead picks the constructor with the fewest
     * parameters and passes default values for them.
     */
    static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> k = modelClass.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            throw new DataSupportException("cannot create " + modelClass.getName()
                    + " (a no-argument constructor is needed)", e);
        }
    }
}
