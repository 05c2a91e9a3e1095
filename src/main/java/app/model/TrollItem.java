package drarono.nekuru.model;

import android.content.Context;

import drarono.nekuru.R;

import util.Utils;

/**
 * Holds the context so the complaint text can be built later.
 */
public class TrollItem extends BaseObject {
    private Context context;

    private int     count;
    private int     complains;
    private int     newComplains;
    private String  avatar;
    public String name3;
    public long     timestamp;

    public TrollItem(Context context, String name, String name3, String avatar,
                     int count, long timestamp, int complains, int newComplains) {
        super(150);

        this.context   = context;
        this.name      = name;
        this.name3      = name3;
        this.avatar    = avatar;
        this.count     = count;
        this.timestamp = timestamp;
        this.complains = complains;
        this.newComplains = newComplains;
    }

    /**
     * Java string concatenation turns a null avatar into a URL ending in "null".
     */
    public String getAvatarUrl() {
        return "http://site.example/img/avatars_thumb/" + avatar;
    }

    public int getCount() {
        return count;
    }

    public String getComplainsText(){
        // Nothing is shown when every complaint is new, so the new-complaints text is not
        // repeated.
        if (complains==0 || complains==newComplains)
            return "";

        return Utils.getAmountString(context, complains, R.array.amount_complains,
            context.getString(R.string.lang));
    }

    public String getNewComplainsText(){
            return newComplains==0 ? "" :
                Utils.getAmountString(context, newComplains, R.array.amount_new_complains,
                    context.getString(R.string.lang));
    }
}
