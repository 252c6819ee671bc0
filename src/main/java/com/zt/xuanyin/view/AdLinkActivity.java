/*
 * Full-screen in-app browser that opens the URL passed in the "REDIRECT_URI" intent extra, beneath
 * a blue bar holding a MagicButton that closes the activity. initView builds the whole layout in
 * code: a centred progress bar and, above it, a vertical column of the button bar and the WebView.
 * Page navigation runs through shouldOverrideUrlLoading, where links DeepLinkHelper accepts, or
 * non-web links some installed app can resolve, are dispatched, and web links the helper accepts
 * load in place. Any download the page starts is handed to an external ACTION_VIEW and the
 * activity finishes.
 */
package com.zt.xuanyin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.List;

import com.zt.xuanyin.utils.DeepLinkHelper;
import com.zt.xuanyin.utils.DeviceUtils;
import com.zt.xuanyin.utils.DownloadHelper;

public class AdLinkActivity extends Activity {
    private WebView webView;
    private ImageButton mImgBtn;
    private RelativeLayout mRLayout;
    private LinearLayout buttonLayout;
    private MagicButton magicButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it precedes both
        // super.onCreate and initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initView();
    }

    @SuppressWarnings("ResourceType")
    private void initView() {
        try {
            Intent intent = getIntent();
            //获取url
            final String url = intent.getStringExtra("REDIRECT_URI");
            //动态布局
            RelativeLayout layout = new RelativeLayout(this);
            //代表全部展示
            RelativeLayout.LayoutParams matchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(matchParams);
            layout.setBackgroundColor(Color.parseColor("#ffffff"));
            webView = new WebView(this);
            webView.setLayoutParams(matchParams);


            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(progressParams);


            //添加进度条显示
            LinearLayout contentLayout = new LinearLayout(this);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentLayout.setLayoutParams(contentParams);

            //添加魔术按钮
            buttonLayout = new LinearLayout(this);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            buttonLayout.setLayoutParams(buttonParams);

            // Scales 30 design pixels to the screen: on a 720 px display the factor is 1.5, giving
            // 20 px, and half of that (10 px) pads only the left and top of the bar.
            int padding = (int) (30 / DeviceUtils.getScaleFactor(AdLinkActivity.this));
            buttonLayout.setPadding(padding / 2, padding / 2, 0, 0);
            buttonLayout.setBackgroundColor(Color.parseColor("#1973D4"));
            magicButton = new MagicButton(this, Color.parseColor("#ffffff"));
            // The close button is a 130 design-pixel square, about 86 px on a 720 px wide display.
            RelativeLayout.LayoutParams magicButtonParams = new RelativeLayout.LayoutParams((int) (130f / DeviceUtils.getScaleFactor(AdLinkActivity.this)), (int) (130f / DeviceUtils.getScaleFactor(AdLinkActivity.this)));
            magicButton.setLayoutParams(magicButtonParams);
            buttonLayout.addView(magicButton);

            contentLayout.addView(buttonLayout);
            contentLayout.addView(webView);

            // The progress bar is added first, so the content column is drawn over it.
            layout.addView(progressBar);
            layout.addView(contentLayout);
            setContentView(layout);

            magicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            webView.loadUrl(url);
            webView.setWebChromeClient(new WebChromeClient() {
            });
            // Back presses step through web history while there is any; returning false otherwise
            // lets the activity handle the key.
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) { //表示按返回键
                            webView.goBack();  //如果有页面，往回滚

                            return true;
                        }
                    }
                    return false;
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels that load instead of proceeding.
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    webView.setVisibility(View.VISIBLE);
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // This always returns true, so the WebView never navigates by itself; an
                    // http(s) URL the helper rejects is therefore dropped, because isDeepLink is
                    // false for it.
                    if (!TextUtils.isEmpty(url)) {

                        if (DeepLinkHelper.getInstance().canHandleDeepLink(AdLinkActivity.this, url)) {
                            // Accepted web URLs load in place; other accepted schemes go to
                            // DeepLinkHelper with no tracking URLs.
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                view.loadUrl(url);
                            } else {
                                DeepLinkHelper.getInstance().openDeepLink(AdLinkActivity.this, url, Collections.<String>emptyList());
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // Fallback for non-web URLs: they open only when an installed activity
                            // resolves the intent, and this screen then finishes.
                            if (isDeepLink(url) && deviceCanHandleIntent(getApplicationContext(), intent)) {
                                startActivity(intent);
                                finish();

                            }
                        }
                    }
                    return true;
                }
            });
            final WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            //apk文件下载
            webView.setDownloadListener(new WebViewDownloadListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void download(String url) {
        DownloadHelper.download(getApplicationContext(), url);
    }

    private class WebViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The activity finishes even when the URL is empty and nothing was started.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            finish();
        }
    }

    public static boolean isDeepLink(String url) {
        // Anything that is not http or https counts as a deep link, including null, since
        // isHttpUrl(null) is false.
        return !isHttpUrl(url);
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            // True when at least one activity resolves the intent; a NullPointerException anywhere
            // in the lookup is treated as no handler.
            return !activities.isEmpty();
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return "HTTP".equalsIgnoreCase(scheme) || "HTTPS".equalsIgnoreCase(scheme);
    }
}
