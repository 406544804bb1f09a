/*
 * Shows a splash image, asks the server whether a newer splash exists, caches any image it
 * downloads, and then routes to PermitGuide on the first run or to Main otherwise. Control runs
 * onCreate → mt_setSplashImage → splashImageSet, which posts to getSplashVersion →
 * handleSplashVersion → an optional bitmap download → handleSplashImage. That last step fades the
 * image in and schedules mt_automaticStopSplash to call splashFinish. The isMove flag and the
 * shared main-looper handler tie these together: back press, destroy and splashFinish clear the
 * flag and remove both runnables so no navigation happens after leaving. The image cache
 * "SPCCH-CN" holds the splash under "SPIMG-CN", and its version is kept in ECCNPreferences under
 * "SPLASH_VER".
 */
package com.lorbelix.cn.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.lorbelix.cn.Main;
import com.lorbelix.cn.R;
import com.lorbelix.cn.util.ImageUtils;
import com.lorbelix.comm.ec.ECCNPreferences;
import com.lorbelix.ec.cncommon.ECConstants;
import com.lorbelix.ec.cncommon.helper.file.FileCacheAleadyExistException;
import com.lorbelix.ec.cncommon.helper.file.FileCacheFactory;
import com.lorbelix.ec.cncommon.helper.file.FileCacheNotFoundException;
import com.lorbelix.ec.cncommon.helper.image.ImageCache;
import com.lorbelix.ec.cncommon.helper.image.ImageCacheAleadyExistException;
import com.lorbelix.ec.cncommon.helper.image.ImageCacheFactory;
import com.lorbelix.ec.cncommon.helper.image.ImageCacheNotFoundException;
import com.lorbelix.ec.cncommon.helper.server.BitmapClient;
import com.lorbelix.ec.cncommon.helper.server.BitmapResponseHandler;
import com.lorbelix.ec.cncommon.helper.server.ClientSourceFactory;
import com.lorbelix.ec.cncommon.helper.server.JSONAPIClient;
import com.lorbelix.ec.cncommon.helper.server.JSONAPIResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 표시 이미지 세팅
 *
 */
public class Splash extends Activity {
    private final static String tag = Splash.class.getName();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set to false when leaving or after navigating. Both runnables check it, so one that has
     * already started cannot fire splashFinish again.
     */
    private boolean isMove = true;

    /**
     * Version from the latest server reply. It is saved to preferences only after a non-null image
     * has been cached, so a failed download is retried on the next launch.
     */
    private int m_splashVersion = 0;

    private ImageCache m_imageCache;

    private String appType;

    private String landingUrl;

    private String landingTitle;

    private final Runnable mt_automaticStopSplash = new Runnable() {
        @Override
        public void run() {
            Log.d(tag, "mt_automaticStopSplash run");

            if (isMove)
                splashFinish();
        }
    };

