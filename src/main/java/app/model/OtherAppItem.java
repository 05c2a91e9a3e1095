/*
 * Plain holder: packageName is a string, while name, description, iconRes and screenshotRes are
 * resource ids.
 */
package app.model;

/**
 * Another app to promote: its package and resource ids.
 */
public class OtherAppItem {
    public String packageName;
    public int name;
    public int description;
    public int iconRes;
    public int screenshotRes;


    public OtherAppItem(String packageName, int name, int description, int iconRes, int screenshotRes) {
        this.packageName = packageName;
        this.name = name;
        this.description = description;
        this.iconRes = iconRes;
        this.screenshotRes = screenshotRes;
    }

}
