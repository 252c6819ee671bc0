package com.zt.xuanyin.down;

/**
 * 开发者配置
 */
public class DownloadConfig {
    /**
     * manifest 中渠道 meta-data 的 key
     */
    public static String metaDataKey = "XUANYIN_CHANNEL";
    /**
     * 经纬度, 未设置时请求中为 0
     */
    public static String longitude;
    /**
     * Used only when longitude is also set; otherwise both are sent as 0.
     */
    public static String latitude;
}
