/*
 * Drives the game screens. openGames opens the game list from the main menu. One test checks each
 * row's title, description and logo, the PLAYANDWIN log entry, and that a row opens the game's
 * page in a WebView. The other starts a stub server with an empty Games array, points the app at
 * it through the getit.server property before opening the list, and expects the no-games error
 * toast.
 */
package dk.melvivan.getit.game;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.ProfileFragment;
import dk.melvivan.getit.R;
import dk.melvivan.getit.stubserver.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: play and win, the game list with logos opening a game's page; no games is an error.
 */
public class GameTest extends AppTest {

	private View openGames() throws Exception {
		openMain();
		shown(main).getView().findViewById(R.id.nav_game_list).performClick();
		return screen(GameListFragment.class);
	}

	@Test
	public void gamesShowWithLogosAndOpenTheirPage() throws Exception {
		View list = openGames();
		String[][] games = {{"Lykkehjulet", "Drej hjulet og vind en fadøl.", "/files/game1_logo.png"},
				{"Skrabelod", "Skrab og se, om du har vundet.", "/files/game2_logo.png"}};
		for (int i = 0; i < 2; i++) {
			View row = row(list, i);
			assertEquals(games[i][0], text(row, R.id.title));
			assertEquals(games[i][1], text(row, R.id.description));
			ImageView logo = row.findViewById(R.id.background);
			// The logo shows once setImage has tagged the view with its path.
			waitFor(() -> logo.getTag(R.id.set_image) != null);
			assertEquals(games[i][2], logo.getTag(R.id.set_image));
			assertNotNull(logo.getDrawable());
		}
		waitFor(() -> logged("PLAYANDWIN", 0));

		row(list, 0).performClick();
		WebView web = screen(ProfileFragment.class).findViewById(R.id.web_profile);
		// The game's page is loaded into the WebView of ProfileFragment at /web/game/31 on the
		// stub server.
		assertEquals(server.url() + "/web/game/31", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void noGamesShowsError() throws Exception {
		// Copies the stub data and empties its Games array, keeping all other lists.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
		File noGames = File.createTempFile("nogames", ".json");
		noGames.deleteOnExit();
		Files.write(noGames.toPath(), data.put("Games", new JSONArray()).toString().getBytes("UTF-8"));
		ApiServer empty = ApiServer.start(0, noGames);
		try {
			// Set before openGames, so the game list is fetched from the empty server.
			System.setProperty("getit.server", empty.url());
			openGames();
			// The toast comes after the fetch finishes, so the test waits for it.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(main.getString(R.string.error_no_games), ShadowToast.getTextOfLatestToast());
		} finally {
			// Stops the extra server even when an assertion fails.
			empty.stop();
		}
	}
}
