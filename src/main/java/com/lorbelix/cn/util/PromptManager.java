package com.lorbelix.cn.util;

import android.app.ProgressDialog;

/**
 * The progress dialog the screens share.
 */
public class PromptManager {
	private static ProgressDialog dialog;

	public static void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
