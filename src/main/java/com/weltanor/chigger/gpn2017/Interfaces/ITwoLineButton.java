/*
 * Gives a list item an id and two text lines to show.
 */
package com.weltanor.chigger.gpn2017.Interfaces;

public interface ITwoLineButton {
    Long getId();
    String firstLine();
    String secondLine();
}
