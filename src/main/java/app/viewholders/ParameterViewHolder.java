/*
 * Holds a frame, a card and a single tv_parameter text view, each resolved by id once in the
 * constructor for an adapter to fill.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class ParameterViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout frame;
    public CardView card;
    public TextView parameter;

    public ParameterViewHolder(View v) {
        super(v);
        frame = v.findViewById(R.id.frame);
        card = v.findViewById(R.id.card);
        parameter = v.findViewById(R.id.tv_parameter);
    }
}
