package com.dranorex.android.aplib.tools;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric text encryption: AES-128/GCM with a key derived from the key string (SHA-256) and a
 * random IV placed before the cipher text; the whole is Base64 text. The GCM tag makes a wrong
 * key or damaged text fail.
 */
public class VLLCrypto {

	/**
	 * 12 bytes is the usual GCM IV length. decrypt reads exactly this many bytes from the front.
	 */
	private static final int IV_LENGTH = 12;

	public static String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV on each call, so the same text encrypts differently every time. GCM
		// requires that an IV never repeats under one key.
		new SecureRandom().nextBytes(iv);

		byte[] body = _cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * Throws on a wrong key or damaged text.
	 */
	public static String decrypt(String key, String text) throws Exception {
		byte[] in = Base64.decode(text.trim(), Base64.NO_WRAP);
		// Even empty text encrypts to 12 IV bytes plus a 16-byte tag, so 12 bytes or fewer can
		// never be valid.
		if (in.length <= IV_LENGTH) throw new IllegalArgumentException("Encrypted text too short.");

		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(in, 0, iv, 0, IV_LENGTH);
		return new String(_cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}

	private static Cipher _cipher(int mode, String key, byte[] iv) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// Only the first 16 of the 32 digest bytes are used, which gives an AES-128 key. 128 is
		// the tag length in bits.
		cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
