package com.hyphenate.helpdesk.model;

// Stand-in for the help-desk chat SDK's robot menu (not served): the choices of a menu message
// (ext "msgtype" {"choice": {"title", "items": [{"id", "name"}]}}).

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RobotMenuInfo {

    public final String title;
    public final List<Item> items = new ArrayList<>();

    private RobotMenuInfo(String title) {
        this.title = title;
    }

    /** The menu of a message's "msgtype" attribute, null when it holds none. */
    public static RobotMenuInfo from(Object msgtype) {
        if (msgtype == null) return null;
        try {
            JSONObject choice = new JSONObject(msgtype.toString()).optJSONObject("choice");
            if (choice == null) return null;
            RobotMenuInfo info = new RobotMenuInfo(choice.optString("title", null));
            JSONArray array = choice.optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                info.items.add(new Item(o.optString("id"), o.optString("name")));
            }
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public static class Item {
        private final String id;
        private final String name;

        public Item(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
