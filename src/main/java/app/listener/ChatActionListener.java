/*
 * Single callback from chat rows; the position lets the receiver find the row's item.
 */
package app.listener;

import android.view.View;

import app.util.QuitData;

/**
 * Chat row holders report a tapped action with its view and adapter position.
 */
public interface ChatActionListener {
    void onAction(QuitData.Action action, View view, int position);
}
