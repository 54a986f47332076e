/*
 * Starts the app the way the launcher does: the application's onCreate, then SplashActivity, a
 * second of main looper time, then the activity the splash starts. Three cases cover no stored
 * member, a stored member refreshed from the server, and a stored member while the server is down.
 */
package dk.melvivan.getit;

import android.app.Activity;
import android.os.Looper;

import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.Model;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the app started from its launcher, SplashActivity, reaches its first screen.
 */
public class StartTest extends AppTest {

	private Activity launch() throws Exception {
		((GetItApplication) RuntimeEnvironment.getApplication()).onCreate();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Lets delayed work posted by the splash run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Activity first = next(splash);
		System.out.println("First screen: " + first.getClass().getSimpleName());
		return first;
	}

	@Test
	public void withoutStoredMemberSignupOpens() throws Exception {
		assertTrue(launch() instanceof LoginActivity);
	}

	@Test
	public void storedMemberIsRefreshedAndHomeOpens() throws Exception {
		// The member is saved to the preferences and then cleared from memory, so only the stored
		// copy can lead to the home screen.
		signIn();
		Controller.savePreferences(RuntimeEnvironment.getApplication());
		Model.clearData();

		MainActivity main = (MainActivity) launch();

		// The refresh asks the server by the stored member id and takes the name from its answer.
		assertEquals("1001", server.received("/API/GetMemberById").get(0).getString("MemberId"));
		assertEquals("Test Testesen", Model.member.name);
		assertTrue(shown(main) instanceof PlayFragment);
	}

	@Test
	public void storedMemberOpensHomeWhenTheRefreshFails() throws Exception {
		signIn();
		Controller.savePreferences(RuntimeEnvironment.getApplication());
		Model.clearData();
		// With the server stopped the refresh fails, yet the home screen must still open.
		server.stop();

		assertTrue(launch() instanceof MainActivity);
	}
}
