/*
 * Plain data holder for one splash ad. The open, deeplink, dplink and download/install fields are
 * static, so every instance shares one value for each of them.
 */
package com.zt.xuanyin.entity;

public class SplashADInfo {
	public String publisherId;
	public int gp;
	public int ish;
	public String action;
	public static String open;
	public static String deeplink;
	public static String dplink;
	public String url;
	public String picLocalPath;
	public String page;

	public static String downloadstart;
	public static String downloadcomplete;
	public static String installstart;
	public static String installcomplete;

	public String fullScreenId;
	public String clickreporturl;
	public String displayreporturl;

	public String lid;

}
