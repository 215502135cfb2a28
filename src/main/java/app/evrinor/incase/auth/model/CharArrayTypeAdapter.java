/*
 * Reads and writes a JSON string as a char array, so a token can be wiped after use.
 */
package app.evrinor.incase.auth.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CharArrayTypeAdapter extends TypeAdapter<char[]> {

    @Override
    public void write(JsonWriter out, char[] value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(new String(value));
        }
    }

    @Override
    public char[] read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return in.nextString().toCharArray();
    }
}
