/*
 * Page 0 of a questionnaire: every enabled question with its answer; tapping one opens its page.
 * The sign button is on only when every mandatory question has an answer. "Show all questions"
 * is the screen's show-all state: with it, Next walks every question and the pages can be swiped;
 * without it, Next goes to the next incomplete question and the summary leads by taps.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.R;
import app.evrinor.incase.SummaryFragmentListener;
import app.evrinor.incase.database.entity.Question;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryFragment extends Fragment {

    /**
     * The questions shown, in order. Row positions index straight into this list.
     */
    private List<Question> questions;
    /**
     * The hosting activity, cast in onAttach. If the activity doesn't implement
     * SummaryFragmentListener, the cast throws ClassCastException.
     */
    private SummaryFragmentListener listener;

    public static SummaryFragment newInstance(List<Question> questions) {
        SummaryFragment fragment = new SummaryFragment();
        fragment.questions = questions;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (SummaryFragmentListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A question counts as answered unless its JSON is marked mandatory and its value is
        // missing or JSON null. Example: {"mandatory":true,"value":null} sets this to false, while
        // {"mandatory":false} leaves it true.
        boolean answered = true;
        for (Question question : questions) {
            // A null or unparseable value throws and is swallowed, so that question doesn't hold
            // back signing.
            try {
                JSONObject json = new JSONObject(question.getValue());
                answered &= !json.optBoolean("mandatory") || !json.isNull("value");
            } catch (JSONException | NullPointerException ignored) {
            }
        }
        // This is recomputed on every resume, so returning from a question page refreshes the sign
        // button.
        listener.onSignButtonEnabledChange(answered);
        // Swiping is locked unless show-all is on. The state is read from the activity, which
        // keeps it across summary instances.
        listener.onSwipeViewPagerLockedChange(!((QuestionnaireActivityNew) requireActivity()).getShowAllQuestionsLastState());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QuestionnaireActivityNew screen = (QuestionnaireActivityNew) requireActivity();
        CheckBox showAll = new CheckBox(inflater.getContext());
        showAll.setText(R.string.show_all_questions);
        // The checkbox is restored before its listener is attached, so this setChecked triggers no
        // callback.
        showAll.setChecked(screen.getShowAllQuestionsLastState());
        showAll.setOnCheckedChangeListener((view, checked) -> {
            // The state is written back to the activity first, so later reads such as onResume's
            // see the new choice.
            screen.setShowAllQuestionsLastState(checked);
            listener.onSwipeViewPagerLockedChange(!checked);
        });
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each row is a bare TextView. The anonymous ViewHolder adds nothing.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Question question = questions.get(position);
                String text = question.getType();
                try {
                    // If the JSON can't be parsed, the row keeps just the type.
                    JSONObject json = new JSONObject(question.getValue());
                    // Row text is the name (falling back to the type) and, on a second line, the
                    // value's string form, so an object value prints as raw JSON. A missing or
                    // null value leaves the second line empty.
                    text = json.optString("name", text) + "\n" + (json.isNull("value") ? "" : json.get("value"));
                } catch (JSONException | NullPointerException ignored) {
                }
                ((TextView) holder.itemView).setText(text);
                // The position is read at tap time, not bind time, so it matches the row after
                // rows shift. The RecyclerView and the checkbox's current state go along with it.
                holder.itemView.setOnClickListener(v ->
                        listener.onItemClick(v, holder.getAdapterPosition(), recyclerView, showAll.isChecked()));
            }

            @Override
            public int getItemCount() {
                return questions.size();
            }
        });
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(showAll);
        page.addView(recyclerView);
        return page;
    }
}
