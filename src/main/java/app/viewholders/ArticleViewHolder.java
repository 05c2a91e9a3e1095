/*
 * Holds the views of one article row: card container, title, text, author, number, image area and
 * share icon, all resolved once when the holder is created.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class ArticleViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout frame;
    public CardView card;
    public LinearLayout imageLayout;
    public TextView title;
    public TextView text;
    public TextView author;
    public TextView num;
    public ImageView image;
    public ImageView share;

    /**
     * Fields are filled only here and never reassigned, so an adapter reusing this holder binds
     * new data into the same views; any id missing from the layout leaves its field null.
     */
    public ArticleViewHolder(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        card = v.findViewById(R.id.card);
        imageLayout = v.findViewById(R.id.ll_image);
        title = v.findViewById(R.id.tv_title);
        text = v.findViewById(R.id.tv_text);
        author = v.findViewById(R.id.tv_author);
        num = v.findViewById(R.id.tv_num);
        image = v.findViewById(R.id.iv_image);
        share = v.findViewById(R.id.iv_share);
    }
}
