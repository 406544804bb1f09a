/*
 * Declares a broadcast receiver whose onReceive has no body, so every broadcast delivered to it is
 * ignored.
 */
package com.lorbelix.cn.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppRegister extends BroadcastReceiver {
    // 受信時の処理はない
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
