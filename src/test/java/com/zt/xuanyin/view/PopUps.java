package com.zt.xuanyin.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

/** Opens a pop-up window from a page and finishes each url in it, as the WebView would. */
class PopUps {
    static void finishPages(WebView page, String... urls) {
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = page.new WebViewTransport();
        // The client has to put its pop-up WebView into the transport. Each URL is then finished
        // in order on that pop-up.
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, message);
        WebView popUp = ((WebView.WebViewTransport) message.obj).getWebView();
        for (String url : urls) {
            shadowOf(popUp).getWebViewClient().onPageFinished(popUp, url);
        }
    }
}
