package dk.melvivan.getit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import dk.melvivan.getit.controller.FileFetcher;
import dk.melvivan.getit.model.Model;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.jdeferred.DonePipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * A screen shown by a BaseActivity. It hands its requests on to the hosting activity and observes
 * Model.observable while it is started.
 */
public abstract class BaseFragment extends Fragment implements Observer {

	protected NavigationListener mListener;

	/**
	 * Shows the file at urlOrPath as an ImageView's image, or as another view's background, and
	 * tags the view with R.id.set_image holding that url. Rejects when the file can't be fetched
	 * or decoded.
	 */
	public static Promise<Bitmap, Throwable, Void> setImage(@NonNull View view, String urlOrPath) {
		return FileFetcher.fetchFile(urlOrPath).then((DonePipe<byte[], Bitmap, Throwable, Void>) bytes -> {
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap == null) {
				return new DeferredObject<Bitmap, Throwable, Void>().reject(new IOException("Can't decode " + urlOrPath));
			}
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
			} else {
				view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
			}
			view.setTag(R.id.set_image, urlOrPath);
			return new DeferredObject<Bitmap, Throwable, Void>().resolve(bitmap);
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mListener = (NavigationListener) context;
	}

	@Override
	public void onStart() {
		super.onStart();
		Model.observable.addObserver(this);
	}

	@Override
	public void onStop() {
		Model.observable.deleteObserver(this);
		super.onStop();
	}

	@Override
	public void update(Observable observable, Object value) {
	}

	/**
	 * Returns true when the fragment has handled the back press itself.
	 */
	public boolean onBackPressed() {
		return false;
	}

	protected void doNavigate(int navigationId) {
		mListener.onNavigate(navigationId);
	}

	protected void doNavigate(int navigationId, Object argument) {
		mListener.onNavigate(navigationId, argument);
	}

	protected void doSetLoading(boolean isLoading) {
		mListener.onSetLoading(isLoading);
	}

	protected <D, F, P> Promise<D, F, P> showLoading(Promise<D, F, P> promise) {
		return mListener.showLoading(promise);
	}

	protected <D, P> Promise<D, Integer, P> handleError(boolean showError, Promise<D, Integer, P> promise) {
		return mListener.handleError(showError, promise);
	}

	protected void displayError(int stringResourceId) {
		mListener.displayError(stringResourceId);
	}

	protected void doStartActivity(Intent intent) {
		mListener.onStartActivity(intent);
	}
}
