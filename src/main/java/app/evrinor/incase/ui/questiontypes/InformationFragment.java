/*
 * An information page: there is nothing to answer, so Next moves on without saving.
 */
package app.evrinor.incase.ui.questiontypes;

import android.widget.Button;
import android.widget.ProgressBar;
import android.view.View;

import app.evrinor.incase.database.entity.Question;

public class InformationFragment extends QuestionFragment {

    public static InformationFragment newInstance(Question question) {
        return withQuestion(new InformationFragment(), question);
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        // The base layout already exists here, so the answer field can be hidden.
        super.onViewCreated(view, savedInstanceState);
        answer.setVisibility(View.GONE);
    }

    @Override
    protected void onNext(ProgressBar progressBar, Button next) {
        // Replaces the base Next entirely, so no part writers, progress bar or onSendQuestionnaire
        // run for this page.
        listener.onNextPageClick();
    }
}
