// Stand-in for Minecraft's JsonUtils: typed member lookup on gson objects, failing with JsonSyntaxException when absent or of the wrong type.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class JsonUtils {
    private JsonUtils() {}

    private static JsonElement member(JsonObject o, String name) {
        // Messages here are shorter than vanilla's, which also name the type expected and the
        // element found.
        if (!o.has(name)) throw new JsonSyntaxException("Missing " + name);
        return o.get(name);
    }
    public static String func_151200_h(JsonObject o, String name) {
        JsonElement e = member(o, name);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) throw new JsonSyntaxException("Expected " + name + " to be a string");
        return e.getAsString();
    }
    public static String func_151219_a(JsonObject o, String name, String fallback) { return o.has(name) ? func_151200_h(o, name) : fallback; }
    public static int func_151203_m(JsonObject o, String name) {
        JsonElement e = member(o, name);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + name + " to be an int");
        return e.getAsInt();
    }
    public static int func_151208_a(JsonObject o, String name, int fallback) { return o.has(name) ? func_151203_m(o, name) : fallback; }
    public static JsonArray func_151214_t(JsonObject o, String name) {
        JsonElement e = member(o, name);
        if (!e.isJsonArray()) throw new JsonSyntaxException("Expected " + name + " to be a JsonArray");
        return e.getAsJsonArray();
    }
    public static JsonObject func_152754_s(JsonObject o, String name) {
        JsonElement e = member(o, name);
        if (!e.isJsonObject()) throw new JsonSyntaxException("Expected " + name + " to be a JsonObject");
        return e.getAsJsonObject();
    }
}
