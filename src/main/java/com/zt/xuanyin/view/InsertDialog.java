/*
 * Shows an ad as a dialog over the host Activity, built from a dimmed RelativeLayout that holds a
 * WebView rendering the HTML from setPage and a close button aligned to its right edge. Callers
 * set page, size and listener through the chained setters, then call show(cancelable,
 * canceledOnTouchOutside), which builds the layout, shows it and reports the impression through
 * Reported. Navigations the WebView attempts, including pages opened as new windows, are
 * intercepted, and all but apk: links go to doOpenUrl. doOpenUrl fires the click callback and
 * report, then opens a deep link, starts a download, opens the in-app link activity or fires an
 * external intent. Dismissal notifies the listener and then destroys the WebView.
 */
package com.zt.xuanyin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zt.xuanyin.Interface.AdHtmlListener;
import com.zt.xuanyin.Interface.InsertDialogConnector;
import com.zt.xuanyin.controller.Reported;
import com.zt.xuanyin.down.AdDownloader;
import com.zt.xuanyin.entity.model.Complete;
import com.zt.xuanyin.entity.model.NativeObject;
import com.zt.xuanyin.utils.DeepLinkHelper;
import com.zt.xuanyin.utils.DeviceUtils;
import com.zt.xuanyin.utils.HttpUtils;
import com.zt.xuanyin.utils.ImageDecoder;

public class InsertDialog extends Dialog implements InsertDialogConnector {
    private long lastOpenUrlTime = 0;
    private long openUrlInterval = 1000;
    /**
     * Only FullScreen changes behaviour: closeActivity delays dismissal by one second and
     * onKeyDown swallows Back. FitSize and Dialog both take the default paths.
     */
    public enum PopAdType {
        FitSize, FullScreen, Dialog
    };
    private ImageView imgAdBody;
    private WebView webView;
    private Reported reported ;
    private String userAgent ;
    private Activity context;
    private ImageView imgClose;

    /**
     * Raw HTML for the WebView, loaded with a null base URL in logic; it stays empty unless
     * setPage is called.
     */
    private String page = "";
    /**
     * Read as dp when the body params are built, but compared with the screen size and clamped in
     * place later in logic. A width of -1 leaves out the close button.
     */
    private int width, height;
    private String picSrc = "";
    private String clickReportUrl = "";
    private String displayReportUrl = "";
    private String link = "";
    /**
     * Supplies the deeplink, click_action and extend_tracking values read in doOpenUrl, so it must
     * be non-null before any click is handled.
     */
    private NativeObject nativeObject ;
    private PopAdType adType = PopAdType.FitSize;


    /**
     * Used without a null check in logic, doOpenUrl and dismiss, so setListener has to be called
     * before show.
     */
    private AdHtmlListener listener;
    private float mScale;
    private boolean isFirstShow, isFirstClick;
    boolean isClickSent = false;

    /**
     * Builds no views; the view tree is created only when show calls logic, so the setters can be
     * called in any order before then.
     */
    public InsertDialog(Activity context, NativeObject object) {
        super(context);
        this.context = context;
        this.nativeObject = object;
        this.isFirstShow = true;
        this.isFirstClick = true;
        reported = new Reported();
    }

