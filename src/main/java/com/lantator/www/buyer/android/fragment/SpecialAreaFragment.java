/*
 * Loads a web page chosen by the server and lets that page add or remove cart products through a
 * Cordova plugin. initBundle reads the page type, and initView sets up the WebView, the title
 * tracking and the PluginHost. initHttpBack must have set mWebUrlHttpBack before initRequest posts
 * getWebUrl, because the reply's URL is loaded in that callback. Plugin calls reach PluginHandler,
 * which keeps the page's callback id in the fragment between the add request and the message that
 * answers it. Back presses walk the page's history before leaving the screen.
 */
package com.lantator.www.buyer.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.bean.WebUrl;
import com.lantator.www.buyer.android.utils.CartUtils;
import com.lantator.www.buyer.android.utils.CommunityUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.buyer.android.viewCustomer.BackHandledFragment;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginHost;
import org.apache.cordova.PluginResult;
import org.apache.cordova.customer.AddCartPlugin;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 专区JS页面: loads the page the server names for "type_agreement" and hosts AddCartPlugin
 * (service "AddCartPlugin"), whose calls arrive at getPluginHandler() as messages 39 and 40.
 */
public class SpecialAreaFragment extends BackHandledFragment {

    private View mBackView;
    private TextView mTitleView;
    private WebView mWebView;
    private PluginHost mPluginHost;
    /**
     * Page type sent to getWebUrl; stays 0 when the fragment has no arguments.
     */
    private int mType;
    // 等待商品加入购物车的页面回调
    private String mPluginCallbackId;

    private HttpBack<WebUrl> mWebUrlHttpBack;
    /**
     * Created with the fragment, so getPluginHandler can hand it out before initView has run.
     */
    private PluginHandler mPluginHandler = new PluginHandler(this);

    @Override
    public void initBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt gives 0 when the key is missing.
            mType = bundle.getInt("type_agreement");
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.special_area_fragment;
    }

    @Override
    public void initView(View view) {
        mBackView = view.findViewById(R.id.back_view);
        mTitleView = (TextView) view.findViewById(R.id.title_view);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        // Links open in this WebView, and the page's title becomes the title.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitleView.setText(title);
            }
        });
        // The activity is looked up on each call, so the plugin host always sees the fragment's
        // current activity, which is null once the fragment is detached.
        mPluginHost = new PluginHost(mWebView, new CordovaInterface() {
            @Override
            public Activity getActivity() {
                return SpecialAreaFragment.this.getActivity();
            }
        });
        // Registered under the class's simple name, which is the service name the page calls.
        mPluginHost.addPlugin(AddCartPlugin.class.getSimpleName(), new AddCartPlugin());
    }

    @Override
    public void initHttpBack() {
        mWebUrlHttpBack = new HttpBack<WebUrl>() {
            @Override
            public void onSuccess(WebUrl webUrl) {
                if (webUrl != null) {
                    // A null reply loads nothing and the WebView stays blank.
                    mWebView.loadUrl(webUrl.getValue());
                }
            }
        };
    }

    @Override
    public void initData() {
        initRequest();
    }

    @Override
    public void initRequest() {
        Map<String, Object> paramMap = new HashMap<>();
        // mType is 0 when no arguments were given, and the server gets that value.
        paramMap.put("type", mType);
        // 专区页面只列当前小区门店的商品
        paramMap.put("communityId", CommunityUtils.getCurrentCommunityId());
        // The true argument keeps the loading overlay up until the reply arrives.
        RetrofitUtils.getInstance(true).getWebUrl(ParamUtils.getParam(paramMap), mWebUrlHttpBack);
    }

    @Override
    public void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().onBackPressed();
            }
        });
    }

    /**
     * 页面的上一页优先
     */
    @Override
    public boolean onBackPressed() {
        // Returning false lets the caller handle the back press and leave the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public Handler getPluginHandler() {
        return mPluginHandler;
    }

    /**
     * 39: add the product (data "product", "pluginCallbackId"; obj the start location); the page's
     * callback gets OK once it is in the cart (48). 40: remove one of the product (obj its id).
     */
    private static class PluginHandler extends Handler {
        WeakReference<SpecialAreaFragment> fragmentWeakReference;

        public PluginHandler(SpecialAreaFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The weak reference lets the fragment be collected while messages are still queued;
            // messages that arrive after that are dropped.
            SpecialAreaFragment fragment = fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 39: //加货
                    Bundle data = msg.getData();
                    // Only one id is kept, so a second add request before the answer replaces the
                    // first, and that earlier callback is never answered.
                    fragment.mPluginCallbackId = data.getString("pluginCallbackId");
                    // This handler goes along with the product, so CartUtils can answer through
                    // this same switch. msg.obj, the start location, is passed on unchanged.
                    CartUtils.validateOperationCart(fragment.getActivity(),
                            (SaleProduct) data.getSerializable("product"), this, msg.obj);
                    break;
                case 48: //已加入购物车
                    // An OK result with no payload, sent to the id stored by the last add request.
                    fragment.mPluginHost.sendPluginResult(new PluginResult(PluginResult.Status.OK),
                            fragment.mPluginCallbackId);
                    break;
                case 40: //减货
                    // msg.obj must be an Integer product id, or the cast throws.
                    CartUtils.removeCart((Integer) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
