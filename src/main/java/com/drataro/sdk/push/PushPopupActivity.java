/*
 * Builds a push popup in code from the map PMSPopupUtil.getSavedMap returns, stacked vertically:
 * an optional title, the message text, then a row of buttons. First the activity and message go to
 * PMSPopupUtil, and a PMSPopup instance is created if PMS has none; only then are the settings
 * read. The message type picks which button count and click listeners apply, and whether the
 * message text gets a touch listener.
 */
package com.drataro.sdk.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.PMS;
import com.drataro.sdk.PMSPopup;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.PMSPopupUtil;
import com.drataro.sdk.common.util.PMSUtil;

import java.util.Map;

/**
 * Shows a received push as a popup, laid out as PMSPopup's settings say (the default popup unless
 * the app set its own), with the buttons and link actions those settings give.
 */
public class PushPopupActivity extends Activity implements IPMSConsts {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final PushMsg pushMsg = new PushMsg(getIntent().getExtras());
		PMSPopupUtil.setActivity(this, pushMsg);
		if (PMS.getPopUpInstance() == null) {
			PMSPopup.getInstance(getApplicationContext(), getPackageName(), true, PMSUtil.getApplicationName(this));
		}
		Map<String, Object> settings = PMSPopupUtil.getSavedMap();
		// Only msgType "T" counts as plain text; any other value, null included, takes the rich
		// button count, the rich listeners and the touch listener.
		boolean rich = !"T".equals(pushMsg.msgType);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Colors are stored as Integer values; a missing key leaves the default background.
		if (settings.get(POPUP_BACKGROUND_COLOR) != null) {
			root.setBackgroundColor((Integer) settings.get(POPUP_BACKGROUND_COLOR));
		}

		// A missing or non-Boolean flag means no title line.
		if (Boolean.TRUE.equals(settings.get(TOP_LAYOUT_FLAG))) {
			root.addView(text(pushMsg.notiTitle, settings.get(TOP_TITLE_TEXT_COLOR)));
		}
		TextView content = text(pushMsg.notiMsg, settings.get(CONTENT_TEXT_COLOR));
		final Object touchListener = settings.get(WEB_LINK_RICH_TOUCHLISTENER);
		if (rich && touchListener != null) {
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PMSPopupUtil.touchEventListener) touchListener).onTouch();
				}
			});
		}
		root.addView(content);

		LinearLayout buttons = new LinearLayout(this);
		// A null count adds no buttons, but the empty row is still added.
		Object count = settings.get(rich ? BOTTOM_RICH_BTN_COUNT : BOTTOM_TEXT_BTN_COUNT);
		String[] names = (String[]) settings.get(BOTTOM_BTN_TEXT_NAME);
		Object[] listeners = (Object[]) settings.get(rich ? BOTTOM_BTN_RICH_CLICKLISTENER : BOTTOM_BTN_TEXT_CLICKLISTENER);
		for (int i = 0; count != null && i < (Integer) count; i++) {
			Button button = new Button(this);
			// Labels fall back to 1-based positions: with a count of 3 and two names, the third
			// button reads "3".
			button.setText(names != null && i < names.length ? names[i] : String.valueOf(i + 1));
			// A button with no listener at its position just closes the popup.
			final Object listener = listeners != null && i < listeners.length ? listeners[i] : null;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						((PMSPopupUtil.btnEventListener) listener).onClick();
					} else {
						finish();
					}
				}
			});
			buttons.addView(button);
		}
		root.addView(buttons);
		setContentView(root);
	}

	/**
	 * Makes a TextView with the given text; the color, when not null, must be an Integer.
	 */
	private TextView text(String text, Object color) {
		TextView view = new TextView(this);
		view.setText(text);
		if (color != null) {
			view.setTextColor((Integer) color);
		}
		return view;
	}
}
