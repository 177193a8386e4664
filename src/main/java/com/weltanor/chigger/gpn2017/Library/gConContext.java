/*
 * Declares an empty class with no members.
 */
package com.weltanor.chigger.gpn2017.Library;

public class gConContext {
}
