/*
 * Wraps each Retrofit call built by another call adapter so that authentication failures raise an
 * app-wide unauthorized event. adapt lets the delegate adapter build the call first, then wraps it
 * in AuthHandlingCall, which forwards every member to that call except enqueue, execute and clone.
 * On the asynchronous path, an AuthException publishes the event and an UpdateRequiredException is
 * only logged, and neither reaches the caller's callback. On the synchronous path every throwable
 * is rethrown, and an AuthException publishes the event first.
 */
package app.evrinor.incase.networking.adapters

import app.evrinor.incase.events.AuthEventPublisher
import app.evrinor.incase.exceptions.AuthException
import app.evrinor.incase.exceptions.UpdateRequiredException
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class AuthAwareCallAdapter<R>(
    private val delegate: CallAdapter<R, Call<R>>,
    private val authEventPublisher: AuthEventPublisher
) : CallAdapter<R, Call<R>> {

    /**
     * Reports the delegate's type, so Retrofit picks the same body converter it would without this
     * wrapper.
     */
    override fun responseType(): Type = delegate.responseType()

    override fun adapt(call: Call<R>): Call<R> {
        val adaptedCall = delegate.adapt(call)
        return AuthHandlingCall(adaptedCall, authEventPublisher)
    }

    private class AuthHandlingCall<R>(
        private val delegate: Call<R>,
        private val authEventPublisher: AuthEventPublisher
    ) : Call<R> by delegate { // Delegate the remaining methods

        // Intercept `enqueue` to inspect onFailure
        override fun enqueue(callback: Callback<R>) {
            // Every response, including an HTTP 401, goes to the caller unchanged; only exceptions
            // delivered to onFailure are filtered.
            delegate.enqueue(object : Callback<R> {
                override fun onResponse(call: Call<R>, response: Response<R>) {
                    // Normal response (any HTTP code)
                    callback.onResponse(call, response)
                }

                // For the two suppressed exception types the caller's callback is never invoked at
                // all.
                override fun onFailure(call: Call<R>, t: Throwable) {
                    // Handle specific auth-related network exceptions
                    if (t is AuthException) {
                        Timber.tag("AuthHandlingCall").w("AuthException caught. Publishing event and suppressing original onFailure.")
                        authEventPublisher.publishUnauthorizedEvent()
                        // Do NOT call callback.onFailure(call, t) here;
                        // the published event is the only signal.
                    } else if (t is UpdateRequiredException) {
                        Timber.tag("AuthHandlingCall").i("UpdateRequiredException caught. Suppressing original onFailure.")
                        // Also suppressed.
                    } else {
                        callback.onFailure(call, t)
                    }
                }
            })
        }

        /**
         * Nothing is swallowed here: each branch ends in a throw, so only the publishing side
         * effect differs.
         */
        override fun execute(): Response<R> {
            try {
                return delegate.execute()
            } catch (e: Throwable) {
                // Also handle AuthException for execute() calls
                if (e is AuthException) {
                    Timber.tag("AuthHandlingCall").w("AuthException caught in execute. Publishing and re-throwing.")
                    authEventPublisher.publishUnauthorizedEvent()
                    throw e // Re-throw for execute to allow synchronous caller to handle
                }
                if (e is UpdateRequiredException) {
                    Timber.tag("AuthHandlingCall").i("UpdateRequiredException caught in execute. Suppressing and re-throwing.")
                    throw e // Re-throw, for execute it's up to caller to handle.
                }
                throw e
            }
        }

        /**
         * Wrapping the clone keeps the auth handling on retried calls; the delegated clone alone
         * would return an unwrapped call.
         */
        override fun clone(): Call<R> =
            AuthHandlingCall(delegate.clone(), authEventPublisher)
    }
}
