/*
 * Public fields set once by the constructor; avatar is kept as given, and no url is built from it
 * here.
 */
package app.model;

/**
 * A row of the chat ignore list. The time it was added is not kept.
 */
public class IgnoredUserInfo {
    public String username;
    public String nickname;
    public String avatar;


    public IgnoredUserInfo(String username, String nickname, String avatar, String time) {
        this.username = username;
        this.nickname = nickname;
        this.avatar = avatar;
    }

}
