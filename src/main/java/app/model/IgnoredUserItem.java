package drarono.nekuru.model;

/**
 * Items sort by ascending timestamp. Equal timestamps compare as 0.
 */
public class UserItem extends BaseObject implements Comparable {
    public String  avatar;
    public long timestamp;
    public int rank;
	public String name4;

    public UserItem( int type, int objectId, String name, String name4, String avatar, int rank, long timestamp) {
        super(type);

        this.objectId  = objectId;
        this.name      = name;
		this.name4 	   = name4;
        this.avatar    = avatar;
        this.rank      = rank;
        this.timestamp = timestamp;
    }

    public String getAvatarUrl() {
        return "http://site.example/img/avatars_thumb/" + avatar;
    }

    private long getTimestamp() {
        return timestamp;
    }
    
    public int getRank() {
        return rank;
    }
    
    @Override
    public int compareTo(Object ai) {
        if (this.timestamp > ((UserItem)ai).getTimestamp())
            return 1;
        else if (this.timestamp < ((UserItem)ai).getTimestamp())
            return -1;
        return 0;
    }
}
