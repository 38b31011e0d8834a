/* Stand-in for LitePal 1.x (org.litepal.crud.ClusterQuery), written from this app's calls:
 * DataSupport.where(...).order(...).limit(...).offset(...).find(X.class). Own code. */
package org.litepal.crud;

import java.util.List;

/** A query being built; every setter returns this query, find runs it. */
public class ClusterQuery {

    String[] columns;
    String[] conditions;
    String orderBy;
    int limit = -1;
    int offset = -1;

    ClusterQuery() {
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
}
