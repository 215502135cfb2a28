/*
 * Lists the user's cases from the database, which LoginActivity has asked the backend to refresh.
 * Picking one keeps its id as SELECTED_CASE_ID, refreshes its processes and messages and opens
 * HomeActivity.
 */
package app.evrinor.incase;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.database.entity.Case;
import app.evrinor.incase.utilities.Constants;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;
import app.evrinor.incase.viewmodels.CaseSelectionViewModel;

public class CaseSelectionActivity extends AppCompatActivity {
    /**
     * Holds one case button per case below the child at index 0. Each refresh removes only the
     * views after that first child.
     */
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        content = findViewById(R.id.list_content);
        ((TextView) findViewById(R.id.list_title)).setText(R.string.your_cases);
        CaseSelectionViewModel viewModel = new ViewModelProvider(this).get(CaseSelectionViewModel.class);
        // init runs before the refresh and before getCaseList is observed.
        viewModel.init();
        viewModel.refreshDataForCase();
        viewModel.getCaseList().observe(this, cases -> {
            // Each new list replaces all the buttons from index 1 onward, so a repeated emission
            // never stacks a second set. With only the first child present, removeViews(1, 0)
            // removes nothing.
            content.removeViews(1, content.getChildCount() - 1);
            for (Case kase : cases) {
                Button open = new Button(this);
                // Each label is two lines: the title, then organisation · outstanding.
                open.setText(kase.title + "\n" + kase.organisation + " · " + kase.outstanding);
                open.setOnClickListener(v -> {
                    // The id is stored as text. HomeActivity reads it back with Long.parseLong.
                    new SharedPreferencesUtil().saveSharedPrefString(this, Constants.SELECTED_CASE_ID, String.valueOf(kase.getId()));
                    // The case's data load starts here, before HomeActivity is opened for it.
                    viewModel.initDataForCase(kase.getId());
                    startActivity(new Intent(this, HomeActivity.class));
                });
                content.addView(open);
            }
        });
    }
}
