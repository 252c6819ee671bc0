/*
 * Gathers device, screen, network, telephony and installed-app facts from Android system services
 * and assembles them into the JSON body of an ad request. buildRequestJson is the hub: it reads
 * location from DownloadConfig, signs the request with an MD5 of app id, time, slot id and secret,
 * and calls most of the other getters to fill its fields. Getters that check a permission return
 * the literal "denied" when it is not granted, and several return "0" when the service or value is
 * missing. The remaining helpers cover unit conversion, directory creation, APK file naming and
 * manifest meta-data lookup.
 */
package com.zt.xuanyin.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zt.xuanyin.down.DownloadConfig;

public class DeviceUtils {
	private static HttpClient httpClient = null;
	public static String cachedValue =null;

	/**
	 * 将指定单位的尺寸转换成 px
	 */
	@SuppressWarnings("deprecation")
	public static float applyDimension(Context context, int unit, float size) {
		Resources r;

		// With no context, system resources are used, whose metrics describe the device's default
		// display rather than the app's configuration; for example, unit COMPLEX_UNIT_DIP, size 10
		// and density 3.0 give 30 px.
		if (context == null) {
			r = Resources.getSystem();
		} else {
			r = context.getResources();
		}

		return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}

	/**
	 * 获取设备型号
	 */
	public static String getModel() {

		return Build.MODEL;
	}

	/**
	 * 获取设备品牌
	 */
	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * 获取操作系统版本号
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取设备的android id
	 */
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取当前程序版本名
	 */
	public static String getAppVersion(Context context) {
		String app_version = "";
		// Any failure, including an unknown package name, is caught and yields "" instead of an
		// exception.
		try {
			app_version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			app_version = "";
		}
		return app_version;
	}

	/**
	 *
	 * 以1080宽度为标准
	 */
	public static float getScaleFactor(Context context) {
		// Ratio of a 1080 px design width to the real display width: a 720 px display gives 1.5
		// and a 1440 px one gives 0.75. Callers divide design pixels by it, so 130 becomes about
		// 86 px on the 720 px display. The ratio stays 0.0f if the display lookup throws.
		float ratio = 0.0f;
		try {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int width = display.getWidth();
			ratio = 1080.0f / width;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ratio;
	}

	/**
	 * 获取国家语言组合
	 */
	public static String getLocale() {
		// Joins language and country, for example "en-US"; when the locale has no country the
		// result ends in a bare "-".
		return Locale.getDefault().getLanguage() + "-"
				+ Locale.getDefault().getCountry();
	}

	/**
	 * 获取屏幕分辨率密度信息
	 */
	public static String getDensityString(Context context) {
		// Returns the density as text, for example "2.75", or "0" when no metrics are available.
		String ret = "0";
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (metrics == null) {
			return ret;
		}
		return Float.toString(metrics.density);
	}

	/**
	 * 获取屏幕分辨率密度信息
	 */
	public static float getDensity(Context context) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (metrics == null) {
			return 0;
		}
		return metrics.density;
	}

	/**
	 * 获取客户应用包名
	 */
	public static String getPackageNameOrDefault(Context context) {
		String ret = "0";
		String packageName = context.getPackageName();
		if (TextUtils.isEmpty(packageName)) {
			return ret;
		}
		return packageName;
	}

