/*
 * Gives buttons visual busy feedback and rate-limits clicks on any view. The enable and disable
 * methods are meant to be called as a pair around a piece of work: they toggle the enabled state,
 * half opacity and a spinner, and both ignore null arguments. setDebouncedOnClickListener wraps a
 * listener so that a click runs it only when enough time has passed since that view's last
 * accepted click; otherwise it shows a countdown toast. Timestamps live in one map shared by every
 * view registered on this instance.
 */
package app.evrinor.incase.utilities.button

import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import java.util.Locale
import java.util.WeakHashMap

/**
 * A utility class to improve user experience by providing feedback on button clicks,
 * such as showing a progress spinner and disabling the button to prevent multiple taps.
 */
class ButtonFeedbackUtil @JvmOverloads constructor(
    private val defaultDebounceInterval: Long = 30000L // Default to 30 seconds
) {

    // Interface to keep the onClick logic separate
    interface DebouncedClickListener {
        fun onDebouncedClick(view: View)
    }

    // WeakHashMap to store the last click time for each view to prevent memory leaks
    private val lastClickTimes = WeakHashMap<View, Long>()

    /**
     * Disables a button and shows a spinning progress bar.
     * @param button The button to disable.
     * @param spinner The progress bar to show.
     */
    fun disableButtonAndShowSpinner(button: Button?, spinner: ProgressBar?) {
        button?.apply {
            isEnabled = false
            alpha = 0.5f // Visually indicate the button is disabled
        }
        spinner?.visibility = View.VISIBLE
    }

    /**
     * Re-enables a button and hides a progress bar.
     * @param button The button to enable.
     * @param spinner The progress bar to hide.
     */
    fun enableButtonAndHideSpinner(button: Button?, spinner: ProgressBar?) {
        button?.apply {
            isEnabled = true
            alpha = 1.0f
        }
        spinner?.visibility = View.GONE
    }

    /**
     * Sets a debounced click listener on a view. A click will only be processed if
     * the specified time interval has passed since the last valid click; otherwise
     * a toast tells the user how long to wait.
     *
     * @param viewToDebounce The view to attach the listener to.
     * @param debounceIntervalMs The minimum time in milliseconds between clicks.
     * @param listener The listener to invoke if the click is not debounced.
     */
    fun setDebouncedOnClickListener(
        viewToDebounce: View?,
        debounceIntervalMs: Long,
        listener: DebouncedClickListener?
    ) {
        if (viewToDebounce == null) {
            return
        }
        val context = viewToDebounce.context
        viewToDebounce.setOnClickListener { clickedView ->
            val currentTime = SystemClock.elapsedRealtime() // More reliable than System.currentTimeMillis()
            // A view with no entry counts as last clicked at time 0 of the elapsed-realtime clock.
            val lastClickTime = lastClickTimes[clickedView] ?: 0L

            // Only accepted clicks update the timestamp, so repeated taps during the wait do not
            // extend it.
            if (currentTime - lastClickTime >= debounceIntervalMs) {
                lastClickTimes[clickedView] = currentTime
                listener?.onDebouncedClick(clickedView)
            } else {
                // Tell the user how long they need to wait.
                val timeLeftMs = debounceIntervalMs - (currentTime - lastClickTime)
                // Rounding up means 17500 ms shows "18 seconds" and 800 ms shows "1 second" rather
                // than 0.
                val timeLeftSeconds = Math.ceil(timeLeftMs / 1000.0).toLong()
                val message = String.format(
                    Locale.getDefault(),
                    "Please wait %d second%s.",
                    timeLeftSeconds,
                    if (timeLeftSeconds == 1L) "" else "s"
                )
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Convenience overload that uses the default debounce interval passed in the constructor.
     * @param viewToDebounce The view to attach the listener to.
     * @param listener The listener to invoke if the click is not debounced.
     */
    fun setDebouncedOnClickListener(viewToDebounce: View?, listener: DebouncedClickListener?) {
        // The interval here is the one fixed by the constructor, which is 30000 ms when none is
        // given.
        setDebouncedOnClickListener(viewToDebounce, defaultDebounceInterval, listener)
    }
}
