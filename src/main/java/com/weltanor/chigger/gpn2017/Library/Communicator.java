package com.weltanor.chigger.gpn2017.Library;

public class Communicator {

    /**
     * Database name that UpdateActivity sends with each of its server requests.
     */
    public static String DB = "2017_MPSV";
    private JSONParser jsonParser = new JSONParser();

}
