package app.model;

import app.util.AppUtils;

import java.util.Date;

/**
 * A list entry ordered by date. Sort direction comes from the descending flag of the item
 * compareTo is called on.
 */
public class DatedItem extends ListItem implements Comparable {
    public long createdAt;
    public Date date;
    public String text;
    private String avatarFile;
    public int count;
    private boolean descending;


    public DatedItem(int id, String title, String text, String file, int count, long createdAt,
                     String date, String tz, boolean descending) {
        super(id);

        this.userId = title;
        this.text = text;
        this.avatarFile = file;
        this.count = count;
        this.createdAt = createdAt;
        // tz must parse as a float or NumberFormatException is thrown.
        this.date = AppUtils.parseDateWithOffset(date, Float.parseFloat(tz));
        this.descending = descending;
    }


    public String getAvatarThumbUrl() {
        return "http://community.example/img/avatars_thumb/" + avatarFile;
    }


    public String getAvatarUrl() {
        return "http://community.example/img/avatars/" + avatarFile;
    }


    private long getTimeMillis() {
        return date.getTime();
    }


    public int getCount() {
        return count;
    }


    @Override
    public int compareTo(Object o) {
        long time = ((DatedItem) o).getTimeMillis();

        if (date.getTime() > time) {
            return descending ? -1 : 1;
        } else if (date.getTime() < time) {
            return !descending ? -1 : 1;
        } else {
            return 0;
        }
    }

}
