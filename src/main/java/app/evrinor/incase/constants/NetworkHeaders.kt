/*
 * Holds two HTTP header name strings tied to required and available app updates.
 */
package app.evrinor.incase.constants

object NetworkHeaders {
    const val UPDATE_REQUIRED = "x-update-required"
    const val UPDATE_AVAILABLE = "x-update-available"
}
