/*
 * List entry for a friend: name, login stored as userId, nickname, avatar, gender, last-seen time,
 * message and comment. lastSeenText is formatted once at construction from createdDate, not from
 * lastSeen, so later changes to either field do not update it.
 */
package app.model;

import android.content.Context;

import app.util.AppUtils;

public class Friend extends ListItem {
    public String name;
    public String nickname;
    private String avatarFile;
    private int gender;
    public long lastSeen;
    public String message;
    public String comment;
    public String lastSeenText;

    public Friend(Context context, int id, String name, String login,
                  String nickname, String avatarFile, int gender,
                  long lastSeen, String message, String comment, long createdDate) {
        // The view type passed up is always 160 whatever id is given. The id argument goes to the id
        // field.
        super(160);
        this.id = id;
        this.name = name;
        this.userId = login;
        this.nickname = nickname;
        this.avatarFile = avatarFile;
        this.gender = gender;
        this.lastSeen = lastSeen;
        this.message = message;
        this.comment = comment;
        // The relative-time text is fixed at construction and ages as the entry stays on screen.
        this.lastSeenText = AppUtils.formatRelativeTime(context, createdDate);
    }

    /**
     * Builds the thumbnail URL from the fixed avatars_thumb path and avatarFile.
     */
    public String getAvatarUrl() {
        return "http://community.example/img/avatars_thumb/" + avatarFile;
    }

    public int getGender() {
        return gender;
    }
}
