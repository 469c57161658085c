/*
 * Turns a string into the reversed Base64 of its UTF-8 bytes and back: decoding reverses the
 * string before Base64-decoding it. Both methods return null when any step throws, including on
 * null input.
 */
package com.valdarix.jh.utils;

import com.valdarix.common.utils.AESCrypt;
import com.valdarix.common.utils.CommonUtil;

public class EncodeUtil {
    public static String getBase64Encode(String str) {
        String returnStr = null;
        try {
            returnStr = CommonUtil.getReverseString(AESCrypt.base64Encode(str.getBytes("UTF-8")));
        }catch(Exception e){
        }

        return returnStr;
    }
    public static String getBase64Decode(String str) {
        String returnStr = null;
        try {
            returnStr = new String(AESCrypt.base64Decode(CommonUtil.getReverseString(str)),"UTF-8");
        }catch(Exception e){
        }
        return returnStr;
    }
}
