package com.weltanor.chigger.gpn2017.Activities.Networking;

import android.support.v7.app.AppCompatActivity;

/**
 * One conversation, opened from a push message's snackbar.
 */
public class Conversation extends AppCompatActivity {
}
