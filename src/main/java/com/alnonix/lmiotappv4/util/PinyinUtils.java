/*
 * Converts items that expose text into PinyinItem records, then sorts or filters them. Each record
 * holds the pinyin of every character, a string of first letters and a sort initial. toPinyinItems
 * builds the records once. The filter methods then match a case-insensitive regex anywhere in the
 * initials, in the joined pinyin or in the original text. Comparable orders records by initial,
 * with '#' last, and then by text.
 */
package com.alnonix.lmiotappv4.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class PinyinUtils {

    /**
     * 要拼音化的原始数据
     */
    public interface TextSource {
        @NonNull
        String getText();
    }

    /**
     * Fields other than item are filled by toPinyinItem; a record made with the public constructor
     * alone leaves them null or zero.
     */
    public static class PinyinItem<T extends TextSource> implements Comparable<PinyinItem<T>> {
        char    firstChar; // 排序字段
        String  firstChars;
        String[] pinyins;
        public final T item;
        int totalLength;

        public PinyinItem(T item) {
            this.item = item;
        }

        int getSortKey() {
            // '#' maps to 91, one past 'Z' (90), so items without an initial sort after A to Z.
            // Other characters keep their own code, so digits (48 to 57) sort before letters.
            return '#' == firstChar ? 91 : firstChar;
        }

        @NonNull
        @Override
        public String toString() {
            return "firstChar -> " + firstChar + " | firstChars -> " + firstChars + " | pinyins -> " + Arrays.toString(pinyins) + " | " + item;
        }

        @Override
        public int compareTo(@NonNull PinyinItem o) {
            // Equal initials fall back to String.compareTo on the raw text, which compares by
            // UTF-16 code unit.
            final int result = getSortKey() - o.getSortKey();
            if (result == 0) {
                return this.item.getText().compareTo(o.item.getText());
            } else {
                return result;
            }
        }
    }

    public static <T extends TextSource> List<PinyinItem<T>> toPinyinItems(List<T> list) {
        if (list == null || list.isEmpty()) {
            return new ArrayList<>(0);
        }

        List<PinyinItem<T>> result = new ArrayList<>(list.size());
        for (T source : list) {
            result.add(toPinyinItem(source));
        }
        return result;
    }

    public static <T extends TextSource> List<PinyinItem<T>> filterByInitials(List<PinyinItem<T>> pinyinItems, String regex) {
        // An empty pattern returns an empty list, not every item.
        if (pinyinItems == null || pinyinItems.isEmpty() || TextUtils.isEmpty(regex)) {
            return new ArrayList<>(0);
        }

        List<PinyinItem<T>> result = new ArrayList<>();
        for (PinyinItem<T> pinyinItem : pinyinItems) {
            if (containsPattern(regex, pinyinItem.firstChars)) {
                result.add(pinyinItem);
            }
        }

        return result;
    }

    public static <T extends TextSource> List<PinyinItem<T>> filterByPinyin(List<PinyinItem<T>> pinyinItems, String regex) {
        if (pinyinItems == null || pinyinItems.isEmpty() || TextUtils.isEmpty(regex)) {
            return new ArrayList<>(0);
        }

        List<PinyinItem<T>> result = new ArrayList<>();
        for (PinyinItem<T> pinyinItem : pinyinItems) {
            // Joins the per-character pinyin with no separator, so a pattern can span syllables.
            StringBuilder builder = new StringBuilder();
            for (String s : pinyinItem.pinyins) {
                builder.append(s);
            }
            if (containsPattern(regex, builder.toString())) {
                result.add(pinyinItem);
            }
        }

        return result;
    }

    public static <T extends TextSource> List<PinyinItem<T>> filterByName(List<PinyinItem<T>> pinyinItems, String regex) {
        if (pinyinItems == null || pinyinItems.isEmpty() || TextUtils.isEmpty(regex)) {
            return new ArrayList<>(0);
        }

        List<PinyinItem<T>> result = new ArrayList<>();
        for (PinyinItem<T> pinyinItem : pinyinItems) {
            if (containsPattern(regex, pinyinItem.item.getText())) {
                result.add(pinyinItem);
            }
        }

        return result;
    }

    private static boolean containsPattern(String regex, String input) {
        // find() matches anywhere in the input, and a malformed regex makes compile throw
        // PatternSyntaxException.
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(input).find();
    }

    private static <T extends TextSource> PinyinItem<T> toPinyinItem(T source) {
        PinyinItem<T> item = new PinyinItem<>(source);
        // 获取每个字符的拼音
        String       text  = source.getText().trim();
        // The text is trimmed first, so whitespace-only text gives zero characters and getInitial
        // returns '#'.
        char[]       chars = text.toCharArray();
        String[]     pinyin   = new String[chars.length];
        StringBuilder  builder  = new StringBuilder();
        int          sum = 0;
        for (int i = 0, length = chars.length; i < length; i++) {
            char c = chars[i];
            pinyin[i] = com.github.promeg.pinyinhelper.Pinyin.toPinyin(c);
            // A character with empty pinyin adds itself to firstChars; any other character adds
            // the first letter of its pinyin.
            if (!TextUtils.isEmpty(pinyin[i])) {
                String p = pinyin[i];
                builder.append(p.charAt(0));
            } else {
                builder.append(c);
            }
            sum += pinyin[i].length();
        }
        item.pinyins = pinyin;
        item.firstChar = getInitial(pinyin);
        item.firstChars = builder.toString();
        item.totalLength = sum;
        return item;
    }

    private static char getInitial(String[] pinyin) {
        if (pinyin == null || pinyin.length == 0) {
            return '#';
        }
        // Takes the first character's pinyin and upper-cases its first letter to form the sort
        // initial.
        return toUpperAscii(pinyin[0].charAt(0));
    }

    private static char toUpperAscii(char c) {
        if (c >= 'a' && c <= 'z') {
            // ASCII lower and upper case differ by 32; for example 'b' (98) becomes 'B' (66). Any
            // other char is returned unchanged.
            return (char) (c - 32);
        }
        return c;
    }

}
