package com.weltanor.chigger.gpn2017.Activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Feedback screen. A push for it refreshes it while it is open.
 */
public class SendFeedback extends AppCompatActivity {

    // The open screen, null while none is in front.
    static SendFeedback open;

    public static void writeMe() {
        if (open != null) open.recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        open = this;
    }

    @Override
    protected void onPause() {
        open = null;
        super.onPause();
    }
}
