package com.taltatro.camerasdk.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A camera's CGI reply, as text of "var name=value;" lines (or name=value pairs joined by '&').
 * parse gives every field; the callback gets the fields whose value is a whole number, such as
 * "ircut" from get_camera_params.cgi.
 */
public class ResultPbuf {

    public interface ResultPbufCallback {
        void result(Map<String, Integer> param);
    }

    /**
     * All fields of the reply in order of appearance; quotes around a value are dropped.
     */
    public static Map<String, String> parse(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null) return fields;
        for (String part : text.split("[;&\r\n]")) {
            String item = part.trim();
            if (item.startsWith("var ")) item = item.substring(4).trim();
            int eq = item.indexOf('=');
            if (eq <= 0) continue;
            String value = item.substring(eq + 1).trim();
            if (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"")
                    || value.startsWith("'") && value.endsWith("'"))) {
                value = value.substring(1, value.length() - 1);
            }
            fields.put(item.substring(0, eq).trim(), value);
        }
        return fields;
    }

    /**
     * The fields of the reply that hold whole numbers.
     */
    public static Map<String, Integer> parseInts(String text) {
        Map<String, Integer> ints = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : parse(text).entrySet()) {
            try {
                ints.put(field.getKey(), Integer.parseInt(field.getValue()));
            } catch (NumberFormatException ignore) {
                // not a number: only in parse()
            }
        }
        return ints;
    }
}
