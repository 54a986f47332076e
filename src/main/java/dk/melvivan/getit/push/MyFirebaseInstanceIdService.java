/*
 * Receives Firebase instance-id token refreshes and passes each token to Controller. The newest
 * token is also kept in a static field. refreshToken lets other code push the current token on
 * demand and prints any IllegalStateException instead of throwing it.
 */
package dk.melvivan.getit.push;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import dk.melvivan.getit.controller.Controller;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyF…InstanceIdService";

    /**
     * Holds the last token read by either path. It may be null when getToken returned null.
     */
    public static String latestToken;

    @SuppressWarnings("WeakerAccess")
    public static void refreshToken(Context context) {
        try {
            setToken(context, "refreshToken: ");
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private static void setToken(Context context, String prefix) {
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token itself is not logged
        Log.d(TAG, prefix + (token == null ? "null" : "<token>"));
        latestToken = token;

        // Controller is told even when the token is null.
        Controller.onFirebaseTokenRefresh(context, token);
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        setToken(this, "onTokenRefresh: ");
    }

}
