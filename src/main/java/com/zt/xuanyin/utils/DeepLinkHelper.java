/*
 * Opens links in installed apps. A lazily created shared instance checks, through AdLinkActivity,
 * whether any app resolves a VIEW intent for the link. It opens the link in a new task and then
 * sends the given trackers through Reported.
 */
package com.zt.xuanyin.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zt.xuanyin.controller.Reported;
import com.zt.xuanyin.view.AdLinkActivity;

import java.util.List;

/**
 * 唤起已安装应用
 */
public class DeepLinkHelper {
    private static DeepLinkHelper instance;

    public static synchronized DeepLinkHelper getInstance() {
        if (instance == null) {
            instance = new DeepLinkHelper();
        }
        return instance;
    }

    /**
     * 是否有已安装的应用能打开该链接
     */
    public boolean canHandleDeepLink(Context context, String link) {
        return AdLinkActivity.deviceCanHandleIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * 打开链接并上报唤起监测
     */
    public void openDeepLink(Context context, String link, List<String> trackers) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK lets a non-activity context start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Reported.report(context, trackers);
    }
}
