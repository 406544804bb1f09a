package com.drataro.sdk.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.QueueManager;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.NotificationUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.mqtt.RestartReceiver;
import com.drataro.sdk.view.BitmapLruCache;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver implements IPMSConsts {


    //badge
    public static final String BADGE_TYPE_COUNT_INTIME = "pushreceiver.badge.update.countInTime";
    /**
     * Prefs key holding the start, in epoch milliseconds, of the current cancel-counting window; 0
     * means no window has started yet.
     */
    public static final String BADGE_TYPE_TIME = "pushreceiver.badge.type.time";
    /**
     * Action that marks an intent as a badge command; any other action is handled as a push
     * message.
     */
    public static final String BADGE_ACTION = "pushreceiver.badge.action";
    /**
     * Int extra that picks one of the five BADGE_TYPE_* values below; any other value, including
     * the default 0, does nothing.
     */
    public static final String BADGE_TYPE = "pushreceiver.badge.type";
    /**
     * Its type depends on BADGE_TYPE: an int count for UPDATE, a boolean cancel-all flag for
     * CLEAR.
     */
    public static final String BADGE_EXTRA = "pushreceiver.badge.extra";
    public static final int BADGE_TYPE_CANCELED = 1;
    public static final int BADGE_TYPE_CLICKED = 2;
    public static final int BADGE_TYPE_UPDATE = 3;
    public static final int BADGE_TYPE_CLEAR = 4;
    public static final int BADGE_TYPE_INCREASE = 5;
    /**
     * How long, in milliseconds, wakeLockScreen keeps the wake lock before finishRunnable releases
     * it.
     */
    private static final int DEFAULT_SHOWING_TIME = 30*1000;
    /**
     * Assigned at the start of every onReceive; the badge helpers read it, so they only work after
     * that assignment.
     */
    private Prefs prefs;
    private Bitmap mPushImage;
    public static final String NOTIFICATION_GROUP = "com.drataro.sdk.notification_type";
    public static final int NOTIFICATION_SUMMARY_ID = 30000; // 원하는 고유 ID 값으로 설정합니다.

    private static final int START_TASK_TO_FRONT = 2;

    private static final String USE = "Y";

    /**
     * Static, so the last downloaded thumbnail outlives a single receiver instance; it is also
     * handed to PMSUtil.setThumbnailBitmap.
     */
    private static Bitmap thumbnailImage;

    private boolean hasImage = false;
    /**
     * Set when the thumbnail download returns a bitmap; passed to the notification builders and to
     * the rich-push services as EXTRA_KEY_HAS_THUMBNAIL.
     */
    private boolean hasThumbnail = false;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * receiver; used only to schedule the wake-lock release.
     */
    private final Handler mFinishHandler = new Handler();
    /**
     * Kept in a field so finishRunnable can release the same lock that wakeLockScreen acquired.
     */
    private PowerManager.WakeLock wl;
    private PowerManager pm;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        CLog.i("onReceive() -> " + intent.toString());
        // Must come before any badge helper runs, since increase, decrease and update all read or
        // write this prefs field.
        prefs = new Prefs(context);
        mPushImage = null;
        if (BADGE_ACTION.equals(intent.getAction())) {
            int type = intent.getIntExtra(BADGE_TYPE, 0);
            // Throttles cancel events. If less than 5000 ms has passed since the window start,
            // each cancel decrements the badge and is counted. Once more than 40 have been
            // counted, the badge is cleared to 0 and the window restarts. Example: window start
            // 10000, now 12000, count 41 gives a clear and count 0; with count 10 it gives a
            // decrement and count 11. After 5000 ms or more, it decrements and opens a new window
            // with count 0.
            if (type == BADGE_TYPE_CANCELED) {
                //cancel
                long lastTime = prefs.getLong(BADGE_TYPE_TIME);
                long currentTime = (new Date()).getTime();
                int cntInTime = prefs.getInt(BADGE_TYPE_COUNT_INTIME);
                // First cancel ever seen: opens the window and counts this cancel as 1.
                if(lastTime == 0){
                    //prevent first update badge before init time
                    prefs.putLong(BADGE_TYPE_TIME,currentTime);
                    prefs.putInt(BADGE_TYPE_COUNT_INTIME,cntInTime+1);
                    decreaseLauncherBadge(context);
                }else{
                    if(currentTime - lastTime < 5000){
                        if(cntInTime > 40){
                            clearLauncherBadge(context, false);//clear badge
                            prefs.putLong(BADGE_TYPE_TIME,currentTime);//update last time
                            prefs.putInt(BADGE_TYPE_COUNT_INTIME,0);//reset count in time
                        }else{
                            // update badge
                            decreaseLauncherBadge(context);
                            //increase count in time
                            prefs.putInt(BADGE_TYPE_COUNT_INTIME,cntInTime+1);
                        }
                    }else{
                        // update badge
                        decreaseLauncherBadge(context);
                        prefs.putLong(BADGE_TYPE_TIME,currentTime);//update last time
                        prefs.putInt(BADGE_TYPE_COUNT_INTIME,0);//reset count in time
                    }
                }
            } else if (type == BADGE_TYPE_CLICKED) {
                //clicked
                if (!TextUtils.isEmpty(PMSUtil.getNotificationClickActivityClass(context)))
                    sendToNotificationClickListener(context, intent.getExtras());
                // Decrements only for plain notifications; checkCategory sets richPushType to "A"
                // or "S" for service-driven ones, so those leave the badge alone.
                if (TextUtils.isEmpty(intent.getStringExtra("richPushType"))) {
                    decreaseLauncherBadge(context);
                }
            } else if (type == BADGE_TYPE_UPDATE) {
                // update
                int cnt = intent.getIntExtra(BADGE_EXTRA, 0);
                // Sets an exact count; a missing extra means 0.
                updateLauncherBadge(context, cnt);
            } else if (type == BADGE_TYPE_CLEAR) {
                // clear all update
                boolean cancel = intent.getBooleanExtra(BADGE_EXTRA, false);
                // When true, all of this app's notifications are also cancelled, not just the
                // badge reset.
                clearLauncherBadge(context, cancel);
            } else if (type == BADGE_TYPE_INCREASE) {
                // increase 1
                increaseLauncherBadge(context);
            }
        } else {
            // Parses the MQTT string extra as JSON and merges it into the extras; if it is missing
            // or not JSON, the error is logged and the intent's existing extras are used
            // unchanged.
            try {
                String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
                CLog.i("onReceive() message : " + message);
                JSONObject jsonObject = new JSONObject(message);
                Bundle extras = PMSUtil.jsonToBundle(jsonObject);
                intent.putExtras(extras);
            } catch (Exception e) {
                CLog.e(e.getMessage());
            }

            // Logging only: the source action does not change how the message is handled
            // afterwards.
            if ("org.mosquitto.android.mqtt.MSGRECVD".equals(intent.getAction())) {
                CLog.i("onReceive:receive from private server");
            } else if ("com.baidu.push.intent.RECEIVE".equals(intent.getAction())) {
                CLog.i("onReceive:receive from baidu");
            }

            // Processing continues only when the interceptor allows it, or when none is
            // configured.
            if (interceptMessage(context, intent.getExtras())) {
                onPushMessage(context, intent);
            }
        }
    }

    /**
     * Returns false only when a configured interceptor's showNotification() returns false. It
     * returns true when no class is set, when the class is not a declared receiver, or when
     * instantiation throws IllegalAccess or Instantiation exceptions.
     */
    private boolean interceptMessage(Context context, Bundle extras) {
        String action = PMSUtil.getNotificationInterceptorAction(context);
        String clsName = PMSUtil.getNotificationInterceptorClass(context);

        if (TextUtils.isEmpty(clsName)) return true;

        if (PMSUtil.isDeclaredBroadcastReceiver(context, clsName)) {
            Intent innerIntent = null;
            Class<?> cls = null;
            try {
                // The same class is both the target of the intent and instantiated directly below;
                // its onReceive is called in-process and synchronously, not delivered as a
                // broadcast.
                cls = Class.forName(clsName);
                innerIntent = new Intent(context, cls).putExtras(extras);
                innerIntent.setAction(action);
            } catch (ClassNotFoundException e) {
                CLog.i("NotificationInterceptor is not set or cannot found (" + clsName + ")");
            }

            // Falls back to an implicit intent carrying only the action.
            if (innerIntent == null) {
                CLog.d("innerIntent == null");
                innerIntent = new Intent(action).putExtras(extras);
            }

            try {
                // newInstance needs an accessible no-argument constructor; the cast requires the
                // class to implement NotificationInterceptor.
                NotificationInterceptor interceptor = (NotificationInterceptor) cls.newInstance();
                interceptor.onReceive(context, innerIntent);

                boolean showNotification = interceptor.showNotification();
                if (!showNotification) {
                    CLog.i("Notification won't be notified because NotificationInterceptor#showNotification() return false");
                }
                return showNotification;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            CLog.w("you must declare " + clsName + " on your AndroidManifest.xml first");
        }
        return true;
    }

    private void onPushMessage(final Context context, final Intent intent) {
        final Bundle extras = intent.getExtras();

        // Gives each message a time-based ID; checkCategory later overwrites it with a fixed value
        // for rich-push services.
        extras.putInt("notificationId",
                getNotificationId()); // set notification id

        //로깅을 위한 푸쉬정보 객체
        final PushMsg pushMsg = new PushMsg(extras);
        CLog.d("onPushMessage pushMsg : " + pushMsg);


        // The listener broadcast happens before the validity, duplicate and noti_flag checks, so
        // the listener also receives messages that are later dropped.
        String action = PMSUtil.getNotificationEventListenerAction(context);
        String clsName = PMSUtil.getNotificationEventListenerClass(context);

        //Push 수신 리스너 로직
        if (!TextUtils.isEmpty(clsName)) {
            if (PMSUtil.isDeclaredBroadcastReceiver(context, clsName)) {
                Intent innerIntent = null;
                try {

                    Class<?> cls = Class.forName(clsName);
                    innerIntent = new Intent(context, cls)
                            .putExtras(extras);
                    innerIntent.setAction(action);

                } catch (ClassNotFoundException e) {
                    CLog.i("cannot found (" + clsName + ")");
                }

                if (innerIntent == null)
                    innerIntent = new Intent(action).putExtras(extras);

                if(innerIntent != null) {
                    // Adds the app's package name as a category; an implicit intent only matches
                    // intent filters that declare every category it carries.
                    innerIntent.addCategory(context.getPackageName());

                    context.sendBroadcast(innerIntent);
                }
            } else {
                CLog.w("you must declare " + clsName + " on your AndroidManifest.xml first");
            }
        }

        // All four fields must be non-empty for a notification; this also guarantees msgType is
        // set for showPopup.
        if (StringUtil.isEmpty(pushMsg.msgId) || StringUtil.isEmpty(pushMsg.notiTitle) || StringUtil.isEmpty(pushMsg.notiMsg) || StringUtil.isEmpty(pushMsg.msgType)) {
            CLog.i("msgId or notiTitle or notiMsg or msgType is null");
            // When both the MQTT and private flags are "Y", an incomplete message sends an
            // MQTT.FORCE_START broadcast to RestartReceiver before the message is dropped.
            if ("Y".equals(PMSUtil.getMQTTFlag(context)) && "Y".equals(PMSUtil.getPrivateFlag(context))) {
                Intent restart = new Intent(context, RestartReceiver.class);
                restart.setAction("MQTT.FORCE_START");
                context.sendBroadcast(restart);
            }
            return;
        }

        // A msgId already stored in PMSDB stops processing, so redelivered messages are not shown
        // twice.
        if (PMSDB.getInstance(context).isDuplicateMsg(pushMsg.msgId)) {

            CLog.i("already exist msg");
            return;
        }

        CLog.i("NOTI FLAG : " + DataKeyUtil.getDBKey(context, "noti_flag"));

        // Only an explicit "N" blocks; an empty or any other value lets the notification through.
        if ("N".equals(DataKeyUtil.getDBKey(context, "noti_flag"))) {
            CLog.w("NotiFlag is N, notification won't be shown.");
            return;
        }



        //이미지 여부 체크
        checkHasImage(context, extras);


    }

    /**
     * For an image push, loads notiImg with Volley. A bitmap sets hasImage and moves on; an error
     * moves on without an image. A non-image push goes straight to the thumbnail step.
     */
    private void checkHasImage(final Context context, final Bundle extras) {
        if (isImagePush(extras)) {
            try {
                final RequestQueue queue = QueueManager.getInstance().getRequestQueueForApplication();
                // A new BitmapLruCache is built on each call, so cached bitmaps are not shared
                // between messages.
                final ImageLoader imageLoader = new ImageLoader(queue, new BitmapLruCache());
                imageLoader.get(extras.getString("notiImg"), new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        // Volley's ImageLoader calls onResponse right away with a null bitmap when
                        // the image is not cached, then again when it arrives; the null check
                        // skips the first call so the chain moves on only once.
                        if (response != null && response.getBitmap() != null) {
                            hasImage = true;
                            mPushImage = response.getBitmap();
                            checkHasThumbnailImage(context, extras);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CLog.e("onErrorResponse:" + APIManager.getInstance(context).getVolleyErrorMessage(error));
                        checkHasThumbnailImage(context, extras);
                    }
                });
            } catch (Exception e) {
                // If building the request throws, the exception is logged and the chain ends with
                // no notification.
                CLog.e(e.getMessage());
            }
        } else {
            checkHasThumbnailImage(context, extras);
        }
    }

    /**
     * Same pattern as checkHasImage, for the optional thumbnail URL; with no URL it goes straight
     * to checkCategory.
     */
    private void checkHasThumbnailImage(final Context context, final Bundle extras) {
        String thumbnailUrl = extras.getString("thumbnail");
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            try {
                final RequestQueue queue = QueueManager.getInstance().getRequestQueueForApplication();
                final ImageLoader imageLoader = new ImageLoader(queue, new BitmapLruCache());
                imageLoader.get(thumbnailUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        if (response != null && response.getBitmap() != null) {
                            hasThumbnail = true;
                            thumbnailImage = response.getBitmap();
                            // The thumbnail is also stored through PMSUtil, apart from the
                            // hasThumbnail flag passed on.
                            PMSUtil.setThumbnailBitmap(context, thumbnailImage);
                            checkCategory(context, extras);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CLog.e("onErrorResponse:" + APIManager.getInstance(context).getVolleyErrorMessage(error));
                        checkCategory(context, extras);
                    }
                });
            } catch (Exception e) {
                CLog.e(e.getMessage());
            }
        } else {
            checkCategory(context, extras);
        }
    }

    private void checkCategory(final Context context, final Bundle extras) {

        PushMsg pushMsg = new PushMsg(extras);
        String category = pushMsg.category;
        if (!TextUtils.isEmpty(category)) {
            if ("A".equals(category)) {
                if (!(NotificationUtil.getInstance().hasForegroundServicePermission(context) && NotificationUtil.getInstance().hasForegroundServiceSpecialUsePermission(context))) {
                    CLog.e("If you want to use NotificationAnimatedService, you must declare FOREGROUND_SERVICE permission in AndroidManifest.xml");
                    checkStyle(context, extras);
                    return;
                }
                Intent description = new Intent(context, NotificationAnimatedService.class);

                extras.putInt("notificationId", 236);    // 1. modify NotificationId
                extras.putString("richPushType", "A");    // 2. add category key that NotificationAnimatedService will recognize
                // Tells the service whether a thumbnail bitmap was loaded.
                extras.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
                description.putExtras(extras);

                description.setAction("NotificationAnimatedService.ACTION_START");
                // From API 26, a background start needs startForegroundService, and the started
                // service must then promote itself to the foreground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(description);
                } else {
                    context.startService(description);
                }
                // In non-stackable mode, existing notifications are cancelled and the badge
                // cleared before the service shows its own.
                if (!PMSUtil.isNotificationToStackable(context)) {
                    clearLauncherBadge(context, true);
                }
            } else if ("S".equals(category)) {
                if (!(NotificationUtil.getInstance().hasForegroundServicePermission(context) && NotificationUtil.getInstance().hasForegroundServiceSpecialUsePermission(context))) {
                    CLog.e("If you want to use NotificationSlideService, you must declare FOREGROUND_SERVICE permission in AndroidManifest.xml");
                    checkStyle(context, extras);
                    return;
                }

                Intent description = new Intent(context, NotificationSlideService.class);

                extras.putInt("notificationId", 235);    // 1. modify NotificationId
                extras.putString("richPushType", "S");    // 2. add category key that NotificationSlideService will recognize
                extras.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
                description.putExtras(extras);

                description.setAction("NotificationSlideService.ACTION_START");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(description);
                } else {
                    context.startService(description);
                }

                if (!PMSUtil.isNotificationToStackable(context)) {
                    clearLauncherBadge(context, true);
                }
            } else {
                checkStyle(context, extras);
            }
        } else {
            checkStyle(context, extras);
        }
    }

    private void checkStyle(final Context context, final Bundle extras) {
        new PushMsg(extras);
        // Image style is used only when the image download succeeded; otherwise text style, with
        // false passed as its third argument.
        if (hasImage) {
            showNotification(context, extras, NotificationUtil.getInstance().getNotificationForImageStyle(context, extras, mPushImage
                    , hasThumbnail).build());
        } else {
            showNotification(context, extras, NotificationUtil.getInstance().getNotificationForTextStyle(context, extras, false
                    , hasThumbnail).build());
        }
    }

    /**
     * In non-stackable mode, all earlier notifications are cancelled and the badge reset first, so
     * only the newest remains. Then it notifies, increments the badge and runs the post-notify
     * steps. Example: with badge 3 before API 26 and auto update on, the badge ends at 1.
     */
    private void showNotification(final Context context, final Bundle extras, Notification notification) {
        PushMsg pushMsg = new PushMsg(extras);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (!PMSUtil.isNotificationToStackable(context)) {
            clearLauncherBadge(context, true);
        }

        notificationManager.notify(pushMsg.getNotificationId(), notification);
        increaseLauncherBadge(context);
        doAfterNotificationNotified(context, extras);
    }

    /**
     * <p>
     * 노티 등록후 진행되는 로직
     * <p>
     * <ul>
     * <li> db 처리
     * <li> 팝업 액티비티 표시
     * <li> 화면 깨우기
     * </ul>
     *
     * @param context
     * @param extras
     */
    public void doAfterNotificationNotified(final Context context, final Bundle extras) {

        // Post-notify steps run in this order: optional screen wake, popup when alert_flag allows
        // it, then insert of a DB row keyed by the "i" extra.
        if (PMSUtil.isWakeLockScreen(context)) {
            wakeLockScreen(context);
        }

        CLog.i("ALERT FLAG : " + DataKeyUtil.getDBKey(context, "alert_flag"));

        // An alert_flag of "Y" or empty shows the popup; any other value suppresses it.
        if ("Y".equals(DataKeyUtil.getDBKey(context, "alert_flag"))
                || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "alert_flag"))) {
            showPopup(context, extras);
        }

        //[JSON to DB]
        insertMsgToDB(PMSDB.getInstance(context), extras.getString("i"));

    }

    /**
     * <p>
     * 푸시 노티 클릭 이벤트 핸들러 전달
     *
     * @param context
     * @param extras
     */
    private void sendToNotificationClickListener(final Context context, final Bundle extras) {
        // Same resolution pattern as the event listener in onPushMessage, but no package category
        // is added to the intent.
        String action = PMSUtil.getNotificationClickListenerAction(context);
        String clsName = PMSUtil.getNotificationClickListenerClass(context);
        //Push 클릭 이벤트 리스너 로직
        if (!TextUtils.isEmpty(clsName)) {
            if (PMSUtil.isDeclaredBroadcastReceiver(context, clsName)) {
                Intent clickIntent = null;
                try {

                    Class<?> cls = Class.forName(clsName);
                    clickIntent = new Intent(context, cls)
                            .putExtras(extras);
                    clickIntent.setAction(action);

                } catch (ClassNotFoundException e) {
                    CLog.i("cannot found (" + clsName + ")");
                }

                // Falls back to an implicit intent with only the action, which is still broadcast.
                if (clickIntent == null)
                    clickIntent = new Intent(action).putExtras(extras);

                //푸시의 클릭 이벤트리스너 실행
                CLog.i("sendClickEvent " + clickIntent.toString());
                context.sendBroadcast(clickIntent);

            } else {
                CLog.e("you must declare " + clsName + " on your AndroidManifest.xml first");
            }
        }
    }

    private void showPopup(final Context context, final Bundle extras) {
        try {
            PushMsg pushMsg = new PushMsg(extras);
            // When toast mode is on, type "T" messages show a short toast instead of the popup
            // activity; msgType is non-empty because onPushMessage rejected messages without it.
            if (PMSUtil.getNotiOrPopup(context) && pushMsg.msgType.equals("T")) {
                Toast toast = Toast.makeText(context, pushMsg.notiMsg, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            //process push popup activity
            String clsName = PMSUtil.getPopupActivity(context);
            // No popup activity configured means no popup.
            if (StringUtil.isEmpty(clsName))
                return;

            Class<?> cls;
            try {
                cls = Class.forName(clsName);
            } catch (ClassNotFoundException e) {
                CLog.i("PopupActivity is not set or cannot found (" + clsName + ")");
                return;
            }

            CLog.i("pushPopupActivity :" + clsName);

            Intent pushPopup = new Intent(context, cls);
            // NEW_TASK is required to start an activity from a non-activity context; NO_HISTORY
            // drops the popup from the back stack once the user leaves it; with MULTIPLE_TASK a
            // new task is always created.
            pushPopup.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            pushPopup.putExtras(extras);

            //팝업 표시
            if (!PMSUtil.isShowPopupActivityWhenForeground(context)) {
                context.startActivity(pushPopup);
            } else {
                if (isOtherApp(context)) {
                    context.startActivity(pushPopup);
                }
            }
        } catch (Exception e) {
            // Any failure while building or starting the popup is logged, and the popup is
            // skipped.
            CLog.e(e.getMessage());
        }
    }

    /**
     * Returns false while the keyguard is locked. Otherwise it looks for a foreground process
     * whose processState, read by reflection, matches. It returns true when that process name
     * contains "launcher" or "locker", equals one of a few listed package names, or equals this
     * app's own package.
     */
    private boolean isOtherApp(final Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // API 28 and later use isKeyguardLocked; older versions use inKeyguardRestrictedInputMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (km.isKeyguardLocked()) {
                CLog.d("screen is locked");
                return false;
            } else {
                CLog.d("screen is unlocked");
            }
        } else {
            if (km.inKeyguardRestrictedInputMode()) {
                CLog.d("screen is locked");
                return false;
            } else {
                CLog.d("screen is unlocked");
            }

        }

        String currentProcessName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Field field = null;
        try {
            // If the processState field cannot be found, field stays null, the loop below matches
            // nothing and the method returns false.
            field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (NoSuchFieldException e) {
            CLog.e(e.getMessage());
        }

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo foregroundApp = null;

        for (ActivityManager.RunningAppProcessInfo app : runningAppProcessInfoList) {
            // Only IMPORTANCE_FOREGROUND processes are checked, and the first one with a matching
            // state wins.
            if (field != null && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Integer state = null;
                try {
                    state = field.getInt(app);
                } catch (IllegalAccessException e) {
                    CLog.e(e.getMessage());
                } catch (IllegalArgumentException e) {
                    CLog.e(e.getMessage());
                }
                // 2 : process state of the top activity
                if (state != null && state == 2) {
                    foregroundApp = app;
                    break;
                }
            }

        }
        // no process known to hold the top activity: this app is not in the foreground
        if (foregroundApp == null) return false;
        currentProcessName = foregroundApp.processName;
        CLog.e("TOP Activity : " + currentProcessName);
        // A case-insensitive substring match, so any process name containing "launcher" counts.
        if (currentProcessName.toLowerCase().indexOf("launcher") != -1) {
            return true;
        }
        if (currentProcessName.toLowerCase().indexOf("locker") != -1) {
            return true;
        }
        if (currentProcessName.equals("com.google.android.googlequicksearchbox")) {
            return true;
        }
        if (currentProcessName.equals("com.cashslide")) {
            return true;
        }
        if (currentProcessName.equals("com.kakao.home")) {
            return true;
        }
        if (currentProcessName.equals(context.getPackageName())) return true;
        return false;
    }

    /**
     * 새로운 사진이 등록된 푸시 여부를 반환
     *
     * @param extras
     * @return
     */
    private boolean isImagePush(final Bundle extras) {
        try {
            //버전이 노티피케이션을 지원하지 않는가?
            if (!PhoneState.isNotificationNewStyle())
                throw new Exception("wrong os version");

            //이미지가 존재하는가?
            String url = extras.getString("notiImg");
            CLog.i("notiImg:" + url);
            if (url == null || "".equals(url) || url.indexOf("http") == -1)
                throw new Exception("no image type");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * <p>
     * 노티피케이션 아이디 반환
     *
     * @return
     */
    public int getNotificationId() {
        // The modulo keeps the value in 0..2147483646. Example: 5,000,000,000 ms minus 2 ×
        // 2,147,483,647 gives ID 705,032,706. IDs change every millisecond.
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    /**
     * <p>
     * 런처 배지 카운트 0으로 초기화
     */
    private void clearLauncherBadge(final Context context, boolean isCancelled) {
        // cancelAll removes every notification posted by this app, not only push ones.
        if (isCancelled) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        updateLauncherBadge(context, 0);
    }

    /**
     * <p>
     * 런처 배지 카운트 1씩 증가
     */
    private void increaseLauncherBadge(final Context context) {

        // Runs only when auto update is enabled; the count lives in Prefs under pref_badge_count
        // and defaults to 0.
        if (PMSUtil.isLauncherBadgeAutoUpdateEnabled(context)) {
            int cnt = prefs.getInt("pref_badge_count", 0);
            updateLauncherBadge(context, cnt + 1);
        }
    }

    /**
     * <p>
     * 런처 배지 카운트 1씩 감소
     */
    private void decreaseLauncherBadge(final Context context) {

        if (PMSUtil.isLauncherBadgeAutoUpdateEnabled(context)) {
            int cnt = prefs.getInt("pref_badge_count", 0);
            // Never goes below 0: a stored 0 stays 0.
            if (cnt > 0)
                updateLauncherBadge(context, cnt - 1);
            else
                updateLauncherBadge(context, 0);
        }
    }

    /**
     * <p>
     * 런처 배지 카운트 설정
     * <p>
     * <ul>
     * <li>0~
     * </ul>
     */
    private void updateLauncherBadge(final Context context, int count) {
        // Runs only when launcher badges are enabled. On API 26 and later, count is forced to 0
        // before it is stored and broadcast, so the stored count never grows there. Example:
        // stored 0, increase asks for 1, and 0 is written.
        if (PMSUtil.isLauncherBadgeEnabled(context)) {
            //Android O based navigation bar notification badge display
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                count = 0;
            }
            prefs.putInt("pref_badge_count", count);

            // The launch activity's component supplies the package and class extras; without a
            // launch intent nothing is broadcast, but the count has already been saved.
            Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

            if (launcherIntent != null) {
                ComponentName componentName = launcherIntent.getComponent();
                // Launchers that listen for this badge-update action read the package, class and
                // count extras from it.
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count_package_name", componentName.getPackageName()); //sender package name (broadcast-sender)
                intent.putExtra("badge_count_class_name", componentName.getClassName()); //sender activity name (broadcast-sender)
                intent.putExtra("badge_count", count); //count

                CLog.d("badge : " + count + " package : " + componentName.getPackageName() + " class : " + componentName.getClassName());

                context.sendBroadcast(new Intent(intent));
            }
        }
    }

    /**
     * MSG테이블에 쌓기
     *
     * @param pmsDB
     * @param msgId
     */
    private void insertMsgToDB(final PMSDB pmsDB, final String msgId) {

        CLog.i("msg inserted");

        // Only msgId and these fixed read, delete, group and expiry values are set on the stored
        // row.
        Msg msg = new Msg();

        msg.readYn = "N"; // 읽지 않은 상태
        msg.delYn = "N"; // 삭제 하지 않은 상태

        msg.msgGrpCd = "999999"; // 메시지 그룹 코드는 999999 로 임의지정 하기로 한다.
        msg.expireDate = "0"; // 만료일은 0 으로 임의 지정한다.

        msg.msgId = msgId;

        pmsDB.insertMsg(msg);
    }

    /**
     * SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired. The lock
     * is acquired only if the screen is off, then released after DEFAULT_SHOWING_TIME. If the
     * screen is already on, the lock is created but never acquired.
     */
    private void wakeLockScreen(final Context context) {
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:tag");

        if (!pm.isScreenOn()) {
            wl.acquire();
            mFinishHandler.postDelayed(finishRunnable, DEFAULT_SHOWING_TIME);
        }
    }

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // The isHeld check keeps release from throwing when the lock was never acquired or was
            // already released.
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
        }
    };

}
