/*
 * Fixed question; getText resolves the string resource through the given Context on every call, so
 * it needs a live Context.
 */
package app.model;

import android.content.Context;

/**
 * A test question: answerId picks its answer set in QuitData.getAnswers, text is a string
 * resource.
 */
public class TestQuestion {
    private int answerId;
    private int text;


    public TestQuestion(int answerId, int text) {
        this.answerId = answerId;
        this.text = text;
    }


    public int getAnswerId() {
        return answerId;
    }


    public String getText(Context context) {
        return context.getString(text);
    }

}
