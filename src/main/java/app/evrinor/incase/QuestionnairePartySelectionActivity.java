/*
 * Lets the user pick which of a questionnaire's parties signs next (DOCUMENT_ID is the
 * questionnaire id). The pick is kept as SELECTED_PARTY_NAME and signature capture opens with the
 * extras this screen was given and the chosen QUESTIONNAIRE_SIGNATORY_ID.
 */
package app.evrinor.incase;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.database.entity.QuestionnaireSignature;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;
import app.evrinor.incase.viewmodels.QuestionnairePartySelectionViewModel;

public class QuestionnairePartySelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        LinearLayout content = findViewById(R.id.list_content);
        ((TextView) findViewById(R.id.list_title)).setText(R.string.choose_party);
        QuestionnairePartySelectionViewModel viewModel = new ViewModelProvider(this).get(QuestionnairePartySelectionViewModel.class);
        // A missing DOCUMENT_ID reads as -1.
        viewModel.init(getIntent().getLongExtra("DOCUMENT_ID", -1));
        viewModel.signatures.observe(this, signatures -> {
            // Keeps the container's first child and replaces every party button after it.
            content.removeViews(1, content.getChildCount() - 1);
            for (QuestionnaireSignature signature : signatures) {
                Button choose = new Button(this);
                choose.setText(signature.partyName);
                // A party whose signature is completed is shown but cannot be picked.
                choose.setEnabled(signature.completedAt == null);
                choose.setOnClickListener(v -> {
                    new SharedPreferencesUtil().saveSharedPrefString(this, "SELECTED_PARTY_NAME", signature.partyName);
                    Intent intent = new Intent(this, SignatureCaptureActivity.class);
                    // Every extra this screen received is copied across, such as DOCUMENT_ID. The
                    // signatory id is put afterwards, so it replaces any earlier value under that
                    // key.
                    intent.putExtras(getIntent());
                    intent.putExtra("QUESTIONNAIRE_SIGNATORY_ID", signature.getId());
                    startActivity(intent);
                    // This screen closes after a pick, so Back from signature capture skips it.
                    finish();
                });
                content.addView(choose);
            }
        });
    }
}
