/*
 * Holds a list entry's title, text, icon and action kind; every instance is built with view type
 * 93.
 */
package app.model;

import app.util.QuitData;

public class Attachment extends ListItem {
    public String title;
    public String text;
    public int icon;
    public QuitData.Action kind;


    public Attachment(String title, String text, int icon, QuitData.Action action) {
        super(93);
        this.title = title;
        this.text = text;
        this.icon = icon;
        this.kind = action;
    }
}
