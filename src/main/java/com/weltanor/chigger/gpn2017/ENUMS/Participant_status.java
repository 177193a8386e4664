/*
 * Lists the three roles a participant can hold: Speaker, Author or Chairman.
 */
package com.weltanor.chigger.gpn2017.ENUMS;

public enum Participant_status {
    Speaker,
    Author,
    Chairman
}
