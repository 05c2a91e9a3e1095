/*
 * Extends the shared message row with an avatar, an online indicator and a name, all found by id
 * in the row's view. Avatar clicks go to the inherited onClick, which maps the iv_avatar id to
 * OPEN_PROFILE.
 */
package app.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drarono.nekuru.R;

import app.text.TextStyler;

import app.listener.ChatActionListener;

public class AvatarMessageViewHolder extends MessageViewHolder {

    public ImageView avatar;
    public ImageView online;
    public TextView name;

    public AvatarMessageViewHolder(View v, ChatActionListener listener) {
        super(v, listener);
        avatar = v.findViewById(R.id.iv_avatar);
        online = v.findViewById(R.id.iv_online);
        name = v.findViewById(R.id.tv_name);

        TextStyler.apply(name);
        avatar.setOnClickListener(this);
    }
}
