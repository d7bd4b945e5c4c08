/*
 * Stand-in for Apache Cordova, which cannot be used here: the served Cordova 10.x needs AndroidX's
 * AppCompatActivity, and this app's activities are support-library FragmentActivities.
 * The host of the plug-ins: gives them the activity they run in.
 */
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {

    /**
     * The activity the plug-ins run in, or null when there is none.
     */
    Activity getActivity();
}
