/*
 * Extends QuestionValue with a currency and an amount, read from the "value" object of the same
 * JSON string that is passed unchanged to the parent constructor. When "value" is absent neither
 * field is assigned, so both stay null. A missing currency becomes an empty string. A missing or
 * JSON-null amount becomes null. Any JSONException resets both fields and is logged.
 */
package app.evrinor.incase.apimodel.Updates;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MoneyQuestionValue extends QuestionValue {

    String currency;
    Double amount;
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * Example: {"value":{"currency":"EUR","amount":12.5}} gives currency "EUR" and amount 12.5,
     * while {"value":{"amount":null}} gives currency "" and amount null.
     */
    public MoneyQuestionValue(String jsonString, String questionId, String sectorName,
                              List<String> remainingDependencies, String rulesetType, String questionValue,
                              boolean isSet, String value, boolean needsValidation, boolean isVisible,
                              String truthyRuleSegmentId, String falseRuleSegmentId, String nextId) {

        super(jsonString, questionId, sectorName, remainingDependencies, rulesetType, questionValue, isSet, value, needsValidation, isVisible, truthyRuleSegmentId, falseRuleSegmentId, nextId);

        try {
            JSONObject object = new JSONObject(jsonString);
            if(object.has("value")) {
                JSONObject valueObject = object.getJSONObject("value");
                if(valueObject.has("currency")) {
                    this.currency = valueObject.getString("currency");
                } else {
                    // Missing currency falls back to an empty string
                    this.currency = "";
                }
                // has() alone is not enough, because a key holding JSON null passes has(), and
                // getDouble would then throw; the NULL check maps it to a null amount instead.
                if(valueObject.has("amount") && valueObject.get("amount") != JSONObject.NULL) {
                    this.amount = valueObject.getDouble("amount");
                } else {
                    this.amount = null;
                }
            }
        } catch (JSONException e) {
            // Parse failures, including a non-numeric amount that makes getDouble throw, fall back
            // to the same empty-currency, null-amount state as missing data.
            this.currency = "";
            this.amount = null;
            Timber.e(e);
        }
    }

}
