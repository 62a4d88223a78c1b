/*
 * Turns a recorder's record-plan JSON into one ScopeItem per week day and back: parse reads each
 * day's "hourScope" array of int rows, and toJson writes the same shape so the plan can be posted
 * back whole. Screens edit the plan in place through getDayScope and the items' setters.
 */
package com.taltator.ibpct.device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recorder's record plan: for each week day, its ranges [start, end, type] (minutes of the day).
 */
public class DeviceLocalStorageInfo implements IJsonParam {
    private List<ScopeItem> dayScope;

    public static DeviceLocalStorageInfo parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        final DeviceLocalStorageInfo info = new DeviceLocalStorageInfo();
        info.dayScope = new ArrayList<>();
        final JSONArray days = object.optJSONArray("dayScope");
        // A missing "dayScope" leaves an empty list, so toJson then writes an empty plan.
        for (int i = 0; days != null && i < days.length(); i++) {
            final JSONObject day = days.optJSONObject(i);
            final ScopeItem item = new ScopeItem();
            // A day that is not an object still adds an item, with a null hourScope, so days keep
            // their positions in the list.
            final JSONArray ranges = day == null ? null : day.optJSONArray("hourScope");
            if (ranges != null) {
                item.hourScope = new int[ranges.length()][];
                for (int j = 0; j < ranges.length(); j++) {
                    final JSONArray range = ranges.optJSONArray(j);
                    // A row that is not an array becomes a zero-length row. An element that is not
                    // a number reads as 0 through optInt.
                    item.hourScope[j] = new int[range == null ? 0 : range.length()];
                    for (int k = 0; k < item.hourScope[j].length; k++) {
                        item.hourScope[j][k] = range.optInt(k);
                    }
                }
            }
            info.dayScope.add(item);
        }
        return info;
    }

    public List<ScopeItem> getDayScope() {
        return dayScope;
    }

    @Override
    public JSONObject toJson() {
        // Only "dayScope" is written; any other key of the parsed reply is dropped. An item with a
        // null hourScope is written as an empty array.
        final JSONObject object = new JSONObject();
        final JSONArray days = new JSONArray();
        try {
            for (ScopeItem item : dayScope) {
                final JSONArray ranges = new JSONArray();
                for (int i = 0; item.hourScope != null && i < item.hourScope.length; i++) {
                    final JSONArray range = new JSONArray();
                    for (int v : item.hourScope[i]) {
                        range.put(v);
                    }
                    ranges.put(range);
                }
                days.put(new JSONObject().put("hourScope", ranges));
            }
            object.put("dayScope", days);
        } catch (JSONException ignored) {
        }
        return object;
    }

    public static class ScopeItem {
        /**
         * Each row is [start, end, type] in minutes of the day; for example, [480, 1080, 0] covers
         * 08:00 to 18:00 with type 0.
         */
        private int[][] hourScope;

        public int[][] getHourScope() {
            return hourScope;
        }

        public void setHourScope(int[][] hourScope) {
            this.hourScope = hourScope;
        }
    }
}
