/*
 * Encodes text as UTF-8 bytes and Base64, then reverses the string. Decoding reverses first, then
 * Base64-decodes. Any exception, including one from null input, yields null.
 */
package com.valdarix.api.utils;

import com.valdarix.common.utils.AESCrypt;
import com.valdarix.common.utils.CommonUtil;

/**
 * Base64编解码（结果字符串反转）
 */
public class EncodeUtil {

    public static String getBase64Encode(String string) {
        String result = null;
        try {
            result = CommonUtil.getReverseString(AESCrypt.base64Encode(string.getBytes("UTF-8")));
        } catch (Exception e) {
        }
        return result;
    }

    public static String getBase64Decode(String string) {
        String result = null;
        try {
            result = new String(AESCrypt.base64Decode(CommonUtil.getReverseString(string)), "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }
}
