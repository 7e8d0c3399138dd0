/*
 * encrypt and decrypt use the same cipher setup and key. encrypt outputs Base64 without line
 * breaks, and decrypt undoes that before decrypting. Neither throws.
 */
package com.jallenex.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// 本地通讯录手机号加密：AES/ECB，同一明文得到同一密文，便于按密文查找；读出时解密
public class AESCryptUtils {
	/**
	 * The key string's UTF-8 bytes are the raw AES key; its 16 ASCII characters give a 128-bit
	 * key.
	 */
	private static final String KEY = "jallenex.friends";

	public static String encrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
			byte[] data = cipher.doFinal(content.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including null input, gives an empty string.
			return "";
		}
	}

	// 读出时还原手机号；不是密文(或为空)时原样返回
	public static String decrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
			return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return content;
		}
	}
}
