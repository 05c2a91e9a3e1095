package app.model;

public class Author extends ListItem {
    public String name;
    public String avatarFile;
    public int rank;
    public long joinedAt;


    /**
     * id goes up as the view type, user becomes the id field, and postValue is kept as rank.
     */
    public Author(int id, int user, String label, String name, String file, int postValue, long createdAt) {
        super(id);

        this.id = user;
        this.userId = label;
        this.name = name;
        this.avatarFile = file;
        this.rank = postValue;
        this.joinedAt = createdAt;
    }


    public int getRank() {
        return rank;
    }


    public String getAvatarThumbUrl() {
        return "http://community.example/img/avatars_thumb/" + avatarFile;
    }

}
