/*
 * Shows the web page at the URL given in the fragment arguments in a WebView with JavaScript on,
 * loading it through Controller.fixUrl with Server's extra headers for the current memberId. A
 * fresh creation starts the load and turns on the host's loading indicator, which the inner client
 * turns off when a page finishes; a recreation restores the WebView from the saved bundle instead.
 * The WebView is paused and resumed along with the fragment.
 */
package dk.melvivan.getit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.controller.Server;
import dk.melvivan.getit.model.Model;

public class ProfileFragment extends BaseFragment {
    private static final String ARG_URL = "url";
    private static final String TAG = "TermsFragment";

    private String url;
    private WebView profile_web;
    /**
     * Set only on a fresh load and never cleared, so once true every later page finish also asks
     * the host to clear loading.
     */
    private boolean isLoading;

    public static ProfileFragment newInstance(String url) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            url = getArguments().getString(ARG_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        profile_web = view.findViewById(R.id.web_profile);
        profile_web.setWebViewClient(new WebClient());
        profile_web.getSettings().setJavaScriptEnabled(true);

        // Only a first creation loads the URL; after recreation the saved WebView state, including
        // its history, is restored and no loading indicator is shown.
        if(savedInstanceState == null) {
            profile_web.loadUrl(Controller.fixUrl(url), Server.extraHeaders(Model.memberId));
            isLoading = true;
            doSetLoading(true);
            Log.d(TAG, "loadUrl = " + Controller.fixUrl(url));
        }
        else
            profile_web.restoreState(savedInstanceState);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView stops its timers and scripts while the fragment is off screen;
        // onResume undoes it.
        if (android.os.Build.VERSION.SDK_INT >= 11)
            profile_web.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= 11)
            profile_web.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the WebView into the bundle is what lets onCreateView restore it instead of
        // reloading.
        profile_web.saveState(outState);
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if(isLoading)
                doSetLoading(false);
            super.onPageFinished(view, url);
        }
    }
}
