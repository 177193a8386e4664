/*
 * Lists participants in a scrolling view by name and opens their presentations when a row is
 * tapped. getView inflates a one-text row layout, or reuses a recycled row and its ViewHolder
 * found through the view tag. It then binds the participant's name to the row. A tap sends that
 * name to PresentationsActivity as the "author" extra.
 */
package com.weltanor.chigger.gpn2017.Library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltanor.chigger.gpn2017.Activities.Programme.PresentationsActivity;
import com.weltanor.chigger.gpn2017.Objects.Participant;
import com.weltanor.chigger.gpn2017.R;

import java.util.List;

public class SpeakersAdapter extends ArrayAdapter<Participant> {

    DatabaseHandler database;

    public SpeakersAdapter(Context context, List<Participant> objects) {
        // The resource id is 0 because getView inflates its own row layout.
        super(context, 0, objects);

        this.database = new DatabaseHandler(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Participant currentParticipant = getItem(position);
        final ViewHolder rowHolder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // TextView is cached in a holder stored as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.daytextview, parent, false);
            // Check if an existing view is being reused, otherwise inflate the view
            rowHolder = new ViewHolder();
            rowHolder.name = (TextView) convertView.findViewById(R.id.tv);

            convertView.setTag(rowHolder);
        } else {
            rowHolder = (ViewHolder) convertView.getTag();
        }

        rowHolder.name.setText(currentParticipant.getName());

        // The listener is set again on every bind because a recycled row may now show a different
        // participant. The final currentParticipant captured here keeps the tap tied to this
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), PresentationsActivity.class);
                Bundle b = new Bundle();
                b.putString("author", currentParticipant.getName());
                i.putExtras(b);
                // NEW_TASK lets the adapter's context start the activity even when that context is
                // not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        });

        return convertView;
    }


    /**
     * Caches the row's TextView so findViewById runs only when the row is first inflated.
     */
    private class ViewHolder {
        private TextView name;
    }

}
