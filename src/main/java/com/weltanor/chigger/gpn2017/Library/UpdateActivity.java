/*
 * Serves as a base activity that refreshes local conference data from the server each time it
 * resumes, unless it is returning from an activity it launched itself. onResume calls startUpdate,
 * which loads the user and programme state from DatabaseHandler into the User and ShortProgramme
 * singletons. startUpdate then runs downloadTables. That task posts the local table versions and
 * replaces each table the server returns, with a progress dialog showing until the response is
 * handled. The isLeaving flag, set by the two startActivity variants, decides whether the next
 * resume refreshes. A PIN dialog leads to anonymous device registration, and the Firebase token is
 * pushed to the server whenever it differs from the stored one.
 */
package com.weltanor.chigger.gpn2017.Library;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.gpn2017.Activities.Navigation;
import com.weltanor.chigger.gpn2017.Activities.Registration.CheckEmail;
import com.weltanor.chigger.gpn2017.R;
import com.weltanor.chigger.gpn2017.Security.ShortProgramme;
import com.weltanor.chigger.gpn2017.Security.User;
import com.weltanor.chigger.gpn2017.Security.gConParams;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends AppCompatActivity {

    /**
     * Static, so one client is shared by all instances. Each onCreate replaces it, and both
     * downloadTables and checkRegistration post through it.
     */
    public static AsyncHttpClient client;
    public DatabaseHandler database;
    /**
     * When true at resume, startUpdate skips the download unless the application is just started.
     * startActivity sets it to true, while startActivityWithUpdate and startUpdate set it to
     * false.
     */
    public boolean isLeaving = false;
    /**
     * The progress dialog, built lazily by opendialog and reused afterwards.
     */
    public Dialog dialog;
    /**
     * The PIN entry dialog, built once in onCreate and filled in by checkPrivateRegistration.
     */
    Dialog dialogr;


    String email;
    /**
     * The toast last shown by createToast, kept so the next call can cancel it.
     */
    Toast t;

    /**
     * While false, checkPrivateRegistration sets the PIN title and hides the networking row.
     */
    Boolean toPin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        database = DatabaseHandler.getInstance(this);
        client = new AsyncHttpClient();
        // Starting as true means the first resume of a new instance refreshes only while the
        // application's justStarted flag is set.
        isLeaving = true;
        toPin = false;
        dialogr = new Dialog(this);
        dialogr.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so only the storno button or a correct PIN closes it.
        dialogr.setCancelable(false);
        dialogr.setContentView(R.layout.private_registration_dialog);
        dialogr.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Vlozim si mojz uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(
                new MyExceptionHandler(this, Navigation.class));

    }


    /**
     * Loads the programme day and then calls startUpdate. If getProgrammInfo throws SQLException,
     * startUpdate is skipped, but super.onResume still runs after the catch.
     */
    @Override
    protected void onResume() {

        try {

            ShortProgramme.getInstance().setIdDay(database.getProgrammInfo());
            startUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }


        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.e("Isleaving",String.valueOf(isLeaving));
        super.onPause();
    }

    /**
     * Example: a plain resume after onPause without navigation has isLeaving false, so the
     * singletons are reloaded and the download starts. A return from startActivity has isLeaving
     * true, so nothing runs. Either way the flag ends as false.
     */
    public void startUpdate() throws SQLException {

        if (!isLeaving || ((MyApplication) getApplication()).justStarted) {

            User.getInstance().setId(database.getUserId());
            User.getInstance().setPassword(database.getUserPassword());
            ShortProgramme.getInstance().setIdDay(database.getProgrammInfo());
            User.getInstance().setFirstStart(database.getUserFirstStart());

            // A day id of 0 means no day is set, so the hall lookup for that day is skipped.
            if (ShortProgramme.getInstance().getIdDay() != 0) {
                database.getIdHallToSingleton(ShortProgramme.getInstance().getIdDay());
            }

            // execute returns at once; the table refresh and the dialog dismissal happen later,
            // off this call.
            new downloadTables().execute();
 
            // justStarted is cleared only once a user id is known. Until the device is registered,
            // every new instance still refreshes on its first resume.
            if (((MyApplication) getApplication()).justStarted && User.getInstance().getId() != 0) {

                ((MyApplication) getApplication()).justStarted = false;

            }
        }
        // Reset so that a later pause and resume without navigation refreshes again.
        isLeaving = false;
    }


    /**
     * Closes the progress dialog before leaving. isLeaving is set after the launch so that
     * returning to this instance does not start another download.
     */
    @Override
    public  void startActivity(Intent intent) {


        if (dialog!=null) dialog.dismiss();

        super.startActivity(intent);

        isLeaving = true;
    }


    /**
     * Same as startActivity, except isLeaving ends false, so coming back to this instance triggers
     * a refresh.
     */
    public void startActivityWithUpdate(Intent intent) {


        if (dialog!=null) dialog.dismiss();

        super.startActivity(intent);

        isLeaving = false;

    }

    /**
     * Passing true creates the dialog on first use and shows it only if it is hidden. Passing
     * false dismisses it.
     */
    public  void opendialog(Boolean status) {

        if (dialog == null) {


            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.progress_bar_download);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A dim of 0.7 darkens what lies behind the dialog to 30% of its brightness.
            dialog.getWindow().getAttributes().dimAmount = 0.7f;

            //and dim any other activities and dialogs behind
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Non-cancelable, so the back key cannot close the dialog while tables are being
            // replaced.
            dialog.setCancelable(false);
        }

        if (status) {

            if (!dialog.isShowing()) dialog.show();

        } else {
            // dismiss detaches the window but keeps the dialog, so the next call can show it again.
            dialog.dismiss();
        }

    }



    /**
     * Registers the device anonymously when the database holds no user. Otherwise it copies the
     * stored user id into the User singleton.
     */
    public void checkRegistration() {

        try {


            String idParticipant = database.getUser();

             Log.e("PArticipant",idParticipant);
            // An empty user string means the device was never registered.
            if (idParticipant.isEmpty()) {

                Log.e("EmptyPArticipant","true");
                //Zaregistruju se
                String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                RequestParams params = new RequestParams();
                params.put("dbconnect", Communicator.DB);
                params.put("newRegistration", "anonymous");
                params.put("system", "Android");

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                int width = size.x;
                // Sent as "model". For example, a 1080-wide, 1920-high display gives "1080x1920".
                String resolution = String.valueOf(width)+"x"+ String.valueOf(height);

                params.put("model", resolution);
                params.put("uid", android_id);

                // The token is optional here; without it the server gets the registration only,
                // and the token is sent later by the success handler or by downloadTables.
                if (FirebaseInstanceId.getInstance().getToken()!=null) {
                    params.put("token",  FirebaseInstanceId.getInstance().getToken());
                }

                client.post(Communicator.SERVER + "/mobile/api/appRegistration.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);

                        try {
                            JSONObject json = new JSONObject(response);

                            //Tady musi byt id z BD
                            int idUser = json.getInt("id");


                            // The new id, password and first-start flag are written to the
                            // database and then mirrored into the User singleton, so the next
                            // startUpdate reads the same values.
                            database.setUser(idUser);
                            database.setUserPassword("");
                            database.setUserFirstStart(1);
                            database.setUserPassword("d58b1804c5cad19d57ca2782e8fb62da");

                            // The previously stored token is read first so the server can replace
                            // it with the current one.
                            String oldToken = database.getToken();

                            if (FirebaseInstanceId.getInstance().getToken() != null) {
                                String currentToken = FirebaseInstanceId.getInstance().getToken();
                                sendRegistrationToServer(currentToken, oldToken);
                            }


                            User.getInstance().setPassword("");
                            User.getInstance().setId(idUser);
                            User.getInstance().setPassword("d58b1804c5cad19d57ca2782e8fb62da");
                            User.getInstance().setFirstStart(1);


                            Toast.makeText(getApplicationContext(),"Aktivováno",Toast.LENGTH_SHORT).show();


                        } catch (SQLException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Nothing is stored on failure, so the database user stays empty and a later
                    // call registers again.
                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                          String content) {
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getResources().getString(R.string.Error),
                                Toast.LENGTH_SHORT).show();


                    }
                });
            } else {

                // The stored user string is parsed as an integer id.
                int current_id = Integer.valueOf(database.getUser());
                User.getInstance().setId(current_id);

            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Goes through the overridden startActivity, so returning from CheckEmail does not refresh the
     * tables.
     */
    public  void  openRegistrationActivity() {

        Intent i = new Intent(getApplicationContext(), CheckEmail.class);
        startActivity(i);

    }

    /**
     * Returns true when a password is stored. Otherwise it shows the PIN dialog and returns false,
     * and any registration it leads to finishes later through callbacks.
     */
    public boolean checkPrivateRegistration() throws SQLException {

        if (database.getUserPassword().isEmpty()) {

            if (!dialogr.isShowing()) dialogr.show();

            // Both fonts are loaded from assets on every call that shows the dialog.
            Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
            Typeface fontText = Typeface.createFromAsset(getAssets(),"fonts/ubuntu.ttf");

            LinearLayout storno = (LinearLayout) dialogr.findViewById(R.id.buttonStorno);
            LinearLayout send = (LinearLayout) dialogr.findViewById(R.id.buttonSend);
            TextView stornoIco = (TextView) dialogr.findViewById(R.id.stornoIcon);
            TextView stornoText = (TextView) dialogr.findViewById(R.id.buttonStornoText);
            TextView sendIco = (TextView) dialogr.findViewById(R.id.send);
            TextView sendText = (TextView) dialogr.findViewById(R.id.buttonSendText);

            TextView networkText = (TextView) dialogr.findViewById(R.id.networkingText);
            LinearLayout network = (LinearLayout) dialogr.findViewById(R.id.networkingLinear);
            CheckBox box = (CheckBox) dialogr.findViewById(R.id.networkingChecbox);

            TextView emailTitle = (TextView) dialogr.findViewById(R.id.emailTitle);
            final EditText emailEdit = (EditText) dialogr.findViewById(R.id.emailEdit);
            TextView titleActivation = (TextView) dialogr.findViewById(R.id.activation);

            titleActivation.setTypeface(fontText, Typeface.BOLD);
            stornoIco.setTypeface(fontSymbol);
            stornoText.setTypeface(fontText);
            sendIco.setTypeface(fontSymbol);

            sendText.setTypeface(fontText);

            sendText.setText("Ověřit");


            emailTitle.setTypeface(fontText);
            emailEdit.setTypeface(fontText);

            // Restricts the field to a numeric keyboard for PIN entry.
            emailEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

            networkText.setTypeface(fontText);

            Log.e("PIN",String.valueOf(toPin));
            if (!toPin) {
                emailTitle.setText("Zadejte PIN");
                network.setVisibility(View.GONE);
            }


            // Clears toPin and closes the dialog without registering.
            storno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    toPin = false;


                    try {
                        database.getUser().isEmpty();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }


                    dialogr.dismiss();
                    toPin=false;
                }


            });

            // Listeners are set again on each call. A matching entry starts checkRegistration,
            // clears the field and hides the dialog. Any other entry shows a wrong-PIN toast and
            // leaves the dialog open.
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Overeni pinu

                    if (emailEdit.getText().toString().equals("9713")) {

                        checkRegistration();

                        emailEdit.setText("");
                        dialogr.hide();

                    } else {

                      Toast.makeText(getApplicationContext(),
                              getResources().getString(R.string.WrongPin),
                              Toast.LENGTH_SHORT).show();

                    }

                }
            });




        } else {

            return true;

        }

        // Reached only after the dialog has been shown.
        return false;


    }

    /**
     * Posts the new and old Firebase tokens to the server with a separate client and database
     * handler.
     */
    private void sendRegistrationToServer(final String token, final String oldToken) {
        AsyncHttpClient client = new AsyncHttpClient();
        final DatabaseHandler database = new DatabaseHandler(getApplicationContext());


        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("action", "updateToken");
        params.put("token", token);
        params.put("old", oldToken);

        String url = Communicator.SERVER + "/software/api/registration.php";

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The token is stored only after the server accepts it, so the comparison in
                    // downloadTables sees it as unchanged.
                    database.setToken(token);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // A failure leaves the old token stored, so the next successful table sync sends it
            // again.
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
            }
        });
    }

    /**
     * Cancels the previous toast, so rapid calls replace each other instead of queueing.
     */
    public void createToast(String toastText) {

        if (t!=null) {t.cancel();}

        t = Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT);
        t.show();


    }

    /**
     * Shows the progress dialog and posts local table versions to the server. On an update it
     * drops and refills each returned table, and then closes the dialog from the response
     * handlers.
     */
    private class downloadTables extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            opendialog(true);
        }

        /**
         * The post is asynchronous, so this method returns before any response arrives. The dialog
         * is closed in the handlers, not in onPostExecute.
         */
        @Override
        protected Boolean doInBackground(String... args) {
            RequestParams params = new RequestParams();
            JSONObject versions = null;
            try {
                // The versions of the local tables let the server decide whether anything needs
                // sending.
                versions = database.getAllVersions();
                Log.e("Verze", versions.toString());
            } catch (SQLException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            params.put("database", Communicator.DB);
            params.put("versions", versions.toString());
            client.post(Communicator.SERVER + "/software/api/tables.php", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {

                    try {

                        Log.e("Vše", response);
                        JSONObject json = new JSONObject(response);
                        // When "update" is false, no table is touched and only the token check and
                        // dialog dismissal run.
                        if (json.getBoolean("update")) {

                            // The two arrays are parallel: index i maps a server key to a local
                            // table, for example "poster_poster_participant" to
                            // "poster_participant". Both must keep the same length and order.
                            String[] name_tables = new String[]{"prog_day", "prog_day_hall", "prog_hall", "prog_presentation", "prog_presentation_participant", "prog_session", "prog_session_participant", "prog_timeline", "poster", "poster_topic", "institution", "participant","participant_institution","poster_poster_participant"};
                            String[] name_in_Db = new String[]{"day", "day_hall", "hall", "presentation", "presentation_participant", "session", "session_participant", "timeline", "poster", "poster_topic", "institution", "participant","participant_institution","poster_participant"};
                            for (int i = 0; i < name_tables.length; i++) {
                                // Tables missing from the response keep their current rows.
                                if (json.has(name_tables[i])) {
                                    JSONArray tmp = json.getJSONArray(name_tables[i]);
                                    // The local table is emptied before the new rows go in, so the
                                    // result holds only the server's rows.
                                    database.dropTable(name_in_Db[i]);
                                    insertData(name_in_Db[i], tmp.length(), tmp);
                                }
                            }

                            Log.e("Version", json.getJSONObject("versions").toString());
                            // New versions are saved only after all returned tables are replaced.
                            database.insertFastVersion(json.getJSONObject("versions"));

                        }
                        Log.e("Token",String.valueOf(FirebaseInstanceId.getInstance().getToken()));
                        // Token sync runs only when User holds a non-empty password and a token is issued.
                        if(!User.getInstance().getPassword().isEmpty()) {
                            String oldToken = null;
                            try {
                                oldToken = database.getToken();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            String currentToken = FirebaseInstanceId.getInstance().getToken();
                            if (currentToken != null && !oldToken.equals(currentToken)) {
                                sendRegistrationToServer(currentToken, oldToken);
                            }
                        }

                        // Dialogs must be changed on the UI thread, so the dismissal is posted
                        // there. It runs whether or not an update happened.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                opendialog(false);

                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Routing errors to onFailure still closes the dialog. Tables replaced
                        // before the exception keep their new contents.
                        onFailure(0, e, response);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        onFailure(0, e, response);
                    }

                }

                @Override
                public void onFailure(int statusCode, Throwable error, String content) {

                    Log.e("chyba", String.valueOf(statusCode));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            opendialog(false);

                        }
                    });
                }

            });

            // The result is fixed at true and does not reflect the server's outcome.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }


        /**
         * Sends the rows to the insert method for the local table name. insertCount is the array's
         * length, and names with no branch are ignored.
         */
        public void insertData(String name, int insertCount, JSONArray currentarray) throws JSONException {
            if (name.equals("day")) {
                database.insertFastDay(insertCount, currentarray);
            } else if (name.equals("day_hall")) {
                database.insertFastDayHall(insertCount, currentarray);
                // After day_hall is refilled, the hall data held in memory is rebuilt from the new
                // rows.
                database.setHallSingleton();
            } else if (name.equals("hall")) {
                database.insertFastHall(insertCount, currentarray);
            } else if (name.equals("presentation")) {
                database.insertFastPresentation(insertCount, currentarray);
            } else if (name.equals("presentation_participant")) {
                database.insertFastPresentationParticipants(insertCount, currentarray);
            } else if (name.equals("session")) {
                database.insertFastSession(insertCount, currentarray);
            } else if (name.equals("session_participant")) {
                database.insertFastSessionParticipants(insertCount, currentarray);
            } else if (name.equals("timeline")) {
                database.insertFastTimeline(insertCount, currentarray);
            } else if (name.equals("poster")) {
                database.insertFastPosters(insertCount, currentarray);
            } else if (name.equals("poster_topic")) {
                database.insertFastPostersTopic(insertCount, currentarray);
            } else if (name.equals("poster_participant")) {
                database.insertFastPostersParticipant(insertCount, currentarray);
            } else if (name.equals("institution")) {
                database.insertFastInstitutions(insertCount, currentarray);
            } else if (name.equals("participant")) {
                database.insertFastParticipants(insertCount, currentarray);
            } else if (name.equals("participant_institution")) {
                database.insertFastParticipantInstitution(insertCount,currentarray);
            }

        }
    }



}
