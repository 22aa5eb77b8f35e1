/*
 * Returns the current player's item ownerships when neither a user nor a game is given, built
 * locally from ItemManager as pairs of item_id and numeric quantity; any other query goes to the
 * asynchronous ITEM_OWNERSHIPS command.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanCommand;
import com.garbevan.api.manager.ItemManager;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemController extends NativeController {

    /*
     * Get the items owner ships.
     */
    public void ownerships() {
        Map<String, String> params = request.getParams();
        // A null parameter map is treated the same as having no user or game parameter.
        if (params == null || (params.get("user") == null && params.get("game") == null)) {
            request.waitForServerResponse();

            JSONArray arr = new JSONArray();
            List<Map<String, String>> ownerships = ItemManager.itemOwnerships();
            try {
                for(Map<String, String> o : ownerships) {
                    JSONObject obj = new JSONObject();
                    obj.put("item_id", o.get("item_id"));
                    // Quantity arrives as a string and is parsed to a long, so "3" becomes the
                    // number 3; non-numeric text throws NumberFormatException.
                    obj.put("quantity", Long.parseLong(o.get("quantity")));
                    arr.put(obj);
                }
                // The array is sent under "ownerships", and the return skips the catch path after
                // a successful callback.
                request.setAsOkWithObject(arr, "ownerships");
                request.performCallback();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            asyncRequest(GarbevanCommand.ITEM_OWNERSHIPS);
        }
    }
}
