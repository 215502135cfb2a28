/*
 * Builds a QuestionValue, or a MoneyQuestionValue for "money" questions, from one question object
 * of an API response.
 */
package app.evrinor.incase.networking.GsonTypeConverters;

import app.evrinor.incase.apimodel.Updates.MoneyQuestionValue;
import app.evrinor.incase.apimodel.Updates.QuestionValue;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads only id, type, name, value, skip_to_yes and skip_to_no. The whole object is passed on as
 * its JSON text.
 */
public class QuestionValueTypeConverter implements JsonDeserializer<QuestionValue> {

    @Override
    public QuestionValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Throws IllegalStateException when the element is not a JSON object.
        JsonObject object = json.getAsJsonObject();
        String id = string(object, "id");
        String type = string(object, "type");
        // The value keeps its JSON text, not its string content. {"value":"12"} yields "12" with
        // its quotes, {"value":{"amount":5}} yields that object's JSON, and a missing or null
        // value gives null.
        String value = object.has("value") && !object.get("value").isJsonNull() ? object.get("value").toString() : null;
        // Both branches pass the same arguments; only the class they build differs.
        if ("money".equals(type)) {
            return new MoneyQuestionValue(object.toString(), id, string(object, "name"), new ArrayList<>(),
                    type, value, value != null, value, false, true, string(object, "skip_to_yes"),
                    string(object, "skip_to_no"), null);
        }
        return new QuestionValue(object.toString(), id, string(object, "name"), new ArrayList<>(),
                type, value, value != null, value, false, true, string(object, "skip_to_yes"),
                string(object, "skip_to_no"), null);
    }

    private static String string(JsonObject object, String key) {
        // A missing key and a JSON null both give null. getAsString throws if the value is an
        // object or an array, so this helper is used only for scalar fields.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }
}
