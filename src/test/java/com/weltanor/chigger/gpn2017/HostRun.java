/*
 * Launches Navigation under Robolectric with the StandIn rule and prints the menu rows' texts and
 * the first shown dialog's texts. It then prints the row count of each synced table, so a run
 * shows what a sync stored.
 */
package com.weltanor.chigger.gpn2017;

import android.database.DatabaseUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltanor.chigger.gpn2017.Activities.Navigation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a run (mvn test -Dtest=HostRun): starts the stand-in conference server,
 * launches Navigation pointed at it, and prints what the screen shows and each synced table's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void run() throws Exception {
        // No extras are passed to Navigation.
        Navigation navigation = StandIn.launch(Navigation.class, null).get();
        RecyclerView menu = (RecyclerView) navigation.findViewById(R.id.recyclerView);
        // Only rows the RecyclerView has laid out as children are printed.
        for (int i = 0; i < menu.getChildCount(); i++) {
            System.out.println("menu row:" + texts(menu.getChildAt(i)));
        }
        // Expects at least one dialog to have been shown, and prints only the first.
        System.out.println("dialog:" + texts(ShadowDialog.getShownDialogs().get(0).getWindow().getDecorView()));
        for (String table : new String[]{"day", "day_hall", "hall", "presentation", "presentation_participant",
                "session", "session_participant", "timeline", "poster", "poster_topic", "institution",
                "participant", "participant_institution", "poster_participant"}) {
            // queryNumEntries counts the rows of each table.
            System.out.println("table " + table + ": "
                    + DatabaseUtils.queryNumEntries(navigation.database.getReadableDatabase(), table) + " rows");
        }
    }

    /**
     * Collects the texts of visible TextViews depth first, each with a leading space, and skips
     * invisible or gone views with all their children. A row with the visible texts "Speakers" and
     * "Who speaks and on what" gives " Speakers Who speaks and on what".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return " " + ((TextView) view).getText();
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
