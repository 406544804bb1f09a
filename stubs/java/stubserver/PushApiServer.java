/*
 * Each request's form field d is decrypted with DEFAULT_ENC_KEY into an outer envelope;
 * deviceCert.m is answered from it directly under that key, while other calls find the device
 * whose appUserId equals the envelope's id, decrypt its data field with that device's encKey and
 * answer under the same key. deviceCert.m must therefore come first for a device, since it creates
 * the device with a random 32-hex-digit key and an appUserId of "au" plus a number from 100000.
 * Any exception while handling, such as a body that does not decrypt, is answered with code 103 as
 * plain, unencrypted JSON, still with HTTP status 200. Message ids pair up: userMsgId counts from
 * 1 and msgId is 100000 more, so the first send gives 1 and 100001.
 */
package stubserver;

import com.baidu.android.pushservice.PushManager;
import com.drataro.sdk.common.security.SA2Dec;
import com.drataro.sdk.common.security.SA2Enc;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (stubs/) for the push API server that the push SDK calls at its server URL. It keeps
 * devices, members, messages and their read and click state in memory and answers deviceCert.m,
 * loginPms.m, logoutPms.m, setConfig.m, newMsg.m, readMsg.m, clickMsg.m and collectLog.m in the
 * SDK's own encryption (SA2Enc/SA2Dec). It never claims a licence: "license" is left out of every
 * answer. send() gives a member's device a message: over MQTT on the app key's topic when the
 * devices are told to use private push (privateFlag "Y") and a broker is set, else through the
 * Baidu stand-in.
 *
 * Alone: mvn -q compile exec:java -Dexec.classpathScope=compile -Dexec.mainClass=stubserver.PushApiServer -Dexec.arguments=PORT
 */
public class PushApiServer {

    /** The key that deviceCert.m and the outer envelope of every call are encrypted with. */
    static final String DEFAULT_ENC_KEY = "DEFAULT_ENC_KEY_PLACEHOLDER";

    public static class Device {
        public String uuid;
        public String appKey;
        public String appUserId;
        public String encKey;
        public String custId = "";
        public String pushToken;
        public String notiFlag = "Y";
        public String msgFlag = "Y";
        boolean sessionExpired;
    }

    public static class Message {
        public String userMsgId;
        public String msgId;
        public String custId;
        public String msgGrpCd;
        public String msgType;
        public String msgText;
        public String regDate;
        public String expireDate;
        public boolean read;
        public boolean clicked;
    }

    /** What deviceCert.m tells the devices. */
    public String collectApiLogFlag = "N";
    public String collectPrivateLogFlag = "N";
    public String privateFlag = "N";
    public String privateProtocol = "T";
    /** MQTT broker for private push, e.g. tcp://127.0.0.1:1883; null for none. */
    public String mqttBrokerUrl;

    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    public final List<JSONObject> collectedLogs = new CopyOnWriteArrayList<>();
    public final List<String> calls = new CopyOnWriteArrayList<>();

    private HttpServer server;
    private int port;
    private int lastUserMsgId = 0;

    public PushApiServer(int port) {
        this.port = port;
    }

    /** Starts, or starts again on the same port after stop(); what the server holds is kept. */
    public PushApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the SDK is given (PMS.setServerUrl). */
    public String getUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public Device findDeviceByCustId(String custId) {
        for (Device device : devices.values()) {
            if (custId.equals(device.custId)) return device;
        }
        return null;
    }

    public Message findMessage(String msgId) {
        for (Message message : messages) {
            if (message.msgId.equals(msgId)) return message;
        }
        return null;
    }

    /** Ends every device's session: their next call other than deviceCert.m is answered 901. */
    public void expireSessions() {
        for (Device device : devices.values()) device.sessionExpired = true;
    }

    /**
     * Stores a message for the member and pushes it to the member's devices. push holds the
     * payload's further fields (t, d, notiImg, category, contents, msgGrpCd ...). Returns its msgId.
     */
    public synchronized String send(String custId, String title, String text, JSONObject push) throws Exception {
        Message message = new Message();
        message.userMsgId = String.valueOf(++lastUserMsgId);
        message.msgId = String.valueOf(100000 + lastUserMsgId);
        message.custId = custId;
        message.msgGrpCd = push.optString("msgGrpCd", "1");
        message.msgType = push.optString("t", "T");
        message.msgText = text;
        message.regDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        message.expireDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        messages.add(message);

        JSONObject payload = new JSONObject(push.toString());
        payload.put("i", message.msgId).put("t", message.msgType).put("notiTitle", title).put("notiMsg", text).put("message", text);
        Device device = findDeviceByCustId(custId);
        if (device != null && "Y".equals(privateFlag) && mqttBrokerUrl != null) {
            publish(device.appKey, payload.toString());
        } else if (device != null) {
            PushManager.deliver(device.pushToken, new JSONObject().put("custom_content", payload.toString()).toString());
        }
        return message.msgId;
    }

