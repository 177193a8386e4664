package com.weltanor.chigger.gpn2017.Security;

import com.loopj.android.http.RequestParams;

/**
 * Form fields of a request to the conference server.
 */
public class gConParams extends RequestParams {
}
