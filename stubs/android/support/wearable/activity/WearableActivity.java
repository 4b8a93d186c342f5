package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the wearable support library's WearableActivity, which no registry here serves:
 * a plain Activity. Ambient mode belongs to a watch, which this host is not, so it is never
 * entered and its callbacks are never called.
 */
public class WearableActivity extends Activity {
    public void setAmbientEnabled() {
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onUpdateAmbient() {
    }

    public void onExitAmbient() {
    }
}
