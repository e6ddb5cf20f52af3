/*
 * Sends one form-style POST to a URL chosen by a numeric type. The trimmed response body goes back
 * to the UI thread as a Handler message whose what is the type and whose obj is the text, so one
 * Handler can tell replies apart. configure must run before execute, because sendRequest reads the
 * fields it sets. The varargs given to execute are ignored.
 */
package com.zalbemex.commonUtil;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PostRequestTask extends AsyncTask<String, Void, String> {
    private Handler handler;
    private Context context;
    private int urlType;
    /**
     * Starts as an empty map, which yields an empty body. configure replaces it with the caller's
     * map, which is then read on the background thread.
     */
    private Map<String, String> params = new HashMap<String, String>();

    private String sendRequest() {
        StringBuilder response = new StringBuilder();
        StringBuilder builder = new StringBuilder();
        // Joins entries as key=value pairs separated by '&' with no trailing separator, e.g.
        // {regid=abc, type=1} gives "regid=abc&type=1" in HashMap iteration order.
        for (Iterator<Map.Entry<String, String>> parameters = params.entrySet().iterator(); parameters.hasNext();) {
            Map.Entry<String, String> parameter = parameters.next();
            builder.append(parameter.getKey());
            builder.append("=");
            builder.append(parameter.getValue());
            if (parameters.hasNext()) {
                builder.append("&");
            }
        }
        try {
            Log.i("doInBackground", RegistrationUrls.getRegistrationUrl(urlType));
            URL url = new URL(RegistrationUrls.getRegistrationUrl(urlType));
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            if (connection != null) {
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                Log.i("params", builder.toString());
                outputStreamWriter.write(builder.toString());
                outputStreamWriter.flush();
                outputStreamWriter.close();
                // Only a 200 reply's body is read. Any other status leaves the response empty, so
                // the handler receives "" rather than an error marker.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                        response.append('\n');
                    }
                    reader.close();
                }
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields the fixed text NETWORK_ERROR, including a connect or read
            // lasting past 5 seconds. The handler receives it like a normal reply.
            return "NETWORK_ERROR";
        }
        return response.toString().trim();
    }
    public final void configure(Context context, Handler handler, int urlType, Map<String, String> params) {
        this.context = context;
        this.handler = handler;
        this.urlType = urlType;
        this.params = params;
    }
    @Override
    protected final String doInBackground(String... params) {
        return sendRequest();
    }
    @Override
    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the UI thread. With no handler configured, the result is dropped.
        if (handler != null) {
            handler.obtainMessage(urlType, result).sendToTarget();
        }
    }
}
