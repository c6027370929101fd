/*
 * Runs the 3-D Secure step in a WebView built in code, with JavaScript enabled for the issuer's
 * page. It posts a form to the URL from the confirmation argument, then checks the URL of every
 * page that starts loading. The first page under the redirect URL is stopped, and its PaRes query
 * value goes through EnterSmsFragment.sendConfirm.
 */
package ru.tinkoff.telegram.mt.ui.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.tinkoff.telegram.mt.network.responses.WaitingConfirmationResponse;

/**
 * 3-D Secure: the issuer's page (posted MD, PaReq and TermUrl = EXTRA_REDIRECT_URL) in a WebView;
 * the redirect to EXTRA_REDIRECT_URL carries PaRes, which is sent with confirm.
 */
public class ThreeDsFragment extends Fragment {

    public static final String EXTRA_REDIRECT_URL = "redirect_url";

    /**
     * Set on the first redirect, so later page starts under that URL send no second confirm.
     */
    private boolean confirmed;

    public static ThreeDsFragment newInstance() {
        return new ThreeDsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WaitingConfirmationResponse response = getArguments().getParcelable("confirmation_extra");
        final String redirectUrl = getArguments().getString(EXTRA_REDIRECT_URL);
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!confirmed && url.startsWith(redirectUrl)) {
                    confirmed = true;
                    // Only the redirect URL is needed, so that page is not loaded.
                    view.stopLoading();
                    EnterSmsFragment.sendConfirm(ThreeDsFragment.this, response,
                            Uri.parse(url).getQueryParameter("PaRes"));
                }
            }
        });
        // Each value is URL-encoded because the body is sent as form-encoded key=value pairs
        // joined by '&'.
        String form = "MD=" + Uri.encode(response.getMerchantData())
                + "&PaReq=" + Uri.encode(response.getRequestSecretCode())
                + "&TermUrl=" + Uri.encode(redirectUrl);
        webView.postUrl(response.getThreeDsUrl(), form.getBytes());
        return webView;
    }
}
