package com.alnonix.lmiotappv4.bean;

import java.util.List;

/**
 * A speech recognizer result: sn is the packet's sequence number, ws the recognized segments,
 * each with its candidate words (cw), each word's text in w.
 */
public class VoiceResult {
    private int sn;
    private boolean ls;
    private List<Ws> ws;

    public int getSn() {
        return sn;
    }

    public boolean isLs() {
        return ls;
    }

    public List<Ws> getWs() {
        return ws;
    }

    public static class Ws {
        private int bg;
        private List<Cw> cw;

        public int getBg() {
            return bg;
        }

        public List<Cw> getCw() {
            return cw;
        }

        public static class Cw {
            private String w;
            private double sc;

            public String getW() {
                return w;
            }

            public double getSc() {
                return sc;
            }
        }
    }
}
