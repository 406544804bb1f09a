/*
 * Base service that refuses binding (onBind returns null) and can relay a bundle's extras to
 * PushReceiver as an explicit broadcast.
 */
package com.drataro.sdk.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base-Notification Service
 */
public class BaseNotificationService extends Service {

    public void sendRestartServiceEventToPushReceiver(Context context, Bundle bun) {
        // No action is set, so the bundle's extras alone identify the event.
        Intent restartService = new Intent(getApplicationContext(), PushReceiver.class);
        restartService.putExtras(bun);
        context.sendBroadcast(restartService);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
