/*
 * Holds one list entry for a user, with nickname, avatar file name, placeholder resource,
 * last-seen time and two complaint counts, and keeps a Context so it can turn those counts into
 * localized text. getNote and getBody split the counts: the body reports new complaints, and the
 * note reports the total only when it adds something the body does not.
 */
package app.model;

import android.content.Context;

import app.util.AppUtils;

import drarono.nekuru.R;

public class TrollItem extends ListItem {
    /**
     * Kept only for the string and array resource lookups in getNote and getBody.
     */
    private Context context;

    private int     placeholder;
    private int     complains;
    private int     newComplains;
    private String  avatar;
    public String nickname;
    public long     lastSeen;

    public TrollItem(Context context, String userId, String nickname, String avatar,
                     int placeholder, long lastSeen, int complains, int newComplains) {
        super(150);

        this.context   = context;
        this.userId    = userId;
        this.nickname  = nickname;
        this.avatar    = avatar;
        this.placeholder = placeholder;
        this.lastSeen  = lastSeen;
        this.complains = complains;
        this.newComplains = newComplains;
    }

    public String getAvatarUrl() {
        // Appends the stored avatar file name to a fixed thumbnail base path, with no check for a
        // null or empty name.
        return "http://community.example/img/avatars_thumb/" + avatar;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public String getNote(){
        // Returns empty when all complaints are new, since getBody already shows them: with
        // complains=5 and newComplains=5 this gives "", and with 7 and 2 it formats 7.
        if (complains==0 || complains==newComplains)
            return "";

        return AppUtils.formatCountWithUnit(context, complains, R.array.amount_complains,
            context.getString(R.string.lang));
    }

    public String getBody(){
            return newComplains==0 ? "" :
                AppUtils.formatCountWithUnit(context, newComplains, R.array.amount_new_complains,
                    context.getString(R.string.lang));
    }
}
