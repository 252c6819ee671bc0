/*
 * Checks InsertDialog, the interstitial that shows an ad page in a WebView inside a dialog over an
 * activity. setUp gives the ad trackers on a loopback AdServer and sets the page, a 300x250 size
 * and the event recorder. It then shows the dialog and finds its content view by id. Each test
 * reads the WebView at child 0 and the close image at child 1. The tests cover the exposure on
 * show, closing, click handling for http and unresolvable URLs, and pop-up windows.
 */
package com.zt.xuanyin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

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
public class InsertDialogTest {
    /**
     * The exact string, including its % sign, is compared with what loadDataWithBaseURL received.
     */
    private static final String PAGE = "<html><body style=\"color:#333\">the interstitial, 100% wide</body></html>";
    private AdServer server;
    private Activity activity;
    private final Events events = new Events();
    private InsertDialog dialog;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeObject ad = new NativeObject();
        ad.exposure_tracking.add(server.url("/show"));
        ad.click_tracking.add(server.url("/click"));
        dialog = new InsertDialog(activity, ad);
        // The setters chain because each one returns the dialog.
        dialog.setPage(PAGE).setWidth(300).setHeight(250).setListener(events);
        // Showing the dialog fires its exposure trackers, as the first test checks.
        dialog.show(true, false);
        // The content container is looked up by this fixed id rather than by child index.
        content = (ViewGroup) dialog.findViewById(100000000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsThePageSendsExposuresAndClosesThroughItsImage() throws Exception {
        assertTrue(dialog.isShowing());
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals(PAGE, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // No onADReady is reported here: AdShow is the only event before the close.
        assertEquals(Arrays.asList("AdShow"), events.calls);
        assertEquals(1, server.awaitHits("/show", 1));

        ImageView close = (ImageView) content.getChildAt(1);
        // The close image is checked to carry a drawable, not just a click listener.
        assertNotNull(close.getDrawable());
        close.performClick();
        // Clicking it dismisses the dialog and records onAdClose after AdShow.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("AdShow", "onAdClose"), events.calls);
    }

    @Test
    public void aClickOpensTheLandingPageAndSendsTheClickTrackers() throws Exception {
        WebView webView = (WebView) content.getChildAt(0);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url("/landing"));

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AdLinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url("/landing"), started.getStringExtra("REDIRECT_URI"));
        // OnClick is recorded as the second event, after AdShow.
        assertEquals("OnClick", events.calls.get(1));
        assertEquals(1, server.awaitHits("/click", 1));

        // checkActivities makes starting an unresolvable intent throw. The dialog must absorb that
        // and still send the click tracker, giving two hits.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "nobody://item/42");
        assertEquals(2, server.awaitHits("/click", 2));
    }

    @Test
    public void aPopUpWindowOpensOnlyItsFirstPage() throws Exception {
        WebView webView = (WebView) content.getChildAt(0);
        PopUps.finishPages(webView, server.url("/landing"), server.url("/landing?next"));

        // Only the first finished page in the pop-up opens AdLinkActivity.
        assertEquals(server.url("/landing"), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("REDIRECT_URI"));
        // The second page starts nothing, and the events gain just one OnClick.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("AdShow", "OnClick"), events.calls);
    }
}
