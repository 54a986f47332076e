/*
 * Shows the under-age popup. newInstance stores a string resource id in the arguments, onCreate
 * reads it back, and onCreateView displays it with an OK button that navigates to the login
 * screen. Each onStart logs an under-18 sign-up action.
 */
package dk.melvivan.getit;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.Model;

public class LoginAgeFragment extends BaseFragment {
	private static final String ARG_MESSAGE = "message";
	/**
	 * Stays 0 when the fragment was created without arguments.
	 */
	private int message;

	public static LoginAgeFragment newInstance(@StringRes  int stringResourceId) {
		LoginAgeFragment fragment = new LoginAgeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MESSAGE, stringResourceId);
		fragment.setArguments(args);
		return fragment;
	}

	void onOkClick(View view) {
		doNavigate(R.id.nav_login);
	}

	public LoginAgeFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			message = getArguments().getInt(ARG_MESSAGE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_login_age, container, false);
		TextView description = result.findViewById(R.id.description);
		Button ok = result.findViewById(R.id.ok);
		description.setText(message);
		ok.setOnClickListener(this::onOkClick);
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logged on every start, including returns to this popup, not only on its first display.
		Controller.doLogAction(Model.ACTION_LOG_SIGNUPUNDER18, 0L);
	}
}
