package sinfo.common.crypt;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with PKCS5 padding. Each encryption takes a new random IV and writes it before the
 * ciphertext; decryption reads it from there. The key length (16, 24 or 32 bytes) selects
 * AES-128/192/256.
 */
public class AesCrypt {

	public byte[] encrypt(byte[] in, int off, int len, byte[] key) {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] body = doFinal(Cipher.ENCRYPT_MODE, in, off, len, key, iv);
		byte[] out = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return out;
	}

	public byte[] decrypt(byte[] in, int off, int len, byte[] key) {
		byte[] iv = new byte[16];
		System.arraycopy(in, off, iv, 0, iv.length);
		return doFinal(Cipher.DECRYPT_MODE, in, off + iv.length, len - iv.length, key, iv);
	}

	private byte[] doFinal(int mode, byte[] in, int off, int len, byte[] key, byte[] iv) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(in, off, len);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("AES " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed", e);
		}
	}
}
