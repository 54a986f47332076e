package dk.melvivan.getit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.Member;
import dk.melvivan.getit.model.Model;
import dk.melvivan.getit.stubserver.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.jdeferred.impl.DefaultDeferredManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in API server, started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ApiServer server;
	protected MainActivity main;

	@Before
	public void startServer() throws Exception {
		Model.clearData();
		server = ApiServer.start(0, new File("stubs/server/data.json"));
		System.setProperty("getit.server", server.url());
	}

	/**
	 * Lets the requests under way end and call back, so that none outlives its test, and drops
	 * the test's screens from the model's observers.
	 */
	@After
	public void stopServer() throws Exception {
		settle();
		Model.observable.deleteObservers();
		server.stop();
		Model.clearData();
	}

	/**
	 * Lets the requests under way end and call back.
	 */
	public static void settle() throws Exception {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) ((DefaultDeferredManager) Controller.deferredManager).getExecutorService();
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = requests.getActiveCount() == 0 ? quiet + 1 : 0;
		}
	}

	/**
	 * Runs the main looper until the condition holds; requests run on their own threads.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("Timed out");
	}

	/**
	 * The preset member of the catalogue, signed in as if from an earlier start.
	 */
	protected static Member signIn() throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
		Model.member = Model.fromJson(data.getJSONArray("Members").getJSONObject(0), Member.class);
		Model.memberId = Model.member.id;
		return Model.member;
	}

	/**
	 * Waits for the activity that the given one starts, and starts it as Android would.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
				if (intent.getComponent() != null) {
					started[0] = intent;
					return true;
				}
			}
			return false;
		});
		Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/**
	 * Opens the main screen for the preset member.
	 */
	protected void openMain() throws Exception {
		signIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Waits for the main frame to show a screen of the given type, and returns its view.
	 */
	protected View screen(Class<? extends Fragment> type) throws Exception {
		waitFor(() -> type.isInstance(shown(main)) && shown(main).getView() != null);
		return shown(main).getView();
	}

	/**
	 * The view of a row in the screen's list, scrolled to once the list holds it.
	 */
	protected static View row(View screen, int position) throws Exception {
		RecyclerView list = screen.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getItemCount() > position);
		list.scrollToPosition(position);
		waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Whether the server got this action in its usage log.
	 */
	protected boolean logged(String label, long detail) {
		return server.received("/API/Log").stream().anyMatch(log -> label.equals(log.optString("Label")) && log.optLong("Detail") == detail);
	}

	/**
	 * The screen shown in the main frame.
	 */
	protected static Fragment shown(AppCompatActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
	}
}
