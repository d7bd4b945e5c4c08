/*
 * Static input checks: password length, mobile number pattern, and any character outside letters,
 * digits, CJK ideographs and space. Every check returns false for null.
 */
package com.lantator.www.library.android.common;

import java.util.regex.Pattern;

/**
 * 输入校验工具类
 */
public class CheckUtils {
    // 手机号: 11位数字, 1开头, 第二位3-9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    // 字母、数字、汉字和空格以外的字符
    private static final Pattern SPECIAL = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5 ]");

    /**
     * 密码长度6-20位
     */
    public static boolean checkPwd(String pwd) {
        // Length counts UTF-16 chars, so "abc123" (6) passes and a 21-char string fails.
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 20;
    }

    /**
     * 是否是手机号
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 是否含有特殊字符 (true: 含有)
     */
    public static boolean isConSpeCharacters(String text) {
        // find() rather than matches(): one disallowed character anywhere, as in "a_b", returns
        // true.
        return text != null && SPECIAL.matcher(text).find();
    }
}
