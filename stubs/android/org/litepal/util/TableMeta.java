/* Stand-in for LitePal 1.x internals (org.litepal): the class-to-table mapping used by this app's DataSupport beans.
 * Own code: table = simple class name lower-cased, one column per non-static, non-transient field of a supported type
 * (lower-cased field name), "id" INTEGER PRIMARY KEY AUTOINCREMENT backed by a bean field named id/_id if present. */
package org.litepal.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Internal: how one DataSupport class maps to a table. */
public final class TableMeta {

    /**
     * Maps a bean class to one table through reflection. A cached TableMeta per class gives the
     * column list, and ensureTable creates or widens the table. Col.get and bind turn field values
     * into SQLite values, and index with read fills a bean back from a cursor row. The id is kept
     * apart from the columns in idField and is moved by getId, setId and restoreId.
     */
    static final int INT = 1, LONG = 2, SHORT = 3, BYTE = 4, FLOAT = 5, DOUBLE = 6, BOOL = 7, CHAR = 8,
            STRING = 9, DATE = 10, BLOB = 11;

    /** One mapped field. */
    public static final class Col {
        public final Field field;
        public final String name;
        final int kind;
        final boolean nullable;
        final boolean unique;
        final String defaultValue;

        Col(Field field, int kind, Column ann) {
            this.field = field;
            this.name = field.getName().toLowerCase(Locale.US);
            this.kind = kind;
            this.nullable = ann == null || ann.nullable();
            this.unique = ann != null && ann.unique();
            this.defaultValue = ann == null || ann.defaultValue().length() == 0 ? null : ann.defaultValue();
        }

        String sqlType() {
            switch (kind) {
                case FLOAT:
                case DOUBLE:
                    return "REAL";
                case CHAR:
                case STRING:
                    return "TEXT";
                case BLOB:
                    return "BLOB";
                default:
                    return "INTEGER";
            }
        }

        String defaultSql() {
            if (defaultValue == null) {
                return null;
            }
            String v = defaultValue.trim();
            if (kind == BOOL) {
                if ("true".equalsIgnoreCase(v)) {
                    return "1";
                }
                if ("false".equalsIgnoreCase(v)) {
                    return "0";
                }
            }
            if (kind != STRING && kind != CHAR && v.matches("-?\\d+(\\.\\d+)?")) {
                return v;
            }
            return "'" + defaultValue.replace("'", "''") + "'";
        }

        /** The field value converted to what SQLite stores (Long, Double, String, byte[] or null). */
        public Object get(Object obj) {
            Object v;
            try {
                v = field.get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (v == null) {
                return null;
            }
            switch (kind) {
                case BOOL:
                    return ((Boolean) v) ? 1L : 0L;
                case CHAR:
                    return String.valueOf(((Character) v).charValue());
                case DATE:
                    return ((Date) v).getTime();
                case FLOAT:
                case DOUBLE:
                    return ((Number) v).doubleValue();
                case INT:
                case LONG:
                case SHORT:
                case BYTE:
                    return ((Number) v).longValue();
                default:
                    return v;
            }
        }

        void read(Cursor c, int i, Object obj) throws IllegalAccessException {
            if (c.isNull(i)) {
                return; // NULL keeps the value the constructor gave
            }
            Object v;
            switch (kind) {
                case INT:
                    v = c.getInt(i);
                    break;
                case LONG:
                    v = c.getLong(i);
                    break;
                case SHORT:
                    v = c.getShort(i);
                    break;
                case BYTE:
                    v = (byte) c.getInt(i);
                    break;
                case FLOAT:
                    v = c.getFloat(i);
                    break;
                case DOUBLE:
                    v = c.getDouble(i);
                    break;
                case BOOL:
                    v = readBoolean(c, i);
                    break;
                case CHAR: {
                    String s = c.getString(i);
                    if (s == null || s.length() == 0) {
                        return;
                    }
                    v = s.charAt(0);
                    break;
                }
                case DATE:
                    v = new Date(c.getLong(i));
                    break;
                case BLOB:
                    v = c.getBlob(i);
                    break;
                default:
                    v = c.getString(i);
                    break;
            }
            field.set(obj, v);
        }

        private static boolean readBoolean(Cursor c, int i) {
            if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
                String s = c.getString(i);
                return "true".equalsIgnoreCase(s) || "1".equals(s);
            }
            return c.getLong(i) != 0;
        }
    }

    private static final Map<Class<?>, TableMeta> CACHE = new HashMap<>();

    public final String table;
    public final List<Col> columns;
    /** The bean's own id/_id field (int, Integer, long or Long), or null. */
    public final Field idField;

