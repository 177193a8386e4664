/*
 * Holds the programme day and the ids of that day's halls in one lazily created shared instance,
 * filled by DatabaseHandler.setHallSingleton.
 */
package com.weltanor.chigger.gpn2017.Security;

import java.util.ArrayList;
import java.util.List;

/**
 * The programme day shown and the ids of its halls.
 */
public class ShortProgramme {

    private static ShortProgramme instance;

    private int idDay;
    /**
     * The list starts empty, so it is never null before the first setIdHall.
     */
    private List<Integer> idHall = new ArrayList<>();

    public static synchronized ShortProgramme getInstance() {
        if (instance == null) {
            instance = new ShortProgramme();
        }
        return instance;
    }

    public int getIdDay() {
        return idDay;
    }

    public void setIdDay(int idDay) {
        this.idDay = idDay;
    }

    public List<Integer> getIdHall() {
        return idHall;
    }

    public void setIdHall(List<Integer> idHall) {
        // The given list itself is kept, not a copy.
        this.idHall = idHall;
    }
}
