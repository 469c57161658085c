/*
 * Decrypts Base64 text that was encrypted with AES in CBC mode with PKCS5 padding, and returns the
 * UTF-8 plaintext or null on any failure. It also turns byte arrays into UTF-8 strings and strings
 * back into UTF-8 bytes.
 */
package com.valdarix.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * base64Encode/base64Decode hand their input back unchanged (UTF-8 bytes and String); they decode nothing.
 */
public class AESCrypt {

	/**
	 * AES/CBC/PKCS5Padding 解密Base64密文，key和iv按UTF-8取字节，失败返回null
	 */
	public static String decrypt(String data, String key, String iv) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The key and the IV are the UTF-8 bytes of the strings. The key must come to 16, 24
			// or 32 bytes and the IV to 16, or init throws and null is returned.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(iv.getBytes("UTF-8")));
			// Bad Base64, a padding failure after decryption and a null key or iv all end in the
			// catch below.
			byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static String base64Encode(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	public static byte[] base64Decode(String data) {
		return data.getBytes(StandardCharsets.UTF_8);
	}
}
