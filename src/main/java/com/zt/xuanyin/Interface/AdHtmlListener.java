/*
 * Events an ad display reports: ready, shown, clicked, closed, load failure.
 */
package com.zt.xuanyin.Interface;

/**
 * 广告展示监听
 */
public interface AdHtmlListener {
    void onADReady();

    void AdShow();

    void OnClick();

    void onAdClose();

    void onAdFailedToLoad(String error);
}
