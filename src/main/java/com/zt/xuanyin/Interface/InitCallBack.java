/*
 * Receives the list of ads parsed from a response, or an error message.
 */
package com.zt.xuanyin.Interface;

import com.zt.xuanyin.entity.model.NativeObject;

import java.util.List;

/**
 * 广告解析回调
 */
public interface InitCallBack {
    void success(List<NativeObject> nativeObjects);

    void fail(String error);
}
