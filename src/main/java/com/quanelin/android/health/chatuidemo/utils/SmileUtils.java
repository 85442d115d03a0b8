package com.quanelin.android.health.chatuidemo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情：文字中的 [ee_N] 显示为图片 ee_N。ChatActivity 按字段名 ee_N 反射取文字，字段名不能改
 */
public class SmileUtils {

    /**
     * Each field's value must equal the EMOTICONS key for the same N, or text picked by field name
     * will not turn into an image.
     */
    public static final String ee_1 = "[ee_1]";
    public static final String ee_2 = "[ee_2]";
    public static final String ee_3 = "[ee_3]";
    public static final String ee_4 = "[ee_4]";
    public static final String ee_5 = "[ee_5]";
    public static final String ee_6 = "[ee_6]";
    public static final String ee_7 = "[ee_7]";
    public static final String ee_8 = "[ee_8]";
    public static final String ee_9 = "[ee_9]";
    public static final String ee_10 = "[ee_10]";
    public static final String ee_11 = "[ee_11]";
    public static final String ee_12 = "[ee_12]";
    public static final String ee_13 = "[ee_13]";
    public static final String ee_14 = "[ee_14]";
    public static final String ee_15 = "[ee_15]";
    public static final String ee_16 = "[ee_16]";
    public static final String ee_17 = "[ee_17]";
    public static final String ee_18 = "[ee_18]";
    public static final String ee_19 = "[ee_19]";
    public static final String ee_20 = "[ee_20]";
    public static final String ee_21 = "[ee_21]";
    public static final String ee_22 = "[ee_22]";
    public static final String ee_23 = "[ee_23]";
    public static final String ee_24 = "[ee_24]";
    public static final String ee_25 = "[ee_25]";
    public static final String ee_26 = "[ee_26]";
    public static final String ee_27 = "[ee_27]";
    public static final String ee_28 = "[ee_28]";
    public static final String ee_29 = "[ee_29]";
    public static final String ee_30 = "[ee_30]";
    public static final String ee_31 = "[ee_31]";
    public static final String ee_32 = "[ee_32]";
    public static final String ee_33 = "[ee_33]";
    public static final String ee_34 = "[ee_34]";
    public static final String ee_35 = "[ee_35]";

    /**
     * 表情文字 -> 图片名
     */
    private static final Map<String, String> EMOTICONS = new LinkedHashMap<>();

    static {
        // The bound 35 must match the ee_N fields above. A field added without raising it stays
        // plain text.
        for (int i = 1; i <= 35; i++) {
            EMOTICONS.put("[ee_" + i + "]", "ee_" + i);
        }
    }

    /**
     * Takes the bracketed text, e.g. [ee_3], not the image name ee_3.
     */
    public static boolean containsKey(String key) {
        return EMOTICONS.containsKey(key);
    }

    /**
     * 把文字中的表情换成图片
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Offsets in str and in spannable are the same, so indexes found in str can be used for
        // the spans.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        String str = text.toString();
        for (Map.Entry<String, String> entry : EMOTICONS.entrySet()) {
            // An entry whose drawable is missing is skipped and its text stays as typed.
            int resId = context.getResources().getIdentifier(entry.getValue(), "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            // Each search starts at the end of the last match, so matches never overlap. [ee_1]
            // cannot match inside [ee_10] because the closing bracket differs.
            int start = str.indexOf(entry.getKey());
            while (start >= 0) {
                int end = start + entry.getKey().length();
                spannable.setSpan(new ImageSpan(context, resId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = str.indexOf(entry.getKey(), end);
            }
        }
        return spannable;
    }
}
