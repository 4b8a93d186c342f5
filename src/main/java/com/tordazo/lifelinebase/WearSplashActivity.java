package com.tordazo.lifelinebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The watch app's launcher, also opened by a tap on a watch notification: it opens the story
 * screen.
 */
public class WearSplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, WearStoryActivity.class));
        finish();
    }
}
