/*
 * Implements the RC4 stream cipher. The output is the input XORed with a keystream built from the
 * key.
 */
package com.zalvidor.shentu.util;

public class RC4 {

	// RC4加解密(同一个操作)
	public static byte[] RC4Base(byte[] input, String key) {
		// Key bytes come from the platform default charset. An empty key makes i % k.length divide
		// by zero.
		byte[] k = key.getBytes();
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] output = new byte[input.length];
		// i and j start at 0 on every call, so each call restarts the keystream, and applying it
		// twice with the same key restores the input.
		for (int n = 0, i = 0, j = 0; n < input.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			output[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return output;
	}
}
