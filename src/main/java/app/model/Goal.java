package app.model;

import app.util.QuitData;

/**
 * A tile of the main menu: the screen it opens, its title and info strings and its icon.
 */
public class Goal {
    public QuitData.Screen mode;
    public int titleRes;
    public int infoRes;
    public int iconRes;


    public Goal(QuitData.Screen mode, int titleRes, int infoRes, int iconRes) {
        this.mode = mode;
        this.titleRes = titleRes;
        this.infoRes = infoRes;
        this.iconRes = iconRes;
    }

}
