// Stand-in for LandscapeVideoCamera (com.jmolsmobile.landscapevideocapture), written from the app's calls.
package com.jmolsmobile.landscapevideocapture.configuration;

/** Named video sizes and qualities for a CaptureConfiguration. */
public class PredefinedCaptureConfigurations {

    public enum CaptureResolution {
        RES_480P(720, 480);

        public final int width;
        public final int height;

        CaptureResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum CaptureQuality {
        /** About 0.1 bit per pixel and frame: some 1 Mbit/s at 480p and 30 fps. */
        LOW(0.1f);

        public final float bitsPerPixelFrame;

        CaptureQuality(float bitsPerPixelFrame) {
            this.bitsPerPixelFrame = bitsPerPixelFrame;
        }
    }
}
