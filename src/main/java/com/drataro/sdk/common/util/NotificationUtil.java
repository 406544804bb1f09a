/*
 * Turns a push's Bundle into a NotificationCompat.Builder ready to post. Each style method starts
 * from getBaseBuilder. getBaseBuilder (re)creates the two channels, picks the sounding or the
 * muted one from the stored ring flag, and adds the icons, texts, priority, colour, group and a
 * click PendingIntent keyed by the notification id. The style methods then add a BigText,
 * BigPicture or decorated custom-view style. For the custom style, the caller fills RemoteViews
 * with makeLayoutForCustomStyle and the padding and picture helpers. Settings come from PMSUtil
 * and DataKeyUtil on each call. The singleton also stores an application context, which isColorize
 * reads.
 */
package com.drataro.sdk.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.drataro.sdk.R;
import com.drataro.sdk.bean.PushMsg;

import java.util.Arrays;

/**
 * Builds the SDK's notifications: channel, icons, colours, the click intent and the four styles.
 */
public class NotificationUtil {

	/**
	 * The channel used when ring_flag is not "N"; its vibration follows vibe_flag when it is first
	 * created.
	 */
	public static final String CHANNEL_ID = "pms_channel";
	/**
	 * The second channel, used when ring_flag is "N".
	 */
	public static final String CHANNEL_ID_MUTED = "pms_channel_muted";

	/**
	 * Created eagerly; its context stays null until createNotificationChannel runs for the first
	 * time.
	 */
	private static final NotificationUtil instance = new NotificationUtil();

	/**
	 * Stored by createNotificationChannel and read only by isColorize.
	 */
	private Context context;

	public static NotificationUtil getInstance() {
		return instance;
	}

	/**
	 * Creates the sounding channel and the muted one that is used while ring_flag is "N".
	 */
	public void createNotificationChannel(Context context) {
		// Stored before the version check, so isColorize also works on devices below Android O.
		this.context = context.getApplicationContext();
		// Notification channels exist only from Android O on; below that the builder ignores the
		// channel id.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists only updates its name and description, so the
		// importance, badge and vibration chosen on the first run stay in effect on later calls.
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, PMSUtil.getNotificationChannelName(context),
				PMSUtil.getNotificationChannelImportance(context));
		channel.setDescription(PMSUtil.getNotificationChannelDescription(context));
		channel.setShowBadge(PMSUtil.isNotificationBadgeEnabled(context));
		// Vibration is on only for an exact "Y"; a missing key turns it off.
		channel.enableVibration("Y".equals(DataKeyUtil.getDBKey(context, "vibe_flag")));
		manager.createNotificationChannel(channel);

