package com.zt.xuanyin.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zt.xuanyin.Events;
import com.zt.xuanyin.entity.model.NativeObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private AdServer server;
    private Activity activity;
    private FrameLayout parent;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NativeObject ad() {
        NativeObject ad = new NativeObject();
        ad.width = 300;
        ad.height = 50;
        ad.html = "<html><body>the ad's own banner</body></html>";
        ad.exposure_tracking.add(server.url("/show"));
        ad.click_tracking.add(server.url("/click"));
        return ad;
    }

    @Test
    public void showsTheAdsHtmlAndSendsItsExposures() throws Exception {
        new AdView(activity, ad(), parent, events);

        RelativeLayout banner = (RelativeLayout) parent.getChildAt(0);
        WebView webView = (WebView) banner.getChildAt(0);
        assertEquals("<html><body>the ad's own banner</body></html>", shadowOf(webView).getLastLoadData().data);
        assertEquals(Arrays.asList("onADReady", "AdShow"), events.calls);
        assertEquals(1, server.awaitHits("/show", 1));

        ImageView close = (ImageView) banner.getChildAt(1);
        close.performClick();
        assertEquals(0, parent.getChildCount());
        assertEquals("onAdClose", events.calls.get(2));
    }
}
