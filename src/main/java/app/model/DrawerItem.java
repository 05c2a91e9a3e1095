/*
 * Public fields set once in the constructor: the screen decides what a tap opens and iconRes what
 * the tab shows.
 */
package app.model;

import app.util.QuitData;

/**
 * A tab of the bottom bar: the screen it opens and its icon. The title is not kept.
 */
public class DrawerItem {
    public QuitData.Screen screen;
    public int iconRes;


    public DrawerItem(QuitData.Screen screen, int titleRes, int iconRes) {
        this.screen = screen;
        this.iconRes = iconRes;
    }

}
