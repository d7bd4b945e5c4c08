/*
 * Stand-in for Apache Cordova, which cannot be used here: the served Cordova 10.x needs AndroidX's
 * AppCompatActivity, and this app's activities are support-library FragmentActivities.
 * Answers one call of the page through its callback id.
 */
package org.apache.cordova;

public class CallbackContext {

    private final String callbackId;
    private final PluginHost host;

    public CallbackContext(String callbackId, PluginHost host) {
        this.callbackId = callbackId;
        this.host = host;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        host.sendPluginResult(pluginResult, callbackId);
    }
}
