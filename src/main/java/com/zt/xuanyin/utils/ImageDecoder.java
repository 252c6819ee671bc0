/*
 * Turns Base64 text into a Bitmap for built-in images.
 */
package com.zt.xuanyin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 内置图片 (Base64 编码的 PNG)
 */
public class ImageDecoder {

    /**
     * 插屏关闭按钮: 占位图, 一个浅灰色实心圆
     */
    public static final String encodedImageTwo = "iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAAXUlEQVR42u3XwQ0AIAgDQPafkk10AGNEBYqxJLyPFxSR6qWqzdLpoNsAp+DVAF7oFu6NmvAodIlD4Gh0ikPgLHTACRMmTPiJ7VXnSPx3j6HRBxr2oPEWGujhL0xUdYAzKwC69bohAAAAAElFTkSuQmCC";

    public static Bitmap decodeImage(String encodedImage) {
        byte[] bytes = Base64.decode(encodedImage, Base64.DEFAULT);
        // Base64.decode throws IllegalArgumentException on malformed input; BitmapFactory returns
        // null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
