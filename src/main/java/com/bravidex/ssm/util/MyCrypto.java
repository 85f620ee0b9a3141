package com.bravidex.ssm.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored login ID and password: AES/ECB/PKCS5Padding, key = first 16 bytes of
 * SHA-256(seed), Base64 text (no line breaks).
 */
public class MyCrypto {

	private static byte[] run(int mode, String seed, byte[] data) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	public static String encrypt(String seed, String plain) {
		try {
			return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, seed, plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns "" for null, empty or undecryptable text.
	 */
	public static String decrypt(String seed, String text) {
		if (text == null || text.length() == 0)
			return "";
		try {
			return new String(run(Cipher.DECRYPT_MODE, seed, Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
