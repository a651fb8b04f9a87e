/*
 * Loads a web address in a WebView with JavaScript enabled, under a bottom toolbar for back,
 * forward and refresh. setUrl stores the address and loads it if the view exists, and onCreateView
 * loads any address stored earlier. The WebViewClient keeps link loads in this view and updates
 * the back and forward icons after each page. The chrome client drives the progress bar and ends
 * refresh mode at 100. The page can show or hide the toolbar through the "handler" JavaScript
 * object. The click handler and both clients share btFlag and isRefersh to switch the refresh icon
 * between refresh and stop.
 */
package com.zc.szoomclass.UI.ResPlayer;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zc.szoomclass.R;

/**
 * 网址的播放器页面，通过webview加载网页
 */
public class LinkPlayerFragment extends Fragment implements View.OnClickListener{

    /**
     * These are the only values stored in btFlag, and they record which toolbar button was pressed
     * last.
     */
    private static final String BACK = "back";
    private static final String FORWARD = "forward";
    private static final String REFRESH = "refresh";

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * 播放器的底部工具栏，包含"上一页"，"下一页"，"刷新"三个图标
     */
    private RelativeLayout toolLayout;
    /**
     * 工具栏上方的线条
     */
    private View toolLineView;
    private ImageButton backBtn;
    private ImageButton forwardBtn;
    private ImageButton refreshBtn;
    private WebSettings settings;
    private String url;
    /**
     * 标记当前点击了哪个图标，即网页处于哪种状态，前进，后退，还是刷新
     */
    private String btFlag = null;
    /**
     * 标记网页是否正在刷新
     */
    private boolean isRefersh = false;

    public LinkPlayerFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_player_link,  container, false);
        backBtn = (ImageButton) v.findViewById(R.id.link_player_back_btn);
        forwardBtn = (ImageButton) v.findViewById(R.id.link_player_forward_btn);
        refreshBtn = (ImageButton) v.findViewById(R.id.link_player_refresh_btn);
        progressBar = (ProgressBar) v.findViewById(R.id.link_player_progressbar);
        webView = (WebView)v.findViewById(R.id.link_player_webview);
        toolLineView = v.findViewById(R.id.link_player_tool_lineview);
        toolLayout = (RelativeLayout) v.findViewById(R.id.link_player_tool_view);
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        //添加js的接口对象，在js代码中通过 window.handler 调用 JavascriptInterfaceHandler 中的方法
        webView.addJavascriptInterface(new JavascriptInterfaceHandler(), "handler");
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        //设置监听
        backBtn.setOnClickListener(LinkPlayerFragment.this);
        forwardBtn.setOnClickListener(LinkPlayerFragment.this);
        refreshBtn.setOnClickListener(LinkPlayerFragment.this);
        //如果外部已经设置好网址，则加载网址
        if (url != null){
            // Covers the case where setUrl ran before the view existed.
            webView.loadUrl(url);
        }
        return v;
    }

    public void setUrl(String url){
        this.url = url;
        if (webView != null){
            // webView is null until onCreateView runs, so an earlier call only keeps the field and
            // the load happens in onCreateView.
            webView.loadUrl(url);
        }
    }

    /**
     * WebViewClient主要帮助WebView处理各种通知、请求事件的
     */
    class MyWebViewClient extends WebViewClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //刷新按钮被点击，并且处于刷新状态，则显示停止图标
            if (REFRESH.equals(btFlag) && isRefersh){
                refreshBtn.setImageResource(R.mipmap.web_stop);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The disabled icons only change the look; the buttons stay clickable, and onClick
            // checks canGoBack and canGoForward itself before moving.
            if (webView.canGoBack()){
                backBtn.setImageResource(R.mipmap.web_backward);
            } else {
                backBtn.setImageResource(R.mipmap.web_backward_disable);
            }
            if (webView.canGoForward()){
                forwardBtn.setImageResource(R.mipmap.web_forward);
            } else {
                forwardBtn.setImageResource(R.mipmap.web_forward_disable);
            }
        }

        /**
         *此方法拦截页面跳转，当前加载的内容到此为止，由当前webview加载新的url
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The new URL is loaded into this same WebView, and returning true tells it the
            // request has been handled here.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * WebChromeClient主要帮助WebView处理JS对话框,网站图标,网站标题等等.
     */
    class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onReceivedTitle(WebView view, String title) {
            //获取标题，是一个字符串，目前没有使用
            super.onReceivedTitle(view, title);
        }

        //返回加载进度，进度最大为100，所以进度条初始化时需要加上这一行：progressBar.setMax(100);
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides and refresh mode ends, so the icon returns to refresh and the
            // next refresh press reloads rather than stops. Below 100, a bar hidden by an earlier
            // page is shown again; for example, progress 30 on a new link after an earlier 100
            // makes it visible.
            if (newProgress == 100) {
                progressBar.setProgress(newProgress);//设置到最大值
                progressBar.setVisibility(View.GONE);//进度条消失
                isRefersh = false;
                refreshBtn.setImageResource(R.mipmap.web_refresh);
            }else{
                if(progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);//显示进度条
                }
                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }
    }


    /**
     * 供网页调用，显示或隐藏移动端的底部工具栏
     * js接口方法不在主线程执行，界面操作需投递到主线程
     */
    class JavascriptInterfaceHandler{

        @JavascriptInterface
        public void setVisibility(){
            toolLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The divider line and the toolbar are always switched together, so neither
                    // shows without the other.
                    toolLineView.setVisibility(View.VISIBLE);
                    toolLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void setGone(){
            toolLayout.post(new Runnable() {
                @Override
                public void run() {
                    toolLineView.setVisibility(View.GONE);
                    toolLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // btFlag is recorded before any check, so it changes even when the back or forward history
        // is empty.
        switch (v.getId()){
            case R.id.link_player_back_btn:
                btFlag = BACK;
                if (webView.canGoBack()){
                    webView.goBack();
                }
                break;
            case R.id.link_player_forward_btn:
                btFlag = FORWARD;
                if (webView.canGoForward()){
                    webView.goForward();
                }
                break;
            case R.id.link_player_refresh_btn:
                btFlag = REFRESH;
                // The same button toggles. A press during a reload stops it and restores the
                // refresh icon. Otherwise isRefersh is set before reload so that onPageStarted
                // swaps in the stop icon.
                if (isRefersh){
                    isRefersh = false;
                    //停止刷新
                    webView.stopLoading();
                    refreshBtn.setImageResource(R.mipmap.web_refresh);
                }else {
                    isRefersh = true;
                    //重新加载资源
                    webView.reload();
                }
                break;
        }
    }

    /**
     * Resets refresh mode and its icon and stops any load, but leaves btFlag as it was. It uses
     * webView and refreshBtn directly, so it needs onCreateView to have run first.
     */
    public void stopPlayer(){
        isRefersh = false;
        webView.stopLoading();
        refreshBtn.setImageResource(R.mipmap.web_refresh);
    }

}
