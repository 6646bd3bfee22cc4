/*
 * Converts share permissions to and from JSON text for Room, passing null through unchanged in
 * both directions, so an empty column stays null.
 */
package libp.camera.data.data;

import androidx.room.TypeConverter;

import libp.camera.tool.UtilGson;

/**
 * Room stores a device's share permissions as their JSON text.
 */
public class UserAuthConverters {

    @TypeConverter
    public static String fromUserAuthConfig(UserAuthConfig config) {
        return config == null ? null : UtilGson.toJson(config);
    }

    @TypeConverter
    public static UserAuthConfig toUserAuthConfig(String json) {
        return json == null ? null : UtilGson.fromJson(json, UserAuthConfig.class);
    }
}
