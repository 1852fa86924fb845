// Stand-in for LitePal (org.litepal), which no registry serves here: real SQLite through android.database.sqlite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The table of one entity class: name = simple class name in lower case, primary key = the
 * {@code id} field, one column per field of type long, int, short, boolean, double, float,
 * String, Date (stored as milliseconds) or byte[]. Static, transient, @Column(ignore = true) and
 * other fields (a Bitmap, say) are not stored.
 */
public final class EntityTable {

    private static final Map<Class<?>, EntityTable> TABLES = new HashMap<>();
    private static final Set<String> CREATED = new HashSet<>();
    private static SQLiteDatabase createdIn;

    private final String name;
    private final Field idField;
    private final List<Field> fields = new ArrayList<>();

    /**
     * Returns the table of this class, creating it in the current database on first use.
     */
    public static synchronized EntityTable of(Class<?> modelClass) {
        EntityTable table = TABLES.get(modelClass);
        if (table == null) {
            table = new EntityTable(modelClass);
            TABLES.put(modelClass, table);
        }
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != createdIn) {
            CREATED.clear();
            createdIn = db;
        }
        // Tables are created here, on the first use of each class in the current database, unlike
        // LitePal, which creates the tables of the classes listed in litepal.xml when it opens the
        // database.
        if (CREATED.add(table.name)) {
            db.execSQL(table.createSql());
        }
        return table;
    }

    private EntityTable(Class<?> modelClass) {
        name = modelClass.getSimpleName().toLowerCase(Locale.ROOT);
        Field id = null;
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                Column column = f.getAnnotation(Column.class);
                if (column != null && column.ignore()) {
                    continue;
                }
                // Only a long field named id is taken as the key, and a class without one fails
                // below; LitePal also accepts an int id, and it creates the id column even when
                // the class declares no id field.
                if (f.getName().equals("id") && f.getType() == long.class) {
                    f.setAccessible(true);
                    id = f;
                } else if (sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        if (id == null) {
            throw new IllegalStateException(modelClass.getName() + " needs a long id field");
        }
        idField = id;
    }

    private String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            sql.append(", ").append(column(f)).append(' ').append(sqlType(f.getType()));
        }
        return sql.append(')').toString();
    }

    private static String column(Field f) {
        return f.getName().toLowerCase(Locale.ROOT);
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class || type == int.class || type == short.class || type == boolean.class
                || type == Date.class) {
            return "INTEGER";
        }
        if (type == double.class || type == float.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    public <T> List<T> query(Class<T> modelClass, String selection, String[] selectionArgs,
                             String orderBy, String limit) {
        List<T> result = new ArrayList<>();
        Cursor cursor = LitePal.getDatabase().query(name, null, selection, selectionArgs,
                null, null, orderBy, limit);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                idField.setLong(item, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field f : fields) {
                    int index = cursor.getColumnIndexOrThrow(column(f));
                    if (!cursor.isNull(index)) {
                        read(item, f, cursor, index);
                    }
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public int delete(String whereClause, String[] whereArgs) {
        return LitePal.getDatabase().delete(name, whereClause, whereArgs);
    }

    boolean save(Object item) {
        try {
            ContentValues values = values(item);
            long id = idField.getLong(item);
            if (id > 0) {
                return LitePal.getDatabase().update(name, values, "id = ?",
                        new String[]{String.valueOf(id)}) > 0;
            }
            long rowId = LitePal.getDatabase().insert(name, null, values);
            if (rowId == -1) {
                return false;
            }
            idField.setLong(item, rowId);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    int delete(Object item) {
        try {
            long id = idField.getLong(item);
            if (id <= 0) {
                return 0;
            }
            idField.setLong(item, 0);
            return delete("id = ?", new String[]{String.valueOf(id)});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private ContentValues values(Object item) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : fields) {
            String column = column(f);
            Object value = f.get(item);
            Class<?> type = f.getType();
            if (value == null) {
                values.putNull(column);
            } else if (type == boolean.class) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (type == double.class || type == float.class) {
                values.put(column, ((Number) value).doubleValue());
            } else if (type == String.class) {
                values.put(column, (String) value);
            } else if (type == Date.class) {
                values.put(column, ((Date) value).getTime());
            } else if (type == byte[].class) {
                values.put(column, (byte[]) value);
            } else {
                values.put(column, ((Number) value).longValue());
            }
        }
        return values;
    }

    private static void read(Object item, Field f, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = f.getType();
        if (type == long.class) {
            f.setLong(item, cursor.getLong(index));
        } else if (type == int.class) {
            f.setInt(item, cursor.getInt(index));
        } else if (type == short.class) {
            f.setShort(item, cursor.getShort(index));
        } else if (type == boolean.class) {
            f.setBoolean(item, cursor.getInt(index) != 0);
        } else if (type == double.class) {
            f.setDouble(item, cursor.getDouble(index));
        } else if (type == float.class) {
            f.setFloat(item, cursor.getFloat(index));
        } else if (type == String.class) {
            f.set(item, cursor.getString(index));
        } else if (type == Date.class) {
            f.set(item, new Date(cursor.getLong(index)));
        } else {
            f.set(item, cursor.getBlob(index));
        }
    }
}
