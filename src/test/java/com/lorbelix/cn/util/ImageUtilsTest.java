/*
 * Checks the two image pickers of ImageUtils against a fake screen and a JSON map whose keys give
 * each image's width X height and whose values are its URLs.
 */
package com.lorbelix.cn.util;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    /**
     * Only the pixel size is set; density and the other metrics keep their defaults.
     */
    private static DisplayMetrics screen(int w, int h) {
        DisplayMetrics dm = new DisplayMetrics();
        dm.widthPixels = w;
        dm.heightPixels = h;
        return dm;
    }

    @Test
    public void bestImageIsTheClosestInSizeAndAspect() throws Exception {
        JSONObject medias = new JSONObject()
                .put("720X1280", "u720")
                .put("1080X1920", "u1080")
                .put("1920X1080", "uLand");
        assertEquals("u1080", ImageUtils.selectBestSimilarImageUrl(screen(1080, 2000), medias));
        // A 700x1300 screen is expected to get the 720X1280 entry; the landscape 1920X1080 entry
        // is never the answer for these portrait screens.
        assertEquals("u720", ImageUtils.selectBestSimilarImageUrl(screen(700, 1300), medias));
    }

    @Test
    public void simpleChoiceFallsBackToTheWidestImage() throws Exception {
        JSONObject medias = new JSONObject().put("480X800", "small").put("720X1280", "wide");
        assertEquals("wide", ImageUtils.selectSimpleSimilarImageUrl(screen(1440, 2560), medias));
    }
}
