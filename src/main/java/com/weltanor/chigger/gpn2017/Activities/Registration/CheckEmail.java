package com.weltanor.chigger.gpn2017.Activities.Registration;

import android.support.v7.app.AppCompatActivity;

/**
 * Registration screen, opened by UpdateActivity.openRegistrationActivity.
 */
public class CheckEmail extends AppCompatActivity {
}
