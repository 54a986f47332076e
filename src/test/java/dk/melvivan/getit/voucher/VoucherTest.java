package dk.melvivan.getit.voucher;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.MainActivity;
import dk.melvivan.getit.R;
import dk.melvivan.getit.model.Model;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 5 to 8: a won voucher from the inbox through details, confirmation and activation.
 */
public class VoucherTest extends AppTest {

	private MainActivity main;

	@Before
	public void openInbox() throws Exception {
		signIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onNavigate(R.id.nav_inbox);
	}

	private View screen(Class<? extends Fragment> type) throws Exception {
		waitFor(() -> type.isInstance(shown(main)) && shown(main).getView() != null);
		return shown(main).getView();
	}

	private View row(int position) throws Exception {
		RecyclerView list = screen(VoucherListFragment.class).findViewById(R.id.list);
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	@Test
	public void wonVoucherIsActivatedWithCountdown() throws Exception {
		View row = row(0);
		assertEquals("50.00 kr.", ((TextView) row.findViewById(R.id.price)).getText().toString());
		row.performClick();

		View details = screen(VoucherDetailsFragment.class);
		SwitchCompat activate = details.findViewById(R.id.nav_voucher_confirm_activate);
		waitFor(() -> activate.getVisibility() == View.VISIBLE);
		activate.setChecked(true);

		View confirm = screen(VoucherConfirmActivateFragment.class);
		View ok = confirm.findViewById(R.id.nav_voucher_active);
		waitFor(ok::isEnabled);
		ok.performClick();

		View active = screen(VoucherActiveFragment.class);
		assertEquals(4, Model.voucherById(101).status);
		assertEquals(101, server.received("/API/ProcessVoucher").get(0).getLong("VoucherId"));
		main.onBackPressed();
		assertTrue(shown(main) instanceof VoucherActiveFragment);

		// The frames of a device: the countdown runs 2 minutes after its 1 s grow-in, then 1 s out.
		Animation countdown = active.findViewById(R.id.voucher_details_timer).getAnimation();
		long start = AnimationUtils.currentAnimationTimeMillis();
		countdown.getTransformation(start + 121000, new Transformation());
		assertTrue(shown(main) instanceof VoucherActiveFragment);
		countdown.getTransformation(start + 122000, new Transformation());
		View after = screen(VoucherAfterActive.class);
		after.findViewById(R.id.ok).performClick();
		screen(dk.melvivan.getit.PlayFragment.class);
	}
}
