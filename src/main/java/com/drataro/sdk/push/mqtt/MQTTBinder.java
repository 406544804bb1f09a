/*
 * Keeps one process-wide MQTT connection. It connects, subscribes, turns each incoming message
 * into a broadcast to PushReceiver, and closes itself after a delay. A caller first runs
 * newInstance and then withInfo, which stores the client id, builds the broker URL, reads the
 * application key into the static topic, and creates, restarts or replaces the single ConnectInfo.
 * ConnectInfo.start comes after that, because addOption and prepareClient read the static clientId
 * and topic. Connect results go through actionCallback, which subscribes on success and retries
 * once on failure, and mqttCallback forwards payloads. A main-looper Handler closes the client
 * when a delayed message carrying the current HANDLER_CLOSE_ID arrives.
 */
package com.drataro.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drataro.sdk.common.security.SelfSignedSocketFactory;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.push.PushReceiver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.logging.MLog;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTBinder {

	/**
	 * Process-wide singleton; newInstance keeps the first Context it receives and ignores any
	 * later one.
	 */
	static private MQTTBinder instance = null;
	/**
	 * The one ConnectInfo shared by every caller; withInfo replaces or drops it and getChild hands
	 * it out.
	 */
	static private ConnectInfo child = null;

	public Context ctx;

	private String url;
	/**
	 * Static so the nested ConnectInfo can use it both as the Paho client id and as the MQTT user
	 * name.
	 */
	private static String clientId;
	/**
	 * Application key from PMSUtil, used both as the subscribed topic and as the connect password.
	 */
	private static String topic;

	/**
	 * Message code of the pending delayed close; it changes on each withInfo call that gets past
	 * the protocol checks, so a close message queued under an earlier code no longer matches in
	 * handleMessage and is ignored.
	 */
	private static int HANDLER_CLOSE_ID;
	/**
	 * Prefs key holding the last code, so numbering continues across process restarts.
	 */
	private static String KEY_HANDLER_CLOSE_ID = "KEY_HANDLER_CLOSE_ID";

	private Prefs pref;

	public interface IMQTTServiceCallback {

		void onFinish();

		void onConnect(ConnectInfo info);
	}

	public static final String ACTION_RECEIVED_MSG = "org.mosquitto.android.mqtt.MSGRECVD";

	private static final int MQTT_RETRY_CNT = 1;
	private static final String MQTT_PROTOCOL_SSL = "ssl";

	private static final String DB_SSL_SIGN_KEY = "ssl_sign_key";
	private static final String DB_SSL_SIGN_PASS = "ssl_sign_pass";

	private MQTTBinder(Context ctx) {
		this.ctx = ctx;
	}

	public static MQTTBinder newInstance(Context ctx) {
		if (null == instance) {
			instance = new MQTTBinder(ctx);
		}
		return instance;
	}

	/**
	 * Returns null, with only a log entry, when newInstance has not run yet, so callers test for
	 * null.
	 */
	public static MQTTBinder getInstance() {

		if (null == instance) {
			CLog.e("MQTTBinder is null");
		}

		return instance;
	}

	public ConnectInfo getChild() {
		return child;
	}

	/**
	 * With no child it builds one. An existing child with a null protocol is closed and dropped
	 * with an early return, leaving getChild null and the close code unchanged. Same protocol
	 * reuses the child, which keeps the url and keepAlive it was built with, and reconnects it
	 * through beforeStopAfterRun. A different protocol force-closes the old child and builds a new
	 * one, e.g. an existing tcp child and a call with ssl give a fresh child with SSL options.
	 */
	public void withInfo(String clientId, String protocol, String host, int port, int keepAlive) {

		MQTTBinder.clientId = clientId;
		this.url = protocol + "://" + host + ":" + port;

		topic = PMSUtil.getApplicationKey(ctx);

		pref = new Prefs(ctx);

		if (null == child) {
			child = new ConnectInfo(ctx, protocol, url, keepAlive);
			child.addOption();
			child.prepareClient(url);

		} else {
			if (null == child.protocol) {
				CLog.w("The protocol already created is empty.");

				child.close();
				child = null;
				return;
			}

			if (child.protocol.equals(protocol)) {
				child.beforeStopAfterRun();

			} else {
				child.forceClose();

				child = new ConnectInfo(ctx, protocol, url, keepAlive);
				child.addOption();
				child.prepareClient(url);
			}
		}

		/*
		 * Advances the message id used by the delayed close handler,
		 * wrapping back to 1000 after 1000000.
		 */
		HANDLER_CLOSE_ID = pref.getInt(KEY_HANDLER_CLOSE_ID, 1000) + 1;

		// Worked numbers: nothing stored gives 1000 + 1 = 1001; a stored 1000000 gives 1000001,
		// which is over the limit and becomes 1000.
		if (HANDLER_CLOSE_ID > 1000000) {
			HANDLER_CLOSE_ID = 1000;
		}

		// Saved at once so the next withInfo, even in a new process, continues from this value.
		pref.putInt(KEY_HANDLER_CLOSE_ID, HANDLER_CLOSE_ID);
	}

	/**
	 * Owns one MqttAsyncClient with its options and the listener given to start; client is null
	 * after close or forceClose, and start rebuilds it when needed.
	 */
	public static class ConnectInfo {

		private Context context;
		/**
		 * Failed connect attempts since the last success; actionCallback.onFailure compares it
		 * with MQTT_RETRY_CNT.
		 */
		public int currentCnt;

		public String protocol;
		private String url;
		private int keepAlive;
		private MqttAsyncClient client;
		private MqttConnectOptions option;

		private IMQTTServiceCallback callback;

		private ConnectInfo(Context context, String protocol, String url, int keepAlive) {
			this.context = context;
			this.protocol = protocol;
			this.url = url;
			this.keepAlive = keepAlive;
		}

		private void prepareClient(String url) {
			try {
				// MemoryPersistence keeps in-flight message state in memory only; a MqttException
				// here is just logged.
				client = new MqttAsyncClient(url, clientId, new MemoryPersistence());

			} catch (MqttException e) {
				CLog.e(MLog.getMessageByResponseCode(e.toString()));

			}
		}

		private void addOption() {

			option = new MqttConnectOptions();
			// Only the ssl protocol gets a socket factory, built by SelfSignedSocketFactory from
			// the certificate text and store password stored through DataKeyUtil.
			if (MQTT_PROTOCOL_SSL.equals(this.protocol)) {
				try {
					String certificate = DataKeyUtil.getDBKey(context, DB_SSL_SIGN_KEY);
					String storePassword = DataKeyUtil.getDBKey(context, DB_SSL_SIGN_PASS);

					// getBytes uses the platform default charset to turn the stored certificate
					// text into the stream.
					InputStream certificateInputStream = new ByteArrayInputStream(certificate.getBytes());
					SocketFactory factory = (SocketFactory)SelfSignedSocketFactory
							.getSSLSocketFactory(certificateInputStream, storePassword);

					option.setSocketFactory(factory);

				} catch (Exception e) {
					CLog.e("[[ ConnectInfo ]] " + e.getMessage());
					return;
				}
			}

			// With a clean session the broker keeps no subscription between connections, which is
			// why actionCallback subscribes again after every successful connect.
			option.setCleanSession(true);
			option.setKeepAliveInterval(keepAlive);
			option.setUserName(clientId);
			option.setPassword(topic.toCharArray());
			option.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
		}

		/**
		 * Rebuilds options and client when close has nulled the client; the message callback is
		 * set before connect, and the asynchronous result arrives in actionCallback.
		 */
		private final synchronized void start() {
			try {
				if (null == client) {
					this.addOption();
					this.prepareClient(url);
				}

				client.setCallback(mqttCallback);
				client.connect(option, clientId, actionCallback);

			} catch (MqttSecurityException e) {
				CLog.e("[[ start ]] " + e.getMessage());

			} catch (MqttException e) {
				CLog.e("[[ start ]] " + MLog.getMessageByResponseCode(e.toString()));
			}
		}

		/**
		 * A null argument keeps the listener stored earlier, so internal restarts through start()
		 * keep notifying the same listener.
		 */
		public final synchronized void start(IMQTTServiceCallback callback) {
			if (null != callback) {
				this.callback = callback;
			}
			this.start();
		}

		/**
		 * Closes the connection when the delayed close message arrives.
		 */
		private Handler closeMQTTHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Acts only on the current code; removeMessages also drops copies queued by
				// repeated closeToAfterMillisecond calls.
				if (msg.what == HANDLER_CLOSE_ID ) {
					this.removeMessages(HANDLER_CLOSE_ID);

					close();
				}
			}
		};

		public void closeToAfterMillisecond(long millisecond) {
			if (closeMQTTHandler != null) {
				// Adds 5000 ms to the delay; the services pass 60000, so the close fires about 65
				// s after connect. Each call queues another message rather than replacing one.
				closeMQTTHandler.sendEmptyMessageDelayed(HANDLER_CLOSE_ID, (millisecond + 5000L));
			}
		}

		public void cancelListener() {
			if (closeMQTTHandler != null) {
				// Removes only messages with the current code, so it has to run before a later
				// withInfo changes that code.
				closeMQTTHandler.removeMessages(HANDLER_CLOSE_ID);
			}
		}

		/**
		 * Disconnects with 0 ms quiesce. Only on success is the client closed, set to null and
		 * onFinish called. A client that is not connected is closed and set to null at once.
		 */
		private void close() {
			if (null == client) {
				CLog.w("[[ disconnect ]] client is null");
				return;
			}

			boolean isConnect = client.isConnected();
			CLog.i("[[ close ]] isConnect: " + isConnect);

			if (isConnect) {
				try {
					client.disconnect(0, clientId, new IMqttActionListener() {
						@Override
						public void onSuccess(IMqttToken asyncActionToken) {
							CLog.d("[[ close, onSuccess ]] ");
							try {
								client.close();
								CLog.i("[[ close, isConnect ]] " + client.isConnected());
							} catch (MqttException e) {
								CLog.w("Client is not close: " + e.getMessage());
							} finally {
								client = null;

								if (callback != null) {
									callback.onFinish();
								}
							}
						}

						@Override
						public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
							CLog.d("[[ close, onFailure ]] ");
						}
					});

				} catch (MqttException e) {
					CLog.w("[[ close ]] " + MLog.getMessageByResponseCode(e.toString()));

				} catch (Exception e) {}
			} else {
				// never connected or already lost: nothing to disconnect, so the client is closed
				// and dropped at once, and the next start builds a new one
				try {
					client.close();
				} catch (MqttException e) {
					CLog.w("Client is not close: " + e.getMessage());
				}
				client = null;
				if (callback != null) {
					callback.onFinish();
				}
			}
		}

		/**
		 * Like close, except that onFinish is never called and close errors are ignored; withInfo
		 * uses it before dropping a child whose protocol changed.
		 */
		private void forceClose() {
			if (null == client) {
				CLog.w("[[ forceClose ]] client is null");

				return;
			}

			boolean isConnect = client.isConnected();
			CLog.i("[[ close ]] isConnect: " + isConnect);

			if (isConnect) {
				try {
					client.disconnect(0, clientId, new IMqttActionListener() {
						@Override
						public void onSuccess(IMqttToken asyncActionToken) {
							CLog.d("[[ close, onSuccess ]] ");
                            try {
                                client.close();
								client = null;

                            } catch (MqttException e) {}
                            finally {
								client = null;
                            }
						}

						@Override
						public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
							CLog.d("[[ close, onFailure ]] ");
						}
					});

				} catch (MqttException e) {
					CLog.w("[[ forceClose ]] " + MLog.getMessageByResponseCode(e.toString()));

				} catch (Exception e) {}
			} else {
				try {
					client.close();
				} catch (MqttException e) {}
				client = null;
			}
		}

		/**
		 * Reconnects the same client. When connected, start runs only after the disconnect
		 * succeeds, so connect is never sent over a live connection, and a failed disconnect just
		 * logs. A null client makes it return at once and does nothing.
		 */
		private void beforeStopAfterRun() {
			if (null == client) {
				return;
			}

			boolean isConnect = client.isConnected();
			CLog.i("[[ beforeStopAfterRun ]] isConnect: " + isConnect);

			if (isConnect) {
				try {
					client.disconnect(0, clientId, new IMqttActionListener() {
						@Override
						public void onSuccess(IMqttToken asyncActionToken) {
							CLog.d("[[ beforeStopAfterRun, onSuccess ]] ");
							// start() reuses the stored options, clientId and listener.
							start();
						}

						@Override
						public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
							CLog.d("[[ beforeStopAfterRun, onFailure ]] " + exception);
						}
					});

				} catch (MqttException e) {
					CLog.w("[[ beforeStopAfterRun ]] " + MLog.getMessageByResponseCode(e.toString()));

				} catch (Exception e) {}

			} else {
				start();
			}
		}
		private IMqttActionListener actionCallback = new IMqttActionListener() {
			// On success it resets the failure count, subscribes to topic at QoS 1 and hands the
			// static child to onConnect, where the services schedule the delayed close.
			public void onSuccess(IMqttToken token) {
				try {
					currentCnt = 0;
					client.subscribe(topic, 1);

					if (null != callback) {
						callback.onConnect(child);
					}

				} catch (MqttException e) {
					CLog.e("[[ onSuccess ]] " + MLog.getMessageByResponseCode(e.toString()));
				}
			}

			public void onFailure(IMqttToken token, Throwable exception) {
				if (null != exception)
					CLog.w("[[ onFailure ]] currentUri:" + client.getCurrentServerURI() + " " + MLog.getMessageByResponseCode(exception.toString()));
				else
					CLog.w("[[ onFailure ]] currentUri:" + client.getCurrentServerURI());

				try {
					// Blocks the Paho callback thread for 2000 ms as a pause between attempts.
					Thread.sleep(2000);
				} catch (Exception e) {}

				CLog.d("[[ onFailure ]] currentCnt(" + currentCnt + ")");
				// With MQTT_RETRY_CNT 1, the first failure finds 0 < 1, sets the count to 1 and
				// retries. A second failure finds 1 not < 1, resets the count to 0 and only
				// closes, ending attempts until the next start.
				if (MQTT_RETRY_CNT > currentCnt) {
					currentCnt++;
					try {
						// The client is not connected here, so close closes and nulls it at once
						// and calls onFinish, and start then builds a fresh client and options.
						close();
						start();
					} catch (Exception e) {
						CLog.w("[[ onFailure ]] retryConnect: " + e.getMessage());
					}

				} else {
					try {
						currentCnt = 0;
						close();
					} catch (Exception e) {
						CLog.w(e.getMessage());
					}
				}
			}
		};


		/**
		 * connectionLost only logs; nothing here reconnects, so that waits for the next start.
		 */
		private MqttCallback mqttCallback = new MqttCallback() {

			@Override
			public void connectionLost(Throwable cause) {
				if (null != cause) {
					CLog.w("[[ connectionLost ]]" + MLog.getMessageByResponseCode(cause.toString()));

				} else {
					CLog.w("[[ connectionLost ]]");
				}

			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {}

			@Override
			public void messageArrived(String topic, MqttMessage message) {
				if (null == message) {
					CLog.w("[[ messageArrived ]] message is empty");
					return;

				} else if (null == message.getPayload()){
					CLog.w("[[ messageArrived ]] message payload is empty");
					return;
				}

				// The payload is decoded with the platform default charset and sent in an explicit
				// intent to PushReceiver under the extra key org.mosquitto.android.mqtt.MSG.
				String messageEntity = new String(message.getPayload());
				Intent broadcastIntent = new Intent(context, PushReceiver.class);
				broadcastIntent.setAction(ACTION_RECEIVED_MSG);
				broadcastIntent.putExtra("org.mosquitto.android.mqtt.MSG", messageEntity);

				context.sendBroadcast(broadcastIntent);
			}

		};
	}

}
