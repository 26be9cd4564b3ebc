/*
 * Encrypts text to bytes, and decrypts hex in either letter case back to bytes, using AES in CBC
 * mode with PKCS5 padding. bytesToHex turns encrypt's output into the hex that decrypt accepts.
 */
package com.obvania.stayintouch4;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with the app's own fixed key and IV. Text travels as lower case hex.
 */
public class MCrypt {
	static final String TAG = "MCrypt";

	private static final String KEY = "sT4y1nT0uchK3y16";
	private static final String IV = "gR4ndM4v3ct0r016";

	private static void Logd(String s) {
	}

	/**
	 * A new Cipher is built for each call, so calls share no cipher state.
	 */
	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}

	public byte[] encrypt(String text) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
	}

	// throws for anything that is not hex of this cipher
	public byte[] decrypt(String hex) throws Exception {
		// Trims, then demands a non-empty, even count of hex digits; "ab1" or "" fails here with
		// IllegalArgumentException.
		hex = hex.trim();
		if (!hex.matches("([0-9a-fA-F]{2})+"))
			throw new IllegalArgumentException("not hex");
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		// Data whose length is not a whole number of AES blocks, or whose padding is wrong, makes
		// doFinal throw.
		return cipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder s = new StringBuilder();
		for (byte b : data)
			s.append(String.format("%02x", b));
		return s.toString();
	}
}
