/*
 * Fixed integer page indices 0 to 3 for the login screens, with TOTAL_PAGES giving their count.
 */
package app.evrinor.incase.auth.utilities

object LoginPages {
    const val LOGIN_CAPTURE_EMAIL = 0
    const val LOGIN_CAPTURE_PASSWORD = 1

    const val PASSWORD_VERIFY = 2
    const val PASSWORD_RESET = 3

    const val TOTAL_PAGES = 4
}
