/*
 * Drives the event calendar screens. Before each test the calendar is opened from the main menu.
 * One test picks a category, checks its events and one event's details, sends the event to the
 * device calendar, checks the usage log and goes back. Another opens all events and checks their
 * order and how an all-day event is sent to the calendar. The names helper waits until the list's
 * adapter has the expected count, then joins the row names.
 */
package dk.melvivan.getit.event;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the event calendar's categories, the events of a category or all, event details and add to calendar.
 */
public class EventTest extends AppTest {

	/**
	 * Runs before each test, so every test starts on the category list.
	 */
	@Before
	public void openCalendar() throws Exception {
		openMain();
		shown(main).getView().findViewById(R.id.nav_event_category_list).performClick();
	}

	private String names(View list, int count) throws Exception {
		// The events arrive in the background, so the helper waits for the exact count before
		// reading rows. The result is each name followed by ";", as in "A;B;".
		waitFor(() -> ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount() == count);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < count; i++) {
			names.append(text(row(list, i), R.id.name)).append(';');
		}
		return names.toString();
	}

	@Test
	public void categoryEventOpensDetailsAndGoesToCalendar() throws Exception {
		View categories = screen(EventCategoryListFragment.class);
		assertEquals("Musik", text(row(categories, 0), R.id.title));
		assertEquals("Oplevelser", text(row(categories, 1), R.id.title));
		assertEquals("Sport", text(row(categories, 2), R.id.title));
		// Exactly three categories, with "Alle" as a separate button rather than a row.
		assertEquals(3, ((RecyclerView) categories.findViewById(R.id.list)).getAdapter().getItemCount());
		assertEquals("Alle", text(categories, R.id.all));
		row(categories, 2).performClick();

		View sport = screen(EventListFragment.class);
		assertEquals("Sport", text(sport, R.id.header));
		assertEquals("Håndbold: AGF - Skjern;Forårsløbet;", names(sport, 2));
		row(sport, 0).performClick();

		View details = screen(EventDetailsFragment.class);
		assertEquals("Håndbold: AGF - Skjern", text(details, R.id.name));
		assertEquals("Ceres Arena, Aarhus", text(details, R.id.place));
		// The day is shown with a trailing dot.
		assertEquals("10.", text(details, R.id.start_time_day));
		assertEquals("19:00", text(details, R.id.start_time));
		// Clears earlier starts, so the next started activity is the calendar insert.
		shadowOf(main).clearNextStartedActivities();
		details.findViewById(R.id.add_to_calendar).performClick();
		Intent insert = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Håndbold: AGF - Skjern", insert.getStringExtra(CalendarContract.Events.TITLE));
		// The begin time is 19:00 at UTC+01:00, as the time given to the calendar in milliseconds.
		assertEquals(DateTime.parse("2027-03-10T19:00:00.000+01:00").getMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// Logged: CALENDER with 0, CALENDERCAT with 3 and CALENDERELM with 26.
		waitFor(() -> logged("CALENDER", 0) && logged("CALENDERCAT", 3) && logged("CALENDERELM", 26));

		details.findViewById(R.id.cancel).performClick();
		View back = screen(EventListFragment.class);
		assertEquals("Sport", text(back, R.id.header));
		// Going back shows the same category and the same two events again.
		assertEquals("Håndbold: AGF - Skjern;Forårsløbet;", names(back, 2));
	}

	@Test
	public void allListsEveryEventByStartAndAllDayEventsStartAtMidnightUtc() throws Exception {
		screen(EventCategoryListFragment.class).findViewById(R.id.all).performClick();
		View all = screen(EventListFragment.class);
		assertEquals("Eventkalender", text(all, R.id.header));
		// All six events, in order of start.
		assertEquals("Håndbold: AGF - Skjern;Forårsløbet;Loppemarked på havnen;Koncert: Sommerbandet;Jazz i Gården;"
				+ "Byvandring i Latinerkvarteret;", names(all, 6));
		// The "all" list logs CALENDERCAT with detail 0.
		waitFor(() -> logged("CALENDERCAT", 0));

		View market = row(all, 2);
		// The all-day event shows no start time.
		assertEquals("", text(market, R.id.start_time));
		shadowOf(main).clearNextStartedActivities();
		market.findViewById(R.id.add_to_calendar).performClick();
		Intent insert = shadowOf(main).getNextStartedActivity();
		// An all-day event begins at midnight UTC of its day and carries the all-day flag.
		assertEquals(new DateTime(2027, 5, 15, 0, 0, DateTimeZone.UTC).getMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertTrue(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
	}
}
