/*
 * What a question page asks of the questionnaire screen: move between pages, apply a rule's
 * skip, and send an answer.
 */
package app.evrinor.incase.database.entity;

import android.widget.Button;
import android.widget.ProgressBar;

import org.json.JSONObject;

public interface QuestionActionListener {

    void onNextClick();

    void onNextPageClick();

    void onPreviousClick();

    void onSetPage(int page);

    void onCheckBooleanRule(boolean isYesClicked, boolean isNoClicked);

    void onCheckRadioRule(Question question, String previousId, String nextId);

    void onSendQuestionnaire(JSONObject jsonBody, Question question, ProgressBar progressBar, Button nextButton);
}
