package org.eclipse.paho.client.mqttv3.logging;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (stubs/) for the MLog helper that paho 1.2.5 lacks: turns the text of a paho exception,
 * "message (reasonCode)", into "reason N: paho's message for N". Text without a reason code is
 * returned as it is.
 */
public class MLog {

    private static final Pattern REASON_CODE = Pattern.compile("\\((\\d+)\\)");

    public static String getMessageByResponseCode(String text) {
        Matcher matcher = text == null ? null : REASON_CODE.matcher(text);
        if (matcher == null || !matcher.find()) {
            return text;
        }
        int reasonCode = Integer.parseInt(matcher.group(1));
        return "reason " + reasonCode + ": " + new MqttException(reasonCode).getMessage();
    }
}
