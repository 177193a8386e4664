package com.weltanor.chigger.gpn2017.Library.Messaging;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.loopj.android.http.AsyncHttpClient;
import com.weltanor.chigger.gpn2017.Library.Communicator;
import com.weltanor.chigger.gpn2017.Library.DatabaseHandler;
import com.weltanor.chigger.gpn2017.Security.User;
import com.weltanor.chigger.gpn2017.Security.gConHttpResponseHandler;
import com.weltanor.chigger.gpn2017.Security.gConParams;

import java.sql.SQLException;

/**
 * Keeps the server's record of this device's messaging token in step with the token stored in the
 * local database.
 */
public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // An empty password counts as signed out: nothing is sent, and the locally stored token
        // stays as it was.
        if(!User.getInstance().getPassword().isEmpty()) {
            // Only a signed-in user's token is sent to the server.
            sendRegistrationToServer(refreshedToken);
        }
    }

    /**
     * Sends the new token together with the previously stored one to the server
     * and stores the new token locally once the server accepted it.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {
        AsyncHttpClient client = new AsyncHttpClient();
        final DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        // Stays empty if reading the stored token fails, so the server then receives an empty
        // "old" value.
        String oldToken = "";

        try {
            oldToken = db.getToken();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("action", "updateToken");
        params.put("token", token);
        params.put("old", oldToken);

        // The new token is saved locally only after a successful response. On failure the stored
        // token is unchanged, so the next refresh sends it again as "old".
        client.post(Communicator.EVENT_HOST + "/software/api/registration.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                try {
                    db.setToken(token);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
            }
        });
    }
}
