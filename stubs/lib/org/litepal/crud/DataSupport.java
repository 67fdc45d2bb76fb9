/*
 * Stand-in for LitePal's org.litepal.crud.DataSupport: a small working replacement over
 * android.database.sqlite. One table per model class (named after the class), an "id" column,
 * and one column per field of a simple type (String, int/long/short/byte/double/float/boolean and
 * their boxed forms), read and written by reflection. Static, transient, final and synthetic
 * fields and fields of any other type (e.g. other beans) are not stored. Tables are created on
 * first use and missing columns are added on demand.
 */
package org.litepal.crud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    private static final String TAG = "LitePal";
    private static final Object LOCK = new Object();

    /** Tables already checked against the current database. */
    private static final Set<String> checkedTables = new HashSet<>();
    private static SQLiteDatabase checkedDb;

    /** Row id of this object once saved or loaded; 0 before. */
    private long baseObjId;

    /**
     * Inserts this object, or updates its row when it was saved before and the row still exists.
     */
    public boolean save() {
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = database(getClass());
                List<Field> fields = columnFields(getClass());
                String table = quote(getClass().getSimpleName());
                if (baseObjId > 0 && !fields.isEmpty()) {
                    StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
                    for (int i = 0; i < fields.size(); i++) {
                        sql.append(i == 0 ? "" : ", ").append(quote(fields.get(i).getName())).append(" = ?");
                    }
                    sql.append(" WHERE id = ").append(baseObjId);
                    SQLiteStatement st = db.compileStatement(sql.toString());
                    bindFields(st, fields);
                    int rows = st.executeUpdateDelete();
                    st.close();
                    if (rows > 0) {
                        return true;
                    }
                }
                StringBuilder sql = new StringBuilder("INSERT INTO ").append(table);
                if (fields.isEmpty()) {
                    sql.append(" DEFAULT VALUES");
                } else {
                    StringBuilder values = new StringBuilder();
                    sql.append(" (");
                    for (int i = 0; i < fields.size(); i++) {
                        sql.append(i == 0 ? "" : ", ").append(quote(fields.get(i).getName()));
                        values.append(i == 0 ? "?" : ", ?");
                    }
                    sql.append(") VALUES (").append(values).append(")");
                }
                SQLiteStatement st = db.compileStatement(sql.toString());
                bindFields(st, fields);
                long id = st.executeInsert();
                st.close();
                if (id <= 0) {
                    return false;
                }
                // Only baseObjId takes the new row id: LitePal also writes it into the model's own
                // id field, but here a field named id is never set, by save or by findLast, since
                // columnFields skips it.
                baseObjId = id;
                return true;
            } catch (Exception e) {
                Log.e(TAG, "save failed for " + getClass().getName(), e);
                return false;
            }
        }
    }

    /**
     * Deletes the rows matching conditions, given as in LitePal: {"name = ? and age > ?", "Tom", "3"}.
     * No conditions delete every row. Returns the number of rows deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (LOCK) {
            SQLiteDatabase db = database(modelClass);
            String where = null;
            String[] args = null;
            if (conditions != null && conditions.length > 0) {
                where = conditions[0];
                args = new String[conditions.length - 1];
                System.arraycopy(conditions, 1, args, 0, args.length);
            }
            return db.delete(quote(modelClass.getSimpleName()), where, args);
        }
    }

    /**
     * A new instance filled from the newest row of the class's table, or null when it is empty.
     */
    public static <T> T findLast(Class<T> modelClass) {
        synchronized (LOCK) {
            SQLiteDatabase db = database(modelClass);
            Cursor cursor = db.rawQuery("SELECT * FROM " + quote(modelClass.getSimpleName())
                    + " ORDER BY id DESC LIMIT 1", null);
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                T obj = constructor.newInstance();
                for (Field field : columnFields(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        readField(cursor, index, field, obj);
                    }
                }
                if (obj instanceof DataSupport) {
                    ((DataSupport) obj).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                }
                return obj;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("cannot load " + modelClass.getName(), e);
            } finally {
                cursor.close();
            }
        }
    }

    // ---------------------------------------------------------------- table and column mapping

    private static SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != checkedDb) {
            checkedDb = db;
            checkedTables.clear();
        }
        String table = modelClass.getSimpleName();
        if (checkedTables.add(table)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex).toLowerCase());
                }
            } finally {
                cursor.close();
            }
            for (Field field : columnFields(modelClass)) {
                if (!existing.contains(field.getName().toLowerCase())) {
                    db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN "
                            + quote(field.getName()) + " " + columnType(field.getType()));
                }
            }
        }
        return db;
    }

    /** Stored fields, from the model class up to (not including) DataSupport. */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Annotations are not read: a field that LitePal would leave out with
                // @Column(ignore = true) is still stored here, and its unique, nullable or
                // defaultValue settings add no constraint.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isFinal(mod)
                        || field.isSynthetic() || columnType(field.getType()) == null
                        || "id".equalsIgnoreCase(field.getName())
                        || !names.add(field.getName().toLowerCase())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        // Any other type gives null and the field is left out; LitePal itself also stores
        // java.util.Date fields as columns.
        return null;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private void bindFields(SQLiteStatement st, List<Field> fields) throws IllegalAccessException {
        for (int i = 0; i < fields.size(); i++) {
            Object value = fields.get(i).get(this);
            int index = i + 1;
            if (value == null) {
                st.bindNull(index);
            } else if (value instanceof String) {
                st.bindString(index, (String) value);
            } else if (value instanceof Boolean) {
                st.bindLong(index, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                st.bindDouble(index, ((Number) value).doubleValue());
            } else {
                st.bindLong(index, ((Number) value).longValue());
            }
        }
    }

    private static void readField(Cursor cursor, int index, Field field, Object obj) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(obj, null);
            }
            return;
        }
        if (type == String.class) {
            field.set(obj, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(obj, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(obj, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(obj, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(obj, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(obj, cursor.getInt(index) != 0);
        } else if (type == double.class || type == Double.class) {
            field.set(obj, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(obj, cursor.getFloat(index));
        }
    }
}
