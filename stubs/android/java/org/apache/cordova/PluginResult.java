/*
 * Stand-in for Apache Cordova, which cannot be used here: the served Cordova 10.x needs AndroidX's
 * AppCompatActivity, and this app's activities are support-library FragmentActivities.
 * The result of a plug-in call: a status, a message (JSON text) and whether the page's callback
 * stays open for later results.
 */
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {

    public enum Status {
        NO_RESULT,
        OK,
        ERROR
    }

    private final int status;
    private final String message;
    private boolean keepCallback = false;

    /**
     * The message is the status name as a JSON string, e.g. "OK".
     */
    public PluginResult(Status status) {
        this.status = status.ordinal();
        this.message = JSONObject.quote(status.name());
    }

    public PluginResult(Status status, boolean b) {
        this.status = status.ordinal();
        this.message = String.valueOf(b);
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    /**
     * @return the ordinal of the Status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the message as JSON text
     */
    public String getMessage() {
        return message;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
