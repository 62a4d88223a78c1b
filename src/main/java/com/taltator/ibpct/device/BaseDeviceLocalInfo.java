/*
 * Moves device parameters between JSON and a subclass's fields by reflection, with each field name
 * used as its JSON key. parseJsonValue reads only the top-level sections it is given. toJson
 * parses the template from toJsonRuleString, puts each field's current value under the key of the
 * same name, and returns the filled template. Template keys without a matching field, or whose
 * field is null, keep the template's own value.
 */
package com.taltator.ibpct.device;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parameters a device keeps in named sections; each field is named as its JSON key. Parsing fills
 * the fields of the given sections; toJson writes them back in the shape toJsonRuleString gives.
 */
public abstract class BaseDeviceLocalInfo implements IJsonParam {

    /**
     * The shape (sections and keys) in which the values are posted to the device.
     */
    public abstract String toJsonRuleString();

    /**
     * A section that is present as an object also sets a boolean field named after the section to
     * true (e.g. section "alarm" sets field alarm), and then each key inside it is copied. A
     * section that is missing or not an object is skipped.
     */
    protected static void parseJsonValue(BaseDeviceLocalInfo info, JSONObject json, String[] sectionKeys) {
        for (String section : sectionKeys) {
            final JSONObject sectionJson = json.optJSONObject(section);
            if (sectionJson == null) {
                continue;
            }
            setField(info, section, true);
            final Iterator<String> keys = sectionJson.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                setField(info, key, sectionJson.opt(key));
            }
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            // The template is parsed anew on each call, so the template string itself is never
            // changed; a template that is not valid JSON ends in the catch and yields an empty
            // object.
            final JSONObject rule = new JSONObject(toJsonRuleString());
            final Iterator<String> sections = rule.keys();
            while (sections.hasNext()) {
                final JSONObject section = rule.optJSONObject(sections.next());
                if (section == null) {
                    continue;
                }
                final Iterator<String> keys = section.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    final Field field = findField(getClass(), key);
                    if (field == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    final Object value = field.get(this);
                    // An int[] must be converted to a JSONArray by hand; other non-null values are
                    // put as they are, and a null field leaves the template value in place.
                    if (value instanceof int[]) {
                        final JSONArray array = new JSONArray();
                        for (int v : (int[]) value) {
                            array.put(v);
                        }
                        section.put(key, array);
                    } else if (value != null) {
                        section.put(key, value);
                    }
                }
            }
            return rule;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was thrown above.
        return new JSONObject();
    }

    private static void setField(BaseDeviceLocalInfo info, String name, Object value) {
        final Field field = findField(info.getClass(), name);
        // A missing field, a missing value or JSON null leaves the field unchanged.
        if (field == null || value == null || value == JSONObject.NULL) {
            return;
        }
        try {
            field.setAccessible(true);
            final Class<?> type = field.getType();
            // Only int, boolean/Boolean and int[] fields are set; a value of any other kind is
            // ignored, e.g. the string "5" for an int field. Numbers are truncated, so 2.7 becomes
            // 2.
            if (type == int.class && value instanceof Number) {
                field.setInt(info, ((Number) value).intValue());
            } else if ((type == boolean.class || type == Boolean.class) && value instanceof Boolean) {
                field.set(info, value);
            } else if (type == int[].class && value instanceof JSONArray) {
                final JSONArray array = (JSONArray) value;
                final int[] list = new int[array.length()];
                for (int i = 0; i < list.length; i++) {
                    // Items that are not numbers become 0.
                    list[i] = array.optInt(i);
                }
                field.set(info, list);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        // Walks up the superclass chain so that fields declared in a parent class are found; the
        // nearest declaration wins, and the search stops before Object.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
