/*
 * List entry for a user post: text, image, author, avatar, like and comment counts, and whether
 * the viewer liked or commented it. The constructor formats the post time into a relative date
 * string once and picks a display state from the text length. update recomputes that state when
 * the text changes, while expand and collapse set it directly. The remaining helpers build image
 * and avatar URLs, count labels, a shortened preview and a share query.
 */
package app.model;

import android.content.Context;

import app.util.AppUtils;

public class Comment extends ListItem {

    private int commentCount;
    public String text;
    public String image;
    public String date;
    public String author;
    public int likes;
    public boolean liked;
    public boolean commented;
    public long lastVisit;
    public String nickname;
    public String avatarFile;
    public int gender;
    // 0 = no text, 1 = short text, 2 = long text collapsed, 3 = long text expanded
    private int state;


    public Comment(Context ct, int type, int postId, String postText, String postImage, long postTime, String postAuthor,
                   String username, String nickname, String avatarFile, int gender, long lastVisit, int postLikes,
                   int likeCheck, int commentCount, int commentCheck) {
        super(type);

        this.id = postId;
        this.text = postText;
        this.image = postImage;
        // The date is turned into text here, so it will not refresh as time passes unless a new
        // Comment is built.
        this.date = AppUtils.formatRelativeTime(ct, postTime);
        this.author = postAuthor;
        this.userId = username;
        this.lastVisit = lastVisit;
        this.likes = postLikes;
        // Any positive check value counts as liked; the same rule sets commented below.
        this.liked = likeCheck > 0;
        this.commentCount = commentCount;
        this.commented = commentCheck > 0;
        this.nickname = nickname;
        this.avatarFile = avatarFile;
        this.gender = gender;

        // Empty text gives state 0, more than 300 characters gives 2 (collapsed), anything else 1;
        // a 301-character text starts collapsed. postText must not be null.
        this.state = postText.isEmpty() ? 0 : isLongText() ? 2 : 1;
    }


    public String buildShareQuery() {
        String msg = text;
        // Texts over 100 characters are cut to their first 80 plus "...", so a 120-character text
        // is sent as 83 characters; 100 or fewer stay whole.
        if (text.length() > 100) msg = text.substring(0, 80) + "...";

        return "profile=" + getAuthor() + "&post=" + String.valueOf(id) + "&text=" + msg;
    }


    public String getPostKey() {
        return "post_" + String.valueOf(id);
    }


    public String getAuthor() {
        return author;
    }


    public int getGender() {
        return gender;
    }


    public String getImage() {
        return image;
    }


    public String getImageUrl() {
        return "http://community.example/img/image/" + image;
    }


    public String getAvatarUrl() {
        return "http://community.example/img/avatars_thumb/" + avatarFile;
    }


    public String getLikesText() {
        // Zero likes yields an empty label rather than "0".
        return this.likes == 0 ? "" : String.valueOf(likes);
    }


    public String getCommentCountText() {
        return this.commentCount == 0 ? "" : String.valueOf(commentCount);
    }


    private boolean isLongText() {
        return text.length() > 300;
    }


    public String getPreview() {
        // Returns an empty string unless the text is over 150 characters; then the first 150 plus
        // "...".
        return !text.isEmpty() && text.length() > 150 ? text.substring(0, 150) + "..." : "";
    }


    public boolean isCollapsed() {
        return state == 2;
    }


    public boolean isEmpty() {
        return state == 0;
    }


    public boolean isExpanded() {
        return state == 3;
    }


    /**
     * Neither collapse nor expand checks the text length, so an empty or short comment can still
     * be moved to state 2 or 3.
     */
    public void collapse() {
        state = 2;
    }


    public void expand() {
        state = 3;
    }


    public void update(String postText, String postImage) {
        this.image = postImage;
        this.text = postText;
        // Recomputed with the new text, so an expanded long comment that is edited returns to
        // collapsed.
        this.state = postText.isEmpty() ? 0 : isLongText() ? 2 : 1;
    }

}
