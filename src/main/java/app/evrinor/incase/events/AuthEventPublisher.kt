/*
 * Keeps the listeners for an unauthorised session and calls each one synchronously on the
 * publishing thread when publishUnauthorizedEvent runs. Subscribing an equal listener twice is
 * ignored, and a listener that throws is logged without stopping the rest.
 */
package app.evrinor.incase.events

import java.util.concurrent.CopyOnWriteArrayList
import timber.log.Timber

/**
 * An event publisher responsible for handling authentication-related events.
 *
 * This object manages a list of listeners who are interested in authentication state changes,
 * such as when a user's session has become unauthorized.
 */
object AuthEventPublisher {
    /**
     * Iteration over a CopyOnWriteArrayList walks a snapshot, so a listener may unsubscribe itself
     * during publishing and the removal applies from the next publish. Listeners stay strongly
     * referenced until they are removed.
     */
    private val listeners: MutableList<UnauthorisedListener> = CopyOnWriteArrayList()

    /**
     * Subscribes a listener to receive unauthorized user events.
     *
     * @param listener The object implementing [UnauthorisedListener] to be notified.
     */
    fun subscribe(listener: UnauthorisedListener) {
        // Because an equal listener is added only once, it gets one call per publish and a single
        // unsubscribe removes it.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Unsubscribes a listener from receiving unauthorized user events.
     *
     * @param listener The [UnauthorisedListener] to remove.
     */
    fun unsubscribe(listener: UnauthorisedListener) {
        listeners.remove(listener)
    }

    /**
     * Publishes an event indicating that the user is no longer authorized.
     *
     * This triggers the `onUserUnauthorised` method on all subscribed listeners.
     */
    fun publishUnauthorizedEvent() {
        // Listeners are called in subscription order on the caller's thread, with no throttling
        // and no main-thread hand-off.
        for (listener in listeners) {
            try {
                listener.onUserUnauthorised()
            } catch (e: Exception) {
                Timber.tag("AuthEventPublisher").e(e, "Error in listener: ${listener.javaClass.name}")
            }
        }
    }

    /**
     * Defines the contract for objects that want to be notified when a user becomes unauthorized.
     */
    interface UnauthorisedListener {
        /**
         * Called when the application detects that the user is no longer authorized.
         */
        fun onUserUnauthorised()
    }
}
