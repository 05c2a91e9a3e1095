/*
 * Holds the image, title, text and two action texts, unlock and show profile, of an unlock prompt
 * row; unlike the premium row, it sets no click listeners itself.
 */
package app.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class UnlockViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView title;
    public TextView text;
    public TextView unlock;
    public TextView showProfile;

    public UnlockViewHolder(View v) {
        super(v);

        image = v.findViewById(R.id.iv_image);
        title = v.findViewById(R.id.tv_title);
        text = v.findViewById(R.id.tv_text);
        unlock = v.findViewById(R.id.tv_unlock);
        showProfile = v.findViewById(R.id.tv_show_profile);
    }
}
