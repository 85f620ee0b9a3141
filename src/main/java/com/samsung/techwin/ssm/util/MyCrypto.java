package com.samsung.techwin.ssm.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Login password cipher, request signature and IP encoding used by the web API. */
public class MyCrypto {

	/** AES/ECB/PKCS5Padding with the first 16 bytes of SHA-256(key); Base64 output. */
	public static String encrypt(String key, String plain) {
		try {
			byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** "192.168.1.5" -> "3232235781" (the dotted quad as an unsigned 32-bit number). */
	public static String convertStringToDec(String ip) {
		long value = 0;
		for (String part : ip.trim().split("\\.")) {
			value = (value << 8) | (Long.parseLong(part) & 0xff);
		}
		return String.valueOf(value);
	}

	/** HmacSHA256 of data keyed with key, Base64 output. */
	public static String encryptByHmacSHA256(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
