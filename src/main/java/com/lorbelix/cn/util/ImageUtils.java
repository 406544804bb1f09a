/*
 * Picks one image URL from a JSON map whose keys are sizes written as width, "X", height, and
 * whose values are URLs, based on the screen's pixel size.
 */
package com.lorbelix.cn.util;

import android.util.DisplayMetrics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUtils {

    /**
     * Takes the first key in iteration order whose width reaches the screen width. For example, a
     * 1080 screen with keys 720X1280 then 1440X2560 gives the 1440 entry. If no key reaches it,
     * the widest key wins. An empty map leaves the empty key, and getString throws.
     */
    public static String selectSimpleSimilarImageUrl(DisplayMetrics dm, JSONObject images) throws JSONException {

        int screenWidth = dm.widthPixels;
        String selectKey = null;
        int maxWidth = 0;
        String maxKey = "";
        Iterator<String> keysIt = images.keys();

        while (keysIt.hasNext()) {

            String key = keysIt.next();
            // Only the part before the first X is read; a key without an integer there throws.
            String widthString = key.split("X")[0];
            int widthPixels = Integer.parseInt(widthString);

            if (maxWidth < widthPixels) {

                maxWidth = widthPixels;
                maxKey = key;
            }

            if (screenWidth > widthPixels) {
                continue;
            }
            selectKey = key;
            break;
        }

        String url = null;

        if (selectKey != null) {
            url = images.getString(selectKey);
        }

        if (url == null) {
            url = images.getString(maxKey);
        }

        return url;
    }


    // 查找最相似图片
    public static String selectBestSimilarImageUrl(DisplayMetrics dm, JSONObject images) throws JSONException {
        // 屏幕尺寸和分辨率
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // 屏幕宽高之和
        int screenSize = screenWidth + screenHeight;
        // 最短距离
        float minDistanceProperty = -1;
        String selectKey = null;

        Iterator<String> keysIt = images.keys();

        while (keysIt.hasNext()) {

            String key = keysIt.next();

            String[] imageResolutionProperty = key.split("X");
            // 图片的宽度、高度
            int widthPixels = Integer.parseInt(imageResolutionProperty[0]);
            int heightPixels = Integer.parseInt(imageResolutionProperty[1]);

            // 图片与屏幕宽高差之和与屏幕宽高之和的比值
            float moveSize = Math.abs(widthPixels - screenWidth) + Math.abs(heightPixels - screenHeight);
            // The score mixes size distance relative to screen size (weight 0.4) with relative
            // aspect-ratio error (0.6), and lower is better. On a 1080x1920 screen, 720X1280
            // scores 0.4 * 1000/3000 + 0, about 0.133.
            float movePercentage = moveSize / screenSize;

            // 宽高比差
            float resolutionDiff = Math.abs(((float) widthPixels / heightPixels) - ((float) screenWidth / screenHeight));
            // 宽高比偏移比例
            float resolutionDiffPercentage = resolutionDiff / ((float) screenWidth / screenHeight);
            // 从移动比例(权重4)和宽高比差(权重6)中，计算出最优解
            float bestMatch = movePercentage * 0.4f + resolutionDiffPercentage * 0.6f;

            // 差值比对
            if (minDistanceProperty == -1) {
                minDistanceProperty = bestMatch;
                selectKey = key;

            } else if (bestMatch <= minDistanceProperty) {
                // The <= lets a later key win a tie.
                minDistanceProperty = bestMatch;
                selectKey = key;
            }
        }

        // An empty map returns null.
        return selectKey == null ? null : images.getString(selectKey);
    }

}
