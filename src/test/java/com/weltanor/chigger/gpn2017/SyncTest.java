/*
 * Checks the table sync that UpdateActivity runs when it resumes, posting to tables.php on the
 * local conference server. The first resume must fill the tables and store each version from the
 * server's data file. A later resume with equal versions must keep the local rows. A 404 or a
 * reply that cannot be imported must still hide the progress dialog. Only startActivityWithUpdate
 * may make the return from another activity sync again.
 */
package com.weltanor.chigger.gpn2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;

import com.weltanor.chigger.gpn2017.Activities.Navigation;
import com.weltanor.chigger.gpn2017.Activities.Registration.CheckEmail;
import com.weltanor.chigger.gpn2017.Library.Communicator;
import com.weltanor.chigger.gpn2017.Library.DatabaseHandler;
import com.weltanor.chigger.gpn2017.Library.UpdateActivity;
import com.weltanor.chigger.gpn2017.Security.ShortProgramme;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import conference.ConferenceServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Route that returns every table whose server version is newer than the posted one.
     */
    private static final String TABLES = "/software/api/tables.php";

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Counts a table's rows straight from the activity's readable database.
     */
    private static long rows(UpdateActivity activity, String table) {
        return DatabaseUtils.queryNumEntries(activity.database.getReadableDatabase(), table);
    }

    @Test
    public void firstResumeFillsTheTablesAndStoresTheVersions() throws Exception {
        Navigation navigation = StandIn.launch(Navigation.class, null).get();

        // The progress dialog really appeared during the sync that launch waited out.
        assertTrue(ShadowDialog.getShownDialogs().contains(navigation.dialog));
        assertEquals(3, rows(navigation, "participant"));
        assertEquals(3, rows(navigation, "presentation_participant"));
        // Stored under its local name.
        assertEquals(1, rows(navigation, "poster_participant"));
        // Versions are read from the same file the server serves, so each stored version must
        // equal the server's.
        JSONObject versions = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/conference.json")), "UTF-8")).getJSONObject("versions");
        JSONObject stored = navigation.database.getAllVersions();
        for (Iterator<String> names = versions.keys(); names.hasNext(); ) {
            String name = names.next();
            assertEquals(name, versions.getInt(name), stored.getInt(name));
        }
        // The first sync also leaves ShortProgramme at day 1 with halls 1 and 2.
        assertEquals(1, ShortProgramme.getInstance().getIdDay());
        assertEquals(Arrays.asList(1, 2), ShortProgramme.getInstance().getIdHall());
    }

    @Test
    public void equalVersionsKeepTheTablesAndAnErrorHidesTheDialog() throws Exception {
        ActivityController<Navigation> controller = StandIn.launch(Navigation.class, null);
        final Navigation navigation = controller.get();
        // A row with id 9 shows whether a later sync replaced the participant table.
        navigation.database.getWritableDatabase().execSQL(
                "INSERT INTO participant (id, name) VALUES (?, ?)", new Object[]{9, "Kept"});

        // Nothing newer on the server: the local row stays.
        controller.pause().resume();
        // The second post sends equal versions, the server replies with update false, and the
        // extra row survives, giving 3 + 1 = 4.
        StandIn.waitFor(() -> Collections.frequency(standIn.server.requests, TABLES) == 2 && !navigation.dialog.isShowing());
        assertEquals(4, rows(navigation, "participant"));

        // The server answers with an error.
        Communicator.SERVER += "/missing";
        // The post goes to "/missing/software/api/tables.php", which gets a 404.
        controller.pause().resume();
        StandIn.waitFor(() -> standIn.server.requests.contains("/missing" + TABLES) && !navigation.dialog.isShowing());
        assertEquals(4, rows(navigation, "participant"));

        // A reply whose table cannot be imported.
        Path data = Files.createTempFile("conference", ".json");
        // Version 9 beats the stored participant version, so the server sends a participant array
        // whose only entry is a number, not a row object.
        Files.write(data, "{\"versions\": {\"participant\": 9}, \"participant\": [1]}".getBytes("UTF-8"));
        final ConferenceServer broken = new ConferenceServer(data.toString());
        // The rule stops only its own server, hence the finally that stops this one.
        Communicator.SERVER = broken.start();
        try {
            controller.pause().resume();
            StandIn.waitFor(() -> broken.requests.contains(TABLES) && !navigation.dialog.isShowing());
        } finally {
            broken.stop();
        }
    }

    @Test
    public void onlyStartActivityWithUpdateDownloadsOnReturn() throws Exception {
        // A known user ends the app's first start, so isLeaving decides.
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).setUser(5);
        ActivityController<Navigation> controller = StandIn.launch(Navigation.class, null);
        Navigation navigation = controller.get();

        // A plain startActivity followed by a return must not sync, so tables.php is still posted
        // only once.
        navigation.startActivity(new Intent(navigation, CheckEmail.class));
        controller.pause().resume();
        Thread.sleep(300);
        StandIn.waitFor(() -> !navigation.dialog.isShowing());
        assertEquals(1, Collections.frequency(standIn.server.requests, TABLES));

        // startActivityWithUpdate makes the next resume post tables.php a second time.
        navigation.startActivityWithUpdate(new Intent(navigation, CheckEmail.class));
        controller.pause().resume();
        StandIn.waitFor(() -> Collections.frequency(standIn.server.requests, TABLES) == 2 && !navigation.dialog.isShowing());
    }
}
