/*
 * Plain holder: source decides whether value or fileName matters, and selected marks the current
 * choice.
 */
package app.model;

/**
 * A background choice. source 0 is a drawable and 1 a colour (value holds the resource), 2 a
 * stored file (fileName) and 3 the "add" tile.
 */
public class SkinItem {
    public int source;
    public int value;
    public String fileName;
    public boolean selected;


    public SkinItem(int source, int value, String fileName, boolean selected) {
        this.source = source;
        this.value = value;
        this.fileName = fileName;
        this.selected = selected;
    }

}
