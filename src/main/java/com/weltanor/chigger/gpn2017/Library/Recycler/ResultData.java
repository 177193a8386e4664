/*
 * Final class with no fields or methods.
 */
package com.weltanor.chigger.gpn2017.Library.Recycler;

public final class ResultData {
}
