/*
 * List entry holding one text string, always under view type 94.
 */
package app.model;

public class Caption extends ListItem {
    public String text;


    public Caption(String text) {
        super(94);
        this.text = text;
    }

}
