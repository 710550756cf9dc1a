/*
 * Shows a web page in a hybrid WebView built from the fragment's arguments, with a back button
 * laid over the page. onCreateViewImpl reads the title, URL and flags from the arguments and uses
 * getDefaultUrl when the URL is empty. It appends a token query parameter unless noToken is set or
 * the URL already has one, then loads the page. A wrapped WebViewClient hides the title bar for
 * links marked hideTitleBar=true and sends tel: links to the dialer. Page errors close the
 * fragment, and back needs two presses within two seconds.
 */
package com.cyvorio.en.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hyena.framework.app.fragment.BaseWebFragment;
import com.hyena.framework.app.widget.HybirdWebView;
import com.hyena.framework.app.widget.WebViewClientWrapper;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;

public class WebFragment extends BaseWebFragment<UIFragmentHelper> {

    /**
     * Read from the arguments, and set to empty when the URL asks to hide the title bar.
     */
    public String title;
    public int titleColor;
    public String url;
    public HybirdWebView webView;
    /**
     * URL reported by the last onPageError; showContent does nothing while it equals url.
     */
    public String failingUrl;
    public String song;

    public boolean isGraded;
    /**
     * 不需要拼装token
     */
    public boolean noToken;
    /**
     * 是否播放背景音乐
     */
    public boolean playBgm = true;
    /**
     * 是否是前一个web页面*/
    public boolean fromPreviousWeb;

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set
     * finishes the page.
     */
    private boolean backPressed = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            // Sliding stays on unless the slidable argument is false, and missing arguments also
            // leave it on.
            setSlideable(getArguments().getBoolean("slidable", true));
        } else {
            setSlideable(true);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Without arguments no view is built and webView stays null.
        if (getArguments() == null) {
            return null;
        }
        title = getArguments().getString("title");
        titleColor = getArguments().getInt("titleColor");
        url = getArguments().getString("weburl");
        song = getArguments().getString("song");
        // A missing boolean reads as false, so playBgm's default of true becomes false unless
        // isPlayBGM is passed.
        playBgm = getArguments().getBoolean("isPlayBGM");
        fromPreviousWeb = getArguments().getBoolean("isPreviousWeb");
        isGraded = getArguments().getBoolean("isGraded");
        if (url != null && url.contains("hideTitleBar=true")) {
            title = "";
        }
        getTitleBar().setTitleVisible(false);

        webView = new HybirdWebView(getActivity());

        if (TextUtils.isEmpty(url)) {
            url = getDefaultUrl();
        }

        // The back button sits in a full-size FrameLayout added inside the WebView, on top of the
        // page.
        addBackButton(webView);
        webView.setWebViewClient(new WebViewClientWrapper(webViewClient) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String link) {
                // Links containing hideTitleBar=true only hide the title bar and still go through
                // the wrapped client.
                if (link.contains("hideTitleBar=true")) {
                    getTitleBar().setTitleVisible(false);
                } else if (!TextUtils.isEmpty(link) && link.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(link));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, link);
            }
        });

        // The token joins with & when the URL already has a query and with ? otherwise: page?a=1
        // becomes page?a=1&token=T, and page becomes page?token=T.
        if (!noToken && !TextUtils.isEmpty(url) && !url.contains("token=")) {
            if (url.contains("?")) {
                url = url + "&token=" + Utils.getToken();
            } else {
                url = url + "?token=" + Utils.getToken();
            }
        }
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        return webView;
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
    }

    private void addBackButton(View contentView) {
        ViewGroup view = (ViewGroup) contentView;
        FrameLayout layout = new FrameLayout(getContext());
        view.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView backButtonView = new ImageView(getContext());
        backButtonView.setImageResource(R.drawable.btn_back_mine);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Offset 25 dp from the top-left corner, converted to pixels.
        params.leftMargin = UIUtils.dip2px(25);
        params.topMargin = UIUtils.dip2px(25);
        layout.addView(backButtonView, params);
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // The WebView is resumed and paused only on API 11 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns null here; a subclass can override it to give a URL when the argument is empty.
     */
    public String getDefaultUrl() {
        return null;
    }

    @Override
    public void showContent() {
        // Content is not shown for a URL that has already failed.
        if (url != null && url.equals(failingUrl)) {
            return;
        }
        super.showContent();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        super.onPageError(errorCode, description, failingUrl);
        // Stored so showContent can recognise the failed URL, then the user gets a toast and the
        // page closes.
        this.failingUrl = failingUrl;
        ToastUtil.showShortToast(getContext(), "页面加载失败");
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 2 seconds finishes the page, while the first shows a
            // toast and sets backPressed; back is consumed in both cases and other keys pass on.
            if (backPressed) {
                finish();
            } else {
                ToastUtil.showShortToast(getActivity(), "再按一次后退键退出页面");
                backPressed = true;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 2000);
            }
            return true;
        } else {
            return false;
        }
    }
}
