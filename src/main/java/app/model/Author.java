/*
 * List entry for a user, storing name, avatar file, gender and last visit time beside the id and
 * userId fields inherited from ListItem.
 */
package app.model;

public class Author extends ListItem {
    public String name;
    public String avatarFile;
    public int gender;
    public long lastVisit;


    public Author(int type, int id, String userId, String name, String avatarFile, int gender, long lastVisit) {
        super(type);

        this.id = id;
        this.userId = userId;
        this.name = name;
        this.avatarFile = avatarFile;
        this.gender = gender;
        this.lastVisit = lastVisit;
    }


    public int getGender() {
        return gender;
    }


    public String getAvatarThumbUrl() {
        // Thumbnail URL is the fixed avatars_thumb path followed by avatarFile.
        return "http://community.example/img/avatars_thumb/" + avatarFile;
    }

}
