package dk.melvivan.getit;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import org.jdeferred.Promise;

/**
 * Host of the screens: navigation is left to each activity, while loading, errors and activity
 * starts are handled here.
 */
public abstract class BaseActivity extends AppCompatActivity implements NavigationListener {

	/**
	 * Requests under way that keep the loading indicator up.
	 */
	private int loadingCount;

	@Override
	public void onNavigate(int resid) {
		onNavigate(resid, null, null);
	}

	@Override
	public void onNavigate(int resid, Object extra) {
		onNavigate(resid, extra, null);
	}

	@Override
	public void onSetLoading(boolean isLoading) {
		loadingCount = Math.max(0, loadingCount + (isLoading ? 1 : -1));
		showLoadingIndicator();
	}

	@Override
	public void onClearAnyLoading() {
		loadingCount = 0;
		showLoadingIndicator();
	}

	private void showLoadingIndicator() {
		View loading = findViewById(R.id.loading);
		if (loading != null) {
			loading.setVisibility(loadingCount > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void displayError(int errorType) {
		Toast.makeText(this, errorType, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the message of the string resource the promise rejects with, when showError is true.
	 */
	@Override
	public <D, P> Promise<D, Integer, P> handleError(boolean showError, Promise<D, Integer, P> promise) {
		if (showError) {
			promise.fail(this::displayError);
		}
		return promise;
	}

	@Override
	public <D, F, P> Promise<D, F, P> showLoading(Promise<D, F, P> promise) {
		onSetLoading(true);
		promise.always((state, resolved, rejected) -> onSetLoading(false));
		return promise;
	}

	@Override
	public void onStartActivity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * A shown BaseFragment may hold the press.
	 */
	@Override
	public void onBackPressed() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof BaseFragment && fragment.isVisible() && ((BaseFragment) fragment).onBackPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}
}
