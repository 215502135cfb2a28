/*
 * Runs the questionnaire screen: it loads one questionnaire by the id passed in the intent and
 * shows it in a swipe-locked pager. Page 0 is a summary page, and each later page is one enabled
 * question, with the fragment class picked from the question's type string. The fragments call
 * back through the listener interfaces to move between pages, toggle the sign button and apply
 * skip rules. A rule walks the full question list between the answered question and its skip
 * target, writing enabled flags and values to the database. Each database change re-emits the
 * question list, which rebuilds every page; currentPage and isLastValueUpdated then carry the
 * position across that rebuild. The sign button either marks the questionnaire complete or hands
 * off to signature capture or party selection, and then the activity finishes.
 */
package app.evrinor.incase.ui.questiontypes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.evrinor.incase.MyApplication;
import app.evrinor.incase.QuestionnairePartySelectionActivity;
import app.evrinor.incase.R;
import app.evrinor.incase.SignatureCaptureActivity;
import app.evrinor.incase.SummaryFragmentListener;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.database.entity.QuestionActionListener;
import app.evrinor.incase.database.entity.QuestionnaireSignature;
import app.evrinor.incase.databinding.ActivityQuestionnaireNewBinding;
import app.evrinor.incase.helpers.FeatureFlagHelper;
import app.evrinor.incase.helpers.IdCheckHelpers;
import app.evrinor.incase.helpers.QuestionnaireHelpers;
import app.evrinor.incase.repositories.Questionnaires;
import app.evrinor.incase.ui.LockableViewPager;
import app.evrinor.incase.utilities.ApiUtils;
import app.evrinor.incase.utilities.Constants;
import app.evrinor.incase.utilities.QuestionnaireUtils;
import app.evrinor.incase.viewmodels.QuestionnaireViewModel;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**

 QuestionnaireActivityNew is an Activity class that handles the
 questionnaire screen and its functionality.

 */
public class QuestionnaireActivityNew extends AppCompatActivity implements SummaryFragmentListener, QuestionActionListener {
    public static String TAG = "QuestionnaireActivityNew";

    /**
     * Full question list as last emitted by the ViewModel, disabled questions included and in
     * questionnaire order; the rule walks index into this list, not into the filtered one.
     */
    private List<Question> syncQuestionList = new ArrayList<>();
    /**
     * Summary fragment first, then one fragment for each question whose type the switch knows,
     * whether the question is enabled or not; rebuilt on every question-list emission.
     */
    private List<Fragment> questionFragmentsList = new ArrayList<>();
    /**
     * JSON value strings of the questions a rule walk just changed; sent along with boolean,
     * nfc-check and id-check answers, and cleared at the end of every sendQuestionnaire call.
     */
    private List<String> questionsToSendList = new ArrayList<>();
    /**
     * Enabled questions only, in order. Pager page p (p >= 1) shows filteredQuestionList.get(p -
     * 1), because page 0 is the summary.
     */
    private List<Question> filteredQuestionList = new ArrayList<>();
    /**
     * Pages the user has moved to, used as a back stack by goToPreviousQuestions. It is cleared on
     * return to the summary, on close, on an explicit page set and when the show-all mode changes.
     */
    private List<Integer> listOfLastSelectedQuestions = new ArrayList<>();

    private Uri photoURI;
    private String currentPhotoPath;
    private ActivityQuestionnaireNewBinding binding;

    LockableViewPager questionnaireViewPager;
    ConstraintLayout buttonsLayouts;

    /**
     * Page to restore or advance from after the question list is rebuilt. It is written by both
     * page listeners and by the next, rule and send callbacks.
     */
    private int currentPage = 0;
    Button questionnaireSummarySignButton;
    private QuestionnaireHelpers questionnaireHelpers;
    private QuestionnaireViewModel questionnaireViewModel;
    private AppDatabase db;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private ScreenSlidePagerAdapter pagerAdapter;
    /**
     * Signature counts come from the questionnaire LiveData; until it emits, the sign button
     * treats the questionnaire as needing no signatures.
     */
    private int numberOfRequiredSignatures = 0;
    private int numberOfSignaturesLeft = 0;
    /**
     * Size of the last non-null signatory list; the sign button compares it with 2 to choose a
     * route.
     */
    private int numberOfQuestionnaireSignatureNames = 0;
    private long questionnaireId;
    private BottomSheetDialog mBottomSheetDialog;
    private boolean isQuestionnaireEnabled = true;
    private boolean isQuestionnaireCompleted = false;
    private boolean isIdCheckQuestionnaire = false;
    private boolean isIdCheckV2Questionnaire = false;
    /**
     * Current question of a rule walk; updateDbQuestionValueAndIsEnabled reads it, so it must be
     * set before each call.
     */
    private Question qTemp;
    private JSONObject obj = null;
    /**
     * Walk index into syncQuestionList shared by both rule methods; each walk resets it before
     * use.
     */
    private int ruleTempCounter;
    ImageView questionnaireBackButton;
    ImageView questionnaireCloseButton;
    /**
     * Set once a rule or next click has finished, so the next question-list emission moves on from
     * currentPage; cleared right after that move.
     */
    private boolean isLastValueUpdated = false;
    TextView toolbarTitle;
    private BottomSheetDialog informationBottomSheetDialog;
    private View informationBottomSheetLayout;
    Button questionInfoButton;
    Button nfcVideoButton;
    /**
     * Set by sendQuestionnaire so that the following list emission puts the pager back on
     * currentPage, even when the pager is not on the summary.
     */
    private boolean isSendQuestionnaireCalled = false;
    /**
     * True while the summary shows all questions; when false, next clicks jump to the next
     * incomplete question instead.
     */
    private boolean showAllQuestionsLastState = true;
    private boolean isIdCheck = false;
    private boolean isIdCheckRetry;
    private String questionnaireName;

    private Questionnaires questionnairesRepo; // Repository for handling questionnaire data

    private List<QuestionnaireSignature> questionnaireSignatureList;

    /**
     * Interface for handling the result of an asynchronous retrieval of items
     *
     * @param <T> The type of the item to be retrieved
     */
    public interface ResultHandler<T> {
        void onSuccess(T results);

        void onFailure(Exception exception);
    }

