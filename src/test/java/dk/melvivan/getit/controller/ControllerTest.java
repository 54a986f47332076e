/*
 * Tests the Controller's promise-based calls against the stub server: usage logging, member
 * lookup, fake and real voucher processing, voucher details, the mapping of server errors to
 * string resources, the split into won and presale vouchers, and the staging switch. The static
 * helpers settle, resolved and rejected block on a jdeferred promise and return its outcome.
 * FileFetcherTest reuses them. The tests change static Model lists, Server.STA and system
 * properties, and the staging test restores what it changes in a finally block.
 */
package dk.melvivan.getit.controller;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.R;
import dk.melvivan.getit.model.Member;
import dk.melvivan.getit.model.Model;
import dk.melvivan.getit.model.Voucher;
import dk.melvivan.getit.stubserver.ApiServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import org.jdeferred.Promise;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Jobs 15 and 18: the usage log and the Controller's other calls; its error mapping, voucher lists
 * and staging switch.
 */
public class ControllerTest extends AppTest {

	/**
	 * Waits for the promise and gives what it resolved with (index 0) or rejected with (index 1).
	 */
	static <D, F> Object[] settle(Promise<D, F, ?> promise) throws Exception {
		// Slot 2 is a marker written last by whichever callback runs. A promise may resolve or
		// reject with null, so slots 0 and 1 alone cannot show that it has settled.
		Object[] outcome = new Object[3];
		// jdeferred also runs callbacks added to a promise that has already settled, so promises
		// returned resolved still fill the outcome.
		promise.done(d -> {
			outcome[0] = d;
			outcome[2] = "done";
		}).fail(f -> {
			outcome[1] = f;
			outcome[2] = "fail";
		});
		waitFor(() -> outcome[2] != null);
		return outcome;
	}

	@SuppressWarnings("unchecked")
	static <D> D resolved(Promise<D, ?, ?> promise) throws Exception {
		Object[] outcome = settle(promise);
		// The == comparison works because both sides are the same interned string literal.
		if (outcome[2] == "fail") fail("Rejected with " + outcome[1]);
		return (D) outcome[0];
	}

	@SuppressWarnings("unchecked")
	static <F> F rejected(Promise<?, F, ?> promise) throws Exception {
		Object[] outcome = settle(promise);
		if (outcome[2] == "done") fail("Resolved with " + outcome[0]);
		return (F) outcome[1];
	}

	private static List<Long> ids(List<Voucher> vouchers) {
		List<Long> ids = new ArrayList<>();
		for (Voucher voucher : vouchers) ids.add(voucher.id);
		return ids;
	}

	private static Voucher voucher(long id, int type, int status, String storeName) {
		Voucher voucher = new Voucher();
		voucher.id = id;
		voucher.voucherType = type;
		voucher.status = status;
		voucher.storeName = storeName;
		return voucher;
	}

	@Test
	public void logPostsTheActionWithMemberIdOrZero() throws Exception {
		// Logged before sign-in, so the post carries MemberId "0".
		resolved(Controller.doLogAction("HOME", 0));
		signIn();
		resolved(Controller.doLogAction("INBOXELM", 101));

		List<JSONObject> logs = server.received("/API/Log");
		assertEquals(2, logs.size());
		for (JSONObject log : logs) {
			assertEquals("A", log.getString("App"));
			// Every log post carries the same fixed App, AppVer and Version fields.
			assertEquals(10303, log.getInt("AppVer"));
			assertEquals(1, log.getInt("Version"));
		}
		// The two posts may reach the server in either order, so each is picked by its label.
		JSONObject home = logs.get(0).getString("Label").equals("HOME") ? logs.get(0) : logs.get(1);
		JSONObject inbox = home == logs.get(0) ? logs.get(1) : logs.get(0);
		// MemberId is sent as a string and Detail as a number.
		assertEquals("0", home.get("MemberId"));
		assertEquals(0, home.getLong("Detail"));
		assertEquals("1001", inbox.get("MemberId"));
		assertEquals("INBOXELM", inbox.getString("Label"));
		assertEquals(101, inbox.getLong("Detail"));
	}

	@Test
	public void memberByIdFakeProcessingAndVoucherDetails() throws Exception {
		signIn();
		assertEquals("1001", resolved(Controller.doGetMemberById("1001")));
		// Looking up by mobile number resolves with that member's id. Looking up that id must give
		// the same id back.
		String other = resolved(Controller.doGetMember("33445566"));
		assertEquals(other, resolved(Controller.doGetMemberById(other)));

		resolved(Controller.fetchVoucherList());
		Voucher won = Model.voucherById(102);
		assertTrue(Controller.processVoucherFake(won).isResolved());
		assertEquals(4, won.status);
		assertFalse(Model.wonVoucherList.contains(won));

		Voucher listed = Model.voucherById(101);
		// The entry is read back by index, so the check holds whether the details update the
		// Voucher in place or put a new one in that slot.
		int index = Model.voucherList.indexOf(listed);
		assertNull(listed.barcode);
		List<Object> updates = new ArrayList<>();
		// Records each notification argument. Exactly one UPDATED_VOUCHER_DETAILS must be sent.
		Observer observer = (observable, value) -> updates.add(value);
		Model.observable.addObserver(observer);
		try {
			resolved(Controller.fetchVoucherDetails(101));
		} finally {
			// Removed in finally, because Model.observable is static and would keep the observer
			// for later tests.
			Model.observable.deleteObserver(observer);
		}
		assertEquals("/files/barcode1.png", Model.voucherList.get(index).barcode);
		assertEquals(101, Model.voucherList.get(index).id);
		assertEquals(Arrays.asList((Object) Model.UPDATED_VOUCHER_DETAILS), updates);

		// The server never heard of the fake processing.
		resolved(Controller.fetchVoucherList());
		assertEquals(2, Model.voucherById(102).status);
		assertTrue(server.received("/API/ProcessVoucher").isEmpty());
	}

