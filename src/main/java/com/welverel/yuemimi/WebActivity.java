/*
 * Loads the URL from the intent's url extra into an MWebView and shows a loading indicator until
 * the view reports that the page has finished. Back presses are forwarded to the page's script.
 */
package com.welverel.yuemimi;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welverel.yuemimi.base.BaseActivity;
import com.welverel.yuemimi.widget.MWebView;

public class WebActivity extends BaseActivity {

    @BindView(R.id.webview)
    MWebView mWebView;
    private String mUrl;

    @Override
    protected int getContentResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onQueryArguments() {
        mUrl = getIntent().getStringExtra("url");
    }

    @Override
    protected void onFindView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void onBindListener() {
        mWebView.setOnPageFinishListener(new MWebView.OnPageFinishListener() {
            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    @Override
    protected void onApplyData() {
        showLoading();
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        // Back presses go to YmmAppCall.onDeviceBackButtonClick in the page once the view reports
        // its script is ready. super is not called, so back never closes the activity from here.
        if (mWebView.isJsReady()) {
            // Posting queues the javascript URL load on the view's message queue.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:YmmAppCall.onDeviceBackButtonClick();");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets MWebView release its own resources once the activity is destroyed.
        mWebView.onDestroyed();
    }

}
