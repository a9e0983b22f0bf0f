/*
 * Command-line AES tool: main reads flags into local settings and checks that a mode, an input
 * file and a key were all given. It then builds a zero-padded key sized by the chosen variant,
 * passes the whole input file to AesCrypt, and writes the result. Any usage or I/O error prints a
 * message and exits with status 1. readFile loads the input into one buffer, and writeFile sends
 * the output to a file or, when -o is absent, to standard output.
 */
package sinfo.common.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sinfo.common.util.StringUtil;

public class AesTool {
	/**
	 * Option codes kept in option; in this class they only choose the key length (16, 24 or 32
	 * bytes).
	 */
	public static final String AES_128_CBC = "1";
	public static final String AES_192_CBC = "2";
	public static final String AES_256_CBC = "3";

	public static void main(String[] args) {
		boolean isEncrypt = false;
		boolean isDecrypt = false;
		String inputFileName = null;
		String outputFileName = null;
		boolean isHexKeyString = false;
		String keyString = null;
		String option = AES_128_CBC;
		int i = 0;
		// Flags are read left to right, so a later -e/-d, -H/-k or -1/-2/-3 overrides an earlier
		// one; unrecognised arguments are skipped without error.
		while (i < args.length) {
			if (args[i].equals("-H")) {
				i++;
				if (i < args.length) {
					keyString = args[i];
					isHexKeyString = true;
				} else {
					System.err.println("ERROR: no parameter for -H");
					System.exit(1);
				}
			} else if (args[i].equals("-k")) {
				i++;
				if (i < args.length) {
					keyString = args[i];
					isHexKeyString = false;
				} else {
					System.err.println("ERROR: no parameter for -k");
					System.exit(1);
				}
			} else if (args[i].equals("-e")) {
				isEncrypt = true;
				isDecrypt = false;
			} else if (args[i].equals("-d")) {
				isDecrypt = true;
				isEncrypt = false;
			} else if (args[i].equals("-1")) {
				option = AES_128_CBC;
			} else if (args[i].equals("-2")) {
				option = AES_192_CBC;
			} else if (args[i].equals("-3")) {
				option = AES_256_CBC;
			} else if (args[i].equals("-i")) {
				i++;
				if (i < args.length) {
					inputFileName = args[i];
				} else {
					System.err.println("ERROR: no parameter for -i");
					System.exit(1);
				}
			} else if (args[i].equals("-o")) {
				i++;
				if (i < args.length) {
					outputFileName = args[i];
				} else {
					System.err.println("ERROR: no parameter for -o");
					System.exit(1);
				}
			} else if (args[i].equals("-h")) {
				usage();
				System.exit(0);
			}
			i++;
		}

		if (!isEncrypt && !isDecrypt) {
			System.err.println("Please specify whether to encrypt or decrypt through -e or -d");
			System.exit(1);
		}
		if (inputFileName == null) {
			System.err.println("Please specify input file through -i");
			System.exit(1);
		}
		if (keyString == null) {
			System.err.println("Please specify key by -H -k");
			System.exit(1);
		}
		// Key size follows option; any value other than the 256 or 192 codes falls back to 16
		// bytes.
		byte[] keyBytes;
		if (option.equals(AES_256_CBC)) {
			keyBytes = new byte[32];
		} else if (option.equals(AES_192_CBC)) {
			keyBytes = new byte[24];
		} else {
			keyBytes = new byte[16];
		}

		for (i = 0; i < keyBytes.length; i++) {
			keyBytes[i] = 0;
		}
		// Keys shorter than the array are padded with zero bytes: with -1 and -k abc the key is
		// the three bytes of "abc" followed by 13 zeros.
		if (isHexKeyString) {
			// Two hex characters make one byte, so -3 accepts up to 64 characters; the parsed
			// count must equal half the string length, e.g. 0a0b must yield 2.
			if (keyString.length() > keyBytes.length * 2) {
				System.err.println("key is too long");
				System.exit(1);
			}
			int len = StringUtil.parseHexString(keyString, keyBytes, 0);
			if (len != keyString.length() / 2) {
				System.err.println("invalid HEX string: " + keyString);
				System.exit(1);
			}
		} else {
			// The plain key is encoded with the platform default charset, so its byte length, not
			// its character count, is checked against the key size.
			byte[] tmpKeyBytes = keyString.getBytes();
			if (tmpKeyBytes.length > keyBytes.length) {
				System.err.println("key is too long");
				System.exit(1);
			}
			System.arraycopy(tmpKeyBytes, 0, keyBytes, 0, tmpKeyBytes.length);
		}

		byte[] inbuf = null;
		try {
			inbuf = readFile(inputFileName);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}

		AesCrypt aes = new AesCrypt();
		byte[] retbuf = null;

		// The whole buffer is passed from offset 0; exactly one branch runs because the checks
		// above require a mode.
		if (isEncrypt) {
			retbuf = aes.encrypt(inbuf, 0, inbuf.length, keyBytes);
		} else if (isDecrypt) {
			retbuf = aes.decrypt(inbuf, 0, inbuf.length, keyBytes);
		}

		try {
			writeFile(outputFileName, retbuf);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static void usage() {
		System.out.append("java ").append(AesTool.class.getName()).append(" [options]").println();
		System.out.println("options:");
		System.out.append("    ").append("-e").append("\t\t").append("encrypt the specified input file").println();
		System.out.append("    ").append("-d").append("\t\t").append("descrypt the specified input file").println();
		System.out.append("    ").append("-H HexKey").append("\t\t").append("specify key by HEX string").println();
		System.out.append("    ").append("-k key").append("\t\t").append("specify key by plain text").println();
		System.out.append("    ").append("-i inFile").append("\t\t").append("specify the file to be encrypted")
				.println();
		System.out.append("    ").append("-o outFile").append("\t\t").append("specify an output file").println();
		System.out.append("    ").append("-1").append("\t\t").append("use aes-128-cbc, this is the defult").println();
		System.out.append("    ").append("-2").append("\t\t").append("use aes-192-cbc").println();
		System.out.append("    ").append("-3").append("\t\t").append("use aes-256-cbc").println();
		System.out.append("    ").append("-h").append("\t\t").append("使い方を表示する").println();
	}

	/**
	 * The array is sized from File.length() before the file is opened, and a single read call is
	 * made into it; a close error is ignored.
	 */
	private static byte[] readFile(String inputFileName) throws IOException {
		File srcFile = new File(inputFileName);
		int length = (int) srcFile.length();
		byte[] retbuf = new byte[length];
		FileInputStream input = null;
		try {
			input = new FileInputStream(inputFileName);
			input.read(retbuf, 0, length);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return retbuf;
	}

	/**
	 * A null name sends the bytes to standard output; otherwise the file is created or
	 * overwritten, and it is closed even if the write fails.
	 */
	private static void writeFile(String outputFileName, byte[] retbuf) throws IOException {
		if (outputFileName != null) {
			FileOutputStream output = new FileOutputStream(outputFileName);
			try {
				output.write(retbuf, 0, retbuf.length);
			} finally {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		} else {
			System.out.write(retbuf, 0, retbuf.length);
		}
	}

}
