/*
 * Reads and writes the app's private preferences file (R.string.preference_file_key).
 */
package app.evrinor.incase.utilities.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import app.evrinor.incase.R;

import java.util.Map;

public class SharedPreferencesUtil {

    /**
     * Every method goes through this lookup, so all of them share one private file named by the
     * string resource.
     */
    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public String getSharedPrefString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public void saveSharedPrefString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read straight after sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public void saveSharedPrefInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Writes String, Boolean, Integer and Long values in one edit.
     */
    public void saveBatchDataFromMap(Context context, Map<String, Object> pairs) {
        // One editor gathers every entry, and nothing is stored until the single apply() at the
        // end, so the whole map lands in one write.
        SharedPreferences.Editor editor = preferences(context).edit();
        for (Map.Entry<String, Object> pair : pairs.entrySet()) {
            Object value = pair.getValue();
            // Boolean, Integer and Long keep their types; any other value, a Double or Float
            // included, is stored as its toString() text, and a null value goes to putString as
            // null, which Android treats as removing the key.
            if (value instanceof Boolean) {
                editor.putBoolean(pair.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(pair.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(pair.getKey(), (Long) value);
            } else {
                editor.putString(pair.getKey(), value == null ? null : value.toString());
            }
        }
        editor.apply();
    }
}
