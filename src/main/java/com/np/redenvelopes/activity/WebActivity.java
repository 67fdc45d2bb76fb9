/*
 * Shows a web page in a WebView, with a progress bar and a title taken from the page. getData
 * reads the URL from the starting intent and init sets up the WebView and loads it, so getData
 * must run first. The page can call back through a JavaScript object named mutual to open the
 * share screen or a task red-envelope detail.
 */
package com.np.redenvelopes.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.view.TitleView;

public class WebActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the address to load.
     */
    public static final String KEY_URL = "url";//链接地址
    @BindView(R.id.view_title)
    TitleView view_title;
    @BindView(R.id.view_progress)
    ProgressBar mProgressBar;
    @BindView(R.id.web_content)
    WebView web_content;
    private String url;

    @Override
    public int setLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void getData() {
        //获取链接
        url=getIntent().getStringExtra(KEY_URL);
        Log.i("paladin","================ url ====================="+url);
    }

    @Override
    public void init() {
        view_title=(TitleView) findViewById(R.id.view_title);
        //设置进度条
        Drawable drawable = getResources().getDrawable(R.drawable.progress);
        mProgressBar.setProgressDrawable(drawable);

        web_content.setWebChromeClient(new WebChromeClient());

        // JavaScript, automatic window opening, DOM storage and multiple windows are enabled for
        // pages that rely on scripts and storage.
        web_content.getSettings().setJavaScriptEnabled(true);
        web_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web_content.getSettings().setDomStorageEnabled(true);
        web_content.getSettings().setSupportMultipleWindows(true);
        // 供页面JS调用的接口
        web_content.addJavascriptInterface(new JavaScriptinterface(), "mutual");

        //小进度条
        web_content.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; below that it is made visible again if hidden, so a later
                // page load shows progress anew, e.g. a value of 40 sets the bar to 40.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    }
                    mProgressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }
            //获取页面标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title bar follows the page's title rather than a fixed string.
                view_title.setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });
        web_content.loadUrl(url);
    }

    /**
     * Methods marked with JavascriptInterface are callable from page scripts as mutual.linkOpen()
     * and mutual.linkTask(id).
     */
    class JavaScriptinterface {
        @JavascriptInterface
        public void linkOpen() {
            share();
        }

        @JavascriptInterface
        public void linkTask(String id) {
            redEnvelopes(id);
        }
    }

    //分享
    public void share() {
        IntentUtil.go2Activity(this,ShareActivity.class);
    }

    //领取任务红包
    public void redEnvelopes(String id) {
        Bundle b = new Bundle();
        b.putString("id", id);
        // Opens the detail as the user's own envelope, not in waiting state, with the id passed
        // from the page.
        b.putBoolean("isMine", true);
        b.putBoolean("isWait", false);
        IntentUtil.go2Activity(this, RedEnvelopesInfoActivity.class, b);
    }

    @Override
    public void setEvent() {
        view_title.setBackImageButton();
    }

}
