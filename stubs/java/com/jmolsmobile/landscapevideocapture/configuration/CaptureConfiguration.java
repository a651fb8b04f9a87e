// Stand-in for LandscapeVideoCamera (com.jmolsmobile.landscapevideocapture), written from the app's calls.
package com.jmolsmobile.landscapevideocapture.configuration;

import java.io.Serializable;

/** How VideoCaptureActivity records: size, quality, limits and whether a timer shows. */
public class CaptureConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int FRAME_RATE = 30;

    private final PredefinedCaptureConfigurations.CaptureResolution resolution;
    private final PredefinedCaptureConfigurations.CaptureQuality quality;
    private final int maxDurationSecs;
    private final int maxFileSizeMb;
    private final boolean showTimer;

    /** maxDurationSecs and maxFileSizeMb of -1 (or any value up to 0) mean no limit. */
    public CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution resolution,
                                PredefinedCaptureConfigurations.CaptureQuality quality,
                                int maxDurationSecs, int maxFileSizeMb, boolean showTimer) {
        this.resolution = resolution;
        this.quality = quality;
        this.maxDurationSecs = maxDurationSecs;
        this.maxFileSizeMb = maxFileSizeMb;
        this.showTimer = showTimer;
    }

    public int getVideoWidth() {
        return resolution.width;
    }

    public int getVideoHeight() {
        return resolution.height;
    }

    public int getVideoBitrate() {
        return (int) (resolution.width * resolution.height * FRAME_RATE * quality.bitsPerPixelFrame);
    }

    /** Milliseconds, or 0 for no limit. */
    public int getMaxCaptureDuration() {
        return maxDurationSecs > 0 ? maxDurationSecs * 1000 : 0;
    }

    /** Bytes, or 0 for no limit. */
    public long getMaxCaptureFileSize() {
        return maxFileSizeMb > 0 ? maxFileSizeMb * 1024L * 1024L : 0;
    }

    public boolean getShowTimer() {
        return showTimer;
    }
}
