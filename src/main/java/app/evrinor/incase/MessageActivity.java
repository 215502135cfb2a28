/*
 * Shows one case update (MESSAGE_ID) with its title, sender, time and the documents attached to it.
 * A document opens in ViewDocumentActivity. MESSAGE_TYPE and SHOW_MESSAGE_ACTIONS come from the
 * caller; with actions shown, a questionnaire update opens the questionnaire.
 */
package app.evrinor.incase;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Document;
import app.evrinor.incase.database.entity.Questionnaires;
import app.evrinor.incase.ui.questiontypes.QuestionnaireActivityNew;
import app.evrinor.incase.utilities.extensions.EdgeToEdgeUtil;
import app.evrinor.incase.viewmodels.MessageViewModel;

import java.util.concurrent.Executors;

public class MessageActivity extends AppCompatActivity {
    private MessageViewModel viewModel;
    /**
     * The layout's container; the actions row and the document row are appended to it in that
     * order.
     */
    private LinearLayout content;
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        EdgeToEdgeUtil.INSTANCE.applyEdgeToEdgeInsets(this, null);
        content = findViewById(R.id.message_content);
        messageText = findViewById(R.id.message_text);
        // A missing MESSAGE_ID reads as 0.
        long messageId = getIntent().getLongExtra("MESSAGE_ID", 0);
        // Actions show by default. HomeActivity does not set this extra, so updates opened from
        // there show the questionnaire button.
        boolean showActions = getIntent().getBooleanExtra("SHOW_MESSAGE_ACTIONS", true);
        viewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        // init runs once per view model, not again after recreation.
        if (!viewModel.isInitialized()) {
            viewModel.init(messageId);
        }
        // Each refresh of the database rebuilds the buttons in their own rows.
        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.VERTICAL);
        content.addView(actions);
        // Added after the actions row, so the documents always appear below the questionnaire
        // button.
        LinearLayout documentButtons = new LinearLayout(this);
        documentButtons.setOrientation(LinearLayout.VERTICAL);
        content.addView(documentButtons);
        viewModel.selectedMessage.observe(this, update -> {
            // A null update is skipped, leaving whatever was shown before.
            if (update == null) {
                return;
            }
            // The actions row is cleared first, so each emission shows at most one questionnaire
            // button.
            actions.removeAllViews();
            messageText.setText(update.getActionTitle() + "\n" + update.getSender() + " · "
                    + viewModel.tidyDate(update.getUpdatedAt()));
            // The type is compared constant-first, so a null type simply shows no button.
            if (showActions && "questionnaire".equals(update.getType())) {
                Button open = new Button(this);
                open.setText(R.string.open_questionnaire);
                // The questionnaire screen takes the questionnaire's own id and name.
                open.setOnClickListener(v -> Executors.newSingleThreadExecutor().execute(() -> {
                    Questionnaires questionnaire = AppDatabase.getDatabase(this).questionnairesDao()
                            .getSyncQuestionnaireForMessage(update.getId());
                    if (questionnaire != null) {
                        Intent intent = new Intent(this, QuestionnaireActivityNew.class);
                        intent.putExtra("MESSAGE_ID", questionnaire.getId());
                        intent.putExtra("MESSAGE_TITLE", questionnaire.name);
                        runOnUiThread(() -> startActivity(intent));
                    }
                }));
                actions.addView(open);
            }
        });
        viewModel.documentBundle.observe(this, documents -> {
            if (documents == null) {
                return;
            }
            // Rebuilt from scratch on each emission so buttons are not duplicated.
            documentButtons.removeAllViews();
            for (Document document : documents) {
                Button open = new Button(this);
                open.setText(document.getFileName());
                open.setOnClickListener(v -> {
                    Intent intent = new Intent(this, ViewDocumentActivity.class);
                    intent.putExtra("DOCUMENT_ID", document.getId());
                    // A null tag counts as not TR1. ViewDocumentActivity sends TR1 documents to
                    // the witness screen before signing.
                    intent.putExtra("IS_TR1_DOCUMENT", "TR1".equals(document.tag));
                    startActivity(intent);
                });
                documentButtons.addView(open);
            }
        });
    }
}
