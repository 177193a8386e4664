/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.weltanor.chigger.gpn2017;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.weltanor.chigger.gpn2017.permission.C2D_MESSAGE";
    }
}
