/*
 * Keeps a list of search strings for each preference key, oldest first, stored as one JSON array
 * string through PreferenceUtils. getHistory decodes the list, addHistory reads it, moves or
 * appends the entry, trims it to 15 and writes it back, and clearHistory removes the key.
 */
package com.lantator.www.buyer.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantator.www.library.android.common.PreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录
 */
public class HistoryUtils {

    /***
     * 获取指定Key的历史记录数据集合
     */
    public static List<String> getHistory(Context context, String key) {
        List<String> history = null;
        String historyString = PreferenceUtils.getStringPref(context, key, null);
        // An absent or empty preference yields null rather than an empty list, so callers must
        // handle null.
        if (!TextUtils.isEmpty(historyString)) {
            Gson gson = new Gson();
            // The TypeToken captures the generic List<String> type so Gson builds a list of
            // strings.
            Type type = new TypeToken<List<String>>() {
            }.getType();
            history = gson.fromJson(historyString, type);
        }

        return history;
    }

    /***
     * 新增历史记录数据
     * @param data 需要保存的记录数据
     */
    public static void addHistory(Context context, String data, String key) {
        if (!TextUtils.isEmpty(data)) {
            List<String> list = getHistory(context, key);
            if (list == null) {
                list = new ArrayList<>();
            }
            Logger.d("搜索历史记录数据：" + new Gson().toJson(list));
            // Ends as the last matching position; because every add removes an earlier copy, at
            // most one match is expected.
            int index = -1;
            // 检索是否存在当前记录，如果存在记下位置
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(data)) {
                    index = i;
                }
            }
            // 如果存在记录，则移除
            if (index >= 0) {
                // Removal is by value, so a repeated entry moves to the end: adding b to [a, b, c]
                // gives [a, c, b].
                list.remove(list.get(index));
            }
            // 添加当前新的元素到最后的位置
            list.add(data);
            // 如果搜索的记录数量大于15，则移除之前第一条添加的记录
            if (list.size() > 15) {
                // One entry is dropped per call, the oldest at index 0, which keeps the list at 15
                // when it held at most 15 before the add.
                list.remove(0);
            }
            Logger.d("搜索历史记录数据后：" + new Gson().toJson(list));
            PreferenceUtils.setStringPref(context, key, new Gson().toJson(list));
        }
    }

    /**
     * 清空指定Key的历史记录
     */
    public static void clearHistory(Context context, String key) {
        PreferenceUtils.removePref(context, key);
    }

}
