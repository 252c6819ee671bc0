/*
 * Starts an APK download through the system DownloadManager into the public Downloads folder. It
 * records each enqueued download's id, together with its relative file path, in the shared static
 * taskMap. If enqueueing fails, it instead opens the URL in an external viewer.
 */
package com.zt.xuanyin.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.util.HashMap;

@TargetApi(9)
public class DownloadHelper {

    public static class DownloadRecord {
        public String filePath;
    }

    /**
     * Keyed by the DownloadManager id; writes made through putTask lock on this map.
     */
    public static HashMap<Long, DownloadRecord> taskMap = new HashMap<Long, DownloadRecord>();
    public static HashMap<Long, String> pathMap = new HashMap<Long, String>();

    public static void putTask(long downloadId, DownloadRecord downloadRecord) {
        if (downloadRecord == null) {
            return;
        }

        synchronized (taskMap) {
            taskMap.put(downloadId, downloadRecord);

        }

    }

    /**
     * Throws if the URL is not http or https. The DownloadManager.Request constructor rejects
     * other schemes, and it runs before the try block is reached.
     */
    @SuppressLint("NewApi")
    public static void download(Context context, String url) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        DeviceUtils.ensureDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
        String apkName = DeviceUtils.generateApkName();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);

        // -100 stays as a marker when enqueue throws, because the catch leaves the variable
        // unchanged.
        long downloadId = -100;
        try {
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
        }
        if (downloadId == -100) {
            try {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    // FLAG_ACTIVITY_NEW_TASK lets the viewer start even when context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {

            }
        } else {
            //下载有可能成功
            String filePath = "/" + Environment.DIRECTORY_DOWNLOADS + "/" + apkName;
            // The stored path is relative to external storage, for example "/Download/" followed
            // by the generated apkName.
            DownloadRecord downloadRecord = new DownloadRecord();
            downloadRecord.filePath = filePath;
            putTask(downloadId, downloadRecord);
        }
    }
}
