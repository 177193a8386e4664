/*
 * A RecyclerView adapter that shows a list of Headers, where each item picks one of four row
 * layouts by its type constant. getItemViewType returns the item's type, and onCreateViewHolder
 * inflates the matching layout into its holder class. onBindViewHolder then casts the holder back
 * by the same type and fills in text and fonts. For the three button kinds, it also adds a click
 * listener that starts the item's Intent from the stored context. Three typefaces are loaded from
 * assets once in the constructor and shared by every row.
 */
package com.weltanor.chigger.gpn2017.Library.Recycler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanor.chigger.gpn2017.Library.gConSymbols;
import com.weltanor.chigger.gpn2017.R;

import java.util.List;

public class DifferentRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so changes to the caller's list appear only after the usual notify calls.
     * Entries may be null.
     */
    private List<Headers> mList;
    Context context;

    public DifferentRowAdapter(List<Headers> list, Context context) {
        this.mList = list;
        this.context = context;
        // The typefaces are loaded once per adapter instead of on every bind. The font files must
        // exist under assets/fonts, or construction fails.
        fontSymbol = Typeface.createFromAsset(context.getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntuitalic.ttf");
    }

    Typeface fontSymbol;
    Typeface fontText;
    Typeface fontTextItalic;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Any view type outside the four Headers constants returns null.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case Headers.HEADER_TYPE:
                viewHolder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false));
                break;
            case Headers.SINGLE_BUTTON:
                viewHolder = new SingleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_button, parent, false));
                break;
            case Headers.MULTI_UP_BUTTON:
                viewHolder = new MultiUPViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_up_button, parent, false));
                break;
            case Headers.MULTI_DOWN_BUTTON:
                viewHolder = new MultiDownViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_down_button, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry is reported as HEADER_TYPE by getItemViewType, so it gets a header holder,
        // and this method leaves that holder untouched.
        final Headers object = mList.get(position);
        if (object != null) {
            // The casts rely on getItemViewType having returned this same type for the position.
            // After setType on an item, notify the adapter so the holder is recreated; otherwise
            // the cast throws ClassCastException.
            switch (object.getType()) {
                case Headers.HEADER_TYPE:
                    ((HeaderViewHolder) holder).mTitle.setText(object.getName());
                    ((HeaderViewHolder) holder).mTitle.setTypeface(fontText, Typeface.BOLD);
                    break;
                case Headers.SINGLE_BUTTON:
                    ((SingleViewHolder) holder).mTitle.setText(object.getName());
                    ((SingleViewHolder) holder).mIcon.setText(gConSymbols.Info);
                    ((SingleViewHolder) holder).mIcon.setTypeface(fontSymbol);
                    ((SingleViewHolder) holder).mTitle.setTypeface(fontText);
                    ((SingleViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item's own Intent is reused on every click. It must be non-null,
                            // and repeated addFlags calls leave the same flags set.
                            Intent intent = object.getmIntent();
                            Log.e("PArticipantID", String.valueOf(object.getmIntent().getBundleExtra("idParticipant")));
                            // NEW_TASK is needed because the stored context may be something other
                            // than an Activity, such as the application context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            Log.e("PArticipantID", String.valueOf(intent.getBundleExtra("idParticipant")));
                        }
                    });


                    break;
                case Headers.MULTI_UP_BUTTON:
                    ((MultiUPViewHolder) holder).mTitle.setText(object.getName());
                    ((MultiUPViewHolder) holder).mDescription.setText(object.getDescription());
                    ((MultiUPViewHolder) holder).mIcon.setText(gConSymbols.Info);
                    ((MultiUPViewHolder) holder).mIcon.setTypeface(fontSymbol);
                    ((MultiUPViewHolder) holder).mTitle.setTypeface(fontText);
                    ((MultiUPViewHolder) holder).mDescription.setTypeface(fontTextItalic);
                    ((MultiUPViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same launch path as single rows. These rows also show the
                            // description in italics under the title.
                            Intent intent = object.getmIntent();
                            Log.e("intent", intent.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case Headers.MULTI_DOWN_BUTTON:
                    ((MultiDownViewHolder) holder).mTitle.setText(object.getName());
                    ((MultiDownViewHolder) holder).mDescription.setText(object.getDescription());
                    ((MultiDownViewHolder) holder).mIcon.setText(gConSymbols.Info);
                    ((MultiDownViewHolder) holder).mIcon.setTypeface(fontSymbol);
                    ((MultiDownViewHolder) holder).mTitle.setTypeface(fontText);
                    ((MultiDownViewHolder) holder).mDescription.setTypeface(fontTextItalic);

                    ((MultiDownViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = object.getmIntent();
                            Log.e("intent", intent.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            context.startActivity(intent);
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no positions are bound.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mList != null) {
            Headers object = mList.get(position);
            if (object != null) {
                return object.getType();
            }
        }
        // Falls back to the header layout for a null list or a null entry.
        return Headers.HEADER_TYPE;
    }

    /**
     * Holder for section titles. The title is drawn in bold with the text font.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.titleTextView);
        }
    }

    /**
     * Holder for single_button rows: an icon glyph in the symbol font and a title.
     */
    public static class SingleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mIcon;

        public SingleViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.textDay);
            mIcon = (TextView) itemView.findViewById(R.id.iconDay);
        }
    }

    /**
     * The multi_up_button layout uses the ids textTV and timeTV for title and description.
     */
    public static class MultiUPViewHolder extends RecyclerView.ViewHolder {
        private TextView mIcon;
        private TextView mTitle;
        private TextView mDescription;

        public MultiUPViewHolder(View itemView) {
            super(itemView);
            mIcon = (TextView) itemView.findViewById(R.id.iconTV);
            mTitle = (TextView) itemView.findViewById(R.id.textTV);
            mDescription = (TextView) itemView.findViewById(R.id.timeTV);
        }
    }

    /**
     * The multi_down_button layout uses the ids nameTV and speakerTV instead. The button layout is
     * looked up but not bound by the adapter.
     */
    public static class MultiDownViewHolder extends RecyclerView.ViewHolder {

        private TextView mIcon;
        private TextView mTitle;
        private TextView mDescription;
        private android.widget.RelativeLayout mbutton;

        public MultiDownViewHolder(View itemView) {
            super(itemView);
            mIcon = (TextView) itemView.findViewById(R.id.iconTV);
            mTitle = (TextView) itemView.findViewById(R.id.nameTV);
            mDescription = (TextView) itemView.findViewById(R.id.speakerTV);
            mbutton = (RelativeLayout) itemView.findViewById(R.id.button);
        }
    }

}
