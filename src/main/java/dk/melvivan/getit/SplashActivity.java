/*
 * Shows the splash layout, then after one second picks the next screen. With no stored member it
 * opens LoginActivity; otherwise it requests the member again by id, and on success replaces
 * Model.member and memberId, saves preferences and opens MainActivity.
 */
package dk.melvivan.getit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.Member;
import dk.melvivan.getit.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private static String TAG = "SplashActivity";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the splash layout runs out of memory the error is only printed, so the
        // delayed navigation still happens.
        try {
            setContentView(R.layout.activity_splash);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Posting on the main looper keeps openNextScreen on the UI thread, where it starts
        // activities.
        Handler handler=new Handler(this.getMainLooper());
        handler.postDelayed(this::openNextScreen, 1000);
    }

    void openNextScreen() {
        // Both the id and the member object must be present; either one missing sends the user to
        // log in.
        if(Model.memberId == null || Model.member == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        JSONObject request = Controller.makeRequest();
        // When the refresh fails, the stored member opens the main screen after the error shows.
        handleError(true, Controller.doJsonPost("/API/GetMemberById", request)).done(this::onMemberLoaded)
                .fail(error -> startActivity(new Intent(this, MainActivity.class)));
    }

    void onMemberLoaded(JSONObject data) {
        try {
            // A response without a parsable Member keeps the previous member, but preferences are
            // still saved and MainActivity still opens.
            Model.member = Model.fromJson(data.getJSONObject("Member"), Member.class);
            Model.memberId = Model.member.id;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Controller.savePreferences(this);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Navigation requests are ignored while on this screen.
     */
    @Override
    public void onNavigate(int resid, Object extra, Object extra2) {}
}
