package com.drataro.sdk.common.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API payload cipher: AES/CBC with PKCS#5 padding under the first 16 bytes of SHA-256(key),
 * a random IV in front of the cipher text, the whole written as lower-case hex.
 */
public class SA2Enc {

	static SecretKeySpec secretKey(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, secretKey(key), new IvParameterSpec(iv));
		return cipher;
	}

	public static String encode(String data, String key) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));

		StringBuilder hex = new StringBuilder((iv.length + body.length) * 2);
		for (byte b : iv) hex.append(String.format("%02x", b));
		for (byte b : body) hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
