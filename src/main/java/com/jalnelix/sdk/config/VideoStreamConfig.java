/*
 * Fixes one call's video settings at build time and turns the chosen size mode into a capture
 * width and height. The builder starts from QVGA for the size mode, 15 for the frame rate and 512
 * for the bitrate.
 */
package com.jalnelix.sdk.config;

import com.jalnelix.utils.VideoSizeMode;

/**
 * Video stream settings for one call: the size mode and the capture size it gives, the frame
 * rate and the bitrate. Built with VideoStreamConfigBuilder.
 */
public class VideoStreamConfig {

    public final VideoSizeMode sizeMode;

    public final int captureWidth;

    public final int captureHeight;

    public final int frameRate;

    public final int bitrate;

    private VideoStreamConfig(VideoStreamConfigBuilder builder) {
        sizeMode = builder.sizeMode;
        frameRate = builder.frameRate;
        bitrate = builder.bitrate;
        // Maps each size mode to its capture size; for example, CIF gives 352×288 and HD gives
        // 1280×720.
        switch (sizeMode) {
            case QCIF:
                captureWidth = 176;
                captureHeight = 144;
                break;
            case CIF:
                captureWidth = 352;
                captureHeight = 288;
                break;
            case VGA:
                captureWidth = 640;
                captureHeight = 480;
                break;
            case HD:
                captureWidth = 1280;
                captureHeight = 720;
                break;
            // QVGA and any mode without its own case give 320×240.
            case QVGA:
            default:
                captureWidth = 320;
                captureHeight = 240;
                break;
        }
    }

    @Override
    public String toString() {
        return "VideoStreamConfig{" +
                "sizeMode=" + sizeMode +
                ", captureWidth=" + captureWidth +
                ", captureHeight=" + captureHeight +
                ", frameRate=" + frameRate +
                ", bitrate=" + bitrate +
                '}';
    }

    public static class VideoStreamConfigBuilder {

        private VideoSizeMode sizeMode = VideoSizeMode.QVGA;

        private int frameRate = 15;

        private int bitrate = 512;

        public VideoStreamConfigBuilder setSizeMode(VideoSizeMode sizeMode) {
            // A null mode becomes QVGA, so the constructor's switch never sees null.
            this.sizeMode = sizeMode == null ? VideoSizeMode.QVGA : sizeMode;
            return this;
        }

        /**
         * Frame rate and bitrate have no setters in the builder, so every build keeps 15 and 512.
         */
        public VideoStreamConfig build() {
            return new VideoStreamConfig(this);
        }
    }
}
