/*
 * Exercises HttpUtils against a local server. It checks postJson's answer and the thread it
 * arrives on, its failures for a bad status or an unreachable server, tracker reports carrying a
 * user agent, and reading a redirect's location. Answers are posted to the main looper, which runs
 * only when idled, so awaitAnswer polls it.
 */
package com.zt.xuanyin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zt.xuanyin.Interface.ResultType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AdServer server;
    /**
     * Set by the callback; awaitAnswer stops as soon as either one is non-null.
     */
    private String success;
    private String failure;

    private final ResultType callback = new ResultType() {
        @Override
        public void success(String result) {
            // Fails the test if the answer is delivered anywhere but the main thread.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            success = result;
        }

        @Override
        public void fail(String error) {
            failure = error;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until postJson's answer arrives there, for five seconds at most. */
    private void awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 250 && success == null && failure == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postJsonSendsTheRequestAndAnswersOnTheMainThread() throws Exception {
        String request = DeviceUtils.buildRequestJson(context, "app", "slot-1", "secret");
        HttpUtils.postJson(context, server.url("/ad"), request, "ua", callback);
        // Nothing arrives synchronously; the answer waits until the main looper is idled.
        assertEquals(null, success);
        awaitAnswer();
        JSONObject answer = new JSONObject(success);
        assertEquals(0, answer.getInt("code"));
        assertEquals("slot-1", answer.getJSONArray("ads").getJSONObject(0).getJSONObject("sdk_params").getString("slot_id"));
    }

    @Test
    public void postJsonFailsWithTheStatusCodeOrTheError() throws Exception {
        HttpUtils.postJson(context, server.url("/missing"), "{}", "ua", callback);
        awaitAnswer();
        // A non-200 status reaches fail as its code in text, e.g. "404".
        assertEquals("404", failure);

        failure = null;
        String closed = server.url("/ad");
        // With the server stopped the connection fails, which must reach fail with some message
        // and never success.
        server.stop();
        HttpUtils.postJson(context, closed, "{}", "ua", callback);
        awaitAnswer();
        assertNotNull(failure);
        assertEquals(null, success);
    }

    @Test
    public void sendReportGetsTheTrackerWithTheUserAgent() throws Exception {
        HttpUtils.sendReport(context, server.url("/show?slot=1"), "xy-agent");
        assertEquals(1, server.awaitHits("/show", 1));
        // The server keeps the last request's user agent, which must be the one passed in.
        assertEquals("xy-agent", server.lastUserAgent);
    }

    @Test
    public void getRedirectLocationGivesTheLocationOfA302AndEmptyOtherwise() throws Exception {
        // A 302 yields its Location; a response that is not a redirect yields the empty string.
        assertEquals(server.url("/landing"), HttpUtils.getRedirectLocation(context, server.url("/click"), "ua"));
        assertEquals("", HttpUtils.getRedirectLocation(context, server.url("/landing"), "ua"));
        // Both URLs must actually have been requested.
        assertTrue(server.awaitHits("/click", 1) == 1 && server.awaitHits("/landing", 1) == 1);
    }
}
