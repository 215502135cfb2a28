/*
 * One document (DOCUMENT_ID), fetched from the backend into the cache, or a message's attachment
 * (IS_MESSAGING). The file opens in a viewer app. For a document the user confirms reading it,
 * chooses one of its options and the party that signs (kept as SELECTED_OPTION, SELECTED_PARTY_NAME
 * and SIGNATORY_UUID for the signing screens) and signs: a TR1 document first
 * takes a witness, any other goes straight to signature capture.
 */
package app.evrinor.incase;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.database.entity.DocumentOption;
import app.evrinor.incase.database.entity.DocumentSignature;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;
import app.evrinor.incase.viewmodels.ChooseDocumentOptionsViewModel;
import app.evrinor.incase.viewmodels.DocumentSigningViewModels.PartySelectionViewModel;
import app.evrinor.incase.viewmodels.ViewDocumentViewModel;
import app.evrinor.incase.witness.WitnessDetailsActivity;

import java.io.File;
import java.net.URLConnection;

public class ViewDocumentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        LinearLayout content = findViewById(R.id.list_content);
        TextView title = findViewById(R.id.list_title);
        // A missing DOCUMENT_ID reads as -1.
        long documentId = getIntent().getLongExtra("DOCUMENT_ID", -1);
        boolean isTr1Document = getIntent().getBooleanExtra("IS_TR1_DOCUMENT", false);
        // A message's attachment (IS_MESSAGING) is only read: it has no options, parties or signing.
        boolean isMessaging = getIntent().getBooleanExtra("IS_MESSAGING", false);
        SharedPreferencesUtil preferences = new SharedPreferencesUtil();
        // The choices are cleared only on first creation. After recreation, such as rotation, the
        // party and option already picked are kept.
        if (savedInstanceState == null) {
            // A document starts without the choices made for the previous one.
            for (String choice : new String[]{"SELECTED_OPTION", "SELECTED_PARTY_NAME", "SIGNATORY_UUID"}) {
                // Sign tests SIGNATORY_UUID for null, so it must start cleared for each document.
                preferences.saveSharedPrefString(this, choice, null);
            }
        }

        Button view = new Button(this);
        view.setText(R.string.view_document);
        // View stays disabled until a file path arrives.
        view.setEnabled(false);
        content.addView(view);
        ViewDocumentViewModel viewModel = new ViewModelProvider(this).get(ViewDocumentViewModel.class);
        // The view model gets this activity before init runs.
        viewModel.setActivity(this);
        viewModel.init();
        // The path of the previous document is not this one's.
        viewModel.pdfFilePath.setValue(null);
        viewModel.setCurrentDocumentId(documentId, isMessaging);
        viewModel.pdfFilePath.observe(this, path -> {
            if (path != null) {
                File file = new File(path);
                // The title shows the file name and its size, e.g. deed.pdf (20480 bytes).
                title.setText(file.getName() + " (" + file.length() + " bytes)");
                view.setEnabled(true);
                // The file goes to a viewer app through the FileProvider, as the platform shares files.
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The type is guessed from the file extension. An unknown one gives null and
                    // falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    // The authority must match the FileProvider declared in the manifest, or
                    // getUriForFile throws IllegalArgumentException.
                    intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                            type == null ? "application/octet-stream" : type);
                    // Without this grant the viewer app cannot read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.view_document)));
                });
            }
        });
        // Message attachments stop here with only the view button.
        if (isMessaging) {
            return;
        }

        Button confirmRead = new Button(this);
        confirmRead.setText(R.string.confirm_read);
        confirmRead.setOnClickListener(v -> {
            // The button is disabled after one tap, so a document is marked read once per screen.
            viewModel.markCurrentDocumentAsRead();
            confirmRead.setEnabled(false);
        });
        content.addView(confirmRead);

        LinearLayout options = new LinearLayout(this);
        options.setOrientation(LinearLayout.VERTICAL);
        content.addView(options);
        ChooseDocumentOptionsViewModel optionsViewModel = new ViewModelProvider(this).get(ChooseDocumentOptionsViewModel.class);
        optionsViewModel.init(documentId);
        optionsViewModel.options.observe(this, list -> {
            options.removeAllViews();
            for (DocumentOption option : list) {
                Button choose = new Button(this);
                choose.setText(option.name);
                // Each tap overwrites SELECTED_OPTION, so the last option tapped is the one kept.
                choose.setOnClickListener(v -> preferences.saveSharedPrefString(this, "SELECTED_OPTION", option.id));
                options.addView(choose);
            }
        });

        LinearLayout parties = new LinearLayout(this);
        parties.setOrientation(LinearLayout.VERTICAL);
        content.addView(parties);
        PartySelectionViewModel partyViewModel = new ViewModelProvider(this).get(PartySelectionViewModel.class);
        partyViewModel.init(documentId);
        Button sign = new Button(this);
        // A one-element array lets the observer write the flag and the sign click read it, since
        // lambdas capture only effectively final locals.
        boolean[] isFullySigned = {false};
        partyViewModel.parties.observe(this, list -> {
            parties.removeAllViews();
            TextView heading = new TextView(this);
            heading.setText(R.string.choose_party);
            parties.addView(heading);
            // The flag starts true and is ANDed with each party's signed state. With 2 parties and
            // one unsigned it ends false and Sign is enabled. An empty party list leaves it true
            // and disables Sign.
            isFullySigned[0] = true;
            for (DocumentSignature party : list) {
                Button choose = new Button(this);
                choose.setText(party.partyName);
                // A party that has signed cannot be picked again.
                choose.setEnabled(party.signedAt == null);
                isFullySigned[0] &= party.signedAt != null;
                choose.setOnClickListener(v -> {
                    preferences.saveSharedPrefString(this, "SELECTED_PARTY_NAME", party.partyName);
                    // The party's id is kept as SIGNATORY_UUID; Sign checks it before moving on.
                    preferences.saveSharedPrefString(this, "SIGNATORY_UUID", party.getId());
                });
                parties.addView(choose);
            }
            // Sign is off once every signature of the document is given.
            sign.setEnabled(!isFullySigned[0]);
        });

        sign.setText(R.string.sign_document);
        sign.setOnClickListener(v -> {
            // Without a picked party the user gets a message and stays on this screen.
            if (preferences.getSharedPrefString(this, "SIGNATORY_UUID", null) == null) {
                Toast.makeText(this, R.string.choose_party_first, Toast.LENGTH_SHORT).show();
                return;
            }
            // isTr1Document comes from the caller's IS_TR1_DOCUMENT and is false when absent.
            Intent intent = new Intent(this, isTr1Document ? WitnessDetailsActivity.class : SignatureCaptureActivity.class);
            intent.putExtra("DOCUMENT_ID", documentId);
            intent.putExtra("IS_TR1_DOCUMENT", isTr1Document);
            intent.putExtra("IS_FULLY_SIGNED", isFullySigned[0]);
            intent.putExtra("SIGNATURE_TYPE", "DOCUMENT");
            startActivity(intent);
        });
        content.addView(sign);
    }
}
