/*
 * Checks DeviceUtils and NetworkUtils against device facts set through Robolectric shadows:
 * installed packages, the active network, permissions, telephony ids, screen qualifiers, manifest
 * meta-data and secure settings. The request test parses buildRequestJson's output as JSON and
 * recomputes its sign. The other tests call single getters, often before and after granting a
 * permission. tearDown clears DownloadConfig's static location because it would otherwise carry
 * into later tests.
 */
package com.zt.xuanyin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import com.zt.xuanyin.down.DownloadConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DownloadConfig.longitude = null;
        DownloadConfig.latitude = null;
    }

    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Uppercase hex padded to 32 digits; signum 1 reads the digest as positive, and the
        // padding restores leading zero digits that BigInteger drops, so the string matches the
        // sign's format.
        return String.format("%032X", new BigInteger(1, hash));
    }

    /**
     * Registers a package in the shadow package manager with the given application flags, e.g.
     * FLAG_SYSTEM to mark a system app.
     */
    private void install(String packageName, int flags) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        installed.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(installed);
    }

    /**
     * Replaces the active network with a connected one of the given type and subtype.
     */
    private void connect(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void buildsTheSignedRequestWithTheDevicesFacts() throws Exception {
        install("com.example.game", 0);
        // The system-flagged package must be left out of the packages list, while the normal one
        // is included.
        install("com.android.system.part", ApplicationInfo.FLAG_SYSTEM);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        connect(ConnectivityManager.TYPE_WIFI, 0);

        JSONObject request = new JSONObject(DeviceUtils.buildRequestJson(app, "app-7", "slot-9", "s3cret"));

        assertEquals("slot-9", request.getString("slot_id"));
        assertEquals("app-7", request.getString("app_id"));
        // The sign is the MD5 of app id, time, slot id and secret concatenated, so the test reads
        // time back from the request to rebuild it.
        assertEquals(md5("app-7" + request.getLong("time") + "slot-9" + "s3cret"), request.getString("sign"));
        // With no location in DownloadConfig, both coordinates are sent as the number 0.
        assertEquals(0, request.getInt("longitude"));
        assertEquals(0, request.getInt("latitude"));
        assertEquals(1, request.getInt("network"));
        // READ_PHONE_STATE is not granted here, so the IMEI field holds the literal "denied".
        assertEquals("denied", request.getString("imei"));
        assertEquals("com.zt.xuanyin", request.getString("packagename"));
        String packages = request.getJSONArray("packages").toString();
        assertTrue(packages.contains("\"com.example.game\"") && !packages.contains("system.part"));
        assertNotEquals(0, request.getInt("screen_width"));
    }

    @Test
    public void theLocationComesFromDownloadConfigWhenBothAreSet() throws Exception {
        DownloadConfig.longitude = "116.39";
        JSONObject request = new JSONObject(DeviceUtils.buildRequestJson(app, "a", "s", "k"));
        // Longitude alone is not enough: with latitude unset, longitude still reads 0.
        assertEquals(0, request.getInt("longitude"));

        DownloadConfig.latitude = "39.91";
        request = new JSONObject(DeviceUtils.buildRequestJson(app, "a", "s", "k"));
        // Once both are set, the configured strings are passed through unchanged.
        assertEquals("116.39", request.getString("longitude"));
        assertEquals("39.91", request.getString("latitude"));
    }

    @Test
    public void phoneFactsAreDeniedWithoutThePermission() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("865920021481562");
        shadowOf(tm).setSubscriberId("460011234567890");
        // Without READ_PHONE_STATE the IMEI, IMSI-prefix and MAC getters answer "denied", even
        // though the telephony shadow already holds ids.
        assertEquals("denied", DeviceUtils.getImei(app));
        assertEquals("denied", DeviceUtils.getImsiPrefix(app));
        assertEquals("denied", DeviceUtils.getMacAddress2(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("865920021481562", DeviceUtils.getImei(app));
        // The IMSI prefix is the first five digits, e.g. 460011234567890 gives 46001.
        assertEquals("46001", DeviceUtils.getImsiPrefix(app));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        connect(ConnectivityManager.TYPE_WIFI, 0);
        // Without ACCESS_NETWORK_STATE the type is 0 even on wifi, while isNetworkAvailable still
        // reports true.
        assertEquals(0, NetworkUtils.getNetworkType(app));
        assertEquals(true, DeviceUtils.isNetworkAvailable(app));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals(1, NetworkUtils.getNetworkType(app));
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(4, NetworkUtils.getNetworkType(app));
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(2, NetworkUtils.getNetworkType(app));
        assertEquals(true, DeviceUtils.isNetworkAvailable(app));
        // With no active network at all, the type is 0 and no network is available.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtils.getNetworkType(app));
        assertEquals(false, DeviceUtils.isNetworkAvailable(app));
    }

    /**
     * The qualifiers fix the locale to zh-CN and set a 360x640 dp portrait xhdpi screen; density
     * 2.0 makes that 720x1280 px and turns 15 dp into 30 px.
     */
    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h640dp-port-xhdpi")
    public void readsTheScreenLocaleAndManifestFacts() throws Exception {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Null meta-data must give a null channel rather than throw.
        info.metaData = null;
        assertEquals(null, DeviceUtils.getMetaDataChannel(app));
        info.metaData = new Bundle();
        info.metaData.putString(DownloadConfig.metaDataKey, "channel-3");

        assertEquals("channel-3", DeviceUtils.getMetaDataChannel(app));
        assertEquals("com.zt.xuanyin", DeviceUtils.getPackageNameOrDefault(app));
        assertEquals(720, DeviceUtils.getScreenWidth(app));
        assertEquals(1280, DeviceUtils.getScreenHeight(app));
        // Portrait gives 1, the value of Configuration.ORIENTATION_PORTRAIT.
        assertEquals(1, DeviceUtils.getScreenOrientation(app));
        assertEquals("2.0", DeviceUtils.getDensityString(app));
        assertEquals(30f, DeviceUtils.applyDimension(app, TypedValue.COMPLEX_UNIT_DIP, 15), 0f);
        // The zh-rCN qualifier yields the language-country form zh-CN.
        assertEquals("zh-CN", DeviceUtils.getLocale());
        // The Android id is read from Settings.Secure, so writing it there changes the getter's
        // answer.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceUtils.getAndroidId(app));
    }
}
