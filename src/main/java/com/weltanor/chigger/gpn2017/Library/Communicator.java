package com.weltanor.chigger.gpn2017.Library;

public class Communicator {

    /**
     * Database name that UpdateActivity sends with each of its server requests.
     */
    public static String DB = "2017_MPSV";
    /**
     * Addresses of the conference server and of the event host that the requests go to. A run or
     * a test points them at another server.
     */
    public static String SERVER = "https://www.conference-api.example";
    public static String EVENT_HOST = "https://www.eventhost.example";
    private JSONParser jsonParser = new JSONParser();

}
