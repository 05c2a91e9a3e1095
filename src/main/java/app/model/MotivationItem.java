/*
 * Plain holder of one text entry; all five fields are public and set only by the constructor, and
 * type tells the categories apart.
 */
package app.model;

/**
 * A text entry (fable, fact, quote, story...). imageName is empty when it has no picture.
 */
public class MotivationItem {
    public int type;
    public String title;
    public String text;
    public String author;
    public String imageName;


    public MotivationItem(int type, String title, String text, String author, String imageName) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.author = author;
        this.imageName = imageName;
    }

}
