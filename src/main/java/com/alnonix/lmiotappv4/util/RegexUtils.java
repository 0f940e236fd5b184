/*
 * Regex checks that return false for null or empty text before requiring the whole text to match
 * the pattern.
 */
package com.alnonix.lmiotappv4.util;

/**
 * <p>
 * 常用的正则工具类
 * </p>
 */
public class RegexUtils {
    /**
     * 手机号
     */
    public static boolean isPhoneNumber(CharSequence text) {
        // True only for 11 ASCII digits where the first is 1; a leading '+' or a space fails.
        return matchesPattern("^[1]\\d{10}$", text);
    }

    /**
     * 数字及大小写字母及汉字
     */
    public static boolean isWordText(CharSequence text) {
        // Pattern.matches needs the whole text to match, so the missing '$' makes no difference.
        // Empty text is rejected before the '*' could accept it.
        return matchesPattern("^[\\w\\u4e00-\\u9fa5]*", text);
    }

    /**
     * 正则
     */
    public static boolean matchesPattern(String pattern, CharSequence text) {
        return (text != null && text.length() > 0 && java.util.regex.Pattern.matches(pattern, text));
    }
}
