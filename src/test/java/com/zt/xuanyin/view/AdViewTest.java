/*
 * Checks AdView, the banner that puts an ad's HTML into a WebView inside a given parent, reports
 * events and fires tracking URLs. Each test builds a plain activity with a FrameLayout as the
 * parent, plus an AdServer on loopback that counts hits per path. The trackers in each ad point at
 * that server, so awaitHits shows whether a tracker request was sent. Clicks are simulated by
 * calling the banner WebView's client with a URL, and the test then reads which intent or download
 * request followed.
 */
package com.zt.xuanyin.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private AdServer server;
    private Activity activity;
    private FrameLayout parent;
    /**
     * Records listener callbacks by name in call order; it is shared by every AdView a test
     * builds.
     */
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
        // Stops the HTTP server so its port does not outlive the test.
        server.stop();
    }

    /**
     * Builds a 300x50 ad whose exposure and click trackers hit /show and /click on this test's
     * server; callers add a deeplink or click_action as needed.
     */
    private NativeObject ad() {
        NativeObject ad = new NativeObject();
        ad.width = 300;
        ad.height = 50;
        ad.html = "<html><body style=\"color:#333\">the ad's own banner</body></html>";
        ad.exposure_tracking.add(server.url("/show"));
        ad.click_tracking.add(server.url("/click"));
        return ad;
    }

    @Test
    public void showsTheAdsHtmlAndSendsItsExposures() throws Exception {
        // The constructor alone adds the banner to parent, loads the HTML and fires the exposures.
        new AdView(activity, ad(), parent, events);

        RelativeLayout banner = (RelativeLayout) parent.getChildAt(0);
        WebView webView = (WebView) banner.getChildAt(0);
        // The HTML goes in through loadDataWithBaseURL, so the check reads that call's data, which
        // must be unchanged.
        assertEquals("<html><body style=\"color:#333\">the ad's own banner</body></html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // onADReady is reported before AdShow.
        assertEquals(Arrays.asList("onADReady", "AdShow"), events.calls);
        // Trackers are sent off the test thread, so the count is polled. awaitHits returns once
        // one /show hit has arrived, or after about five seconds.
        assertEquals(1, server.awaitHits("/show", 1));

        ImageView close = (ImageView) banner.getChildAt(1);
        close.performClick();
        // The close image removes the banner from parent and reports onAdClose as the third event.
        assertEquals(0, parent.getChildCount());
        assertEquals("onAdClose", events.calls.get(2));
    }

    /**
     * Builds a banner and has its WebViewClient decide on url; this is how a tap inside the ad's
     * page reaches AdView.
     */
    private void click(NativeObject ad, String url) {
        new AdView(activity, ad, parent, events);
        WebView webView = (WebView) ((ViewGroup) parent.getChildAt(0)).getChildAt(0);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void anHttpClickOpensTheLandingPageAndSendsTheClickTrackers() throws Exception {
        click(ad(), server.url("/landing"));

        assertEquals("OnClick", events.calls.get(2));
        // An http URL opens AdLinkActivity through startActivityForResult, passing the URL as
        // REDIRECT_URI.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AdLinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url("/landing"), started.getStringExtra("REDIRECT_URI"));
        assertEquals(1, server.awaitHits("/click", 1));
    }

    @Test
    public void aDeeplinkThatAnAppCanOpenIsOpenedWithItsEvokeTrackers() throws Exception {
        NativeObject ad = ad();
        ad.deeplink = "xyshop://item/42";
        ad.extend_tracking.deeplink_evoke.add(server.url("/evoke"));
        ResolveInfo shop = new ResolveInfo();
        shop.activityInfo = new ActivityInfo();
        shop.activityInfo.packageName = "com.example.shop";
        shop.activityInfo.name = "com.example.shop.ItemActivity";
        // When an app can view the deeplink, a click opens the deeplink instead of the clicked
        // URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(ad.deeplink)), shop);

        click(ad, server.url("/landing"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("xyshop://item/42"), started.getData());
        // Only the NEW_TASK bit is checked; other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both the deeplink_evoke trackers and the click trackers are fired.
        assertEquals(1, server.awaitHits("/evoke", 1));
        assertEquals(1, server.awaitHits("/click", 1));
    }

    @Test
    public void theDownloadActionStartsADownload() throws Exception {
        NativeObject ad = ad();
        // With click_action set to 12, the test expects the clicked URL to go to DownloadManager
        // rather than open an activity.
        ad.click_action = 12;
        click(ad, server.url("/app.apk"));

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, for the clicked URL, and no activity is started.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(server.url("/app.apk")), shadowOf(shadowOf(dm).getRequest(0)).getUri());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(1, server.awaitHits("/click", 1));
    }

    @Test
    public void anyOtherSchemeGoesOutAsAView() throws Exception {
        // The ad has no deeplink, and this market URL goes out as a plain ACTION_VIEW intent
        // carrying the same URI.
        click(ad(), "market://details?id=com.example.game");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), started.getData());
        assertEquals(1, server.awaitHits("/click", 1));

        // With checkActivities on, Robolectric throws ActivityNotFoundException when an intent has
        // no handler. The second click must survive that and still fire its click tracker, which
        // brings the count to 2.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(ad(), "nobody://item/42");
        assertEquals(2, server.awaitHits("/click", 2));
    }

    @Test
    public void aPopUpWindowOpensOnlyItsFirstPage() throws Exception {
        new AdView(activity, ad(), parent, events);
        WebView webView = (WebView) ((ViewGroup) parent.getChildAt(0)).getChildAt(0);
        // finishPages opens a pop-up window from the banner page and reports two finished pages in
        // it, in order.
        PopUps.finishPages(webView, server.url("/landing"), server.url("/landing?next"));

        assertEquals(server.url("/landing"), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("REDIRECT_URI"));
        // Only the first finished page opens AdLinkActivity; the second starts nothing and adds no
        // second OnClick.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("onADReady", "AdShow", "OnClick"), events.calls);
    }
}
