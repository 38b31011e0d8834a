/* Stand-in for xUtils 2 ColumnConverterFactory (com.lidroid.xutils.db.converter), written from this app's
 * calls: a process-wide registry of ColumnConverters by field class. No converters are built in; only those
 * registered with registerColumnConverter are returned. */
package com.lidroid.xutils.db.converter;

import com.lidroid.xutils.db.sqlite.ColumnDbType;

import java.util.concurrent.ConcurrentHashMap;

public final class ColumnConverterFactory {
    private static final ConcurrentHashMap<String, ColumnConverter> converters = new ConcurrentHashMap<>();

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class columnType, ColumnConverter columnConverter) {
        if (columnType == null || columnConverter == null) return;
        converters.put(columnType.getName(), columnConverter);
    }

    public static ColumnConverter getColumnConverter(Class columnType) {
        return columnType == null ? null : converters.get(columnType.getName());
    }

    public static boolean isSupportColumnConverter(Class columnType) {
        return getColumnConverter(columnType) != null;
    }

    /** The registered converter's column type, or TEXT when none is registered. */
    public static ColumnDbType getDbColumnType(Class columnType) {
        ColumnConverter c = getColumnConverter(columnType);
        return c == null ? ColumnDbType.TEXT : c.getColumnDbType();
    }
}
