/*
 * Plain holder for one licence row; expanded starts false and is the only state that changes,
 * through setExpanded.
 */
package app.model;

/**
 * A library used by the app and its license. The license title is not kept.
 */
public class ResourceItem {
    public int type;
    public String title;
    public String author;
    public String year;
    public String link;
    public String license;
    private boolean expanded;


    public ResourceItem(int type, String title, String author, String year, String link, String licenseTitle,
                        String license) {
        this.type = type;
        this.title = title;
        this.author = author;
        this.year = year;
        this.link = link;
        this.license = license;
    }


    public boolean isExpanded() {
        return expanded;
    }


    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}
