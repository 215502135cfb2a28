/*
 * One question as the API sends it. The raw JSON is kept as jsonString (stored as the local
 * question's value); the id and the server's enabled flag are read from it.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class QuestionValue {

    /**
     * The enabled flag is taken from this text once, in the constructor. A later change to the
     * text does not update it.
     */
    String jsonString;
    String questionId;
    String sectorName;
    List<String> remainingDependencies;
    String rulesetType;
    String questionValue;
    boolean isSet;
    String value;
    boolean needsValidation;
    boolean isVisible;
    String truthyRuleSegmentId;
    String falseRuleSegmentId;
    String nextId;
    /**
     * Derived in the constructor and not settable through any method here.
     */
    boolean enabled;

    public QuestionValue(String jsonString, String questionId, String sectorName,
                         List<String> remainingDependencies, String rulesetType, String questionValue,
                         boolean isSet, String value, boolean needsValidation, boolean isVisible,
                         String truthyRuleSegmentId, String falseRuleSegmentId, String nextId) {
        this.jsonString = jsonString;
        this.questionId = questionId;
        this.sectorName = sectorName;
        this.remainingDependencies = remainingDependencies;
        this.rulesetType = rulesetType;
        this.questionValue = questionValue;
        this.isSet = isSet;
        this.value = value;
        this.needsValidation = needsValidation;
        this.isVisible = isVisible;
        this.truthyRuleSegmentId = truthyRuleSegmentId;
        this.falseRuleSegmentId = falseRuleSegmentId;
        this.nextId = nextId;
        // A null jsonString gives an empty object and so counts as enabled. Text that is not a
        // JSON object makes parsing throw.
        JsonObject object = jsonString == null ? new JsonObject() : JsonParser.parseString(jsonString).getAsJsonObject();
        // Only an explicit enabled key can turn a question off. {"enabled": false} gives false,
        // while {"type": "text"} gives true.
        this.enabled = !object.has("enabled") || object.get("enabled").getAsBoolean();
    }

    /**
     * The id is the questionId argument given to the constructor, not a value read from the JSON.
     */
    public String getId() {
        return questionId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getJsonString() {
        return jsonString;
    }
}
