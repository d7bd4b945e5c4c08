/*
 * Shows a page chosen by the server. onCreate sets up a WebView with JavaScript on, whose received
 * title fills the title view, then asks for the URL that belongs to the intent's "type_agreement"
 * and loads it on success. The back view calls onBackPressed, and no fragments are used.
 */
package com.lantator.www.buyer.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.bean.WebUrl;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页: asks the server for the URL of page "type_agreement" (1 about, 2 question, 3 join us,
 * other zone types) and shows it.
 */
public class WebViewActivity extends BaseActivity {

    private TextView mTitleView;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.web_view_activity);
        mTitleView = (TextView) findViewById(R.id.title_view);
        mWebView = (WebView) findViewById(R.id.web_view);
        // JavaScript is switched on before any URL loads, so it applies to the first page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView, and the page's title becomes the title.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitleView.setText(title);
            }
        });
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling, not the WebView's own page history.
                onBackPressed();
            }
        });

        Map<String, Object> paramMap = new HashMap<>();
        // A missing extra sends type 0.
        paramMap.put("type", getIntent().getIntExtra("type_agreement", 0));
        RetrofitUtils.getInstance(true).getWebUrl(ParamUtils.getParam(paramMap), new HttpBack<WebUrl>() {
            @Override
            public void onSuccess(WebUrl webUrl) {
                // A null result leaves the WebView blank.
                if (webUrl != null) {
                    mWebView.loadUrl(webUrl.getValue());
                }
            }
        });
    }

    @Override
    public Fragment newFragmentByTag(String tag) {
        // The layout holds the WebView directly, so no tag maps to a fragment.
        return null;
    }
}
