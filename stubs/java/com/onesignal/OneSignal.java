// Stand-in for com.onesignal.OneSignal (OneSignal SDK 3.x): init() records the settings; there is no
// push service behind it.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    private static Builder sCurrentSettings;

    /**
     * The SDK's OSInFocusDisplayOption also has None and InAppAlert; this stub offers only
     * Notification.
     */
    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * The settings of the last init(), or null before it.
     */
    public static Builder getCurrentSettings() {
        return sCurrentSettings;
    }

    public static class Builder {
        private final Context mContext;
        private OSInFocusDisplayOption mDisplayOption = OSInFocusDisplayOption.Notification;
        private boolean mUnsubscribeWhenNotificationsAreDisabled;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            mDisplayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            mUnsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            sCurrentSettings = this;
            Log.i("OneSignal", "init for " + mContext.getPackageName() + ": in focus " + mDisplayOption
                    + ", unsubscribe when disabled " + mUnsubscribeWhenNotificationsAreDisabled);
        }
    }
}