    /**
     * Builds the views and validates the intent before any data is loaded. It returns early when
     * the intent or its MESSAGE_ID is missing, so the ViewModel is never initialised with the -1
     * sentinel.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityQuestionnaireNewBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Initialize the questionnaireViewPager variable by calling the View Binding object
        questionnaireViewPager = binding.questionnaireViewPager;
        questionnaireSummarySignButton = binding.questionnaireSummarySignButton;
        questionnaireBackButton = binding.questionnaireBackButton;
        questionnaireCloseButton = binding.questionnaireCloseImage;
        toolbarTitle = binding.toolbarTitle;
        questionInfoButton = binding.questionInfoButton;
        nfcVideoButton = binding.nfcVideoButton;
        buttonsLayouts = binding.buttonsLayout;
        db = AppDatabase.getDatabase(this);

        // Configure the input mode for the activity
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MODE_CHANGED);

        // Lock the swipe functionality of the ViewPager
        questionnaireViewPager.setSwipeLocked(true);

        // Set the off-screen page limit
        questionnaireViewPager.setOffscreenPageLimit(1);

        // Retrieve the intent that started this activity
        Intent intent = getIntent();
        if (intent == null) {
            Timber.e("QuestionnaireActivityNew started with a null intent. Finishing activity.");
            Toast.makeText(this, "Failed to load questionnaire. Please try again.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Extract extras with null-safe checks and defaults
        Bundle extras = intent.getExtras();
        // Intent getters return their default values when there are no extras, so a missing bundle
        // is caught by the id check below rather than here.
        if (extras == null) {
            Timber.w("QuestionnaireActivityNew started with no extras. Proceeding with defaults where possible.");
            // Depending on flow, this might be acceptable or might be an error.
            // For now, we'll proceed, but critical extras like questionnaireId will be checked next.
        }

        // True when the screen is reopened to retry an ID check; the question-list observer then
        // jumps straight to the ID check page.
        isIdCheckRetry = intent.getBooleanExtra("IS_ID_CHECK_RETRY", false);

        questionnaireName = intent.getStringExtra("MESSAGE_TITLE");
        if (questionnaireName == null || questionnaireName.isEmpty()) {
            Timber.w("Questionnaire name (MESSAGE_TITLE) is missing or empty.");
            // The name is compared with "Identity Check" in onKeyDown and passed on to the
            // signature screens, so a placeholder keeps those paths non-null.
            questionnaireName = "?"; // Default if missing
        }

        // -1 is the missing-id sentinel, so a real questionnaire id must never be -1.
        questionnaireId = intent.getLongExtra("MESSAGE_ID", -1L);
        if (questionnaireId == -1L) {
            Timber.e("Questionnaire ID (%s) is missing or invalid. Finishing. ", String.valueOf(questionnaireId));
            Toast.makeText(this, "Failed to load questionnaire. Please try again.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The repository and helpers must exist before initViewModel, because the observers and
        // the sign button registered there call into both.
        questionnairesRepo = Questionnaires.getInstance(this);

        questionnaireHelpers = new QuestionnaireHelpers(getApplicationContext());

        initViewModel();

        // Builds informationBottomSheetDialog, which the info button listener on the next line
        // shows; it must run first.
        initInformationBottomSheet();

        questionInfoButton.setOnClickListener(v -> informationBottomSheetDialog.show());

        questionnaireBackButton.setOnClickListener(v -> {
            // Reuses the hardware back handling, so the toolbar arrow and the system back key walk
            // the same page history.
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        });

        questionnaireCloseButton.setOnClickListener(v -> {
            // Closing drops the page history. On the summary, an identity check that can still be
            // signed shows an alert and stays open; in every other case the activity finishes.
            listOfLastSelectedQuestions.clear();
            if (QuestionnaireHelpers.isIdCheckQuestionnaireReadyToSign(questionnaireName, questionnaireSummarySignButton.isEnabled(), isQuestionnaireEnabled) && QuestionnaireHelpers.isCurrentScreenSummaryScreen(questionnaireViewPager.getCurrentItem())) {
                showAlert(getString(R.string.check_incomplete_message));
            } else {
                questionnaireSummarySignButton.setVisibility(View.GONE);
                finish();
            }
        });

        // Hides the back arrow if the pager starts on the summary page.
        if (QuestionnaireHelpers.isCurrentScreenSummaryScreen(questionnaireViewPager.getCurrentItem())) {
            hideBackButton();
        }
    }

    /**
     * Modal alert that cannot be cancelled by tapping outside; its only button dismisses it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.button_OK), (dialog, id) -> {
                    dialog.dismiss();
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    public boolean isQuestionnaireEnabled() {
        return isQuestionnaireEnabled;
    }

    /**
     * Wires the pager listeners, the sign button, the adapter and three LiveData observers. The
     * ViewModel outlives configuration changes, so init runs only on its first use and a recreated
     * activity reattaches to the same data.
     */
    private void initViewModel() {
        // Instantiate the QuestionnaireViewModel using ViewModelProvider
        questionnaireViewModel = new ViewModelProvider(this).get(QuestionnaireViewModel.class);

        // If the ViewModel has not been initialized, initialize it with the questionnaireId
        if (!questionnaireViewModel.isInitialized()) {
            questionnaireViewModel.init(questionnaireId);
        }

        questionnaireViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly while the pager moves, so currentPage follows the visible page
                // even before a page is selected.
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                // Setting the same adapter again makes the pager rebuild its pages, so the summary
                // is redrawn with the latest answers whenever the user lands on it.
                if (position == 0) {
                    // Summary screen
                    // Reset the ViewPager adapter to display the summary screen
                    if (pagerAdapter != null) {
                        questionnaireViewPager.setAdapter(pagerAdapter);
                    }
                    MyApplication.getInstance().trackScreenView("questionnaire_summary");
                    hideBackButton();
                    toolbarTitle.setText(getString(R.string.questionnaire_summary_screen));
                } else {
                    MyApplication.getInstance().trackScreenView("questionnaire_flow");
                    showBackButton();
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Check if the state is SCROLL_STATE_IDLE, which indicates that the user has stopped
                // scrolling and the ViewPager has settled on the current page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Get the input method manager from the system services.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hide the keyboard by getting the window token from the questionnaireViewPager and passing it to the hideSoftInputFromWindow method.
                    imm.hideSoftInputFromWindow(questionnaireViewPager.getWindowToken(), 0);
                }
            }
        });

        // Clears any stored signatory before routing, so a previous choice is not reused. Every
        // route finishes this activity afterwards.
        questionnaireSummarySignButton.setOnClickListener(v -> {
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("QUESTIONNAIRE_SIGNATORY_ID", -1L);
            editor.apply();

            if (numberOfRequiredSignatures == 0) {
                // With no signatures required, the tap just stamps the questionnaire as completed
                // on a worker thread; shutdown lets that task finish and then frees the thread.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(() -> questionnairesRepo.updateQuestionnaireWithCompletedAt(questionnaireId, null, null));
                executorService.shutdown();
            } else {
                int orgQuestionnaireNames = sharedPreferences.getInt("HAS_ORG_QUESTIONNAIRE_NAMES", 0);
                Intent intent;
                // && binds tighter than ||, so this reads: one required signature, or no org
                // names, or (org names, fewer than 2 signatories and fewer than 2 required).
                // Example: 2 required, org names 1, 1 signatory gives false, so the party
                // selection screen opens; 2 required with org names 0 gives true.
                if (numberOfRequiredSignatures == 1 || orgQuestionnaireNames == 0 || orgQuestionnaireNames == 1 && numberOfQuestionnaireSignatureNames < 2 && numberOfRequiredSignatures < 2) {
                    // If there is only one required signature, the organization doesn't have
                    // questionnaire names, or the organization has questionnaire names but fewer than
                    // two signatory names and fewer than two required signatures,
                    // go to the SignatureCaptureActivity
                    intent = new Intent(QuestionnaireActivityNew.this, SignatureCaptureActivity.class);

                    // If the organization has questionnaire names and there are fewer than two signatory names,
                    // set the QUESTIONNAIRE_SIGNATORY_ID of the first signatory in the intent
                    if (orgQuestionnaireNames == 1 && numberOfQuestionnaireSignatureNames < 2) {
                        // With a single signatory, the capture screen is told who signs, so no
                        // choice is needed.
                        if (questionnaireSignatureList != null && !questionnaireSignatureList.isEmpty()) {
                            intent.putExtra("QUESTIONNAIRE_SIGNATORY_ID", questionnaireSignatureList.get(0).getId());
                        }
                    }
                } else {
                    // Otherwise let the user pick the signing party
                    intent = new Intent(QuestionnaireActivityNew.this, QuestionnairePartySelectionActivity.class);
                    intent.putExtra("NUMBER_OF_SIGNATURES_LEFT", numberOfSignaturesLeft);
                    intent.putExtra("NUMBER_OF_REQUIRED_SIGNATURES", numberOfRequiredSignatures);
                }
                // The two flags are distinct single bits, so adding them equals OR-ing them.
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The same id goes out as both DOCUMENT_ID and MESSAGE_ID, because the receiving
                // screens read one key or the other.
                intent.putExtra("DOCUMENT_ID", questionnaireId);
                intent.putExtra("SIGNATURE_TYPE", "QUESTIONNAIRE");
                intent.putExtra("MESSAGE_ID", questionnaireId);
                intent.putExtra("MESSAGE_TITLE", questionnaireName);
                startActivity(intent);
            }
            finish();
        });

        // Create and set up the adapter for the ViewPager
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        questionnaireViewPager.setAdapter(pagerAdapter);
        // Second listener on the same pager; it handles the toolbar title and the info, NFC and
        // sign buttons, while the first one tracks currentPage and the back arrow.
        questionnaireViewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // Observe changes in the questionnaireSignatures LiveData
        questionnaireViewModel.getQuestionnaireSignaturesLiveData().observe(this, questionnaireSignatures -> {
            // Null emissions are ignored, so the previous signatory list and count stay in place.
            if (questionnaireSignatures != null) {
                questionnaireSignatureList = questionnaireSignatures;
                numberOfQuestionnaireSignatureNames = questionnaireSignatures.size();
            }
        });

        // Set up an observer for the Questionnaire LiveData
        questionnaireViewModel.getQuestionnaireLiveData().observe(this, questionnaire -> {
            if (questionnaire != null) {
                try {
                    // Retrieve the number of required and remaining signatures for the questionnaire
                    numberOfRequiredSignatures = questionnaire.getRequired_signatures();
                    numberOfSignaturesLeft = questionnaire.getSignatures();

                    // Update the visibility or text of the questionnaireSummarySignButton based on the number of required and remaining signatures
                    if (questionnaireHelpers.isQuestionnaireEnabled(questionnaire)) {
                        isQuestionnaireEnabled = true;
                    } else {
                        isQuestionnaireEnabled = false;
                    }

                    // The sign button is hidden when all signatures are collected, when an
                    // unsigned questionnaire is already completed, or when a question page rather
                    // than the summary is showing.
                    if ((numberOfRequiredSignatures != 0 && numberOfSignaturesLeft == 0) || (numberOfRequiredSignatures == 0 && questionnaire.getCompleted_at() != null) || (questionnaireViewPager != null && questionnaireViewPager.getCurrentItem() > 0)) {
                        questionnaireSummarySignButton.setVisibility(View.GONE);
                        if (questionnaire.getCompleted_at() != null) isQuestionnaireCompleted = true;
                    } else {
                        questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                    }

                    // Pass the questionnaire enabled status to the pager adapter
                    pagerAdapter.setQuestionnaireEnabled(isQuestionnaireEnabled);

                    if (numberOfRequiredSignatures == 0) {
                        questionnaireSummarySignButton.setText(getString(R.string.finish_text));
                    } else if (numberOfRequiredSignatures > 1) {
                        // Shows the ordinal of the next signature. Example: 3 required and 2 left
                        // gives 3 - 2 + 1 = 2, so "2 of 3".
                        questionnaireSummarySignButton.setText(getString(R.string.tap_to_sign_no_required_text, numberOfRequiredSignatures - numberOfSignaturesLeft + 1, numberOfRequiredSignatures));
                    } else {
                        questionnaireSummarySignButton.setText(getString(R.string.tap_to_sign_text));
                    }

                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });

        // Observe changes in the QuestionList LiveData using the ViewModel
        questionnaireViewModel.getQuestionList().observe(this, questions -> {
            // Start by checking if this questionnaire is an ID check questionnaire
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        Future<Boolean> isIdCheckFuture = questionnaireHelpers.isIdCheckQuestionnaire(questionnaireId);
                        isIdCheckQuestionnaire = isIdCheckFuture.get(5, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
            });

            es.shutdown();

            // Wait for the executor to finish processing
            try {
                es.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                Timber.e(e);
            }

            // Check IdCheck Framework Version
            if (isIdCheckQuestionnaire)
                isIdCheckV2Questionnaire = IdCheckHelpers.isIdCheckV2(IdCheckHelpers.getIdCheckQuestionFromList(questions));

            // Initialize a new List, this will be the list of fragments currently shown on the UI
            List<Fragment> filteredQuestionFragmentsList = new ArrayList<>();
            // Both working lists are cleared and refilled, not replaced, so the summary fragment
            // created below must see the refilled filteredQuestionList.
            syncQuestionList = questions;
            questionFragmentsList.clear();
            filteredQuestionList.clear();
            for (Question question : syncQuestionList) {
                if (question.isEnabled())
                    filteredQuestionList.add(question);
            }
            //Add the Summary Fragment as the first item on the list
            questionFragmentsList.add(SummaryFragment.newInstance(filteredQuestionList));
            filteredQuestionFragmentsList.add(questionFragmentsList.get(0));

            // Iterate over each question and check its type and state
            for (Question question : syncQuestionList) {
                // A type missing from this switch adds no fragment for that question.
                switch (question.getType()) {
                    case "freetext":
                        // Add FreeTextFragment to the questionFragmentsList
                        questionFragmentsList.add(FreeTextFragment.newInstance(question));
                        break;
                    case "radio":
                        // Add RadioFragment to the questionFragmentsList
                        questionFragmentsList.add(RadioFragment.newInstance(question));
                        break;
                    case "date":
                        // Add DateFragment to the questionFragmentsList
                        questionFragmentsList.add(DateFragment.newInstance(question));
                        break;
                    case "radio-date":
                        // Add RadioDateFragment to the questionFragmentsList
                        questionFragmentsList.add(RadioDateFragment.newInstance(question));
                        break;
                    case "radio-attachment-checkbox":
                        // Add RadioAttachmentCheckboxFragment to the questionFragmentsList
                        questionFragmentsList.add(RadioAttachmentCheckboxFragment.newInstance(question));
                        break;
                    case "radio-attachment-radio":
                        // Add RadioAttachmentRadioFragment to the questionFragmentsList
                        questionFragmentsList.add(RadioAttachmentRadioFragment.newInstance(question));
                        break;
                    case "radio-freetext":
                        // Add RadioFreeTextFragment to the questionFragmentsList
                        questionFragmentsList.add(RadioFreeTextFragment.newInstance(question));
                        break;
                    case "radio-freetext-attachment-checkbox":
                        // Add RadioFreeTextAttachmentCheckboxFragment to QuestionFragmentsList
                        questionFragmentsList.add(RadioFreeTextAttachmentCheckboxFragment.newInstance(question, isNewTAFormValidation(syncQuestionList)));
                        break;
                    case "radio-freetext-attachment-radio":
                        // Add RadioFreeTextAttachmentRadioFragment to QuestionFragmentsList
                        questionFragmentsList.add(RadioFreeTextAttachmentRadioFragment.newInstance(question));
                        break;
                    case "radio-radio-money-freetext":
                        questionFragmentsList.add(RadioRadioMoneyFreeTextFragment.newInstance(question));
                        break;
                    case "radio-money-freetext":
                        questionFragmentsList.add(RadioMoneyFreeTextFragment.newInstance(question));
                        break;
                    case "money":
                        // Add MoneyFragment to questionFragmentsList
                        questionFragmentsList.add(MoneyFragment.newInstance(question));
                        break;
                    case "nin":
                        // Add NinFragment to the questionFragmentsList
                        questionFragmentsList.add(NINFragment.newInstance(question));
                        break;
                    case "name":
                        // Add NameFragment to the QuestionFragmentsList
                        questionFragmentsList.add(NameFragment.newInstance(question));
                        break;
                    case "multiselect-freetext":
                        // Add a MultiSelect & FreeText  Fragment to the List
                        questionFragmentsList.add(MultiSelectFreeTextFragment.newInstance(question));
                        break;
                    case "multiselect":
                        questionFragmentsList.add(MultiSelectFragment.newInstance(question));
                        break;
                    case "freetext-radio-radio-money-freetext":
                        questionFragmentsList.add(FreeTextRadioRadioMoneyFreeTextFragment.newInstance(question));
                        break;
                    case "freetext-radio-money-freetext":
                        questionFragmentsList.add(FreeTextRadioMoneyFreeTextFragment.newInstance(question));
                        break;
                    case "attachment-checkbox":
                        // Add a Attachment Checkbox Fragment to the List
                        questionFragmentsList.add(AttachmentCheckboxFragment.newInstance(question));
                        break;
                    case "email":
                        // Add a Email Fragment to the List
                        questionFragmentsList.add(EmailFragment.newInstance(question));
                        break;
                    case "addressuk":
                        // Add a Address Uk Fragment to the List
                        questionFragmentsList.add(AddressUkFragment.newInstance(question));
                        break;
                    case "addressuk-split":
                        questionFragmentsList.add(AddressUkSplitFragment.newInstance(question));
                        break;
                    case "bankdetails":
                        // Add Bank Details Fragment to the List
                        questionFragmentsList.add(BankFragment.newInstance(question));
                        break;
                    case "boolean":
                        // Add Bool Fragment to the List
                        questionFragmentsList.add(BooleanFragment.newInstance(question));
                        break;
                    case "fileupload":
                        // Add FileUploadFragment to the List
                        questionFragmentsList.add(FileUploadFragment.newInstance(question));
                        break;
                    case "id-check":
                        // Add IdCheckFragment to the List
                        questionFragmentsList.add(IdCheckFragment.newInstance(questionnaireId, question));
                        break;
                    case "sof-check":
                        // Add Source Of Funds Fragment to the List
                        questionFragmentsList.add(SourceOfFundsFragment.newInstance(question));
                        break;
                    case "phone-number":
                        // Add PhoneNumberFragment to the List
                        questionFragmentsList.add(PhoneNumberFragment.newInstance(question));
                        break;
                    case "information":
                        // Add InformationFragment to the List
                        questionFragmentsList.add(InformationFragment.newInstance(question));
                        break;
                    case "nfc-check":
                        // Add NfcCheckFragment to the List
                        questionFragmentsList.add(NfcCheckFragment.newInstance(question));
                        break;
                    default:
                        break;
                }

                // The fragment just appended is reused for the visible list, so enabled and
                // disabled questions share one set of instances.
                if (question.isEnabled()) {
                    // Add the fragment to the filteredQuestionFragmentsList if it is enabled
                    filteredQuestionFragmentsList.add(questionFragmentsList.get(questionFragmentsList.size() - 1));
                }
            }

            // Setting the adapter again after replacing its list makes the pager drop its old
            // pages and build the new ones.
            pagerAdapter.setQuestionFragmentsList(filteredQuestionFragmentsList);
            questionnaireViewPager.setAdapter(pagerAdapter);

            // For a V2 ID check with the feature flag on, the helper may ask to skip the summary,
            // and setNextPage then advances one page; the sign button is hidden for V2 in every
            // case.
            if (isIdCheckV2Questionnaire) {
                if (FeatureFlagHelper.isFlagEnabled("id_check_v2") && questionnaireHelpers.shouldSkipSummaryScreen(questions, currentPage)) {
                    Timber.d("Feature Flag: %s is enabled, so skipping the summary screen", "id_check_v2");
                    setNextPage();
                }
                questionnaireSummarySignButton.setVisibility(View.GONE);
            }

            // After a rule or next click, moves past currentPage using the rebuilt list. Example:
            // with 5 pages and currentPage 3 it goes to page 4; with currentPage 4, the last page,
            // it returns to the summary.
            if (currentPage > 0 && isLastValueUpdated) {
                try {
                    setNextPage(currentPage);
                } catch (InterruptedException e) {
                    // setNextPage(int) declares InterruptedException, so it is rethrown unchecked
                    // from the observer lambda.
                    throw new RuntimeException(e);
                }
                isLastValueUpdated = false;
            }

            // After a send, the pager is put back on currentPage. Otherwise currentPage is only
            // restored when the rebuild left the pager on the summary.
            if (isSendQuestionnaireCalled) {
                isSendQuestionnaireCalled = false;
                questionnaireViewPager.setCurrentItem(currentPage);
            } else {
                if (questionnaireViewPager.getCurrentItem() == 0) {
                    questionnaireViewPager.setCurrentItem(currentPage);
                }
            }

            // On an ID check retry, the page list is scanned for the ID check page, the pager
            // jumps there, and a worker waits until that fragment is visible before asking it to
            // open its SDK on the UI thread. The extra is then removed so later rebuilds do not
            // repeat the jump.
            if (isIdCheckRetry) {
                // Loop through all fragments to find the IdCheckFragment
                for (int i = 0; i < filteredQuestionFragmentsList.size(); i++) {
                    nfcVideoButton.setVisibility(View.GONE);
                    if (filteredQuestionFragmentsList.get(i) instanceof IdCheckFragment) {
                        questionnaireViewPager.setCurrentItem(i);
                        // Final or effectively final variable 'pos'
                        final int finalPos = i;
                        // Wait until the IdCheckFragment is visible, then open the SDK
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.execute(() -> {
                            // Loops without sleeping until the fragment manager reports the ID
                            // check fragment as visible.
                            while (true) {
                                if (getVisibleFragment() instanceof IdCheckFragment) {
                                    break;
                                }
                            }
                            runOnUiThread(() -> {
                                ((IdCheckFragment) filteredQuestionFragmentsList.get(finalPos)).openSumSubSDK();
                            });
                            getIntent().removeExtra("IS_ID_CHECK_RETRY");
                        });
                        executorService.shutdown();
                        // Assuming only one instance of IdCheckFragment
                        break;
                    } else {
                        // The NFC video button stays visible only if an NFC check page comes
                        // before the ID check page.
                        if (filteredQuestionFragmentsList.get(i) instanceof NfcCheckFragment) {
                            nfcVideoButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        });

        // Runs on every layout pass, so a V2 ID check keeps its bottom buttons hidden even after
        // other code has shown the sign button.
        buttonsLayouts.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isIdCheckV2Questionnaire) {
                    buttonsLayouts.setVisibility(View.GONE);
                    questionnaireSummarySignButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns the first fragment the fragment manager reports as visible, or null if none is.
     */
    private Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    /**
     * Routes one answer to the repository. Boolean answers carry the values collected by the last
     * rule walk. NFC and ID check answers need a value that parses as JSON; if parsing fails, the
     * exception is logged and nothing is sent. All other types go through the plain send. The flag
     * makes the following list emission restore currentPage.
     */
    public void sendQuestionnaire(JSONObject jsonBody, Question question, ProgressBar progressBar, Button nextButton) {
        isSendQuestionnaireCalled = true;
        if (question.getType().equals("boolean")) {
            try {
                questionnairesRepo.sendQuestions(questionsToSendList, jsonBody, question, questionnaireId, progressBar, nextButton);
            } catch (Exception e) {
                Timber.e(e);
            }
        } else if (question.getType().equals("nfc-check") || question.getType().equals("id-check")) {
            String valuesJSON = question.getValue();
            try {
                //Convert to JSON
                obj = new JSONObject(valuesJSON);
                // Clear this List in case there are any leftover questions from previous operations
                questionsToSendList.clear();
                // The list was just cleared, so NFC and ID check sends never carry values left
                // over from a rule walk.
                questionnairesRepo.sendQuestions(questionsToSendList, jsonBody, question, questionnaireId, progressBar, nextButton);
            } catch (Exception e) {
                Timber.e(e);
            }
        } else {
            try {
                // Send questionnaire
                questionnairesRepo.sendQuestionnaire(jsonBody, question, questionnaireId, progressBar, nextButton);
            }  catch (Exception e) {
                Timber.e(e);
            }
        }
        // Runs after every route, even after a logged failure, so collected values are never sent
        // twice.
        questionsToSendList.clear();
    }

    // Moves to the next question, or back to the summary screen after the last one
    public void setNextPage() {
        // Check if the current page is the last question
        if (questionnaireViewPager.getCurrentItem() == questionnaireViewPager.getAdapter().getCount() - 1) {
            questionnaireViewPager.setCurrentItem(0);
            hideBackButton();
            toolbarTitle.setText(getString(R.string.questionnaire_summary_screen));
            listOfLastSelectedQuestions.clear();
        } else {
            listOfLastSelectedQuestions.add(questionnaireViewPager.getCurrentItem() + 1);
            questionnaireViewPager.setCurrentItem(questionnaireViewPager.getCurrentItem() + 1);
            showBackButton();
        }
        // The sign button shows only on the summary and only while the questionnaire is not
        // completed.
        if (QuestionnaireHelpers.isCurrentScreenSummaryScreen(questionnaireViewPager.getCurrentItem()) && !isQuestionnaireCompleted) {
            questionnaireSummarySignButton.setVisibility(View.VISIBLE);
            hideBackButton();
        } else {
            questionnaireSummarySignButton.setVisibility(View.GONE);
            showBackButton();
        }
    }

    /**
     * Like setNextPage, but it advances from a page number passed in rather than the pager's
     * current item, which matters after a rebuild has moved the pager. On the last page it also
     * resets currentPage to 0.
     */
    public void setNextPage(int lastCurrentPage) throws InterruptedException {
        if (lastCurrentPage ==  questionnaireViewPager.getAdapter().getCount() - 1) {
            listOfLastSelectedQuestions.clear();
            questionnaireViewPager.setCurrentItem(0);
            currentPage = 0;
            hideBackButton();
            toolbarTitle.setText(getString(R.string.questionnaire_summary_screen));
            // Stays hidden only when signatures are required, none are left and the questionnaire
            // is completed.
            if (numberOfRequiredSignatures > 0 && numberOfSignaturesLeft == 0 && isQuestionnaireCompleted) {
                questionnaireSummarySignButton.setVisibility(View.GONE);
            } else {
                questionnaireSummarySignButton.setVisibility(View.VISIBLE);
            }
        } else {
            questionnaireViewPager.setCurrentItem(lastCurrentPage + 1);
        }
    }

    /**
     * Applies a yes/no skip rule for the question on screen. When No is chosen the two targets are
     * swapped, so skipToYesId always holds the chosen answer's target and skipToNoId the other
     * one. The walk runs on a worker because of the database calls, and the caller waits for it,
     * so isLastValueUpdated and questionsToSendList are set on return.
     */
    private void checkBooleanRuleAndSetIsEnabled(boolean isBooleanYesSelected, boolean isBooleanNoSelected) {
        // A fresh list per rule, so values from an earlier rule are not sent with this answer.
        questionsToSendList = new ArrayList<>();
        int currentQuestionnaireOnScreen = questionnaireViewPager.getCurrentItem();
        if (currentQuestionnaireOnScreen > 0) {
            // Page p maps to filteredQuestionList index p - 1; the same question is then located
            // by id in the full list, whose indices differ.
            Question booleanQuestion = filteredQuestionList.get(currentQuestionnaireOnScreen - 1);
            if (booleanQuestion.isRule()) {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(() -> {
                    for (int i = 0; i < syncQuestionList.size(); i++) {
                        if (syncQuestionList.get(i).getId().equals(booleanQuestion.getId())) {
                            String skipToYesId;
                            String skipToNoId;
                            if (isBooleanYesSelected) {
                                skipToYesId = syncQuestionList.get(i).getSkipToYes();
                                skipToNoId = syncQuestionList.get(i).getSkipToNo();
                            } else if (isBooleanNoSelected) {
                                skipToYesId = syncQuestionList.get(i).getSkipToNo();
                                skipToNoId = syncQuestionList.get(i).getSkipToYes();
                            } else {
                                skipToYesId = null;
                                skipToNoId = null;
                            }
                            ruleTempCounter = i + 1;
                            String targetSkipID = null;
                            // The strings "null" and "" count as no target. Example: list [R, A,
                            // B, C], Yes goes to C, No goes to B, Yes chosen. A is re-enabled up
                            // to B, then A and B are disabled on the way to C and their values
                            // collected.
                            if (skipToNoId != null && !skipToNoId.equals("null") && !skipToNoId.equals("")) {

                                if (skipToYesId != null && !skipToYesId.equals("null") && !skipToYesId.equals("")) {
                                    targetSkipID = skipToYesId;
                                } else {
                                    targetSkipID = skipToNoId;
                                }

                                if (skipToYesId != null && !skipToYesId.equals("null") && !skipToYesId.equals("")) {
                                    // The inner while stops at the other target and
                                    // ruleTempCounter is not reset, so only the first pass of this
                                    // loop does any work.
                                    for (int counter = i; counter < syncQuestionList.size(); counter++) {
                                        while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(skipToNoId)) {
                                            qTemp = syncQuestionList.get(ruleTempCounter);
                                            db.questionsDao().updateIsEnabled(true, qTemp.getId());
                                            ruleTempCounter++;
                                        }
                                    }
                                }
                            } else {
                                targetSkipID = skipToYesId;
                            }
                            // A null target means neither answer has a target, so nothing is
                            // changed and the screen may move on.
                            if (targetSkipID != null) {
                                ruleTempCounter = i + 1;

                                // When the target is the very next question, nothing lies between
                                // them and no question changes.
                                if (ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getId().equals(targetSkipID)) {
                                    isLastValueUpdated = true;
                                } else {

                                    // Every question between the rule and its target is updated:
                                    // disabled if the chosen answer has a target, enabled if it
                                    // does not. If the target is not found later in the list, the
                                    // walk runs to the end and isLastValueUpdated stays false.
                                    while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(targetSkipID)) {
                                        qTemp = syncQuestionList.get(ruleTempCounter);
                                        updateDbQuestionValueAndIsEnabled(skipToYesId);

                                        ruleTempCounter++;
                                        if (ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getId().equals(targetSkipID)) {
                                            isLastValueUpdated = true;
                                        }
                                    }
                                }
                            } else {
                                // No skip target
                                isLastValueUpdated = true;
                            }
                        }
                    }
                });
                executorService.shutdown();
                try {
                    // Waits for the walk so the send that follows sees the finished
                    // questionsToSendList.
                    executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    // do nothing
                }
            } else isLastValueUpdated = true;
        }
    }

    // Checks a radio button rule, based on the information about the question and its previous and next IDs.
    private void checkRadioRuleAndSetIsEnabled(Question question, String previousId, String nextId) {
        if (question != null) {
            if (question.isRule()) {
                String targetID = null;

                // With only an old target, the walk uses it and re-enables those questions; with
                // both targets, the new one is used.
                if (previousId != null && !previousId.equals("null") && !previousId.equals("")) {
                    if (nextId != null && !nextId.equals("null") && !nextId.equals("")) {
                        targetID = nextId;
                    } else {
                        targetID = previousId;
                    }

                    // Re-enable the questions up to the previously selected skip target
                    if (nextId != null && !nextId.equals("null") && !nextId.equals("")) {
                        for (int counter = 0; counter < syncQuestionList.size(); counter++) {
                            if (syncQuestionList.get(counter).getId().equals(question.getId())) {
                                ruleTempCounter = counter + 1;

                                while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(previousId)) {
                                    qTemp = syncQuestionList.get(ruleTempCounter);
                                    db.questionsDao().updateIsEnabled(true, qTemp.getId());
                                    ruleTempCounter++;
                                }
                            }
                        }
                    }

                } else {
                    targetID = nextId;
                }

                if (targetID != null) {
                    for (int counter = 0; counter < syncQuestionList.size(); counter++) {
                        if (syncQuestionList.get(counter).getId().equals(question.getId())) {
                            ruleTempCounter = counter + 1;
                            // The first tag marks the two paired questions services_4_a and
                            // services_4_b, whose skips depend on each other.
                            String ta6SecondQuestion = null;

                            boolean isTA6DualQuestionnaireSecondQuestionYesOption = false;

                            if (question.getTags() != null && !question.getTags().isEmpty()) {
                                ta6SecondQuestion = question.getTags().get(0);

                                if (ta6SecondQuestion.equals("services_4_a") || ta6SecondQuestion.equals("services_4_b"))
                                    isTA6DualQuestionnaireSecondQuestionYesOption = checkIfTA6SecondQuestionIsYes(question, counter);
                            }

                            // For the paired TA6 services_4 questions, when the other one isn't answered Yes,
                            // update every question up to the services_5_a one.
                            if (ta6SecondQuestion != null && (ta6SecondQuestion.equals("services_4_a") || ta6SecondQuestion.equals("services_4_b")) && !isTA6DualQuestionnaireSecondQuestionYesOption) {
                                if (!isTA6DualQuestionnaireSecondQuestionYesOption) {
                                    if (ta6SecondQuestion.equals("services_4_a")) ruleTempCounter += 1;
                                    while (ruleTempCounter < syncQuestionList.size() && (syncQuestionList.get(ruleTempCounter).getTags() == null || (syncQuestionList.get(ruleTempCounter).getTags().size() == 0) || (syncQuestionList.get(ruleTempCounter).getTags() != null && syncQuestionList.get(ruleTempCounter).getTags().size() > 0 && !syncQuestionList.get(ruleTempCounter).getTags().get(0).equals("services_5_a")))) {
                                        qTemp = syncQuestionList.get(ruleTempCounter);
                                        updateDbQuestionValueAndIsEnabled(nextId);

                                        ruleTempCounter++;
                                        if (ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getTags() != null && syncQuestionList.get(ruleTempCounter).getTags().size() > 0 && syncQuestionList.get(ruleTempCounter).getTags().get(0).equals("services_5_a")) {
                                            isLastValueUpdated = true;
                                        }
                                    }
                                }
                            } else {
                                // services_4_b comes after its pair, so only services_4_a needs to
                                // step over the pair.
                                if (ta6SecondQuestion != null && ta6SecondQuestion.equals("services_4_a"))
                                    ruleTempCounter += 1;

                                while (ruleTempCounter < syncQuestionList.size() && !syncQuestionList.get(ruleTempCounter).getId().equals(targetID)) {
                                    qTemp = syncQuestionList.get(ruleTempCounter);
                                    // Each question is disabled when the new choice has a target,
                                    // and enabled when it does not.
                                    updateDbQuestionValueAndIsEnabled(nextId);

                                    ruleTempCounter++;
                                    if (ruleTempCounter < syncQuestionList.size() && syncQuestionList.get(ruleTempCounter).getId().equals(targetID)) {
                                        isLastValueUpdated = true;
                                    }
                                }
                            }
                        }
                    }
                    isLastValueUpdated = true;
                } else isLastValueUpdated = true;
            } else isLastValueUpdated = true;
        }
    }

    /**
     * Checks if the last selected value of a TA6 Dual Questionnaire second question is yes.
     * @param question The Question object for the current question.
     * @param currentIndex The index of the current question in the syncQuestionList.
     * @return True if TA6 Dual Questionnaire second question is yes, false otherwise.
     */
    private boolean checkIfTA6SecondQuestionIsYes(Question question, int currentIndex) {
        if (question != null && question.isRule() && question.getTags() != null && !question.getTags().isEmpty()) {
            Question secondQuestion = null;
            String questionTag = question.getTags().get(0);
            if (questionTag.equals("services_4_a")) secondQuestion = syncQuestionList.get(currentIndex + 1);
            else if (questionTag.equals("services_4_b")) secondQuestion = syncQuestionList.get(currentIndex - 1);

            if (secondQuestion != null) {
                String questionValues = secondQuestion.getValue();
                try {
                    JSONObject questionJSONObj = new JSONObject(questionValues);
                    // Only the first choice is inspected; it counts as Yes when its selected field
                    // is 1 and its name is exactly "Yes".
                    if (questionJSONObj.has("value") && questionJSONObj.getJSONObject("value").has("choices")) {
                        JSONArray array = questionJSONObj.getJSONObject("value").getJSONArray("choices");
                        for (int j = 0; j < array.length(); j++) {
                            if (j == 0) {
                                int isChecked = array.getJSONObject(j).getInt("selected");
                                if (isChecked == 1 && array.getJSONObject(j).getString("name").equals("Yes"))
                                    return true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A value that is not valid JSON counts as not Yes.
                    Timber.e(e);
                }
            }
        }
        return false;
    }

    /**
     * Writes qTemp's new enabled state into both its JSON value and its enabled column, then
     * queues the value for sending. A valid skip id disables the question, and null, "" or "null"
     * enables it; invalid JSON is logged and the question is left untouched and unqueued.
     */
    private void updateDbQuestionValueAndIsEnabled(String skipId) {
        String valuesJSON = qTemp.getValue();
        obj = null;

        AppDatabase db = AppDatabase.getDatabase(this);
        try {
            obj = new JSONObject(valuesJSON);

            if (skipId != null && !skipId.equals("") && !skipId.equals("null")) {
                obj.put("isEnabled", false);

                db.questionsDao().updateValueAndEnabled(obj.toString(), false, qTemp.getId());
            } else {
                obj.put("isEnabled", true);

                db.questionsDao().updateValueAndEnabled(obj.toString(), true, qTemp.getId());

            }
            // Add the questionnaire to the questionsToSendList
            questionsToSendList.add(obj.toString());
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * The text goes into the information bottom sheet that the info button opens.
     */
    public void setInformationText(String informationText) {
        TextView informationTextView = informationBottomSheetLayout.findViewById(R.id.info_text);
        informationTextView.setText(informationText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without the storage permission, the permission request is started and Uri.EMPTY returned at
     * once, so callers must check for it and try again after the grant. CAMERA_REQUEST is the
     * request code handed to requestPermissions.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!ApiUtils.hasPermissions(this, perms)) {
            ActivityCompat.requestPermissions(this, perms, Constants.CAMERA_REQUEST);
            return Uri.EMPTY;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The bitmap is stored in the shared image store, and the returned location string is
        // parsed into the Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "image", null);
        return Uri.parse(path);
    }

    /**
     * On a question page, back walks the page history instead of leaving the screen. On the
     * summary of an "Identity Check" that can still be signed, it shows an alert; other keys and
     * cases go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int currentItem = questionnaireViewPager.getCurrentItem();
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (currentItem > 0)) {
            goToPreviousQuestions();
            // Example: on page 1 of an incomplete questionnaire, back lands on the summary and the
            // sign button is shown; deeper pages keep it hidden.
            if (currentItem == 1 || listOfLastSelectedQuestions.isEmpty()) {
                if (isQuestionnaireCompleted) {
                    questionnaireSummarySignButton.setVisibility(View.GONE);
                } else if (currentItem == 1) {
                    questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                }
            } else {
                questionnaireSummarySignButton.setVisibility(View.GONE);
            }
            return true;
        } else if (questionnaireName != null && questionnaireName.equals("Identity Check") && questionnaireSummarySignButton.isEnabled() && isQuestionnaireEnabled) {
            showAlert(getString(R.string.check_incomplete_message));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run before the info button or setInformationText is used, since both rely on the dialog
     * and layout built here.
     */
    private void initInformationBottomSheet() {
        informationBottomSheetLayout = getLayoutInflater().inflate(R.layout.information_bottom_sheet, null);
        View cancelIcon = informationBottomSheetLayout.findViewById(R.id.info_close_button);

        cancelIcon.setOnClickListener(view -> informationBottomSheetDialog.dismiss());

        informationBottomSheetDialog = new BottomSheetDialog(this);
        informationBottomSheetDialog.setContentView(informationBottomSheetLayout);
    }

    // This view pager page change listener is responsible for listening to page scroll changes in the view pager.
    // It updates the toolbar's title and the visibility of the questionInfoButton and summaryQuestionnaireSignButton based on the current page.
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // If the first page of the questionnaire is selected, set the toolbar's title to "Summary Screen" and
            // hide the questionInfoButton and summary sign button.
            if (position == 0) {

                toolbarTitle.setText(getString(R.string.questionnaire_summary_screen));
                questionInfoButton.setVisibility(View.GONE);
                nfcVideoButton.setVisibility(View.GONE);
                // V2 ID checks and completed questionnaires never show the sign button on the
                // summary.
                if (!isQuestionnaireCompleted && !isIdCheckV2Questionnaire) {
                    questionnaireSummarySignButton.setVisibility(View.VISIBLE);
                } else {
                    questionnaireSummarySignButton.setVisibility(View.GONE);
                }
            }
            // If any other page of the questionnaire is selected, set the toolbar's title to the page number
            // and show the questionInfoButton if necessary.
            else {
                // Hide the summary sign button if any other page is selected
                questionnaireSummarySignButton.setVisibility(View.GONE);

                // Set the toolbar's title to the page number
                toolbarTitle.setText("Question " + (position) + " of " + (pagerAdapter.getCount() - 1));

                Question question = filteredQuestionList.get(position - 1);
                if (question.getType().equals("nfc-check")){
                    nfcVideoButton.setVisibility(View.VISIBLE);
                } else {
                    nfcVideoButton.setVisibility(View.GONE);
                }

                // Check if the current question has information, and show the questionInfoButton
                if (position - 1 >= 0 && (filteredQuestionList.get(position - 1).getInformation() != null && !filteredQuestionList.get(position - 1).getInformation().equals("null") && !filteredQuestionList.get(position - 1).getInformation().equals(""))) {
                    questionInfoButton.setVisibility(View.VISIBLE);
                    setInformationText(question.getInformation());
                } else {
                    // Hide the questionInfoButton if the current question has no information
                    questionInfoButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Unlike a direct setCurrentItem, this also records the page so back returns through it.
     */
    public void setViewPagerItem(int pageNumber) {
        // Set the current page number of the questionnaireViewPager to the given page number.
        questionnaireViewPager.setCurrentItem(pageNumber);
        listOfLastSelectedQuestions.add(pageNumber);
    }

    public void setSwipeViewPagerLocked(boolean isLocked) {
        // Check if the questionnaireViewPager is not null
        if (questionnaireViewPager != null) {
            questionnaireViewPager.setSwipeLocked(isLocked);
        }
    }

    /**
     * The button is dimmed to half opacity while disabled, so its state is visible.
     */
    public void setSignButtonEnabled(boolean isEnabled) {
        // If isEnabled is true, enable the questionnaireSummarySignButton and set its alpha to 1.0.
        if (isEnabled) {
            questionnaireSummarySignButton.setEnabled(true);
            questionnaireSummarySignButton.setAlpha(1.0f);
        }
        // If isEnabled is false, disable the questionnaireSummarySignButton and set its alpha to 0.5f.
        else {
            questionnaireSummarySignButton.setEnabled(false);
            questionnaireSummarySignButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onItemClick(View view, int position, RecyclerView recyclerView, boolean showAllNextIncomplete) {
        // Switching between show-all and incomplete-only on the summary makes earlier history
        // meaningless, so it is cleared first.
        if (showAllQuestionsLastState != showAllNextIncomplete) listOfLastSelectedQuestions.clear();
        // Summary row n is question page n + 1, because the summary occupies page 0.
        listOfLastSelectedQuestions.add(position + 1);
        pagerAdapter.setRecycleViewState(recyclerView);
        questionnaireViewPager.setCurrentItem(position + 1);
    }

    @Override
    public void onSignButtonEnabledChange(boolean isSignButtonEnabled) {
        this.setSignButtonEnabled(isSignButtonEnabled);
    }

    @Override
    public void onSwipeViewPagerLockedChange(boolean isSwipeViewPagerLocked) {
        this.setSwipeViewPagerLocked(isSwipeViewPagerLocked);
    }

    @Override
    public void onViewPagerItemChange(int pageNumber) {
        this.setViewPagerItem(pageNumber);
    }

    @Override
    public void onNextClick() {
        // In incomplete-only mode, the base page jumps to the next incomplete question index;
        // otherwise it is the page on screen. The flag then makes the next rebuild advance from
        // it.
        if (!showAllQuestionsLastState) {
            currentPage = QuestionnaireUtils.getNextIncompleteQuestionIndex(this, filteredQuestionList, questionnaireName, currentPage);
        } else {
            currentPage = questionnaireViewPager.getCurrentItem();
        }
        isLastValueUpdated = true;
    }

    @Override
    public void onNextPageClick() {
        setNextPage();
    }

    @Override
    public void onPreviousClick() {
        goToPreviousQuestions();
    }

    @Override
    public void onSetPage(int page) {
        listOfLastSelectedQuestions.clear();
        questionnaireViewPager.setCurrentItem(page);
    }

    @Override
    public void onCheckBooleanRule(boolean isYesClicked, boolean isNoClicked) {
        // The page is recorded and the flag cleared before the rule runs, so only the rule's own
        // outcome decides whether the rebuild advances.
        currentPage = questionnaireViewPager.getCurrentItem();
        isLastValueUpdated = false;
        checkBooleanRuleAndSetIsEnabled(isYesClicked, isNoClicked);
    }

    @Override
    public void onCheckRadioRule(Question question, String previousId, String nextId) {
        currentPage = questionnaireViewPager.getCurrentItem();
        isLastValueUpdated = false;
        checkRadioRuleAndSetIsEnabled(question, previousId, nextId);
    }

    @Override
    public void onSendQuestionnaire(JSONObject jsonBody, Question question, ProgressBar progressBar, Button nextButton) {
        // The page after the current one is recorded before sending, so back returns through it
        // once the rebuild advances.
        listOfLastSelectedQuestions.add(currentPage + 1);
        sendQuestionnaire(jsonBody, question, progressBar, nextButton);
    }

    /**
     * Compares by id with the last enabled question, so a disabled question placed later does not
     * count; an empty list gives false.
     */
    public boolean isLastQuestion(Question question) {
        if (filteredQuestionList != null && !filteredQuestionList.isEmpty())
            if (filteredQuestionList.get(filteredQuestionList.size() - 1).getId().equals(question.getId())) return true;
        return false;
    }

    /**
     * Pops the page history. Example: history [2, 5, 7] shows page 5 and leaves [2, 5]. A single
     * entry clears the history and returns to the summary with the sign button shown. An empty
     * history steps back one page.
     */
    private void goToPreviousQuestions() {
        if (!listOfLastSelectedQuestions.isEmpty()) {
            if (listOfLastSelectedQuestions.size() > 1) {
                int lastIndex = listOfLastSelectedQuestions.size() - 1;
                int previousPageNumber = listOfLastSelectedQuestions.get(listOfLastSelectedQuestions.size() - 2);
                questionnaireViewPager.setCurrentItem(previousPageNumber);
                listOfLastSelectedQuestions.remove(lastIndex);
            } else {
                listOfLastSelectedQuestions.clear();
                questionnaireViewPager.setCurrentItem(0);
                questionnaireSummarySignButton.setVisibility(View.VISIBLE);
            }
        } else {
            questionnaireViewPager.setCurrentItem(questionnaireViewPager.getCurrentItem() - 1);
        }
    }

    public boolean getShowAllQuestionsLastState() {
        return showAllQuestionsLastState;
    }

    /**
     * Changing the summary mode also empties the page history.
     */
    public void setShowAllQuestionsLastState(boolean showAllQuestionsLastState) {
        listOfLastSelectedQuestions.clear();
        this.showAllQuestionsLastState = showAllQuestionsLastState;
    }

    /**
     * Returns whatever the adapter's getItem yields for the current position, or null before the
     * pager or adapter exists.
     */
    public Fragment getCurrentFragment() {
        if (questionnaireViewPager != null) {
            int currentFragmentPosition = questionnaireViewPager.getCurrentItem();
            if (questionnaireViewPager.getAdapter() != null) {
                return ((ScreenSlidePagerAdapter) questionnaireViewPager.getAdapter()).getItem(currentFragmentPosition);
            }
        }
        return null;
    }

    /**
     * Needs a non-empty list; only the first question's tags decide the result, and a question
     * without a tag list reads as the old form.
     */
    public boolean isNewTAFormValidation(List<Question> syncQuestionList) {
        if (syncQuestionList.get(0).getTags() != null && syncQuestionList.get(0).getTags().contains("_incase.FormNameOverride.TA7_V4"))
            return true;
        else
            return false;
    }

    public void hideBackButton() {
        questionnaireBackButton.setVisibility(View.GONE);
    }

    public void showBackButton() {
        questionnaireBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void openNextIncompleteQuestion() {
    }
}
