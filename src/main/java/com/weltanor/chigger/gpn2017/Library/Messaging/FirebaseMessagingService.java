/*
 * Handles incoming Firebase Cloud Messaging messages and turns a notification's body into an
 * in-app sound and prompt. onMessageReceived logs the sender and payloads, drops messages with no
 * notification part, and maps the click action to a message type. buildNotification acts only when
 * the first task reported by the ActivityManager belongs to this app: it plays the raw
 * notification sound once and hands the text to ShowToastInIntentService. That method checks
 * whether the screen matching the type is the top activity of any running task. If it is, it calls
 * that screen's static writeMe; otherwise it shows an indefinite snackbar whose action opens the
 * screen. All UI work goes through a Handler on the main looper.
 */
package com.weltanor.chigger.gpn2017.Library.Messaging;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.weltanor.chigger.gpn2017.Activities.Networking.Conversation;
import com.weltanor.chigger.gpn2017.Activities.Networking.messages;
import com.weltanor.chigger.gpn2017.Activities.SendFeedback;
import com.weltanor.chigger.gpn2017.Library.SnackbarWrapper;
import com.weltanor.chigger.gpn2017.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("CanBeFinal")
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private Context mContext;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());


        }
        // Every step below reads the notification part, so a data-only message stops here with no
        // sound and no prompt.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Log.d(TAG, "Icon" + remoteMessage.getNotification().getSound());
        Log.e("ClickedAction", String.valueOf(remoteMessage.getNotification().getClickAction()));
        // "SendFeedback" maps to type 0. Any other action except "Nothing", or none, maps to type 1.
        // "Nothing" produces no sound and no prompt.
        if ("SendFeedback".equals(remoteMessage.getNotification().getClickAction())){
            Log.e("SendFeedback", "true");

            buildNotification(remoteMessage.getNotification().getBody(), 0);
        }else if (!"Nothing".equals(remoteMessage.getNotification().getClickAction())){
            Log.e("SendFeedback", "false");
            buildNotification(remoteMessage.getNotification().getBody(), 1);
        }
    }

    /**
     * Builds a system notification that opens Conversation and clears any activities above it. It
     * auto-cancels when tapped and uses the raw notification sound.
     */
    @SuppressWarnings("deprecation")
    private void sendNotification1(String messageBody) {
        Intent intent = new Intent(this, Conversation.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is the same on every call, and FLAG_ONE_SHOT lets the PendingIntent fire
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(R.raw.notification);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed ID of 0 means each new notification replaces the one already shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * The type must be 0 (feedback) or 1 (conversation). Any other value gets the sound but no
     * prompt, because the switch in ShowToastInIntentService has no default case.
     */
    public void buildNotification(String message, int typeOfMessage) {
        // Plays a sound and shows the message only while the app is in the foreground.
        List<ActivityManager.RunningTaskInfo> services = ((ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
        // getRunningTasks lists the most recent task first, so index 0 is the task in front.
        // Package names are compared case-insensitively.
        boolean activityRunning = services.get(0).topActivity.getPackageName()
                .equalsIgnoreCase(getApplicationContext().getPackageName());
        if (activityRunning) {
            // Looping is off so the sound plays once. The completion listener releases the player
            // so each message does not leave a MediaPlayer holding resources.
            MediaPlayer mp = MediaPlayer.create(this, R.raw.notification);
            mp.setLooping(false);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();

            ShowToastInIntentService(message,typeOfMessage);
        }
    }
    /**
     * Despite its name, this method shows a snackbar or refreshes an open screen, not a toast. The
     * typeOfMessage value picks the screen: 0 is SendFeedback and 1 is messages/Conversation.
     */
    public void ShowToastInIntentService(final String sText, int typeOfMessage) {
        ArrayList<String> runningactivities=new ArrayList<>();
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(Integer.MAX_VALUE);
        // Each top activity is inserted at index 0, so the list ends up in reverse order. The log
        // shows the entry just added. Only membership is tested afterwards, so the order has no
        // effect.
        for (int i1=0; i1 <services.size(); i1++)
        {
            runningactivities.add(0, services.get(i1).topActivity.toString());
            Log.e("Aktivita", runningactivities.get(0));
        }
        String mpackage = getPackageName();
        Log.e ("type",String.valueOf(typeOfMessage));
        switch (typeOfMessage){
            case 0:
                // ComponentName.toString gives "ComponentInfo{package/class}". For a package p
                // this matches "ComponentInfo{p/p.Activities.SendFeedback}", so the activity class
                // must sit under the application's package name. The test passes if SendFeedback
                // tops any task, not only the front one.
                if (runningactivities.contains("ComponentInfo{" +  mpackage  + "/"+  mpackage+".Activities.SendFeedback}" ))
                {
                    Log.e("YES", "yf");
                    android.os.Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // writeMe is static and touches the visible screen, so it runs in the
                            // Runnable posted to the main looper rather than on the messaging
                            // thread.
                            SendFeedback.writeMe();
                        }
                    } ;
                    mainHandler.post(myRunnable);
                }
                else
                {
                    // The service is captured here because, inside the anonymous listener, this
                    // would refer to the listener and could not serve as the Intent's Context.
                    final FirebaseMessagingService service = this;
                    android.os.Handler mainHandler1 = new Handler(Looper.getMainLooper());
                    Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            final SnackbarWrapper snackbarWrapper =
                                    SnackbarWrapper.make(getApplicationContext(), sText, Snackbar.LENGTH_INDEFINITE);
                            snackbarWrapper.setAction(getResources().getString(R.string.View), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Intent intent = new Intent(service, SendFeedback.class);
                                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                    // started from a service context, not an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                            snackbarWrapper.show();
                        }
                    };
                    mainHandler1.post(mRunnable);
                }

                break;
            case 1:
                // Same component check as case 0, but against the messages activity. The fallback
                // prompt opens Conversation instead.
                if (runningactivities.contains("ComponentInfo{" + mpackage + "/" + mpackage + ".Activities.Networking.messages}")) {
                    Log.e("YES", "yf");

                    android.os.Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            messages.writeMe();
                        }
                    };
                    mainHandler.post(myRunnable);
                } else {
                    final FirebaseMessagingService service = this;
                    android.os.Handler mainHandler1 = new Handler(Looper.getMainLooper());
                    Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            final SnackbarWrapper snackbarWrapper =
                                    SnackbarWrapper.make(getApplicationContext(), sText, Snackbar.LENGTH_INDEFINITE);
                            snackbarWrapper.setAction(getResources().getString(R.string.View), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Intent intent = new Intent(service, Conversation.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                            snackbarWrapper.show();
                        }
                    };
                    mainHandler1.post(mRunnable);
                }
                break;
        }

    }

}
