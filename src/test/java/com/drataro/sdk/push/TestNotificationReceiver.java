package com.drataro.sdk.push;

import android.content.Context;
import android.content.Intent;

/** An app's click listener, as NotificationConfig.setClickListener registers it. */
public class TestNotificationReceiver extends NotificationReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        RecordingListeners.clicks.add(getPushMsg());
    }
}
