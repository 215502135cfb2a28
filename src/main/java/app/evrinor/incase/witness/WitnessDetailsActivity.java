/*
 * Collects and submits a witness's name, email and phone number for one document. On creation it
 * looks up the local witness for the document and for the signatory stored in preferences. It then
 * fetches that witness's details from the server once, saves them to the database and fills in the
 * fields. Pressing next checks the fields, normalises the phone number to E.164 in
 * formattedPhoneNumber and sends a PATCH. Success opens the confirmation screen and closes this
 * one, while back always returns to the document view with the same document extras.
 */
package app.evrinor.incase.witness;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.R;
import app.evrinor.incase.ViewDocumentActivity;
import app.evrinor.incase.apimodel.witness.WitnessDetailsDto;
import app.evrinor.incase.database.AppDatabase;
import app.evrinor.incase.database.entity.Witness;
import app.evrinor.incase.databinding.ActivityWitnessDetailsBinding;
import app.evrinor.incase.otp.ConfirmWitnessActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import okhttp3.ResponseBody;

import retrofit2.Response;

import timber.log.Timber;

public class WitnessDetailsActivity extends AppCompatActivity {
    private ActivityWitnessDetailsBinding binding;
    private WitnessDetailsViewModel viewModel;
    private PhoneNumberUtil phoneUtil;
    /**
     * Set from the local witness record when it arrives, and used as the target of the PATCH.
     */
    private String witnessId;
    /**
     * Holds -1 when the launching intent carries no DOCUMENT_ID.
     */
    private long documentId;
    /**
     * Written as a side effect of every successful isValidPhoneNumber call, including the
     * focus-loss check, and read by sendWitnessDetails.
     */
    private String formattedPhoneNumber;
    /**
     * Stops later emissions of the local witness observer from starting the server fetch again. It
     * is set after any response, even a null one, so a failed fetch is not retried.
     */
    private boolean isWitnessDetailsDownloaded = false;
    private boolean isFullySigned;
    private boolean isTr1Document;

    TextInputEditText witnessNameEt, witnessEmailEt, witnessPhoneEt;
    Button nextButton;
    ProgressBar progressBar;

    /**
     * Checks all three fields before returning, so each empty field gets its own error in a single
     * press. Only after that is the phone number parsed and the request sent.
     */
    void onNextButtonClick() {
        showProgressBar(false);
        boolean isError = false;

        if (witnessNameEt.getText() == null || witnessNameEt.getText().toString().trim().isEmpty()) {
            witnessNameEt.setError("Witness name is required");
            isError = true;
        }

        if (witnessEmailEt.getText() == null || witnessEmailEt.getText().toString().trim().isEmpty()) {
            witnessEmailEt.setError("Witness email is required");
            isError = true;
        }

        if (witnessPhoneEt.getText() == null || witnessPhoneEt.getText().toString().trim().isEmpty()) {
            witnessPhoneEt.setError("Witness phone is required");
            isError = true;
        }
        if (isError) {
            showProgressBar(false);
            return;
        }

        try {
            String phoneNumber = witnessPhoneEt.getText().toString().trim();
            // Validation runs just before sending because it refreshes formattedPhoneNumber, which
            // sendWitnessDetails submits in place of the raw text.
            if (!isValidPhoneNumber(phoneNumber)) {
                progressBar.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                nextButton.setAlpha(1f);
                witnessPhoneEt.setError("Incorrect phone number");
                return;
            }
            sendWitnessDetails();
        } catch (NumberParseException e) {
            Timber.e(e);
            witnessPhoneEt.setError("Incorrect phone number");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout using ViewBinding
        binding = ActivityWitnessDetailsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Find View IDs using binding
        nextButton = binding.witnessDetailsNextBtn;
        witnessNameEt = binding.witnessNameEt;
        witnessEmailEt = binding.witnessEmailEt;
        witnessPhoneEt = binding.witnessPhoneEt;
        progressBar = binding.sendProgressBar;

        nextButton.setOnClickListener(v -> onNextButtonClick());

        phoneUtil = PhoneNumberUtil.getInstance();
        Intent intent = getIntent();
        documentId = intent.getLongExtra("DOCUMENT_ID", -1);
        viewModel = new ViewModelProvider(this).get(WitnessDetailsViewModel.class);
        // Must come before any other view model call, since it creates the repository those calls
        // use.
        viewModel.init();
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key),
                MODE_PRIVATE);
        // Together with documentId, this picks out which signatory's witness to load.
        String signatoryId = sharedPreferences.getString("SIGNATORY_UUID", "");

