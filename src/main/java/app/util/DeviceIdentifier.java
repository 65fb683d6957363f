package app.util;

import java.util.UUID;

import app.session.AppSession;

/**
 * The id this install sends as device_id: made once and kept in the preferences.
 */
public class DeviceIdentifier {

    public static synchronized String getDeviceId() {
        String id = AppPreferences.getDeviceId(AppSession.application);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            AppPreferences.setDeviceId(AppSession.application, id);
        }
        return id;
    }
}
