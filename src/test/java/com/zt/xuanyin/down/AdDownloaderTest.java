/*
 * Drives AdDownloader under Robolectric against a local server that counts hits per path. Each
 * Complete stage points to its own path, so a test can check which stages were reported.
 * Broadcasts go to the application, and the main looper is then idled so that registered receivers
 * run before the assertions. One test walks a download through unrelated and matching broadcasts
 * up to installation. The other makes DownloadManager refuse the request and expects a browser
 * fallback with no receiver left registered.
 */
package com.zt.xuanyin.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.zt.xuanyin.entity.model.Complete;
import com.zt.xuanyin.utils.DownloadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Collections;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;
    private Complete complete;

    /** A DownloadManager that refuses every request, as one without storage does. */
    @Implements(DownloadManager.class)
    public static class RefusingDownloadManager {
        /**
         * Used only by the test that names this shadow in its Config; every download request then
         * throws, as if refused.
         */
        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            throw new IllegalStateException("no storage");
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        // taskMap is static, so it is cleared to keep records from an earlier test from matching;
        // the test then expects the first download's id to be 0.
        DownloadHelper.taskMap.clear();
        complete = new Complete();
        complete.downloadstart = Collections.singletonList(server.url("/downloadstart"));
        complete.downloadcomplete = Collections.singletonList(server.url("/downloadcomplete"));
        complete.installstart = Collections.singletonList(server.url("/installstart"));
        complete.installcomplete = Collections.singletonList(server.url("/installcomplete"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers are dispatched through the main looper, so idling it makes them run before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsOpensTheInstallerAndReportsEachStage() throws Exception {
        new AdDownloader(app).startDownload(app, server.url("/app.apk"), complete);

        // Reports are sent from a background thread, so the count is awaited rather than read at
        // once.
        assertEquals(1, server.awaitHits("/downloadstart", 1));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(server.url("/app.apk")), shadowOf(shadowOf(dm).getRequest(0)).getUri());
        String filePath = DownloadHelper.taskMap.get(0L).filePath;
        assertTrue(filePath.matches("/Download/\\d+\\.apk"));

        // Neither broadcast may start the installer: no package receiver is registered yet, and id
        // 7 is not this download's id.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer's file must be the record's relative path under external storage.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filePath)), installer.getData());
        assertEquals(1, server.awaitHits("/downloadcomplete", 1));
        assertEquals(1, server.awaitHits("/installstart", 1));
        // Install completion is reported only after a package-added broadcast arrives, and none
        // has been sent since the installer opened.
        assertEquals(0, server.hits("/installcomplete"));

        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertEquals(1, server.awaitHits("/installcomplete", 1));
        // After install completion the receiver must be gone entirely, for both filters.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    @Config(shadows = RefusingDownloadManager.class)
    public void aRefusedDownloadGoesToTheBrowser() throws Exception {
        new AdDownloader(app).startDownload(app, server.url("/app.apk"), complete);

        // With enqueue throwing, the URL is expected to open in a VIEW intent and no task is
        // added, so AdDownloader registers nothing; the start report was sent before the attempt.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(server.url("/app.apk")), browser.getData());
        assertTrue(DownloadHelper.taskMap.isEmpty());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertEquals(1, server.awaitHits("/downloadstart", 1));
    }
}
