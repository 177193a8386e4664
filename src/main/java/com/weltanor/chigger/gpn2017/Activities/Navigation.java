/*
 * Builds the start menu as a list of Headers rows shown through DifferentRowAdapter in a
 * RecyclerView, then runs the registration check it inherits from UpdateActivity. Each row but the
 * header carries the Intent that opens its screen.
 */
package com.weltanor.chigger.gpn2017.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;

import com.weltanor.chigger.gpn2017.Activities.Networking.messages;
import com.weltanor.chigger.gpn2017.Activities.Programme.SpeakersActivity;
import com.weltanor.chigger.gpn2017.Library.Recycler.DifferentRowAdapter;
import com.weltanor.chigger.gpn2017.Library.Recycler.Headers;
import com.weltanor.chigger.gpn2017.Library.UpdateActivity;
import com.weltanor.chigger.gpn2017.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the menu of the app's screens. The PIN gate shows while no password is stored.
 */
public class Navigation extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        // Extras for the Info row, passed to HTML_2: the page "index.html", the title "Info", and
        // false for both zoom and back.
        Bundle info = new Bundle();
        info.putString("name", "index.html");
        info.putString("title", "Info");
        info.putBoolean("zoom", false);
        info.putBoolean("back", false);

        // Rows appear in the order they are added. The first row is a header with no subtitle and
        // no Intent.
        List<Headers> rows = new ArrayList<>();
        rows.add(new Headers(new SpannableString("GPN 2017"), null, null, Headers.HEADER_TYPE));
        rows.add(new Headers(new SpannableString("Info"), null,
                new Intent(this, HTML_2.class).putExtras(info), Headers.SINGLE_BUTTON));
        rows.add(new Headers(new SpannableString("Speakers"), "Who speaks and on what",
                new Intent(this, SpeakersActivity.class), Headers.MULTI_UP_BUTTON));
        rows.add(new Headers(new SpannableString("Feedback"), "Tell us what you think",
                new Intent(this, SendFeedback.class), Headers.MULTI_DOWN_BUTTON));
        rows.add(new Headers(new SpannableString("Messages"), "Networking",
                new Intent(this, messages.class), Headers.MULTI_DOWN_BUTTON));

        RecyclerView menu = (RecyclerView) findViewById(R.id.recyclerView);
        menu.setLayoutManager(new LinearLayoutManager(this));
        menu.setAdapter(new DifferentRowAdapter(rows, this));

        // The check runs after the adapter is set, so the menu is already in place if it fails. A
        // SQLException is only printed, and the screen stays open.
        try {
            checkPrivateRegistration();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
