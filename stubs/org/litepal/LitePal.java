// Stand-in for LitePal (org.litepal), which no registry serves here: real SQLite through android.database.sqlite.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.EntityTable;

import java.util.Arrays;
import java.util.List;

/**
 * One database file (securebrowser.db, the dbname of assets/litepal.xml) for every entity class. A
 * table is created the first time its class is used; its name is the simple class name and its
 * columns are the field names, all in lower case.
 */
public class LitePal {

    private static final String DB_NAME = "securebrowser.db";

    private static Context context;
    private static SQLiteDatabase database;

    /**
     * Called from Application.onCreate. A second call (a new Application in the same process)
     * closes the old connection, so the next use opens the new application's database.
     */
    public static synchronized void initialize(Context ctx) {
        if (database != null) {
            database.close();
            database = null;
        }
        context = ctx.getApplicationContext();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    /**
     * conditions[0] is the where clause with ? placeholders, the rest are the values.
     */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions, null);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery(null, column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return EntityTable.of(modelClass).query(modelClass, null, null, null, null);
    }

    public static int delete(Class<?> modelClass, long id) {
        return EntityTable.of(modelClass).delete("id = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return EntityTable.of(modelClass).delete(null, null);
        }
        return EntityTable.of(modelClass).delete(conditions[0], args(conditions));
    }

    static String[] args(String[] conditions) {
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
