/*
 * The questionnaire pager's pages: the summary first, then one page per enabled question.
 */
package app.evrinor.incase.ui.questiontypes;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The whole page list with the summary at index 0. setQuestionFragmentsList replaces this
     * reference rather than filling it.
     */
    private List<Fragment> questionFragmentsList = new ArrayList<>();
    /**
     * When false, getCount caps the pager at the summary page.
     */
    private boolean questionnaireEnabled = true;
    /**
     * The summary list's saved layout-manager state. It keeps its previous value when the list has
     * no layout manager.
     */
    private Parcelable recycleViewState;

    public ScreenSlidePagerAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    public void setQuestionFragmentsList(List<Fragment> questionFragmentsList) {
        this.questionFragmentsList = questionFragmentsList;
        // Together with POSITION_NONE, this makes the pager drop its pages and rebuild them from
        // the new list.
        notifyDataSetChanged();
    }

    /** A completed questionnaire shows only its summary. */
    public void setQuestionnaireEnabled(boolean questionnaireEnabled) {
        this.questionnaireEnabled = questionnaireEnabled;
        notifyDataSetChanged();
    }

    /** Keeps the summary list's scroll position while a question page is open. */
    public void setRecycleViewState(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() != null) {
            recycleViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions index the list directly, and getCount keeps them in range.
        return questionFragmentsList.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE for every object makes each data change recreate all pages, so
        // stale fragments from a replaced list aren't shown.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Example: five pages while disabled gives min(1, 5) = 1, the summary only. An empty list
        // gives 0, so getItem(0) is never asked for.
        return questionnaireEnabled ? questionFragmentsList.size() : Math.min(1, questionFragmentsList.size());
    }
}
