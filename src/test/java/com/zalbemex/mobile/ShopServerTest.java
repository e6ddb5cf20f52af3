/*
 * Tests MainActivity's exchanges with the shop server against a local RegIdServer, to which all
 * HTTP is proxied. Before each test a server reporting latest version 2 is started and the Play
 * Services package is installed; stopServer shuts the server and restores the locale. Tests wait
 * for two signals, the count of log entries under the tag "result " and the registration_yn
 * preference. They then inspect what the server recorded: registrations per host, profiles per id
 * and every post.
 */
package com.zalbemex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zalbemex.commonUtil.Applications;

import example.shopcompare.RegIdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShopServerTest {
    /**
     * The market link the server returns, which is then expected as the data of the intent that
     * Yes opens.
     */
    private static final String link = "market://details?id=com.zalbemex.mobile";
    private final Locale defaultLocale = Locale.getDefault();
    private RegIdServer server;

    @Before
    public void startServer() throws Exception {
        // Version 2 is above the app version of 1 asserted below, so the default server offers an
        // update.
        server = startServer(2);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    @After
    public void stopServer() {
        server.stop();
        Locale.setDefault(defaultLocale);
    }

    private static RegIdServer startServer(int latestVersion) throws Exception {
        RegIdServer server = new RegIdServer(latestVersion, link);
        server.proxyHttp();
        return server;
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, and idles the main looper each time
        // so that posted answers get handled; the final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the app has handled the server's answers to its registration and its update checks. */
    private static void awaitAnswers(int updateChecks) throws InterruptedException {
        // The tag "result " keeps its trailing space, and each update check is expected to log one
        // entry under it, including NETWORK_ERROR when the server is unreachable.
        await(() -> ShadowLog.getLogsForTag("result ").size() == updateChecks
                && Applications.preferences.prefs.contains("registration_yn"));
    }

    private long registrationPosts() {
        // A registration post carries appversion and no atype, so the aver and aupdate posts,
        // which both carry atype, are left out.
        return server.posts.stream().filter(post -> post.containsKey("appversion") && !post.containsKey("atype")).count();
    }

    @Test
    public void firstLaunchRegistersWithCountryHostAndNextLaunchPostsNoRegistration() throws Exception {
        // The MY country is expected to post to the my.shopcompare.example host, which the server
        // records from the Host header.
        Locale.setDefault(new Locale("en", "MY"));
        launch();
        awaitAnswers(1);
        SharedPreferences prefs = Applications.preferences.prefs;
        assertEquals("Y", prefs.getString("registration_yn", ""));
        // The server keys registrations by host and records appversion "1" for the id the app
        // stored.
        assertEquals(Map.of(prefs.getString("registration_id", ""), "1"), server.registrations.get("my.shopcompare.example"));
        assertEquals(1, Applications.preferences.getAppVersion());

        launch();
        awaitAnswers(2);
        // The second launch still checks for updates, hence two answers, but it does not post its
        // registration again.
        assertEquals(1, registrationPosts());
    }

    @Test
    public void withoutPlayServicesErrorDialogShowsAndNothingIsPosted() throws Exception {
        // Removing the package makes the availability check fail, so the activity shows the Play
        // Services error dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.gms");
        launch();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // Half a second of real time lets any background post begin before the test checks that
        // none reached the server.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.posts.isEmpty());
    }

    @Test
    public void keptIdIsPostedAgainUntilAnsweredWithFacebookProfile() throws Exception {
        // The id is stored without registration_yn, so the app is expected to post it again, once
        // as a registration and once as an aupdate carrying the three profile fields.
        Applications.preferences.prefs.edit().putString("registration_id", "kept-id").putInt("appversion", 1)
                .putString("fb_id", "1001").putString("fb_name", "Ana").putString("fb_image", "ana.png").apply();
        launch();
        awaitAnswers(1);
        assertEquals(Map.of("fb_id", "1001", "fb_name", "Ana", "fb_image", "ana.png"), server.profiles.get("kept-id"));
        assertEquals(Map.of("kept-id", "1"), server.registrations.get("www.shopcompare.example"));
    }

    @Test
    public void newerVersionAsksToUpdateAndYesOpensTheLink() throws Exception {
        MainActivity activity = launch();
        awaitAnswers(1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to Application Update?", shadowOf(dialog).getMessage());
        // Tapping Yes is expected to start an ACTION_VIEW for the link the server returned.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void sameVersionOrUnreachableServerBringsNoUpdateDialog() throws Exception {
        // The default server is replaced by one reporting version 1, equal to the app's version,
        // so no update is offered.
        server.stop();
        server = startServer(1);
        launch();
        awaitAnswers(1);
        // With the server stopped, the second launch's update check fails: its "result " entry is
        // expected to read NETWORK_ERROR, and neither launch shows a dialog.
        server.stop();
        launch();
        awaitAnswers(2);
        assertEquals("NETWORK_ERROR", ShadowLog.getLogsForTag("result ").get(1).msg);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
