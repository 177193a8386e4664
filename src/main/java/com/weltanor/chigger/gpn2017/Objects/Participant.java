package com.weltanor.chigger.gpn2017.Objects;

/**
 * A conference participant, as listed on the speakers screen.
 */
public class Participant {

    private final String name;

    public Participant(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
