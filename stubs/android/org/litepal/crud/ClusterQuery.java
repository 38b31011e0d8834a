/* Stand-in for LitePal 1.x (org.litepal.crud.ClusterQuery), written from this app's calls:
 * DataSupport.where(...).order(...).limit(...).offset(...).find(X.class). Own code. */
package org.litepal.crud;

import java.util.List;

/** A query being built; every setter returns this query, the find/count methods run it. */
public class ClusterQuery {

    String[] columns;
    String[] conditions;
    String orderBy;
    int limit = -1;
    int offset = -1;

    ClusterQuery() {
    }

    public ClusterQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        this.offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, columns, conditions, orderBy, limit, offset);
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return find(modelClass);
    }

    /** The first row of this query (id order when no order was given), or null. */
    public <T> T findFirst(Class<T> modelClass) {
        String order = orderBy == null || orderBy.trim().length() == 0 ? "id" : orderBy;
        List<T> list = DataSupport.query(modelClass, columns, conditions, order, limit == 0 ? 0 : 1, offset);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Class<T> modelClass, boolean isEager) {
        return findFirst(modelClass);
    }

    /** The last row of this query (id order when no order was given), or null. */
    public <T> T findLast(Class<T> modelClass) {
        String order = orderBy == null || orderBy.trim().length() == 0 ? "id" : orderBy;
        List<T> list = DataSupport.query(modelClass, columns, conditions, order, limit, offset);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public <T> T findLast(Class<T> modelClass, boolean isEager) {
        return findLast(modelClass);
    }

    /** Rows matching the conditions (order, limit and offset are not applied). */
    public int count(Class<?> modelClass) {
        return DataSupport.count(modelClass, null, conditions);
    }

    public int count(String tableName) {
        return DataSupport.count(null, tableName, conditions);
    }

    public double average(Class<?> modelClass, String column) {
        Double d = DataSupport.aggregate(modelClass, "AVG", column, conditions, double.class);
        return d == null ? 0d : d;
    }

    public <T> T max(Class<?> modelClass, String column, Class<T> columnType) {
        return DataSupport.aggregate(modelClass, "MAX", column, conditions, columnType);
    }

    public <T> T min(Class<?> modelClass, String column, Class<T> columnType) {
        return DataSupport.aggregate(modelClass, "MIN", column, conditions, columnType);
    }

    public <T> T sum(Class<?> modelClass, String column, Class<T> columnType) {
        return DataSupport.aggregate(modelClass, "SUM", column, conditions, columnType);
    }
}
