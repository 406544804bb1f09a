package com.lorbelix.cn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommmonUtil {

	/**
	 * Fetches the picture on a background thread and posts the outcome to the handler: SUCCESS
	 * with the Bitmap in obj, REQUEST_ERROR when the server answers otherwise, NETWORK_ERROR when
	 * it can't be reached.
	 */
	public static void getbitmap(final String url, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(Constants.REQUEST_ERROR);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(Constants.NETWORK_TIMEOUT);
					conn.setReadTimeout(Constants.NETWORK_TIMEOUT);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						try (InputStream in = conn.getInputStream()) {
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							if (bitmap != null) {
								msg = handler.obtainMessage(Constants.SUCCESS, bitmap);
							}
						}
					}
					conn.disconnect();
				} catch (IOException e) {
					msg = handler.obtainMessage(Constants.NETWORK_ERROR);
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
