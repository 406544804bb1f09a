/*
 * Opens the consent guide with the landing-page extras a splash screen would pass, presses OK, and
 * checks that consent is stored under IsFirst/isFirst, that Main starts with the landing URL and
 * title carried over, and that the guide finishes itself.
 */
package com.lorbelix.cn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lorbelix.cn.Main;
import com.lorbelix.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermitGuideTest {

    @Test
    public void consentIsStoredAndMainOpensOnTheLanding() {
        // The extras use the landingpage_ names here but are expected in Main as url and title.
        Intent fromSplash = new Intent().putExtra("landingpage_type_app", "A")
                .putExtra("landingpage_url", "https://www.shop.example/event/3").putExtra("landingpage_title", "Sale");
        PermitGuide guide = Robolectric.buildActivity(PermitGuide.class, fromSplash).setup().get();

        guide.findViewById(R.id.guide_ok).performClick();

        assertTrue(guide.getSharedPreferences("IsFirst", Context.MODE_PRIVATE).getBoolean("isFirst", false));
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals("https://www.shop.example/event/3", main.getStringExtra("url"));
        assertEquals("Sale", main.getStringExtra("title"));
        assertTrue(guide.isFinishing());
    }
}
