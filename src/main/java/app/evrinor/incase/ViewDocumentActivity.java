/*
 * One document (DOCUMENT_ID), fetched from the backend into the cache. The user confirms reading
 * it, chooses one of its options and the party that signs (kept as SELECTED_OPTION,
 * SELECTED_PARTY_NAME and SIGNATORY_UUID for the signing screens) and signs: a TR1 document first
 * takes a witness, any other goes straight to signature capture.
 */
package app.evrinor.incase;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.evrinor.incase.database.entity.DocumentOption;
import app.evrinor.incase.database.entity.DocumentSignature;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;
import app.evrinor.incase.viewmodels.ChooseDocumentOptionsViewModel;
import app.evrinor.incase.viewmodels.DocumentSigningViewModels.PartySelectionViewModel;
import app.evrinor.incase.viewmodels.ViewDocumentViewModel;
import app.evrinor.incase.witness.WitnessDetailsActivity;

import java.io.File;

public class ViewDocumentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        LinearLayout content = findViewById(R.id.list_content);
        TextView title = findViewById(R.id.list_title);
        long documentId = getIntent().getLongExtra("DOCUMENT_ID", -1);
        boolean isTr1Document = getIntent().getBooleanExtra("IS_TR1_DOCUMENT", false);
        boolean isFullySigned = getIntent().getBooleanExtra("IS_FULLY_SIGNED", false);
        SharedPreferencesUtil preferences = new SharedPreferencesUtil();

        ViewDocumentViewModel viewModel = new ViewModelProvider(this).get(ViewDocumentViewModel.class);
        viewModel.setActivity(this);
        viewModel.init();
        viewModel.setCurrentDocumentId(documentId, false);
        viewModel.pdfFilePath.observe(this, path -> {
            if (path != null) {
                File file = new File(path);
                title.setText(file.getName() + " (" + file.length() + " bytes)");
            }
        });

        Button confirmRead = new Button(this);
        confirmRead.setText(R.string.confirm_read);
        confirmRead.setOnClickListener(v -> {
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
                choose.setOnClickListener(v -> preferences.saveSharedPrefString(this, "SELECTED_OPTION", option.id));
                options.addView(choose);
            }
        });

        LinearLayout parties = new LinearLayout(this);
        parties.setOrientation(LinearLayout.VERTICAL);
        content.addView(parties);
        PartySelectionViewModel partyViewModel = new ViewModelProvider(this).get(PartySelectionViewModel.class);
        partyViewModel.init(documentId);
        partyViewModel.parties.observe(this, list -> {
            parties.removeAllViews();
            TextView heading = new TextView(this);
            heading.setText(R.string.choose_party);
            parties.addView(heading);
            for (DocumentSignature party : list) {
                Button choose = new Button(this);
                choose.setText(party.partyName);
                choose.setEnabled(party.signedAt == null);
                choose.setOnClickListener(v -> {
                    preferences.saveSharedPrefString(this, "SELECTED_PARTY_NAME", party.partyName);
                    preferences.saveSharedPrefString(this, "SIGNATORY_UUID", party.getId());
                });
                parties.addView(choose);
            }
        });

        Button sign = new Button(this);
        sign.setText(R.string.sign_document);
        sign.setEnabled(!isFullySigned);
        sign.setOnClickListener(v -> {
            Intent intent = new Intent(this, isTr1Document ? WitnessDetailsActivity.class : SignatureCaptureActivity.class);
            intent.putExtra("DOCUMENT_ID", documentId);
            intent.putExtra("IS_TR1_DOCUMENT", isTr1Document);
            intent.putExtra("IS_FULLY_SIGNED", isFullySigned);
            intent.putExtra("SIGNATURE_TYPE", "DOCUMENT");
            startActivity(intent);
        });
        content.addView(sign);
    }
}
