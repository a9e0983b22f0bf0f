/*
 * Encrypts or decrypts a slice of a byte array through javax.crypto, turning every checked crypto
 * failure into a RuntimeException.
 */
package sinfo.common.crypt;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with PKCS5 padding and a zero IV. The key length (16, 24 or 32 bytes) selects
 * AES-128/192/256.
 */
public class AesCrypt {

	public byte[] encrypt(byte[] in, int off, int len, byte[] key) {
		return doFinal(Cipher.ENCRYPT_MODE, in, off, len, key);
	}

	public byte[] decrypt(byte[] in, int off, int len, byte[] key) {
		return doFinal(Cipher.DECRYPT_MODE, in, off, len, key);
	}

	private byte[] doFinal(int mode, byte[] in, int off, int len, byte[] key) {
		try {
			// A new Cipher on each call, so no cipher state carries over between calls.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			// Encrypted output is padded to a multiple of 16: 20 input bytes give 32, and 16 also
			// give 32. A key of another length, or bad padding on decrypt, ends in the
			// RuntimeException below.
			return cipher.doFinal(in, off, len);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("AES " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed", e);
		}
	}
}
