package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

import com.kyo.expandablelayout.ExpandableLayout;

public class LicenseViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout frame;
    public CardView card;
    public ExpandableLayout expandLayout;
    public ImageView arrow;
    public TextView title;
    public TextView copyright;
    public TextView licenseText;
    public TextView link;

    public LicenseViewHolder(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        card = v.findViewById(R.id.card);
        // The field is typed as the library's ExpandableLayout, so the view with this id must be
        // that class or the assignment throws ClassCastException.
        expandLayout = v.findViewById(R.id.expandlayout);
        arrow = v.findViewById(R.id.iv_arrow);
        title = v.findViewById(R.id.tv_title);
        copyright = v.findViewById(R.id.tv_copyrighter);
        licenseText = v.findViewById(R.id.tv_license_text);
        link = v.findViewById(R.id.tv_link);
    }
}
