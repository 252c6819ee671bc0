/*
 * Renders an HTML banner ad from a NativeObject inside a WebView scaled to the screen width, with
 * a close button in its top-right corner, and reports show and click events. The constructor reads
 * the WebView user agent, then showBanner creates the Reported tracker, signals onADReady, and
 * buildBannerView adds the banner to the caller's ViewGroup and loads the HTML. Links the ad
 * follows, except apk: ones, and pages it opens as new windows go to doOpenUrl, which records a
 * click and then prefers a deep link, then an APK download, then AdLinkActivity, then a plain
 * ACTION_VIEW. The constructor sets the listener before rendering because every later step calls
 * it.
 */
package com.zt.xuanyin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zt.xuanyin.Interface.AdHtmlListener;
import com.zt.xuanyin.controller.Reported;
import com.zt.xuanyin.down.AdDownloader;
import com.zt.xuanyin.entity.model.Complete;
import com.zt.xuanyin.entity.model.NativeObject;
import com.zt.xuanyin.utils.DeepLinkHelper;
import com.zt.xuanyin.utils.DeviceUtils;

/**
 * @描述 显示横幅广告
 */

public class AdView {
    // 自定义关闭按钮宽高
    private static final int CLOSE_BUTTON_WIDTH_DP = 20;
    // 关闭按钮
    private ImageView closeButton;
    //上下文
    private Activity mContext = null;

    private int adspaceWidth = 0;
    // 广告源下发的广告位高
    private int adspaceHeight = 0;
    private int mParentWidth;
    private int mParentHeight;

    /**
     * 展示广告的广告位id
     */
    private String locationID;
    /**
     * 曝光上报
     */
    private Reported reported;

    /**
     * 广告数据
     */
    private NativeObject nativeObject;
    /**
     * 广告展示监听
     */
    private AdHtmlListener adListener;
    /**
     * 开发者id
     */
    private String publisherId;

    private String bannerId = "";
    /**
     * 渲染html的webview
     */
    private WebView webView;
    private String userAgent;

    public String getBannerId(Context context) {
        return bannerId;
    }

    /**
     * 设置广告位宽
     */

    public void setAdspaceWidth(int pAdspaceWidth) {
        adspaceWidth = pAdspaceWidth;
    }


    /**
     * 设置广告位高
     */
    public void setAdspaceHeight(int pAdspaceHeight) {
        adspaceHeight = pAdspaceHeight;
    }

    /**
     * All rendering happens inside the constructor, so the listener must be non-null and
     * construction must run on the UI thread, since it creates WebViews.
     */
    public AdView(Activity context, NativeObject nativeObject, final ViewGroup viewGroup, AdHtmlListener listener) {
        userAgent = DeviceUtils.getUserAgent(context);
        mContext = context;
        adListener = listener;
        this.nativeObject = nativeObject;
        showBanner(nativeObject, viewGroup);
    }


    private void showBanner(NativeObject nativeObject, final ViewGroup viewGroup) {
        // The tracker is created before buildBannerView because both that method and doOpenUrl
        // report through it.
        reported = new Reported();
        adListener.onADReady();
        buildBannerView(nativeObject.width, nativeObject.height, nativeObject.html, viewGroup);
    }


    // 自定义缩放比例用
    private void buildBannerView(int w, int h, String html_content, final ViewGroup viewGroup) {
        final RelativeLayout bannerLayout = new RelativeLayout(mContext);
        bannerLayout.setBackgroundColor(Color.parseColor("#00000000"));
        bannerLayout.setGravity(Gravity.CENTER);
        webView = createWebView(mContext);
        // Scales the ad to the full screen width: a 300x50 ad on a 1080 px screen gives scale 3.6
        // and a 1080x180 px banner, with +0.5f rounding to the nearest pixel.
        float scale = (float) DeviceUtils.getScreenWidth(mContext) / w;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (w * scale + 0.5f), (int) (h * scale + 0.5f));
        bannerLayout.setLayoutParams(layoutParams);
        // The WebView gets the same size as its container, so it fills the banner.
        bannerLayout.addView(webView, layoutParams);

