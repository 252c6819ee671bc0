package com.zt.xuanyin.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * Runs the example under Robolectric, the Android host here, against the ad server stand-in on a
 * loopback port (README: mvn -q -Pexample test).
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer();
        System.out.println("ad server stand-in at " + server.url("/ad"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.AD_URL, server.url("/ad"));
        // setup() runs onCreate, which sends the ad request.
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        // the answer arrives on the main looper; the banner and the interstitial each send one exposure
        for (int i = 0; i < 250 && server.hits("/show") < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count is printed, not asserted, so the run still passes with fewer than two
        // exposures.
        System.out.println("exposures counted by the ad server: " + server.hits("/show"));
        server.stop();
    }
}
