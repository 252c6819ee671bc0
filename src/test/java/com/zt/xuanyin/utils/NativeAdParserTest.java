/*
 * Feeds NativeAdParser four kinds of input: a full response from AdMockData, a response with one
 * bare ad, a non-zero code, and malformed data. Each test checks both the returned list and what
 * reached the callback. Success must deliver the same list that parseNativeAds returns. Failures
 * collect their messages in order, so a test can see one message per call.
 */
package com.zt.xuanyin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zt.xuanyin.Interface.InitCallBack;
import com.zt.xuanyin.entity.model.NativeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdParserTest {
    /**
     * Stays null unless success was called; the failure tests rely on that.
     */
    private List<NativeObject> delivered;
    private final List<String> failures = new ArrayList<>();

    private final InitCallBack callBack = new InitCallBack() {
        @Override
        public void success(List<NativeObject> nativeObjects) {
            delivered = nativeObjects;
        }

        @Override
        public void fail(String error) {
            failures.add(error);
        }
    };

    @Test
    public void parsesTheAdsWithAllTheirTrackers() {
        List<NativeObject> ads = NativeAdParser.getInstance().parseNativeAds(AdMockData.adResponseJson, callBack);

        // The callback must receive a list equal to the one returned.
        assertEquals(ads, delivered);
        assertTrue(failures.isEmpty());
        NativeObject ad = ads.get(0);
        assertEquals(101792746663006208L, ad.ad_id);
        assertEquals("http://www.droi.com", ad.link);
        // Every tracking URL is kept, here two for exposure and two for click.
        assertEquals(2, ad.exposure_tracking.size());
        assertEquals(2, ad.click_tracking.size());
        assertTrue(ad.video_html.startsWith("<!doctype html>"));
        // Play-percentage checkpoints keep their raw string value.
        assertEquals("1", ad.playpercentages.get(0).checkpoint);
        assertEquals(1, ad.mute.size());
        assertEquals(1, ad.replay.size());
        assertEquals(1, ad.pause.size());
        assertTrue(ad.pause.get(0).startsWith("http://ssp.adplatform.example/api/v1/videos?s=H4sIAAAAAAAACw3QyaJrMAAA0A"));
        assertEquals(1, ad.downscroll.size());
    }

    @Test
    public void anAdWithoutTrackersStillParses() {
        NativeAdParser.getInstance().parseNativeAds("{\"code\":0,\"ads\":[{\"ad_id\":7}]}", callBack);

        assertEquals(7, delivered.get(0).ad_id);
        // Missing tracker arrays become empty lists rather than null, so callers can iterate them.
        assertTrue(delivered.get(0).click_tracking.isEmpty());
        assertTrue(delivered.get(0).exposure_tracking.isEmpty());
    }

    @Test
    public void aNonZeroCodeFailsWithNoAd() {
        List<NativeObject> ads = NativeAdParser.getInstance().parseNativeAds("{\"code\":1,\"ads\":[]}", callBack);

        // A non-zero code returns an empty list and fails once with the no-ad message; success is
        // never called.
        assertTrue(ads.isEmpty());
        assertEquals(List.of("未获取到广告"), failures);
        assertEquals(null, delivered);
    }

    @Test
    public void badDataFailsWithADataError() {
        // An object where the ads array should be, and a body that is not JSON, each fail with the
        // data-error message.
        NativeAdParser.getInstance().parseNativeAds("{\"code\":0,\"ads\":{}}", callBack);
        NativeAdParser.getInstance().parseNativeAds("<html>502</html>", callBack);

        assertEquals(List.of("返回数据错误", "返回数据错误"), failures);
        assertEquals(null, delivered);
    }
}
