/*
 * Shows a push notification whose expanded view plays the payload's images as animation frames,
 * running as a foreground service. onStartCommand parses image URLs from the payload's contents
 * JSON, loads the first image through a Volley RequestQueue, draws it with a play button, and then
 * prefetches the other images into cashedResource. Tapping play sends ACTION_PAUSE_OR_START back
 * here, which starts an AnimatedThread. That thread advances the shared position and posts
 * messages to UpdateNotificationHandler, which redraws the notification under the same ID with the
 * cached bitmap at that position. Playback ends by itself when the position wraps to the first
 * frame, or when paused; stop and delete end the service, and onDestroy tears down the thread,
 * handler, caches and queue.
 */
package com.drataro.sdk.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.drataro.sdk.R;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.QueueManager;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.MediaNotificationUtil;
import com.drataro.sdk.common.util.NotificationUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.view.BitmapLruCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAnimatedService extends BaseNotificationService {
    /**
     * Actions that reach this service from callers and from the notification's PendingIntents;
     * each is the class's simple name plus a suffix.
     */
    public static final String ACTION_START = NotificationAnimatedService.class.getSimpleName() + ".ACTION_START";
    public static final String ACTION_STOP = NotificationAnimatedService.class.getSimpleName() + ".ACTION_STOP";
    public static final String ACTION_PAUSE_OR_START = NotificationAnimatedService.class.getSimpleName() + ".ACTION_PAUSE_OR_START";
    public static final String ACTION_DELETE = NotificationAnimatedService.class.getSimpleName() + ".ACTION_DELETE";

    /**
     * One ID is used for startForeground and for every frame redraw, so each redraw replaces the
     * same notification.
     */
    public static final int NOTIFICATION_ID = 236;
    /**
     * Used as a Message what value; at 237 it stays clear of the handler codes 1 to 4.
     */
    public static final int HANDLER_ID = NOTIFICATION_ID + 1;

    /**
     * Read on every start command; when the start intent carried it, the pause, stop and delete
     * intents copy the whole payload bundle, so the flag comes back with them too.
     */
    public static final String EXTRA_KEY_HAS_THUMBNAIL = "EXTRA_KEY_HAS_THUMBNAIL";

    /**
     * Distinct request codes keep the stop, pause and delete PendingIntents apart.
     */
    public static final int REQUEST_CODE_STOP = 2;
    public static final int REQUEST_CODE_PAUSE = 3;
    public static final int REQUEST_CODE_DELETE = 4;

    /**
     * In milliseconds, since AnimatedThread passes the delay to Thread.sleep.
     */
    private final long DEFAULT_FRAME_DELAY_TIME = 1000;
    private RequestQueue requestQueue;
    private List<String> imageUrlList;

    /**
     * Downloaded bitmaps keyed by URL; filled by the Volley listeners and read by AnimatedThread,
     * the handler and the configuration callback to pick the bitmap for a frame.
     */
    private HashMap<String, Bitmap> cashedResource;
    /**
     * Index into imageUrlList of the frame on screen; written by AnimatedThread and onStartCommand
     * and read by the handler at redraw time, so a redraw shows whatever index is current when its
     * message is handled.
     */
    private int position;
    private long frameDelayTime;

    /**
     * Static, so each onCreate replaces it and onDestroy clears it; the handler itself holds the
     * service only weakly.
     */
    private static UpdateNotificationHandler updateNotificationHandler;
    private AnimatedThread animateThread;

    /**
     * True while AnimatedThread is stepping frames; notifyNotificationWithImage hides the play
     * button while this is set.
     */
    private boolean isPlaying;
    private boolean isShowPlayButton;
    private Bundle payloadBundle;
    private boolean hasThumbnail = false;
    /**
     * Set once the first START is accepted; a later START on the same instance then restarts the
     * service with the new payload.
     */
    private boolean isRunning = false;

    private ComponentCallbacks componentCallbacks;

    public NotificationAnimatedService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        cashedResource = new HashMap<String, Bitmap>();
        imageUrlList = new ArrayList<String>();
        // Created in onCreate, so it is bound to the looper of the thread running service
        // callbacks and its messages are handled there, not on AnimatedThread.
        updateNotificationHandler = new UpdateNotificationHandler(this);

        isPlaying = false;
        isShowPlayButton = true;

        position = 0;
        // Started here and stopped in onDestroy after all its requests are cancelled.
        requestQueue = QueueManager.getInstance().getNewRequestQueue(4);
        requestQueue.start();

        // Badge broadcast to PushReceiver; onDestroy sends the matching one, so the pair fires
        // once per service instance.
        sendEventForIncreaseLauncherBadge();

        addComponentCallbacks();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Evaluated before the null check, so a null intent leaves hasThumbnail false.
        hasThumbnail = intent != null && intent.getBooleanExtra(EXTRA_KEY_HAS_THUMBNAIL, false);

        // A command with no intent, no action or no extras cannot be served and ends the service.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        CLog.d("NotificationAnimatedService startId : " + startId + " action : " + action);

        // A second START on a running instance does not merge into it: this instance stops and the
        // new payload is handed to PushReceiver through the restart event, before the new payload
        // can replace the pictures the running animation plays.
        if (ACTION_START.equals(action) && isRunning) {
            stopSelf();
            sendRestartServiceEventToPushReceiver(getApplicationContext(), intent.getExtras());
            return START_NOT_STICKY;
        }

        // Every accepted command, including ACTION_PAUSE_OR_START, replaces payloadBundle and
        // rebuilds the URL list from its own extras.
        payloadBundle = intent.getExtras();
        PushMsg pushMsg = new PushMsg(payloadBundle);
        imageUrlList = getImageUrlList(pushMsg);

        // With no images there is nothing to animate, whatever the action.
        if (imageUrlList.size() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Recomputed on every accepted command from the payload's delay text; getFrameDelayTime
        // applies the clamp.
        frameDelayTime = getFrameDelayTime(pushMsg.frameDelayTime);

        if (ACTION_START.equals(action)) {
            final PushReceiver receiver = new PushReceiver();
            // PushReceiver is told the notification was posted before any image has loaded.
            receiver.doAfterNotificationNotified(getApplicationContext(), payloadBundle);

            isRunning = true;

            // On Android O and later the service goes foreground at once with a big-text
            // notification instead of waiting on the network; the image notification later
            // replaces it under the same ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notifyNotificationForStartForegroundService(payloadBundle);
            }

            // A START always begins at index 0, the copy of the first image that also ends each
            // playback cycle.
            position = 0;
            final String imageUrl = imageUrlList.get(position);
            Bitmap bitmap = getImageInCashedResource(imageUrl);

            // On a cache miss the first image is fetched first; only after it arrives is the
            // notification drawn and the remaining images requested, so prefetching never starts
            // before the first frame is cached.
            if (bitmap == null) {
                ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
                imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                        if (container == null)
                            return;

                        if (container.getBitmap() == null)
                            return;

                        Bitmap bitmap = container.getBitmap();
                        CLog.d("action_start image 0 is cashed " + imageUrl);
                        cashedResource.put(imageUrl, bitmap);
                        // Passing true makes this draw call startForeground; later redraws from
                        // the handler pass false and only notify.
                        notifyNotificationWithImage(bitmap, true, payloadBundle);
                        requestImageList(imageUrlList);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CLog.e("onErrorResponse:" + APIManager.getInstance(getApplicationContext()).getVolleyErrorMessage(error));
                        // Without the first frame there is nothing to show, so a failed first
                        // download ends the service.
                        stopSelf();
                    }
                });
            } else {
                // Already cached, so the frame is drawn at once; no prefetch is started on this
                // path.
                notifyNotificationWithImage(bitmap, true, payloadBundle);
            }
        } else if (ACTION_PAUSE_OR_START.equals(action)) {
            // Pausing interrupts the thread and sends SWAP; because isPlaying is already false,
            // the redraw of the current frame shows the play button again.
            if (isPlaying) {
                isPlaying = false;
                stopAnimatedThread();
                sendMessageToHandler(updateNotificationHandler, UpdateNotificationHandler.HANDLER_CODE_SWAP);
            } else {
                isPlaying = true;
                // Resuming starts a new thread from the current position; its first NEXT message
                // redraws with the play button hidden.
                startAnimatedThread();
            }
        } else if (ACTION_STOP.equals(action) || ACTION_DELETE.equals(action)) {
            stopSelf();
        } else {
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CLog.d("NotificationAnimatedService onDestroy()");

        // Sent before payloadBundle is cleared below, so the broadcast still carries the payload
        // extras.
        sendEventForDecreaseLauncherBadge();

        removeComponentCallbacks();

        // The interrupt wakes the thread from its sleep, and the nulled field is also checked at
        // the top of its loop.
        if (animateThread != null) {
            if (!animateThread.isInterrupted()) {
                animateThread.interrupt();
            }
            animateThread = null;
        }

        // A last HANDLER_ID message is posted before the static reference is dropped; the next
        // onCreate makes a new handler.
        if (updateNotificationHandler != null) {
            updateNotificationHandler.sendEmptyMessage(HANDLER_ID);
            updateNotificationHandler = null;
        }

        if (imageUrlList != null) {
            imageUrlList.clear();
            imageUrlList = null;
        }

        if (cashedResource != null) {
            cashedResource.clear();
            cashedResource = null;
        }

        if (payloadBundle != null) {
            payloadBundle.clear();
            payloadBundle = null;
        }

        if (requestQueue != null) {
            // The filter accepts every request, so all pending image downloads are cancelled
            // before the queue stops.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }

        isPlaying = false;
        isShowPlayButton = false;
        isRunning = false;
        // Passing true also removes the notification from the shade.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Rebuilds imageUrlList from the contents JSON, whose img value is parsed as a JSON array of
     * URLs. For img [a, b, c] the result is [a, a, b, c]: index 0 is the resting frame and
     * AnimatedThread plays indices 1 to 3, so a is shown as the first animated frame before the
     * wrap back to 0 ends the cycle.
     */
    private List<String> getImageUrlList(final PushMsg pushMsg) {
        if (imageUrlList == null) {
            imageUrlList = new ArrayList<String>();
        }

        // The same list object is cleared and refilled, so every holder of it sees the new URLs.
        imageUrlList.clear();

        String contents = pushMsg.contents;

        // Empty contents, a missing or empty img value, or an empty array all return an empty
        // list, which makes onStartCommand stop the service; a missing img key throws and lands in
        // the catch with nothing added.
        if (TextUtils.isEmpty(contents)) {
            return imageUrlList;
        }

        try {
            JSONObject contentObject = new JSONObject(contents);
            String animatedImgJSON = contentObject.getString("img");

            if (TextUtils.isEmpty(animatedImgJSON)) {
                return imageUrlList;
            }

            JSONArray array = new JSONArray(animatedImgJSON);

            if (array.length() == 0) {
                return imageUrlList;
            }

            // the first image is listed once more ahead of the full list
            imageUrlList.add(array.getString(0));

            for (int i = 0; i < array.length(); i++) {
                String imageUrl = array.getString(i);
                imageUrlList.add(imageUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imageUrlList;
    }

    /**
     * Starts one download for each URL that is non-empty and not yet cached; each success adds the
     * bitmap to cashedResource, where AnimatedThread can play it.
     */
    private void requestImageList(final List<String> imageUrlList) {
        for (int i = 0; i < imageUrlList.size(); i++) {
            final int finalIndex = i;
            final String url = imageUrlList.get(i);

            if (TextUtils.isEmpty(url)) {
                continue;
            }

            if (cashedResource.containsKey(url)) {
                continue;
            }

            ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                    if (container == null)
                        return;

                    if (container.getBitmap() == null)
                        return;

                    Bitmap bitmap = container.getBitmap();
                    CLog.d("requestImageList() image " + finalIndex + " loading is complete " + url);
                    // A frame becomes playable only once its bitmap is stored here.
                    cashedResource.put(url, bitmap);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed image is only logged; it stays uncached, AnimatedThread skips it,
                    // and the handler's interrupt case may request it again.
                    CLog.e("onErrorResponse:" + APIManager.getInstance(getApplicationContext()).getVolleyErrorMessage(error));
                }
            });
        }
    }

    /**
     * Parses the payload's delay text as milliseconds and clamps it to at least 250. For example,
     * "500" gives 500, "100" or "-5" gives 250, and empty text or "abc" gives the 1000 default.
     */
    private long getFrameDelayTime(final String pushMsgFrameDelayTime) {
        final long MIN_FRAME_DELAY_TIME = 250;
        long delayTime = DEFAULT_FRAME_DELAY_TIME;

        if (!TextUtils.isEmpty(pushMsgFrameDelayTime)) {
            try {
                long pushMsgLongType = Long.parseLong(pushMsgFrameDelayTime);

                if (pushMsgLongType >= MIN_FRAME_DELAY_TIME) {
                    delayTime = pushMsgLongType;
                } else {
                    delayTime = MIN_FRAME_DELAY_TIME;
                }

                CLog.i("getFrameDelayTime : " + delayTime);
            } catch (Exception e) {
                delayTime = DEFAULT_FRAME_DELAY_TIME;
            }
        }

        return delayTime;
    }

    /**
     * Advances position and wraps to 0 past the end; with four URLs, 3 becomes 0, the value
     * AnimatedThread treats as the end of a cycle.
     */
    private int getNextPosition() {
        position = position + 1;

        if (position >= imageUrlList.size()) {
            position = 0;
        }

        return position;
    }

    /**
     * Returns null when the URL is not cached, or after onDestroy has nulled the map.
     */
    private Bitmap getImageInCashedResource(final String url) {
        if (cashedResource == null) {
            return null;
        }

        if (cashedResource.containsKey(url)) {
            return cashedResource.get(url);
        }

        return null;
    }

    /**
     * Both badge broadcasts go explicitly to PushReceiver with the same action and differ in the
     * type extra; the decrease one also carries the payload.
     */
    private void sendEventForIncreaseLauncherBadge() {
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 5);
        sendBroadcast(intent);
    }

    private void sendEventForDecreaseLauncherBadge() {
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 1);
        if (payloadBundle != null) {
            intent.putExtras(payloadBundle);
        }
        sendBroadcast(intent);
    }

    /**
     * obtainMessage takes a Message from the global pool instead of allocating one.
     */
    private void sendMessageToHandler(final Handler handler, final int what) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Stopping first interrupts any older thread before the new one is stored in animateThread.
     */
    private void startAnimatedThread() {
        stopAnimatedThread();

        animateThread = new AnimatedThread(updateNotificationHandler);
        animateThread.start();
        CLog.i("animateThread is started");
    }

    /**
     * An inner class, so it reads and writes the service's position, imageUrlList, animateThread
     * and frameDelayTime directly; it never touches the notification itself, but posts NEXT, SWAP
     * or INTERRUPT to the handler.
     */
    class AnimatedThread extends Thread {
        private UpdateNotificationHandler handler;

        public AnimatedThread(final UpdateNotificationHandler handler) {
            this.handler = handler;
        }

        public void run() {
            super.run();

            try {
                while (true) {
                    // Either stopAnimatedThread nulling the field or an interrupt ends the loop at
                    // the start of a step.
                    if (animateThread == null) {
                        break;
                    }

                    if (isInterrupted()) {
                        break;
                    }

                    position = getNextPosition();
                    String url = imageUrlList.get(position);
                    Bitmap bitmap = getImageInCashedResource(url);

                    // skip frames whose image is not loaded yet
                    if (bitmap == null) {
                        // Keeps advancing, wrapping through the list, until a cached frame is
                        // found; landing on 0 here still ends the cycle below.
                        while (true) {
                            position = getNextPosition();
                            url = imageUrlList.get(position);
                            bitmap = getImageInCashedResource(url);

                            if (bitmap != null) {
                                break;
                            }
                        }
                    }

                    // one full cycle played: stop on the first frame
                    if (position == 0) {
                        // isPlaying is set to false before SWAP, so the redraw of frame 0 shows
                        // the play button. Breaking here skips the sleep, so a finished cycle
                        // raises no InterruptedException and sends no INTERRUPT message.
                        isPlaying = false;
                        sendMessageToHandler(handler, UpdateNotificationHandler.HANDLER_CODE_SWAP);
                        this.interrupt();
                        break;
                    }

                    // Traced with [a, a, b, c]: NEXT is sent after moving to 1, 2 and 3, each
                    // followed by one delay; the move to 0 then sends SWAP and ends the run.
                    sendMessageToHandler(handler, UpdateNotificationHandler.HANDLER_CODE_NEXT);
                    Thread.sleep(frameDelayTime);
                }
            } catch (InterruptedException e) {
                CLog.i("animateThread is stopped");
                sendMessageToHandler(handler, UpdateNotificationHandler.HANDLER_CODE_INTERRUPT);
            }
        }
    }

    /**
     * Interrupts and forgets the current thread without waiting for it, so a thread that was
     * sleeping still posts INTERRUPT afterwards.
     */
    private void stopAnimatedThread() {
        if (animateThread == null) {
            return;
        }

        if (!animateThread.isInterrupted()) {
            animateThread.interrupt();
        }

        animateThread = null;
    }

    /**
     * Builds the big-text notification, makes it the foreground notification under NOTIFICATION_ID
     * and also notifies it with that ID.
     */
    private void notifyNotificationForStartForegroundService(final Bundle bundle) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = NotificationUtil.getInstance().getNotificationForBigTextStyle(getApplicationContext(), bundle, true, hasThumbnail);
        builder.setOnlyAlertOnce(true);
        startForeground(NOTIFICATION_ID, builder.build());
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Builds and posts the full notification for one frame: the base builder, the colours, the
     * expanded custom layout with the frame bitmap, and the play, close and delete actions, then
     * notifies under NOTIFICATION_ID. It is called for the first draw, for every handler redraw
     * and for dark mode refreshes.
     */
    private void notifyNotificationWithImage(final Bitmap bitmap, final boolean isForeground, final Bundle bundle) {
        Context context = getApplicationContext();
        PushMsg pushMsg = new PushMsg(bundle);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // An empty style picks the custom text builder and any other style the image builder; the
        // expanded custom view set below is used in both cases.
        if (TextUtils.isEmpty(pushMsg.getStyle())) {
            builder = NotificationUtil.getInstance().getNotificationForCustomTextStyle(context, bundle, bitmap, true, hasThumbnail);
        } else {
            builder = NotificationUtil.getInstance().getNotificationForImageStyle(context, bundle, bitmap, hasThumbnail);
        }

        int smallIconId = NotificationUtil.getInstance().getSmallIcon(context);
        Bitmap smallIconBitmap = NotificationUtil.getInstance().getLargeIcon(context, bitmap, hasThumbnail);
        boolean isColorize = NotificationUtil.getInstance().isColorize(pushMsg);
        int primaryTextColor = 0;
        int secondaryTextColor = 0;
        int backgroundColor = 0;
        int defaultTextColor = 0;

        // With colorize, all four colours come from a MediaNotificationUtil built from this
        // frame's bitmap; otherwise only the default text colour is set and the other three stay
        // 0.
        if (isColorize) {
            MediaNotificationUtil mediaNotificationUtil = new MediaNotificationUtil(context, bitmap);
            primaryTextColor = mediaNotificationUtil.getPrimaryTextColor();
            secondaryTextColor = mediaNotificationUtil.getSecondaryTextColor();
            backgroundColor = mediaNotificationUtil.getBackgroundColor();
            defaultTextColor = primaryTextColor;
        } else {
            defaultTextColor = NotificationUtil.getInstance().getColor(context, isColorize);
        }

        final RemoteViews bigViews = getBigContentRemoteViews();

        // When the expanded view should show a large icon, the second setting chooses between the
        // frame thumbnail and the overload without the bitmap; otherwise the value computed above
        // stays.
        if (PMSUtil.isShowLargeIconWhenExpanded(context)) {
            if (PMSUtil.isShowThumbnailWhenExpanded(context)) {
                smallIconBitmap = NotificationUtil.getInstance().getLargeIcon(context, bitmap, hasThumbnail);
            } else {
                smallIconBitmap = NotificationUtil.getInstance().getLargeIcon(context);
            }
        }

        NotificationUtil.getInstance().makeLayoutForCustomStyle(context, bigViews, pushMsg, smallIconId, smallIconBitmap,
                isColorize, defaultTextColor, primaryTextColor, secondaryTextColor, backgroundColor, true);
        NotificationUtil.getInstance().setPaddingForCustomExpandStyle(context, bigViews);
        NotificationUtil.getInstance().setBigPictureForCustomExpandStyle(context, bigViews, bitmap);

        // The play button and its ACTION_PAUSE_OR_START intent are set only while not playing;
        // during playback the button is hidden and gets no click intent.
        if (isPlaying) {
            isShowPlayButton = false;
            bigViews.setViewVisibility(R.id.notification_imageview_pause, View.GONE);
        } else {
            isShowPlayButton = true;
            bigViews.setViewVisibility(R.id.notification_imageview_pause, View.VISIBLE);

            Intent pauseIntent = new Intent(context, NotificationAnimatedService.class);
            pauseIntent.putExtras(bundle);
            pauseIntent.setAction(ACTION_PAUSE_OR_START);
            PendingIntent pausePendingIntent = PendingIntent.getService(context, REQUEST_CODE_PAUSE, pauseIntent, getPendingIntentFlag());
            bigViews.setOnClickPendingIntent(R.id.notification_relativelayout_pause, pausePendingIntent);
        }

        // Close and dismissal both reach onStartCommand with the whole payload;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so each
        // redraw keeps them current.
        Intent stopIntent = new Intent(context, NotificationAnimatedService.class);
        stopIntent.putExtras(bundle);
        stopIntent.setAction(ACTION_STOP);
        PendingIntent stopPendingIntent = PendingIntent.getService(context, REQUEST_CODE_STOP, stopIntent, getPendingIntentFlag());
        bigViews.setOnClickPendingIntent(R.id.notification_relativelayout_close, stopPendingIntent);

        Intent deleteIntent = new Intent(context, NotificationAnimatedService.class);
        deleteIntent.putExtras(bundle);
        deleteIntent.setAction(ACTION_DELETE);
        PendingIntent deletePendingIntent = PendingIntent.getService(context, REQUEST_CODE_DELETE, deleteIntent, getPendingIntentFlag());
        builder.setDeleteIntent(deletePendingIntent);

        builder.setCustomBigContentView(bigViews);

        // Each frame re-notifies the same ID, and setOnlyAlertOnce keeps these updates from
        // alerting again.
        builder.setOnlyAlertOnce(true);
        // Only the first draw from START promotes the service; redraws pass false.
        if (isForeground) {
            startForeground(NOTIFICATION_ID, builder.build());
        }

        // remembered so a later configuration change can detect a dark mode switch
        bundle.putBoolean("darkModeOn", NotificationUtil.getInstance().isDarkMode(context));
        // Every caller passes payloadBundle itself, so this keeps the same object, now with the
        // dark mode flag the next redraw or configuration check reads.
        payloadBundle = bundle;

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Registered only on Android 9 (API 28), the one version on which getBigContentRemoteViews
     * picks a night layout itself.
     */
    private void addComponentCallbacks() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            componentCallbacks = getComponentCallbacks();
            registerComponentCallbacks(componentCallbacks);
        }
    }

    private void removeComponentCallbacks() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            try {
                unregisterComponentCallbacks(componentCallbacks);
            } catch (Exception e) {
                // ignored
            }
            componentCallbacks = null;
        }
    }

    private ComponentCallbacks getComponentCallbacks() {
        return new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // These checks skip the refresh after onDestroy, before the current frame is
                // cached, or before a payload exists.
                if (imageUrlList == null) {
                    return;
                }

                String url = imageUrlList.get(position);

                if (TextUtils.isEmpty(url)) {
                    return;
                }

                Bitmap bitmap = getImageInCashedResource(url);

                if (bitmap == null) {
                    return;
                }

                if (payloadBundle == null) {
                    return;
                }

                // False when no draw has stored the flag yet, since getBoolean defaults to false.
                boolean isLastMode = payloadBundle.getBoolean("darkModeOn");
                boolean isNewMode = NotificationUtil.getInstance().isDarkMode(getApplicationContext());

                // Only a change of dark mode redraws, with the current frame and without going
                // foreground again.
                if (isLastMode != isNewMode) {
                    CLog.d("refresh notification for darkMode");
                    notifyNotificationWithImage(bitmap, false, payloadBundle);
                }
            }

            @Override
            public void onLowMemory() {

            }
        };
    }

    /**
     * The checks run in order and the last match wins: the default layout, then the night layout
     * on Android 9 in dark mode, then the v31 layout when both the device and the app's target SDK
     * are Android 12 or later.
     */
    private RemoteViews getBigContentRemoteViews() {
        RemoteViews views = null;
        views = new RemoteViews(getPackageName(), R.layout.notification_animated_expanded);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            if (NotificationUtil.getInstance().isDarkMode(getApplicationContext())) {
                views = new RemoteViews(getPackageName(), R.layout.notification_animated_expanded_night);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PMSUtil.getTargetSdkVersion(getApplicationContext()) >= Build.VERSION_CODES.S) {
            views = new RemoteViews(getPackageName(), R.layout.notification_animated_expanded_v31);
        }

        return views;
    }

    /**
     * From Android 11 (R) the PendingIntents are also made immutable, besides updating the extras
     * of an existing one.
     */
    private int getPendingIntentFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    /**
     * Runs on the looper it was created on and turns thread messages into notification redraws; it
     * holds the service weakly, so a queued message does not keep a destroyed service reachable.
     */
    static class UpdateNotificationHandler extends Handler {
        public static final int HANDLER_CODE_NEXT = 1;
        public static final int HANDLER_CODE_CLICK = 2;
        public static final int HANDLER_CODE_SWAP = 3;
        public static final int HANDLER_CODE_INTERRUPT = 4;
        private final WeakReference<NotificationAnimatedService> weakReference;

        public UpdateNotificationHandler(final NotificationAnimatedService service) {
            weakReference = new WeakReference<NotificationAnimatedService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive after the service was collected, or after onDestroy nulled its
            // list or cache, are dropped.
            NotificationAnimatedService service = weakReference.get();

            if (service == null) {
                return;
            }

            if (service.imageUrlList == null) {
                return;
            }

            if (service.cashedResource == null) {
                return;
            }

            // The frame is read at handling time, so a NEXT shows the position current then, which
            // AnimatedThread may have moved since posting.
            String url = service.imageUrlList.get(service.position);
            final int command = msg.what;
            CLog.d("UpdateNotificationHandler " + service.position + " command : " + command + " url : " + url);

            switch (command) {
                // Drops any other queued HANDLER_ID messages.
                case HANDLER_ID: {
                    removeMessages(HANDLER_ID);
                    break;
                }
                // NEXT and SWAP both redraw the current frame; SWAP is the one sent when playback
                // stops, with isPlaying already false so the play button returns.
                case HANDLER_CODE_NEXT:
                case HANDLER_CODE_SWAP: {
                    Bitmap bitmap = service.getImageInCashedResource(url);
                    service.notifyNotificationWithImage(bitmap, false, service.payloadBundle);
                    break;
                }
                // A thread interrupted in its sleep ends playback here, and any images still
                // missing are requested again.
                case HANDLER_CODE_INTERRUPT: {
                    service.isPlaying = false;
                    service.stopAnimatedThread();

                    // Because the first URL is listed twice, a list of n + 1 entries maps to at
                    // most n distinct keys when the map holds only this list's URLs, so the check
                    // passes even when all images are cached; requestImageList skips cached URLs,
                    // so only missing ones are fetched.
                    if (service.imageUrlList.size() != service.cashedResource.size()) {
                        service.requestImageList(service.imageUrlList);
                    }

                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