	/**
	 * 获取设备序列号
	 */
	@SuppressLint("MissingPermission")
	public static String getImei(Context context) {
		String ret = "0";
		// The permission is checked first, so a missing grant yields the marker "denied" rather
		// than a SecurityException from the telephony call.
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "denied";
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return ret;
		}
		String deviceId = tm.getDeviceId();
		if (TextUtils.isEmpty(deviceId)) {
			return ret;
		}
		return deviceId;
	}

	/**
	 * 获取 sim 卡信息
	 */
	@SuppressLint("MissingPermission")
	public static String getImsiPrefix(Context context) {
		String ret = "0";
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "denied";
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return ret;
		}
		// The subscriber id (IMSI) is read under the same permission check as the device id.
		String subscriberId = tm.getSubscriberId();

		if (TextUtils.isEmpty(subscriberId)) {
			return ret;
		}

		// Keeps the first five digits of the IMSI, which hold the mobile country code and a
		// two-digit network code; this is what buildRequestJson sends as "operator".
		return subscriberId.substring(0, 5);
	}

	/*
	 * 判断网络是否存在
	 */
	@SuppressLint("MissingPermission")
	public static boolean isNetworkAvailable(Context context) {
		// Without ACCESS_NETWORK_STATE the method cannot inspect the network and returns true,
		// assuming a connection.
		int resultCode = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
		if (resultCode == PackageManager.PERMISSION_GRANTED) {
			ConnectivityManager conm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conm.getActiveNetworkInfo();
			if (info == null) {
				return false;
			}
			// Only Wi-Fi and mobile connections count; any other active type, such as Ethernet,
			// yields false even when connected.
			int type = info.getType();
			if (type == ConnectivityManager.TYPE_WIFI
					|| type == ConnectivityManager.TYPE_MOBILE) {
				return info.isConnected();
			}
			return false;
		}
		return true;
	}

	/**
	 * 获取MacAddress
	 */
	@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
	@SuppressLint("MissingPermission")
	public static String getMacAddress2(Context context) {
		String ret = null;

		// The wlan0 interface address is tried first, and WifiManager is only consulted when it
		// yields null or an empty string.
		if (Build.VERSION.SDK_INT >= 9) {
			ret = getWlanMacAddress();
		}

		// The "0" default is overwritten in both branches, so the fallback returns either the
		// WifiInfo value or "denied".
		if (TextUtils.isEmpty(ret)) {
			ret = "0";
			if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wi = wm.getConnectionInfo();
				ret = wi.getMacAddress();
			} else {
				ret = "denied";
			}

		}
		return ret;
	}

	@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
	private static String getWlanMacAddress() {
		try {
			// Scans every network interface for one named wlan0, ignoring case, and returns null
			// when none exists, when it has no hardware address, or when enumeration throws.
			List<NetworkInterface> ifaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface iface : ifaces) {
				if (iface.getName().equalsIgnoreCase("wlan0")) {

					byte[] macBytes = new byte[0];
					if (Build.VERSION.SDK_INT >= 9) {
						macBytes = iface.getHardwareAddress();
					}
					if (macBytes == null) {
						return null;
					}
					StringBuilder mac = new StringBuilder();
					for (byte b : macBytes) {
						// For a Byte argument %02X prints the unsigned value in two upper-case
						// digits, so bytes 0x0A and -1 become "0A:" and "FF:"; the trailing colon
						// is then removed, giving "0A:FF".
						mac.append(String.format("%02X:", b));
					}

					if (mac.length() > 0) {
						mac.deleteCharAt(mac.length() - 1);
					}
					return mac.toString();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 获取WebView的UserAgent
	 */
	public static String getUserAgent(Context context) {
		// Builds a throwaway WebView only to read its default user agent and destroys it right
		// after; since WebView construction needs the UI thread, so does this method.
		WebView webView = new WebView(context);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		String userAgent = webSetting.getUserAgentString();
		webView.destroy();
		return userAgent;
	}

	/**
	 * 确保目录存在，不存在则创建
	 */
	public static boolean ensureDirectory(String directory) {
		File dirFile = new File(directory);
		// Because && binds tighter than ||, the result is true when the path is already a
		// directory or mkdirs succeeds, and false when the path exists as a plain file.
		return dirFile.exists() && dirFile.isDirectory() || dirFile.mkdirs();
	}


	public static String generateApkName() {
		// Names the file after the current time in milliseconds, so 1234567 gives "1234567.apk";
		// two calls in the same millisecond produce the same name.
		long timeStamp = System.currentTimeMillis();
		return timeStamp + ".apk";
	}

	/**
	 * 获取manifest中的meta-data
	 */
	public static String getMetaDataChannel(Context context) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when the manifest has no meta-data bundle, and throws
			// IllegalArgumentException when the package's application info cannot be found.
			if (appInfo == null) {
				throw new IllegalArgumentException(
						" get application info = null, has no meta data! ");
			} else {
				return appInfo.metaData == null ? null : appInfo.metaData.getString(DownloadConfig.metaDataKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalArgumentException(" get application info error! ",
					e);
		}
	}

	public static String buildRequestJson(Context context, String  app_id, String slot_id, String secret) {

		JSONObject json = new JSONObject();
		try {
			// Coordinates are sent only when both strings are set; otherwise both are sent as the
			// number 0.
			if (!TextUtils.isEmpty(DownloadConfig.longitude)
					&& !TextUtils.isEmpty(DownloadConfig.latitude)) {
				json.put("longitude", DownloadConfig.longitude);
				json.put("latitude", DownloadConfig.latitude);
			}else {
				json.put("longitude", 0);
				json.put("latitude", 0);
			}
			// One timestamp feeds both "time" and the signature, so the receiver can recompute
			// md5(app_id + time + slot_id + secret); app "a", time 5, slot "s" and secret "k" sign
			// the string "a5sk".
			long currentTime=System.currentTimeMillis();
			json.put("slot_id", slot_id);
			json.put("app_id",app_id);
			json.put("time", currentTime);
			json.put("sign", md5(app_id + currentTime + slot_id + secret));
			json.put("app_ver", getAppVersion(context));
			json.put("network", NetworkUtils.getNetworkType(context));
			json.put("operator", getImsiPrefix(context));
			json.put("device_type", 1);
			json.put("os", 1);
			// 操作系统版本号
			json.put("os_ver", getOsVersion());
			// 设备序列号
			json.put("imei", getImei(context));
			json.put("android_id",getAndroidId(context));
			// MAC地址
			json.put("mac", getMacAddress2(context));
			// 设备品牌
			json.put("brand", getBrand());
			// 设备型号
			json.put("model", getModel());
			// 屏幕密度
			json.put("density", getDensityString(context));
			// 屏幕宽度
			json.put("screen_width", getScreenWidth(context));
			// 屏幕高度
			json.put("screen_height", getScreenHeight(context));
			// 设置屏幕方向
			json.put("screen_orientation", getScreenOrientation(context));
			// 语言国家
			json.put("language", getLocale());
			//sdk版本
			json.put("sdkVersion", 101);
			// 客户应用包名
			json.put("packagename", getPackageNameOrDefault(context));
			// The requested ad size is fixed at 300 by 50 regardless of the screen.
			json.put("width", 300);
			json.put("height", 50);
			// The installed-package list is nested as a JSON array, not a string.
			json.put("packages", getInstalledAppPackages(context));
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取安装app包名列表
	 * 
	 * @return JSONArray
	 */
	public static JSONArray getInstalledAppPackages(Context context) {

		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<>();
		for (PackageInfo packageInfo : packageInfos) {
			// Keeps only packages without FLAG_SYSTEM and prints each kept name to standard
			// output.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				packageNames.add(packageInfo.packageName);
				System.out.println("MainActivity.getAppList, packageInfo="
						+ packageInfo.packageName);
			}
		}
		JSONArray jsonArray = new JSONArray();
		// Copies the names into a JSONArray in the order the package manager listed them.
		for (int i = 0; i < packageNames.size(); i++) {
			String packageName = packageNames.get(i);
			jsonArray.put(packageName);
		}
		return jsonArray;
	}

	/**
	 * 设备横竖屏
	 */
	public static int getScreenOrientation(Context context) {
		// Any orientation other than landscape or portrait is reported as ORIENTATION_UNDEFINED.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return Configuration.ORIENTATION_LANDSCAPE;// 横屏
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return Configuration.ORIENTATION_PORTRAIT;// 竖屏
		}
		return Configuration.ORIENTATION_UNDEFINED;// 未知方向
	}

	/**
	 * 获取屏幕宽度
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int getScreenWidth(Context context) {
		WindowManager wm = null;
		int width = 0;
		try {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Point size = new Point();
			// Display.getSize reports the size available to the app, which can exclude system
			// decorations; the width stays 0 if the lookup throws.
			wm.getDefaultDisplay().getSize(size);
			width = size.x;
		} catch (Exception e) {
			System.out.println("屏幕宽" + e.getMessage());
		}
		return width;
	}

	/**
	 * 获取屏幕高度
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int getScreenHeight(Context context) {
		WindowManager wm = null;
		int height = 0;
		try {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Point size = new Point();
			// Same measurement as getScreenWidth, but a failure leaves the height at 0 without
			// logging.
			wm.getDefaultDisplay().getSize(size);
			height = size.y;
		} catch (Exception e) {
		}
		return height;
	}


	static String md5(String string) {
		String result = "";
		byte[] hash;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset; on any failure the result stays "".
			messageDigest.update(string.getBytes());
			hash = messageDigest.digest();
			result = toHexString(hash);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return result;
	}

	static String toHexString(byte[] b) {
		StringBuffer buffer = new StringBuffer();
		try {
			for (int i = 0; i < b.length; i++) {
				// Masking with 0xFF gives the unsigned value: byte -1 becomes "ff", byte 0x0A
				// becomes "a" and is padded to "0a"; both are then upper-cased, so an empty array
				// gives "".
				String num = Integer.toHexString(0xFF & b[i]);
				if (num.length() == 1) {
					num = "0" + num;
				}
				buffer.append(num.toUpperCase());
			}
		} catch (Exception e) {
		}
		return buffer.toString();
	}
}
