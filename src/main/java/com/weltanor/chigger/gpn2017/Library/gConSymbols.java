/*
 * Holds a public static string used as the info symbol.
 */
package com.weltanor.chigger.gpn2017.Library;

public class gConSymbols {

    public static String Info="i";

}
