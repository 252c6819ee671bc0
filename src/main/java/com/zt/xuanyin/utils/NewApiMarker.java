/*
 * Empty class that carries a lint suppression for newer Android APIs; it has no members.
 */
package com.zt.xuanyin.utils;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class NewApiMarker {

}
