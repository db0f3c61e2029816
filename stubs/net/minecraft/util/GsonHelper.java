// Stand-in for Minecraft: typed reads from JSON objects that fail with JsonSyntaxException.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static String m_13906_(JsonObject json, String key) {
        JsonElement element = json.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            // Minecraft names the element's type in this message (such as an array); the stub
            // prints the element's JSON text instead, and so do the other messages in this class.
            throw new JsonSyntaxException(element == null ? "Missing " + key + ", expected to find a string" : "Expected " + key + " to be a string, was " + element);
        }
        return element.getAsString();
    }

    public static int m_13824_(JsonObject json, String key, int defaultValue) {
        return json.has(key) ? number(json, key).intValue() : defaultValue;
    }

    public static double m_144742_(JsonObject json, String key, double defaultValue) {
        return json.has(key) ? number(json, key).doubleValue() : defaultValue;
    }

    private static Number number(JsonObject json, String key) {
        JsonElement element = json.get(key);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + key + " to be a number, was " + element);
        }
        return element.getAsNumber();
    }

    public static JsonObject m_13918_(JsonElement element, String name) {
        if (element == null || !element.isJsonObject()) {
            throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + element);
        }
        return element.getAsJsonObject();
    }

    public static JsonObject m_13930_(JsonObject json, String key) {
        if (!json.has(key)) {
            throw new JsonSyntaxException("Missing " + key + ", expected to find a JsonObject");
        }
        return m_13918_(json.get(key), key);
    }

    public static JsonArray m_13933_(JsonObject json, String key) {
        JsonElement element = json.get(key);
        if (element == null || !element.isJsonArray()) {
            throw new JsonSyntaxException(element == null ? "Missing " + key + ", expected to find a JsonArray" : "Expected " + key + " to be a JsonArray, was " + element);
        }
        return element.getAsJsonArray();
    }
}
