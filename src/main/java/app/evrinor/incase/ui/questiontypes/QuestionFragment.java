/*
 * One question page: the question's text and information, an answer field holding the stored
 * answer, and Previous / Next. Next stores the answer as the question's "value" and sends the
 * question through the questionnaire screen on a background thread. The types that
 * QuestionnaireActivityNew tells apart are subclasses of this page. A type made of parts (radio,
 * multiselect, money, freetext, date, checkbox, as in "radio-freetext-attachment-checkbox") gets a
 * field for each part and an object value: "choices" (and "choices_2" for a second radio) with
 * "name" and "selected" 1/0, "currency" and "amount", "text", "date", "checked". A choice's
 * "skip_to" is the target of a rule question, which the screen applies before the answer is sent.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.database.entity.QuestionActionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends Fragment {

    protected Question question;
    protected QuestionActionListener listener;
    protected EditText answer;
    /** The object value of a type made of parts, null for a one-field answer. */
    protected JSONObject parts;
    /** Each part's field writes itself into parts on Next. */
    private final List<Runnable> partWriters = new ArrayList<>();

    static <T extends QuestionFragment> T withQuestion(T fragment, Question question) {
        fragment.question = question;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (QuestionActionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        JSONObject json = questionJson();
        TextView title = new TextView(context);
        title.setText(json.optString("name", question.getType()));
        layout.addView(title);
        if (question.getInformation() != null) {
            TextView information = new TextView(context);
            information.setText(question.getInformation());
            layout.addView(information);
        }
        answer = new EditText(context);
        Object value = json.opt("value");
        answer.setText(value == null || value == JSONObject.NULL ? "" : value.toString());
        layout.addView(answer);
        List<String> typeParts = Arrays.asList(question.getType().split("-"));
        if (typeParts.contains("radio") || typeParts.contains("multiselect") || typeParts.contains("money")
                || typeParts.contains("checkbox") || typeParts.contains("attachment")) {
            answer.setVisibility(View.GONE);
            parts = json.optJSONObject("value") == null ? new JSONObject() : json.optJSONObject("value");
            partWriters.clear();
            int radios = 0;
            for (String part : typeParts) {
                View field = partField(context, part, part.equals("radio") && radios++ > 0 ? "choices_2" : "choices");
                if (field != null) {
                    layout.addView(field);
                }
            }
        }
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar);
        Button previous = new Button(context);
        previous.setText("Previous");
        previous.setOnClickListener(v -> listener.onPreviousClick());
        layout.addView(previous);
        Button next = new Button(context);
        next.setText("Next");
        next.setOnClickListener(v -> onNext(progressBar, next));
        layout.addView(next);
        return layout;
    }

    private View partField(Context context, String part, String choicesKey) {
        JSONArray choices = parts.optJSONArray(choicesKey);
        switch (part) {
            case "radio":
            case "multiselect":
                if (choices == null) {
                    return null;
                }
                ViewGroup group = part.equals("radio") ? new RadioGroup(context) : new LinearLayout(context);
                ((LinearLayout) group).setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < choices.length(); i++) {
                    JSONObject choice = choices.optJSONObject(i);
                    CompoundButton button = part.equals("radio") ? new RadioButton(context) : new CheckBox(context);
                    button.setText(choice.optString("name"));
                    group.addView(button);
                    button.setChecked(choice.optInt("selected") == 1);
                    button.setOnCheckedChangeListener((view, checked) -> put(choice, "selected", checked ? 1 : 0));
                }
                return group;
            case "money":
                EditText amount = partText(context, "Amount", parts.opt("amount"), "amount");
                amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                put(parts, "currency", parts.optString("currency", "GBP"));
                partWriters.add(() -> {
                    String typed = amount.getText().toString().trim();
                    put(parts, "amount", typed.isEmpty() ? JSONObject.NULL : Double.valueOf(typed));
                });
                return amount;
            case "freetext":
                EditText text = partText(context, "Details", parts.opt("text"), "text");
                partWriters.add(() -> put(parts, "text", text.getText().toString().trim()));
                return text;
            case "date":
                EditText date = partText(context, "Date", parts.opt("date"), "date");
                partWriters.add(() -> put(parts, "date", date.getText().toString().trim()));
                return date;
            case "checkbox":
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(parts.optString("label", "I confirm"));
                checkBox.setChecked(parts.optInt("checked") == 1);
                partWriters.add(() -> put(parts, "checked", checkBox.isChecked() ? 1 : 0));
                return checkBox;
            default:
                return null;
        }
    }

    private static EditText partText(Context context, String hint, Object stored, String key) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setTag(key);
        field.setText(stored == null || stored == JSONObject.NULL ? "" : stored.toString());
        return field;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The skip target of the selected choice of the question's first radio, in a stored value or in the page's. */
    private static String skipTarget(JSONObject value) {
        JSONArray choices = value == null ? null : value.optJSONArray("choices");
        for (int i = 0; choices != null && i < choices.length(); i++) {
            if (choices.optJSONObject(i).optInt("selected") == 1 && !choices.optJSONObject(i).isNull("skip_to")) {
                return choices.optJSONObject(i).optString("skip_to");
            }
        }
        return null;
    }

    protected void onNext(ProgressBar progressBar, Button next) {
        onNext(progressBar, next, false);
    }

    /** ruleApplied: the screen has already decided, through the question's rule, where the page goes next. */
    protected void onNext(ProgressBar progressBar, Button next, boolean ruleApplied) {
        JSONObject json = questionJson();
        String previousTarget = skipTarget(json.optJSONObject("value"));
        if (parts != null) {
            for (Runnable writer : partWriters) {
                writer.run();
            }
        }
        put(json, "value", parts != null ? parts : answer.getText().toString().trim());
        progressBar.setVisibility(View.VISIBLE);
        next.setEnabled(false);
        boolean radioRule = question.isRule() && question.getType().contains("radio");
        if (!ruleApplied && !radioRule) {
            listener.onNextClick();
        }
        // The questionnaire screen moves on when the stored answer rebuilds its pages. A radio rule
        // enables or disables the questions it skips first, in the database, so off the main thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            if (radioRule) {
                listener.onCheckRadioRule(question, previousTarget, skipTarget(parts));
            }
            listener.onSendQuestionnaire(json, question, progressBar, next);
        });
    }

    protected JSONObject questionJson() {
        try {
            return question.getValue() == null ? new JSONObject() : new JSONObject(question.getValue());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
