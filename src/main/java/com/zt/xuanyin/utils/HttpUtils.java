/*
 * Sends HTTP requests used for ad reporting. One helper finds where a URL redirects without
 * following it, one fires a GET and only logs the status, and one posts JSON on a new thread. That
 * last one hands the outcome to a ResultType callback through a ResultHandler message. The first
 * two block the calling thread until the server answers or times out, while postJson returns at
 * once. Exceptions in the request code are caught and printed, never thrown back.
 */
package com.zt.xuanyin.utils;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zt.xuanyin.Interface.ResultType;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtils {


    /**
     * Returns the Location header of a 301 or 302 answer, or "" for any other status or any error.
     * Redirects are not followed, so only the first hop is seen. A 301 or 302 without a Location
     * header gives null.
     */
    public static String getRedirectLocation(Context appContext,
                                             String location, String useragent) {
        try {
            // Spaces are encoded so the request line carries no raw spaces, for example "a b"
            // becomes "a%20b"; no other character is escaped.
            String url = location.replaceAll(" ", "%20");
            URL requestUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            // Only the connect phase is limited to 5 seconds; no read timeout is set, so a stalled
            // response can block longer.
            conn.setConnectTimeout(5000);
            // Disabling redirect following is what keeps the 30x status and its Location header
            // visible to the code below.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty(
                    "Accept",
                    "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Connection", "identity");
            conn.setRequestProperty("User-Agent", useragent);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            // The first getResponseCode call sends the request and reads the status; the later
            // calls reuse the stored code.
            conn.getResponseCode();
            String redirectLocation = "";
            if (conn.getResponseCode() == 302
                    || conn.getResponseCode() == 301) {
                redirectLocation = conn.getHeaderField("Location");
                conn.disconnect();
                return redirectLocation;
            } else {
                conn.disconnect();
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sends a GET to location and only logs the status code. The body is never read, and errors
     * are printed and dropped, so callers learn nothing about the outcome. Both the connect and
     * the socket-read timeouts are 10 seconds.
     */
    public static void sendReport(Context appContext, String location,
                                  String useragent) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    10000);
            HttpProtocolParams.setUserAgent(httpClient.getParams(), useragent);
            HttpGet httpget = new HttpGet(location);
            HttpResponse httpResponse = httpClient.execute(httpget);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Log.e("TAG", "sendReportHttpRequest: " + statusCode);
            // A new client is built on every call, so its connection manager is shut down here to
            // release its connections.
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts json to url on a new thread and reports the outcome through callback. A 200 status
     * gives message what 1 carrying the response body. Any other status gives what 0 carrying the
     * status as text, for example "404", and an exception gives what 0 carrying its message. The
     * returned string is read as soon as the thread starts, normally before the worker has written
     * it, so the body arrives only through the callback.
     */
    public static String postJson(final Context appContext, final String url, final String json, final String userAgent, final ResultType callback) {
        final ResultHandler handler = new ResultHandler();
        // A one-element array lets the anonymous Runnable write the body through a final local.
        final String[] result = {""};



        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        URL postUrl = new URL(url);
                        conn = (HttpURLConnection) postUrl.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);// 允许连接提交信息

                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
                        conn.setRequestProperty("Charset", "UTF-8");
                        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        conn.setRequestProperty("accept", "application/json");
                        // A null or empty json sends no body and no Content-Length; the request
                        // still goes out when getResponseCode is called below.
                        if (json != null && !TextUtils.isEmpty(json)) {
                            // 设置文件长度
                            conn.setRequestProperty("Content-Length", String.valueOf(json.getBytes().length));
                            OutputStream outputStream = conn.getOutputStream();
                            outputStream.write(json.getBytes());
                            outputStream.flush();
                            outputStream.close();
                            Log.d("hlhupload", "doJsonPost: conn" + conn.getResponseCode());

                        }
                        if (conn.getResponseCode() == 200) {
                            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buff = new byte[1024];
                            int count = 0;
                            // Reads in 1 KB chunks until read returns -1 at end of stream; a
                            // 2500-byte body arrives as reads of 1024, 1024 and 452.
                            while ((count = in.read(buff)) > 0) {
                                baos.write(buff, 0, count);
                            }
                            byte[] data = baos.toByteArray();
                            result[0] = new String(data, "utf-8");
                            baos.close();
                            in.close();
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            // ResultPayload is an inner class of ResultHandler, so it has to be
                            // built through this handler instance.
                            ResultHandler.ResultPayload payload = handler.new ResultPayload();
                            payload.callback = callback;
                            payload.message = result[0];
                            msg.obj = payload;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            ResultHandler.ResultPayload payload = handler.new ResultPayload();
                            payload.callback = callback;
                            payload.message = conn.getResponseCode() + "";
                            msg.obj = payload;
                            handler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        ResultHandler.ResultPayload payload = handler.new ResultPayload();
                        payload.callback = callback;
                        // getMessage can return null, so payload.message may be null on this path.
                        payload.message = e.getMessage();
                        msg.obj = payload;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception ex) {
            // Reached only if creating or starting the thread throws; failures of the request
            // itself are handled inside run.
            Message msg = handler.obtainMessage();
            msg.what = 0;
            ResultHandler.ResultPayload payload = handler.new ResultPayload();
            payload.callback = callback;
            payload.message = ex.getMessage();
            msg.obj = payload;
            handler.sendMessage(msg);
            System.out.println("网络错误" + ex.getMessage());
            ex.printStackTrace();
        }
        return result[0];
    }
}
