/*
 * Runs a scripted session of the app from start to end and prints what a user would see instead of
 * asserting. It starts RegIdServer, routes HTTP to it and installs the Play Services package so
 * the availability check passes. It then launches twice, storing profile fields in the app's
 * preferences between the two launches so the second can post them. Finally it pushes a GCM
 * message through the receiver and service. Each step waits in real time and idles the main
 * looper, because the server's answers arrive over real HTTP.
 */
package com.zalbemex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zalbemex.commonUtil.Applications;

import example.shopcompare.RegIdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The phone's part for the README's start command, left out of the test run: it starts the shop's server
 * stand-in, launches the app from its launcher intent twice (the second time with a Facebook profile kept,
 * as the site's login leaves it), taps Yes on the update question and delivers a push message as GCM does.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Reporting latest version 2 with a market link is what leads the app to show the update
        // question that launch() answers with Yes.
        RegIdServer server = new RegIdServer(2, "market://details?id=com.zalbemex.mobile");
        server.proxyHttp();
        // The availability check looks for a package named com.google.android.gms; without it the
        // app shows an error dialog instead of registering.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);

        launch();
        // The profile fields are written between the two launches, so only the second launch finds
        // them and can post them with the kept registration id.
        Applications.preferences.prefs.edit().putString("fb_id", "1001").putString("fb_name", "Ana")
                .putString("fb_image", "http://www.shopcompare.example/ana.png").apply();
        launch();

        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Flash sale").putExtra("msg", "Half price today").putExtra("noti_id", "7");
        System.out.println("phone: GCM delivers " + message.getExtras());
        app.sendOrderedBroadcast(message, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // Here the service is driven through onStartCommand, so IntentService runs the work on its
        // own worker thread, and waitAndIdle below gives it time to post.
        Robolectric.buildIntentService(com.zalbemex.gcm.GcmIntentService.class, service).create().get()
                .onStartCommand(service, 0, 1);
        waitAndIdle(1000);
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("phone shows notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        }
        server.stop();
    }

    private void launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is taken from the launcher intent's component, so the run starts
        // wherever the manifest points rather than at a fixed class.
        Activity intro = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        System.out.println("phone shows " + intro.getLocalClassName());
        // Waiting 4.5 seconds covers the splash delay, and the intent the splash started is then
        // used to build MainActivity.
        waitAndIdle(4500);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        System.out.println("phone shows " + main.getLocalClassName() + " with "
                + shadowOf((android.webkit.WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        // Two seconds are allowed for the registration and update answers to arrive before looking
        // for a dialog.
        waitAndIdle(2000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The latest dialog may be null or left over and dismissed from the first launch, so Yes
        // is tapped only on a dialog that is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("phone shows dialog: " + shadowOf(dialog).getMessage() + "; the user taps Yes");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(main).getNextStartedActivity();
            System.out.println("phone opens " + opened.getAction() + " " + opened.getDataString());
        }
    }

    private static void waitAndIdle(long millis) throws InterruptedException {
        // Sleeps in 50 ms steps and idles the main looper after each until the wall-clock deadline
        // passes, so the last step can overrun the deadline by up to 50 ms.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
