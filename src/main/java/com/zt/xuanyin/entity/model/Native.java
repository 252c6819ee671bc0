package com.zt.xuanyin.entity.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Width and height are in pixels. click_action is an int flag, not a boolean.
 */
public class Native {
    public String title;//主标
    public String desc;//副标
    public String src;//图片url
    public List<String> infoIcon = new ArrayList<>(); //推广信息
    public int width;//图片宽度px
    public int height;//图片高度
    public int click_action;//是否可点击
}
