package viva.android.pad.util;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks).
 */
public class Base64 {

	public static String encode(byte[] data) {
		// NO_WRAP puts the result on one line with no trailing newline.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Only data[off] to data[off + len - 1] is encoded. For example, off 2 and len 3 take bytes 2,
	 * 3 and 4.
	 */
	public static char[] encode(byte[] data, int off, int len) {
		return android.util.Base64.encodeToString(data, off, len, android.util.Base64.NO_WRAP).toCharArray();
	}

	/**
	 * Throws IllegalArgumentException when the text is not valid Base64; "" gives an empty array.
	 */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
