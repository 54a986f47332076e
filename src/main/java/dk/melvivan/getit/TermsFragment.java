/*
 * Displays a bundled HTML page from the app's terms asset folder, chosen by the url argument, in a
 * WebView. The cancel view doubles as the page heading: its text becomes each loaded page's title
 * and clicking it navigates to nav_play. On recreation the WebView is restored from the saved
 * bundle instead of reloading, and it is paused and resumed with the fragment.
 */
package dk.melvivan.getit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class TermsFragment extends BaseFragment {

    private static final String ARG_URL = "url";
    private static final String TAG = "TermsFragment";

    private String url;
    private static final String urlPrefix = "file:///android_asset/terms/";

    private WebView terms;
    private TextView cancel;

    public static TermsFragment newInstance(String url) {
        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            url = getArguments().getString(ARG_URL);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, false);

        cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this::onCancelClick);

        terms = view.findViewById(R.id.terms);
        terms.setWebViewClient(new Client());
        // A first creation loads the asset; a recreation restores the saved WebView state,
        // including history, instead.
        if(savedInstanceState == null) {
            terms.loadUrl(urlPrefix + url);
            terms.getSettings().setJavaScriptEnabled(true);
            Log.d(TAG, "loadUrl = " + urlPrefix + url);
        }
        else
            terms.restoreState(savedInstanceState);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView stops its timers and scripts while the fragment is off screen;
        // onResume undoes it.
        if (android.os.Build.VERSION.SDK_INT >= 11)
            terms.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= 11)
            terms.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        terms.saveState(outState);
    }

    void onCancelClick(View view) {
        // Cancelling always returns to the play screen, whichever screen opened the terms.
        doNavigate(R.id.nav_play);
    }

    private class Client extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, including followed links, so the cancel text always
            // shows the current page's title.
            cancel.setText(view.getTitle());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Every request is passed to the default handling, so no asset or web request is
            // altered.
            return super.shouldInterceptRequest(view, url);
        }
    }
}
