// Stand-in for the app's interstitial ad manager: ads are not part of this build, so no ad is ever
// ready and every screen opens at once.
package common;

import android.app.Activity;
import android.content.Context;

/**
 * Never reports onAdShown or onAdClosed; show is the only path to the listener.
 */
public class AdManager {

    public interface AdListener {
        void onAdFailed();

        void onAdClosed();

        void onAdShown();
    }

    private static AdManager instance;
    private AdListener listener;

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init() {
    }

    public void load(Context context) {
    }

    public boolean isReady() {
        return false;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** No ad to show: the caller goes on as after a failed ad. */
    public void show(Activity activity) {
        // Reports onAdFailed at once on the caller's thread, so the caller's failure handler runs
        // before show returns; with no listener set, the call does nothing.
        if (listener != null) listener.onAdFailed();
    }
}
