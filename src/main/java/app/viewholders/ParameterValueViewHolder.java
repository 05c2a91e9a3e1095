/*
 * Holds two text views, tv_parameter and tv_value, inside a card and a frame, each looked up by id
 * once when the holder is created, so binding only touches these fields.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class ParameterValueViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout frame;
    public CardView card;
    public TextView parameter;
    public TextView value;

    public ParameterValueViewHolder(View v) {
        super(v);
        frame = v.findViewById(R.id.frame);
        card = v.findViewById(R.id.card);
        parameter = v.findViewById(R.id.tv_parameter);
        value = v.findViewById(R.id.tv_value);
    }
}
