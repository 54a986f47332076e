/*
 * Drives the presale list. It checks the texts and timers of a ticket on sale, one not yet on sale
 * and one whose sale has ended. It checks that only the row on sale opens the ticket page, with
 * the member id sent as a header. Timer tests fix Joda's clock so the expected hh:mm:ss is
 * computed from the same moment as the shown one, and the @After resets the clock for later tests.
 * The row and text helpers look the list screen up again on each call.
 */
package dk.melvivan.getit.voucher;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.R;
import dk.melvivan.getit.model.Model;

import java.time.Duration;
import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: presale tickets with their sale states and timers, and the ticket page of one on sale.
 */
public class PresaleTest extends AppTest {

	@Before
	public void openPresales() throws Exception {
		openMain();
		shown(main).getView().findViewById(R.id.nav_presale_list).performClick();
		row(2);
	}

	/**
	 * The clock is global to Joda, so it is set back to system time after each test.
	 */
	@After
	public void unfixTime() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	private View row(int position) throws Exception {
		return row(screen(PresaleListFragment.class), position);
	}

	private String text(int position, int id) throws Exception {
		return text(row(position), id);
	}

	/** The timer's hh:mm:ss until the given time. */
	private static String until(DateTime time) {
		// Hours are not wrapped at 24. For example, 172,799 seconds gives 47:59:59. Whole seconds
		// are cut by integer division.
		long seconds = (time.getMillis() - DateTimeUtils.currentTimeMillis()) / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	@Test
	public void presalesShowSaleStatesAndOnSaleTicketOpens() throws Exception {
		DateTime start = Model.voucherById(107).presaleStartDate;
		assertEquals("Til salg nu", text(0, R.id.left_info));
		assertEquals("Salget slutter om ", text(0, R.id.right_info));
		// The sale ends about a day ahead, so the timer shows 23:59 and some seconds.
		assertTrue(text(0, R.id.right_timer).matches("23:59:\\d\\d"));
		assertEquals("Sælges fra " + start.toString("dd-MM-yyyy HH:mm"), text(1, R.id.left_info));
		assertEquals("Salget starter om ", text(1, R.id.right_info));
		assertTrue(text(1, R.id.right_timer).matches("47:59:\\d\\d"));
		assertEquals("Forsalget er slut", text(2, R.id.left_info));
		// A sale that has ended shows neither the right-hand text nor a timer.
		assertEquals("", text(2, R.id.right_info) + text(2, R.id.right_timer));
		waitFor(() -> logged("PRESALE", 0));

		row(0).performClick();
		WebView web = screen(VoucherWebDetailsFragment.class).findViewById(R.id.webview_voucher);
		assertEquals(server.url() + "/web/ticket/106", shadowOf(web).getLastLoadedUrl());
		// The ticket page is requested with the member id as an extra HTTP header.
		assertEquals(Collections.singletonMap("MemberId", "1001"), shadowOf(web).getLastAdditionalHttpHeaders());
	}

	@Test
	public void timersAreRefreshedEverySecond() throws Exception {
		// Fixes the clock, then lets a second pass on the main looper so the list refreshes its
		// timers against that fixed time.
		DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String before = text(0, R.id.right_timer);
		assertEquals(until(Model.voucherById(106).presaleEndDate), before);
		// Moving the fixed clock on by a second and idling again must change the timer, showing it
		// is redrawn every second.
		DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(before, text(0, R.id.right_timer));
		assertEquals(until(Model.voucherById(106).presaleEndDate), text(0, R.id.right_timer));
		assertEquals(until(Model.voucherById(107).presaleStartDate), text(1, R.id.right_timer));
	}

	@Test
	public void onlyARowOnSaleOpens() throws Exception {
		// Row 1 is not yet on sale and row 2 has ended. Clicking either keeps the list on screen.
		for (int notOnSale = 1; notOnSale <= 2; notOnSale++) {
			row(notOnSale).performClick();
			assertTrue(shown(main) instanceof PresaleListFragment);
		}
	}
}
