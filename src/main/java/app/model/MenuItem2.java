/*
 * Plain holder; the constructor leaves children null, so every new header starts in the
 * non-collapsed state.
 */
package app.model;

import java.util.List;

/**
 * A row of the sicks list: type 0 is a group header, 1 a sick. A header whose children list is
 * not null is collapsed and holds its child rows there.
 */
public class MenuItem2 {
    public int type;
    public int id;
    public String title;
    public int icon;
    public List<MenuItem2> children;


    public MenuItem2(int type, int id, String title, int icon) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

}
