package app.evrinor.incase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callbacks from the summary screen to its host: item taps, view pager swipe lock, sign button
 * state and page changes.
 */
public interface SummaryFragmentListener {
    void onItemClick(View v, int position, RecyclerView displayResponsesRecyclerView, boolean showAllNextIncomplete);

    /*
    This method handles locking and unlocking of the swipe mechanism in the view pager
     */
    void onSwipeViewPagerLockedChange(boolean shouldLockSwipe);
    /*
    This method handles changing of the sign button to clickable or not clickable
     */
    void onSignButtonEnabledChange(boolean activate);

    void onViewPagerItemChange(int position);
}
