/*
 * Runs a service that shows one notification paging through the image URLs listed in a push
 * payload, with back, next and close buttons that send intents back to this service.
 * onStartCommand rebuilds the URL list from each intent's extras; ACTION_START loads the first
 * image through Volley, posts it, then prefetches the rest into cashedResource, while ACTION_PREV
 * and ACTION_NEXT move the shared position cyclically and repost from that cache.
 * notifyNotificationWithImage builds the expanded RemoteViews and stores the dark-mode flag in
 * payloadBundle, which the API 28 configuration callback compares against to decide on a redraw.
 * onDestroy sends the badge broadcast, cancels pending image requests and clears all state.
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
import android.text.TextUtils;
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
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.MediaNotificationUtil;
import com.drataro.sdk.common.util.NotificationUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.view.BitmapLruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSlideService extends BaseNotificationService {
    /**
     * Every post and startForeground call uses this one id, so each new slide replaces the
     * notification already shown instead of adding another.
     */
    public static final int NOTIFICATION_ID = 235;
    public static final String EXTRA_KEY_HAS_THUMBNAIL = "EXTRA_KEY_HAS_THUMBNAIL";

    /**
     * Each button gets its own request code, so each PendingIntent stays separate from the others.
     */
    public static final int REQUEST_CODE_PREV = 1;
    public static final String ACTION_PREV = "NotificationSlideService.ACTION_PREV";
    public static final int REQUEST_CODE_NEXT = 2;
    public static final String ACTION_NEXT = "NotificationSlideService.ACTION_NEXT";
    public static final int REQUEST_CODE_STOP = 3;
    public static final String ACTION_STOP = "NotificationSlideService.ACTION_STOP";
    public static final int REQUEST_CODE_DELETE = 4;
    public static final String ACTION_DELETE = "NotificationSlideService.ACTION_DELETE";
    public static final String ACTION_START = "NotificationSlideService.ACTION_START";
    private RequestQueue requestQueue;
    private ComponentCallbacks componentCallbacks;
    /**
     * URL to decoded bitmap, filled by the Volley callbacks; PREV and NEXT show only images found
     * here.
     */
    private HashMap<String, Bitmap> cashedResource;
    private List<String> imageUrlList;
    /**
     * Index into imageUrlList of the image on screen, shared by onStartCommand and the
     * configuration callback.
     */
    private int position;
    private boolean hasThumbnail = false;
    /**
     * Set by the first ACTION_START and cleared in onDestroy, so a second ACTION_START reaches
     * this instance only while slides are already showing.
     */
    private boolean isRunning = false;
    private Bundle payloadBundle;

    @Override
    public void onCreate() {
        super.onCreate();

        position = 0;
        imageUrlList = new ArrayList<String>();
        cashedResource = new HashMap<String, Bitmap>();
        sendEventForIncreaseLauncherBadge();
        // A dedicated queue is started here so image requests can run as soon as the first command
        // arrives; onDestroy cancels everything on it and stops it.
        requestQueue = QueueManager.getInstance().getNewRequestQueue(4);
        requestQueue.start();
        addComponentCallbacks();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is nothing to show; START_NOT_STICKY keeps the system from
        // recreating the service afterwards.
        if(intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Read again on every command, so the thumbnail choice follows the latest intent.
        hasThumbnail = intent.getBooleanExtra(EXTRA_KEY_HAS_THUMBNAIL, false);

        final String action = intent.getAction();
        if(TextUtils.isEmpty(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if(intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        payloadBundle = intent.getExtras();
        // The button intents carry the same payload bundle, so every PREV and NEXT rebuilds the
        // same list and position stays a valid index into it.
        imageUrlList = getImageUrlList(payloadBundle);
        if (imageUrlList.size() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if(ACTION_START.equals(action)) {

          // A new start while slides are already showing stops this instance and asks PushReceiver
          // to restart the service with the new payload.
          if(isRunning){
              stopSelf();
              sendRestartServiceEventToPushReceiver(getApplicationContext(), payloadBundle);
              return START_NOT_STICKY;
          }

          new PushReceiver().doAfterNotificationNotified(getApplicationContext(), payloadBundle);
          isRunning = true;
            position = 0;
            // From Android O a text-only notification is posted and the service enters the
            // foreground at once, before the first image has downloaded.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                notifyNotificationForStartForegroundService(payloadBundle);
            }
            final String imageUrl = imageUrlList.get(position);
            Bitmap bitmap = getImageInCashedResource(imageUrl);
            if(bitmap == null) {
                // Each loader gets its own new BitmapLruCache, so lookups across calls rely on
                // cashedResource rather than on Volley's memory cache.
                ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
                imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley may first call back immediately with no bitmap and call again
                        // once the download finishes, so only a call that carries a bitmap goes
                        // on.
                        if(response == null) {
                            return;
                        }

                        if(response.getBitmap() == null) {
                            return;
                        }

                        final Bitmap bitmap = response.getBitmap();
                        CLog.d("action_start image 0 is cashed " + imageUrl);
                        cashedResource.put(imageUrl, bitmap);
                        // Passing true makes the first image notification the foreground one; the
                        // remaining images are fetched only after this first one succeeds.
                        notifyNotificationWithImage(bitmap, true, payloadBundle);
                        //get images for background setting
                        requestImageList(imageUrlList);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CLog.e("onErrorResponse:" + APIManager.getInstance(getApplicationContext()).getVolleyErrorMessage(error));
                        // When the first image cannot be loaded there is nothing to show, so the
                        // service ends.
                        stopSelf();
                    }
                });
            } else {
                notifyNotificationWithImage(cashedResource.get(imageUrl), true, payloadBundle);
            }
        } else if(ACTION_PREV.equals(action)) {

            position = getPrevPosition();
            // Example with three URLs: position 0 steps back to 2, and if URL 2 is cached it is
            // shown directly.
            String imageUrl = imageUrlList.get(position);
            Bitmap bitmap = getImageInCashedResource(imageUrl);
            if(bitmap == null) {
                // When the neighbouring image is not cached yet, keep stepping the same way,
                // wrapping around, until a cached image turns up or the round is over, then
                // request the list again so missing images are retried.
                int start = position;
                // Continuing the example, if 2 is missing the loop tries 1 and then 0; if none is
                // cached it stops back at 2 with no bitmap, so the notification is left as it was.
                do {
                    position = getPrevPosition();
                    bitmap = getImageInCashedResource(imageUrlList.get(position));
                } while (bitmap == null && position != start);
                if (bitmap != null) notifyNotificationWithImage(bitmap, false, payloadBundle);
                // Missing images are requested again here; requestImageList skips URLs already
                // cached.
                requestImageList(imageUrlList);
            } else {
                notifyNotificationWithImage(cashedResource.get(imageUrl), false, payloadBundle);
            }
        } else if(ACTION_NEXT.equals(action)) {

            // Example with three URLs: from position 2 the next step wraps to 0.
            position = getNextPosition();
            String imageUrl = imageUrlList.get(position);
            Bitmap bitmap = getImageInCashedResource(imageUrl);
            if(bitmap == null) {
                // When the next image is not cached yet, keep stepping forward, wrapping around,
                // until a cached image turns up or the round is over, then request the list again
                // so missing images are retried.
                int start = position;
                do {
                    position = getNextPosition();
                    bitmap = getImageInCashedResource(imageUrlList.get(position));
                } while (bitmap == null && position != start);
                if (bitmap != null) notifyNotificationWithImage(bitmap, false, payloadBundle);
                requestImageList(imageUrlList);
            } else {
                notifyNotificationWithImage(cashedResource.get(imageUrl), false, payloadBundle);
            }
        } else if(ACTION_STOP.equals(action)) {

            // STOP, swipe DELETE and any unknown action all end the service the same way.
            stopSelf();
        }else if(ACTION_DELETE.equals(action)){
           stopSelf();
        }else {
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CLog.d("NotificationSlideService onDestroy()");
        // Runs before payloadBundle is cleared below, so the badge broadcast can still carry the
        // payload.
        sendEventForDecreaseLauncherBadge();
        removeComponentCallbacks();
        if(imageUrlList != null) {
            imageUrlList.clear();
            imageUrlList = null;
        }

        if(cashedResource != null) {
            cashedResource.clear();
            cashedResource = null;
        }

        if(payloadBundle != null){
            payloadBundle.clear();
            payloadBundle = null;
        }

        if(requestQueue != null){
            // The filter accepts every request, so all pending image loads are cancelled before
            // the maps they write into are dropped.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }
        isRunning = false;
        // Passing true also removes the notification posted under NOTIFICATION_ID.
        stopForeground(true) ;
        stopSelf();
    }

    /**
     * Tells PushReceiver to update the launcher badge with type 5; onDestroy sends the matching
     * type 1 event.
     */
    private void sendEventForIncreaseLauncherBadge() {
        Intent intentForLauncherBadge = new Intent(getApplicationContext(),PushReceiver.class);
        intentForLauncherBadge.setAction("pushreceiver.badge.action");
        intentForLauncherBadge.putExtra("pushreceiver.badge.type", 5);
        sendBroadcast(intentForLauncherBadge);
    }

    private void sendEventForDecreaseLauncherBadge(){

        Intent intentForLauncherBadge = new Intent(getApplicationContext(),PushReceiver.class);
        intentForLauncherBadge.setAction("pushreceiver.badge.action");
        intentForLauncherBadge.putExtra("pushreceiver.badge.type", 1);
        if (payloadBundle != null) intentForLauncherBadge.putExtras(payloadBundle);
        sendBroadcast(intentForLauncherBadge);
    }



    /**
     * Parses the payload's contents as JSON and reads "img", which is parsed again as a JSON array
     * of URLs; empty entries are skipped, and on a parse error any URLs added so far are kept.
     * Example: contents {"img":"[\"a\",\"\",\"b\"]"} yields [a, b]. The field list is cleared and
     * returned, so it is the same object the caller assigns back.
     */
    private List<String> getImageUrlList(Bundle bundle) {
        imageUrlList.clear();
        PushMsg msg = new PushMsg(bundle);
        final String contents = msg.contents;
        if(TextUtils.isEmpty(contents))
            return imageUrlList;

        try {
            JSONObject jsonObject = new JSONObject(contents);
            // getString throws when "img" is absent, which lands in the catch and gives an empty
            // list, so onStartCommand stops the service.
            String img = jsonObject.getString("img");
            if(TextUtils.isEmpty(img)) {
                return imageUrlList;
            }

            JSONArray jsonArray = new JSONArray(img);
            for(int i = 0 ; i < jsonArray.length() ; i++) {
                if(TextUtils.isEmpty(jsonArray.getString(i)))
                    continue;

                imageUrlList.add(jsonArray.getString(i));
            }
            return imageUrlList;
        } catch (JSONException e) {
            CLog.e("parsed error : " + e.toString());
            return imageUrlList;
        }
    }

    /**
     * Starts a download for every non-empty URL not yet in cashedResource; successes are cached
     * and failures only logged, so a later PREV or NEXT tries them again.
     */
    private void requestImageList(List<String> imageList) {
        for(int i = 0 ; i < imageList.size() ; i++) {
            final String url = imageList.get(i);
            if(TextUtils.isEmpty(url))
                continue;
            if(cashedResource.containsKey(url))
                continue;
                // Copied into a final local only so the callback can log the index.
                final int finalI = i;
                ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
                imageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if(response == null) {
                            return;
                        }
                        if(response.getBitmap() == null) {
                            return;
                        }

                        Bitmap bitmap = response.getBitmap();
                        CLog.d("requestImageList() image " + finalI + " loading is complete " + url);
                        cashedResource.put(url, bitmap);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CLog.e("onErrorResponse:" + APIManager.getInstance(getApplicationContext()).getVolleyErrorMessage(error));
                    }
                });
        }
    }

    /**
     * Steps position back by one, wrapping from 0 to the last index, and updates the field as well
     * as returning it.
     */
    private int getPrevPosition() {
        position --;
        if(position < 0)
            position = imageUrlList.size() - 1;

        return position;
    }

    /**
     * Steps position forward by one, wrapping from the last index to 0; example with three URLs: 2
     * becomes 0.
     */
    private int getNextPosition() {
        position ++;
        if(position >= imageUrlList.size())
            position = 0;

        return position;
    }

    private Bitmap getImageInCashedResource(String imageUrl) {
        // The map is null after onDestroy, so a late caller gets null instead of an exception.
        if(cashedResource == null) {
            return null;
        }

        if(cashedResource.containsKey(imageUrl)) {
            return cashedResource.get(imageUrl);
        }
        return null;
    }

    private void notifyNotificationForStartForegroundService(Bundle bundle){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = NotificationUtil.getInstance().getNotificationForBigTextStyle(getApplicationContext(),bundle,true,hasThumbnail);
        // Alerting only once keeps the later image updates under the same id from alerting again.
        builder.setOnlyAlertOnce(true);
        startForeground(NOTIFICATION_ID,builder.build());
        notificationManager.notify(NOTIFICATION_ID,builder.build());
    }

    private void notifyNotificationWithImage(Bitmap bitmap, boolean foreground, Bundle bundle) {

        Context context = getApplicationContext();

        PushMsg msg = new PushMsg(bundle);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A payload with no style gets the custom text style builder, and any style value gets the
        // image style builder.
        NotificationCompat.Builder builder = TextUtils.isEmpty(msg.getStyle())
                ? NotificationUtil.getInstance().getNotificationForCustomTextStyle(context, bundle, bitmap, true, hasThumbnail)
                : NotificationUtil.getInstance().getNotificationForImageStyle(context, bundle, bitmap, hasThumbnail);
        PMSUtil.getApplicationName(context);

        // smallIcon
        int smallIcon = NotificationUtil.getInstance().getSmallIcon(context);

        // when-time
        DateUtil.getNotificationWhenTime();
        // largeIcon :
        Bitmap largeIcon = NotificationUtil.getInstance().getLargeIcon(context, bitmap, hasThumbnail);

        // color
        int color = 0;
        int appNameColor = 0;
        int secondaryColor = 0;
        int backgroundColor = 0;

        boolean colorize = NotificationUtil.getInstance().isColorize(msg);
        // With colorize on, the text and background colors are taken from the image itself and the
        // app name shares the primary text color; otherwise only color is set and the others stay
        // 0.
        if(colorize){
            MediaNotificationUtil mNotificationUtil = new MediaNotificationUtil(context,bitmap);
            color = mNotificationUtil.getPrimaryTextColor();
            secondaryColor = mNotificationUtil.getSecondaryTextColor();
            backgroundColor = mNotificationUtil.getBackgroundColor();
            appNameColor = color;
        }else {
            color = NotificationUtil.getInstance().getColor(context, colorize);
        }

        // contentView
        RemoteViews remoteViews = getBigContentRemoteViews();

        // Defaults to the large icon built above; when the settings ask for an icon in expanded
        // view, either the image thumbnail or the plain large icon is used instead.
        Bitmap collapsedLargeIcon = largeIcon;
        if(PMSUtil.isShowLargeIconWhenExpanded(context)){
            if(PMSUtil.isShowThumbnailWhenExpanded(context)){
                collapsedLargeIcon = NotificationUtil.getInstance().getLargeIcon(context, bitmap, hasThumbnail);
            }else{
                collapsedLargeIcon = NotificationUtil.getInstance().getLargeIcon(context);
            }
        }
        NotificationUtil.getInstance().makeLayoutForCustomStyle(context,remoteViews,msg,smallIcon,collapsedLargeIcon,colorize,color,appNameColor,secondaryColor,backgroundColor,true);





        NotificationUtil.getInstance().setPaddingForCustomExpandStyle(context,remoteViews);
        NotificationUtil.getInstance().setBigPictureForCustomExpandStyle(context,remoteViews,bitmap);


        // PREV
        Intent prevIntent = new Intent(context, NotificationSlideService.class);
        // Each button intent points back at this service and carries the full payload, so a tap
        // redelivers everything onStartCommand needs to rebuild the list.
        prevIntent.setAction(ACTION_PREV);
        prevIntent.putExtras(bundle);
        PendingIntent prevPendingIntent = PendingIntent.getService(context, REQUEST_CODE_PREV, prevIntent, getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.notification_relativelayout_back, prevPendingIntent);
        // NEXT
        Intent nextIntent = new Intent(context, NotificationSlideService.class);
        nextIntent.setAction(ACTION_NEXT);
        nextIntent.putExtras(bundle);
        PendingIntent nextPendingIntent = PendingIntent.getService(context, REQUEST_CODE_NEXT, nextIntent, getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.notification_imageview_next, nextPendingIntent);
        // STOP
        Intent stopIntent = new Intent(context, NotificationSlideService.class);
        stopIntent.setAction(ACTION_STOP);
        stopIntent.putExtras(bundle);
        PendingIntent stopPendingIntent = PendingIntent.getService(context, REQUEST_CODE_STOP, stopIntent, getPendingIntentFlag());
        remoteViews.setOnClickPendingIntent(R.id.notification_relativelayout_close, stopPendingIntent);

        // swipe delete
        Intent deleteIntent = new Intent(this, NotificationSlideService.class);
        deleteIntent.setAction(ACTION_DELETE);
        deleteIntent.putExtras(bundle);
        // Swiping the notification away sends ACTION_DELETE, which stops the service.
        PendingIntent deletePendingIntent = PendingIntent.getService(context, REQUEST_CODE_DELETE, deleteIntent,  getPendingIntentFlag());
        builder.setDeleteIntent(deletePendingIntent);

        builder.setCustomBigContentView(remoteViews);


        // Only the first image after ACTION_START enters the foreground; later slides just repost
        // under the same id.
        if(foreground){
            startForeground(NOTIFICATION_ID, builder.build());
        }
        builder.setOnlyAlertOnce(true);
        // The dark-mode state at draw time is stored in the bundle kept as payloadBundle, which
        // the configuration callback compares with the current state.
        bundle.putBoolean("darkModeOn" ,NotificationUtil.getInstance().isDarkMode(context));
        payloadBundle = bundle;
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void addComponentCallbacks(){
        // Registered only on API 28, the same level where getBigContentRemoteViews chooses a night
        // layout, so only there can a theme switch need a redraw.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
            registerComponentCallbacks(componentCallbacks = getComponentCallbacks());
        }
    }

    private void removeComponentCallbacks(){
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
            // Any exception from unregistering is ignored so the rest of onDestroy still runs.
            try{
                unregisterComponentCallbacks(componentCallbacks);
            }catch (Exception e){

            }
        }
    }

    private ComponentCallbacks getComponentCallbacks(){
        return new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // The list is null after onDestroy, so a late configuration change does nothing.
                if(imageUrlList == null){
                    return;
                }
                String imageUrl = imageUrlList.get(position);
                if(TextUtils.isEmpty(imageUrl)){
                    return;
                }
                Bitmap bitmap = getImageInCashedResource(imageUrl);
                if(bitmap == null){
                    return;
                }
                if(payloadBundle == null){
                    return;
                }
                // Redraws only when dark mode has flipped since the last post, for example stored
                // false with dark mode now on; the current image is reposted without entering the
                // foreground again.
                if(payloadBundle.getBoolean("darkModeOn") != NotificationUtil.getInstance().isDarkMode(getApplicationContext())){
                    CLog.d("refresh notification for darkMode");
                    notifyNotificationWithImage(bitmap,false,payloadBundle);
                }
            }

            @Override
            public void onLowMemory() {

            }
        };
    }

    private RemoteViews getBigContentRemoteViews(){
        // The default expanded layout, replaced on API 28 in dark mode by the night layout.
        RemoteViews remoteViews =  new RemoteViews(getPackageName(),
                R.layout.notification_slide_expanded);

        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
            if(NotificationUtil.getInstance().isDarkMode(getApplicationContext())){
                remoteViews = new RemoteViews(getPackageName(),
                        R.layout.notification_slide_expanded_night);
            }
        }
        // On Android 12 and up, for an app that also targets 12 or higher, the v31 layout is used;
        // this can never override the night layout because that one applies only on API 28.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PMSUtil.getTargetSdkVersion(getApplicationContext()) >= Build.VERSION_CODES.S) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded_v31);
        }

        return remoteViews;
    }

    private int getPendingIntentFlag(){
        // From Android R the PendingIntents are also marked immutable, which Android 12 requires
        // for apps targeting it; FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // PendingIntent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }else{
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }
}
