package com.weltanor.chigger.gpn2017.Library;

import android.app.Application;

public class MyApplication extends Application {

    /**
     * True until a sync knows the user id. While it is true every activity downloads on its first
     * resume.
     */
    public boolean justStarted = true;

}
