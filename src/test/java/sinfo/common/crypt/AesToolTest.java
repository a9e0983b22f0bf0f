/*
 * Runs AesTool's command line with a 32-hex-digit key given through -H: it encrypts a temporary
 * file, decrypts the result, and checks that the original bytes come back. It also checks that
 * encrypting the same file again gives different output.
 */
package sinfo.common.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AesToolTest {

	/**
	 * Provides a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void aFileEncryptedWithAHexKeyDecryptsBackWithIt() throws Exception {
		// The non-ASCII text adds multibyte UTF-8 sequences to the bytes that must survive the
		// round trip.
		byte[] plain = "USD/JPY 151.234, EUR/JPY 163.5 - 注文".getBytes(StandardCharsets.UTF_8);
		File in = dir.newFile("in.txt"), enc = new File(dir.getRoot(), "out.bin"), dec = new File(dir.getRoot(), "back.txt");
		Files.write(in.toPath(), plain);
		String key = "00112233445566778899aabbccddeeff";
		AesTool.main(new String[] { "-e", "-H", key, "-i", in.getPath(), "-o", enc.getPath() });
		AesTool.main(new String[] { "-d", "-H", key, "-i", enc.getPath(), "-o", dec.getPath() });
		byte[] encrypted = Files.readAllBytes(enc.toPath());
		assertFalse(Arrays.equals(plain, encrypted));
		// The same file under the same key encrypts differently each time (a new IV).
		AesTool.main(new String[] { "-e", "-H", key, "-i", in.getPath(), "-o", enc.getPath() });
		assertFalse(Arrays.equals(encrypted, Files.readAllBytes(enc.toPath())));
		// back.txt was decrypted from the first ciphertext, before out.bin was overwritten.
		assertArrayEquals(plain, Files.readAllBytes(dec.toPath()));
	}
}
