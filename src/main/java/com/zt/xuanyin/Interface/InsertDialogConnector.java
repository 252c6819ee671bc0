/*
 * Contract for an interstitial dialog; its setters return the connector so page, pvid, size and
 * listener chain before display.
 */
package com.zt.xuanyin.Interface;

/**
 * 插屏广告
 */
public interface InsertDialogConnector {
    void setView();

    void cancel();

    void dismiss();

    InsertDialogConnector setPage(String page);

    InsertDialogConnector setPvid(String pvid);

    InsertDialogConnector setWidth(int width);

    InsertDialogConnector setHeight(int height);

    InsertDialogConnector setListener(AdHtmlListener listener);

    void logic();
}
