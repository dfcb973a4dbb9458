/*
 * A key comes from genarateRandomKeyWithBase64, and the same text is passed to
 * encryptWithKeyBase64. A decrypting side takes the first 16 decoded bytes as the IV and the rest
 * as cipher text.
 */
package com.zaltarex.encrypt;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a one-time random key: AES/CBC/PKCS5Padding, 128-bit key, a random IV put in front of the
 * cipher text. Keys and results travel as Base64 text.
 */
public class AES {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * 生成随机AES密钥（Base64）
	 */
	public static String genarateRandomKeyWithBase64() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128, new SecureRandom());
		// NO_WRAP keeps the Base64 text on a single line.
		return Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
	}

	/**
	 * 用Base64密钥加密UTF-8文本，返回 Base64(IV + 密文)
	 */
	public static String encryptWithKeyBase64(String data, String keyBase64) throws Exception {
		// 16 bytes is the AES block size, which is the IV length CBC needs; a fresh IV is drawn on
		// every call.
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The decoded key must be 16, 24 or 32 bytes long, otherwise init throws
		// InvalidKeyException.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(keyBase64, Base64.DEFAULT), "AES"),
				new IvParameterSpec(iv));
		// PKCS5 padding always adds 1 to 16 bytes, so 5 bytes of text give 16 bytes of cipher text
		// and 32 bytes once the IV is prefixed.
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
