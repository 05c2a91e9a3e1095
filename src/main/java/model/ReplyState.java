/*
 * Holds the chat input's current target. The two constructors fill separate sets of fields and
 * leave the rest as empty strings, so only the fields for the action in use carry data.
 */
package model;

import app.util.QuitData;

/**
 * What the chat input is doing: replying to a message (replyPid, replyProfile, replyName) or
 * editing one (editPid, and its list position).
 */
public class ReplyState {
    public QuitData.Action action;
    public String replyPid = "";
    public String replyProfile = "";
    public String replyName = "";
    public String editPid = "";
    public String position = "";


    public ReplyState(QuitData.Action action, String pid, String profile, String name) {
        this.action = action;
        this.replyPid = pid;
        this.replyProfile = profile;
        this.replyName = name;
    }


    /**
     * Here pid is stored in editPid, not replyPid, so the reply fields all stay empty. position is
     * kept as a String.
     */
    public ReplyState(QuitData.Action action, String pid, String position) {
        this.action = action;
        this.editPid = pid;
        this.position = position;
    }

}
