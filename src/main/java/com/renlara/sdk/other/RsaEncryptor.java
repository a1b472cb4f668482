/*
 * RSA-encrypts data of any length with a public key given as hex modulus and exponent: 53-byte
 * blocks are each encrypted with PKCS#1 padding and the results joined.
 */
package com.renlara.sdk.other;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥分段加密
 *
 */
public class RsaEncryptor {
	private static PublicKey buildPublicKey(final String hexModulus, final String hexExponent) throws Exception{
		BigInteger m = new BigInteger(hexModulus, 16);
		BigInteger e = new BigInteger(hexExponent, 16);
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
		return KeyFactory.getInstance("RSA").generatePublic(keySpec);
	}
	
	public static byte[] encrypt(byte[] data, final String hexModulus, final String hexExponent) throws Exception {
	    Cipher aCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    aCipher.init(Cipher.ENCRYPT_MODE, buildPublicKey(hexModulus, hexExponent));
	    int len = data.length;
	    byte[] crypted = null;
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    int i = 0;
	    // Padding takes 11 bytes per block, so 53 fits keys of 64 bytes or more. For example 120
	    // bytes become blocks of 53, 53 and 14; empty data skips the loop and gives an empty
	    // array.
	    final int BLOCK_SIZE = 53;
	    while (len - i*BLOCK_SIZE > 0){
	    	if (len - i*BLOCK_SIZE > BLOCK_SIZE){
	    		crypted = aCipher.doFinal(data, i*BLOCK_SIZE, BLOCK_SIZE);
	    	}
	    	else{
	    		crypted = aCipher.doFinal(data, i*BLOCK_SIZE, len - i*BLOCK_SIZE);
	    	}
	    	baos.write(crypted, 0, crypted.length);
	    	i++;
	    }
	    crypted = baos.toByteArray();
	    baos.close();
	    return crypted;
	}
}
