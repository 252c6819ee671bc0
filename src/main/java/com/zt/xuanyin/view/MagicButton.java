/*
 * A centered text view that shows a fixed close label in the color passed in.
 */
package com.zt.xuanyin.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 落地页关闭按钮: 占位样式, 指定颜色的 "关闭" 字样
 */
public class MagicButton extends TextView {

    public MagicButton(Context context, int color) {
        super(context);
        setText("关闭");
        setTextColor(color);
        setGravity(Gravity.CENTER);
    }
}
