// Stand-in for LitePal (org.litepal), which no registry serves here: real SQLite through android.database.sqlite.
package org.litepal;

import org.litepal.crud.EntityTable;

import java.util.List;

/**
 * A query built by LitePal.where or LitePal.order and run by find or findFirst.
 */
public class FluentQuery {

    private final String selection;
    private final String[] selectionArgs;
    private final String orderBy;

    FluentQuery(String[] conditions, String orderBy) {
        if (conditions != null && conditions.length > 0) {
            selection = conditions[0];
            selectionArgs = LitePal.args(conditions);
        } else {
            selection = null;
            selectionArgs = null;
        }
        this.orderBy = orderBy;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return EntityTable.of(modelClass).query(modelClass, selection, selectionArgs, orderBy, null);
    }

    /**
     * Returns null when no row matches.
     */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = EntityTable.of(modelClass).query(modelClass, selection, selectionArgs, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
