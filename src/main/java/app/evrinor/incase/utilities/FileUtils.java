/*
 * Clears the app cache and turns Android URIs into file paths. getPath returns a file: URI's path
 * directly, and copies a content: URI's data into the cache directory and returns the copy's path.
 * If neither gives a path and the URI belongs to the media documents provider, it queries the DATA
 * column. Most failures are logged through Timber rather than thrown.
 */
package app.evrinor.incase.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class FileUtils {

    private static final int BUF_SIZE = 4096; // Buffer size constant

    public static void deleteCache(Context context) {
        try {
            FileUtils.deleteDir(context.getCacheDir());
        } catch (Exception e) {
            Timber.e(e, "FileUtils: Failed to delete cache");
        }
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. The first child that cannot be deleted stops the walk with false, leaving the
     * rest in place. A null path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            for (String child : dir.list()) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();  // Delete directory after its contents are deleted
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        }
        return false;
    }


    public static String getPath(Context ctx, Uri uri) {
        // An empty string is returned immediately for a null context or URI.
        String filePath = "";
        if (uri == null || ctx == null) {
            return filePath;
        }

        // File scheme, get the path directly
        if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        } else if ("content".equals(uri.getScheme())) { // Handle content:// URIs
            try {
                filePath = copyFileToAppCache(ctx, uri);
            } catch (IOException e) {
                Timber.e(e, "FileUtils: Failed to copy content URI to app cache");
            }
        }

        // Fallback: query the media provider for the file path
        if (TextUtils.isEmpty(filePath) && FileUtils.isMediaDoc(uri.getAuthority())) {
            filePath = FileUtils.getRealPath(ctx.getContentResolver(), uri);
        }

        return filePath;
    }

    private static String copyFileToAppCache(Context context, Uri contentUri) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            String fileName = getFileName(contentUri);
            if (TextUtils.isEmpty(fileName)) {
                fileName = "temp_file_" + System.currentTimeMillis();
            }

            // Every character other than letters, digits, dot, underscore and hyphen is replaced,
            // so "my report (1).pdf" becomes "my_report__1_.pdf" and slashes cannot appear. A copy
            // with the same cleaned name overwrites the earlier file, since FileOutputStream
            // truncates it.
            fileName = fileName.replaceAll("[^a-zA-Z0-9._-]", "_");
            File outFile = new File(context.getCacheDir(), fileName);

            inputStream = contentResolver.openInputStream(contentUri);
            if (inputStream == null) {
                throw new IOException("Unable to open input stream for URI: " + contentUri);
            }
            outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(outFile), outFile);

            byte[] buffer = new byte[BUF_SIZE];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return outFile.getAbsolutePath();
        } finally {
            // Both streams are closed whether copying returned or threw. Errors while closing are
            // only logged, so any exception from the copy still propagates to getPath.
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                Timber.e(e, "FileUtils: Error closing streams");
            }
        }
    }

    public static String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        // Takes everything after the last '/'. For example, /docs/a.pdf gives a.pdf; a path with
        // no '/' gives null, and one ending in '/' gives an empty string.
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }

    /**
     * Copy the contents of the given srcUri to the dstFile.
     */
    public static void copy(Context context, Uri srcUri, File dstFile) {
        // try-with-resources closes both streams, also when the copy fails. If the resolver gives
        // no stream, the method returns before dstFile is opened for writing.
        try (InputStream inputStream = context.getContentResolver().openInputStream(srcUri)) {
            if (inputStream == null) return;

            try (OutputStream outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(dstFile), dstFile)) {
                IOUtils.copy(inputStream, outputStream);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    private static boolean isMediaDoc(String uriAuthority) {
        return "com.android.providers.media.documents".equals(uriAuthority);
    }

    private static String getRealPath(ContentResolver contentResolver, Uri uri) {
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        String realPath = "";

        if (cursor != null && cursor.moveToFirst()) {
            Uri contentUri = null;
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI ||
                    uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI ||
                    uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
                contentUri = uri;
            }
            // Only the first row's DATA column is read. With a null cursor or no rows, the result
            // stays empty.
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            realPath = cursor.getString(columnIndex);
        }
        if (cursor != null) {
            cursor.close();
        }

        return realPath;
    }
}
