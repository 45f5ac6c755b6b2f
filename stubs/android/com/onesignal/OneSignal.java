// Stand-in for OneSignal's SDK: keeps the notification-opened handler so a test can open a notification.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Nothing registers with the service; init only keeps the opened handler in a static field,
 * replacing any earlier one, and openNotificationForTest calls it at once on the calling thread.
 */
public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static volatile NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Test hook: opens a notification carrying additionalData, as a tap on it would. */
    public static void openNotificationForTest(JSONObject additionalData) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        NotificationOpenedHandler handler = openedHandler;
        if (handler != null) handler.notificationOpened(result);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
