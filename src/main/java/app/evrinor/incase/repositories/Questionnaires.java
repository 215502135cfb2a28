/*
 * Keeps questionnaire answers in the local database in step with the server, and uploads question
 * attachments. Each send path first writes the changed question value and an updated-at time
 * locally. It then builds a JSON body with name, questions and updated_at, plus completed_at when
 * known, stores that body as the questionnaire's cached value, and posts it with a blocking
 * Retrofit call. On success the per-question enabled flags returned by the server are copied back,
 * and the progress bar and next button are restored on the UI thread. Because the network calls
 * block, callers must run these methods off the main thread.
 */
package app.evrinor.incase.repositories;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LiveData;

import app.evrinor.incase.AttachmentElement;
import app.evrinor.incase.HomeActivity;
import app.evrinor.incase.MessageActivity;
import app.evrinor.incase.R;
import app.evrinor.incase.SendImageAdapter;
import app.evrinor.incase.apimodel.Updates.CaseUpdateQuestionnairesDto;
import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.database.entity.QuestionnaireAttachments;
import app.evrinor.incase.database.entity.QuestionnaireSignature;
import app.evrinor.incase.exceptions.AuthException;
import app.evrinor.incase.networking.IncaseApiClient;
import app.evrinor.incase.networking.QuestionnaireApi;
import app.evrinor.incase.ui.questiontypes.SendAttachmentListener;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.AuthHelper;
import app.evrinor.incase.utilities.DateUtils;
import app.evrinor.incase.utilities.ui.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * One lazily created instance is shared. Whichever getInstance overload runs first decides whether
 * an Activity is held, and later calls return that same instance whatever context they pass.
 */
public class Questionnaires {
    /**
     * Shared converter between org.json objects, stored JSON strings and Gson trees.
     */
    private static final Gson gson = new Gson();
    /**
     * Request code passed with the storage permission request, so the activity can match the
     * result callback to it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, although only write access is checked
     * first.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    /**
     * Volatile so a reference written on one thread is seen by others.
     */
    private static volatile Questionnaires instance;
    /**
     * Receives the attachment count from a worker-thread lambda, which cannot assign a local
     * variable, and is read after that thread finishes.
     */
    private static long numberOfQuestionAttachment;
    /**
     * Stored attachments for the current question, filled by getSyncAttachmentsForQuestion and
     * read by sendAttachments.
     */
    private static List<QuestionnaireAttachments> questionnaireAttachmentsList;
    /**
     * Buffer of attachment rows returned by the server. It is inserted in one batch and then
     * cleared, so the next upload starts empty.
     */
    private static List<QuestionnaireAttachments> questionAttachmentList = new ArrayList<>();
    /**
     * Stays null when the constructor receives a null context.
     */
    private AppDatabase db;
    /**
     * Null when the instance was built from a plain Context; every UI update and the error dialog
     * are then skipped by their null checks.
     */
    private Activity activity;

    /**
     * Returns the existing instance even when a different Activity is passed.
     */
    public static Questionnaires getInstance(Activity ctx) {
        if (instance == null) {
            instance = new Questionnaires(ctx);
        }
        return instance;
    }

    public static Questionnaires getInstance(Context ctx) {
        if (instance == null) {
            instance = new Questionnaires(ctx);
        }
        return instance;
    }

    public Questionnaires(Activity context) {
        // A null context leaves both db and activity unset.
        if (context == null) return;
        activity = context;
        this.db = AppDatabase.getDatabase(context);
    }

    /**
     * This variant never sets activity, so the auth token lookup receives null and no UI feedback
     * is shown.
     */
    public Questionnaires(Context context) {
        if (context == null) return;
        this.db = AppDatabase.getDatabase(context);
    }

    /**
     * Live query of the signatures stored for the given questionnaire id.
     */
    public LiveData<List<QuestionnaireSignature>> getQuestionnaireSignaturesLiveData(long id) {
        return db.questionnairesDao().getQuestionnaireSignaturesLiveData(id);
    }

