package com.drataro.sdk.push;

import com.drataro.sdk.bean.PushMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the test listeners (TestNotificationReceiver, TestNotificationInterceptor) were handed.
 */
class RecordingListeners {
    static final List<PushMsg> clicks = new CopyOnWriteArrayList<>();
    static final List<PushMsg> intercepted = new CopyOnWriteArrayList<>();
}