        // Formats the digits as a UK number while typing. The +44 watcher added below also listens
        // to the same field.
        witnessPhoneEt.addTextChangedListener(new PhoneNumberFormattingTextWatcher("GB"));
        // Moves the cursor to the end of the current text.
        Selection.setSelection(witnessPhoneEt.getText(), witnessPhoneEt.getText().length());

        addWitnessPhoneValidation();
        addWitnessEmailValidation();
        addWitnessNameValidation();

        // This observer may fire more than once. Each non-null witness refreshes witnessId, but
        // the server fetch starts only while isWitnessDetailsDownloaded is false.
        viewModel.getWitnessByDocumentIdAndSignatoryId(this, documentId, signatoryId).observe(this, witness -> {
            if (witness != null) {
                witnessId = witness.getId();

                if (!isWitnessDetailsDownloaded) {
                    // show progress bar
                    showProgressBar(true);

                    // get auth token and fetch details
                    String authToken = getAuthToken();

                    LiveData<Response<WitnessDetailsDto>> witnessDetailsLiveData =
                            viewModel.getWitnessDetails(authToken, witnessId);
                    witnessDetailsLiveData.observe(this, new Observer<Response<WitnessDetailsDto>>() {
                        @Override
                        public void onChanged(Response<WitnessDetailsDto> witnessDetailsDtoResponse) {
                            showProgressBar(false);
                            // A null response means the request itself failed. A response with no
                            // body, such as an error status, leaves the fields unchanged.
                            if (witnessDetailsDtoResponse != null) {
                                WitnessDetailsDto witnessDetailsDto = witnessDetailsDtoResponse.body();
                                if (witnessDetailsDto != null) {
                                    AppDatabase db = AppDatabase.getDatabase(WitnessDetailsActivity.this);
                                    // Stores the server copy merged with the fields that only the
                                    // local record holds, on a background thread.
                                    viewModel.insertWitnessToDb(db, witnessDetailsDto, witness);

                                    witnessNameEt.setText(witnessDetailsDto.getName());
                                    witnessEmailEt.setText(witnessDetailsDto.getEmail());
                                    // This text passes through the +44 watcher like typed text, so
                                    // only a number that begins with +44 stays as set.
                                    witnessPhoneEt.setText(witnessDetailsDto.getTelephone_number());
                                }

                            }
                            isWitnessDetailsDownloaded = true;
                        }
                    });
                }
            }
        });

