/*
 * Sends an ad's tracking URLs. The exposure and click entry points each pass the matching list
 * from the ad to report. report reads the user agent on the calling thread, then fetches each URL
 * in turn on a new background thread.
 */
package com.zt.xuanyin.controller;

import android.content.Context;

import com.zt.xuanyin.entity.model.NativeObject;
import com.zt.xuanyin.utils.DeviceUtils;
import com.zt.xuanyin.utils.HttpUtils;

import java.util.List;

/**
 * 上报曝光、点击等监测地址
 */
public class Reported {

    /**
     * 曝光上报
     */
    public void XYShow(Context context, NativeObject nativeObject) {
        report(context, nativeObject.exposure_tracking);
    }

    /**
     * 点击上报
     */
    public void XYClick(Context context, NativeObject nativeObject) {
        report(context, nativeObject.click_tracking);
    }

    /**
     * UserAgent 在主线程读取, 上报在子线程
     */
    public static void report(Context context, final List<String> urls) {
        final Context appContext = context.getApplicationContext();
        final String userAgent = DeviceUtils.getUserAgent(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // URLs go out one after another in list order; an empty list starts a thread that
                // sends nothing.
                for (String url : urls) {
                    HttpUtils.sendReport(appContext, url, userAgent);
                }
            }
        }).start();
    }
}
