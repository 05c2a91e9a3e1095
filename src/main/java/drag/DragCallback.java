/*
 * ItemTouchHelper callback that forwards each drag step to MainItemsAdapter.moveItem and calls
 * saveOrder once when the drop is finished, so the order is written once per drag rather than once
 * per step.
 */
package drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.MainItemsAdapter;

/**
 * Reorders the main tiles by vertical drag (started from the handle, not by long press); the new
 * order is saved when the drop ends.
 */
public class DragCallback extends ItemTouchHelper.Callback {
    private final MainItemsAdapter adapter;

    public DragCallback(MainItemsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No swipe directions are allowed, so onSwiped is never called.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging has to be started explicitly through ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        // Returning true tells ItemTouchHelper that the move happened, so it keeps tracking from
        // the new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.saveOrder();
    }
}