        // The close button is added after the WebView so it draws on top of the ad.
        ImageView closeBtn = addCloseButton(bannerLayout);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing removes the whole banner, WebView included, from the host and then
                // notifies the listener.
                viewGroup.removeView(bannerLayout);
                adListener.onAdClose();
            }
        });
        viewGroup.addView(bannerLayout);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // With a null base URL the HTML loads as about:blank, so relative links in it have no
        // origin to resolve against.
        webView.loadDataWithBaseURL(null, html_content, "text/html", "utf-8", null);
        // Show callbacks and the show report fire as soon as loading is requested, not when the
        // page finishes.
        adListener.AdShow();
        reported.XYShow(mContext, nativeObject);
    }

    @SuppressLint("JavascriptInterface")
    private WebView createWebView(Context context) {
        WebView webView = new WebView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return super.onTouchEvent(ev);
            }

            @Override
            public void draw(Canvas canvas) {
                // Drawing is skipped while the view has no size.
                if (this.getWidth() > 0 && this.getHeight() > 0) {
                    super.draw(canvas);
                }
            }
        };
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Caching is off, so each load fetches the ad's resources again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(0); // 设置背景色
        // Multiple windows are enabled so that window.open and target=_blank links reach
        // onCreateWindow below.
        webSettings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returning true keeps the banner itself from navigating; apk: links are
                // dropped and every other link is handled as a click.
                if (!url.startsWith("apk:")) {
                    doOpenUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                try {
                    if (adListener != null) {
                        // The numeric error code is passed to the listener as text.
                        adListener.onAdFailedToLoad(errorCode + "");
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                // A new window gets a detached WebView; when its first page finishes, its client
                // is swapped and loading stopped so later callbacks stay quiet, and the URL it
                // finished on is handled as a click.
                WebView newWebView = new WebView(view.getContext());//新建WebView
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        Log.e("TAG", "onPageStarted: 111" + url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        Log.e("TAG", "onPageStarted: 111" + url);
                        view.setWebViewClient(new WebViewClient());
                        view.stopLoading();
                        doOpenUrl(url);
                    }
                });
                // The transport handoff follows the WebChromeClient contract: attach the new view,
                // send the message, then return true to say a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        webView.setVerticalScrollBarEnabled(false); // 垂直滚动条不显示
        webView.setHorizontalScrollBarEnabled(false);

        return webView;
    }

    private ImageView addCloseButton(ViewGroup viewgroup) {
        // The size is 20 dp in pixels, for example 60 px at density 3.0, while the 3 px margin is
        // not scaled.
        int size = (int) (CLOSE_BUTTON_WIDTH_DP * DeviceUtils.getDensity(mContext));
        int margin = 3;
        closeButton = new ImageView(mContext);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.rightMargin = margin;
        lp.topMargin = margin;
        viewgroup.addView(closeButton, lp);
        return closeButton;
    }

    /**
     * 设置显示关闭按钮
     */
    public void setCloseButton(boolean hasCloseButton) {
        // closeButton is created during construction, so this works on any constructed AdView.
        if (hasCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    private void doOpenUrl(final String opentarget) {
        // Each click is reported to the listener and the tracker before any target is opened.
        adListener.OnClick();
        reported.XYClick(mContext, nativeObject);
        // A deep link wins whenever the ad has one and the helper can handle it, and its
        // deeplink_evoke tracking URLs go along.
        if (!TextUtils.isEmpty(nativeObject.deeplink) && DeepLinkHelper.getInstance().canHandleDeepLink(mContext, nativeObject.deeplink)) {
            DeepLinkHelper.getInstance().openDeepLink(mContext, nativeObject.deeplink, nativeObject.extend_tracking.deeplink_evoke);
        } else {
            // The click_action value 12 selects the download path, and the four install and
            // download tracking lists are copied into the Complete passed to the downloader.
            if (nativeObject.click_action == 12) {
                Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
                Complete complete = new Complete();
                complete.downloadcomplete = nativeObject.extend_tracking.download_complete;
                complete.downloadstart = nativeObject.extend_tracking.download_start;
                complete.installcomplete = nativeObject.extend_tracking.installation_complete;
                complete.installstart = nativeObject.extend_tracking.installation_start;
                AdDownloader adDownloader = new AdDownloader(mContext);
                adDownloader.startDownload(mContext, opentarget, complete);
            } else {
                // Web URLs open in AdLinkActivity with request code 0; any other scheme goes to a
                // plain ACTION_VIEW, and a missing handler is only logged.
                if (opentarget.startsWith("http://") || opentarget.startsWith("https://")) {
                    Intent intent = new Intent(mContext, AdLinkActivity.class);
                    intent.putExtra("REDIRECT_URI", opentarget);
                    mContext.startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(opentarget));
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
