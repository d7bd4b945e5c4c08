/*
 * Stand-in for Apache Cordova, which cannot be used here: the served Cordova 10.x needs AndroidX's
 * AppCompatActivity, and this app's activities are support-library FragmentActivities.
 * Base of a plug-in; PluginHost sets cordova when the plug-in is added.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    protected CordovaInterface cordova;

    /**
     * Called by the host before any execute.
     */
    public final void privateInitialize(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    /**
     * Runs an action the page asked for.
     *
     * @return false when the action is unknown (the host then answers ERROR)
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
