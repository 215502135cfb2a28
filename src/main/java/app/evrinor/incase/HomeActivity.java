/*
 * The selected case (SELECTED_CASE_ID): its processes with their steps, its updates and its
 * messages with their attachments, refreshed from the backend on opening. Each update opens in
 * MessageActivity, which leads on to its documents or questionnaire; an attachment opens in the
 * document screen. LOAD_MESSAGES puts the messages first. Log out leaves for the login screen.
 */
package app.evrinor.incase;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Attachment;

import app.evrinor.incase.database.entity.CaseUpdate;
import app.evrinor.incase.database.entity.Message;
import app.evrinor.incase.database.entity.Process;
import app.evrinor.incase.database.entity.Steps;
import app.evrinor.incase.utilities.AppExecutorService;
import app.evrinor.incase.utilities.Constants;
import app.evrinor.incase.utilities.SimpleColloquialTimeFormatting;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;
import app.evrinor.incase.viewmodels.HomeViewModel;
import app.evrinor.incase.viewmodels.MessagingViewModel;
import app.evrinor.incase.viewmodels.ProcessViewModel;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        LinearLayout content = findViewById(R.id.list_content);
        TextView title = findViewById(R.id.list_title);
        // Without a selected case the id falls back to -1. A stored value that is not a whole
        // number makes parseLong throw NumberFormatException.
        long caseId = Long.parseLong(new SharedPreferencesUtil().getSharedPrefString(this, Constants.SELECTED_CASE_ID, "-1"));
        SimpleColloquialTimeFormatting timeFormatting = new SimpleColloquialTimeFormatting(this);

        HomeViewModel viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        // A view model outlives recreation such as rotation, so init and the first refresh run
        // once per view model rather than on every onCreate.
        if (!viewModel.isInitialized()) {
            viewModel.init(caseId);
            viewModel.refreshCaseData(caseId, null);
        }
        MessagingViewModel messagingViewModel = new ViewModelProvider(this).get(MessagingViewModel.class);
        if (!messagingViewModel.isInitialized()) {
            messagingViewModel.init(caseId);
        }

        Button logOut = new Button(this);
        logOut.setText(R.string.log_out);
        // Log out is the first view this screen adds to content.
        logOut.setOnClickListener(v -> viewModel.logMeOut());
        content.addView(logOut);

        // Each section starts with its heading at index 0. Every list observer below clears only
        // from index 1.
        LinearLayout steps = section(content, R.string.case_progress);
        LinearLayout updates = section(content, R.string.case_updates);
        LinearLayout messages = section(content, R.string.case_messages);
        // Reinserting at index 1 puts the messages section ahead of progress and updates, which
        // sit after the log out button.
        if (getIntent().getBooleanExtra(Constants.LOAD_MESSAGES, false)) {
            content.removeView(messages);
            content.addView(messages, 1);
        }

        // A null case shows an empty title rather than a stale one.
        viewModel.aCase.observe(this, kase -> title.setText(kase == null ? "" : kase.title));
        // Each process of the case by name, with its steps.
        ProcessViewModel processViewModel = new ViewModelProvider(this).get(ProcessViewModel.class);
        if (!processViewModel.isInitialized()) {
            processViewModel.init(caseId);
        }
        // One observer serves both the process list and the step list, so a change to either
        // redraws the whole section. It reads both current values each time and treats a null list
        // as empty.
        Observer<Object> showProgress = changed -> {
            List<Process> processes = processViewModel.getProcessList().getValue();
            List<Steps> allSteps = viewModel.getAllProcessStepsForCase().getValue();
            steps.removeViews(1, steps.getChildCount() - 1);
            for (Process process : processes == null ? new ArrayList<Process>() : processes) {
                TextView name = new TextView(this);
                name.setText(process.name);
                steps.addView(name);
                // Steps are matched to their process by processId, and every step is scanned for
                // each process. With 2 processes and 5 steps that is 10 checks, and a step whose
                // process is absent is not shown.
                for (Steps step : allSteps == null ? new ArrayList<Steps>() : allSteps) {
                    if (step.getProcessId() == process.id) {
                        TextView line = new TextView(this);
                        // An active step gets a filled dot and any other a hollow one.
                        line.setText((step.active ? "  ● " : "  ○ ") + step.getName());
                        steps.addView(line);
                    }
                }
            }
        };
        processViewModel.getProcessList().observe(this, showProgress);
        viewModel.getAllProcessStepsForCase().observe(this, showProgress);
        viewModel.updates.observe(this, list -> {
            // The heading at index 0 stays; the update buttons after it are rebuilt on each
            // emission.
            updates.removeViews(1, updates.getChildCount() - 1);
            for (CaseUpdate update : list) {
                Button open = new Button(this);
                open.setText(update.getActionTitle() + " · " + timeFormatting.niceTimeSince(update.getUpdatedAt()));
                open.setOnClickListener(v -> {
                    Intent intent = new Intent(this, MessageActivity.class);
                    // MessageActivity reads MESSAGE_ID as a long extra.
                    intent.putExtra("MESSAGE_ID", update.getId());
                    intent.putExtra("MESSAGE_TYPE", update.getType());
                    startActivity(intent);
                });
                updates.addView(open);
            }
        });
        messagingViewModel.getMessageList().observe(this, list -> {
            // The text lines and attachment rows after the heading are rebuilt together on each
            // emission.
            messages.removeViews(1, messages.getChildCount() - 1);
            for (Message message : list) {
                TextView line = new TextView(this);
                line.setText(message.body + " · " + timeFormatting.niceTimeSince(message.insertedAt));
                messages.addView(line);
                // A message's attachments open in the document screen, through the messaging path.
                LinearLayout attachments = new LinearLayout(this);
                attachments.setOrientation(LinearLayout.VERTICAL);
                messages.addView(attachments);
                // The attachment query runs on the executor, off the main thread where Room
                // refuses queries by default. The buttons are added back on the UI thread.
                AppExecutorService.getInstance().submitRunnable(() -> {
                    List<Attachment> files = AppDatabase.getDatabase(this).messageDao().getSyncMessageAttachment(message.id);
                    runOnUiThread(() -> {
                        for (Attachment attachment : files) {
                            Button open = new Button(this);
                            open.setText(attachment.filename);
                            open.setOnClickListener(v -> {
                                Intent intent = new Intent(this, ViewDocumentActivity.class);
                                intent.putExtra("DOCUMENT_ID", attachment.id);
                                // IS_MESSAGING makes ViewDocumentActivity stop after its view
                                // button, with no read, option, party or sign controls.
                                intent.putExtra("IS_MESSAGING", true);
                                startActivity(intent);
                            });
                            attachments.addView(open);
                        }
                    });
                    return null;
                });
            }
        });
    }

    /**
     * Adds a vertical block to content with its heading as child 0, and returns it for the caller
     * to fill.
     */
    private LinearLayout section(LinearLayout content, int heading) {
        LinearLayout section = new LinearLayout(this);
        section.setOrientation(LinearLayout.VERTICAL);
        TextView headingView = new TextView(this);
        headingView.setText(heading);
        section.addView(headingView);
        content.addView(section);
        return section;
    }
}
