/*
 * Single-method callback a list row uses to ask its owner to start a drag.
 */
package listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked to start dragging a row (from its drag handle).
 */
public interface DragStartListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
