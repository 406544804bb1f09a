/*
 * Records each push after the base receiver has run, and holds back only pushes whose notiTitle
 * equals "hold".
 */
package com.drataro.sdk.push;

import android.content.Context;
import android.content.Intent;

/** An app's interceptor: it holds back pushes titled "hold". */
public class TestNotificationInterceptor extends NotificationInterceptor {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        RecordingListeners.intercepted.add(getPushMsg());
    }

    @Override
    public boolean showNotification() {
        return !"hold".equals(getPushMsg().notiTitle);
    }
}
