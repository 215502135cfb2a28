/*
 * Page 0 of a questionnaire: every enabled question with its answer; tapping one opens its page.
 */
package app.evrinor.incase.ui.questiontypes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.SummaryFragmentListener;
import app.evrinor.incase.database.entity.Question;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryFragment extends Fragment {

    private List<Question> questions;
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Question question = questions.get(position);
                String text = question.getType();
                try {
                    JSONObject json = new JSONObject(question.getValue());
                    text = json.optString("name", text) + "\n" + (json.isNull("value") ? "" : json.get("value"));
                } catch (JSONException | NullPointerException ignored) {
                }
                ((TextView) holder.itemView).setText(text);
                holder.itemView.setOnClickListener(v ->
                        listener.onItemClick(v, holder.getAdapterPosition(), recyclerView, false));
            }

            @Override
            public int getItemCount() {
                return questions.size();
            }
        });
        return recyclerView;
    }
}
