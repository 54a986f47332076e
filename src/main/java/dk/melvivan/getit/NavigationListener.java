/*
 * Declares the callbacks a screen uses to ask its host to navigate by resource id with up to two
 * extras, toggle loading, report errors, wrap promises with error or loading handling, and start
 * activities.
 */
package dk.melvivan.getit;

import android.content.Intent;

import org.jdeferred.Promise;

public interface NavigationListener {
    void onNavigate(int resid);
    void onNavigate(int resid, Object extra);
    void onNavigate(int resid, Object extra, Object extra2);
	void onSetLoading(boolean isLoading);
	void onClearAnyLoading();
    void displayError(int errorType);
	<D, P> Promise<D, Integer, P> handleError(boolean onlyErrorCanceled, Promise<D, Integer, P> promise);
    <D, F, P> Promise<D, F, P> showLoading(Promise<D, F, P> promise);
    void onStartActivity(final Intent intent);
}
