/*
 * Pulls a numeric user id out of a JWT by taking its middle segment, decoding it from URL-safe
 * Base64 into UTF-8 JSON, and reading the "sub" claim. getUserIdFromJwt is the only public entry
 * point. getPayload and decodeBase64 throw on bad input, and getUserIdFromJwt turns every such
 * failure into a logged warning and a null result.
 */
package app.evrinor.incase.utilities

import android.util.Base64
import java.io.UnsupportedEncodingException
import kotlin.text.Charsets
import org.json.JSONObject
import timber.log.Timber

/**
 * Utility object for handling JSON Web Tokens (JWTs).
 */
object JwtUtils {
    /**
     * Extracts the user ID from a JWT token.
     * Assumes the user ID is stored in the 'sub' (subject) claim of the JWT payload.
     *
     * @param jwtToken The JWT token string.
     * @return The user ID as an Integer, or null if extraction fails or token is invalid.
     */
    fun getUserIdFromJwt(jwtToken: String?): Int? {
        if (jwtToken == null) {
            return null
        }
        try {
            val payloadJson = getPayload(jwtToken) // Use private helper
            val jsonObject = JSONObject(payloadJson)
            // getInt throws if "sub" is missing or is not numeric, and that lands in the catch
            // below.
            return jsonObject.getInt("sub") // "sub" is standard for subject
        } catch (e: Exception) {
            Timber.w(e, "Error extracting user ID from JWT")
            return null
        }
    }

    /**
     * Private helper to extract and decode the payload part of a JWT.
     *
     * @param jwtToken The JWT token string.
     * @return The decoded JSON payload string.
     * @throws IllegalArgumentException if the JWT format is invalid.
     */
    private fun getPayload(jwtToken: String): String {
        val parts = jwtToken.split(".")
        // Kotlin's split keeps empty segments, so "a.b." passes with three parts while "a.b" fails
        // here.
        if (parts.size != 3) {
            throw IllegalArgumentException("Invalid JWT format")
        }
        return decodeBase64(parts[1])
    }

    /**
     * Private helper to decode a Base64URL encoded string.
     *
     * @param encodedString The Base64URL encoded string.
     * @return The UTF-8 decoded string.
     */
    private fun decodeBase64(encodedString: String): String {
        // Malformed Base64 makes decode throw IllegalArgumentException, which reaches the catch in
        // getUserIdFromJwt.
        val decodedBytes = Base64.decode(encodedString, Base64.URL_SAFE)
        return try {
            String(decodedBytes, Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            // This should ideally not happen with UTF_8
            throw RuntimeException("Unsupported Encoding", e)
        }
    }
}
