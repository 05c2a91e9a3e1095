/*
 * Plain mutable holder handed to the message editor: an action plus whichever of the wall, text,
 * avatar, gender, id, post and image fields that action needs. The string fields start as ""
 * rather than null, so readers need no null checks unless a caller passed null in.
 */
package model;

import app.util.QuitData.Action;

/**
 * What the message editor works on. Each constructor sets the fields of one action; the rest stay
 * empty strings or 0.
 */
public class EditorData {
    public Action action;
    public String ownerWall = "";
    public String text = "";
    public String avatar = "";
    public int gender;
    public int id;
    public int postId;
    public String image = "";


    public EditorData(Action action) {
        this.action = action;
    }


    public EditorData(Action action, String text) {
        this.action = action;
        this.text = text;
    }


    public EditorData(Action action, String ownerWall, String text) {
        this.action = action;
        this.ownerWall = ownerWall;
        this.text = text;
    }


    /**
     * This overload and (Action, String, String) differ only in the type of the last argument. An
     * int third argument selects this one and sets avatar rather than ownerWall.
     */
    public EditorData(Action action, String avatar, int gender) {
        this.action = action;
        this.avatar = avatar;
        this.gender = gender;
    }


    public EditorData(Action action, int id, int postId, String text, String image) {
        this.action = action;
        this.id = id;
        this.postId = postId;
        this.text = text;
        this.image = image;
    }


    /**
     * Copies everything from data under a new action.
     */
    public EditorData(Action action, EditorData data) {
        // Copies every field by hand, so a field added to the class later must be added here as
        // well, or copies will lose it.
        this.action = action;
        ownerWall = data.ownerWall;
        text = data.text;
        avatar = data.avatar;
        gender = data.gender;
        id = data.id;
        postId = data.postId;
        image = data.image;
    }

}
