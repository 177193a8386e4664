package com.weltanor.chigger.gpn2017.Library;

/**
 * Held by Communicator. The requests parse their replies with org.json themselves.
 */
public class JSONParser {
}
