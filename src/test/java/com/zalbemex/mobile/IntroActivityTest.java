/*
 * Launches the app from its launcher intent and checks IntroActivity's splash: a plain coloured
 * background, a fade-in transition, Back being ignored, and a delayed switch to MainActivity that
 * also finishes the splash.
 */
package com.zalbemex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void launcherShowsSplashIgnoresBackAndOpensMainAfterFourSeconds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        ViewGroup content = intro.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0).getBackground() instanceof ColorDrawable);
        assertEquals(R.anim.abc_fade_in, shadowOf(intro).getPendingTransitionEnterAnimationResourceId());

        // Both a down and an up Back event are sent, so a handler reacting to either one must
        // ignore it for isFinishing to stay false.
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(intro.isFinishing());

        // The test sleeps in real time past the four-second delay, with half a second of slack,
        // then idles the main looper so the posted switch to MainActivity runs.
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
