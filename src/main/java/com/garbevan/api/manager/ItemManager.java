/*
 * Keeps one static list of ownership maps, which is replaced whole on each sync and handed out as
 * copies.
 */
package com.garbevan.api.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The items the current user owns, as synchronized from the server: item_id and quantity of each.
 */
public class ItemManager {
    private static List<Map<String, String>> ownerships = new ArrayList<Map<String, String>>();

    public static synchronized void setItemOwnerships(JSONArray array) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // A null array yields an empty list, which clears the earlier ownerships.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Map<String, String> ownership = new HashMap<String, String>();
            ownership.put("item_id", json.optString("item_id"));
            // Quantity is kept as text: {"item_id":"a7","quantity":3} becomes item_id "a7" and
            // quantity "3", an absent quantity gives "0" and an absent item_id an empty string.
            ownership.put("quantity", String.valueOf(json.optLong("quantity")));
            list.add(ownership);
        }
        ownerships = list;
    }

    public static synchronized List<Map<String, String>> itemOwnerships() {
        // The list is copied, but the maps inside it are the same objects.
        return new ArrayList<Map<String, String>>(ownerships);
    }
}
