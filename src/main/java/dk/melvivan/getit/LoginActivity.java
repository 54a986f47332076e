/*
 * Collects a sign-up form (profile name, mobile number, post code, gender, date of birth, two
 * terms checkboxes), validates it and creates a member account. On submit, validateInput marks
 * every bad field and checkIfTooYoung may divert to an age popup. Otherwise the result of
 * doGetMember is piped into createAccount, which runs three requests together and opens
 * MainActivity when all of them succeed. Alongside this, a GoogleApiClient connected in onStart
 * and disconnected in onStop requests location permission and settings, and keeps the latest fix
 * in the location field for the new member. Permission and settings dialogs report back through
 * onRequestPermissionsResult and onActivityResult, which re-run the same method without asking
 * again.
 */
package dk.melvivan.getit;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.Member;
import dk.melvivan.getit.model.Model;
import dk.melvivan.getit.push.MyFirebaseInstanceIdService;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DonePipe;
import org.jdeferred.FailFilter;
import org.jdeferred.Promise;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDate;

public class LoginActivity extends BaseActivity
		implements NavigationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	private static final String TAG = "LoginActivity";

	/**
	 * Request codes that route permission and settings-dialog results back to this activity, so
	 * they must stay distinct from one another.
	 */
	private static final int WANT_PHONE_NUMBER_PERMISSION = 1;
	private static final int WANT_LOCATION_PERMISSION = 2;
	private static final int WANT_LOCATION_ENABLE = 3;

	private EditText profileName;
	private EditText mobileNumber;
	private EditText postCode;
	private RadioButton male;
	private RadioButton female;
	private Spinner day;
	private Spinner month;
	private Spinner year;
	private CheckBox terms;
	private CheckBox terms2;
	private Button loginButton;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Last known or most recently reported position. It stays null until permission is granted and
	 * a fix arrives, and it is passed to the Member unchanged.
	 */
	private Location location;

	/**
	 * Returns the message for the age popup, or 0 when the person is old enough. A birth date one
	 * day after the date eighteen years back counts as too young. A date exactly eighteen years
	 * back passes, because compareTo then returns 0.
	 */
	private static @StringRes int checkIfTooYoung(@NonNull LocalDate dateOfBirth) {
		LocalDate today = new LocalDate();
		LocalDate eighteenYearsAgo = today.minusYears(18);
		if (dateOfBirth.compareTo(today) > 0)
			return R.string.login_age_description_unborn;
		if (dateOfBirth.compareTo(eighteenYearsAgo) > 0)
			return R.string.login_age_description;
		return 0;
	}

	private void doLogin(View view) {
		final LocalDate dateOfBirth = getDateOfBirth();
		if(!validateInput(dateOfBirth)) {
			return;
		}
		// validateInput fails when the date is null, so the date is non-null here.
		assert dateOfBirth != null;
		@StringRes int age = checkIfTooYoung(dateOfBirth);
		if(age != 0) {
			onNavigate(R.id.nav_login_age, age);
			return;
		}

		// 0 cannot reach this point, because validation requires exactly one of the two.
		final int gender = male.isChecked() ? Member.MALE : female.isChecked() ? Member.FEMALE : 0;
		final String mobile = mobileNumber.getText().toString();

		// Disabled so repeated taps cannot start a second sign-up. The always callback re-enables
		// it whether the chain resolves or rejects.
		loginButton.setEnabled(false);
		// The member id from doGetMember feeds createAccount, and onAccountCreated runs only if
		// that combined promise resolves.
		handleError(true, Controller.doGetMember(mobile))
			.then((DonePipe<String, MultipleResults, Integer, Object>) memberId ->
				createAccount(dateOfBirth, gender, mobile, memberId)
			).done(this::onAccountCreated)
			.always(this::onAccountCreationDone);
	}

	@Nullable
	private LocalDate getDateOfBirth() {
		try {
			// Spinner positions are zero-based offsets: the year list starts at 1900, and the
			// month and day lists start at 1. An impossible date throws and yields null. For
			// example, day position 30 (day 31) with month position 3 (April) does this.
			return new LocalDate(year.getSelectedItemPosition() + 1900, month.getSelectedItemPosition() + 1, day.getSelectedItemPosition() + 1);
		} catch(IllegalFieldValueException e) {
			return null;
		}
	}

	/**
	 * With permission, this reads the last known fix, then checks device settings for a
	 * high-accuracy request (60 s interval, 1 s fastest) and continues in
	 * onLocationSettingsResult. Without permission it only asks when shouldAskPermission is true.
	 * The permission callback passes false, so a denial does not loop into another prompt.
	 */
	private void getLocation(boolean shouldAskPermission) {
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			Log.d(TAG, "location = " + location);
			final LocationRequest locationRequest = new LocationRequest();
			locationRequest.setInterval(60000);
			locationRequest.setFastestInterval(1000);
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
			LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build()).setResultCallback((LocationSettingsResult lsr) ->
				onLocationSettingsResult(locationRequest, lsr)
			);
		} else if (shouldAskPermission) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION},
					WANT_LOCATION_PERMISSION);
		}
	}

	/**
	 * Pre-fills the mobile field with the line number from the telephony service. It asks for
	 * READ_PHONE_STATE only when shouldAskPermission is true, and the permission callback
	 * re-enters with false.
	 */
	private void guessMobileNumber(boolean shouldAskPermission) {
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			final TelephonyManager telMngr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			final String phone = telMngr.getLine1Number();
			Log.d(TAG, "phone = " + phone);
			mobileNumber.setText(phone);
		} else if (shouldAskPermission) {
			ActivityCompat.requestPermissions(this,
					new String[]{ Manifest.permission.READ_PHONE_STATE },
					WANT_PHONE_NUMBER_PERMISSION);
		}
	}

	/**
	 * Unwraps the value of the single rejected promise from a when(). The cast throws
	 * ClassCastException if that rejection is not an Integer.
	 */
	static Integer rejectValue(OneReject r) {
		return (Integer) r.getReject();
	}

	/**
	 * Error messages are frequently persisted (i.e. not cleared when user starts editing)
	 * but that is annoying so temporarily set focus to the TextView if it is a checkbox and then
	 * cleanup error message.
	 *
	 * @param view the view containing the error
	 */
	static void clearErrorAndFocus(TextView view) {
		view.setError(null);
		if(view instanceof CheckBox) {
			// Reverts the touch-mode focusability that require turned on, so the checkbox goes
			// back to toggling on a tap.
			view.setFocusable(false);
		}
	}

	/**
	 * Year 2000 and January only supply a valid date, and January's 31 days cover the whole
	 * spinner range. "dd" zero-pads, so 5 becomes "05".
	 */
	static String formatDay(int day) {
		return new LocalDate(2000, 1, day).toString("dd");
	}

	/**
	 * "MMMM" gives the full month name in the default locale.
	 */
	static String formatMonth(int month) {
		return new LocalDate(2000, month, 1).toString("MMMM");
	}

	static String formatYear(int year) {
		return new LocalDate(year, 1, 1).toString("yyyy");
	}

	/**
	 * Validates through the spinner's android.R.id.text1 child, which is the TextView of the shown
	 * item. If that view is absent, the overload below still computes the result but marks
	 * nothing.
	 */
	private boolean require(boolean previous, Spinner spinner, boolean predicate, @StringRes int stringResourceId) {
		return require(previous, (TextView) spinner.findViewById(android.R.id.text1), predicate, stringResourceId);
	}

	/**
	 * Returns previous && predicate, so once one check fails every later call returns false. For
	 * example, if valid is false from the name check, a passing post code still returns false. A
	 * failing field is marked only if it has no error yet, and the error clears after 2000 ms.
	 * Focus moves only while previous is true, so it lands on the first failing field.
	 */
	private boolean require(boolean previous, TextView view, boolean predicate, @StringRes  int stringResourceId) {
		if(!predicate && view != null && view.getError() == null) {
			if(view instanceof CheckBox) {
				// A checkbox must be focusable in touch mode to take focus and show its error;
				// clearErrorAndFocus undoes this.
				view.setFocusableInTouchMode(true);
			}
			view.setError(getText(stringResourceId));
			view.postDelayed(() -> clearErrorAndFocus(view), 2000);
			if(previous) {
				view.requestFocus();
			}
		}
		return previous ? predicate : false;
	}

	/**
	 * Fills the spinner with intTo applied to each value from min to max, and selects the index
	 * whose value equals current. For the year spinner, 1900 sits at index 0 and the current year
	 * at the last index. If current is outside the range, selection stays -1 and the spinner keeps
	 * its default item.
	 */
	private <T> void setAdapter(Spinner spinner, int min, int max, int current, IntTo<T> intTo) {
		final List<T> list = new ArrayList<>();
		int selection = -1;
		for (int i = min; i <= max; ++i) {
			if(i == current) {
				selection = list.size();
			}
			list.add(intTo.f(i));
		}
		final ArrayAdapter<T> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item_with_arrows, list);
		adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		if(selection != -1) {
			spinner.setSelection(selection);
		}
	}

	private boolean validateInput(LocalDate dateOfBirth) {
		// valid stays true only while every check passes. Every check still runs, so every bad
		// field gets marked.
		boolean valid = true;
		valid = require(valid, profileName, profileName.getText().length() > 0, R.string.required);

		valid = require(valid, profileName, profileName.getText().length() >= 3, R.string.bad_profile_name);
		valid = require(valid, mobileNumber, mobileNumber.getText().length() > 0, R.string.required);
		// The number needs at least 8 characters and must not start with 0 or 1.
		valid = require(valid, mobileNumber, mobileNumber.getText().length() >= 8 && mobileNumber.getText().charAt(0) != '0' && mobileNumber.getText().charAt(0) != '1', R.string.bad_mobile_number);
		valid = require(valid, postCode, postCode.getText().length() > 0, R.string.required);
		valid = require(valid, postCode, postCode.getText().length() == 4, R.string.bad_post_code);
		// XOR demands exactly one choice: both checked or neither checked fails. Both radio
		// buttons get marked.
		valid = require(valid, male, male.isChecked() ^ female.isChecked(), R.string.bad_gender);
		valid = require(valid, female, male.isChecked() ^ female.isChecked(), R.string.bad_gender);
		// A null date marks all three spinners, because the code cannot tell which part made the
		// date impossible.
		valid = require(valid, day, dateOfBirth != null, R.string.required);
		valid = require(valid, month, dateOfBirth != null, R.string.required);
		valid = require(valid, year, dateOfBirth != null, R.string.required);
		valid = require(valid, terms, terms.isChecked(), R.string.required);
		valid = require(valid, terms2, terms2.isChecked(), R.string.required);
		return valid;
	}

	void onLoginClick(View view) {
		doLogin(view);
	}

	void onMaleCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Mirrors the choice onto the other button. female.setChecked fires
		// onFemaleCheckedChanged, which sets male to the value it already has. CompoundButton then
		// raises no further event, so the pair does not recurse.
		female.setChecked(!isChecked);
	}

	/**
	 * Builds the Member from the form, the current location and the latest push token, then starts
	 * three requests at once. The sign-up action is logged immediately, whatever the outcome.
	 * when() rejects on the first failure, and the fail filter turns that OneReject into its
	 * Integer.
	 */
	Promise createAccount(LocalDate dateOfBirth, int gender, String mobile, String memberId) {
		final Member member = new Member(
			memberId,
			profileName.getText().toString(),
			postCode.getText().toString(),
			dateOfBirth,
			null,
			gender,
			mobile,
			location,
			true,
			MyFirebaseInstanceIdService.latestToken,
			null,
			null
		);
		Promise setMember = handleError(true, Controller.doSetMember(this, member));
		Promise carouselList = handleError(true, Controller.fetchCarouselList(member));
		Promise voucherList = handleError(true, Controller.fetchVoucherList(member));
		Controller.doLogAction(Model.ACTION_LOG_SIGNUP, 0L);
		return Controller.deferredManager.when(
			setMember,
			carouselList,
			voucherList
		).then(null, (FailFilter<OneReject, Integer>) LoginActivity::rejectValue);
	}

	void onAccountCreated(MultipleResults results) {
		// This activity is not finished here. onStart finishes it later if Model.memberId is set.
		final Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	void onAccountCreationDone(Promise.State state, MultipleResults resolved, Integer rejected) {
		loginButton.setEnabled(true);
	}

	void onLocationSettingsResult(LocationRequest locationRequest, LocationSettingsResult lsr) {
		Status status = lsr.getStatus();
		Log.i(TAG, "checkLocationSettings -> " + status);
		// SUCCESS streams updates to onLocationChanged. RESOLUTION_REQUIRED shows the system
		// dialog, whose answer arrives in onActivityResult. Any other status leaves only the
		// last-known fix.
		switch (status.getStatusCode()) {
			case LocationSettingsStatusCodes.SUCCESS:
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
				break;
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
				try {
					status.startResolutionForResult(this, WANT_LOCATION_ENABLE);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	void onFemaleCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		male.setChecked(!isChecked);
	}

	void onTermsClick(ClickableSpan clickableSpan) {
		onNavigate(R.id.nav_terms, "getit_konkurrencebetingelser_app.html");
	}

	void onPrivacyClick(ClickableSpan clickableSpan) {
		onNavigate(R.id.nav_terms, "getit_persondatabetingelser_app.html");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case WANT_LOCATION_ENABLE:
				// Retries only if the user agreed to enable location, and passes false so no
				// permission prompt follows.
				if(resultCode == RESULT_OK) {
					getLocation(false);
				}
				break;
		}
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		Log.d(TAG, "onConnected(" + bundle + ")");
		// Location work waits for the connection, which onStart starts.
		getLocation(true);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed(" + connectionResult + ")");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended(" + cause + ")");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		profileName = findViewById(R.id.profile_name);
		mobileNumber = findViewById(R.id.mobile_number);
		postCode = findViewById(R.id.post_code);
		male = findViewById(R.id.male);
		female = findViewById(R.id.female);
		day = findViewById(R.id.day);
		month = findViewById(R.id.month);
		year = findViewById(R.id.year);
		terms = findViewById(R.id.terms);
		terms2 = findViewById(R.id.terms2);

		// Runs only on first creation, so recreation neither prompts again nor overwrites a typed
		// number.
		if(savedInstanceState == null) {
			guessMobileNumber(true);
		}

		male.setOnCheckedChangeListener(this::onMaleCheckedChanged);
		female.setOnCheckedChangeListener(this::onFemaleCheckedChanged);

		// All three spinners default to today's date. Left unchanged, that date fails
		// checkIfTooYoung and shows the under-age message.
		final LocalDate now = new LocalDate();
		setAdapter(day, 1, 31, now.getDayOfMonth(), LoginActivity::formatDay);
		setAdapter(month, 1, 12, now.getMonthOfYear(), LoginActivity::formatMonth);
		setAdapter(year, 1900, now.getYear(), now.getYear(), LoginActivity::formatYear);

		terms.setMovementMethod(new SensibleLinkMovementMethod(this::onTermsClick));
		terms2.setMovementMethod(new SensibleLinkMovementMethod(this::onPrivacyClick));

		loginButton = findViewById(R.id.login_button);
		loginButton.setOnClickListener(this::onLoginClick);

		// The client is built once per activity instance. It is connected and disconnected in
		// onStart and onStop.
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "onLocationChanged(" + location + ")");
		this.location = location;
	}

	@Override
	public void onNavigate(@IdRes int navigationId, Object argument1, Object argument2) {
		// The back-stack tag joins the id in base 36, its resource entry name and the first
		// argument.
		String tag =
				Integer.toString(navigationId, Character.MAX_RADIX) + ":" +
				getResources().getResourceEntryName(navigationId) + ":" +
				argument1;
		Log.d(TAG, "onNavigate(" + tag + ")");

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Clears every earlier popup, so at most one is shown at a time.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		switch (navigationId) {
			case R.id.nav_login_age:
				transaction.replace(R.id.content_main_popup, LoginAgeFragment.newInstance((int) argument1));
				break;
			case R.id.nav_terms:
				transaction.replace(R.id.content_main_popup, TermsFragment.newInstance((String)argument1));
				break;
			default:
				// Unknown ids leave the transaction uncommitted, so nothing is shown.
				return;
		}
		transaction.addToBackStack(tag);
		transaction.commit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Re-checks regardless of grantResults and passes false, so a denial does not prompt
		// again.
		switch(requestCode) {
			case WANT_PHONE_NUMBER_PERMISSION:
				guessMobileNumber(false);
				break;
			case WANT_LOCATION_PERMISSION:
				getLocation(false);
				break;
		}
	}

	@Override
	protected void onStart() {
		// Connects before super.onStart. A non-null Model.memberId means an account exists, so the
		// form is skipped by finishing.
		mGoogleApiClient.connect();
		super.onStart();
		if(Model.memberId != null) {
			// Already logged in.
			Log.d(TAG, "Already logged in, finishing.");
			finish();
		}
	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	/**
	 * Maps a spinner value to the item shown for it.
	 */
	interface IntTo<T> {
		T f(int value);
	}
}
