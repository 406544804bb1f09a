/*
 * Checks the push-message screen, which takes one pmDetailInfo extra holding a picture URL and a
 * text joined by '&'. The first test serves a green PNG from the ShopStub server, waits for it to
 * load and checks that the back button opens Main; the second covers an empty text part and a
 * missing extra.
 */
package com.lorbelix.cn.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbelix.cn.Main;
import com.lorbelix.cn.R;
import com.lorbelix.cn.ShopStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushMessageShowActivityTest {

    @Test
    public void showsTheTextAndThePictureAndBackOpensMain() throws Exception {
        ShopStub.start();
        ShopStub.serve("www.shop.example/img/push.png", ShopStub.png(20, 10, Color.GREEN));
        // Split at '&', this gives the picture URL before it and "Summer sale" after it.
        Intent intent = new Intent().putExtra("pmDetailInfo", "https://www.shop.example/img/push.png&Summer sale");
        ActivityController<PushMessageShowActivity> controller = Robolectric.buildActivity(PushMessageShowActivity.class, intent).setup();
        PushMessageShowActivity activity = controller.get();

        assertEquals("Summer sale", ((TextView) activity.findViewById(R.id.pushMessageText_tv_samsung)).getText().toString());
        ImageView picture = activity.findViewById(R.id.pushMessagePic_iv_samsung);
        // The picture loads off the main thread, so the main looper is idled until a drawable
        // appears or ten seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (picture.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Color.GREEN, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));

        activity.findViewById(R.id.back_pushActivity_bt_samsung).performClick();
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop();
    }

    @Test
    public void aPictureWithoutTextOrNoMessageAtAllStillShowsTheScreen() {
        // A trailing '&' with nothing after it gives an empty text rather than an error.
        Intent pictureOnly = new Intent().putExtra("pmDetailInfo", "https://www.shop.example/img/push.png&");
        PushMessageShowActivity activity = Robolectric.buildActivity(PushMessageShowActivity.class, pictureOnly).setup().get();
        assertEquals("", ((TextView) activity.findViewById(R.id.pushMessageText_tv_samsung)).getText().toString());

        activity = Robolectric.buildActivity(PushMessageShowActivity.class, new Intent()).setup().get();
        // Without the extra the screen still opens and only shows a toast.
        assertEquals("路径不能为空", ShadowToast.getTextOfLatestToast());
    }
}
