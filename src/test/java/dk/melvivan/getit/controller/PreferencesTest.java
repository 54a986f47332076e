/*
 * Tests that Controller.savePreferences and loadPreferences keep the signed-in member, its id, the
 * haveUsedAppBefore flag and Server.STA through a Model.clearData "restart". Saving with no member
 * must load back none. A second test checks that clearData clears the member and flags and resets
 * each static list. Server.STA is static and is set back in finally so other tests run against the
 * main server.
 */
package dk.melvivan.getit.controller;

import android.content.Context;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.model.Member;
import dk.melvivan.getit.model.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 17: the member and the STA switch kept across starts; Model.clearData resets the state.
 */
public class PreferencesTest extends AppTest {

	/**
	 * The application context whose preferences are written and read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void memberAndStagingSwitchSurviveARestart() throws Exception {
		Member member = signIn();
		String saved = Model.toJson(member).toString();
		Model.haveUsedAppBefore = true;
		Server.STA = true;
		try {
			Controller.savePreferences(context);
			Model.clearData();
			// STA is cleared before loading, so its true value afterwards must come from the saved
			// preferences.
			Server.STA = false;
			Controller.loadPreferences(context);

			// The loaded member must give the same JSON text as the saved one, date of birth
			// included.
			assertEquals(saved, Model.toJson(Model.member).toString());
			assertEquals(new LocalDate(1990, 5, 1), Model.member.dateOfBirth);
			assertEquals("1001", Model.memberId);
			assertTrue(Model.haveUsedAppBefore);
			assertTrue(Server.STA);
		} finally {
			Server.STA = false;
		}

		// Saving with no member must clear the stored one, or the load below would bring back the
		// earlier member.
		Model.member = null;
		Controller.savePreferences(context);
		Model.clearData();
		Controller.loadPreferences(context);
		assertNull(Model.member);
		assertNull(Model.memberId);
	}

	@Test
	public void clearDataResetsMemberFlagsAndLists() throws Exception {
		signIn();
		Model.haveUsedAppBefore = true;
		Model.haveAskedPushPermission = true;
		Model.carouselList = new ArrayList<>();
		Model.voucherList = new ArrayList<>();
		Model.wonVoucherList = new ArrayList<>();
		Model.presaleVoucherList = new ArrayList<>();
		Model.brandList = new ArrayList<>();
		Model.eventList = new ArrayList<>();
		Model.gameList = new ArrayList<>();

		Model.clearData();
		assertNull(Model.member);
		assertNull(Model.memberId);
		assertFalse(Model.haveUsedAppBefore);
		assertFalse(Model.haveAskedPushPermission);
		// Each list must be the very Collections.emptyList() instance. Because fresh ArrayLists
		// were assigned above, assertSame proves clearData replaced each one.
		List<?> empty = Collections.emptyList();
		for (List<?> list : new List<?>[]{Model.carouselList, Model.voucherList, Model.wonVoucherList,
				Model.presaleVoucherList, Model.brandList, Model.eventList, Model.gameList}) {
			assertSame(empty, list);
		}
	}
}
