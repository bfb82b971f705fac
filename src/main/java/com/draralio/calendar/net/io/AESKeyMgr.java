package com.draralio.calendar.net.io;

import java.io.IOException;

import javax.crypto.Cipher;

/**
 * Cipher for encrypted cache streams (GsonIO.readObject). No key ships with the app, so no
 * cipher can be made and the caller gets an IOException.
 */
public class AESKeyMgr {
	public static final int DECRYPT_MODE = Cipher.DECRYPT_MODE;

	public static Cipher createCipher(int mode) throws IOException {
		throw new IOException("no AES key is configured");
	}
}
