package com.weltanor.chigger.gpn2017.Library;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Restarts the app after an uncaught exception: the given activity starts in a new task and the
 * crashed process ends.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;
    private final Class<?> restartClass;

    public MyExceptionHandler(Activity activity, Class<?> restartClass) {
        this.activity = activity;
        this.restartClass = restartClass;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("Crash", "Restarting", ex);
        Intent intent = new Intent(activity, restartClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The application context, because the crash may come on a thread other than the UI one.
        activity.getApplicationContext().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
