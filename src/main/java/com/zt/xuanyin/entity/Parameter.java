package com.zt.xuanyin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 接口请求实体类
 */
public class Parameter implements Serializable {


    /**
     * sdk版本号
     */

    public int sdkVersion;
    /**
     * 宽度
     */

    public int width;
    /**
     * 高度
     */

    public int height;

    public String app_id;
    /**
     * 应用包名
     */

    public String packagename;
    /**
     * 应用版本
     */

    public String app_ver;

    /**
     * Stored as a numeric code, not as a name.
     */
    public int os;//操作系统

    public String os_ver;//操作系统版本

    public int device_type;//设备类型

    public String model;//设备型号


    public int network;//网络类型

    public String operator;//运营商

    public String android_id;//唯一标识
    public String imei;//imei号
    public String mac;//mac地址
    /**
     * Orientation, screen size and density are sent alongside width and height, which describe the
     * ad slot.
     */
    public int screen_orientation;//屏幕方向
    public int screen_width;//屏幕宽度
    public int screen_height;//屏幕高度
    public String density;//屏幕密度
    public String language;//语言
    public String longitude;//经度
    public String latitude;//纬度
    public String brand;//手机品牌
    public long time;//时间戳
    /**
     * Carried with the request together with the time field.
     */
    public String sign;//签名
    public String slot_id;//广告位id
    /**
     * Sent as one list entry per installed package name.
     */
    public List<String> packages;//用户APP安装列表
}
