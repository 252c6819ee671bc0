/*
 * Stores what is read out of a VAST response: title, duration, impression URLs, tracking and click
 * lists, and media file descriptions. Every numeric attribute, such as height, width and bitrate,
 * is kept as a string.
 */
package com.zt.xuanyin.entity;

import java.util.List;

/**
 * Vast解析出来的内容存储
 */

public class VideoData {

    public String adError;
    public String adSystem;
    public String adTitle;
    public String duration;
    public List<String> impresssions;


    public List<ImpTracking> impTrackings;
    /**
     * The nested classes are non-static, so each instance has to be created through an enclosing
     * VideoData, as in videoData.new ImpTracking().
     */
    public class ImpTracking{
        public String trackingUrl;
        public String event;
    }

    public List<ClickTracking> clickTrackings;
    public class ClickTracking{
        public String clickTrackingUrl;
    }

    public List<ClickThrough> clickThroughs;
    public class ClickThrough{
        public String clickThroughUrl;
    }

    public List<CustomClickImg> customClickImgs;
    public class CustomClickImg{
        public String customClickImgUrl;
    }

    public List<MediaFile> MediaFiles;
    public class MediaFile{
        public String delivery;
        public String type;
        public String height;
        public String width;
        public String bitrate;
        public String maintainAspectRatio;
        public String scalable;
        public String sourceUrl;
    }
}
