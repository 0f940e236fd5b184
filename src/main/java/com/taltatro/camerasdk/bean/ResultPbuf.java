package com.taltatro.camerasdk.bean;

import java.util.Map;

/**
 * A camera's parameter reply as name/number pairs ("resolution", "brightness", "contrast", "hue",
 * "saturation", "flip", "ircut"), handed to the screen that asked for it.
 */
public class ResultPbuf {

    public interface ResultPbufCallback {
        void result(Map<String, Integer> param);
    }
}
