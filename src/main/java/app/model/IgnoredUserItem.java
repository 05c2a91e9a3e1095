/*
 * Ignore-list row: ListItem supplies type, id and userId, and this class adds display fields,
 * builds the avatar url and orders items by lastSeen.
 */
package app.model;

/**
 * Items sort by ascending lastSeen. Equal values compare as 0.
 */
public class IgnoredUserItem extends ListItem implements Comparable {
    public String  avatar;
    public long lastSeen;
    public int placeholder;
	public String nickname;

    public IgnoredUserItem( int type, int id, String userId, String nickname, String avatar, int placeholder, long lastSeen) {
        super(type);

        this.id        = id;
        this.userId    = userId;
		this.nickname  = nickname;
        this.avatar    = avatar;
        this.placeholder = placeholder;
        this.lastSeen  = lastSeen;
    }

    public String getAvatarUrl() {
        return "http://community.example/img/avatars_thumb/" + avatar;
    }

    private long getLastSeen() {
        return lastSeen;
    }
    
    public int getPlaceholder() {
        return placeholder;
    }
    
    @Override
    public int compareTo(Object ai) {
        // Comparable is raw here, so the cast throws ClassCastException for any object that is not
        // an IgnoredUserItem; with lastSeen 5 against 9 it returns -1, so 5 sorts first.
        if (this.lastSeen > ((IgnoredUserItem)ai).getLastSeen())
            return 1;
        else if (this.lastSeen < ((IgnoredUserItem)ai).getLastSeen())
            return -1;
        return 0;
    }
}
