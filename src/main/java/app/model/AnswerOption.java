/*
 * Both values are fixed at construction and read back unchanged through the two getters.
 */
package app.model;

/**
 * One answer of a test question: the score it adds and its string resource.
 */
public class AnswerOption {
    private int value;
    /**
     * A string resource id, not the text itself.
     */
    private int text;


    public AnswerOption(int value, int text) {
        this.value = value;
        this.text = text;
    }


    public int getValue() {
        return value;
    }


    public int getText() {
        return text;
    }

}
