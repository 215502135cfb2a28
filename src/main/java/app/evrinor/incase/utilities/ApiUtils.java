/*
 * Helpers around API calls: the server chosen in the environment switcher, multipart parts for
 * uploads, file names behind content URIs and the permission check before file access.
 */
package app.evrinor.incase.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.ContextCompat;

import app.evrinor.incase.EnvironmentSwitcherActivity;
import app.evrinor.incase.apimodel.Updates.QuestionValue;
import app.evrinor.incase.networking.GsonTypeConverters.QuestionValueTypeConverter;
import app.evrinor.incase.networking.NetworkConfiguration;
import app.evrinor.incase.utilities.sharedpreferences.SharedPreferencesUtil;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

public class ApiUtils {

    /**
     * Reads API records (snake_case keys) straight into the database entities, whose fields are
     * the camelCase forms of their column names.
     */
    public static final Gson SNAKE_CASE_GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(QuestionValue.class, new QuestionValueTypeConverter())
            .create();

    /**
     * Points the API clients, org identifier and introducer id at what the environment switcher
     * saved; without a saved choice the production server and the built-in ids stay.
     */
    public static void setEnvironmentSwitcherValues(Activity activity) {
        SharedPreferencesUtil preferences = new SharedPreferencesUtil();
        NetworkConfiguration.INCASE_API_BASEURL = preferences.getSharedPrefString(activity,
                Constants.ENVIRONMENT, EnvironmentSwitcherActivity.PRODUCTION_SERVER);
        OrgIdentifier.ORG_IDENTIFIER = preferences.getSharedPrefString(activity,
                Constants.ENV_ORG_ID, OrgIdentifier.ORG_IDENTIFIER);
        IntroducerId.INTRODUCER_ID = preferences.getSharedPrefString(activity,
                Constants.ENV_INT_ID, IntroducerId.INTRODUCER_ID);
    }

    public static String getFileName(Activity activity, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * One "files[]" part holding the bytes behind the URI under its own file name.
     */
    public static MultipartBody.Part prepareFilePart(Activity activity, Uri fileUri) {
        String type = activity.getContentResolver().getType(fileUri);
        byte[] bytes;
        try (InputStream stream = activity.getContentResolver().openInputStream(fileUri)) {
            bytes = IOUtils.toByteArray(stream);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + fileUri, e);
        }
        RequestBody body = RequestBody.create(bytes,
                MediaType.parse(type == null ? "application/octet-stream" : type));
        return MultipartBody.Part.createFormData("files[]", getFileName(activity, fileUri), body);
    }

    public static RequestBody createPartFromString(String text) {
        return RequestBody.create(text, MultipartBody.FORM);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
