/*
 * Delivers a request's result to its ResultType on the main looper. The sender puts a
 * ResultPayload in msg.obj and sets what.
 */
package com.zt.xuanyin.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zt.xuanyin.Interface.ResultType;

/**
 * 在主线程回调请求结果: what 为 1 成功, 0 失败
 */
public class ResultHandler extends Handler {

    public class ResultPayload {
        public ResultType callback;
        public String message;
    }

    public ResultHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        ResultPayload payload = (ResultPayload) msg.obj;
        if (msg.what == 1) {
            payload.callback.success(payload.message);
        } else {
            // Any what other than 1, not only 0, goes to fail.
            payload.callback.fail(payload.message);
        }
    }
}
