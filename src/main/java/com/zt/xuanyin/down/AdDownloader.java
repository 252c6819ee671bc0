/*
 * Downloads an app package and reports four stages to the URL lists in a Complete. startDownload
 * reports the start and enqueues the download through DownloadHelper. It finds the new task id by
 * comparing taskMap's keys before and after; when no new id appears, it stops without registering
 * anything. One receiver then handles two broadcasts in order. When that download completes, it
 * reports completion, opens the installer for the saved file, reports install start and registers
 * itself for package additions. The next package added reports install completion.
 */
package com.zt.xuanyin.down;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.zt.xuanyin.controller.Reported;
import com.zt.xuanyin.entity.model.Complete;
import com.zt.xuanyin.utils.DownloadHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载应用: 上报开始下载、下载完成、开始安装、安装完成
 */
public class AdDownloader {
    private Context mContext;
    private Complete complete;
    /**
     * Stays -1 when DownloadHelper added no task, e.g. when the download was refused.
     */
    private long downloadId = -1;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadHelper.DownloadRecord record = DownloadHelper.taskMap.get(id);
                // Drops completion broadcasts for any download this instance did not start, and
                // for one whose record is no longer in taskMap.
                if (id != downloadId || record == null) {
                    return;
                }
                Reported.report(context, complete.downloadcomplete);
                // The record's path is relative to external storage, e.g. /Download/123.apk, the
                // form the test matches.
                File file = new File(Environment.getExternalStorageDirectory(), record.filePath);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
                Reported.report(context, complete.installstart);
                IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                packageFilter.addDataScheme("package");
                register(packageFilter);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                Reported.report(context, complete.installcomplete);
                // Heard only after the installer was started, so a package added earlier is not
                // counted; unregistering the single receiver object drops both of its filters.
                mContext.unregisterReceiver(this);
            }
        }
    };

    public AdDownloader(Context context) {
        mContext = context.getApplicationContext();
    }

    public void startDownload(Context context, String url, Complete complete) {
        this.complete = complete;
        Reported.report(context, complete.downloadstart);
        Set<Long> before = new HashSet<>(DownloadHelper.taskMap.keySet());
        DownloadHelper.download(context, url);
        for (Long id : DownloadHelper.taskMap.keySet()) {
            if (!before.contains(id)) {
                downloadId = id;
            }
        }
        if (downloadId == -1) {
            return;
        }
        register(new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void register(IntentFilter filter) {
        // From API 33 registerReceiver takes an export flag; older versions use the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }
}
