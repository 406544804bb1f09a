package com.drataro.sdk.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Notification colours taken from a picture: its average colour as background, and black or
 * white text, whichever reads on it.
 */
public class MediaNotificationUtil {

	private final int backgroundColor;
	private final int primaryTextColor;

	public MediaNotificationUtil(Context context, Bitmap bitmap) {
		int color = Color.DKGRAY;
		if (bitmap != null) {
			Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
			color = pixel.getPixel(0, 0) | 0xFF000000;
		}
		backgroundColor = color;
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		primaryTextColor = luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getPrimaryTextColor() {
		return primaryTextColor;
	}

	public int getSecondaryTextColor() {
		return (primaryTextColor & 0x00FFFFFF) | 0xB3000000;
	}
}
