/*
 * Encrypts and decrypts byte arrays with AES in CBC mode under a 256-bit key derived from a text
 * passphrase. setKey must run before encrypt or decrypt. Both directions share that key and one
 * fixed 16-byte IV, which is built once for each instance.
 */
package com.renlara.sdk.other;

import android.util.Log;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	private static String transformation = "AES/CBC/PKCS7Padding";

	private SecretKeySpec secretKey;

	private AlgorithmParameterSpec ivSpec = createZeroIv();

	/**
	 * Returns null after logging if the provider lacks this transformation; encrypt and decrypt
	 * then fail with a NullPointerException when they call init.
	 */
	private Cipher createCipher() {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(transformation);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "getCipher():", e);
		}
		return cipher;
	}

	private AlgorithmParameterSpec createZeroIv() {
		byte[] iv = new byte[16];
		return new IvParameterSpec(iv);
	}

	public void setKey(String key) throws Exception {
		// 密钥数组
		byte[] keyData = new byte[32];
		// SHA-256 always yields 32 bytes, so the whole digest fills keyData and the resulting key
		// is AES-256.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(key.getBytes("UTF-8"));
		System.arraycopy(md.digest(), 0, keyData, 0, keyData.length);
		secretKey = new SecretKeySpec(keyData, "AES");
	}

	/**
	 * A new Cipher is created for each call, so encrypt and decrypt share no cipher state between
	 * calls.
	 */
	public byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = createCipher();
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
		return cipher.doFinal(data);
	}

	public byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = createCipher();
		cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
		return cipher.doFinal(data);
	}

}
