/*
 * Drives the inbox's voucher screens from the main activity against the test server. Each test
 * starts on the voucher list, then opens a row or navigates straight to a voucher. It then checks
 * the Model, the request bodies the server recorded and the views shown. The helpers slide and
 * activate must be called in that order: activate expects the confirm screen that slide ends on.
 */
package dk.melvivan.getit.voucher;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.PlayFragment;
import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.Model;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 5 to 8: a won voucher from the inbox through details, confirmation and activation.
 */
public class VoucherTest extends AppTest {

	@Before
	public void openInbox() throws Exception {
		openMain();
		// Every test starts here, so row(...) looks in the inbox's voucher list without navigating
		// first.
		main.onNavigate(R.id.nav_inbox);
	}

	/**
	 * Shorthand for the two-argument row of the base class, always applied to the voucher list
	 * screen.
	 */
	private View row(int position) throws Exception {
		return row(screen(VoucherListFragment.class), position);
	}

	@Test
	public void wonVoucherIsActivatedWithCountdown() throws Exception {
		View row = row(0);
		// Row 0 is the voucher that is later activated and checked as id 101.
		assertEquals("50.00 kr.", text(row, R.id.price));
		row.performClick();
		// slide ends on the confirm screen, so the first back press returns from there to the
		// details.
		slide();
		// Back shows the details again with the switch off, and back again the list.
		main.onBackPressed();
		SwitchCompat again = screen(VoucherDetailsFragment.class).findViewById(R.id.nav_voucher_confirm_activate);
		assertFalse(again.isChecked());
		assertTrue(shown(main) instanceof VoucherDetailsFragment);
		main.onBackPressed();
		// The list fetched again on its return, whose reply would replace the voucher being activated.
		settle();
		row(0).performClick();
		slide();

		View active = activate();
		// 4 is also the status the server's ProcessVoucher handler stores for the voucher.
		assertEquals(4, Model.voucherById(101).status);
		// Only the first ProcessVoucher body is checked, and it must name voucher 101.
		assertEquals(101, server.received("/API/ProcessVoucher").get(0).getLong("VoucherId"));
		main.onBackPressed();
		// Back on the active screen keeps it shown instead of leaving the running voucher.
		assertTrue(shown(main) instanceof VoucherActiveFragment);

		// The frames of a device: the countdown runs 2 minutes after its 1 s grow-in, then 1 s out.
		Animation countdown = active.findViewById(R.id.voucher_details_timer).getAnimation();
		long start = AnimationUtils.currentAnimationTimeMillis();
		// The test steps the animation by hand instead of waiting. 121000 ms is the 1000 ms
		// grow-in plus the 120000 ms countdown, so only the 1 s out part remains and the active
		// screen must still be shown.
		countdown.getTransformation(start + 121000, new Transformation());
		assertTrue(shown(main) instanceof VoucherActiveFragment);
		// At 122000 ms the out part has ended too, which leads to the after screen.
		countdown.getTransformation(start + 122000, new Transformation());
		View after = screen(VoucherAfterActive.class);
		assertEquals("Tak!", text(after, R.id.final_header));
		after.findViewById(R.id.ok).performClick();
		screen(PlayFragment.class);
		// The OK on the after screen leads to the play screen. The test then waits until both log
		// checks hold, with 0 for INBOX and 101 for INBOXELM.
		waitFor(() -> logged("INBOX", 0) && logged("INBOXELM", 101));
	}

	/**
	 * Slides the shown details' activation switch once it shows, and waits for the confirm screen.
	 */
	private void slide() throws Exception {
		SwitchCompat activate = screen(VoucherDetailsFragment.class).findViewById(R.id.nav_voucher_confirm_activate);
		// The switch is not visible at first and stays GONE for vouchers that can't be activated
		// (see the last test), so it is set only once it shows.
		waitFor(() -> activate.getVisibility() == View.VISIBLE);
		// Checking the switch, with no click, is what moves on to the confirm screen.
		activate.setChecked(true);
		screen(VoucherConfirmActivateFragment.class);
	}

	/**
	 * Confirms with OK, enabled once the barcode is fetched, and returns the active voucher's screen.
	 */
	private View activate() throws Exception {
		View confirm = screen(VoucherConfirmActivateFragment.class);
		assertEquals("Vil du aktivere nu?", text(confirm, R.id.voucher_confirm_header));
		View ok = confirm.findViewById(R.id.nav_voucher_active);
		waitFor(ok::isEnabled);
		ok.performClick();
		return screen(VoucherActiveFragment.class);
	}

	@Test
	public void voucherWithoutCountdownIsRedeemedWithTheSwitch() throws Exception {
		row(1).performClick();
		slide();
		View active = activate();

		// Row 1's voucher has no countdown, so its active screen shows the redeem switch instead
		// of the timer.
		assertEquals(View.GONE, active.findViewById(R.id.voucher_details_timer).getVisibility());
		assertEquals(View.VISIBLE, active.findViewById(R.id.switch_holder).getVisibility());
		ImageView barcode = active.findViewById(R.id.voucher_details_barcode);
		// The barcode view's set_image tag must equal the barcode path before the switch is used.
		waitFor(() -> "/files/barcode1.png".equals(barcode.getTag(R.id.set_image)));
		((SwitchCompat) active.findViewById(R.id.nav_voucher_confirm_redeem)).setChecked(true);
		screen(VoucherAfterActive.class);
	}

	@Test
	public void knownBarcodeIsFetchedWhenDetailsOpen() throws Exception {
		// The row is looked up only so that the list is shown before the Model is queried below.
		row(0);
		Controller.fetchVoucherDetails(101);
		waitFor(() -> Model.voucherById(101).barcode != null);
		main.onNavigate(R.id.nav_voucher_details, Model.voucherById(101));
		// The server records one empty body for each fetch of a /files/ path, so a non-empty list
		// means the details screen fetched the barcode image.
		waitFor(() -> !server.received("/files/barcode1.png").isEmpty());
	}

	@Test
	public void recycledRowShowsTheStoreAgain() throws Exception {
		View ticket = row(4);
		RecyclerView list = screen(VoucherListFragment.class).findViewById(R.id.list);
		// Row 4's holder is bound again with position 0's data, the way the RecyclerView reuses a
		// row. Whatever row 4 set on it, the store name must then be visible.
		list.getAdapter().onBindViewHolder(list.getChildViewHolder(ticket), 0);
		assertEquals(View.VISIBLE, ticket.findViewById(R.id.store_name).getVisibility());
	}

	@Test
	public void onlyType1VouchersNotPersistentCanBeActivatedAndCancelReturnsToTheList() throws Exception {
		row(0);
		for (long id : new long[] {103, 104}) {
			main.onNavigate(R.id.nav_voucher_details, Model.voucherById(id));
			View details = screen(VoucherDetailsFragment.class);
			// Only the end of the shown name is compared, so text may come before the product
			// name.
			assertTrue(text(details, R.id.voucher_details_product_name).endsWith(Model.voucherById(id).productName));
			assertEquals(View.GONE, details.findViewById(R.id.nav_voucher_confirm_activate).getVisibility());
		}
		// Opens the confirm screen for 102 directly, without the details or the switch, so cancel
		// is tested on its own.
		main.onNavigate(R.id.nav_voucher_confirm_activate, Model.voucherById(102));
		screen(VoucherConfirmActivateFragment.class).findViewById(R.id.cancel).performClick();
		row(0);
		// Cancel must not activate anything, so no ProcessVoucher call is sent during the whole
		// test.
		assertTrue(server.received("/API/ProcessVoucher").isEmpty());
	}
}