        // Retrieve values from Intent extras
        // Without extras, both flags stay false and only a toast reports the problem.
        if (intent != null && intent.getExtras() != null) {
            isFullySigned = intent.getBooleanExtra("IS_FULLY_SIGNED", false);
            isTr1Document = intent.getBooleanExtra("IS_TR1_DOCUMENT", false);
        } else {
            Toast.makeText(this, "Error: Missing required data.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the payload from the trimmed name and email plus the E.164 phone number, then
     * observes the PATCH result. A null value from the repository means a network failure; like a
     * non-success status, it only shows a toast, so the user can press next again.
     */
    private void sendWitnessDetails() {
        showProgressBar(true);
        String authToken = getAuthToken();
        WitnessDetails witnessDetails = new WitnessDetails();
        witnessDetails.setName(witnessNameEt.getText().toString().trim());
        witnessDetails.setEmail(witnessEmailEt.getText().toString().trim());
        witnessDetails.setTelephone_number(formattedPhoneNumber);
        LiveData<Response<ResponseBody>> response = viewModel.patchWitnessDetails(authToken, witnessId, witnessDetails);
        response.observe(this, new Observer<Response<ResponseBody>>() {
            @Override
            public void onChanged(Response<ResponseBody> responseBodyResponse) {
                showProgressBar(false);
                if (responseBodyResponse != null && responseBodyResponse.isSuccessful()) {
                    Intent intent = new Intent(WitnessDetailsActivity.this, ConfirmWitnessActivity.class);
                    // Clears any activities above an existing confirmation screen and keeps the
                    // new entry out of recents. This screen then finishes, so back does not return
                    // here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("DOCUMENT_ID", documentId);
                    intent.putExtra("IS_TR1_DOCUMENT", isTr1Document);
                    intent.putExtra("SIGNATURE_TYPE", "DOCUMENT");
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(WitnessDetailsActivity.this,
                            "There was a problem with sending data. Please try again later!", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Reads the saved login token, or returns a fixed placeholder string when none is stored.
     */
    private String getAuthToken() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key),
                MODE_PRIVATE);
        return sharedPreferences.getString("LOGIN_TOKEN", "DEFAULT!!!");
    }

    // method to check if phone number is valid
    private boolean isValidPhoneNumber(String phoneNumber) throws NumberParseException {
        // Numbers without a leading + are read as GB numbers, and text that is not a number at all
        // throws NumberParseException. For a valid number, the E.164 form (a plus sign, the
        // country code, then the national digits with no spaces) is kept.
        Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, "GB");
        if (phoneUtil.isValidNumber(number)) {
            // format phone number and store it
            formattedPhoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            return true;
        }
        return false;
    }

    /**
     * Counts whitespace-separated words; for example, "  Ann   Lee " trims and splits into 2. The
     * empty check is needed because splitting an empty string yields one empty element, which
     * would count as 1.
     */
    private Integer checkNameWordCount() {
        String witnessName = witnessNameEt.getText().toString().trim();
        if (witnessName.isEmpty()) {
            return 0;
        }
        return witnessName.split("\\s+").length;
    }

    private void addWitnessNameValidation() {
        witnessNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // A name of fewer than two words, such as a single first name, is marked
                    // invalid, and the error appears only when focus leaves the field.
                    if (checkNameWordCount() < 2) {
                        witnessNameEt.setError("Witness name is invalid");
                    }
                }
            }
        });
    }

    private void addWitnessEmailValidation() {
        witnessEmailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Tests the text as typed, untrimmed, against Android's built-in email
                    // pattern.
                    if (TextUtils.isEmpty(witnessEmailEt.getText().toString()) ||
                            !Patterns.EMAIL_ADDRESS.matcher(witnessEmailEt.getText().toString()).matches()) {
                        witnessEmailEt.setError("Witness email is invalid");
                    }
                }
            }
        });
    }

    private void addWitnessPhoneValidation() {
        witnessPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No operation needed before text is changed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No operation needed during text change
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text not starting with +44, including an emptied field, is replaced by +44
                // alone and the cursor moves to the end. The nested setText fires this watcher
                // again, but +44 passes the check, so it does not loop.
                if (!s.toString().startsWith("+44")) {
                    witnessPhoneEt.setText("+44");
                    Selection.setSelection(witnessPhoneEt.getText(), witnessPhoneEt.getText().length());
                }
            }
        });

        witnessPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        // A valid number also updates formattedPhoneNumber here. Unparsable text
                        // is only logged, with no error shown on the field.
                        if (!isValidPhoneNumber(witnessPhoneEt.getText().toString())) {
                            witnessPhoneEt.setError("Witness phone is invalid");
                        }
                    } catch (NumberParseException e) {
                        Timber.e(e);
                    }
                }
            }
        });
    }

    /**
     * Passing true locks the form during a request: it disables the button and all three fields
     * and dims the button to half opacity. Passing false restores them.
     */
    private void showProgressBar(boolean show) {
        nextButton.setEnabled(!show);
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            nextButton.setAlpha(0.5f);
        } else {
            progressBar.setVisibility(View.GONE);
            nextButton.setAlpha(1f);
        }

        witnessNameEt.setEnabled(!show);
        witnessEmailEt.setEnabled(!show);
        witnessPhoneEt.setEnabled(!show);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour by reopening the document view with this screen's
        // document id and flags, then finishing.
        Intent intent = new Intent(this, ViewDocumentActivity.class);
        intent.putExtra("DOCUMENT_ID", documentId);
        intent.putExtra("IS_FULLY_SIGNED", isFullySigned);
        intent.putExtra("IS_TR1_DOCUMENT", isTr1Document);
        intent.putExtra("SIGNATURE_TYPE", "DOCUMENT");
        startActivity(intent);
        finish();
    }
}
