/*
 * Row model for DifferentRowAdapter. It holds a styled name, an optional description, the Intent
 * launched on click, and a type constant that selects one of four row layouts. Header rows use
 * only the name.
 */
package com.weltanor.chigger.gpn2017.Library.Recycler;

import android.content.Intent;
import android.text.SpannableString;

public class Headers {

    /**
     * These values are returned directly as RecyclerView view types, so they must stay distinct.
     */
    public static final int HEADER_TYPE = 0;
    public static final int SINGLE_BUTTON = 1;
    public static final int MULTI_UP_BUTTON = 2;
    public static final int MULTI_DOWN_BUTTON = 3;


    private SpannableString mName;
    private String mDescription;
    private int mType;
    private Intent mIntent;

    /**
     * The argument order is name, description, click Intent, then type. Description and Intent may
     * be null for header rows, which never read them.
     */
    public Headers(SpannableString name, String description, Intent mOnClick, int type) {
        mName = name;
        mDescription = description;
        mType = type;
        mIntent = mOnClick;

    }

    public SpannableString getName() {
        return mName;
    }

    public void setName(SpannableString name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public Intent getmIntent() {
        return mIntent;
    }
}