		// IMPORTANCE_LOW keeps the notification silent.
		NotificationChannel muted = new NotificationChannel(CHANNEL_ID_MUTED, PMSUtil.getNotificationChannelMutedName(context),
				NotificationManager.IMPORTANCE_LOW);
		muted.setDescription(PMSUtil.getNotificationChannelMutedDescription(context));
		muted.setShowBadge(PMSUtil.isNotificationBadgeEnabled(context));
		// A null sound with null attributes removes any sound from the channel.
		muted.setSound(null, null);
		manager.createNotificationChannel(muted);
	}

	public int getSmallIcon(Context context) {
		int iconId = PMSUtil.getIconId(context);
		// 0 means no icon was configured, so the app's own launcher icon is used.
		return iconId != 0 ? iconId : context.getApplicationInfo().icon;
	}

	public Bitmap getLargeIcon(Context context) {
		Bitmap largeIcon = PMSUtil.getLargeIconBitmap(context);
		int largeIconId = PMSUtil.getLargeIconId(context);
		// A configured Bitmap wins over the resource id; the result is null when neither is set.
		if (largeIcon == null && largeIconId != 0) {
			largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
		}
		return largeIcon;
	}

	/**
	 * The push's thumbnail when it has one, the push image when thumbnails are shown, else the app's
	 * large icon.
	 */
	public Bitmap getLargeIcon(Context context, Bitmap bitmap, boolean hasThumbnail) {
		if (hasThumbnail) {
			return PMSUtil.getThumbnailBitmap(context);
		}
		// The push picture is used only when the setting asks for thumbnails; otherwise it falls
		// through to the app's large icon.
		if (bitmap != null && PMSUtil.isShowThumbnail(context)) {
			return bitmap;
		}
		return getLargeIcon(context);
	}

	/**
	 * The configured notification colour; 0 (none) when none is set or when the colours come from
	 * the picture.
	 */
	public int getColor(Context context, boolean colorize) {
		String color = PMSUtil.getNotiBackColor(context);
		// When colorize is true, the colours come from the picture, so 0 is returned. For example,
		// "#FF0000" parses to opaque red, while "#F00" is not a format parseColor accepts, so it
		// is logged and 0 is returned.
		if (colorize || TextUtils.isEmpty(color)) return 0;
		try {
			return Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			CLog.e("Unknown color [" + color + "]");
			return 0;
		}
	}

	public boolean isColorize(PushMsg msg) {
		// Depends on the context stored by createNotificationChannel, so this is false until that
		// method has run once.
		return context != null && PMSUtil.isColorized(context);
	}

	public boolean isDarkMode(Context context) {
		// The mask isolates the night bits of uiMode; UI_MODE_NIGHT_UNDEFINED counts as not dark.
		int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return nightMode == Configuration.UI_MODE_NIGHT_YES;
	}

	private boolean isDeclared(Context context, String permission) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			// requestedPermissions is null when the manifest requests no permission at all.
			return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean hasForegroundServicePermission(Context context) {
		// FOREGROUND_SERVICE is required only from Android P, so older devices always pass; from P
		// on, declaring it in the manifest is enough because it is a normal permission.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.P || isDeclared(context, "android.permission.FOREGROUND_SERVICE");
	}

	public boolean hasForegroundServiceSpecialUsePermission(Context context) {
		// The special-use foreground-service permission applies from Android 14 (UPSIDE_DOWN_CAKE)
		// on.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || isDeclared(context, "android.permission.FOREGROUND_SERVICE_SPECIAL_USE");
	}

	/**
	 * Opens the configured click activity (or the app's launch activity) with the push extras.
	 */
	private PendingIntent getClickIntent(Context context, Bundle extras) {
		String clsName = PMSUtil.getNotificationClickActivityClass(context);
		Intent click;
		if (TextUtils.isEmpty(clsName)) {
			// Without a configured class, the app's launch intent is used, so a tap opens the
			// app's main activity.
			click = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		} else {
			click = new Intent(PMSUtil.getNotificationClickActivityAction(context)).setClassName(context, clsName);
		}
		// Every push extra is copied onto the intent, so the opened activity can rebuild the
		// PushMsg.
		click.putExtras(extras);
		if (PMSUtil.getNotificationClickActivityFlagEnable(context) && !TextUtils.isEmpty(PMSUtil.getNotificationClickActivityFlag(context))) {
			// setFlags replaces all flags with the configured decimal number, whereas the default
			// branch adds NEW_TASK and SINGLE_TOP to whatever flags the intent already has.
			click.setFlags(Integer.parseInt(PMSUtil.getNotificationClickActivityFlag(context)));
		} else {
			click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		// Using the notification id as the request code gives each notification its own
		// PendingIntent. With FLAG_UPDATE_CURRENT, a later push with the same id replaces the
		// extras of the earlier one.
		int requestCode = new PushMsg(extras).getNotificationId();
		// FLAG_IMMUTABLE is needed because Android 12 and later reject PendingIntents that state
		// no mutability.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		if (PMSUtil.getNotificationClickActivityUseBackStack(context)) {
			// Adds the parent activities declared for the target, so Back leads to them instead of
			// leaving the app.
			return TaskStackBuilder.create(context).addNextIntentWithParentStack(click).getPendingIntent(requestCode, flags);
		}
		return PendingIntent.getActivity(context, requestCode, click, flags);
	}

	private NotificationCompat.Builder getBaseBuilder(Context context, Bundle extras, boolean isRichPush, boolean hasThumbnail) {
		// Runs on each build, so channels deleted by the user or the system are recreated before
		// posting.
		createNotificationChannel(context);
		PushMsg pushMsg = new PushMsg(extras);
		// The device rings unless ring_flag is exactly "N", so a missing key rings.
		boolean ring = !"N".equals(DataKeyUtil.getDBKey(context, "ring_flag"));

		// Auto-cancel is off for rich pushes, so a tap leaves them in the shade. The large icon is
		// chosen without a picture here; the custom style replaces it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ring ? CHANNEL_ID : CHANNEL_ID_MUTED)
				.setSmallIcon(getSmallIcon(context))
				.setContentTitle(pushMsg.notiTitle)
				.setContentText(pushMsg.notiMsg)
				.setLargeIcon(getLargeIcon(context, null, hasThumbnail))
				.setWhen(DateUtil.getNotificationWhenTime())
				.setPriority(PMSUtil.getNotificationPriority(context))
				.setContentIntent(getClickIntent(context, extras))
				.setAutoCancel(!isRichPush);
		// Passing false always applies the configured colour here, even when colorized custom
		// layouts are used later.
		int color = getColor(context, false);
		if (color != 0) builder.setColor(color);
		// All SDK notifications share one group key, so the system can bundle them.
		if (PMSUtil.isNotificationToGroupable(context)) builder.setGroup("com.drataro.sdk.notification_type");
		return builder;
	}

	public NotificationCompat.Builder getNotificationForTextStyle(Context context, Bundle extras, boolean isRichPush, boolean hasThumbnail) {
		NotificationCompat.Builder builder = getBaseBuilder(context, extras, isRichPush, hasThumbnail);
		if (PMSUtil.isNotificationToExpandable(context)) {
			// The expanded text repeats the message and adds the configured summary line; without
			// the expandable setting, the builder keeps the single-line text.
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(new PushMsg(extras).notiMsg)
					.setSummaryText(PMSUtil.getBigNotiContextMsg(context)));
		}
		return builder;
	}

	public NotificationCompat.Builder getNotificationForBigTextStyle(Context context, Bundle extras, boolean isRichPush, boolean hasThumbnail) {
		return getBaseBuilder(context, extras, isRichPush, hasThumbnail)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(new PushMsg(extras).notiMsg));
	}

	public NotificationCompat.Builder getNotificationForImageStyle(Context context, Bundle extras, Bitmap bitmap, boolean hasThumbnail) {
		return getBaseBuilder(context, extras, false, hasThumbnail)
				.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap)
						.setSummaryText(new PushMsg(extras).notiMsg));
	}

	/**
	 * The caller sets the expanded custom view (see makeLayoutForCustomStyle).
	 */
	public NotificationCompat.Builder getNotificationForCustomTextStyle(Context context, Bundle extras, Bitmap bitmap, boolean isRichPush, boolean hasThumbnail) {
		// Replaces the base large icon with one that can be the push picture itself, when
		// thumbnails are shown.
		return getBaseBuilder(context, extras, isRichPush, hasThumbnail)
				.setLargeIcon(getLargeIcon(context, bitmap, hasThumbnail))
				.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
	}

	/**
	 * Fills the title and text of an expanded custom layout, in the picture's colours when
	 * colorized.
	 */
	public void makeLayoutForCustomStyle(Context context, RemoteViews views, PushMsg msg, int smallIcon, Bitmap largeIcon,
										 boolean colorize, int color, int primaryColor, int secondaryColor, int backgroundColor, boolean expanded) {
		views.setTextViewText(R.id.notification_textview_title, msg.notiTitle);
		views.setTextViewText(R.id.notification_textview_message, msg.notiMsg);
		// Colorized layouts take all three picture-derived colours; otherwise only the title is
		// tinted, and only when a colour is configured.
		if (colorize) {
			views.setTextColor(R.id.notification_textview_title, primaryColor);
			views.setTextColor(R.id.notification_textview_message, secondaryColor);
			views.setInt(R.id.notification_imageview_picture, "setBackgroundColor", backgroundColor);
		} else if (color != 0) {
			views.setTextColor(R.id.notification_textview_title, color);
		}
	}

	public void setPaddingForCustomExpandStyle(Context context, RemoteViews views) {
		// Converts 16 dp to pixels; for example, density 2.75 gives 44 px on the left and right.
		int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
		views.setViewPadding(R.id.notification_textview_title, padding, 0, padding, 0);
		views.setViewPadding(R.id.notification_textview_message, padding, 0, padding, 0);
	}

	public void setBigPictureForCustomExpandStyle(Context context, RemoteViews views, Bitmap bitmap) {
		views.setImageViewBitmap(R.id.notification_imageview_picture, bitmap);
	}
}
