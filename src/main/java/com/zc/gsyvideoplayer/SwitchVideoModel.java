/*
 * Holds one video source as a display name and a playback url; SampleVideo.setUp plays the url of
 * the selected entry, and toString gives the name, which may be null.
 */
package com.zc.gsyvideoplayer;

/**
 * 一个可切换的视频源：显示名称和播放地址
 */
public class SwitchVideoModel {

    private String name;
    private String url;

    public SwitchVideoModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The name is what a source list shows.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
