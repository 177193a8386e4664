/*
 * Robolectric tests of FirebaseMessagingService and of the crash restart. Each push is handed in
 * after the running task is set to a chosen package and activity. A sound counts as each created
 * MediaPlayer, and a snackbar counts as each CoordinatorLayout window. Pushes are expected to do
 * nothing without a notification, with an unknown click action or with another app in front.
 * Otherwise they refresh the open screen or show a snackbar whose action starts a screen.
 */
package com.weltanor.chigger.gpn2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.messaging.RemoteMessage;
import com.weltanor.chigger.gpn2017.Activities.Navigation;
import com.weltanor.chigger.gpn2017.Activities.Networking.Conversation;
import com.weltanor.chigger.gpn2017.Activities.Networking.messages;
import com.weltanor.chigger.gpn2017.Activities.SendFeedback;
import com.weltanor.chigger.gpn2017.Library.Messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The test plays the host: it sets the task in front and hands each push message in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FirebaseMessagingService service;
    private int sounds;

    @Before
    public void setUp() {
        // Any data source gets media info, so creating a player succeeds, and each creation counts
        // as one sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds++);
        service = Robolectric.setupService(FirebaseMessagingService.class);
    }

    /**
     * A notification with the given click action, where null means none.
     */
    private static RemoteMessage.Notification clicking(String clickAction) {
        return new RemoteMessage.Notification("Hello", "default", clickAction);
    }

    private void receive(RemoteMessage.Notification notification, String packageInFront, Class<?> activityInFront) {
        // The task list the service sees, with one task whose top activity is the given package
        // and class.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageInFront, activityInFront.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        service.onMessageReceived(new RemoteMessage("sender", new HashMap<String, String>(), notification));
        // Idling the main looper lets posted work such as recreate or showing the snackbar run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Windows that hold a snackbar. */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        // SnackbarWrapper adds one CoordinatorLayout window per snackbar, so these windows count
        // the snackbars.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof CoordinatorLayout) overlays.add(view);
        }
        return overlays;
    }

    @Test
    public void messagesWithoutPromptDoNothing() {
        // The three cases are no notification, an unknown click action, and another package in
        // front.
        receive(null, app.getPackageName(), Navigation.class);
        receive(clicking("Nothing"), app.getPackageName(), Navigation.class);
        receive(clicking("SendFeedback"), "org.other.app", Navigation.class);
        assertEquals(0, sounds);
        assertTrue(overlays().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * With its screen open a push refreshes it; otherwise its snackbar's View opens the screen.
     */
    private void checkPush(String clickAction, Class<? extends Activity> screen, Class<?> opened) {
        // setup creates, starts and resumes the screen, so its static open field points at it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Activity open = controller.get();
        receive(clicking(clickAction), app.getPackageName(), screen);
        assertEquals(1, sounds);
        // recreate gives the controller a new activity instance, which shows the refresh happened.
        assertNotSame(open, controller.get());
        assertTrue(overlays().isEmpty());

        // After pause the open field is null, so the next push offers a snackbar instead.
        controller.pause();
        receive(clicking(clickAction), app.getPackageName(), Navigation.class);
        assertEquals(2, sounds);
        View overlay = overlays().get(0);
        // Clicking the action starts the screen, and the snackbar is then dismissed.
        overlay.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(opened.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Idling lets the dismissal finish, so the overlay window has been removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void feedbackPushRefreshesOrOffersSendFeedback() {
        checkPush("SendFeedback", SendFeedback.class, SendFeedback.class);
    }

    @Test
    public void otherPushRefreshesMessagesOrOffersConversation() {
        checkPush("Message", messages.class, Conversation.class);
    }

    @Test
    public void pushWithoutClickActionOffersConversation() {
        // A null click action is treated like "Message": a sound and one snackbar.
        receive(clicking(null), app.getPackageName(), Navigation.class);
        assertEquals(1, sounds);
        assertEquals(1, overlays().size());
    }

    @Test
    public void uncaughtExceptionStartsNavigationAgain() throws Exception {
        // The test expects that creating Navigation makes an uncaught exception on another thread
        // restart Navigation.
        Robolectric.buildActivity(Navigation.class).create();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        // join makes sure the handler has run before the started activity is checked.
        crashing.join();
        assertEquals(Navigation.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
