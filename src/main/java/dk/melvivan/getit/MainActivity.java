/*
 * Hosts the main screens. On create it loads the layout, wires the brand list button, puts
 * PlayFragment in content_main only on a fresh start, and calls Controller.cacheLists. onNavigate
 * turns a navigation id and up to two arguments into a new fragment that replaces content_main and
 * goes on the back stack, while nav_play pops the whole stack and ids with no case change nothing.
 */
package dk.melvivan.getit;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import dk.melvivan.getit.brand.BrandDetailsFragment;
import dk.melvivan.getit.brand.BrandListFragment;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.event.EventCategory;
import dk.melvivan.getit.event.EventCategoryListFragment;
import dk.melvivan.getit.event.EventDetailsFragment;
import dk.melvivan.getit.event.EventListFragment;
import dk.melvivan.getit.game.GameListFragment;
import dk.melvivan.getit.model.BrandInfo;
import dk.melvivan.getit.model.EventInfo;
import dk.melvivan.getit.model.Game;
import dk.melvivan.getit.model.Model;
import dk.melvivan.getit.model.Voucher;
import dk.melvivan.getit.voucher.PresaleListFragment;
import dk.melvivan.getit.voucher.VoucherActiveFragment;
import dk.melvivan.getit.voucher.VoucherAfterActive;
import dk.melvivan.getit.voucher.VoucherConfirmActivateFragment;
import dk.melvivan.getit.voucher.VoucherDetailsFragment;
import dk.melvivan.getit.voucher.VoucherListFragment;
import dk.melvivan.getit.voucher.VoucherWebDetailsFragment;

/**
 * The main screen. It starts at PlayFragment and shows the screen of each navigation id in
 * content_main; the home screen ends the back stack.
 */
public class MainActivity extends BaseActivity {

	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The button passes its own view id, so that id must stay equal to the nav_brand_list case
		// in onNavigate.
		findViewById(R.id.nav_brand_list).setOnClickListener(view -> onNavigate(view.getId()));
		// After recreation the fragment manager restores the shown fragment and its back stack, so
		// adding PlayFragment again would lay a second one over it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_main, PlayFragment.newInstance()).commit();
		}
		// Runs on every create, recreation included.
		Controller.cacheLists();
	}

	@Override
	public void onNavigate(@IdRes int navigationId, Object argument1, Object argument2) {
		// getResourceEntryName throws Resources.NotFoundException for an id that is no resource,
		// so only resource ids may be passed here; only the first argument is logged.
		Log.d(TAG, "onNavigate(" + getResources().getResourceEntryName(navigationId) + ":" + argument1 + ")");
		final FragmentManager fragmentManager = getSupportFragmentManager();
		if (navigationId == R.id.nav_play) {
			// PlayFragment was added without addToBackStack, so popping every entry leaves it as
			// the base: after play, voucher list and voucher details there are two entries, and
			// both are popped. The pop is scheduled, not done at once.
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return;
		}
		final Fragment fragment;
		switch (navigationId) {
			case R.id.nav_voucher_list:
			// The inbox and the voucher list open the same list screen.
			case R.id.nav_inbox:
				fragment = VoucherListFragment.newInstance();
				break;
			case R.id.nav_voucher_details:
				// For the voucher cases argument1 must be a Voucher; another type throws
				// ClassCastException here.
				fragment = VoucherDetailsFragment.newInstance((Voucher) argument1);
				break;
			case R.id.nav_voucher_confirm_activate:
				fragment = VoucherConfirmActivateFragment.newInstance((Voucher) argument1);
				break;
			case R.id.nav_voucher_active:
				fragment = VoucherActiveFragment.newInstance((Voucher) argument1);
				break;
			case R.id.nav_voucher_after_active:
				fragment = VoucherAfterActive.newInstance((Voucher) argument1);
				break;
			case R.id.nav_voucher_details_web:
			case R.id.nav_presale_details:
				// Both web detail ids pass on only the voucher's ticketDetailUrl, so a null
				// argument1 throws NullPointerException.
				fragment = VoucherWebDetailsFragment.newInstance(((Voucher) argument1).ticketDetailUrl);
				break;
			case R.id.nav_presale_list:
				fragment = PresaleListFragment.newInstance();
				break;
			case R.id.nav_event_category_list:
				fragment = EventCategoryListFragment.newInstance();
				break;
			case R.id.nav_event_list:
				fragment = EventListFragment.newInstance((EventCategory) argument1);
				break;
			case R.id.nav_event_details:
				// Only this case reads argument2: argument1 is the category and argument2 the
				// event.
				fragment = EventDetailsFragment.newInstance((EventCategory) argument1, (EventInfo) argument2);
				break;
			case R.id.nav_game_list:
				fragment = GameListFragment.newInstance();
				break;
			case R.id.nav_game_details:
				fragment = ProfileFragment.newInstance(((Game) argument1).url);
				break;
			case R.id.nav_emore_web:
				// Model.member must be set before this id is used, or the field read throws
				// NullPointerException.
				fragment = ProfileFragment.newInstance(Model.member.emoreUrl);
				break;
			case R.id.nav_brand_list:
				fragment = BrandListFragment.newInstance();
				break;
			case R.id.nav_brand_details:
				fragment = BrandDetailsFragment.newInstance((BrandInfo) argument1);
				break;
			default:
				// No transaction is made, so the shown screen and back stack stay as they are.
				return;
		}
		// Since each screen goes on the back stack, back brings the previous one back, after
		// BaseActivity.onBackPressed has offered the press to each shown BaseFragment.
		fragmentManager.beginTransaction()
				.replace(R.id.content_main, fragment)
				.addToBackStack(null)
				.commit();
	}
}
