package com.obtalia.reloaded.push.c2dm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One kind of push the push server offers for a registration, e.g. {"id": 1, "name": "News",
 * "enabled": true}, and whether this registration receives it.
 */
public class RegistrationSetting {

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_ENABLED = "enabled";

    public int id;
    public boolean enabled;
    private String name;

    private RegistrationSetting(int id, String name, boolean enabled) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    static RegistrationSetting parse(JSONObject json) throws JSONException {
        return new RegistrationSetting(json.getInt(KEY_ID), json.optString(KEY_NAME, ""),
                json.getBoolean(KEY_ENABLED));
    }

    public static List<RegistrationSetting> parseList(JSONArray json) throws JSONException {
        List<RegistrationSetting> settings = new ArrayList<RegistrationSetting>();
        for (int i = 0; i < json.length(); i++) {
            settings.add(parse(json.getJSONObject(i)));
        }
        return settings;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_ID, id);
        json.put(KEY_NAME, name);
        json.put(KEY_ENABLED, enabled);
        return json;
    }

    static JSONArray toJSONArray(List<RegistrationSetting> settings) throws JSONException {
        JSONArray json = new JSONArray();
        for (RegistrationSetting setting : settings) {
            json.put(setting.toJSON());
        }
        return json;
    }

    @Override
    public String toString() {
        return "RegistrationSetting{id=" + id + ", name=" + name + ", enabled=" + enabled + "}";
    }
}
