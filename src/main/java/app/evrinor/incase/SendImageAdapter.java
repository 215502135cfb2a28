/*
 * Shows the files picked for sending, one image per row.
 */
package app.evrinor.incase;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SendImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list and callers change it through getAttachmentsList. RecyclerView
     * redraws only after one of the adapter's notify methods is called.
     */
    private final List<AttachmentElement> attachmentsList = new ArrayList<>();

    public List<AttachmentElement> getAttachmentsList() {
        return attachmentsList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is a bare ImageView. The anonymous subclass is needed because
        // RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(new ImageView(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Glide loads the URI asynchronously into the row. A new load on a recycled view replaces
        // that view's earlier request.
        Glide.with(holder.itemView).load(attachmentsList.get(position).getFileUri()).into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return attachmentsList.size();
    }
}
