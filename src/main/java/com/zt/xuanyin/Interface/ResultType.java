package com.zt.xuanyin.Interface;

/**
 * 请求结果回调: HttpUtils.postJson 在主线程回调
 */
public interface ResultType {
    /**
     * 返回 HTTP 200 的响应体
     */
    void success(String result);

    /**
     * 返回状态码或错误信息
     */
    void fail(String error);
}
