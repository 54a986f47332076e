/*
 * Opens the main screen for the preset member before each test, then checks the web pages: the
 * e-more page in ProfileFragment with the member header and its loading indicator, that page
 * keeping JavaScript after the activity is recreated, and a ticket page whose client loads server
 * links itself and sends other links to an ACTION_VIEW intent.
 */
package dk.melvivan.getit;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.melvivan.getit.voucher.VoucherListFragment;
import dk.melvivan.getit.voucher.VoucherWebDetailsFragment;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: the e-more and ticket pages in web views with the member's header; outside links leave the app.
 */
public class WebPagesTest extends AppTest {

	@Before
	public void openHome() throws Exception {
		openMain();
	}

	@Test
	public void emoreButtonOpensEmorePageForMember() throws Exception {
		shown(main).getView().findViewById(R.id.nav_emore_web).performClick();
		WebView web = screen(ProfileFragment.class).findViewById(R.id.web_profile);
		assertEquals(server.url() + "/web/emore", shadowOf(web).getLastLoadedUrl());
		// Matches Server.extraHeaders for the preset member's id.
		assertEquals(Collections.singletonMap("MemberId", "1001"), shadowOf(web).getLastAdditionalHttpHeaders());

		// Left before it finished loading: the page finishing later turns the indicator off.
		main.onBackPressed();
		screen(PlayFragment.class);
		View loading = main.findViewById(R.id.loading);
		// Still visible after leaving, so leaving the page did not lower the loading count.
		assertEquals(View.VISIBLE, loading.getVisibility());
		// onPageFinished is called by hand to end the load; the count then drops to zero and the
		// indicator goes.
		shadowOf(web).getWebViewClient().onPageFinished(web, server.url() + "/web/emore");
		waitFor(() -> loading.getVisibility() == View.GONE);
	}

	@Test
	public void emorePageKeepsJavaScriptWhenRecreated() throws Exception {
		// An own controller is built so the activity can be recreated; the member signed in by
		// openMain stays in the model.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		shown(main).getView().findViewById(R.id.nav_emore_web).performClick();
		screen(ProfileFragment.class);
		// Recreation rebuilds the ProfileFragment from saved state, and the rebuilt one must turn
		// JavaScript on again.
		main = controller.recreate().get();
		WebView web = screen(ProfileFragment.class).findViewById(R.id.web_profile);
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void ticketPageKeepsOwnLinksAndSendsOutsideLinksOut() throws Exception {
		main.onNavigate(R.id.nav_inbox);
		// Row 4 is the fifth voucher, whose ticket page is ticket 105.
		row(screen(VoucherListFragment.class), 4).performClick();

		WebView web = screen(VoucherWebDetailsFragment.class).findViewById(R.id.webview_voucher);
		assertEquals(server.url() + "/web/ticket/105", shadowOf(web).getLastLoadedUrl());
		assertEquals(Collections.singletonMap("MemberId", "1001"), shadowOf(web).getLastAdditionalHttpHeaders());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Clears earlier intents so the next check sees only what the client starts.
		shadowOf(main).clearNextStartedActivities();
		// False means the WebView loads a server link itself and starts no activity.
		assertFalse(client.shouldOverrideUrlLoading(web, server.url() + "/web/ticket/106"));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/"));
		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://example.org/", outside.getDataString());
		// A link that no app can open leaves the page as it is.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checks on, an intent no activity matches throws on start, so a true return
		// shows the client handles that failure.
		assertTrue(client.shouldOverrideUrlLoading(web, "unknown:page"));
	}
}
