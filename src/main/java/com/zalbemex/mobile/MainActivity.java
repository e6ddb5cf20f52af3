/*
 * Hosts the site in a WebView whose start page depends on the device country. At launch it runs
 * the push registration flow: it reuses or obtains a registration id, posts it, posts the stored
 * fb_id, fb_name and fb_image values when present, and asks the server for the latest app version.
 * Replies reach resultHandler keyed by request type: 0 is stored as registration_yn, 2 may offer
 * an update dialog, and 1 is not acted on. Back steps through WebView history away from the home
 * pages. Elsewhere a second press within two seconds exits.
 */
package com.zalbemex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalbemex.commonUtil.AppPreferences;
import com.zalbemex.commonUtil.Applications;
import com.zalbemex.commonUtil.PostRequestTask;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.i;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {


    private WebView webView;
    /**
     * Set by the first back press and cleared two seconds later by exitHandler. While it is true,
     * the next back press exits.
     */
    private boolean backPressed = false; // For double press to exit
    /**
     * Message 0, posted with a 2000 ms delay from onKeyDown, re-arms the exit prompt. Returning
     * false lets the Handler's own empty handleMessage run as well.
     */
    private final Handler exitHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                backPressed = false;
            }
            return false;
        }
    });
    /**
     * Empty when no usable id is stored. The background registration task writes it, and its
     * onPostExecute reads it again on the main thread.
     */
    String registrationId;
    com.google.android.gms.c.a gcm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned code is discarded, so this call only logs it.
        Applications.getCountryCode();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        webView.setHorizontalScrollBarEnabled(false); // 스크롤바 삭제.
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setWebViewClient(new WebClient(this));
        webView.setWebChromeClient(new ChromeClient(this));
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setJavaScriptEnabled(true);

        // Country codes map to start URLs, e.g. "sg" loads url_1_sg. Any other code, including an
        // empty one, loads url_1.
        switch (Applications.getCountryCode()) {
            case "my":
                webView.loadUrl(getResources().getString(R.string.url_1_my));
                break;
            case "sg":
                webView.loadUrl(getResources().getString(R.string.url_1_sg));
                break;
            case "ph":
                webView.loadUrl(getResources().getString(R.string.url_1_ph));
                break;
            default:
                webView.loadUrl(getResources().getString(R.string.url_1));
                break;

        }

        //Check device for Play Services APK.
        if (checkPlayServices()) {
            gcm = com.google.android.gms.c.a.a(this);
            // A stored id is only reused while it was saved by the current app version.
            AppPreferences preferences = Applications.preferences;
            String storedId = preferences.prefs.getString("registration_id", "");
            // For example, an id saved while version 5 ran becomes "" under version 6, which
            // starts a fresh registration below.
            registrationId = storedId.isEmpty() || preferences.getAppVersion() != Applications.getVersionCode(preferences.context)
                    ? "" : storedId;

            // With no usable id, gcm.a is called in an AsyncTask's doInBackground, and the id is
            // posted from onPostExecute only after that returns.
            if (registrationId.isEmpty()) {
                new AsyncTask<Void, Object, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String msg = "";
                        try {
                            if (gcm == null) {
                                gcm = com.google.android.gms.c.a.a(getApplicationContext());
                            }
                            registrationId = gcm.a("YOUR_GCM_SENDER_ID");
                            msg = "Device registered, registration ID=" + registrationId;

                            // The id and the running version code are saved together, so the reuse
                            // check above accepts the id on the next launch.
                            SharedPreferences.Editor editor = Applications.preferences.prefs.edit();
                            editor.putString("registration_id", registrationId);
                            editor.apply();
                            SharedPreferences.Editor versionEditor = Applications.preferences.prefs.edit();
                            versionEditor.putInt("appversion", Applications.getVersionCode(getApplicationContext()));
                            versionEditor.apply();
                        } catch (IOException ex) {
                            // On IOException, registrationId keeps the empty value it had when
                            // this branch started, so onPostExecute returns without posting.
                            msg = "Error :" + ex.getMessage();
                        }
                        return msg;
                    }

                    @Override
                    protected void onPostExecute(String msg) {
                        // msg is only logged; whether to post depends on registrationId alone.
                        Log.i("MainActivity.java", " | onPostExecute |" + msg + "|");
                        if (registrationId.isEmpty()) {
                            return;
                        }

                        // Type 0 goes to the regional endpoint, and resultHandler stores its reply
                        // as registration_yn.
                        PostRequestTask task = new PostRequestTask();
                        Map<String, String> postParams = new HashMap<String, String>();
                        postParams.put("regid", registrationId);
                        postParams.put("type", "1");
                        postParams.put("appversion", Integer.toString(Applications.getVersionCode(getApplicationContext())));
                        task.configure(MainActivity.this, resultHandler, 0, postParams);
                        task.execute();
                    }
                }.execute(null, null, null);
            } else if ((!registrationId.isEmpty() && !Applications.preferences.prefs.getString("registration_yn", "N").equals("Y"))
                    || Applications.getVersionCode(getApplicationContext()) != Applications.preferences.getAppVersion()) {
                PostRequestTask task = new PostRequestTask();
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("regid", registrationId);
                postParams.put("type", "1");
                postParams.put("appversion", Integer.toString(Applications.getVersionCode(getApplicationContext())));
                task.configure(MainActivity.this, resultHandler, 0, postParams);
                task.execute();
            }


            // Checked right after the registration task starts, so a newly requested id is used
            // here only if the background task has already assigned it.
            if (!registrationId.isEmpty()&&!Applications.preferences.getFbId().equals("")) {
                PostRequestTask task = new PostRequestTask();
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("regid", registrationId);
                postParams.put("type", "1");
                postParams.put("atype", "aupdate");
                postParams.put("fb_id", Applications.preferences.getFbId());
                postParams.put("fb_name", Applications.preferences.prefs.getString("fb_name", ""));
                postParams.put("fb_image", Applications.preferences.prefs.getString("fb_image", ""));
                postParams.put("appversion", Integer.toString(Applications.getVersionCode(getApplicationContext())));
                // Type 1 uses the default endpoint, and resultHandler does nothing with its reply.
                task.configure(MainActivity.this, resultHandler, 1, postParams);
                task.execute();

            }
            // The version check is sent on every launch that passes checkPlayServices. Its JSON
            // reply is handled as type 2.
            PostRequestTask task = new PostRequestTask();
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("atype", "aver");
            task.configure(MainActivity.this, resultHandler, 2, postParams);
            task.execute();

        } else {
            Log.i("com.shopcompare.example","No valid Google Play Services APK found.");
        }

        // Analytics runs whether or not Play Services are available. getTracker returns the
        // instance cached in the Application for APP_TRACKER.
        Tracker t = ((Applications) getApplication()).getTracker(Applications.TrackerType.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.set("&cd", "Shopcompare MainActivty");
        t.send(new HitBuilders.ScreenViewBuilder().build());


    }



    /**
     * Created on the main thread, so PostRequestTask results are handled there. what is the
     * request type and obj the trimmed reply.
     */
    final Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what==0){
                SharedPreferences.Editor editor = Applications.preferences.prefs.edit();
                // The reply text is stored as is. A reply of "Y" stops the re-post on later
                // launches, while "NETWORK_ERROR" or "" is stored too and causes another post next
                // time.
                editor.putString("registration_yn", (String) msg.obj);
                editor.apply();

            }else if(msg.what==2){


                String result = (String) msg.obj;
                Log.i("result ", result);

                try {
                    // Expects an object such as {"appVer":7,"link":"..."}. NETWORK_ERROR, an empty
                    // reply or a missing key throws JSONException, which is caught and logged.
                    JSONObject jObject = new JSONObject(result);

                    // The cast requires appVer to be parsed as an Integer, e.g. 7, not "7" or 7.0.
                    int appVer = (Integer) jObject.get("appVer");
                    final String link = (String) jObject.get("link");

                    // The dialog appears only when the server version is strictly greater, e.g.
                    // appVer 8 against running version 7. An equal value shows nothing.
                    if(appVer>Applications.getVersionCode(getApplicationContext())) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(MainActivity.this);
                        // setCancelable(false) means the dialog closes only through Yes, which
                        // opens link with an external viewer, or through No.
                        builder.setMessage("Do you want to Application Update?").setCancelable(false)
                                .setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int id){
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("No",new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int id){
                                        dialog.cancel();
                                    }
                                });
                        builder.create().show();

                    }
                } catch (NumberFormatException | JSONException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    });


    //Play Service APK가 있는지 디바이스를 체크한다.
    private boolean checkPlayServices() {
        // Any result other than ConnectionResult.SUCCESS makes this return false, so onCreate
        // skips every registration and version request whichever branch runs below.
        int resultCode = i.a(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (i.a(resultCode)) {
                i.a(resultCode, this).show();
            } else {
                Log.i("MainActivity.java", " | checkPlayService |This device is not supported.|");

            }
            return false;
        }
        return true;
    }

    /**
     * Sends product pages, mailto links and three fixed external profile URLs to other apps. Every
     * other URL loads inside the WebView.
     */
    final class WebClient extends WebViewClient {

        private final Context context;

        WebClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("url", url);

            // String.matches treats url_2 plus the suffix as a regular expression that must match
            // the whole URL, e.g. url_2 followed by go_product.html?id=3.
            if (url.matches(getResources().getString(R.string.url_2) + "go_product.html.*")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                // Returning true stops the WebView from loading the URL itself, and returning
                // false below lets it load normally.
                return true;
            } else if (url.startsWith("mailto:")) {
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(mIntent);
                return true;
            } else if (url.equals("https://m.facebook.com/shopcompare.id?ref=hl") ||
                    url.equals("https://twitter.com/shopcompare") ||
                    url.equals("https://plus.google.com/100000000000000000000/about")) {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Writes WebView cookies to persistent storage after each page load.
            CookieSyncManager.getInstance().sync();
            Log.e("", "" + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d("onReceivedSslError", "onReceivedSslError");

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The listed codes are only logged. No further action follows for any code.
            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION:               // 서버에서 사용자 인증 실패
                case WebViewClient.ERROR_BAD_URL:                      // 잘못된 URL
                case WebViewClient.ERROR_CONNECT:                      // 서버로 연결 실패
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:         // SSL handshake 수행 실패
                case WebViewClient.ERROR_FILE:                         // 일반 파일 오류
                case WebViewClient.ERROR_FILE_NOT_FOUND:               // 파일을 찾을 수 없음
                case WebViewClient.ERROR_HOST_LOOKUP:                  // 서버 또는 프록시 호스트 이름 조회 실패
                case WebViewClient.ERROR_IO:                           // 서버에서 읽기 또는 쓰기 실패
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:         // 프록시에서 사용자 인증 실패
                case WebViewClient.ERROR_REDIRECT_LOOP:                // 너무 많은 리디렉션
                case WebViewClient.ERROR_TIMEOUT:                      // 연결 시간 초과
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:            // 페이지 로드중 너무 많은 요청 발생
                case WebViewClient.ERROR_UNKNOWN:                      // 일반 오류
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:      // 지원되지 않는 인증 체계
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:           // URI 가 지원되지 않는 방식
                    Log.i("error", String.valueOf(errorCode));
                    break;
                default:
                    break;                           // 정의된 오류 아님
            }

        }

    }

    final class ChromeClient extends WebChromeClient {

        private final Context context;

        ChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onCloseWindow(WebView window) {
            Log.d("onCloseWindow", "called");
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }

    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Log.i("url", "" + webView.getUrl());
            // A null URL, or any of the eight url_1 or url_2 country pages, counts as a home page.
            // There history is skipped and the exit prompt applies.
            boolean notHomePage = webView.getUrl() != null && !(webView.getUrl().equals(getResources().getString(R.string.url_1)) ||
                    webView.getUrl().equals(getResources().getString(R.string.url_2)) ||
                    webView.getUrl().equals(getResources().getString(R.string.url_1_my)) ||
                    webView.getUrl().equals(getResources().getString(R.string.url_2_my)) ||
                    webView.getUrl().equals(getResources().getString(R.string.url_1_sg)) ||
                    webView.getUrl().equals(getResources().getString(R.string.url_2_sg)) ||
                    webView.getUrl().equals(getResources().getString(R.string.url_1_ph)) ||
                    webView.getUrl().equals(getResources().getString(R.string.url_2_ph)));

            if (notHomePage) {
                // Away from a home page but with no history left, the press falls through to the
                // exit logic.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }

            if (!backPressed) {
                // The three listed countries get exittoback_en. All other codes, including an
                // empty one, get exittoback.
                if (Applications.getCountryCode().equals("my") || Applications.getCountryCode().equals("sg")|| Applications.getCountryCode().equals("ph")) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.exittoback_en), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.exittoback), Toast.LENGTH_SHORT).show();
                }
                backPressed = true;
                // Message 0 clears backPressed after 2000 ms. For example, a second press at 1.5 s
                // exits, but one at 2.5 s shows the prompt again.
                exitHandler.sendEmptyMessageDelayed(0, 2000);
                return false;
            } else {
                finish();
                // After finish, the process itself is killed, ending any request tasks still
                // running.
                android.os.Process.killProcess(android.os.Process.myPid());


            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // stopSync pauses periodic syncing, and sync still flushes pending cookies as the
            // activity leaves the foreground. Errors, such as CookieSyncManager not yet created,
            // are ignored.
            CookieSyncManager.getInstance().stopSync();
            CookieSyncManager.getInstance().sync();
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            CookieSyncManager.getInstance().startSync();
        } catch (Exception e) {

        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // createInstance must come before any getInstance call. onStart runs before onResume,
            // so startSync there finds the instance.
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            // Paired with reportActivityStop in onPause for Analytics activity tracking.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception e) {
        }
    }


}
