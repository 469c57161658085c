/*
 * Encrypts and decrypts strings with triple DES (DESede), takes MD5 digests of bytes, strings,
 * streams and files, converts between bytes and hex, and builds random alphanumeric strings. The
 * hex helpers tie these together: desEncrypt and the MD5 methods return toHexString output, and
 * desDecrypt reads such text back through hexStringToByte. encryptLoginPass chains the rest. It
 * derives a key from random text and the current time, encrypts, then splices key pieces around
 * the ciphertext.
 */
package com.valdarix.common.utils;

import android.support.annotation.Keep;

import com.valdarix.common.UserAppEnv;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@Keep
public class EncryptUtil {

	/**
	 * With only the algorithm name given, mode and padding are the provider's defaults. The key
	 * bytes must have a length the provider accepts for DESede, such as 24, or init throws. The
	 * text is encoded as UTF-8 first.
	 */
	public static String desEncrypt(String plainText, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(DES_NAME);
		Key deskey = new SecretKeySpec(key, DES_NAME);
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		byte[] encryptData = cipher.doFinal(plainText.getBytes(BYTES_ENCODE));
		return toHexString(encryptData);
	}

	public static String desDecrypt(String encryptText, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(DES_NAME);
		Key deskey = new SecretKeySpec(key, DES_NAME);
		cipher.init(Cipher.DECRYPT_MODE, deskey);
		// Hex in either case parses, since parsing is base 16; the key must be the one desEncrypt
		// used.
		byte[] decryptData = cipher.doFinal(hexStringToByte(encryptText));
		return new String(decryptData, BYTES_ENCODE);
	}

	// 对一个byte数组求md5,返回md5 16进制字符串
	public static String getMd5(byte[] bytes) {
		try {
			final MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			return toHexString(algorithm.digest());
		} catch (Exception e) {
			// Checked exceptions from getInstance are rethrown unchecked, so callers need no
			// throws clause.
			throw new RuntimeException(e);
		}
	}

	// 获取文件的 的MD5 16进制字符串
	public static String getFileMD5String(String filename) throws Exception {
		File file = new File(filename);
		// A missing file yields an empty string, which a real digest never is, since MD5 hex is
		// always 32 characters.
		if (!file.exists())
			return "";
		FileInputStream in = new FileInputStream(file);
		String ret = getMD5String(in);
		in.close();
		return ret;
	}

	// 对流的内容求MD5
	public static String getMD5String(InputStream in) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		BufferedInputStream bis;
		// A caller's BufferedInputStream is used as is and left open; any other stream is wrapped,
		// and closing the wrapper at the end also closes that stream.
		if (in instanceof BufferedInputStream)
			bis = (BufferedInputStream) in;
		else
			bis = new BufferedInputStream(in);

		byte[] buffer = new byte[4096];
		int readCount;

