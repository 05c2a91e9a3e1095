/*
 * Holds the load-more text and progress bar of a loading row and sets the root frame's vertical
 * padding from the position passed in at creation.
 */
package app.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public TextView nextText;
    public ContentLoadingProgressBar progress;

    public LoadingViewHolder(Context context, View view, int position) {
        super(view);

        nextText = view.findViewById(R.id.tv_load_next);
        progress = view.findViewById(R.id.progress_load_next);

        FrameLayout frameRoot = view.findViewById(R.id.frame_root);
        int paddingTop;
        int paddingBottom;
        // Top and bottom padding are swapped unless position is 0
        if (position == 0) {
            paddingTop = context.getResources().getDimensionPixelSize(R.dimen.space_padding_small);
            paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.space_padding_extra_small);
        } else {
            paddingTop = context.getResources().getDimensionPixelSize(R.dimen.space_padding_extra_small);
            paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.space_padding_small);
        }

        // Example: position 0 gives small top and extra-small bottom padding, while position 7
        // gives extra-small top and small bottom. Left and right are forced to 0, and because this
        // runs only in the constructor, a recycled holder keeps this padding at any later
        // position.
        frameRoot.setPadding(0, paddingTop, 0, paddingBottom);
    }
}
