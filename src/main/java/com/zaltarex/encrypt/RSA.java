/*
 * encrypt parses the Base64 public key with getPublicKey and encrypts the whole UTF-8 text as one
 * block, returning Base64 on a single line.
 */
package com.zaltarex.encrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA public-key encryption (RSA/ECB/PKCS1Padding); keys are X.509 (SubjectPublicKeyInfo) in Base64.
 */
public class RSA {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * 由Base64文本得到公钥
	 */
	public static PublicKey getPublicKey(String keyBase64) throws Exception {
		byte[] encoded = Base64.decode(keyBase64, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	/**
	 * 用Base64公钥加密UTF-8文本，返回Base64密文
	 */
	public static String encrypt(String data, String publicKeyBase64) throws Exception {
		// PKCS#1 v1.5 padding takes 11 bytes, so with a 2048-bit key at most 245 bytes of text
		// fit; longer input makes doFinal throw.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKeyBase64));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
