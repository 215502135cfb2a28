/*
 * Holds one email-check outcome: response code, success flag, and an optional EmailDto, request
 * payload and error.
 */
package app.evrinor.incase.auth.model

import com.google.gson.JsonObject

data class CheckEmailResult(
    val responseCode: Int,
    val emailDto: EmailDto? = null,
    val requestPayload: JsonObject? = null,
    val isSuccess: Boolean,
    val error: Throwable? = null
)
