/*
 * Maps a recorder setting object to and from JSON by reflection over the concrete subclass's own
 * declared fields, using each field name as its key. A subclass's static parse creates an instance
 * and passes it to fill, which copies matching keys into int, boolean, String and the listed array
 * fields. toJson walks the same fields the other way and turns arrays into nested JSONArrays
 * through toJsonValue. Static fields are skipped both ways, and a field that fails to set or read
 * is logged and passed over.
 */
package com.taltator.ibpct.device.wifi;

import com.taltator.ibpct.device.IJsonParam;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Wi-Fi recorder object whose fields are named as its JSON keys: filled from a reply and
 * written back whole. Fields of other types than these are left to the subclass.
 */
abstract class WifiJsonParam implements IJsonParam {

    /**
     * Returns null rather than the bean when json is null. A value that does not fit its field
     * falls back to the opt default, e.g. "abc" for an int field gives 0. A field with no key
     * keeps its current value.
     */
    static <T extends WifiJsonParam> T fill(T bean, JSONObject json) {
        if (json == null) {
            return null;
        }
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                continue;
            }
            final Object value = json.opt(field.getName());
            try {
                field.setAccessible(true);
                final Class<?> type = field.getType();
                if (type == int.class) {
                    field.setInt(bean, json.optInt(field.getName()));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(bean, json.optBoolean(field.getName()));
                } else if (type == String.class) {
                    field.set(bean, json.optString(field.getName()));
                } else if (value instanceof JSONArray && (type == int[].class || type == long[].class || type == int[][][].class)) {
                    field.set(bean, toArray((JSONArray) value, type.getComponentType()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    private static Object toArray(JSONArray array, Class<?> component) {
        final Object result = java.lang.reflect.Array.newInstance(component, array.length());
        for (int i = 0; i < array.length(); i++) {
            if (component == int.class) {
                java.lang.reflect.Array.setInt(result, i, array.optInt(i));
            } else if (component == long.class) {
                java.lang.reflect.Array.setLong(result, i, array.optLong(i));
            } else {
                // A missing or non-array element becomes an empty inner array, so [[[1,2]], 5] for
                // an int[][][] field gives {{{1,2}}, {}}.
                final JSONArray sub = array.optJSONArray(i);
                java.lang.reflect.Array.set(result, i, toArray(sub == null ? new JSONArray() : sub, component.getComponentType()));
            }
        }
        return result;
    }

    private static Object toJsonValue(Object value) {
        if (value != null && value.getClass().isArray()) {
            final JSONArray array = new JSONArray();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                array.put(toJsonValue(java.lang.reflect.Array.get(value, i)));
            }
            return array;
        }
        return value;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        for (Field field : getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                final Object value = toJsonValue(field.get(this));
                // Only numbers, booleans, strings and arrays are written, so a null String or
                // array field leaves its key out.
                if (value instanceof Number || value instanceof Boolean || value instanceof String || value instanceof JSONArray) {
                    json.put(field.getName(), value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
