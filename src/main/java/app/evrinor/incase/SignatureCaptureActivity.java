/*
 * Lets the user draw a signature, crops it to the drawn strokes and sends it as PNG bytes, either
 * for a document or for a questionnaire, depending on the SIGNATURE_TYPE extra. For documents, the
 * click handler loads the document and the party's dates, signature and read confirmation rows
 * from the local database, falling back to per-document rows. It then hands the row IDs and ISO
 * 8601 UTC times to the Documents repository together with this activity. For questionnaires it
 * posts a multipart request itself and, on success, stores the returned counters in the database
 * before navigating back. showProgressBar and hideProgressBar lock and unlock the controls around
 * each attempt, and openPreviousActivity rebuilds the calling screen from the intent extras.
 */
package app.evrinor.incase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.otp.ConfirmWitnessActivity;
import app.evrinor.incase.repositories.Documents;
import app.evrinor.incase.database.entity.Document;
import app.evrinor.incase.database.entity.DocumentDates;
import app.evrinor.incase.database.entity.DocumentReadConfirmation;
import app.evrinor.incase.database.entity.DocumentSignature;
import app.evrinor.incase.ui.questiontypes.QuestionnaireActivityNew;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SignatureCaptureActivity extends AppCompatActivity {

    @BindView(R.id.btn_sign)
    Button signButton;

    @BindView(R.id.signaturepad)
    SignaturePad signaturePad;

    @BindView(R.id.clear_signature_pad)
    ImageView clearSignaturePad;

    @BindView(R.id.sign_progress_bar)
    ProgressBar signProgressBar;

    @BindView(R.id.tv_sign_above_here)
    TextView signAboveTextView;

    /**
     * Read from the SIGNATURE_TYPE extra in onCreate. Only "DOCUMENT" and "QUESTIONNAIRE" lead to
     * a send, and onResume and openPreviousActivity branch on the same two values.
     */
    private String signatureType;

    /**
     * Set on each sign click and reused by updateDbSignatureFor as the time written to the
     * signature row, so that method relies on a click having happened first.
     */
    private Date signedAt;

    /**
     * This field and the three below are assigned on worker threads and read on the main thread
     * only after waiting for that worker's executor to terminate.
     */
    private Document document;

    private DocumentSignature documentSignature;

    private DocumentDates documentDates;

    private DocumentReadConfirmation documentReadConfirmation;

    public static String TAG = "SignatureCaptureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_capture);
        ButterKnife.bind(this);
        // -1 when the extra is absent. It is the key for every DAO lookup and, on the
        // questionnaire path, the questionnaire id sent to the API.
        final long documentId = getIntent().getLongExtra("DOCUMENT_ID", -1);
        signProgressBar.setVisibility(View.GONE);
        signatureType = getIntent().getStringExtra("SIGNATURE_TYPE");

        Log.d(TAG, "onCreate: setting onclick listener for the button");

        // The whole send runs from this click. The controls are locked first, so the disabled sign
        // button can't start a second attempt while the database waits and the network call run.
        signButton.setOnClickListener(view -> {
            Log.d(TAG, "onClick: sign clicked");

            showProgressBar();

            final Bitmap signatureBitmap;
            try {
                // Both an empty drawing and a failed crop surface here as IllegalArgumentException
                // from trim. The user is asked to check the signature, and the controls are
                // unlocked again.
                signatureBitmap = trim(signaturePad.getTransparentSignatureBitmap());
            } catch (IllegalArgumentException e) {
                Toast.makeText(getApplication().getApplicationContext(), "Please check if the signature is visible and try again.", Toast.LENGTH_SHORT).show();
                hideProgressBar();
                return;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG keeps the transparent background, and the quality argument of 100 is ignored for
            // this lossless format.
            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            final byte[] signatureAsByteArray = byteArrayOutputStream.toByteArray();

            signedAt = new Date();
            // The party name narrows the document lookups to the signer's rows; "DEFAULT!!!" is
            // the fallback when no party name is stored.
            String selectedPartyName =  getSharedPreferences(getString(R.string.preference_file_key),
                    Context.MODE_PRIVATE).getString("SELECTED_PARTY_NAME", "DEFAULT!!!");

            final AppDatabase db = AppDatabase.getDatabase(this);
            // Each lookup gets a fresh single-thread executor. Calling shutdown and then
            // awaitTermination with no practical time limit makes the click handler wait on the
            // main thread until the query has run and the field is set.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            getSharedPreferences(getString(R.string.preference_file_key),
                    Context.MODE_PRIVATE).getInt("USER_ID", -1);

            // Exact string match. Any other type value, or none, skips both branches.
            if (signatureType != null && signatureType.equals("DOCUMENT")) {
                executor.execute(() -> {
                    document = db.documentDao().getSyncDocumentFor(documentId);
                    documentDates = db.documentDao().getSyncDatesFor(documentId, selectedPartyName);
                    documentSignature = db.documentDao().getSyncSignaturesFor(documentId, selectedPartyName);
                    documentReadConfirmation = db.documentDao().getSyncDocumentReadConfirmationFor(documentId, selectedPartyName);
                });
                executor.shutdown();
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException ignored) {
                }
                // caseUpdateId and read_at come from the document row loaded above, so a row must
                // exist for documentId.
                long caseUpdateId = document.getCaseUpdateId();
                Date readDate = document.getRead_at();
                String habitualResidenceOptionId = getSharedPreferences(getString(R.string.preference_file_key),
                        Context.MODE_PRIVATE).getString("SELECTED_OPTION", null);
                // No dates row for this party, so fall back to the lookup by document alone.
                if (documentDates == null) {
                    ExecutorService executorDate = Executors.newSingleThreadExecutor();
                    executorDate.execute(() -> {
                        documentDates = db.documentDao().getSyncDatesForDoc(documentId);
                    });
                    executorDate.shutdown();
                    try {
                        executorDate.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }

                // TR1 documents are signed without a dates ID, so documentDatesId stays null for
                // them even when a dates row was found.
                boolean tr1Document = false;
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    tr1Document = extras.getBoolean("IS_TR1_DOCUMENT");
                }

                String documentDatesId = null;
                if (documentDates != null && !tr1Document) {
                    documentDatesId = documentDates.getId();
                }

                // Same fallback as for dates, but here a row is required: getId is called on
                // whatever the two lookups return.
                if (documentSignature == null) {
                    ExecutorService signatureExecutor = Executors.newSingleThreadExecutor();
                    signatureExecutor.execute(() -> {
                        documentSignature = db.documentDao().getSyncSignaturesForDoc(documentId);
                    });
                    signatureExecutor.shutdown();
                    try {
                        signatureExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
                String documentSignatureId = documentSignature.getId();

                // A missing read confirmation is allowed; its ID then stays null and the
                // document's own read time is used.
                if (documentReadConfirmation == null) {
                    ExecutorService readConfirmationExecutor = Executors.newSingleThreadExecutor();
                    readConfirmationExecutor.execute(() -> {
                        documentReadConfirmation = db.documentDao().getSyncDocumentReadConfirmationForDoc(documentId);
                    });
                    readConfirmationExecutor.shutdown();
                    try {
                        readConfirmationExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }

                // The read time sent is the confirmation's confirmedReadAt when present, otherwise
                // the document's read_at. For example, a document opened first and confirmed later
                // reports the confirmation time.
                String documentReadAt = DateUtils.toISO8601UTC(readDate);
                String documentReadConfirmationId = null;
                if (documentReadConfirmation != null) {
                    Date confirmDate = documentReadConfirmation.getConfirmedReadAt();
                    if (confirmDate != null) {
                        documentReadAt = DateUtils.toISO8601UTC(confirmDate);
                    }
                    documentReadConfirmationId = documentReadConfirmation.getId();
                }

                // The repository gets the PNG bytes, the row IDs (null where none applies) and the
                // times as ISO 8601 UTC strings. This activity goes last, so the public helpers
                // below are reachable from there.
                Documents.getInstance(getApplicationContext()).signDocument(signatureAsByteArray,
                        documentId,
                        caseUpdateId, null,
                        null, documentReadConfirmationId,
                        documentReadAt,
                        DateUtils.toISO8601UTC(signedAt),
                        habitualResidenceOptionId,
                        documentSignatureId,
                        documentDatesId,
                        SignatureCaptureActivity.this);

            } else if (signatureType != null && signatureType.equals("QUESTIONNAIRE")) {

                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key),
                        Context.MODE_PRIVATE);
                String loginToken = sharedPreferences.getString("LOGIN_TOKEN", "DEFAULT!!!");

                // The PNG bytes are first written to a file in app storage, then attached as form
                // field "signature" with file name signature.png.
                MultipartBody.Part signatureToSend = MultipartBody.Part.createFormData("signature",
                        "signature.png",
                        RequestBody.create(addSignatureToFile(signatureAsByteArray), MediaType.parse("image/png")));
                // The signing time goes as a plain-text part in ISO 8601 UTC, and the device's
                // time zone ID, such as Europe/London, goes as a separate part.
                RequestBody signatureDatetime = RequestBody.create(DateUtils.toISO8601UTC(signedAt), MediaType.parse("text/plain"));
                RequestBody signatureTimezone = ApiUtils.createPartFromString(TimeZone.getDefault().getID());

                // documentId doubles as the questionnaire id here. enqueue runs the request
                // asynchronously, and the callbacks below decide what happens next.
                IncaseApiClient.getAuthorizedInstance(loginToken, false).getQuestionnaireApi().signQuestionnaire(signatureToSend,
                        signatureDatetime,
                        signatureTimezone,
                        // The party chosen for this signature, when the questionnaire names them.
                        getIntent().hasExtra("QUESTIONNAIRE_SIGNATORY_ID") ? ApiUtils.createPartFromString(String.valueOf(getIntent().getLongExtra("QUESTIONNAIRE_SIGNATORY_ID", -1))) : null,
                        documentId).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(getApplication().getApplicationContext(), "The signature has been sent", Toast.LENGTH_SHORT).show();

                            //update database
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            // The database update runs on a worker thread, and
                            // openPreviousActivity is called from that same worker only after the
                            // update, so navigation follows the row change.
                            executor.execute(() -> {
                                JsonObject jsonObject = response.body();

                                Date completedAt = null;
                                Date updatedAt = null;
                                int signatures = 0;
                                long id = 0;
                                if (jsonObject != null) {

                                    // Each field is read only if it is present and not JSON null.
                                    // Missing values default to null dates, 0 signatures and id 0,
                                    // so a body without an id targets id 0.
                                    String completedAtStr = jsonObject.has("completed_at") && !jsonObject.get("completed_at").isJsonNull() ? jsonObject.get("completed_at").getAsString() : null;
                                    String updatedAtStr = jsonObject.has("updated_at") && !jsonObject.get("updated_at").isJsonNull() ? jsonObject.get("updated_at").getAsString() : null;
                                    signatures = jsonObject.has("signatures") && !jsonObject.get("signatures").isJsonNull() ? jsonObject.get("signatures").getAsInt() : 0;
                                    id = jsonObject.has("id") && !jsonObject.get("id").isJsonNull() ? jsonObject.get("id").getAsLong() : 0;
                                    if (completedAtStr != null) {
                                        completedAt = DateUtils.fromISO8601UTC(completedAtStr);
                                    }
                                    if (updatedAtStr != null) {
                                        updatedAt = DateUtils.fromISO8601UTC(updatedAtStr);
                                    }

                                }
                                db.questionnairesDao().updateQuestionnaireSignaturesCompletedAtUpdatedAt(completedAt, updatedAt, signatures, id);

                                openPreviousActivity();
                            });
                            executor.shutdown();

                        } else {
                            // On a non-success status the controls are unlocked, so the user can
                            // retry with the same drawing still on the pad.
                            Toast.makeText(getApplication().getApplicationContext(), "There was a problem with sending signature. Please try again later", Toast.LENGTH_SHORT).show();
                            hideProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        // Transport failures get the same message and unlock as a non-success
                        // status.
                        Toast.makeText(getApplication().getApplicationContext(), "There was a problem with sending signature. Please try again later", Toast.LENGTH_SHORT).show();
                        hideProgressBar();
                    }
                });
            }

        });

        clearSignaturePad.setOnClickListener(v -> signaturePad.clear());

        // The sign button starts disabled and half transparent. onStartSigning enables it with the
        // first stroke and onClear disables it again, so a fresh pad has nothing to submit.
        signButton.setEnabled(false);
        signButton.setAlpha(0.5f);
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                signButton.setEnabled(true);
                signButton.setAlpha(1.0f);

            }

            @Override
            public void onSigned() {
            }

            @Override
            public void onClear() {
                signButton.setEnabled(false);
                signButton.setAlpha(0.5f);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports an analytics screen name for each signature type; any other type reports
        // nothing.
        if (signatureType != null) {
            if (signatureType.equals("DOCUMENT")) {
                MyApplication.getInstance().trackScreenView("document_sign_document");
            } else if (signatureType.equals("QUESTIONNAIRE")) {
                MyApplication.getInstance().trackScreenView("questionnaire_sign");
            }
        }
    }

    /**
     * Replaces any earlier signature.png in the app's files directory and writes the bytes. A
     * failed delete is only logged, and FileOutputStream overwrites the file anyway. A write error
     * is logged and the File is still returned.
     */
    private File addSignatureToFile(byte[] signatureAsByteArray) {
        File file = new File(this.getFilesDir(), "signature.png");
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                Timber.d("File successfully deleted");
            } else {
                Timber.d("Error while deleting the file");
            }
        }
        try (FileOutputStream fos = new FileOutputStream(file.getPath())) {
            fos.write(signatureAsByteArray);
        } catch (IOException e) {
            Timber.e(e, "Exception in photoCallback");
        }
        return file;
    }

    /**
     * Crops the bitmap to the box around its non-zero ARGB pixels. It scans columns in from the
     * left and right edges, and rows in from the top and bottom, until one holds a non-zero pixel.
     * For a 100 by 30 bitmap with ink in columns 10 to 50 and rows 5 to 20, the scans give 10, 50,
     * 5 and 20, and createBitmap copies 40 by 15 pixels starting at (10, 5).
     */
    public Bitmap trim(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        //TRIM WIDTH - LEFT
        int startWidth = 0;
        for (int x = 0; x < imgWidth; x++) {
            // The outer loop exits once a column with ink has set startWidth; the other three
            // scans use the same pattern.
            if (startWidth == 0) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != 0) {
                        startWidth = x;
                        break;
                    }
                }
            } else break;
        }

        //TRIM WIDTH - RIGHT
        int endWidth = 0;
        for (int x = imgWidth - 1; x >= 0; x--) {
            if (endWidth == 0) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != 0) {
                        endWidth = x;
                        break;
                    }
                }
            } else break;
        }

        //TRIM HEIGHT - TOP
        int startHeight = 0;
        for (int y = 0; y < imgHeight; y++) {
            if (startHeight == 0) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != 0) {
                        startHeight = y;
                        break;
                    }
                }
            } else break;
        }

        //TRIM HEIGHT - BOTTOM
        int endHeight = 0;
        for (int y = imgHeight - 1; y >= 0; y--) {
            if (endHeight == 0) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != 0) {
                        endHeight = y;
                        break;
                    }
                }
            } else break;
        }
        // Width and height are the differences between the found edges. When no pixel is non-zero,
        // all four stay 0, and createBitmap throws IllegalArgumentException for the zero size,
        // which the sign click catches.
        return Bitmap.createBitmap(
                bmp,
                startWidth,
                startHeight,
                endWidth - startWidth,
                endHeight - startHeight
        );
    }

    /**
     * Undoes showProgressBar for every control, including re-enabling the sign button whatever the
     * pad holds.
     */
    public void hideProgressBar() {
        signProgressBar.setVisibility(View.GONE);
        signaturePad.setEnabled(true);
        signButton.setEnabled(true);
        clearSignaturePad.setEnabled(true);
        signaturePad.setAlpha(1.0f);
        signButton.setAlpha(1.0f);
        clearSignaturePad.setAlpha(1.0f);
        signAboveTextView.setAlpha(1.0f);
    }

    /**
     * Locks the pad, sign and clear controls and dims them along with the hint text while a send
     * is in progress. Called at the start of each sign click.
     */
    public void showProgressBar() {
        signProgressBar.setVisibility(View.VISIBLE);
        signaturePad.setEnabled(false);
        signButton.setEnabled(false);
        clearSignaturePad.setEnabled(false);
        signaturePad.setAlpha(0.5f);
        signButton.setAlpha(0.5f);
        clearSignaturePad.setAlpha(0.5f);
        signAboveTextView.setAlpha(0.5f);
    }

    /**
     * Public and not called within this class; signDocument receives this activity as its last
     * argument.
     */
    public void closeActivity() {
        this.finish();
    }

    /**
     * Stamps the party's signature row with signedAt from the last sign click, or the document's
     * signature row if the party has none. Each query and the update run on their own
     * single-thread executor, and the method waits for each to finish, so it blocks its caller
     * until the update has run.
     */
    public void updateDbSignatureFor(long documentId) {
        String selectedPartyNameVal = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getString("SELECTED_PARTY_NAME", "DEFAULT!!!");
        final AppDatabase db = AppDatabase.getDatabase(this);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            documentSignature = db.documentDao().getSyncSignaturesFor(documentId, selectedPartyNameVal);
        });
        executor.shutdown();
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException ignored) {
        }

        if (documentSignature == null) {
            ExecutorService signatureExecutor = Executors.newSingleThreadExecutor();
            signatureExecutor.execute(() -> {
                documentSignature = db.documentDao().getSyncSignaturesForDoc(documentId);
            });
            signatureExecutor.shutdown();
            try {
                signatureExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException ignored) {
            }
        }

        // One of the two lookups must have found a signature row before its ID is read.
        String documentSignatureIdToUpdate = documentSignature.getId();
        ExecutorService updateExecutor = Executors.newSingleThreadExecutor();
        updateExecutor.execute(() -> {
            db.documentDao().updateSignatureFor(signedAt, documentSignatureIdToUpdate);
        });
        updateExecutor.shutdown();
        try {
            updateExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Shows the sent or error message from string resources as a short Snackbar.
     */
    public void showSnackBar(boolean success) {
        String text;
        if (success) {
            text = getResources().getString(R.string.signature_has_been_sent);
        } else {
            text = getResources().getString(R.string.signature_sending_error);
        }

        Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT);
        // This is the code for the changing the position of the snackbar
        View view = snackBar.getView();
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)view.getLayoutParams();
        // TOP gravity on the layout params moves the Snackbar from its usual bottom edge to the
        // top of the content view.
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);
        snackBar.show();


    }

    @Override
    public void onBackPressed() {
        // Back goes through the same navigation as a successful questionnaire send instead of the
        // default finish.
        openPreviousActivity();
    }

    /**
     * Rebuilds the screen the user came from, using this activity's extras. TR1 documents go to
     * ConfirmWitnessActivity, other documents to ViewDocumentActivity, and anything else to
     * QuestionnaireActivityNew, which also gets the id as MESSAGE_ID and the MESSAGE_TITLE.
     * Missing booleans are read as false and a missing id as 0, not the -1 used in onCreate. With
     * no extras at all, nothing is started and the activity stays open.
     */
    final void openPreviousActivity() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {

            final long documentId = extras.getLong("DOCUMENT_ID");
            final boolean isFullySigned = extras.getBoolean("IS_FULLY_SIGNED");
            final boolean isTr1Document = extras.getBoolean("IS_TR1_DOCUMENT");

            final Intent intent;

            if (signatureType != null && signatureType.equals("DOCUMENT")) {
                if (isTr1Document) {
                    intent = new Intent(this, ConfirmWitnessActivity.class);
                } else {
                    intent = new Intent(this, ViewDocumentActivity.class);
                }
            } else {
                intent = new Intent(this, QuestionnaireActivityNew.class);
                final String messageTitle = extras.getString("MESSAGE_TITLE");
                intent.putExtra("MESSAGE_ID", documentId);
                intent.putExtra("MESSAGE_TITLE", messageTitle);
            }
            intent.putExtra("DOCUMENT_ID", documentId);
            intent.putExtra("IS_FULLY_SIGNED", isFullySigned);
            intent.putExtra("IS_TR1_DOCUMENT", isTr1Document);
            // CLEAR_TOP reuses an existing instance of the target by removing whatever sits above
            // it. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the target out of the history stack and
            // recents once left, and finish then removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            startActivity(intent);
            finish();
        }
    }
}
