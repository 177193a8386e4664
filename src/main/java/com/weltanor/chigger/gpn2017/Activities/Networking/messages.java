package com.weltanor.chigger.gpn2017.Activities.Networking;

import android.support.v7.app.AppCompatActivity;

/**
 * Networking messages. A push message refreshes the screen while it is open.
 */
public class messages extends AppCompatActivity {

    // The open screen, null while none is in front.
    static messages open;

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
