/*
 * Holds, in the nested ABBBind class, a JSON object whose keys are four-digit strings, each mapped
 * to a list of strings.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.mc;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ABB {
    public static class ABBBind{
        /**
         * Keys not listed here are ignored on read, and a listed key that is absent leaves its
         * list null.
         */
        @SerializedName("0002")
        private List<String> cluster0002;
        @SerializedName("0004")
        private List<String> cluster0004;
        @SerializedName("0203")
        private List<String> cluster0203;
        @SerializedName("0300")
        private List<String> cluster0300;

        public List<String> get$0002() {
            return cluster0002;
        }

        public List<String> get$0004() {
            return cluster0004;
        }

        public List<String> get$0203() {
            return cluster0203;
        }

        public List<String> get$0300() {
            return cluster0300;
        }

        public void set$0002(List<String> cluster0002) {
            this.cluster0002 = cluster0002;
        }

        public void set$0004(List<String> cluster0004) {
            this.cluster0004 = cluster0004;
        }

        public void set$0203(List<String> cluster0203) {
            this.cluster0203 = cluster0203;
        }

        public void set$0300(List<String> cluster0300) {
            this.cluster0300 = cluster0300;
        }
    }
}