    /** Private push: the SDK's devices listen on their app key's topic. */
    private void publish(String topic, String payload) throws Exception {
        MqttClient client = new MqttClient(mqttBrokerUrl, "stub-" + UUID.randomUUID().toString().substring(0, 8), new MemoryPersistence());
        client.connect();
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring(1);
        calls.add(api);
        String answer;
        try {
            String form = read(exchange.getRequestBody());
            String data = null;
            for (String pair : form.split("&")) {
                if (pair.startsWith("d=")) data = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
            JSONObject outer = new JSONObject(SA2Dec.decrypt(data, DEFAULT_ENC_KEY));
            if ("deviceCert.m".equals(api)) {
                answer = SA2Enc.encode(deviceCert(outer).toString(), DEFAULT_ENC_KEY);
            } else {
                Device device = null;
                for (Device d : devices.values()) {
                    if (d.appUserId.equals(outer.getString("id"))) device = d;
                }
                JSONObject params = new JSONObject(SA2Dec.decrypt(outer.getString("data"), device.encKey));
                JSONObject result = device.sessionExpired ? result("901", "expired session") : answer(api, device, params);
                answer = SA2Enc.encode(result.toString(), device.encKey);
            }
        } catch (Exception e) {
            answer = result("103", "decrypt fail: " + e).toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static JSONObject result(String code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("msg", msg);
        } catch (Exception ignored) {
        }
        return json;
    }

    private synchronized JSONObject deviceCert(JSONObject params) throws Exception {
        String uuid = params.getString("uuid");
        Device device = devices.get(uuid);
        if (device == null) {
            device = new Device();
            device.uuid = uuid;
            device.appUserId = "au" + (100000 + devices.size());
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            StringBuilder hex = new StringBuilder();
            for (byte b : key) hex.append(String.format("%02x", b));
            device.encKey = hex.toString();
            devices.put(uuid, device);
        }
        device.appKey = params.optString("appKey");
        device.pushToken = params.optString("pushToken");
        device.custId = params.optString("custId");
        device.sessionExpired = false;
        return result("000", "success").put("appUserId", device.appUserId).put("encKey", device.encKey)
                .put("collectApiLogFlag", collectApiLogFlag).put("collectPrivateLogFlag", collectPrivateLogFlag)
                .put("notiFlag", device.notiFlag).put("msgFlag", device.msgFlag)
                .put("privateFlag", privateFlag).put("privateProtocol", privateProtocol);
    }

    private JSONObject answer(String api, Device device, JSONObject params) throws Exception {
        switch (api) {
            case "loginPms.m":
                device.custId = params.getString("custId");
                return result("000", "success").put("msgFlag", device.msgFlag).put("notiFlag", device.notiFlag);
            case "logoutPms.m":
                device.custId = "";
                return result("000", "success");
            case "setConfig.m":
                device.msgFlag = params.getString("msgFlag");
                device.notiFlag = params.getString("notiFlag");
                return result("000", "success").put("msgFlag", device.msgFlag).put("notiFlag", device.notiFlag);
            case "newMsg.m":
                return newMsg(device, params);
            case "readMsg.m":
                JSONArray reads = params.optJSONArray("reads");
                for (int i = 0; reads != null && i < reads.length(); i++) {
                    Message message = findMessage(reads.getJSONObject(i).getString("msgId"));
                    if (message != null) message.read = true;
                }
                return result("000", "success");
            case "clickMsg.m":
                JSONArray clicks = params.getJSONArray("clicks");
                for (int i = 0; i < clicks.length(); i++) {
                    Message message = findMessage(clicks.getJSONObject(i).getString("msgId"));
                    if (message != null) message.clicked = true;
                }
                return result("000", "success");
            case "collectLog.m":
                collectedLogs.add(params);
                return result("000", "success");
            default:
                return result("109", "unknown api " + api);
        }
    }

    /** Type "P" lists all of the member's messages, "N" those after reqUserMsgId; oldest first. */
    private JSONObject newMsg(Device device, JSONObject params) throws Exception {
        long after = "N".equals(params.getString("type")) ? Long.parseLong(params.getString("reqUserMsgId")) : -1;
        String group = params.getString("msgGrpCd");
        JSONObject pageInfo = params.getJSONObject("pageInfo");
        int page = Integer.parseInt(pageInfo.getString("page"));
        int rows = Integer.parseInt(pageInfo.getString("row"));

        List<Message> found = new ArrayList<>();
        long max = -1;
        for (Message message : messages) {
            if (!message.custId.equals(device.custId)) continue;
            max = Math.max(max, Long.parseLong(message.userMsgId));
            if (Long.parseLong(message.userMsgId) > after && ("-1".equals(group) || group.equals(message.msgGrpCd))) {
                found.add(message);
            }
        }
        JSONArray msgs = new JSONArray();
        for (int i = (page - 1) * rows; i < Math.min(found.size(), page * rows); i++) {
            Message m = found.get(i);
            msgs.put(new JSONObject().put("userMsgId", m.userMsgId).put("msgId", m.msgId).put("msgGrpCd", m.msgGrpCd)
                    .put("msgType", m.msgType).put("msgText", m.msgText).put("regDate", m.regDate)
                    .put("expireDate", m.expireDate).put("readYn", m.read ? "Y" : "N"));
        }
        return result("000", "success").put("maxUserMsgId", String.valueOf(max)).put("msgs", msgs);
    }

    public static void main(String[] args) throws Exception {
        PushApiServer server = new PushApiServer(Integer.parseInt(args[0])).start();
        System.out.println("push API stand-in on " + server.getUrl());
    }
}
