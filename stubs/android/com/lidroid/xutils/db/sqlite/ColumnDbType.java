/* Stand-in for xUtils 2 ColumnDbType (com.lidroid.xutils.db.sqlite), written from this app's calls:
 * the SQLite column type a ColumnConverter maps to. */
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
    INTEGER("INTEGER"), TEXT("TEXT");

    private final String value;

    ColumnDbType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
