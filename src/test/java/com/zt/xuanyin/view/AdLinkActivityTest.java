/*
 * Drives AdLinkActivity under Robolectric. Each test starts it with a REDIRECT_URI extra, then
 * digs the WebView and the close button out of the view tree. The tests check the URL the activity
 * loads, its back-key handling, how it hands app links to other activities and how it passes
 * downloads to the browser. Views are reached by child index, so the tests depend on the
 * activity's layout order: the content root, a root layout whose second child is the page area,
 * and inside that a bar at index 0 and the WebView at index 1.
 */
package com.zt.xuanyin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdLinkActivityTest {
    /**
     * The tests only compare this URL with what the WebView's shadow records.
     */
    private static final String LANDING = "http://127.0.0.1:9/landing";
    private AdLinkActivity activity;
    private ViewGroup content;
    private WebView webView;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdLinkActivity.class);
        intent.putExtra("REDIRECT_URI", LANDING);
        // setup() runs the activity through create, start and resume, so its views and WebView
        // clients exist before any test reads them.
        activity = Robolectric.buildActivity(AdLinkActivity.class, intent).setup().get();
        // The first child of android.R.id.content is the activity's root layout, and its second
        // child holds the page area; reordering that layout breaks these casts.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        content = (ViewGroup) layout.getChildAt(1);
        webView = (WebView) content.getChildAt(1);
    }

    @Test
    public void loadsTheRedirectUriAndItsMagicButtonClosesIt() {
        // Robolectric's WebView records loadUrl calls without loading anything, so the last loaded
        // URL shows what the activity asked for at start.
        assertEquals(LANDING, shadowOf(webView).getLastLoadedUrl());
        MagicButton close = (MagicButton) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertFalse(activity.isFinishing());
        // Clicking the button must call finish(), which isFinishing then reports.
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePagesHistoryFirst() {
        // Robolectric's WebView does not hand keys to its listener: call the one that the page set
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(webView).setCanGoBack(true);
        // With history available, the listener goes back once and returns true to consume the key.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // Without history it returns false, leaving the key to the activity, and goBack is not
        // called again, so the count stays at 1.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void aLinkThatAnAppCanOpenIsHandedToIt() {
        ResolveInfo shop = new ResolveInfo();
        shop.activityInfo = new ActivityInfo();
        shop.activityInfo.packageName = "com.example.shop";
        shop.activityInfo.name = "com.example.shop.ItemActivity";
        // Registers an app for the xyshop URI, so resolving an ACTION_VIEW intent for it finds an
        // activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("xyshop://item/42")), shop);

        // A link that an app can resolve is consumed (true) and started as an activity carrying
        // the same URI.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "xyshop://item/42"));
        assertEquals(Uri.parse("xyshop://item/42"), shadowOf(activity).getNextStartedActivity().getData());

        // No app is registered for this scheme, so nothing is started; the return value is not
        // checked.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "nobody://item/42");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // An https URL is not treated as a deep link.
        assertFalse(AdLinkActivity.isDeepLink("https://127.0.0.1:9/next"));
    }

    @Test
    public void aDownloadGoesToTheBrowser() {
        // Only the URL is asserted on afterwards; the user agent, content disposition, mime type
        // and length are not checked.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1:9/app.apk", "ua", "", "application/vnd.android.package-archive", 10);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Uri.parse("http://127.0.0.1:9/app.apk"), browser.getData());
        // After handing the download to the browser, the activity closes itself.
        assertTrue(activity.isFinishing());
    }
}
