/*
 * Delivers update-available and update-required notifications to subscribed listeners, dropping
 * repeats that arrive inside each event kind's own time window. Both publish methods go through
 * publishEventWithThrottle, which checks and claims that kind's timestamp with a compare-and-set
 * and then posts delivery to the main looper. Subscribing, unsubscribing and the delivery snapshot
 * all lock the same weak-keyed set, so these calls can come from any thread while callbacks run on
 * the main thread.
 */
package app.evrinor.incase.events

import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong
import timber.log.Timber

/**
 * A publisher for application update-related events, such as the availability or requirement of an update.
 *
 * This object allows listeners to subscribe to events indicating that an app update is either
 * available or required. It uses a throttling mechanism to prevent notification spam for the
 * same type of event within a certain time frame.
 *
 * Listeners are held as weak keys, so they are cleaned up automatically to prevent memory leaks.
 */
object AppUpdateEventPublisher {
    /**
     * WeakHashMap is not thread-safe by itself, so every add, remove and copy is wrapped in
     * synchronized(listeners); a listener reachable only from here can disappear between
     * publishes.
     */
    private val listeners: MutableSet<AppUpdateListener> =
        Collections.newSetFromMap(WeakHashMap<AppUpdateListener, Boolean>())

    // Throttling configuration
    private const val UPDATE_REQUIRED_THROTTLE_MS = 5_000L
    /**
     * A required event may repeat after 5 seconds, an available event only after 10 minutes.
     */
    private const val UPDATE_AVAILABLE_THROTTLE_MS = 600_000L
    /**
     * Starting at 0 means the first publish of each kind passes the throttle, since the current
     * time minus 0 is far past either window.
     */
    private val lastUpdateRequiredPublishTime = AtomicLong(0L)
    private val lastUpdateAvailablePublishTime = AtomicLong(0L)

    /**
     * Subscribes a listener to receive application update events.
     *
     * Listeners are stored in a weak-keyed set so they are removed automatically
     * once they are no longer strongly referenced elsewhere, preventing memory leaks.
     *
     * @param listener The object implementing [AppUpdateListener] to be notified of events.
     */
    fun subscribe(listener: AppUpdateListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    /**
     * Unsubscribes a listener so it no longer receives update events.
     *
     * It's good practice to unsubscribe when the listener is no longer active (e.g., in `onDestroy`)
     * to prevent notifications from reaching disposed components, although the weak references
     * mitigate direct memory leaks from this set itself.
     *
     * @param listener The [AppUpdateListener] to remove.
     */
    fun unsubscribe(listener: AppUpdateListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    /**
     * Publishes an event indicating that an application update is available.
     *
     * This triggers a callback to all subscribed [AppUpdateListener]s via their
     * `onAppUpdateAvailable` method. This event is throttled to prevent sending
     * too many consecutive notifications.
     *
     * Throttling is managed with its own dedicated timer (`lastUpdateAvailablePublishTime`).
     * The actual notification is posted to the main thread using a Handler.
     */
    fun publishAppUpdateAvailable() {
        publishEventWithThrottle(lastUpdateAvailablePublishTime, UPDATE_AVAILABLE_THROTTLE_MS) { listener ->
            listener.onAppUpdateAvailable()
        }
    }

    /**
     * Publishes an event indicating that an application update is required.
     *
     * This triggers a callback to all subscribed [AppUpdateListener]s via their
     * `onAppUpdateRequired` method. This event is throttled to prevent sending
     * too many consecutive notifications.
     *
     * Throttling is managed with its own dedicated timer (`lastUpdateRequiredPublishTime`).
     * The actual notification is posted to the main thread using a Handler.
     */
    fun publishAppUpdateRequired() {
        publishEventWithThrottle(lastUpdateRequiredPublishTime, UPDATE_REQUIRED_THROTTLE_MS) { listener ->
            listener.onAppUpdateRequired()
        }
    }

    /**
     * The caller returns before any listener runs, because the listener snapshot is taken inside
     * the posted block; a listener subscribed after the post but before it runs is still notified.
     */
    private fun publishEventWithThrottle(
        lastPublishTimeAtomic: AtomicLong,
        throttleMs: Long,
        notifyAction: (AppUpdateListener) -> Unit,
    ) {
        val currentTime = System.currentTimeMillis()
        val lastRecordedTime = lastPublishTimeAtomic.get()

        // Inclusive check: with the 5,000 ms window, a required event exactly 5,000 ms after the
        // last is dropped and one at 5,001 ms passes. A clock set backwards gives a negative gap,
        // which also counts as throttled.
        if (currentTime - lastRecordedTime <= throttleMs) {
            return // Throttled
        }

        // If two threads pass the check with the same lastRecordedTime, only one swap succeeds, so
        // exactly one of them posts a notification.
        if (!lastPublishTimeAtomic.compareAndSet(lastRecordedTime, currentTime)) {
            return // Another thread updated the time; drop this event
        }

        // Posting to the main looper makes every callback run on the main thread, whichever thread
        // published.
        Handler(Looper.getMainLooper()).post {
            val currentListeners: List<AppUpdateListener>
            synchronized(listeners) {
                // Copying under the lock lets callbacks subscribe or unsubscribe without changing
                // the list being walked; a listener removed after this copy still receives this
                // event.
                currentListeners = listeners.toList()
            }

            for (listener in currentListeners) {
                try {
                    notifyAction(listener)
                } catch (e: Exception) {
                    // Log any exceptions from individual listeners to prevent one bad listener
                    // from breaking the notification chain for others.
                    Timber.e(e, "Error in AppUpdateListener during notification")
                }
            }
        }
    }

    /**
     * Defines the contract for objects that want to be notified about application update events.
     */
    interface AppUpdateListener {
        /**
         * Called when the application has determined that an update is available for download.
         */
        fun onAppUpdateAvailable()

        /**
         * Called when the application determines that an update is required to continue.
         */
        fun onAppUpdateRequired()
    }
}
