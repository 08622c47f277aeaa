/*
 * Maps a PreferenceSupport subclass to one SharedPreferences file, using each public non-static
 * field name as the key. load builds a fresh instance through its no-argument constructor and
 * fills only the fields whose keys exist; save writes every such field back and commits. read and
 * write choose the storage kind from the declared field type, so both sides must agree. init must
 * run first, as BaseApplication does, since every access uses the stored application context.
 */
package com.mellelor.library.easy;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellelor.library.dw.util.JsonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 把实体的公有字段保存在 SharedPreferences 中：基本类型与字符串按原类型，列表和对象按 JSON
 */
public final class EasySharedPreferences {
    private static Context context;

    private EasySharedPreferences() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static <T extends PreferenceSupport> T load(Class<T> clazz) {
        try {
            T entity = clazz.getDeclaredConstructor().newInstance();
            SharedPreferences sp = preferences(clazz);
            for (Field field : clazz.getFields()) {
                // Absent keys are skipped, so a field keeps its initializer value until it is
                // first saved.
                if (Modifier.isStatic(field.getModifiers()) || !sp.contains(field.getName())) {
                    continue;
                }
                field.set(entity, read(sp, field));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + clazz.getName(), e);
        }
    }

    static void save(PreferenceSupport entity) {
        SharedPreferences.Editor editor = preferences(entity.getClass()).edit();
        try {
            for (Field field : entity.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                write(editor, field.getName(), field.getType(), field.get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    private static SharedPreferences preferences(Class<?> clazz) {
        PreferenceRename rename = clazz.getAnnotation(PreferenceRename.class);
        // Without the annotation the file is named after the fully qualified class name, so moving
        // or renaming the class starts an empty file.
        String name = rename != null ? rename.value() : clazz.getName();
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static Object read(SharedPreferences sp, Field field) {
        String key = field.getName();
        Class<?> type = field.getType();
        if (type == String.class) {
            return sp.getString(key, null);
        } else if (type == int.class || type == Integer.class) {
            return sp.getInt(key, 0);
        } else if (type == long.class || type == Long.class) {
            return sp.getLong(key, 0L);
        } else if (type == float.class || type == Float.class) {
            return sp.getFloat(key, 0f);
        } else if (type == boolean.class || type == Boolean.class) {
            return sp.getBoolean(key, false);
        }
        // Any other type, such as List<String>, is parsed from JSON with the field's generic type;
        // unparseable text gives null.
        return JsonUtils.object(sp.getString(key, null), field.getGenericType());
    }

    private static void write(SharedPreferences.Editor editor, String key, Class<?> type, Object value) {
        // A null value removes the key, so the next load leaves that field at its initializer.
        if (value == null) {
            editor.remove(key);
        } else if (type == String.class) {
            editor.putString(key, (String) value);
        } else if (type == int.class || type == Integer.class) {
            editor.putInt(key, (Integer) value);
        } else if (type == long.class || type == Long.class) {
            editor.putLong(key, (Long) value);
        } else if (type == float.class || type == Float.class) {
            editor.putFloat(key, (Float) value);
        } else if (type == boolean.class || type == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, JsonUtils.toJson(value));
        }
    }
}
