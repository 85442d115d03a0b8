/*
 * Static checks of user-entered strings against fixed regular expressions, plus
 * limitDecimalDigits, which attaches a watcher that trims an EditText's numeric input as it is
 * typed. Apart from isEmptyOrNull, the checks pass their argument straight to a Matcher, so a null
 * argument throws.
 */
package com.quanelin.android.health.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringValidator {


    /**
     * Empty, or the text "null" in any case.
     */
    public static boolean isEmptyOrNull(String str) {
        // toLowerCase makes "NULL" and "Null" count as empty, but " null" with a leading space
        // does not.
        return str == null || "".equals(str) || str.length() == 0 || "null".equals(str.toLowerCase());
    }


    public static boolean isMobileNumber(String mobiles) {

        // Exactly 11 digits starting with 13 through 19, e.g. "13812345678" passes and
        // "12812345678" fails.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(mobiles);
        return m.matches();

    }

    public static boolean isAlphaNumericChinese(String str) {
        // At least one character is required; underscores pass, and Chinese means the range U+4E00
        // to U+9FA5.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA5a-zA-Z0-9_]+$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        return m.matches();


    }

    public static boolean isIdCardNumber(String str) {
        // matches() requires the whole string to be 15 or 18 characters: all digits except the
        // last, which may also be a letter.
        Pattern p = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        return m.matches();

    }


    public static boolean isLetterChineseOrSpace(String str) {
        // A string made only of spaces passes.
        Pattern p = Pattern.compile("^([A-Za-z]|[\u4E00-\u9FA5]| )+$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        return m.matches();
    }


    public static boolean startsWithLetter(String str) {
        // find() with ^ checks only the first character, e.g. "a1!" passes and "1a" fails.
        Pattern p = Pattern.compile("^[A-Za-z]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        return m.find();

    }


    public static boolean isDoubleByteChar(char c) {

        String str = "" + c;
        // True for any character above U+00FF, not only Chinese characters.
        Pattern p = Pattern.compile("^[^\\x00-\\xff]$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        return m.matches();

    }


    public static boolean isLettersOrSpaces(String str) {
        Pattern p = Pattern.compile("^([A-Za-z ])+$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        return m.matches();

    }

    public static boolean isChineseOrSpaces(String str) {
        Pattern p = Pattern.compile("^([\u4E00-\u9FA5 ])+$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        return m.matches();

    }

    public static boolean isEmailAddress(String str) {

        String regext = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regext, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        return m.matches();
    }


    public static void limitDecimalDigits(EditText et, final int ndigit) {

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Each deletion below edits the Editable and runs this watcher again, so an
                // over-long value is trimmed one character per pass until it fits.
                int pos = str.indexOf(".");
                int zeropos = str.indexOf("0");
                int zeropointpos = str.indexOf("0.");
                // Drops a leading zero that is not followed by a point, e.g. "05" becomes "5" and
                // "00.5" becomes "0.5".
                if (zeropos == 0 && str.length() >= 2 && zeropointpos != 0) {
                    s.delete(0, 1);
                    return;
                }
                if (pos == 0) {
                    // A leading point is removed, so ".5" becomes "5".
                    s.delete(0, 1);
                } else if (pos > 0) {

                    // Any value other than 2 allows one decimal place.
                    if (ndigit == 2) {
                        int ln = str.length() - pos - 1;
                        if (ln > 2) {
                            // With "1.234", pos = 1 and ln = 3, so the character at 4 is deleted,
                            // giving "1.23".
                            s.delete(pos + 3, pos + 4);
                        }

                    } else {
                        int ln = str.length() - pos - 1;
                        if (ln > 1) {
                            s.delete(pos + 2, pos + 3);
                        }
                    }

                }
            }
        });

    }


}
