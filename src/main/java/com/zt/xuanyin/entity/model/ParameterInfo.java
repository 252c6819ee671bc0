/*
 * Holds a native ad's image and icon URLs, its title and description, and the Drawables loaded for
 * the image and icon.
 */
package com.zt.xuanyin.entity.model;

import android.graphics.drawable.Drawable;

/**
 * 原生广告返回的实体类
 */

public class ParameterInfo {
    public String imgUrl;
    public String iconUrl;
    public String title;
    public String desc;
    public Drawable imgDraw;
    public Drawable iconDraw;
}
