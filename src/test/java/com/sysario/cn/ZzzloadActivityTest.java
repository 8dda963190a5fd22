/*
 * Runs the splash screen under Robolectric and checks that it first shows a view with a fixed
 * background colour. It then advances two seconds of main-looper time and checks that the main
 * screen was started and the splash is finishing. The captured intent is used to build the main
 * screen, whose start button must then be visible.
 */
package com.sysario.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzzloadActivityTest {
    @Test
    public void splashShowsThenOpensMainScreen() {
        ZzzloadActivity splash = Robolectric.buildActivity(ZzzloadActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // getChildAt(0) is the activity's own root view under the platform content frame; the cast
        // throws if that background is not a plain colour drawable.
        assertEquals(0xFF1E3A5F, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        // Robolectric's main looper runs posted tasks only when idled, so moving its clock two
        // seconds lets any delayed start due within that time fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ZzzmainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ZzzmainActivity main = Robolectric.buildActivity(ZzzmainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.main2).isShown());
    }
}
