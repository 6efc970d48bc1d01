/*
 * Shows a survey page in a WebView loaded from the server URL plus the navigation item's
 * additional data, with Back stepping through the page history before leaving the screen.
 */
package com.zenritec.rave.ife.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.control.base.BaseCategoryFragment;

public class SurveyFragment extends BaseCategoryFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.loadUrl(App.getInstance().getServerUrl() + navigationItem.additionalData);
        return webView;
    }

    /**
     * Returns true when it has consumed Back by going back one page in the web history, and false
     * when there is no history left.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
