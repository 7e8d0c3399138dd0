package com.jallenex.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One JSON object reply of either server. "success" (boolean) tells whether the call went through;
 * on failure "errcode" (number, 101 / 1001 = token expired) and "error" (text) say why. Every
 * getter gives a default (0, "", false or null) for a missing key or a null reply, and never throws.
 */
public class HttpJsonResponse {

    public JsonObject json;

    public HttpJsonResponse(JsonObject json) {
        this.json = json;
    }

    /**
     * "success" decides when present; otherwise the reply is ok when it has no non-zero errcode.
     */
    public boolean isOk() {
        if (json == null) {
            return false;
        }
        if (json.has("success")) {
            return getNameBoolean(json, "success");
        }
        return getCode() == 0;
    }

    public int getCode() {
        return getNameInt(json, "errcode");
    }

    public String getMessage() {
        String s = getNameString(json, "error");
        if (s.equals("")) {
            s = getNameString(json, "msg");
        }
        return s;
    }

    private static JsonElement get(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        return o.get(key);
    }

    public long getNameLong(JsonObject o, String key) {
        try {
            JsonElement e = get(o, key);
            return e == null ? 0 : e.getAsLong();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * A primitive gives its text (a boolean true gives "true"); an object or array gives its JSON.
     */
    public String getNameString(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public int getNameInt(JsonObject o, String key) {
        try {
            JsonElement e = get(o, key);
            return e == null ? 0 : e.getAsInt();
        } catch (Exception ex) {
            return 0;
        }
    }

    public boolean getNameBoolean(JsonObject o, String key) {
        try {
            JsonElement e = get(o, key);
            return e != null && e.getAsBoolean();
        } catch (Exception ex) {
            return false;
        }
    }

    public double getNameDouble(JsonObject o, String key) {
        try {
            JsonElement e = get(o, key);
            return e == null ? 0 : e.getAsDouble();
        } catch (Exception ex) {
            return 0;
        }
    }

    /** The array under key, or null when it is missing or not an array. */
    public JsonArray getBodyArray(String key) {
        JsonElement e = get(json, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /** The object under key, or null when it is missing or not an object. */
    public JsonObject getJsonObject(String key) {
        JsonElement e = get(json, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
