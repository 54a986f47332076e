package dk.melvivan.getit;

import android.app.Application;

import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.push.MyFirebaseInstanceIdService;

/**
 * The app start: the stored member and settings are loaded, and the push token refreshed, before
 * SplashActivity decides where to go.
 */
public class GetItApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Controller.loadPreferences(this);
		MyFirebaseInstanceIdService.refreshToken(this);
	}
}
