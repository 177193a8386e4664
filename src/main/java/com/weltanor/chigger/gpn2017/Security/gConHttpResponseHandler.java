package com.weltanor.chigger.gpn2017.Security;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Response handler that keeps the context that sent the request.
 */
public class gConHttpResponseHandler extends AsyncHttpResponseHandler {

    protected final Context context;

    public gConHttpResponseHandler(Context context) {
        this.context = context;
    }
}
