/*
 * Hosts a WebView with back, forward and refresh-or-stop buttons and a progress bar, all from one
 * inflated layout. setUrl loads a page, and links tapped inside it stay in this WebView. btFlag
 * and isRefersh record the last toolbar button and whether a reload is pending. MyWebViewClient
 * and MyWebChromeClient read them to swap the refresh and stop icons, and they set the back and
 * forward icons after each load. Page scripts can show or hide the toolbar through the object
 * registered as handler.
 */
package com.talnodex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zc.szoomclass.R;

public class PageLinkPlayerView extends RelativeLayout implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton backBtn, forwardBtn, refreshBtn;
    private WebSettings settings;
    private String url;
    /**
     * Last toolbar button pressed, one of back, forward or refresh; null until the first press.
     */
    private String btFlag = null;
    /**
     * True from a refresh tap until the load reaches 100 percent or is stopped.
     */
    private boolean isRefersh = false;
    private RelativeLayout toolLayout;
    private View toolLineView;

    public PageLinkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fragment_player_link, this);
        backBtn = (ImageButton) this.findViewById(R.id.link_player_back_btn);
        forwardBtn = (ImageButton) this.findViewById(R.id.link_player_forward_btn);
        refreshBtn = (ImageButton) this.findViewById(R.id.link_player_refresh_btn);
        progressBar = (ProgressBar) this.findViewById(R.id.link_player_progressbar);
        webView = (WebView) this.findViewById(R.id.link_player_webview);
        toolLineView = (View) this.findViewById(R.id.link_player_tool_lineview);
        toolLayout = (RelativeLayout) this.findViewById(R.id.link_player_tool_view);
        this.settings = this.webView.getSettings();

        // 支持javascript与本地代码中JavascriptInterfaceHandler类中对应的方法交互
        settings.setJavaScriptEnabled(true);
        //View方法addJavascriptInterface作用为绑定javascript脚本对象和与之对应的本地Java对象
        webView.addJavascriptInterface(new JavascriptInterfaceHandler(), "handler");
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        backBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);

        if (this.url != null) {
            this.webView.loadUrl(url);
        }

    }

    /**
     * Loads at once, replacing the current page while keeping it in the back history.
     */
    public void setUrl(String url) {
        this.url = url;
        if (this.webView != null) {
            this.webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link_player_back_btn:
                btFlag = "back";
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                }
                break;
            case R.id.link_player_forward_btn:
                btFlag = "forward";
                if (this.webView.canGoForward()){
                    this.webView.goForward();
                }
                break;
            case R.id.link_player_refresh_btn:
                btFlag = "refresh";
                // The refresh button toggles. A first tap reloads and sets isRefersh, so
                // onPageStarted shows the web_stop icon; a second tap before the load finishes
                // stops it and restores web_refresh.
                if (this.isRefersh) {
                    isRefersh = false;
                    webView.stopLoading();
                    this.refreshBtn.setImageResource(R.mipmap.web_refresh);
                } else {
                    isRefersh = true;
                    this.webView.reload();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 停止网页
     */
    public void stopPlayer() {
        // Same as the stop branch of onClick, but btFlag is left unchanged.
        isRefersh = false;
        webView.stopLoading();
        this.refreshBtn.setImageResource(R.mipmap.web_refresh);
    }

    /**
     * 加载网页
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The stop icon appears only for a reload started from the refresh button, not for
            // back, forward or link navigation.
            if ("refresh".equals(btFlag)) {
                if (isRefersh) {
                    refreshBtn.setImageResource(R.mipmap.web_stop);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The back and forward icons are refreshed only when a page finishes. The buttons stay
            // clickable either way, and onClick checks canGoBack and canGoForward itself.
            if (webView.canGoBack()) {
                backBtn.setImageResource(R.mipmap.web_backward);
            } else {
                backBtn.setImageResource(R.mipmap.web_backward_disable);
            }
            if (webView.canGoForward()) {
                forwardBtn.setImageResource(R.mipmap.web_forward);
            } else {
                forwardBtn.setImageResource(R.mipmap.web_forward_disable);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * @desc 进度条
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides and the refresh state resets, restoring the web_refresh icon.
            // Below 100 the bar is shown again if an earlier load hid it.
            if (newProgress == 100) {
                // 网页加载完成
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.GONE);
                isRefersh = false;
                refreshBtn.setImageResource(R.mipmap.web_refresh);
            } else {
                // 加载中
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    class JavascriptInterfaceHandler {
        public JavascriptInterfaceHandler() {
        }

        @JavascriptInterface
        public void setVisibility() {
            // 在js中调用本方法显示工具栏
            post(new Runnable() {
                @Override
                public void run() {
                    toolLineView.setVisibility(VISIBLE);
                    toolLayout.setVisibility(VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void setGone() {
            // 在js中调用本方法隐藏工具栏
            post(new Runnable() {
                @Override
                public void run() {
                    toolLineView.setVisibility(GONE);
                    toolLayout.setVisibility(GONE);
                }
            });
        }
    }
}
