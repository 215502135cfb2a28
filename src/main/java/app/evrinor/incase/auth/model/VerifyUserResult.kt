package app.evrinor.incase.auth.model

/**
 * Represents the result of a user verification attempt.
 *
 * This data class encapsulates the response code, verification status, and an optional
 * error message from the verification process.
 *
 * @property responseCode The response code from the verification request.
 * @property isSuccess A boolean indicating if the verification was successful.
 * @property errorMessage An optional string containing an error message if the verification failed.
 */
data class VerifyUserResult(
    val responseCode: Int,
    val isSuccess: Boolean,
    val errorMessage: String? = null
)
