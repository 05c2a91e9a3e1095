/*
 * Generates a random UUID on the first call, stores it under "device_id", and returns that stored
 * value on every later call.
 */
package app.device;

import java.util.UUID;

import drarono.nekuru.app.App;

/**
 * Stable per-install id sent to the server as "deviceid": a UUID made once and kept in prefs.
 */
public final class DeviceIdHelper {
    private DeviceIdHelper() {
    }

    public static String getDeviceId() {
        String id = App.preferences.getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            // commit writes at once, so the new id is saved before it is returned.
            App.prefsEditor.putString("device_id", id).commit();
        }
        return id;
    }
}
