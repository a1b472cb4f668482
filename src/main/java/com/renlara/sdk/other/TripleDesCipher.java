/*
 * Encrypts and decrypts with 3DES in CBC mode with PKCS7 padding, using a key and IV kept on the
 * instance; setKeyAndIv must be called before encrypt or decrypt.
 */
package com.renlara.sdk.other;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES 算法加密 类
 *
 */
public class TripleDesCipher {
	private Key key;
	private IvParameterSpec iv;
	
	public void setKeyAndIv(final byte[] key, final byte[] iv) throws Exception{
		// DESedeKeySpec needs at least 24 key bytes and throws if fewer are given.
		DESedeKeySpec keySpec = new DESedeKeySpec(key);
		this.key = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
		this.iv = new IvParameterSpec(iv);
	}
	
	public  byte[] encrypt(final byte[] plainData) throws Exception{
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		return cipher.doFinal(plainData);
	}
	
	public byte[] decrypt(final byte[] encryptedData) throws Exception{
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS7PADDING");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		return cipher.doFinal(encryptedData);
	}
}
