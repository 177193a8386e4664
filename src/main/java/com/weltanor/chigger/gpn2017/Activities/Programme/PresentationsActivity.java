/*
 * Shows the titles of the presentations of the participant whose name arrives in the "author"
 * extra. They appear as a plain text list, read once in onCreate from DatabaseHandler.
 */
package com.weltanor.chigger.gpn2017.Activities.Programme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltanor.chigger.gpn2017.Library.DatabaseHandler;
import com.weltanor.chigger.gpn2017.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the presentations of the participant named in the "author" extra.
 */
public class PresentationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        String author = getIntent().getStringExtra("author");
        // The author's name is the screen title. The lookup below matches it exactly against
        // participant.name.
        setTitle(author);
        // Without an author the list stays empty.
        List<String> titles = author == null ? new ArrayList<String>()
                : DatabaseHandler.getInstance(this).getPresentations(author);
        ListView list = (ListView) findViewById(R.id.listView);
        // The titles come in ascending presentation id, one row each. An author with no
        // presentations gives an empty list.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }
}
