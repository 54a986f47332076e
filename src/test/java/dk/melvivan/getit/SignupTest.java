/*
 * Drives LoginActivity's signup form on a fixed clock. fill sets the text fields, the three birth
 * date spinners and both terms boxes; signUp adds the gender and presses the button; popup returns
 * whatever sits in content_main_popup. The tests check the request the server gets, the error on
 * each bad field, the age popups, a failed connection and the pages behind the terms links.
 */
package dk.melvivan.getit;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import dk.melvivan.getit.model.Model;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 and 3: signup with its form and age checks, and the terms behind the checkbox links.
 */
public class SignupTest extends AppTest {

	private LoginActivity login;

	@Before
	public void open() {
		// A fixed joda clock makes the age checks give the same result on every run; unfixTime
		// restores the system clock so later tests are not affected.
		DateTimeUtils.setCurrentMillisFixed(new LocalDate(2026, 6, 15).toDate().getTime());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void unfixTime() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	private <T extends TextView> T view(int id) {
		return login.findViewById(id);
	}

	private void fill(String name, String mobile, String postCode, LocalDate birth) {
		view(R.id.profile_name).setText(name);
		view(R.id.mobile_number).setText(mobile);
		view(R.id.post_code).setText(postCode);
		((Spinner) login.findViewById(R.id.day)).setSelection(birth.getDayOfMonth() - 1);
		((Spinner) login.findViewById(R.id.month)).setSelection(birth.getMonthOfYear() - 1);
		((Spinner) login.findViewById(R.id.year)).setSelection(birth.getYear() - 1900);
		((CheckBox) view(R.id.terms)).setChecked(true);
		((CheckBox) view(R.id.terms2)).setChecked(true);
	}

	private void signUp() {
		((RadioButton) view(R.id.female)).setChecked(true);
		login.findViewById(R.id.login_button).performClick();
		// Runs the work the click posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment popup() {
		shadowOf(Looper.getMainLooper()).idle();
		return login.getSupportFragmentManager().findFragmentById(R.id.content_main_popup);
	}

	@Test
	public void signupCreatesTheMemberAndOpensHome() throws Exception {
		fill("Karen Jensen", "40506070", "8000", new LocalDate(1990, 5, 17));
		signUp();
		MainActivity main = next(login);

		// The first SetMember request holds the form's values, with the birth date as
		// year-month-day and the female choice sent as Gender 2.
		JSONObject member = server.received("/API/SetMember").get(0).getJSONObject("Member");
		assertEquals("Karen Jensen", member.getString("Name"));
		assertEquals("40506070", member.getString("Mobile"));
		assertEquals("1990-05-17", member.getString("DateOfBirth"));
		assertEquals(2, member.getInt("Gender"));
		// The member id from the request is kept as Model.memberId.
		assertEquals(member.getString("Id"), Model.memberId);
		waitFor(() -> logged("SIGNUP", 0));
		assertTrue(shown(main) instanceof PlayFragment);
	}

	@Test
	public void eachBadFieldShowsItsMessageAndNothingIsSent() {
		// Name, mobile and post code are given values the form refuses, gender stays unset and
		// terms2 is unchecked, while terms stays checked so it must carry no error.
		fill("Al", "12345678", "800", new LocalDate(1990, 5, 17));
		((CheckBox) view(R.id.terms2)).setChecked(false);
		login.findViewById(R.id.login_button).performClick();

		assertEquals(login.getText(R.string.bad_profile_name), view(R.id.profile_name).getError());
		assertEquals(login.getText(R.string.bad_mobile_number), view(R.id.mobile_number).getError());
		assertEquals(login.getText(R.string.bad_post_code), view(R.id.post_code).getError());
		assertEquals(login.getText(R.string.bad_gender), view(R.id.male).getError());
		assertNull(view(R.id.terms).getError());
		assertEquals(login.getText(R.string.required), view(R.id.terms2).getError());
		// No GetMember request means validation stopped the signup before any request was sent.
		assertTrue(server.received("/API/GetMember").isEmpty());
	}

	@Test
	public void ageCheckRefusesUnder18AndUnbornButPassesExactly18() throws Exception {
		// Born one day after the fixed day 18 years back, so the member is one day short of 18.
		fill("Karen Jensen", "40506070", "8000", new LocalDate(2008, 6, 16));
		signUp();
		assertEquals(login.getString(R.string.login_age_description), popupText());
		waitFor(() -> logged("SIGNUPUNDER18", 0));
		// OK closes the popup; it must be gone before the next attempt reuses the form.
		popup().getView().findViewById(R.id.ok).performClick();
		assertNull(popup());

		// Born one day after the fixed day, so not yet born.
		fill("Karen Jensen", "40506070", "8000", new LocalDate(2026, 6, 16));
		signUp();
		assertEquals(login.getString(R.string.login_age_description_unborn), popupText());

		// Born exactly 18 years before the fixed day: the only attempt that gets past the age
		// check, so exactly one GetMember request arrives.
		fill("Karen Jensen", "40506070", "8000", new LocalDate(2008, 6, 15));
		signUp();
		waitFor(() -> server.received("/API/GetMember").size() == 1);
	}

	private String popupText() throws Exception {
		waitFor(() -> popup() != null);
		return ((TextView) popup().getView().findViewById(R.id.description)).getText().toString();
	}

	@Test
	public void connectionErrorIsShownAndSignupCanBeRetried() throws Exception {
		// Points the server base at a port where the request can't connect.
		System.setProperty("getit.server", "http://localhost:1");
		fill("Karen Jensen", "40506070", "8000", new LocalDate(1990, 5, 17));
		signUp();
		// The button coming back enabled is what lets the member try again.
		waitFor(() -> view(R.id.login_button).isEnabled());
		assertEquals(login.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Job 3: a tap on the link in each terms checkbox opens that terms page.
	 */
	@Test
	public void termsLinksOpenTheTermsPages() throws Exception {
		assertEquals("file:///android_asset/terms/getit_konkurrencebetingelser_app.html", tapLink(R.id.terms));
		assertEquals("file:///android_asset/terms/getit_persondatabetingelser_app.html", tapLink(R.id.terms2));
		// Opening the asset checks the page file exists; the shadow only records the url and loads
		// nothing.
		login.getAssets().open("terms/getit_persondatabetingelser_app.html").close();
	}

	private String tapLink(int id) {
		TextView box = view(id);
		Spanned text = (Spanned) box.getText();
		ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		// The tap lands in the middle of the first ClickableSpan: its middle offset gives the
		// line, x is that offset's horizontal position and y the middle of the line, both shifted
		// by the box's padding.
		int offset = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
		Layout layout = box.getLayout();
		int line = layout.getLineForOffset(offset);
		float x = layout.getPrimaryHorizontal(offset) + box.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + box.getTotalPaddingTop();
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point make the tap that the box's text handling turns into
		// a click on the span.
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		// This R.id.terms is the WebView inside the popup, not the checkbox of the same id.
		WebView page = popup().getView().findViewById(R.id.terms);
		return shadowOf(page).getLastLoadedUrl();
	}
}
