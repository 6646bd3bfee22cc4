/*
 * One shared Gson instance, which is thread-safe, serves all calls; every typed read goes through
 * fromJson with a Type, which turns parse errors into null.
 */
package libp.camera.tool;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON in and out of the app's models. Text that does not parse gives null, as an empty text does.
 */
public class UtilGson {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return fromJson(json, (Type) classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            // Malformed text throws JsonSyntaxException, a subclass of JsonParseException, so it
            // lands in the catch below.
            return gson.fromJson(json, typeOfT);
        } catch (JsonParseException e) {
            UtilLog.logError(UtilGson.class.getSimpleName(), "fromJson : " + e);
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> classOfT) {
        // Builds List<T> at runtime, so the elements are real T objects rather than the maps a raw
        // List would give.
        return fromJson(json, TypeToken.getParameterized(List.class, classOfT).getType());
    }

    public static <T> List<T> toList(String json, Class<T> classOfT) {
        return fromJsonList(json, classOfT);
    }
}
