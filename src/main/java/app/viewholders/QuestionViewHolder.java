/*
 * Caches a card row whose views include an ExpandableLayout, an arrow, and question and answer
 * text views. All are found by id at construction, so an adapter can bind and expand the row
 * without lookups.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

import com.kyo.expandablelayout.ExpandableLayout;

public class QuestionViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout frame;
    public CardView card;
    public ExpandableLayout expandable;
    public ImageView arrow;
    public TextView question;
    public TextView answer;

    public QuestionViewHolder(View v) {
        super(v);
        frame = v.findViewById(R.id.frame);
        card = v.findViewById(R.id.card);
        // Uses the id expandlayout. findViewById's result type is not checked at compile time, so
        // a different view type under that id fails here with ClassCastException.
        expandable = v.findViewById(R.id.expandlayout);
        arrow = v.findViewById(R.id.iv_arrow);
        question = v.findViewById(R.id.tv_quest);
        answer = v.findViewById(R.id.tv_answer);
    }
}
