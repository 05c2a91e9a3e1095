/*
 * List entry for a user with a date and ordering by that date. The date is parsed from a date
 * string and a time-zone offset given as text. compareTo sorts ascending by default, or newest
 * first when descending is set. The receiver's descending flag decides the order, not the
 * argument's, so all items in one sorted list should share the same flag.
 */
package app.model;

import app.util.AppUtils;

import java.util.Date;

public class DatedItem extends ListItem implements Comparable {
    public long lastVisit;
    public Date date;
    public String nickname;
    private String avatarFile;
    public int gender;
    private boolean descending;


    public DatedItem(int type, String userId, String nickname, String avatarFile, int gender, long lastVisit,
                     String date, String tz, boolean descending) {
        super(type);

        this.userId = userId;
        this.nickname = nickname;
        this.avatarFile = avatarFile;
        this.gender = gender;
        this.lastVisit = lastVisit;
        // tz must parse as a float or NumberFormatException is thrown; turning the string and
        // offset into a Date is left to AppUtils.parseDateWithOffset.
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


    public int getGender() {
        return gender;
    }


    @Override
    public int compareTo(Object o) {
        // The argument must be a DatedItem or ClassCastException is thrown; the raw Comparable
        // type lets any object through at compile time.
        long time = ((DatedItem) o).getTimeMillis();

        // Equal times return 0 either way; with descending set, the later date sorts first.
        if (date.getTime() > time) {
            return descending ? -1 : 1;
        } else if (date.getTime() < time) {
            return !descending ? -1 : 1;
        } else {
            return 0;
        }
    }

}
