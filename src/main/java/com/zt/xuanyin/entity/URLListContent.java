/*
 * Holds the URLs the server sends back for reporting and uploads, plus a numeric syncafter value.
 */
package com.zt.xuanyin.entity;

/**
 * 服务端发回的与上报上传有关的URL
 */

public class URLListContent {

	public String burl;
	public String purl;
	public String rurl;
	public String iurl;
	public String hsburl;
	public String djs;
	public String popadurl;
	public long syncafter;
	public String feedbackurl;// 上报上传用的url
	public String logurl;
}