	@Test
	public void voucherDetailsAreFetchedOnceAndNotForUnknownOrBarcodedVouchers() throws Exception {
		signIn();
		resolved(Controller.fetchVoucherList());
		// A second call while the first is in flight gets the same promise, so only one request is
		// sent.
		Promise<JSONObject, Integer, Void> first = Controller.fetchVoucherDetails(101);
		assertSame(first, Controller.fetchVoucherDetails(101));
		resolved(first);
		// Once the voucher has a barcode, and for the unknown id 999, the call returns a resolved
		// promise without sending anything. Only one GetVoucherDetail request reaches the server.
		assertTrue(Controller.fetchVoucherDetails(101).isResolved());
		assertTrue(Controller.fetchVoucherDetails(999).isResolved());

		List<JSONObject> sent = server.received("/API/GetVoucherDetail");
		assertEquals(1, sent.size());
		assertEquals(101, sent.get(0).getLong("VoucherId"));
	}

	@Test
	public void serverErrorsBecomeTheirMessages() throws Exception {
		signIn();
		// Rejections carry string resource ids chosen from the server's error reply.
		assertEquals(R.string.error_invalid_mobile, (int) rejected(Controller.doGetMember("12345678")));
		assertEquals(R.string.error_voucher_id_not_found, (int) rejected(Controller.processVoucher(voucher(999, 1, 2, "X"))));
		// The voucher list, unlike doGetMemberById, would resolve if the reply's error were not mapped.
		Member stranger = Model.member.clone();
		// 9999 is an id the stub server does not know.
		stranger.id = "9999";
		assertEquals(R.string.error_member_id_not_found, (int) rejected(Controller.fetchVoucherList(stranger)));

		// Nothing listens on port 1, so the request fails to connect and maps to error_connection.
		System.setProperty("getit.server", "http://localhost:1");
		assertEquals(R.string.error_connection, (int) rejected(Controller.doGetMember("22334455")));
	}

	@Test
	public void vouchersSplitIntoWonAndPresale() throws Exception {
		signIn();
		resolved(Controller.fetchVoucherList());
		assertEquals(Arrays.asList(101L, 102L, 103L, 104L, 105L), ids(Model.wonVoucherList));
		assertEquals(Arrays.asList(106L, 107L, 108L), ids(Model.presaleVoucherList));

		// Type 4 is won whatever its status or store; status 2 or 6 only with a store name.
		Voucher processed = voucher(1, 1, 2, "Butik");
		// Trace: 1 is processed below (status 4) and drops out. 2 is type 4 and won. 3 and 4 have
		// status 2 or 6 but no store, so they are in neither list. 5 has status 6 and a store, so
		// it is won. 6 is the only presale.
		Model.voucherList = Arrays.asList(processed, voucher(2, 4, 5, null), voucher(3, 1, 2, null),
				voucher(4, 1, 6, null), voucher(5, 3, 6, "Butik"), voucher(6, 2, 7, null));
		// The fake processing splits Model.voucherList again, which is how the list set directly
		// above gets divided.
		Controller.processVoucherFake(processed);
		assertEquals(Arrays.asList(2L, 5L), ids(Model.wonVoucherList));
		assertEquals(Arrays.asList(6L), ids(Model.presaleVoucherList));
	}

	@Test
	public void processedVoucherStaysProcessedOnTheServer() throws Exception {
		signIn();
		resolved(Controller.fetchVoucherList());
		Voucher voucher = Model.voucherById(101);
		// The real call posts to the server, so a fresh fetch (264) still has status 4.
		resolved(Controller.processVoucher(voucher));
		assertEquals(4, voucher.status);
		assertFalse(ids(Model.wonVoucherList).contains(101L));

		resolved(Controller.fetchVoucherList());
		assertEquals(4, Model.voucherById(101).status);
		assertFalse(ids(Model.wonVoucherList).contains(101L));
	}

	@Test
	public void stagingSwitchSendsRequestsToTheStagingServer() throws Exception {
		// Port 0 starts a second stub server with the same data on a free port.
		ApiServer staging = ApiServer.start(0, new File("stubs/server/data.json"));
		System.setProperty("getit.staging", staging.url());
		// With STA set, requests go to the getit.staging URL, and fixUrl puts that URL before
		// relative paths.
		Server.STA = true;
		try {
			assertEquals("1001", resolved(Controller.doGetMember("22334455")));
			assertEquals(staging.url() + "/files/a.png", Controller.fixUrl("/files/a.png"));
		} finally {
			Server.STA = false;
			staging.stop();
			System.clearProperty("getit.staging");
		}
		// The staging server still reports what it received after it has stopped, and the main
		// server got no GetMember.
		assertEquals(1, staging.received("/API/GetMember").size());
		assertTrue(server.received("/API/GetMember").isEmpty());
	}
}
