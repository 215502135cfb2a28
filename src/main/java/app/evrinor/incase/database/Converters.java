/*
 * Converts the field types that SQLite cannot store directly. A Date goes to and from epoch
 * milliseconds as a Long, and a List<String> goes to and from a JSON array string through one
 * shared Gson instance. In both directions a null passes through as null, so a nullable column
 * stays nullable.
 */
package app.evrinor.incase.database;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

/**
 * Room type converters: dates are kept as epoch milliseconds, string lists as JSON arrays.
 */
public class Converters {
    /**
     * One Gson instance is reused by every conversion rather than being created per call.
     */
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static List<String> fromJson(String value) {
        // The TypeToken keeps the generic element type that erasure would otherwise drop. For
        // example, the text ["a","b"] comes back as a List<String> of two entries.
        return value == null ? null : GSON.fromJson(value, new TypeToken<List<String>>() { }.getType());
    }

    @TypeConverter
    public static String toJson(List<String> list) {
        return list == null ? null : GSON.toJson(list);
    }
}
