/*
 * A yes/no question: the answer is "yes" or "no", and a rule question hands the choice to the
 * questionnaire screen, which enables or disables the questions it skips, before moving on.
 */
package app.evrinor.incase.ui.questiontypes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import app.evrinor.incase.database.entity.Question;

public class BooleanFragment extends QuestionFragment {

    public static BooleanFragment newInstance(Question question) {
        return withQuestion(new BooleanFragment(), question);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        answer.setVisibility(View.GONE);
        ProgressBar progressBar = (ProgressBar) layout.getChildAt(layout.indexOfChild(answer) + 1);
        Button next = (Button) layout.getChildAt(layout.getChildCount() - 1);
        next.setVisibility(View.GONE);
        for (String choice : new String[]{"yes", "no"}) {
            Button button = new Button(inflater.getContext());
            button.setText(choice.equals("yes") ? "Yes" : "No");
            button.setOnClickListener(v -> {
                answer.setText(choice);
                listener.onCheckBooleanRule(choice.equals("yes"), choice.equals("no"));
                // The rule's own outcome decides whether the page moves on.
                onNext(progressBar, next, true);
            });
            layout.addView(button, layout.indexOfChild(answer));
        }
        return layout;
    }
}
