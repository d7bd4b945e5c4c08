/*
 * Opens a screen from a link type and a data string of the form "key=value&key=value". getDataMap
 * parses the string into a map first; type 1 opens ClassActivity for a class code, and type 2
 * opens a zone screen chosen by the zone type. Any other type, or a missing required key, starts
 * nothing.
 */
package com.lantator.www.buyer.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lantator.www.buyer.android.activity.ClassActivity;
import com.lantator.www.buyer.android.activity.WebViewActivity;
import com.lantator.www.buyer.android.activity.ZoneJSActivity;
import com.lantator.www.buyer.android.fragment.ClassFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页跳转工具类
 */
public class JumpUtils {

    /**
     * 根据Link类型和Link数据进行跳转
     * <p>Link类型1：跳转到指定分类页面，参考分类页面实现跳转
     * <p>Link类型2：跳转到指定专区
     */
    public static void jump(Activity activity, Integer linkType, String linkData) {
        Intent intent = null;
        // A null linkType does nothing.
        if (linkType != null) {
            Map<String, Object> mapData = getDataMap(linkData);

            if (linkType == 1) {
                intent = new Intent(activity, ClassActivity.class);
                intent.setAction(ClassFragment.class.getSimpleName());
                Object classCode = mapData.get("classCode");
                if (classCode == null) {
                    // Returns without starting anything when classCode is missing, for example
                    // with linkData "x=1".
                    return;
                }
                intent.putExtra("classCode", classCode.toString());

            } else if (linkType == 2) {
                Object zone = mapData.get("zoneType");
                if (zone == null) {
                    return;
                }
                // A non-numeric zoneType such as "abc" makes Integer.valueOf throw
                // NumberFormatException, and nothing here catches it.
                Integer zoneType = Integer.valueOf(zone.toString());

                //专区类型4、5使用JS页面展示
                if (zoneType == 5 || zoneType == 4) {
                    intent = new Intent(activity, ZoneJSActivity.class);
                    intent.putExtra("type_agreement", zoneType);
                } else {
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("type_agreement", zoneType);
                }

            }
            // The intent stays null for link types other than 1 and 2.
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 从linkData中获取数据Map
     */
    private static Map<String, Object> getDataMap(String linkData) {
        Map<String, Object> mapData = new HashMap<>();
        if (!TextUtils.isEmpty(linkData)) {
            // Each piece is kept only if splitting on '=' gives exactly two parts:
            // "classCode=12&x&a=b=c" yields {classCode: "12"}. Values stay strings, and a later
            // duplicate key overwrites an earlier one.
            String[] datas = linkData.split("&");
            for (String data : datas) {
                String[] dataKeyValue = data.split("=");
                if (dataKeyValue.length == 2) {
                    mapData.put(dataKeyValue[0], dataKeyValue[1]);
                }
            }
        }
        return mapData;
    }

}
