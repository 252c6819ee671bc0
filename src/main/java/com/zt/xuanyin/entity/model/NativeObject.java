/*
 * Holds one native ad as NativeAdParser reads it from an entry of the server's ads array. Every
 * list field starts as an empty ArrayList, so the parser can append to it and readers can iterate
 * without null checks. The playpercentages and play_trackers lists are replaced with fresh lists
 * when the response carries them, rather than appended to. The class is Serializable, and both
 * nested types implement Serializable as well, as Java serialization requires for the nested
 * objects it holds.
 */
package com.zt.xuanyin.entity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NativeObject implements Serializable {
    public long ad_id;
    public String app_icon;
    public String app_name;
    public int app_size;
    public String banner_imgsrc;
    public String deeplink;
    public String desc;
    public String html;
    public int close_control;
    public List<String> click_tracking = new ArrayList<>();
    public String link;
    /**
     * Starts as an empty bean, so the parser only has to append to its lists when extend_tracking
     * is present, and readers never see null here.
     */
    public ExtendTrackingBean extend_tracking = new ExtendTrackingBean();
    public String sdk_request_tracking;
    public String sdk_code;
    public int min_showtime;

    public List<String> exposure_tracking = new ArrayList<>();

    public String package_name;
    public String slot_id;
    public String title;
    public int type;
    public int width;
    public int height;
    public List<String> native_imgs = new ArrayList<>();
    public int click_action;

    public String video_url;
    public int video_duration;
    public boolean prefetch;
    public String video_html;

    public List<String> html_exposure_tracking = new ArrayList<>();
    public List<String> html_clos_tracking = new ArrayList<>();
    public List<String> video_close = new ArrayList<>();
    public List<String> video_skip = new ArrayList<>();
    public List<String> end_play_trackers = new ArrayList<>();
    public List<String> start_play_trackers = new ArrayList<>();
    public List<String> video_loaded_trackers = new ArrayList<>();
    /**
     * Each entry pairs a checkpoint string with its report URLs; the parser swaps in a new list
     * instead of appending to this one.
     */
    public List<CheckPoint> playpercentages = new ArrayList<>();
    public List<String> mute = new ArrayList<>();
    public List<String> unmute = new ArrayList<>();
    public List<String> pause = new ArrayList<>();
    public List<String> replay = new ArrayList<>();
    public List<String> fullscreen = new ArrayList<>();
    public List<String> unfullscreen = new ArrayList<>();
    public List<String> upscroll = new ArrayList<>();
    public List<String> downscroll = new ArrayList<>();

    /**
     * Lists are pre-created so each extend_tracking array can be appended directly; a key missing
     * from the response leaves its list empty.
     */
    public static class ExtendTrackingBean implements Serializable{
        public List<String> download_start = new ArrayList<>();
        public List<String> download_complete = new ArrayList<>();
        public List<String> installation_start = new ArrayList<>();
        public List<String> installation_complete = new ArrayList<>();
        public List<String> activation= new ArrayList<>();
        public List<String> deeplink_evoke= new ArrayList<>();
    }

    public static class CheckPoint implements Serializable{
        public String checkpoint;
        public List<String> urls= new ArrayList<>();
    }
}
