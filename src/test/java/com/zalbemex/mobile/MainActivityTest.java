/*
 * Exercises MainActivity under Robolectric. It covers which shop page the WebView loads for the
 * default locale's country, which links the WebViewClient hands to other apps, and how page alerts
 * become dialogs. It also covers how Back walks history and then asks for a second press, which
 * Google Analytics hits are sent, and whether cookies survive page loads and pauses. Each test
 * sets the default locale before building the activity, and restoreLocale puts the JVM default
 * back after every test so later tests do not run in a leftover country.
 */
package com.zalbemex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbemex.commonUtil.Applications;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Captured when the test instance is made, before any test changes the locale.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private static ActivityController<MainActivity> launch(String country) {
        // The locale is set before setup() so the activity already sees this country while it is
        // being created.
        Locale.setDefault(new Locale("en", country));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static boolean pressBack(MainActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void shopPageFollowsPhoneCountryWithJavaScriptOn() {
        // Each pair holds a country code and the name of the string resource expected to hold its
        // page URL; ID is expected to load the unsuffixed url_1, while the others have their own
        // suffix.
        String[][] sites = {{"MY", "url_1_my"}, {"SG", "url_1_sg"}, {"PH", "url_1_ph"}, {"ID", "url_1"}};
        for (String[] site : sites) {
            MainActivity activity = launch(site[0]).get();
            // The resource id is looked up by name at run time because the name comes from the
            // table above.
            int url = activity.getResources().getIdentifier(site[1], "string", activity.getPackageName());
            assertEquals(activity.getString(url), shadowOf(webView(activity)).getLastLoadedUrl());
            assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        }
    }

    @Test
    public void productMailAndSocialLinksLeaveTheAppOtherLinksStay() {
        MainActivity activity = launch("ID").get();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A product link is the url_2 site plus go_product.html; the url_2 plus list.html link
        // checked below is on the same site but must stay in the WebView.
        String product = activity.getString(R.string.url_2) + "go_product.html?id=42";
        // Each entry pairs a link with the intent action expected for it: the mailto link uses
        // ACTION_SENDTO and the others ACTION_VIEW, each with the link itself as data.
        String[][] outside = {{product, Intent.ACTION_VIEW}, {"mailto:help@shopcompare.example", Intent.ACTION_SENDTO},
                {"https://twitter.com/shopcompare", Intent.ACTION_VIEW}};
        for (String[] link : outside) {
            // A true result means the WebView does not load the link itself, and the activity
            // started in its place is checked next.
            assertTrue(client.shouldOverrideUrlLoading(webView, link[0]));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[1], opened.getAction());
            assertEquals(link[0], opened.getDataString());
        }
        assertFalse(client.shouldOverrideUrlLoading(webView, activity.getString(R.string.url_2) + "list.html"));
        // Null shows both that the staying link started nothing and that the loop above consumed
        // every started intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageAlertShowsDialogWhoseOkConfirms() {
        MainActivity activity = launch("ID").get();
        WebView webView = webView(activity);
        // The callback passed to JsResult does nothing, because only the confirmed flag read by
        // getResult is checked.
        JsResult result = new JsResult(r -> { });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "http://www.shopcompare.example/", "Sold out", result));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Sold out", shadowOf(dialog).getMessage());
        // Clicking OK and idling the looper must confirm the result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.getResult());
    }

    @Test
    public void backGoesBackInHistoryThenHomeOrNoPageYetNeedsASecondPressWithinTwoSeconds() {
        MainActivity activity = launch("MY").get();
        WebView webView = webView(activity);
        ReflectionHelpers.setField(shadowOf(webView), "originalUrl", null); // no URL yet, as before the first page commits
        assertNull(webView.getUrl());
        // With no URL the first Back cannot go back, so it returns false and shows the English
        // exit text for the en locale.
        assertFalse(pressBack(activity));
        assertEquals(activity.getString(R.string.exittoback_en), ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 seconds lets the two-second window lapse, so the next exit prompt starts
        // over instead of finishing the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // With two history entries, Back moves to the first one and returns true instead of
        // prompting.
        shadowOf(webView).pushEntryToHistory(activity.getString(R.string.url_1_my));
        shadowOf(webView).pushEntryToHistory(activity.getString(R.string.url_2_my) + "list.html");
        assertTrue(pressBack(activity));
        assertEquals(activity.getString(R.string.url_1_my), webView.getUrl());

        // At the first history entry Back can no longer go back, so it falls through to the exit
        // prompt again.
        assertFalse(pressBack(activity));
        assertEquals(activity.getString(R.string.exittoback_en), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // With language in and country ID the prompt switches to the exittoback resource, which
        // shows that the text is chosen on each press from the current default locale.
        Locale.setDefault(new Locale("in", "ID"));
        pressBack(activity);
        assertEquals(activity.getString(R.string.exittoback), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // This press comes within two seconds of the previous one, so the activity finishes.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /** The hits that Google Analytics, in its dry run, logs that it would have sent, once there are that many. */
    private static List<String> hitsSent(int count) throws InterruptedException {
        List<String> hits = new ArrayList<>();
        // Polls up to 100 times at 50 ms, about five seconds in all, because the hits may not be
        // logged yet when this is called. The list is rebuilt on each try so no hit is counted
        // twice, and it can come back shorter than count.
        for (int tries = 0; tries < 100 && hits.size() < count; tries++) {
            Thread.sleep(50);
            hits.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                if (item.msg.startsWith("Dry run enabled. Would have sent hit: ")) {
                    hits.add(item.msg);
                }
            }
        }
        return hits;
    }

    @Test
    public void trackersAreKeptPerTypeAndActivitySendsItsScreenView() throws InterruptedException {
        Applications app = (Applications) RuntimeEnvironment.getApplication();
        // Network permissions are granted, and dry run is turned on so hits are only logged under
        // GAv4 rather than sent.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(app).setDryRun(true);
        // Launching and pausing the activity is expected to produce the first hit, a screen view
        // carrying the screen name exactly as the pattern below spells it.
        launch("ID").pause();
        // getTracker is expected to keep one tracker per type: the same type returns the same
        // object, and different types return different objects.
        assertSame(app.getTracker(Applications.TrackerType.GLOBAL_TRACKER), app.getTracker(Applications.TrackerType.GLOBAL_TRACKER));
        assertNotSame(app.getTracker(Applications.TrackerType.APP_TRACKER), app.getTracker(Applications.TrackerType.ECOMMERCE_TRACKER));
        app.getTracker(Applications.TrackerType.ECOMMERCE_TRACKER).send(new HitBuilders.ScreenViewBuilder().build());

        List<String> hits = hitsSent(2);
        assertEquals(2, hits.size());
        // Hits are expected in order: the activity's screen view first, then the bare screen view
        // sent on the ecommerce tracker, each under a different tracking id.
        assertTrue(hits.get(0), hits.get(0).matches(".* cd=Shopcompare MainActivty, .* t=screenview, tid=UA-00000000-0, .*"));
        assertTrue(hits.get(1), hits.get(1).matches(".* t=screenview, tid=UA-00000000-2, .*"));
    }

    @Test
    public void cookiesOutlastPageLoadsAndPauses() {
        ActivityController<MainActivity> controller = launch("ID");
        String site = controller.get().getString(R.string.url_2);
        CookieManager.getInstance().setCookie(site, "cart=3");
        // The page-load callbacks and a pause/resume cycle run between setting the cookie and
        // reading it back, and the cookie must come through both.
        shadowOf(webView(controller.get())).performSuccessfulPageLoadClientCallbacks();
        controller.pause().resume();
        assertEquals("cart=3", CookieManager.getInstance().getCookie(site));
    }
}
