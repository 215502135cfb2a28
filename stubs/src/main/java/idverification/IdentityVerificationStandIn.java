/*
 * Stand-in for the identity-verification SDK, an outside service that can't be had. It opens with
 * the applicant's access token and offers one step, Submit, which hands the check to the backend
 * replacement (POST /verification/submit with the token) as the vendor would; no document or face
 * is captured.
 */
package idverification;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.IOException;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IdentityVerificationStandIn {

    /** Shows the verification; onSubmitted runs on the main thread once the check is accepted. */
    public static void open(Activity activity, String baseUrl, String accessToken, Runnable onSubmitted) {
        new AlertDialog.Builder(activity)
                .setTitle("Identity verification")
                .setMessage("Submit your identity check?")
                .setPositiveButton("Submit", (dialog, which) -> Executors.newSingleThreadExecutor().execute(() -> {
                    Request request = new Request.Builder()
                            .url(baseUrl + "verification/submit")
                            .post(RequestBody.create("{\"access_token\":\"" + accessToken + "\"}", MediaType.parse("application/json")))
                            .build();
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        if (response.isSuccessful()) {
                            activity.runOnUiThread(onSubmitted);
                        }
                    } catch (IOException ignored) {
                        // Not submitted: the check stays started and can be submitted again.
                    }
                }))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
