/*
 * Single-method callback that hands over an action together with the item it targets.
 */
package listener;

import app.util.QuitData;

/**
 * Receives an action on a list item.
 */
public interface ActionHandler {
    void onAction(QuitData.Action action, Object item);
}
