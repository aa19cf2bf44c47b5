/*
 * STAND-IN for the maker's customisation library (com.ralnevio.common.customization), which is
 * not to be had here. Only what the capture screen calls: inflate() fills its two custom layouts
 * from the host's JSON, {"top": [item...], "bottom": [item...]}, where an item is
 * {"text": "...", "color": "#AARRGGBB"} for a label or {"text": "...", "action": "close"} for a
 * button; a button's action becomes its tag and its clicks go to the given listener.
 */
package com.ralnevio.common.customization;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomizationInflater {
    private CustomizationInflater() {
    }

    /**
     * Replaces the views of both layouts with the items the JSON lists for them.
     */
    public static void inflate(ViewGroup top, ViewGroup bottom, JSONObject customization, View.OnClickListener listener) {
        fill(top, customization.optJSONArray("top"), listener);
        fill(bottom, customization.optJSONArray("bottom"), listener);
    }

    private static void fill(ViewGroup layout, JSONArray items, View.OnClickListener listener) {
        layout.removeAllViews();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String action = item.optString("action", null);
            TextView view = action != null ? new Button(layout.getContext()) : new TextView(layout.getContext());
            view.setText(item.optString("text"));
            if (item.has("color")) {
                view.setTextColor(Color.parseColor(item.optString("color")));
            }
            if (action != null) {
                view.setTag(action);
                view.setOnClickListener(listener);
            }
            layout.addView(view);
        }
    }
}
