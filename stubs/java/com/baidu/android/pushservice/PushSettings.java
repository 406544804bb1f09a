package com.baidu.android.pushservice;

/**
 * Stand-in for Baidu's push settings (stubs/, not Baidu's SDK).
 */
public class PushSettings {

    static boolean debugMode;

    public static void enableDebugMode(boolean debug) {
        debugMode = debug;
    }
}
