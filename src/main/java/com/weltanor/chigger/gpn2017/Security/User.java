package com.weltanor.chigger.gpn2017.Security;

/**
 * The registered user of this device, as loaded from the database.
 */
public class User {

    private static User instance;

    private int id;
    // Never null: empty means signed out.
    private String password = "";
    private int firstStart;

    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstStart(int firstStart) {
        this.firstStart = firstStart;
    }
}
