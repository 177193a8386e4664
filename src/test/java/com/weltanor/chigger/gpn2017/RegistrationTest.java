/*
 * Tests device registration through the PIN dialog that Navigation shows, against the local
 * conference server that the StandIn rule runs. Each test checks what ends up in DatabaseHandler
 * and the User singleton, and which paths and tokens the server recorded. Network replies arrive
 * asynchronously, so results are awaited with StandIn.waitFor rather than asserted at once.
 */
package com.weltanor.chigger.gpn2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.weltanor.chigger.gpn2017.Activities.Navigation;
import com.weltanor.chigger.gpn2017.Activities.Registration.CheckEmail;
import com.weltanor.chigger.gpn2017.Library.Communicator;
import com.weltanor.chigger.gpn2017.Library.DatabaseHandler;
import com.weltanor.chigger.gpn2017.Library.Messaging.FirebaseInstanceIDService;
import com.weltanor.chigger.gpn2017.Security.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Path of the server route that hands out device ids; tests assert it is never posted when the
     * PIN is wrong or a user is already stored.
     */
    private static final String REGISTER = "/mobile/api/appRegistration.php";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * FirebaseInstanceId here gives one random token per process, so every test compares against
     * the same value.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();
    private DatabaseHandler database;

    /**
     * Starts a fresh server before each test and points Communicator.SERVER and EVENT_HOST at it,
     * which also undoes a test's "/missing" suffix.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void setUp() throws Exception {
        database = DatabaseHandler.getInstance(app);
        // An empty password counts as signed out: tokenRefreshSendsOnlyWhileSignedIn shows that a
        // refresh then posts nothing.
        User.getInstance().setPassword("");
    }

    /**
     * Wraps the checked SQLException in an AssertionError so the lookup can sit inside a
     * BooleanSupplier lambda passed to waitFor.
     */
    private String storedToken() {
        try {
            return database.getToken();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Picks the PIN dialog out of all shown dialogs by its emailEdit field, or returns null, which
     * the stored-user test uses to prove none appeared.
     */
    private static Dialog pinDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.emailEdit) != null) return dialog;
        }
        return null;
    }

    /**
     * Launching waits until the first sync's progress dialog hides, so the PIN dialog is already
     * showing when the PIN is typed and sent.
     */
    private static Dialog enterPin(String pin) throws Exception {
        StandIn.launch(Navigation.class, null);
        Dialog dialog = pinDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText(pin);
        dialog.findViewById(R.id.buttonSend).performClick();
        return dialog;
    }

    @Test
    public void wrongPinToastsAndStornoCloses() throws Exception {
        // A rejected PIN keeps the dialog open; cancelling it leaves no stored user and never
        // posts to the registration route.
        Dialog dialog = enterPin("1234");
        assertEquals(app.getString(R.string.WrongPin), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonStorno).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("", database.getUser());
        assertFalse(standIn.server.requests.contains(REGISTER));
    }

    @Test
    public void rightPinRegistersAndSendsTheToken() throws Exception {
        Dialog dialog = enterPin("9713");
        assertFalse(dialog.isShowing());
        // The token is stored once registration.php has accepted it.
        StandIn.waitFor(() -> token.equals(storedToken()));
        // On a fresh server the first device gets id devices.size() + 1 = 1, stored here as the
        // string "1".
        assertEquals("1", database.getUser());
        assertFalse(database.getUserPassword().isEmpty());
        assertEquals(1, database.getUserFirstStart());
        assertEquals(1, User.getInstance().getId());
        assertTrue(standIn.server.requests.contains("/software/api/registration.php"));
        // The server's token set holds exactly this one token.
        assertEquals(Collections.singleton(token), standIn.server.tokens);
    }

    @Test
    public void failingServerToastsError() throws Exception {
        // Every path now starts with "/missing", matches no server route and gets a 404, so the
        // app shows its Error toast and stores no user.
        Communicator.SERVER += "/missing";
        enterPin("9713");
        StandIn.waitFor(() -> app.getString(R.string.Error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", database.getUser());
    }

    @Test
    public void storedUserPassesTheGateAndOnlyLoadsItsId() throws Exception {
        // With a stored user and password, checkPrivateRegistration passes and no PIN dialog is
        // shown.
        database.setUser(7);
        database.setUserPassword("secret");
        Navigation navigation = StandIn.launch(Navigation.class, null).get();
        assertTrue(navigation.checkPrivateRegistration());
        assertNull(pinDialog());
        // Resetting the id to 0 shows that the 7 below is read back from the database by
        // checkRegistration.
        User.getInstance().setId(0);
        navigation.checkRegistration();
        assertEquals(7, User.getInstance().getId());
        // A sync while signed in sends the changed token.
        StandIn.waitFor(() -> token.equals(storedToken()));
        assertFalse(standIn.server.requests.contains(REGISTER));

        navigation.openRegistrationActivity();
        assertEquals(CheckEmail.class.getName(),
                shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tokenRefreshSendsOnlyWhileSignedIn() throws Exception {
        // "old" is stored both locally and on the server, so the final singleton set proves that
        // updateToken removed it.
        database.setToken("old");
        standIn.server.tokens.add("old");
        FirebaseInstanceIDService service = Robolectric.setupService(FirebaseInstanceIDService.class);
        service.onTokenRefresh();
        // The sleep plus one looper pass gives any post time to happen; an empty request list
        // shows that a refresh while signed out sends nothing.
        Thread.sleep(300);
        StandIn.waitFor(() -> true);
        assertTrue(standIn.server.requests.isEmpty());

        // Signing in makes the next refresh post updateToken, which swaps "old" for the current
        // token.
        User.getInstance().setPassword("secret");
        service.onTokenRefresh();
        StandIn.waitFor(() -> token.equals(storedToken()));
        assertEquals(Collections.singleton(token), standIn.server.tokens);
    }
}
