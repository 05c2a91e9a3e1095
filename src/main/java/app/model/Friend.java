package app.model;

import android.content.Context;

import app.util.AppUtils;

public class Friend extends ListItem {
    public String name;
    public String location;
    private String avatarFile;
    private int age;
    public long lastSeen;
    public String bio;
    public String country;
    public String lastSeenText;

    public Friend(Context context, int id, String name, String login,
                  String location, String avatarFile, int age,
                  long lastSeen, String bio, String country, long createdDate) {
        // The view type passed up is always 160 whatever id is given. The id argument goes to the id
        // field.
        super(160);
        this.id = id;
        this.name = name;
        this.userId = login;
        this.location = location;
        this.avatarFile = avatarFile;
        this.age = age;
        this.lastSeen = lastSeen;
        this.bio = bio;
        this.country = country;
        // lastSeenText is built from createdDate, while lastSeen is kept raw.
        this.lastSeenText = AppUtils.formatRelativeTime(context, createdDate);
    }

    public String getAvatarUrl() {
        return "http://community.example/img/avatars_thumb/" + avatarFile;
    }

    public int getAge() {
        return age;
    }
}
