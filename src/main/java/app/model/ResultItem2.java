/*
 * Plain holder of display strings for one card; all fields are public and set only by the
 * constructor, and icon is a resource id.
 */
package app.model;

/**
 * A statistics card: title, value line, description and icon resource.
 */
public class ResultItem2 {
    public String title;
    public String subtitle;
    public String description;
    public int icon;


    public ResultItem2(String title, String subtitle, String description, int icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.icon = icon;
    }

}
