/*
 * Stand-in for Apache Cordova, which cannot be used here: the served Cordova 10.x needs AndroidX's
 * AppCompatActivity, and this app's activities are support-library FragmentActivities.
 * The smallest host part: bound to a WebView as the JavaScript object "cordovaHost", it hands a
 * page's call cordovaHost.exec(service, action, callbackId, argsJson) to the plug-in added under
 * that service name, and sends each PluginResult to the page by evaluating
 * cordovaCallback(callbackId, status, message, keepCallback), status being the Status ordinal
 * (0 NO_RESULT, 1 OK, 2 ERROR) and message JSON. Plug-ins run and results go out on the main thread.
 */
package org.apache.cordova;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PluginHost {

    public static final String JS_NAME = "cordovaHost";

    private final WebView webView;
    private final CordovaInterface cordova;
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PluginHost(WebView webView, CordovaInterface cordova) {
        this.webView = webView;
        this.cordova = cordova;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, JS_NAME);
    }

    public void addPlugin(String service, CordovaPlugin plugin) {
        plugin.privateInitialize(cordova);
        plugins.put(service, plugin);
    }

    /**
     * A page's plug-in call (also callable directly). An unknown service or action, or bad
     * arguments, answer ERROR.
     */
    @JavascriptInterface
    public void exec(final String service, final String action, final String callbackId, final String argsJson) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                CallbackContext callbackContext = new CallbackContext(callbackId, PluginHost.this);
                CordovaPlugin plugin = plugins.get(service);
                boolean done;
                try {
                    done = plugin != null && plugin.execute(action,
                            new JSONArray(argsJson == null ? "[]" : argsJson), callbackContext);
                } catch (JSONException e) {
                    done = false;
                }
                if (!done) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                }
            }
        });
    }

    /**
     * Sends a result to the page's callback. NO_RESULT that keeps the callback sends nothing.
     */
    public void sendPluginResult(PluginResult result, String callbackId) {
        if (result.getStatus() == PluginResult.Status.NO_RESULT.ordinal() && result.getKeepCallback()) {
            return;
        }
        final String js = "cordovaCallback(" + JSONObject.quote(callbackId) + "," + result.getStatus() + ","
                + result.getMessage() + "," + result.getKeepCallback() + ")";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
