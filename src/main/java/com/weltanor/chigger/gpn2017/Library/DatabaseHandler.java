/*
 * A SQLite store with a name/value user table, a per-table version table and one table for each
 * TABLES entry. A sync empties a table with dropTable, refills it with an insertFast method and
 * records versions with insertFastVersion. The read methods feed the programme screens, and
 * ShortProgramme gets the day and its halls. Every access goes through getReadableDatabase or
 * getWritableDatabase of the one shared helper.
 */
package com.weltanor.chigger.gpn2017.Library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltanor.chigger.gpn2017.Objects.Participant;
import com.weltanor.chigger.gpn2017.Security.ShortProgramme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Local copy of the conference tables, their versions and the registered user of this device.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "gpn2017.db";
    /**
     * onUpgrade does nothing, so raising this number on its own leaves existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each local table with its columns, named as the fields of the server's rows. Columns whose
     * name starts with "id" hold integers.
     */
    private static final String[][] TABLES = {
            {"day", "id", "date"},
            {"day_hall", "id_day", "id_hall"},
            {"hall", "id", "name"},
            {"presentation", "id", "id_session", "title"},
            {"presentation_participant", "id_presentation", "id_participant"},
            {"session", "id", "id_day", "id_hall", "name"},
            {"session_participant", "id_session", "id_participant"},
            {"timeline", "id", "id_day", "time", "name"},
            {"poster", "id", "title"},
            {"poster_topic", "id", "name"},
            {"institution", "id", "name"},
            {"participant", "id", "name"},
            {"participant_institution", "id_participant", "id_institution"},
            {"poster_participant", "id_poster", "id_participant"}};

    /**
     * Shared handler, replaced by getInstance when the application context differs.
     */
    private static DatabaseHandler instance;
    private final Context context;

    /**
     * One shared handler for the application.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        // The application contexts are compared by identity. Within one process they are the same
        // object, so every caller shares one handler.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHandler(context);
        }
        return instance;
    }

    public DatabaseHandler(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // The application context is kept so that the shared handler holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The user row and the table versions are name and value pairs.
        db.execSQL("CREATE TABLE user (name TEXT PRIMARY KEY, value TEXT)");
        // A version row is written per table name by insertFastVersion and read back by
        // getAllVersions.
        db.execSQL("CREATE TABLE version (name TEXT PRIMARY KEY, version INTEGER)");
        // For example, {"session","id","id_day","id_hall","name"} gives "CREATE TABLE session (id
        // INTEGER, id_day INTEGER, id_hall INTEGER, name TEXT)". No keys are declared, so
        // duplicate rows are accepted.
        for (String[] table : TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + table[0] + " (");
            for (int i = 1; i < table.length; i++) {
                // There is no separator before the first column, and ", " goes before each later
                // one.
                sql.append(i > 1 ? ", " : "").append(table[i])
                        .append(table[i].startsWith("id") ? " INTEGER" : " TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * Returns column 0 of each result row as text, with null for SQL NULL. The cursor is closed in
     * finally even if reading throws.
     */
    private List<String> queryStrings(String sql, String... args) {
        List<String> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private int queryInt(String sql, String... args) {
        List<String> result = queryStrings(sql, args);
        // Gives 0 when there is no row or the value is NULL. A stored "42" gives 42, and text that
        // is not an integer throws NumberFormatException.
        return result.isEmpty() || result.get(0) == null ? 0 : Integer.parseInt(result.get(0));
    }

    private String getUserValue(String name) {
        List<String> result = queryStrings("SELECT value FROM user WHERE name = ?", name);
        // A missing or NULL value gives "", which callers read as unset.
        return result.isEmpty() || result.get(0) == null ? "" : result.get(0);
    }

    private void setUserValue(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // replace inserts or overwrites on the primary key name, so each name holds one value and
        // a second call replaces the first.
        getWritableDatabase().replace("user", null, values);
    }

    /**
     * The stored user id as text, empty while this device is not registered.
     */
    public String getUser() throws SQLException {
        return getUserValue("id");
    }

    public int getUserId() throws SQLException {
        // Reads the same row as getUser but as a number, so it is 0 while no id is stored.
        return queryInt("SELECT value FROM user WHERE name = ?", "id");
    }

    public void setUser(int id) throws SQLException {
        // Stored as text and parsed back by getUserId.
        setUserValue("id", String.valueOf(id));
    }

    public String getUserPassword() throws SQLException {
        return getUserValue("password");
    }

    public void setUserPassword(String password) throws SQLException {
        setUserValue("password", password);
    }

    public int getUserFirstStart() throws SQLException {
        // Gives 0 until a value is set.
        return queryInt("SELECT value FROM user WHERE name = ?", "firstStart");
    }

    public void setUserFirstStart(int firstStart) throws SQLException {
        setUserValue("firstStart", String.valueOf(firstStart));
    }

    public String getToken() throws SQLException {
        return getUserValue("token");
    }

    public void setToken(String token) throws SQLException {
        setUserValue("token", token);
    }

    /**
     * The version of each stored table, under the server's table names.
     */
    public JSONObject getAllVersions() throws SQLException, JSONException {
        JSONObject versions = new JSONObject();
        // Keys are the table names as stored by insertFastVersion, and values are their versions.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name, version FROM version", null);
        try {
            while (cursor.moveToNext()) {
                versions.put(cursor.getString(0), cursor.getInt(1));
            }
        } finally {
            cursor.close();
        }
        return versions;
    }

    public void insertFastVersion(JSONObject versions) throws SQLException, JSONException {
        Iterator<String> names = versions.keys();
        while (names.hasNext()) {
            String name = names.next();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("version", versions.getInt(name));
            // Each key overwrites its own row, and names missing from the JSON keep their old
            // version. No transaction is used, so if getInt throws on a non-integer value, the
            // keys already written stay.
            getWritableDatabase().replace("version", null, values);
        }
    }

    /**
     * Empties one local table before its new rows are inserted.
     */
    public void dropTable(String name) throws SQLException {
        // A null where clause removes every row but keeps the table.
        getWritableDatabase().delete(name, null, null);
    }

    /**
     * Inserts the first count rows in one transaction, each column from the row's field of the
     * same name.
     */
    private void insertRows(String name, int count, JSONArray rows) throws JSONException {
        // name must be a table in TABLES, because its column list drives the inserts.
        String[] columns = null;
        for (String[] table : TABLES) {
            if (table[0].equals(name)) columns = table;
        }
        SQLiteDatabase db = getWritableDatabase();
        // All count rows commit together. If anything throws, for example getJSONObject when count
        // is larger than the array, the transaction ends without setTransactionSuccessful and none
        // of the rows stay.
        db.beginTransaction();
        try {
            for (int i = 0; i < count; i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (int j = 1; j < columns.length; j++) {
                    // A missing field stores NULL. A value such as id 3 arrives as "3", and the
                    // INTEGER column affinity stores it as the number 3.
                    values.put(columns[j], row.optString(columns[j], null));
                }
                db.insert(name, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each insertFast method inserts the first count rows of its array into the table of the same
     * name.
     */
    public void insertFastDay(int count, JSONArray rows) throws JSONException {
        insertRows("day", count, rows);
    }

    public void insertFastDayHall(int count, JSONArray rows) throws JSONException {
        insertRows("day_hall", count, rows);
    }

    public void insertFastHall(int count, JSONArray rows) throws JSONException {
        insertRows("hall", count, rows);
    }

    public void insertFastPresentation(int count, JSONArray rows) throws JSONException {
        insertRows("presentation", count, rows);
    }

    public void insertFastPresentationParticipants(int count, JSONArray rows) throws JSONException {
        insertRows("presentation_participant", count, rows);
    }

    public void insertFastSession(int count, JSONArray rows) throws JSONException {
        insertRows("session", count, rows);
    }

    public void insertFastSessionParticipants(int count, JSONArray rows) throws JSONException {
        insertRows("session_participant", count, rows);
    }

    public void insertFastTimeline(int count, JSONArray rows) throws JSONException {
        insertRows("timeline", count, rows);
    }

    public void insertFastPosters(int count, JSONArray rows) throws JSONException {
        insertRows("poster", count, rows);
    }

    public void insertFastPostersTopic(int count, JSONArray rows) throws JSONException {
        insertRows("poster_topic", count, rows);
    }

    public void insertFastPostersParticipant(int count, JSONArray rows) throws JSONException {
        insertRows("poster_participant", count, rows);
    }

    public void insertFastInstitutions(int count, JSONArray rows) throws JSONException {
        insertRows("institution", count, rows);
    }

    public void insertFastParticipants(int count, JSONArray rows) throws JSONException {
        insertRows("participant", count, rows);
    }

    public void insertFastParticipantInstitution(int count, JSONArray rows) throws JSONException {
        insertRows("participant_institution", count, rows);
    }

    /**
     * The id of the first programme day, 0 while no day is stored.
     */
    public int getProgrammInfo() {
        // The lowest day id counts as the first day, so queryInt returns 0 for an empty day table.
        return queryInt("SELECT id FROM day ORDER BY id LIMIT 1");
    }

    /**
     * Puts the ids of the day's halls into ShortProgramme.
     */
    public void getIdHallToSingleton(int idDay) {
        List<Integer> halls = new ArrayList<>();
        // Hall ids of the day come in ascending order. A day with no day_hall rows gives an empty
        // list.
        for (String id : queryStrings("SELECT id_hall FROM day_hall WHERE id_day = ? ORDER BY id_hall",
                String.valueOf(idDay))) {
            halls.add(Integer.valueOf(id));
        }
        // The new list replaces the singleton's list.
        ShortProgramme.getInstance().setIdHall(halls);
    }

    /**
     * Sets ShortProgramme's day and halls from the stored day and day_hall tables.
     */
    public void setHallSingleton() {
        // The day id must be set first, because the hall lookup reads it back from the singleton.
        // With no days stored, the id is 0 and the hall lookup runs for day 0.
        ShortProgramme.getInstance().setIdDay(getProgrammInfo());
        getIdHallToSingleton(ShortProgramme.getInstance().getIdDay());
    }

    public List<Participant> getParticipants() {
        List<Participant> participants = new ArrayList<>();
        // Each participant is built from its name alone, sorted alphabetically.
        for (String name : queryStrings("SELECT name FROM participant ORDER BY name")) {
            participants.add(new Participant(name));
        }
        return participants;
    }

    /**
     * Titles of the presentations of the participant with this name.
     */
    public List<String> getPresentations(String author) {
        // The join goes presentation, then presentation_participant, then participant, with an
        // exact name match. If two participants share a name, the titles of both are returned, and
        // an unknown name gives an empty list.
        return queryStrings("SELECT p.title FROM presentation p"
                + " JOIN presentation_participant pp ON pp.id_presentation = p.id"
                + " JOIN participant a ON a.id = pp.id_participant WHERE a.name = ? ORDER BY p.id",
                author);
    }
}