		while ((readCount = bis.read(buffer)) > 0)
			md.update(buffer, 0, readCount);
		if (!(in instanceof BufferedInputStream))
			bis.close();
		return toHexString(md.digest());
	}

	public static String getMD5String(String str) throws Exception {
		return getMd5(str.getBytes(BYTES_ENCODE));
	}

	/**
	 * 把byte[]数组转换成十六进制字符串表示形式
	 *
	 * @param byteArrays
	 *            要转换的byte[]
	 * @return 十六进制字符串表示形式
	 */
	public static String toHexString(byte[] byteArrays) {
		StringBuffer hs = new StringBuffer();
		for (int n = 0; n < byteArrays.length; n++) {
			// Masking with 0xFF turns the signed byte into 0 to 255, so -1 gives "ff". One-digit
			// results such as "a" for 10 are padded to "0a", giving two characters per byte before
			// the final uppercase.
			String stmp = Integer.toHexString(byteArrays[n] & 0XFF);
			if (stmp.length() == 1) {
				hs.append("0" + stmp);
			} else {
				hs.append(stmp);
			}
		}
		return hs.toString().toUpperCase();
	}

	/**
	 * 把16进制字符串转换成字节数组
	 *
	 * @param hex
	 *            16进制字符串
	 * @return byte[]
	 */
	public static byte[] hexStringToByte(String hex) throws Exception {
		// Each pair of characters becomes one byte, so "0AFF" gives {0x0A, (byte) 0xFF}. An odd
		// last character is dropped, and a non-hex pair throws NumberFormatException.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) & 0XFF);
		}
		return result;
	}

	public static String getRandomString(int length) { // length表示生成字符串的长度
		Random rd = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = rd.nextInt();
			// The modulo gives values below 94, so a kept draw lies in 32 to 125. Only digits and
			// letters are appended; any other code repeats this position, so the result has
			// exactly length characters.
			int rdGet = Math.abs(number) % (126 - 32) + 32;// 取绝对值，防止出现负数，
			// 48~57为数字,65~90为A~Z,97~122为a~z
			if ((rdGet >= 48 && rdGet <= 57) || (rdGet >= 65 && rdGet <= 90) || (rdGet >= 97 && rdGet <= 122)) {
				sb.append((char) rdGet);
			} else {
				// 如果生成的数字不为数字和字母则退回重新执行一次
				i--;
			}
		}
		return sb.toString();
	}

	public static String encryptWithKey(String plainText, String desKey) throws Exception {
		// Keys longer than 24 characters are cut to 24, and shorter ones go to the cipher
		// unchanged; getBytes uses the platform charset.
		desKey = desKey.length() > 24 ? desKey.substring(0, 24) : desKey;
		return EncryptUtil.desEncrypt(plainText, desKey.getBytes());
	}

	public static String decryptWithKey(String encryptText, String desKey) throws Exception {
		desKey = desKey.length() > 24 ? desKey.substring(0, 24) : desKey;
		return EncryptUtil.desDecrypt(encryptText, desKey.getBytes());
	}

	public static String encryptLoginPass(String pass) throws Exception {
		String desKey = EncryptUtil.getRandomString(24);
		desKey = toHexString(desKey.getBytes());

		DateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		String s = format1.format((new Date()));

		String newKey = "";
		int posKey = 0, posTime = 0;
		// Alternates key and time segments: 1 hex char and 1 digit, then 3 and 3, 5 and 3, 7 and
		// 3, 9 and 3, 2 and 1, 4 and 3. That uses 31 of the 48 hex chars and all 17 timestamp
		// digits, giving 48 hex characters, which hexStringToByte makes a 24-byte key.
		for (int i = 0; i < keyPos.length; i++) {
			newKey += desKey.substring(posKey, posKey + keyPos[i]);
			posKey += keyPos[i];
			newKey += s.substring(posTime, posTime + timePos[i]);
			posTime += timePos[i];
		}

		String encPass = EncryptUtil.desEncrypt(pass, hexStringToByte(newKey));
		// Output is key chars 0–7, the first half of the hex ciphertext, key chars 8–15, the
		// second half, then key chars 16–47.
		return newKey.substring(0, 8) + encPass.substring(0, encPass.length() / 2) + newKey.substring(8, 16)
				+ encPass.substring(encPass.length() / 2) + newKey.substring(16);
	}

	/**
	 * Both arrays are read with the same index, so they must have equal length. timePos must sum
	 * to 17, the length of the timestamp pattern.
	 */
	private static byte[] keyPos = { 1, 3, 5, 7, 9, 2, 4 };
	private static byte[] timePos = { 1, 3, 3, 3, 3, 1, 3 };

	private static String DES_NAME = "DESede";
	private static String BYTES_ENCODE = "UTF-8";

	public static String DBT_DynamicEncrypt(String plainText) {
		String encPlain = null;
		try {
			// Any exception is printed, and the method then returns null instead of throwing.
			encPlain = TypeUtil.ObjectToString(UserAppEnv.getAppEnv().jniCall("3", plainText));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encPlain;
	}

	public static String DBT_EasyEncrypt(String xmlCode) {
		String encCode = null;
		try {
			// Same handling as DBT_DynamicEncrypt, with "5" as the first jniCall argument.
			encCode = TypeUtil.ObjectToString(UserAppEnv.getAppEnv().jniCall("5", xmlCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encCode;
	}
}
