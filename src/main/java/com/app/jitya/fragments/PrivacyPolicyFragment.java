package com.app.jitya.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.app.jitya.R;

/**
 * Screen 80 "Privacy Policy": the page the settings screen otherwise opens in a browser, shown in
 * place.
 */
public class PrivacyPolicyFragment extends Fragment {

    private View mView;

    public PrivacyPolicyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        WebView webView = (WebView) mView.findViewById(R.id.webview_privacy_policy);
        // Keeps links inside this view instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.str_privacypolicy_url));
        return mView;
    }
}
