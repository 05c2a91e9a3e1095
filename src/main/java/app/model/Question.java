/*
 * Fixed test descriptor; getTitle looks up the title by the tag name each time it is called, using
 * the Context passed in.
 */
package app.model;

import android.content.Context;

import app.util.AppUtils;

/**
 * A test: index picks its questions in QuitData.getTestQuestions, tag is the key of its title
 * string and the post type its likes and comments use.
 */
public class Question {
    /**
     * Not used within this class; only getIndex exposes it.
     */
    private int index;
    private String tag;


    public Question(int index, String tag) {
        this.index = index;
        this.tag = tag;
    }


    public int getIndex() {
        return index;
    }


    public String getTag() {
        return tag;
    }


    public String getTitle(Context context) {
        return AppUtils.getStringByName(context, tag);
    }

}
