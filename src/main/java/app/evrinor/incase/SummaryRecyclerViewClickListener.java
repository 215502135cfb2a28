/*
 * Callback for a click at a list position, passing the responses RecyclerView too.
 */
package app.evrinor.incase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface SummaryRecyclerViewClickListener {
    void onItemClick(View v, int position, RecyclerView displayResponsesRecyclerView);
}
