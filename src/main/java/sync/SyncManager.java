/*
 * Pushes local state the server has not yet confirmed, with one loader call for each unconfirmed
 * kind. The checks are independent, so one update() may start up to three sends, and nothing here
 * sets the confirmation flags.
 */
package sync;

import android.content.Context;

import app.loader.AccountSyncLoader;
import app.util.AppUtils;
import app.util.QuitData.Action;

import drarono.nekuru.app.App;

/**
 * Sends the server what it has not confirmed yet (the "*sinchronize" prefs stay false until it
 * does): the quit data, and premium or ad removal bought on this device. Only when logged in.
 */
public class SyncManager {
    private final Context context;

    public SyncManager(Context context) {
        this.context = context;
    }

    public void update() {
        if (!AppUtils.hasCredentials()) return;
        // Quit data is sent whenever it is unconfirmed. Premium and ad removal are sent only if
        // they are owned locally and still unconfirmed.
        if (!App.preferences.getBoolean("sinchronize", false)) send(Action.SET_DATAS);
        if (App.preferences.getBoolean("premium", false) && !App.preferences.getBoolean("premiumsinchronize", false))
            send(Action.SET_PREMIUM);
        if (App.preferences.getBoolean("adremove", false) && !App.preferences.getBoolean("adremovesinchronize", false))
            send(Action.SET_ADREMOVE);
    }

    private void send(Action action) {
        // Calls loadInBackground directly, so each send runs on the thread that called update(),
        // one after another.
        new AccountSyncLoader(context, action).loadInBackground();
    }
}
