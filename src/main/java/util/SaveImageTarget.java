package util;

/**
 * Marker naming the "save" entry of the share sheet; ImageShareActivity matches its ComponentName
 * and saves the picture itself, so nothing starts it.
 */
public class SaveImageTarget {
}