    private TableMeta(Class<?> type) {
        this.table = type.getSimpleName().toLowerCase(Locale.US);
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class && c != DataSupport.class; c = c.getSuperclass()) {
            chain.add(c);
        }
        Collections.reverse(chain);
        Map<String, Col> cols = new LinkedHashMap<>();
        Field id = null;
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                Column ann = f.getAnnotation(Column.class);
                if (ann != null && ann.ignore()) {
                    continue;
                }
                String lower = f.getName().toLowerCase(Locale.US);
                if (lower.equals("id") || lower.equals("_id")) {
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class || t == long.class || t == Long.class) {
                        f.setAccessible(true);
                        id = f;
                    }
                    continue;
                }
                int kind = kindOf(f.getType());
                if (kind == 0) {
                    continue;
                }
                f.setAccessible(true);
                cols.remove(lower);
                cols.put(lower, new Col(f, kind, ann));
            }
        }
        this.columns = Collections.unmodifiableList(new ArrayList<>(cols.values()));
        this.idField = id;
    }

    public static TableMeta of(Class<?> type) {
        synchronized (CACHE) {
            TableMeta m = CACHE.get(type);
            if (m == null) {
                m = new TableMeta(type);
                CACHE.put(type, m);
            }
            return m;
        }
    }

    static int kindOf(Class<?> t) {
        if (t == int.class || t == Integer.class) return INT;
        if (t == long.class || t == Long.class) return LONG;
        if (t == short.class || t == Short.class) return SHORT;
        if (t == byte.class || t == Byte.class) return BYTE;
        if (t == float.class || t == Float.class) return FLOAT;
        if (t == double.class || t == Double.class) return DOUBLE;
        if (t == boolean.class || t == Boolean.class) return BOOL;
        if (t == char.class || t == Character.class) return CHAR;
        if (t == String.class) return STRING;
        if (t == Date.class) return DATE;
        if (t == byte[].class) return BLOB;
        return 0;
    }

    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** Creates the table if missing and adds the columns it lacks. */
    public void ensureTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Col c : columns) {
            sb.append(", ").append(quote(c.name)).append(' ').append(c.sqlType());
            if (!c.nullable) {
                sb.append(" NOT NULL");
            }
            if (c.unique) {
                sb.append(" UNIQUE");
            }
            String def = c.defaultSql();
            if (def != null) {
                sb.append(" DEFAULT ").append(def);
            }
        }
        sb.append(')');
        db.execSQL(sb.toString());

        Set<String> existing = new HashSet<>();
        Cursor cur = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int nameIdx = cur.getColumnIndex("name");
            while (cur.moveToNext()) {
                existing.add(cur.getString(nameIdx).toLowerCase(Locale.US));
            }
        } finally {
            cur.close();
        }
        for (Col c : columns) {
            if (existing.contains(c.name)) {
                continue;
            }
            StringBuilder alter = new StringBuilder("ALTER TABLE ").append(quote(table)).append(" ADD COLUMN ")
                    .append(quote(c.name)).append(' ').append(c.sqlType());
            String def = c.defaultSql();
            if (def != null) {
                alter.append(" DEFAULT ").append(def);
                if (!c.nullable) {
                    alter.append(" NOT NULL");
                }
            }
            db.execSQL(alter.toString());
        }
    }

    /** Fills the mapped fields (and the id field) found in the cursor's current row; returns the row id or 0. */
    public long read(Cursor c, Map<String, Integer> index, Object obj) {
        try {
            for (Col col : columns) {
                Integer i = index.get(col.name);
                if (i != null) {
                    col.read(c, i, obj);
                }
            }
            Integer i = index.get("id");
            long id = i == null || c.isNull(i) ? 0L : c.getLong(i);
            if (i != null) {
                setId(obj, id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-cased cursor column name to index. */
    public static Map<String, Integer> index(Cursor c) {
        Map<String, Integer> map = new HashMap<>();
        String[] names = c.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            String n = names[i].toLowerCase(Locale.US);
            int dot = n.lastIndexOf('.');
            if (dot >= 0) {
                n = n.substring(dot + 1);
            }
            n = n.replace("\"", "").replace("`", "").trim();
            if (!map.containsKey(n)) {
                map.put(n, i);
            }
        }
        return map;
    }

    public Object getId(Object obj) {
        if (idField == null) {
            return null;
        }
        try {
            return idField.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes id into the bean's id field, if it has one. */
    public void setId(Object obj, long id) {
        if (idField == null) {
            return;
        }
        try {
            Class<?> t = idField.getType();
            if (t == int.class) {
                idField.setInt(obj, (int) id);
            } else if (t == long.class) {
                idField.setLong(obj, id);
            } else if (t == Integer.class) {
                idField.set(obj, (int) id);
            } else {
                idField.set(obj, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Restores a value previously returned by getId. */
    public void restoreId(Object obj, Object value) {
        if (idField == null) {
            return;
        }
        try {
            if (value == null && idField.getType().isPrimitive()) {
                return;
            }
            idField.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds one value: null, Boolean (0/1), integral numbers, floating numbers, byte[], Date, else its text. */
    public static void bind(SQLiteStatement st, int index, Object v) {
        if (v == null) {
            st.bindNull(index);
        } else if (v instanceof Boolean) {
            st.bindLong(index, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Float || v instanceof Double) {
            st.bindDouble(index, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            st.bindLong(index, ((Number) v).longValue());
        } else if (v instanceof byte[]) {
            st.bindBlob(index, (byte[]) v);
        } else if (v instanceof Date) {
            st.bindLong(index, ((Date) v).getTime());
        } else {
            st.bindString(index, v.toString());
        }
    }
}
