/*
 * Serializable record of one screen recording: id, title, creation time, thumbnail, video path,
 * duration and a publish flag, as public fields with getters and setters.
 */
package com.zc.screenrecord.data;

import java.io.Serializable;

public class ScreenRecordModel implements Serializable {
    public String gid;
    public String title;
    public String create_on;
    public String thumbnail;
    public String video_path;
    public float duration;
    public int is_publish_mc;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreate_on() {
        return create_on;
    }

    public void setCreate_on(String create_on) {
        this.create_on = create_on;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Returns the raw int flag as stored, not a boolean.
     */
    public int isIs_publish_mc() {
        return is_publish_mc;
    }

    public void setIs_publish_mc(int is_publish_mc) {
        this.is_publish_mc = is_publish_mc;
    }

    /**
     * Equal only to the very same instance: any other object, even a ScreenRecordModel with
     * identical fields, compares unequal. This matches the inherited identity hashCode, so
     * collections and lookups treat every separately created copy as a distinct entry.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ScreenRecordModel)) return false;
        return false;
    }
}
