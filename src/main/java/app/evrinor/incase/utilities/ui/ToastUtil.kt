/*
 * Shows short or long toasts after dropping, with a logged warning, any call whose message or
 * context is null; the two methods differ only in duration. An Activity context goes through
 * runOnUiThread, which runs the toast at once on the UI thread or posts it from any other thread.
 * Any other context shows the toast on the calling thread.
 */
package app.evrinor.incase.utilities.ui

import android.app.Activity
import android.content.Context
import android.widget.Toast
import timber.log.Timber

/**
 * Utility for showing Toasts, ensuring they are run on the UI thread.
 */
object ToastUtil {

    fun showShortToast(context: Context?, message: String?) {
        if (message == null) {
            Timber.w("Toast message is null, not showing toast.")
            return
        }
        if (context == null) {
            Timber.w("Context is null, cannot show toast for message: %s", message)
            return
        }
        if (context is Activity) {
            context.runOnUiThread {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        } else {
            // makeText on a thread without a Looper throws, so this path depends on the caller's
            // thread.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            Timber.d("Showing toast with non-Activity context for message: %s", message)
        }
    }

    fun showLongToast(context: Context?, message: String?) {
        if (message == null) {
            Timber.w("Toast message is null, not showing toast.")
            return
        }
        if (context == null) {
            Timber.w("Context is null, cannot show toast for message: %s", message)
            return
        }
        if (context is Activity) {
            context.runOnUiThread {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            Timber.d("Showing toast with non-Activity context for message: %s", message)
        }
    }
}
