/*
 * Intermediate screen in the witness signing flow. It reads a document id and two flags from its
 * launching intent, then forwards to signature capture on confirm or returns to witness details on
 * back. Both exits pass documentId on, so onCreate must set it. A missing intent, missing extras
 * or missing id closes the screen with an error toast.
 */
package app.evrinor.incase.otp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.evrinor.incase.SignatureCaptureActivity;
import app.evrinor.incase.databinding.ActivityConfirmWitnessBinding;
import app.evrinor.incase.witness.WitnessDetailsActivity;

import timber.log.Timber;

public class ConfirmWitnessActivity extends AppCompatActivity {

    private ActivityConfirmWitnessBinding binding;

    private long documentId;
    private boolean isTR1Document;
    /**
     * Not used on this screen except to be handed back to WitnessDetailsActivity on back.
     */
    private boolean isFullySigned;


    Button confirmButton;

    void onConfirmClick() {
        Intent intent = new Intent(this, SignatureCaptureActivity.class);
        // CLEAR_TOP removes any activities above an existing SignatureCaptureActivity in the task.
        // The finish() call below also drops this screen, so pressing back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("DOCUMENT_ID", documentId);
        intent.putExtra("IS_TR1_DOCUMENT", isTR1Document);
        // IS_FULLY_SIGNED is not passed on; signature capture receives only the id, the TR1 flag
        // and the document signature type.
        intent.putExtra("SIGNATURE_TYPE", "DOCUMENT");

        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityConfirmWitnessBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        confirmButton = binding.confirmWitnessNextButton;
        confirmButton.setOnClickListener(v -> onConfirmClick());

        Intent intent = getIntent();
        if (intent == null) {
            Timber.e("ConfirmWitnessActivity started with a null intent. Finishing.");
            Toast.makeText(this, "An error occurred. Please try again.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Timber.e("ConfirmWitnessActivity started with no extras in the intent. Finishing.");
            Toast.makeText(this, "An error occurred. Please try again.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        // -1 is also the default for a missing extra, so an id of -1 sent on purpose is rejected
        // the same way.
        documentId = intent.getLongExtra("DOCUMENT_ID", -1);
        if (documentId == -1) {
            Timber.e("ConfirmWitnessActivity: DOCUMENT_ID is missing or invalid (%s) in intent. Finishing.", String.valueOf(documentId));
            Toast.makeText(this, "An error occurred. Please try again.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // When these extras are absent, the document is treated as TR1 and as not fully signed.
        isTR1Document = intent.getBooleanExtra("IS_TR1_DOCUMENT", true);
        isFullySigned = intent.getBooleanExtra("IS_FULLY_SIGNED", false);

    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, WitnessDetailsActivity.class);
        intent.putExtra("DOCUMENT_ID", documentId);
        intent.putExtra("IS_FULLY_SIGNED", isFullySigned);
        intent.putExtra("IS_TR1_DOCUMENT", isTR1Document);
        // NO_HISTORY keeps the relaunched details screen out of the back stack once the user
        // leaves it.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        );
        startActivity(intent);
        finish();
    }

}
