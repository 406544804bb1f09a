/*
 * Displays a push message's picture and text from one "pmDetailInfo" extra shaped as picture URL,
 * '&', text. onCreate binds the views, wires the back button, splits the extra, shows the text and
 * asks CommmonUtil.getbitmap to fetch the picture. The result comes back through the main-looper
 * handler, which puts a bitmap into the image view or shows a toast for the two error codes. The
 * back button opens Main with a slide animation and finishes this screen.
 */
package com.lorbelix.cn.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbelix.cn.Main;
import com.lorbelix.cn.R;
import com.lorbelix.cn.util.CommmonUtil;
import com.lorbelix.cn.util.Constants;
import com.lorbelix.cn.util.LogUtil;

/**
 * Push消息详细界面显示
 * 
 */
public class PushMessageShowActivity extends Activity implements
        View.OnClickListener {
	// 返回按钮
	private ImageView back_pushActivity_iv_samsung;
	// Push消息详情图片
	private ImageView pushMessagePic_iv_samsung;
	// Push消息详情文字信息
	private TextView pushMessageText_tv_samsung;

	private String picUrl;

	private String textInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_message_show);
		LogUtil.i("Push Message detail page");

		// 获取界面控件
		init();
		// 添加监听器
		setClickListener();
		// 获取传输过来的数据(消息)
		Intent intent = getIntent();
		String pmDetailInfo = intent.getStringExtra("pmDetailInfo");
		if (!TextUtils.isEmpty(pmDetailInfo)) {
			String[] pmArray = pmDetailInfo.split("&");
			picUrl = pmArray[0];
			textInfo = pmArray.length > 1 ? pmArray[1] : "";
		}
		// 设置数据
		pushMessageText_tv_samsung.setText(textInfo);
		// When the extra is empty, picUrl stays null and only the toast is shown.
		if (!TextUtils.isEmpty(picUrl)) {
			// The handler is a field initialised before onCreate runs, so it already exists here.
			CommmonUtil.getbitmap(picUrl,handler);
		} else {
			Toast.makeText(PushMessageShowActivity.this, "路径不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	// 设置监听事件
	private void setClickListener() {
		back_pushActivity_iv_samsung.setOnClickListener(this);
	}

	// 获取界面控件
	private void init() {
		back_pushActivity_iv_samsung = findViewById(R.id.back_pushActivity_bt_samsung);
		pushMessagePic_iv_samsung = findViewById(R.id.pushMessagePic_iv_samsung);
		pushMessageText_tv_samsung = findViewById(R.id.pushMessageText_tv_samsung);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.push_message_show, menu);
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_pushActivity_bt_samsung) {
			// 返回按钮
			backtoHomeActivity();
		}
	}

	/**
	 * Tied to the main looper, so handleMessage runs on the UI thread whatever thread sends the
	 * message, which lets it touch the views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// SUCCESS carries the Bitmap in msg.obj; REQUEST_ERROR and NETWORK_ERROR only show a
			// toast; any other code is ignored.
			case Constants.SUCCESS:
				Bitmap bitmap = (Bitmap) msg.obj;
				pushMessagePic_iv_samsung.setImageBitmap(bitmap);
				break;
			case Constants.REQUEST_ERROR:
				Toast.makeText(PushMessageShowActivity.this, "请求失败",
						Toast.LENGTH_SHORT).show();
				break;
			case Constants.NETWORK_ERROR:
				Toast.makeText(PushMessageShowActivity.this, "网络访问失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * overridePendingTransition is called after startActivity and before finish so the slide
	 * animation applies to this switch to Main.
	 */
	public void backtoHomeActivity() {
		Intent intent = new Intent();
		intent.setClass(PushMessageShowActivity.this, Main.class);// 跳转，返回主界面
		startActivity(intent);
		// 屏幕切换的动作
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

}
