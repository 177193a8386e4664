/*
 * Shows the stored participants, read once in onCreate, through SpeakersAdapter.
 */
package com.weltanor.chigger.gpn2017.Activities.Programme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.weltanor.chigger.gpn2017.Library.DatabaseHandler;
import com.weltanor.chigger.gpn2017.Library.SpeakersAdapter;
import com.weltanor.chigger.gpn2017.R;

/**
 * Lists the stored participants. Tapping one shows their presentations.
 */
public class SpeakersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ListView list = (ListView) findViewById(R.id.listView);
        // getParticipants returns the names sorted alphabetically. An empty participant table
        // gives an empty list.
        list.setAdapter(new SpeakersAdapter(this, DatabaseHandler.getInstance(this).getParticipants()));
    }
}
