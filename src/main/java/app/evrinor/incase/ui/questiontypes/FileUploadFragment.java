/*
 * A question answered with files: the user picks them, they are listed, and Next uploads the new
 * ones for this question before moving on. A mandatory question (its "mandatory" value) with
 * nothing picked or stored stays on the page with an error.
 */
package app.evrinor.incase.ui.questiontypes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evrinor.incase.AttachmentElement;
import app.evrinor.incase.SendImageAdapter;
import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.repositories.Questionnaires;

import java.util.concurrent.Executors;

/**
 * Picked files are kept in this fragment's own adapter, which also backs the on-screen list. Next
 * runs the upload off the main thread and moves on through the superclass's onNext only when the
 * upload reports success.
 */
public class FileUploadFragment extends QuestionFragment {

    /**
     * Belongs to the fragment rather than its view, so picked files survive the view being
     * rebuilt.
     */
    private final SendImageAdapter attachments = new SendImageAdapter();
    private ActivityResultLauncher<String> picker;

    public static FileUploadFragment newInstance(Question question) {
        return withQuestion(new FileUploadFragment(), question);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on every creation: the questionnaire screen may add the same page again.
        picker = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            // A cancelled pick returns null and adds nothing.
            if (uri != null) {
                attachments.getAttachmentsList().add(new AttachmentElement(uri));
                // Only the new last position is notified; for example, a third file is inserted at
                // index 2.
                attachments.notifyItemInserted(attachments.getItemCount() - 1);
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        // The text answer is hidden because files stand in for it.
        answer.setVisibility(View.GONE);
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(attachments);
        // The list and then the button are each inserted at the answer's index, pushing it down,
        // so the order is list, button, hidden answer.
        layout.addView(list, layout.indexOfChild(answer));
        Button attach = new Button(inflater.getContext());
        attach.setText("Attach a file");
        // Any MIME type may be picked.
        attach.setOnClickListener(v -> picker.launch("*/*"));
        layout.addView(attach, layout.indexOfChild(answer));
        return layout;
    }

    @Override
    protected void onNext(ProgressBar progressBar, Button next) {
        // Only the error paths below hide the spinner again.
        progressBar.setVisibility(View.VISIBLE);
        // Each tap gets its own new executor and thread. An absent "mandatory" key reads as false
        // through optBoolean, and requireActivity throws if the fragment is detached by then.
        Executors.newSingleThreadExecutor().execute(() -> Questionnaires.sendAttachments(requireActivity(), attachments,
                question.getId(), question.getQuestionnairesId(), progressBar, questionJson().optBoolean("mandatory"),
                new SendAttachmentListener() {
                    @Override
                    public void onSuccessfulResponse() {
                        // Back on the UI thread, FileUploadFragment.super reaches
                        // QuestionFragment's onNext rather than this override, so the upload is
                        // not repeated.
                        requireActivity().runOnUiThread(() -> FileUploadFragment.super.onNext(progressBar, next));
                    }

                    @Override
                    public void onErrorResponse() {
                        // A rejected response and a thrown error show the same message.
                        show("The files could not be sent");
                    }

                    @Override
                    public void onException() {
                        show("The files could not be sent");
                    }

                    @Override
                    public void onAttachmentsError() {
                        show("Please attach a file");
                    }

                    // Every error hides the spinner and leaves the user on the page to try again.
                    private void show(String error) {
                        requireActivity().runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show();
                        });
                    }
                }));
    }
}
