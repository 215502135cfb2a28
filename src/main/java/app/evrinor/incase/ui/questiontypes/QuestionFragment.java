/*
 * One question page: the question's text and information, an answer field holding the stored
 * answer, and Previous / Next. Next stores the answer as the question's "value" and sends the
 * question through the questionnaire screen on a background thread. The types that
 * QuestionnaireActivityNew tells apart are subclasses of this page.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.database.entity.QuestionActionListener;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends Fragment {

    protected Question question;
    protected QuestionActionListener listener;
    protected EditText answer;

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

    protected void onNext(ProgressBar progressBar, Button next) {
        JSONObject json = questionJson();
        try {
            json.put("value", answer.getText().toString().trim());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        progressBar.setVisibility(View.VISIBLE);
        next.setEnabled(false);
        listener.onNextClick();
        // The questionnaire screen moves on when the stored answer rebuilds its pages.
        Executors.newSingleThreadExecutor().execute(() -> listener.onSendQuestionnaire(json, question, progressBar, next));
    }

    protected JSONObject questionJson() {
        try {
            return question.getValue() == null ? new JSONObject() : new JSONObject(question.getValue());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