    /**
     * logic must run before show() so setContentView has the layout when the window appears. The
     * impression report is sent right after show, without waiting for the page to load.
     */
    public void show(boolean cancelable, boolean canceledOnTouchOutside) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        logic();
        show();
        reported.XYShow(context,nativeObject);
    }

    @Override
    public void setView() {  }

    @Override
    public void cancel() { super.cancel(); }

    /**
     * The listener is told first, the dialog is then removed, and the WebView is destroyed last,
     * once it is off screen.
     */
    @Override
    public void dismiss() { listener.onAdClose();super.dismiss(); if (webView != null) webView.destroy(); }

    @Override
    public InsertDialog setPage(String page) {
        this.page = page;
        return this;
    }

    @Override
    public InsertDialog setPvid(String pvid) {
        return this;
    }

    @Override
    public InsertDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    @Override
    public InsertDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    @Override
    public InsertDialog setListener(AdHtmlListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    @SuppressLint("ResourceType")
    public void logic() {
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        // Sized from width and height before they are clamped further down, with 100 added to
        // each.
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(width + 100, height + 100));
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setId(100000000);

        imgClose = new ImageView(context);

        webView = new WebView(context);
        // Replaces the transparent colour set above; alpha 180 of 255 gives a backdrop about 70%
        // opaque.
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.getBackground().setAlpha(180);

        // width and height count as dp here, so 300 dp on a density-3 screen gives 900 px, with 30
        // dp margins above and below.
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                (int) DeviceUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, width),
                (int) DeviceUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, height));
        context.setTheme(android.R.style.Theme_Dialog);
        context.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        int margin = (int) DeviceUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 30);
        bodyParams.topMargin = margin;
        bodyParams.bottomMargin = margin;

        if (webView != null){
            webView.setId(100000);
            webView.setLayoutParams(bodyParams);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Multiple-window support is what makes window.open and target=_blank links reach
            // onCreateWindow below.
            settings.setSupportMultipleWindows(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The popadclicked broadcast goes out for every intercepted URL, even apk:
                    // URLs, which are then not opened. Returning true keeps the WebView on the ad
                    // page.
                    Intent intent = new Intent();
                    intent.setAction("popadclicked");
                    context.sendBroadcast(intent);
                    if (!url.startsWith("apk:")) {
                        Log.e("TAG", "onPageStarted: 333");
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
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });

            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype, long contentLength) {
                    // Downloads requested by the page are not fetched by the WebView; the URL is
                    // handed to a browsable ACTION_VIEW intent instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
                    // A new window gets a WebView that is never added to the layout. It is passed
                    // back through the WebViewTransport in message.obj, and sendToTarget must
                    // follow setWebView so the pending URL loads into it. Returning true accepts
                    // the window.
                    WebView newWebView = new WebView(view.getContext());
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            Log.e("TAG", "onPageStarted: 111"+url);
                            // Once the child page finishes, after any redirects, its client is
                            // swapped for a plain one and loading is stopped, so later loads do
                            // not land here again. The final URL is then opened through doOpenUrl.
                            view.setWebViewClient(new WebViewClient());
                            view.stopLoading();
                            doOpenUrl(url);
                        }
                    });
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                    transport.setWebView(newWebView);
                    message.sendToTarget();
                    return true;
                }

            });
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }

        if (imgAdBody!=null){
            imgAdBody.setId(100000);
            imgAdBody.setLayoutParams(bodyParams);
            imgAdBody.setImageBitmap(BitmapFactory.decodeFile(picSrc));
            // 点击事件
            imgAdBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {	// 上报点击地址
                    if (isFirstClick){
                        isFirstClick = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String[] clickUrls = clickReportUrl.split("～");
                                for (String url : clickUrls) {
                                    HttpUtils.sendReport(context,url,userAgent);
                                }
                            }
                        }).start();
                    }
                    Log.e("TAG", "onPageStarted: 222");
                    doOpenUrl(link);
                }
            });
            // 展现上报的地址
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isFirstShow) {
                        isFirstShow = false;
                        String[] displayUrls = displayReportUrl.split("～");
                        for (String url : displayUrls) {
                            if (url.trim().length() > 0) {
                                HttpUtils.sendReport(context, url, userAgent);
                            }
                        }
                    }
                }
            }).start();
        }

        // 关闭按钮
        int screenWidth = DeviceUtils.getScreenWidth(context);
        int screenHeight = DeviceUtils.getScreenHeight(context);
        // The close button is a 30 dp square.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                (int) DeviceUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 30),
                (int) DeviceUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 30));
        // Example: screen width 1080 and width 1070 differ by 10, which is under 20, so 3 dp right
        // and top margins keep the button off the edge. Both checks set the same margins, so a
        // tight fit on either axis is enough.
        if ( width > screenWidth || (screenWidth - width < 20) ){
            closeParams.rightMargin = (int) DeviceUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 3);
            closeParams.topMargin = (int) DeviceUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 3);
        }
        if ( height > screenHeight || (screenHeight - height < 20) ){
            closeParams.rightMargin = (int) DeviceUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 3);
            closeParams.topMargin = (int) DeviceUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 3);
        }
        if(webView!=null){
            // The shared id 100000 lines the button's right edge up with the body's right edge.
            closeParams.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
        }else{
            closeParams.addRule(RelativeLayout.ALIGN_RIGHT, imgAdBody.getId());
        }

        // 宽高不超过屏幕尺寸
        if (width > screenWidth) width = screenWidth;
        if (height > screenHeight) height = screenHeight;
        RelativeLayout.LayoutParams fitParams = new RelativeLayout.LayoutParams(width, height);
        webView.setLayoutParams(fitParams);

        // 关闭广告的按钮
        if(width!=-1){
            imgClose.setLayoutParams(closeParams);
            imgClose.setScaleType(ImageView.ScaleType.FIT_XY);
            imgClose.setImageBitmap(ImageDecoder.decodeImage(ImageDecoder.encodedImageTwo));
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
        }

        if(webView!=null){
            // AdShow fires right after the load starts, not when the page finishes or fails.
            webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
            rootLayout.addView(webView);
            listener.AdShow();
        }

        if(imgAdBody!=null){
            rootLayout.addView(imgAdBody);
            imgAdBody.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Added last so it draws above the ad body.
        if(width!=-1){
            rootLayout.addView(imgClose);
        }

        setContentView(rootLayout);
    }

    private void closeActivity() {
        // For FullScreen, dismissal waits 1000 ms on a Handler bound to the calling thread's
        // looper; other types dismiss at once.
        if (adType.equals(PopAdType.FullScreen)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 1000);
        } else {dismiss(); }
    }

    /**
     * The OnClick callback and XYClick report fire on every call, before the branch below picks
     * how to open the link.
     */
    private void doOpenUrl(String link) { // 打开链接
        listener.OnClick();
        reported.XYClick(context,nativeObject);
        // A deep link is used only when it is non-empty and DeepLinkHelper finds an app that can
        // handle it; otherwise the code falls through to click_action.
        if (!TextUtils.isEmpty(nativeObject.deeplink) && DeepLinkHelper.getInstance().canHandleDeepLink(context, nativeObject.deeplink)) {
            DeepLinkHelper.getInstance().openDeepLink(context, nativeObject.deeplink,nativeObject.extend_tracking.deeplink_evoke);
        } else if (nativeObject.click_action == 2) {
            // 下载
            Toast.makeText(context,"开始下载",Toast.LENGTH_SHORT).show();
            // Complete carries the four download and install tracking values to AdDownloader,
            // which downloads the given link.
            Complete complete = new Complete();
            complete.downloadcomplete = nativeObject.extend_tracking.download_complete;
            complete.downloadstart = nativeObject.extend_tracking.download_start;
            complete.installcomplete = nativeObject.extend_tracking.installation_complete;
            complete.installstart = nativeObject.extend_tracking.installation_start;
            new AdDownloader(context).startDownload(context,link,complete);
        } else {
            // http and https links open inside AdLinkActivity through the REDIRECT_URI extra with
            // request code 0. Other schemes go to the system, and a missing handler is only
            // logged.
            if (link.startsWith("http://") || link.startsWith("https://")) {
                Intent intent = new Intent(context, AdLinkActivity.class);
                intent.putExtra("REDIRECT_URI", link);
                context.startActivityForResult(intent, 0);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only for FullScreen ads, so those close through the button; other key
        // events keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && adType.equals(PopAdType.FullScreen)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
