/*
 * Decides on a background thread whether the installed app must be updated, and reports the
 * outcome on the main thread. check() reads the installed version name, fetches a JSON record from
 * the configured version endpoint, and accepts it only when its code field is "200". A force
 * update is reported only when VersionComparator finds the installed version lower and today has
 * reached the record's start date. Otherwise the app counts as up to date. Network, JSON and
 * version-parsing failures all end in onError.
 */
package com.lorbelix.cn.update;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorbelix.cn.util.ApiConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ForceUpdateManager {

    /**
     * Exactly one of these methods is called per check, always on the main thread.
     */
    public interface Callback {
        void onUpToDate();
        void onForceUpdateRequired(AppVersionInfo info);
        void onError(String reason);
    }

    private final Activity activity;
    /**
     * Bound to the main looper so callbacks can touch views whatever thread does the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ForceUpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call starts its own thread, so two calls run two requests and give two callbacks.
     */
    public void check(Callback callback) {
        new Thread(() -> {
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            InputStream is = null;
            try {
                String currentVersion = getCurrentAppVersion();

                String requestUrl = buildAppVersionUrl();
                URL url = new URL(requestUrl);

                conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setDoInput(true);
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept-Language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");

                // A non-2xx status still reads the error stream, so a JSON error body is parsed
                // and judged by its code field.
                int resCode = conn.getResponseCode();
                if (resCode >= 200 && resCode < 300) {
                    is = conn.getInputStream();
                } else {
                    is = conn.getErrorStream();
                }

                if (is == null) {
                    postError(callback, "API response stream is null");
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                String apiResult = sb.toString();
                JSONObject json = new JSONObject(apiResult);

                // optString also turns a numeric 200 into "200"; a missing code gives "" and fails
                // the check.
                String code = json.optString("code", "");
                if (!"200".equals(code)) {
                    postError(callback, "API code error: " + code + ", response=" + apiResult);
                    return;
                }

                AppVersionInfo info = new AppVersionInfo();
                info.version = json.optString("version", "");
                info.releaseDate = json.optString("releaseDate", "");
                info.updateStartDate = json.optString("updateStartDate", "");
                info.storeUrl = json.optString("storeUrl", "");

                // A version part that is not an integer, or an empty version string, makes
                // parseInt throw and ends in onError.
                boolean isLowerVersion = VersionComparator.isLower(currentVersion, info.version);
                boolean started = isUpdateStartDateReached(info.updateStartDate);

                if (isLowerVersion && started) {
                    postForceUpdate(callback, info);
                } else {
                    postUpToDate(callback);
                }

            } catch (Exception e) {
                Log.e("ForceUpdate", "예외 발생", e);
                // getMessage can be null, so onError may receive a null reason.
                postError(callback, e.getMessage());
            } finally {
                // Closing the reader also closes the stream under it; this block also runs after
                // the early returns above.
                try {
                    if (reader != null) reader.close();
                } catch (Exception ignore) {}
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    private String buildAppVersionUrl() {
        return ApiConfig.getAppVersionUrl();
    }

    /**
     * If the package is not found, "0.0.0" is used, which is lower than any server version with a
     * nonzero part.
     */
    private String getCurrentAppVersion() {
        try {
            PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0.0";
        }
    }


    /**
     * Formatting today and parsing it back drops the time of day, so the start day counts from its
     * first moment; an empty or malformed date is rejected and gives false.
     */
    private boolean isUpdateStartDateReached(String updateStartDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            format.setLenient(false);

            Date today = format.parse(format.format(new Date()));
            Date startDate = format.parse(updateStartDate);
            return today != null && startDate != null && !today.before(startDate);
        } catch (Exception e) {
            Log.e("ForceUpdate", "날짜 파싱 실패: " + updateStartDate, e);
            return false;
        }
    }

    private void postUpToDate(Callback callback) {
        mainHandler.post(callback::onUpToDate);
    }

    private void postForceUpdate(Callback callback, AppVersionInfo info) {
        mainHandler.post(() -> callback.onForceUpdateRequired(info));
    }

    private void postError(Callback callback, String reason) {
        mainHandler.post(() -> callback.onError(reason));
    }
}
