package com.motorola.GAL;

import android.app.Activity;

public class ViewContactActivity extends Activity {

    private static Activity lastInstance = null;

    public static void destroyInstance() {
        if (lastInstance != null) {
            lastInstance.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance still recorded clears the field, so an older instance destroyed after
        // a newer one started leaves the newer one in place.
        if (lastInstance == this) lastInstance = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lastInstance = this;
    }
}
