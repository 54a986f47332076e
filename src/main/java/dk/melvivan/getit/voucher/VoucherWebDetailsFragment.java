/*
 * Shows a voucher page in an embedded WebView with JavaScript and cookies enabled. The URL passed
 * to newInstance travels in the arguments bundle and is read in onCreate before onCreateView uses
 * it. On a fresh start the page is loaded with headers built from Model.memberId, and the loading
 * indicator is turned on; after recreation the WebView restores its saved state instead. The inner
 * client hides the indicator when a page finishes and hands links outside the server base or that
 * host to another app.
 */
package dk.melvivan.getit.voucher;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.controller.Server;
import dk.melvivan.getit.model.Model;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Use the {@link VoucherWebDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VoucherWebDetailsFragment extends BaseVoucherFragment {
    private final static String TAG = "VoucherWebDetails";
    private final static String ARG_URL = "url";
    private WebView webView;
    private String url;
    private boolean isLoading;

    public VoucherWebDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * The URL goes into the arguments bundle so it survives the system recreating the fragment
     * through the empty constructor.
     */
    public static VoucherWebDetailsFragment newInstance(String url) {
        VoucherWebDetailsFragment fragment = new VoucherWebDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when no arguments were set, and onCreateView then passes null to
            // Controller.fixUrl.
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_voucher_web, container, false);
        webView = v.findViewById(R.id.webview_voucher);
        webView.setWebViewClient(new VoucherWebClient());
        webView.getSettings().setJavaScriptEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, third-party cookie acceptance is set per WebView; older releases only
        // have the global switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }

        // A null state means a fresh start, so the page is requested; otherwise restoreState
        // brings back the earlier page without calling loadUrl.
        if (savedInstanceState == null) {
            webView.loadUrl(Controller.fixUrl(url), Server.extraHeaders(Model.memberId));
            isLoading = true;
            doSetLoading(true);
            Log.d(TAG, "loadUrl = " + Controller.fixUrl(url));
        }
        else {
            webView.restoreState(savedInstanceState);
        }
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes WebView state into the same bundle that onCreateView later hands to restoreState.
        webView.saveState(outState);
    }

    private class VoucherWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the indicator only if onCreateView started a load in this instance.
            if (isLoading) {
                doSetLoading(false);
            }
            super.onPageFinished(view, url);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading, url: "+url);
            boolean isLocal = false;
            try {
                // A malformed URL leaves isLocal false, so the link is judged only by the
                // server-base prefix.
                URL temp = new URL(url);
                isLocal = temp.getHost().equals("coupons.example");
            }
            catch (MalformedURLException ex) {
                // Do nothing
            }
            // Our own pages stay in the web view, everything else opens externally
            boolean isOurs = url.startsWith(Server.getServerBase());
            if (isOurs || isLocal) {
                // The default result lets the WebView load the link itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "no app for " + url);
            }
            // True stops the WebView from loading the link, even when no app was found to open it.
            return true;
        }
    }
}
