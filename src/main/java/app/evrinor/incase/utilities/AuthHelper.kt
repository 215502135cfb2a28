/*
 * Reads the saved login token from the app's private shared preferences file, whose name comes
 * from a string resource, and falls back to a fixed placeholder string when no token is stored.
 */
package app.evrinor.incase.utilities

import android.content.Context
import app.evrinor.incase.R

/**
 * Utility object for common authentication operations.
 */
object AuthHelper {
    /**
     * Retrieves the stored authentication token.
     *
     * @param context The application context.
     * @return The authentication token string, or "DEFAULT!!!" if not found.
     */
    fun getAuthToken(context: Context): String {
        val sharedPreferences = context.getSharedPreferences(
            context.getString(R.string.preference_file_key),
            Context.MODE_PRIVATE
        )
        // getString is declared nullable, so the elvis operator repeats the placeholder and this
        // method never returns null.
        return sharedPreferences.getString("LOGIN_TOKEN", "DEFAULT!!!")
            ?: "DEFAULT!!!"
    }
}
