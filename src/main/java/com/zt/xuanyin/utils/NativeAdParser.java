/*
 * Turns the server's native-ad JSON into a list of NativeObject and reports the result to an
 * InitCallBack. parseNativeAds first checks the top-level code, then walks the ads array. For each
 * entry it copies the plain fields, the tracking URL arrays, sdk_params, extend_tracking and the
 * videos block into a new NativeObject. Missing keys fall back to org.json opt defaults: "" for
 * strings, 0 for numbers and false for booleans, while absent arrays leave the object's empty
 * lists unchanged. getInstance hands out one shared parser, which keeps no state between calls.
 */
package com.zt.xuanyin.utils;

import com.zt.xuanyin.Interface.InitCallBack;
import com.zt.xuanyin.entity.model.NativeObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdParser {
    private static NativeAdParser instance;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating a parser.
     */
    public static NativeAdParser getInstance() {
        if (instance == null) {
            synchronized (NativeAdParser.class) {
                if (instance == null) {
                    instance = new NativeAdParser();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the parsed ads and also passes them to callBack.success. On a nonzero code or
     * unreadable JSON it calls callBack.fail and returns an empty list. For
     * {"code":0,"ads":[{"ad_id":7,"click_tracking":["a","b"]}]} the result is one NativeObject
     * with ad_id 7, click_tracking [a, b], title "" and width 0.
     */
    public List<NativeObject> parseNativeAds(String jsonStr, InitCallBack callBack) {

        JSONObject jsonObject = null;
        List<NativeObject> nativeObjectList = new ArrayList<>();
        try {
            jsonObject = new JSONObject(jsonStr);
            // optInt gives 0 when code is absent or not a number, so such a response is treated as
            // a success and parsing continues.
            if (jsonObject.optInt("code") != 0) {
                callBack.fail("未获取到广告");
                return nativeObjectList;
            }
        } catch (JSONException e) {
           e.printStackTrace();
           callBack.fail("返回数据错误");
           return nativeObjectList;
        }
        try {
            // getJSONArray throws when ads is missing or is not an array, which lands in the outer
            // catch and calls fail("返回数据错误").
            JSONArray ads = jsonObject.getJSONArray("ads");

            // One NativeObject is built per ads entry, and the list keeps the response order; an
            // empty ads array yields an empty list that is still passed to success.
            for (int i = 0; i < ads.length(); i++) {
                NativeObject nativeObject = new NativeObject();
                // A non-object entry throws here. fail is called, yet the returned list still
                // holds the ads parsed before that entry.
                JSONObject info = ads.getJSONObject(i);
                // optLong gives 0 when ad_id is missing or cannot be read as a number.
                nativeObject.ad_id = info.optLong("ad_id");
                nativeObject.app_icon = info.optString("app_icon");
                nativeObject.sdk_code = info.optString("sdk_code");
                nativeObject.banner_imgsrc = info.optString("banner_imgsrc");
                nativeObject.sdk_request_tracking = info.optString("sdk_request_tracking");
                nativeObject.app_name = info.optString("app_name");
                nativeObject.app_size = info.optInt("app_size");
                nativeObject.click_action = info.optInt("click_action");
                JSONArray click_tracking = info.optJSONArray("click_tracking");
                // An absent or non-array click_tracking leaves the list empty; each element goes
                // through optString, so a number such as 5 is stored as "5".
                if(click_tracking!=null){
                    for (int j = 0; j < click_tracking.length(); j++) {
                        nativeObject.click_tracking.add(click_tracking.optString(j));
                    }
                }
                // Only slot_id is read from sdk_params. Without sdk_params, slot_id stays null,
                // unlike the fields read directly with optString, which become "".
                JSONObject sdk_params = info.optJSONObject("sdk_params");
                if(sdk_params!=null){
                    nativeObject.slot_id = sdk_params.optString("slot_id");
                }
                nativeObject.close_control = info.optInt("close_control");
                nativeObject.deeplink = info.optString("deeplink");
                nativeObject.desc = info.optString("desc");
                JSONArray exposure_tracking = info.optJSONArray("exposure_tracking");
                if(exposure_tracking!=null){
                    for (int j = 0; j < exposure_tracking.length(); j++) {
                        nativeObject.exposure_tracking.add(exposure_tracking.optString(j));
                    }
                }
                // Each extend_tracking array is appended to the matching list that
                // ExtendTrackingBean already created; a missing array leaves that list empty.
                JSONObject extend_tracking = info.optJSONObject("extend_tracking");
                if(extend_tracking!=null){
                    JSONArray activation = extend_tracking.optJSONArray("activation");
                    if(activation!=null){
                        for (int j = 0; j < activation.length(); j++) {
                            nativeObject.extend_tracking.activation.add(activation.optString(j));
                        }
                    }
                    JSONArray download_complete = extend_tracking.optJSONArray("download_complete");
                    if(download_complete!=null){
                        for (int j = 0; j < download_complete.length(); j++) {
                            nativeObject.extend_tracking.download_complete.add(download_complete.optString(j));
                        }
                    }

                    JSONArray download_start = extend_tracking.optJSONArray("download_start");
                    if(download_start!=null){
                        for (int j = 0; j < download_start.length(); j++) {
                            nativeObject.extend_tracking.download_start.add(download_start.optString(j));
                        }
                    }

                    JSONArray installation_complete = extend_tracking.optJSONArray("installation_complete");
                    if(installation_complete!=null){
                        for (int j = 0; j < installation_complete.length(); j++) {
                            nativeObject.extend_tracking.installation_complete.add(installation_complete.optString(j));
                        }
                    }

                    JSONArray installation_start = extend_tracking.optJSONArray("installation_start");
                    if(installation_start!=null){
                        for (int j = 0; j < installation_start.length(); j++) {
                            nativeObject.extend_tracking.installation_start.add(installation_start.optString(j));
                        }
                    }

                    JSONArray deeplink_evoke = extend_tracking.optJSONArray("deeplink_evoke");
                    if(deeplink_evoke!=null){
                        for (int j = 0; j < deeplink_evoke.length(); j++) {
                            nativeObject.extend_tracking.deeplink_evoke.add(deeplink_evoke.optString(j));
                        }
                    }


                }


                // Without a videos object, video_url and video_html stay null, video_duration
                // stays 0, prefetch stays false and every video tracker list stays empty.
                JSONObject videos = info.optJSONObject("videos");
                if(videos!=null){
                    nativeObject.video_url=videos.optString("video_url");
                    nativeObject.video_duration=videos.optInt("video_duration");
                    nativeObject.prefetch=videos.optBoolean("prefetch");
                    // The video's HTML comes from the html key inside videos, which is separate
                    // from the ad-level html read further down.
                    nativeObject.video_html=videos.optString("html");

                    // These tracker arrays, up to video_skip, are appended to the lists the object
                    // already holds, in the same way as click_tracking.
                    JSONArray html_exposure_tracking = videos.optJSONArray("html_exposure_tracking");
                    if(html_exposure_tracking!=null){
                        for (int j = 0; j < html_exposure_tracking.length(); j++) {
                            nativeObject.html_exposure_tracking.add(html_exposure_tracking.optString(j));
                        }
                    }

                    JSONArray html_clos_tracking = videos.optJSONArray("html_clos_tracking");
                    if(html_clos_tracking!=null){
                        for (int j = 0; j < html_clos_tracking.length(); j++) {
                            nativeObject.html_clos_tracking.add(html_clos_tracking.optString(j));
                        }
                    }

                    JSONArray end_play_trackers = videos.optJSONArray("end_play_trackers");
                    if(end_play_trackers!=null){
                        for (int j = 0; j < end_play_trackers.length(); j++) {
                            nativeObject.end_play_trackers.add(end_play_trackers.optString(j));
                        }
                    }

                    JSONArray start_play_trackers = videos.optJSONArray("start_play_trackers");
                    if(start_play_trackers!=null){
                        for (int j = 0; j < start_play_trackers.length(); j++) {
                            nativeObject.start_play_trackers.add(start_play_trackers.optString(j));
                        }
                    }

                    JSONArray video_loaded_trackers = videos.optJSONArray("video_loaded_trackers");
                    if(video_loaded_trackers!=null){
                        for (int j = 0; j < video_loaded_trackers.length(); j++) {
                            nativeObject.video_loaded_trackers.add(video_loaded_trackers.optString(j));
                        }
                    }

                    JSONArray video_close = videos.optJSONArray("video_close");
                    if(video_close!=null){
                        for (int j = 0; j < video_close.length(); j++) {
                            nativeObject.video_close.add(video_close.optString(j));
                        }
                    }

                    JSONArray video_skip = videos.optJSONArray("video_skip");
                    if(video_skip!=null){
                        for (int j = 0; j < video_skip.length(); j++) {
                            nativeObject.video_skip.add(video_skip.optString(j));
                        }
                    }

                    // Unlike the arrays above, checkpoints are collected into a new list that
                    // replaces the field once the loop has finished.
                    JSONArray playpercentages = videos.optJSONArray("playpercentages");
                    if(playpercentages!=null){

                        List<NativeObject.CheckPoint> playpercentageList = new ArrayList<>();
                        for (int j = 0; j < playpercentages.length(); j++) {
                            // getJSONObject throws on a non-object checkpoint, which aborts the
                            // whole parse through the outer catch, so this entry is never added.
                            JSONObject playpercentage = playpercentages.getJSONObject(j);
                            NativeObject.CheckPoint checkPoint = new NativeObject.CheckPoint();
                            // A checkpoint without urls keeps its empty urls list.
                            checkPoint.checkpoint = playpercentage.optString("checkpoint");
                            JSONArray urls = playpercentage.optJSONArray("urls");
                            if(urls!=null){
                                for (int k = 0; k < urls.length(); k++) {
                                    checkPoint.urls.add(urls.optString(k));
                                }
                            }
                            playpercentageList.add(checkPoint);
                        }
                        nativeObject.playpercentages =playpercentageList;
                    }

                    // When play_trackers is present, each of its eight lists (mute through
                    // downscroll) is replaced, with an empty list for any key it lacks. When it is
                    // absent, those fields keep their initial empty lists.
                    JSONObject play_trackers = videos.optJSONObject("play_trackers");
                    if (play_trackers!=null){

                        List<String> mutes = new ArrayList<>();
                        JSONArray mute = play_trackers.optJSONArray("mute");
                        if(mute!=null){
                            for (int j = 0; j < mute.length(); j++) {
                                mutes.add(mute.optString(j));
                            }
                        }
                        nativeObject.mute = mutes;

                        List<String> unMutes = new ArrayList<>();
                        JSONArray unmute = play_trackers.optJSONArray("unmute");
                        if(unmute!=null){
                            for (int j = 0; j < unmute.length(); j++) {
                                unMutes.add(unmute.optString(j));
                            }
                        }
                        nativeObject.unmute = unMutes;

                        List<String> replays = new ArrayList<>();
                        JSONArray replay = play_trackers.optJSONArray("replay");
                        if(replay!=null){
                            for (int j = 0; j < replay.length(); j++) {
                                replays.add(replay.optString(j));
                            }
                        }
                        nativeObject.replay = replays;

                        List<String> fullscreens = new ArrayList<>();
                        JSONArray fullscreen = play_trackers.optJSONArray("fullscreen");
                        if(fullscreen!=null){
                            for (int j = 0; j < fullscreen.length(); j++) {
                                fullscreens.add(fullscreen.optString(j));
                            }
                        }
                        nativeObject.fullscreen = fullscreens;
                        List<String> pauses = new ArrayList<>();
                        JSONArray pause = play_trackers.optJSONArray("pause");
                        if(pause!=null){
                            for (int j = 0; j < pause.length(); j++) {
                                pauses.add(pause.optString(j));
                            }
                        }
                        nativeObject.pause = pauses;
                        List<String> unfullscreens = new ArrayList<>();
                        JSONArray unfullscreen = play_trackers.optJSONArray("unfullscreen");
                        if(unfullscreen!=null){
                            for (int j = 0; j < unfullscreen.length(); j++) {
                                unfullscreens.add(unfullscreen.optString(j));
                            }
                        }
                        nativeObject.unfullscreen = unfullscreens;

                        List<String> upscrolls = new ArrayList<>();
                        JSONArray upscroll = play_trackers.optJSONArray("upscroll");
                        if(upscroll!=null){
                            for (int j = 0; j < upscroll.length(); j++) {
                                upscrolls.add(upscroll.optString(j));
                            }
                        }
                        nativeObject.upscroll = upscrolls;

                        List<String> downscrolls = new ArrayList<>();
                        JSONArray downscroll = play_trackers.optJSONArray("downscroll");
                        if(downscroll!=null){
                            for (int j = 0; j < downscroll.length(); j++) {
                                downscrolls.add(downscroll.optString(j));
                            }
                        }
                        nativeObject.downscroll = downscrolls;
                    }
                }

                nativeObject.height = info.optInt("height");
                nativeObject.html = info.optString("html");
                nativeObject.link = info.optString("link");
                nativeObject.min_showtime = info.optInt("min_showtime");
                // native_imgs keeps the image URLs in response order, appended after any existing
                // entries.
                JSONArray native_imgs = info.optJSONArray("native_imgs");
                if(native_imgs!=null){
                    for (int j = 0; j < native_imgs.length(); j++) {
                        String native_img = native_imgs.optString(j);
                        nativeObject.native_imgs.add(native_img);
                    }
                }
                nativeObject.package_name = info.optString("package_name");
                nativeObject.title = info.optString("title");
                nativeObject.type = info.optInt("type");
                nativeObject.width = info.optInt("width");
                // The object is added only after all its fields are read, so an exception partway
                // through an entry drops that entry entirely.
                nativeObjectList.add(nativeObject);
            }

            // success runs in its own try, so anything thrown by the callback is printed and
            // swallowed rather than escaping parseNativeAds or being reported as a parse failure.
            try {
                callBack.success(nativeObjectList);
            } catch (Exception e) {
               e.printStackTrace();
            }
        } catch (JSONException e) {
            // Reached for a missing ads array, a non-object entry or a non-object checkpoint;
            // success is then not called.
            callBack.fail("返回数据错误");
            e.printStackTrace();
        }
        return nativeObjectList;

    }
}
