/*
 * Loads the JSON asset valdarix.config once into a static map and serves its entries as strings.
 * init must have run, with the application available, before getValue can return anything other
 * than null.
 */
package com.valdarix.common;

import android.support.annotation.Keep;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * AppidS存放
 */
@Keep
public class DBTConstant {

    private static final String TAG = "DBT-Constant";

    public static final String SDK_VERSION="1.0.31";

    private static Map<String, Object> constantCacheMap;

    public static void init() {
        constantCacheMap = paresConstantJson();
    }

    /**
     * Returns null for an unknown key or an unset map. Values go through toString, and Gson parses
     * JSON numbers into an untyped Map as Double, so 5 comes back as "5.0".
     */
    public static String getValue(String key) {
        if (constantCacheMap != null) {
            return constantCacheMap.get(key) != null ? constantCacheMap.get(key).toString() : null;
        } else {
            UserApp.LogE(TAG, "配置文件出错");
        }
        return null;
    }

    private static Map<String, Object> paresConstantJson() {
        Map<String, Object> valueMap = null;
        try {
            InputStream is = UserApp.curApp().getAssets().open("valdarix.config");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufReader = new BufferedReader(isr);
            String line = "";
            StringBuffer result = new StringBuffer();

            // Lines are joined without separators, which keeps JSON valid because line breaks
            // there are only whitespace between tokens.
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
            }
            bufReader.close();

            // Any read or parse failure is logged and leaves the returned map null.
            valueMap = new Gson().fromJson(result.toString(), Map.class);
        } catch (Exception e) {
            UserApp.LogE(TAG, "配置文件解析失败, 检查是否没有配置:" + e.getMessage());
        }
        return valueMap;
    }
}