    /**
     * Saves one answered question, then resends the whole questionnaire rebuilt from every
     * question the DAO returns for questionnairesId. The local writes use
     * question.getQuestionnairesId(), while the rebuild and the request use questionnairesId, so
     * callers pass matching ids.
     */
    public void sendQuestionnaire(JSONObject questionObject, Question question, long questionnairesId,
            ProgressBar progressBar, Button nextButton) {
        Date timeNow = new Date();

        // The local writes come first because the rebuild below reads the questions from the
        // database. Done the other way round, the outgoing body would carry the previous answer.
        db.questionsDao().updateValue(questionObject.toString(), question.getId());
        db.questionnairesDao().updateUpdatedAt(timeNow.getTime(), question.getQuestionnairesId());

        // Database
        JsonObject jsonObject = getQuestionnaireJsonFromSyncQuestionList(questionnairesId, timeNow);
        // Null only when no questions are stored for questionnairesId. The exception escapes to
        // the caller before any request is made.
        if (jsonObject == null) {
            throw new RuntimeException("Questionnaire data to update is null");
        }
        // The outgoing body is cached locally before sending, so the local copy holds the new
        // state even if the request then fails.
        db.questionnairesDao().updateQuestionnairesValue(jsonObject.toString(), question.getQuestionnairesId());

        // Create API Sending Instance
        String authToken = AuthHelper.INSTANCE.getAuthToken(activity);
        IncaseApiClient incaseApiClient = IncaseApiClient.getAuthorizedInstance(authToken, false);
        QuestionnaireApi questionnaireApi = incaseApiClient.getQuestionnaireApi();

        // Every outcome below ends by restoring the progress bar and button. For a non-2xx
        // response this happens only once the user answers the error dialog.
        try {
            // Send data to API
            Response<CaseUpdateQuestionnairesDto> response = questionnaireApi
                    .updateQuestionWithResponse(questionnairesId, jsonObject).execute();

            // A non-2xx status is handled by the error dialog rather than by an exception.
            if (response.isSuccessful()) {
                CaseUpdateQuestionnairesDto caseUpdateQuestionnairesDto = response.body();

                // Database
                for (QuestionValue questionDto : caseUpdateQuestionnairesDto.getQuestions()) {
                    // The loop stops at the first null entry, so any entries after it are not
                    // applied.
                    if (questionDto == null) break;
                    // The server's enabled flag for each question id is written to the local row.
                    db.questionsDao().updateEnabled(questionDto.isEnabled(), questionDto.getId());
                }
                // Pauses 100 ms before the UI update. An interrupt here is handled in the generic
                // catch below.
                Thread.sleep(100);

                // Update UI
                if (activity != null && progressBar != null && nextButton != null) {
                    // The view changes are posted to the main thread because this method runs on a
                    // background thread.
                    activity.runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                        nextButton.setAlpha(1);
                    });
                }
            } else {
                // The error body is parsed and shown in a dialog.
                showApiErrorMessage(response.errorBody(), progressBar, nextButton, question);
            }
        }
        catch (AuthException e) {
            // Auth failures only restore the UI, with no toast, because the log message expects a
            // logout to be under way.
            Timber.w(e, "AuthException caught in Questionnaires.sendQuestionnaire. " +
                    "Logout event should be processing.");

            // Update UI
            if (activity != null && progressBar != null && nextButton != null) {
                activity.runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    nextButton.setEnabled(true);
                    nextButton.setAlpha(1);
                });
            }
        }
        catch (Exception e) {
            Timber.e(e, "An exception occurred in Questionnaires.sendQuestionnaire: %s", e.getClass().getSimpleName());

            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for code further up the stack.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            } else if (e instanceof IOException) {
                Timber.e(e, "Network/IO error occurred.");
                ToastUtil.INSTANCE.showShortToast(activity, "Network error. Please try again.");
            } else {
                Timber.e(e, "Unexpected error occurred.");
                ToastUtil.INSTANCE.showShortToast(activity, "An unexpected error occurred.");
            }

            // Update UI
            if (activity != null && progressBar != null && nextButton != null) {
                activity.runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    nextButton.setEnabled(true);
                    nextButton.setAlpha(1);
                });
            }
        }

    }

    /**
     * Rebuilds the full questionnaire body from the stored question values, in DAO order. It
     * returns null when the list is empty, and takes the title from the first question. For
     * example, three stored questions give a questions array of three objects; a value that fails
     * to parse adds a JSON null at its position.
     */
    private JsonObject getQuestionnaireJsonFromSyncQuestionList(long questionnairesId, Date timeNow) {
        List<Question> questions = db.questionsDao().getSyncQuestionsList(questionnairesId);
        if (questions.isEmpty()) return null;

        String questTitle = questions.get(0).getQuestionnaireName();
        JsonArray jsonArray = new JsonArray();

        for (Question question : questions) {
            jsonArray.add(convertFromJSONStringToJson(question.getValue()));
        }

        return buildUpdatedQuestionnaireJsonObject(questTitle, jsonArray, timeNow);
    }

    /**
     * Converts by serialising the org.json object and reparsing it with Gson. A parse failure is
     * logged and yields null.
     */
    private JsonObject convertFromJSONQuestionToJson(JSONObject jsonObject) {
        JsonObject json = null;
        try {
            json = gson.fromJson(jsonObject.toString(), JsonObject.class);
        } catch (JsonParseException e) {
            Timber.e(e, "Error parsing JSON to json: %s", jsonObject.toString());
        }
        return json;
    }

    /**
     * Returns null for malformed input, and Gson also returns null for a null string.
     */
    private JsonObject convertFromJSONStringToJson(String jsonStringValue) {
        JsonObject json = null;
        try {
            json = gson.fromJson(jsonStringValue, JsonObject.class);
        } catch (JsonParseException e) {
            Timber.e(e, "Error parsing json string to json value: %s", jsonStringValue);
        }
        return json;
    }

    /**
     * Shared body shape: name, questions array, and updated_at as ISO-8601 UTC text from
     * DateUtils.
     */
    private JsonObject buildUpdatedQuestionnaireJsonObject(String title, JsonArray jsonArray, Date timeNow) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", title);
        jsonObject.add("questions", jsonArray);
        jsonObject.addProperty("updated_at", DateUtils.toISO8601UTC(timeNow));
        return jsonObject;
    }

    /**
     * Partial body: the changed question goes first, followed by the other triggered question
     * strings. With one changed question and two others, the array holds three objects and the
     * changed one is at index 0. completed_at is added only when a completion time is known.
     */
    private JsonObject buildUpdatedQuestionnaireJsonFromList(String title, List<String> otherTriggerQuestions,
            JSONObject newQuestion, Date timeNow, Date completedAtTime) {
        JsonArray jsonArray = new JsonArray();
        // newQuestion is the changed question, added first
        jsonArray.add(convertFromJSONQuestionToJson(newQuestion));

        // get other triggered questions
        for (String otherQuestion : otherTriggerQuestions) {
            jsonArray.add(convertFromJSONStringToJson(otherQuestion));
        }
        JsonObject returnValue = buildUpdatedQuestionnaireJsonObject(title, jsonArray, timeNow);

        if (completedAtTime != null) {
            returnValue.addProperty("completed_at", DateUtils.toISO8601UTC(completedAtTime));
        }


        return returnValue;
    }

    /**
     * Shows the server's error message and lets the user go to the message view or to the messages
     * list. Nothing happens if the activity, progress bar or button is null. If the body is not
     * JSON with an error.message string, the failure is logged and no dialog appears, so the UI is
     * not restored here. errorBody.string() consumes the body, so it can be read only once.
     */
    public void showApiErrorMessage(ResponseBody errorBody, ProgressBar progressBar, Button nextButton,
            Question question) {
        if (activity != null && progressBar != null && nextButton != null) {
            try {
                JSONObject jObjError = new JSONObject(errorBody.string());
                String message = jObjError.getJSONObject("error").getString("message");
                // The dialog must be built and shown on the UI thread. It is not cancelable, so
                // the user must pick a button, and both buttons restore the UI and refresh case
                // data.
                activity.runOnUiThread(() -> {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setMessage(message).setCancelable(false).setNegativeButton("OK",
                            (dialog, id) -> {
                                // Opens the message for this question's update id in questionnaire
                                // mode, with the message actions hidden.
                                Intent messageIntent = new Intent(activity.getApplicationContext(), MessageActivity.class);
                                messageIntent.putExtra("MESSAGE_ID", question.getUpdateId());
                                messageIntent.putExtra("MESSAGE_TYPE", "questionnaire");
                                messageIntent.putExtra("SHOW_MESSAGE_ACTIONS", false);
                                // CLEAR_TOP reuses an existing instance of the target activity and
                                // removes the activities above it.
                                messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(messageIntent);
                                progressBar.setVisibility(View.GONE);
                                nextButton.setEnabled(true);
                                nextButton.setAlpha(1);
                                DeskDrawer.getInstance(activity.getApplication()).refreshCaseData();
                                dialog.dismiss();
                            }).setPositiveButton("GO TO MESSAGES", (dialog, id) -> {
                                Intent messageIntent = new Intent(activity.getApplicationContext(), HomeActivity.class);
                                messageIntent.putExtra("LOAD_MESSAGES", true);
                                messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(messageIntent);
                                progressBar.setVisibility(View.GONE);
                                nextButton.setEnabled(true);
                                nextButton.setAlpha(1);
                                DeskDrawer.getInstance(activity.getApplication()).refreshCaseData();
                                dialog.dismiss();
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                });
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Sends only the changed question plus the other triggered questions passed in as JSON
     * strings, not the full stored list. An IOException shows a network error and restores the
     * progress bar and button; an interrupt is rethrown unchecked.
     */
    public void sendQuestions(List<String> otherTriggeredQuestionList, JSONObject changedJSONQuestion,
                              Question questionEntity, long questionnaireId, ProgressBar progressBar, Button nextButton) {
        Date timeNow = new Date();
        db.questionsDao().updateValue(changedJSONQuestion.toString(), questionEntity.getId());
        db.questionnairesDao().updateUpdatedAt(timeNow.getTime(), questionEntity.getQuestionnairesId());

        // The completion time comes from the local row, so a questionnaire that is already
        // completed keeps completed_at in the body. A null value leaves the field out.
        Date completedAtTime = db.questionnairesDao().getSyncQuestionnaire(questionnaireId).getCompleted_at();

        JsonObject json = buildUpdatedQuestionnaireJsonFromList(questionEntity.getQuestionnaireName(),
                otherTriggeredQuestionList, changedJSONQuestion, timeNow, completedAtTime);

        String authToken = AuthHelper.INSTANCE.getAuthToken(activity);
        IncaseApiClient incaseApiClient = IncaseApiClient.getAuthorizedInstance(authToken, false);
        QuestionnaireApi questionnaireApi = incaseApiClient.getQuestionnaireApi();
        try {
            //save changed questionnaire to database
            db.questionnairesDao().updateQuestionnairesValue(json.toString(), questionEntity.getQuestionnairesId());

            //call update question api
            Response<CaseUpdateQuestionnairesDto> response = questionnaireApi
                    .updateQuestionWithResponse(questionnaireId, json).execute();

            if (response.isSuccessful()) {
                CaseUpdateQuestionnairesDto questionnairesDto = response.body();
                for (QuestionValue questionDto : questionnairesDto.getQuestions()) {
                    // As in sendQuestionnaire, the first null entry ends the flag updates.
                    if (questionDto == null) break;
                    db.questionsDao().updateEnabled(questionDto.isEnabled(), questionDto.getId());
                }
                Thread.sleep(100);
                // An empty name in the response is logged as a failure, but the UI is restored
                // either way.
                if (questionnairesDto.getName().isEmpty()) {
                    Timber.d("Question save failed");
                } else {
                    Timber.d("Question save successful");
                }
                hideProgressBarAndEnableNextButton(activity, progressBar, nextButton);
            } else {
                showApiErrorMessage(response.errorBody(), progressBar, nextButton, questionEntity);
            }
        } catch (IOException e) {
            Timber.e(e);
            ToastUtil.INSTANCE.showShortToast(activity, "Network error. Please try again.");
            hideProgressBarAndEnableNextButton(activity, progressBar, nextButton);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Marks the questionnaire complete. The same timestamp is stamped as both updated_at and
     * completed_at, the full body is rebuilt, the stored completed_at is added, and the result is
     * cached and sent. When there is no row, no completion time or no questions, nothing is sent
     * and the UI is not restored. The response status is not checked, so any response restores the
     * UI; an IOException shows a network error and restores the UI too.
     */
    public void updateQuestionnaireWithCompletedAt(long questionnaireId, ProgressBar progressBar, Button nextButton) {
        Date timeNow = new Date();
        db.questionnairesDao().updateUpdatedAt(timeNow.getTime(), questionnaireId);
        db.questionnairesDao().updateQuestionnairesCompletedAt(timeNow, questionnaireId);

        // The name is fully qualified because this repository class has the same simple name as
        // the entity.
        app.evrinor.incase.database.entity.Questionnaires entity = db.questionnairesDao()
                .getSyncQuestionnaire(questionnaireId);
        JsonObject jsonObject = getQuestionnaireJsonFromSyncQuestionList(questionnaireId, timeNow);

        if (entity != null && entity.getCompleted_at() != null && jsonObject != null) {
            Date completedAtTime = entity.getCompleted_at();
            // Uses the value read back from the database rather than the local Date, so the body
            // matches the stored row.
            jsonObject.addProperty("completed_at", DateUtils.toISO8601UTC(completedAtTime));

            db.questionnairesDao().updateQuestionnairesValue(jsonObject.toString(), questionnaireId);

            String authToken = AuthHelper.INSTANCE.getAuthToken(activity);
            IncaseApiClient incaseApiClient = IncaseApiClient.getAuthorizedInstance(authToken, false);
            QuestionnaireApi questionnaireApi = incaseApiClient.getQuestionnaireApi();
            try {
                questionnaireApi.updateQuestion(questionnaireId,
                        jsonObject).execute();
                hideProgressBarAndEnableNextButton(activity, progressBar, nextButton);
            } catch (IOException e) {
                Timber.e(e);
                ToastUtil.INSTANCE.showShortToast(activity, "Network error. Please try again.");
                hideProgressBarAndEnableNextButton(activity, progressBar, nextButton);
            }
        }
    }

    /**
     * Restores the controls only when all three references are present, and posts the change to
     * the UI thread.
     */
    private static void hideProgressBarAndEnableNextButton(Activity activity, ProgressBar progressBar,
                                                           Button nextButton) {
        if (activity != null && progressBar != null && nextButton != null) {
            activity.runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                nextButton.setAlpha(1);
            });
        }
    }

    /**
     * Uploads a question's newly selected attachments in one blocking multipart request and
     * reports the outcome through the listener. Files already stored for the question, matched by
     * file name, are not sent again. With nothing new to send, success is reported only if the
     * question already has stored attachments; otherwise no callback fires. With nothing selected,
     * a mandatory question without stored attachments gets onAttachmentsError, and every other
     * case gets onSuccessfulResponse.
     */
    public static void sendAttachments(Activity activity,
            SendImageAdapter sendAttachmentsImageAdapter,
            String questionId, long questionnaireId, ProgressBar progressBar, boolean isMandatory,
            SendAttachmentListener listener) {
        // The permission prompt is asynchronous, so the upload continues without waiting for the
        // user's answer.
        Questionnaires.verifyStoragePermissions(activity);
        List<MultipartBody.Part> uploadAttachments = new ArrayList<>();

        // Uploading attachments
        if (sendAttachmentsImageAdapter.getItemCount() > 0) {
            List<AttachmentElement> attachmentList = sendAttachmentsImageAdapter.getAttachmentsList();
            List<AttachmentElement> attachmentsToSendList = new ArrayList<>();

            // Blocks until the stored attachments for this question are loaded into
            // questionnaireAttachmentsList.
            getSyncAttachmentsForQuestion(activity, questionnaireId, questionId);

            if (questionnaireAttachmentsList != null && !questionnaireAttachmentsList.isEmpty()) {
                // A selected file is new when its display name matches no stored filename. A file
                // with a null Uri always counts as new. For example, with a.jpg and b.jpg selected
                // and a.jpg stored, only b.jpg is uploaded.
                for (AttachmentElement localAttach : attachmentList) {
                    boolean found = false;
                    for (QuestionnaireAttachments dbAttach : questionnaireAttachmentsList) {
                        Uri fileUri = localAttach.getFileUri();

                        if (fileUri != null) {
                            String localFileName = ApiUtils.getFileName(activity, fileUri);
                            if (localFileName != null && localFileName.equals(dbAttach.getFilename())) {
                                found = true;
                            }
                        }
                    }

                    if (!found) {
                        attachmentsToSendList.add(localAttach);
                    }
                }
            } else {
                // With nothing stored, every selected attachment is uploaded.
                attachmentsToSendList.addAll(attachmentList);
            }

            if (!attachmentsToSendList.isEmpty()) {
                for (AttachmentElement attachment : attachmentsToSendList) {
                    MultipartBody.Part body = ApiUtils.prepareFilePart(activity, attachment.getFileUri());
                    uploadAttachments.add(body);
                }
                // The question id travels as a text part next to the files, and the questionnaire
                // id is a separate call argument.
                RequestBody questionIdBody = ApiUtils.createPartFromString(questionId);
                // The token is read from shared preferences under LOGIN_TOKEN, with a fixed
                // fallback string when the key is absent.
                Call<JsonArray> attachmentCall = IncaseApiClient.getAuthorizedInstance(activity
                                                                                               .getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                                                                                               .getString("LOGIN_TOKEN", "DEFAULTVALUE!!!"), false)
                        .getAttachmentsApi().uploadAttachments(uploadAttachments, questionIdBody, questionnaireId);

                try {
                    // Blocking call, so the caller must already be off the main thread.
                    Response<JsonArray> callResponse = attachmentCall.execute();

                    if (callResponse.isSuccessful()) {
                        JsonArray attachmentArray = callResponse.body();
                        // Each element needs all seven fields. A missing field makes get() return
                        // null, and the exception that follows lands in the catch below as
                        // onException.
                        for (JsonElement arrayElement : attachmentArray) {
                            JsonObject attachmentObject = arrayElement.getAsJsonObject();
                            long id = attachmentObject.get("id").getAsLong();
                            String path = attachmentObject.get("path").getAsString();
                            String fileName = attachmentObject.get("filename").getAsString();
                            String attachmentQuestionId = attachmentObject.get("question_id").getAsString();
                            long attachmentQuestionnaireId = attachmentObject.get("questionnaire_id").getAsLong();
                            String createdAtString = attachmentObject.get("created_at").getAsString();
                            String updatedAtString = attachmentObject.get("updated_at").getAsString();

                            Date createdAtDate = DateUtils.fromISO8601UTC(createdAtString);
                            Date updatedAtDate = DateUtils.fromISO8601UTC(updatedAtString);

                            // Create element and add it to the list to store
                            QuestionnaireAttachments attachment = new QuestionnaireAttachments(id, path, fileName, attachmentQuestionId, attachmentQuestionnaireId,
                                                                                               createdAtDate, updatedAtDate, null);

                            questionAttachmentList.add(attachment);
                        }
                        // The insert runs on its own thread, and this thread waits with no
                        // practical limit so the list is not cleared while the insert is still
                        // reading it.
                        if (!questionAttachmentList.isEmpty()) {
                            AppDatabase db = AppDatabase.getDatabase(activity);
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(() -> db
                                    .questionnairesDao()
                                    .insertAllQuestionAttachments(questionAttachmentList));
                            executor.shutdown();
                            try {
                                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                Timber.e(e);
                            }
                            // Cleared so the next upload does not insert these rows again.
                            questionAttachmentList.clear();
                        }

                        // Success is also reported when the server returns an empty array.
                        listener.onSuccessfulResponse();
                    } else {
                        listener.onErrorResponse();
                    }
                } catch (Exception e) {
                    listener.onException();
                    Timber.e(e);
                }
            } else {
                // all selected attachments were already uploaded
                if (getNumberOfQuestionAttachments(activity, questionId) > 0) {
                    listener.onSuccessfulResponse();
                }
            }
        } else {
            // No attachments selected
            if (getNumberOfQuestionAttachments(activity, questionId) == 0 && isMandatory) {
                // No attachments are selected or stored, and the question requires them.
                listener.onAttachmentsError();
            } else {
                listener.onSuccessfulResponse();
            }
        }
    }

    /**
     * Runs the query on a fresh single-thread executor and waits for it, which keeps the DAO call
     * off the caller's thread. The result lands in the static field. If the wait is interrupted,
     * the field keeps its previous value.
     */
    private static void getSyncAttachmentsForQuestion(Context ctx, long questionnaireId, String questionId) {
        AppDatabase db = AppDatabase.getDatabase(ctx);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> questionnaireAttachmentsList =
                                              db.questionnairesDao().getSyncAttachmentsFor(questionnaireId, questionId));
        executorService.shutdown();
        try {
            // Long.MAX_VALUE nanoseconds is roughly 292 years, so in practice the wait lasts until
            // the query finishes.
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Only write access is checked; if it is missing, both storage permissions are requested.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Counts the stored attachments for questionId on a worker thread and returns the static
     * field. If the wait is interrupted, the count from the previous call is returned.
     */
    private static long getNumberOfQuestionAttachments(Activity activity, String questionId) {
        AppDatabase db = AppDatabase.getDatabase(activity);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(
                () -> numberOfQuestionAttachment = db.questionnairesDao().countNumberOfQuestionAttachments(questionId));
        executorService.shutdown();
        try {
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
        }
        return numberOfQuestionAttachment;
    }

}
