package com.drataro.sdk.common.security;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Reverses SA2Enc. Returns null for text that is not hex of at least an IV and one block; a wrong
 * key throws.
 */
public class SA2Dec {

	public static String decrypt(String data, String key) throws Exception {
		if (data == null || data.length() < 64 || data.length() % 32 != 0 || !data.matches("[0-9a-f]+")) {
			return null;
		}
		byte[] bytes = new byte[data.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
		}
		byte[] iv = Arrays.copyOfRange(bytes, 0, 16);
		byte[] plain = SA2Enc.cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(bytes, 16, bytes.length - 16);
		return new String(plain, StandardCharsets.UTF_8);
	}
}