    private final Runnable mt_setSplashImage = new Runnable() {
        @Override
        public void run() {
            Log.d(tag, "mt_setSplashImage run");

            if (isMove)
                splashImageSet();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        appType = getIntent().getStringExtra("landingpage_type_app");
        landingUrl = getIntent().getStringExtra("landingpage_url");
        landingTitle = getIntent().getStringExtra("landingpage_title");

        isMove = true;

        FileCacheFactory.initialize(this.getApplicationContext());

        try {
            // Creating the cache throws when one with this name already exists; that exception is
            // only logged and the existing cache stays in use.
            FileCacheFactory.getInstance().create("SPCCH-CN", (20 * 1024));
        } catch (FileCacheAleadyExistException e) {
            e.printStackTrace();
        }

        try {
            m_imageCache = ImageCacheFactory.getInstance().createFileCache("SPCCH-CN");
        } catch (FileCacheNotFoundException | ImageCacheAleadyExistException e) {
            e.printStackTrace();
        }

        // If createFileCache failed, for example because the image cache was already registered,
        // look it up by name. If that also fails, m_imageCache stays null and handleSplashImage
        // falls back to the image it is given.
        if (m_imageCache == null) {
            try {
                m_imageCache = ImageCacheFactory.getInstance().get("SPCCH-CN");
            } catch (ImageCacheNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Posted rather than called, so the network request starts after onCreate returns.
        handler.post(mt_setSplashImage);
    }

    private void splashImageSet() {
        JSONAPIClient client = new JSONAPIClient(ClientSourceFactory.getInstance());

        Map<String, Object> params = new HashMap<>();
        params.put("code", "02");
        params.put("platformCode", "01");
        client.post(ECConstants.BaseUrl.CN.SHILLA_BASE_URL_S + "/getSplashVersion", params, new JSONAPIResponseHandler() {
            @Override
            public void done() {
                boolean suc = isSuccess();
                handleSplashVersion(suc, getJSONResult());
            }

        });
    }

    @Override
    public void finish() {
        // The exit animation is set before super.finish so it applies to this activity's exit.
        overridePendingTransition(R.anim.layout_in, R.anim.layout_out);
        super.finish();
    }

    @Override
    protected void onResume() {
        // Zero animations suppress the transition when this screen appears.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        isMove = false;
        handler.removeCallbacks(mt_automaticStopSplash);
        handler.removeCallbacks(mt_setSplashImage);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        isMove = false;
        handler.removeCallbacks(mt_automaticStopSplash);
        handler.removeCallbacks(mt_setSplashImage);

        super.onBackPressed();
    }

    /**
     * True while "isFirst" is absent or false. PermitGuide's OK button sets it to true.
     */
    public boolean CheckAppFirstExecute() {
        SharedPreferences preferences = getSharedPreferences("IsFirst", MODE_PRIVATE);
        return !(preferences.getBoolean("isFirst", false));
    }

    private void splashFinish() {
        Intent intent;

        //如果是第一次执行APP，跳转到许可界面
        if (CheckAppFirstExecute()) {
            intent = new Intent(this, PermitGuide.class);
            intent.putExtra("landingpage_url", landingUrl);
            intent.putExtra("landingpage_title", landingTitle);
            intent.putExtra("landingpage_type_app", appType);
        } else
            //如果不是第一次执行APP，跳转到主界面
            intent = new Intent(this, Main.class);
        // This applies to both targets, so PermitGuide gets the extras under both the
        // "landingpage_*" keys it reads and Main's keys.
        if (appType != null) {
            intent.putExtra("url", landingUrl);
            intent.putExtra("pushYn", "Y");
            intent.putExtra("title", landingTitle);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        finish();

        // After finish, clear the flag and remove both runnables so no pending callback starts a
        // second navigation.
        isMove = false;
        handler.removeCallbacks(mt_automaticStopSplash);
        handler.removeCallbacks(mt_setSplashImage);
    }

    private void handleSplashVersion(boolean success, JSONObject result) {
        Log.d(tag, "handleSpalshVersion " + success);

        boolean getNewImage = false;
        JSONObject newImageObject = null;
        String imageUrl = null;
        final DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        if (success) {
            // Defaults to 0 when nothing is stored, so any server version above 0 counts as new on
            // a fresh install.
            int currentVersion = ECCNPreferences.getValue(getApplicationContext(), "SPLASH_VER", 0);

            try {
                int code = result.getInt("code");
                m_splashVersion = result.getJSONObject("result").getInt("version");
                // Example: stored 3, reply code 200 with version 4 means download; version 3 means
                // keep the cached image. A JSONException, such as a missing "medias", leaves
                // getNewImage false.
                if (code == 200 && m_splashVersion > currentVersion) {
                    getNewImage = true;
                    newImageObject = result.getJSONObject("result").getJSONObject("medias");
                    // May return null, in which case no download happens and the branch below
                    // calls handleSplashImage with no image.
                    imageUrl = ImageUtils.selectBestSimilarImageUrl(outMetrics, newImageObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (getNewImage && imageUrl != null) {
            BitmapClient client = new BitmapClient(ClientSourceFactory.getInstance());
            client.get(imageUrl, null, new BitmapResponseHandler() {

                @Override
                public void done() {
                    boolean suc = isSuccess();
                    // The bitmap is resized to the screen's pixel size before being cached and
                    // shown.
                    Bitmap image = getResizedBitmapResult(outMetrics.widthPixels, outMetrics.heightPixels);
                    handleSplashImage(suc, image);
                }
            });
        } else
            handleSplashImage(false, null);
    }

    private void handleSplashImage(boolean success, Bitmap image) {
        Log.d(tag, "handleSplashImage " + success);

        if (success && m_imageCache != null) {
            // Store the new image. The version is saved only when the image is non-null.
            m_imageCache.addBitmap("SPIMG-CN", image);

            if (image != null)
                ECCNPreferences.put(getApplicationContext(), "SPLASH_VER", m_splashVersion);
        }

        // With a cache, the stored image is shown even when this check failed, so the last
        // downloaded splash persists. Without a cache, the bitmap just passed in is used, and if
        // that is null the bundled splash_ver drawable is shown.
        Bitmap drawBitmap = m_imageCache != null ? m_imageCache.getBitmap("SPIMG-CN") : image;

        Drawable[] array = new Drawable[2];
        // A transparent first layer makes the TransitionDrawable fade the image in over 1000 ms.
        array[0] = new ColorDrawable(Color.TRANSPARENT);

        if (drawBitmap != null)
            array[1] = new BitmapDrawable(getResources(), drawBitmap);
        else
            array[1] = getResources().getDrawable(R.drawable.splash_ver);


        TransitionDrawable drawable = new TransitionDrawable(array);

        ImageView introImage = findViewById(R.id.introImage);
        introImage.setImageDrawable(drawable);
        drawable.startTransition(1000);

        handleSplashActivity();
    }

    private void handleSplashActivity() {
        // The 1500 ms delay starts when the fade begins, so the full image stays on screen about
        // 500 ms before splashFinish runs.
        handler.postDelayed(mt_automaticStopSplash, 1500L);
    }
}
