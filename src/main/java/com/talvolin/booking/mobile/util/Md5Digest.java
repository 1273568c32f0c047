/*
 * Computes an MD5 hash of a string and returns it as 32 uppercase hex characters. digest() runs
 * init(), then update() with the string's bytes, then finish(), which pads the message and appends
 * its bit length. update() buffers input and feeds each full 64-byte block to processBlock(). All
 * working state lives in static arrays shared by every call, which digest() resets through init()
 * before hashing.
 */
package com.talvolin.booking.mobile.util;

public abstract class Md5Digest {
	public static String result;
	/**
	 * finish() takes its padding from here: one 0x80 byte followed by zeros, of which only as many
	 * bytes as needed are used.
	 */
	static final byte[] padding = new byte[64];

	static {
		padding[0] = (byte) 0x80;
	}

	/**
	 * Each long holds one 32-bit chaining word. Only the low 32 bits matter, because the rotations
	 * cast to int and encodeLongs reads only bytes 0 to 3 of each word.
	 */
	private static long state[] = new long[4];
	private static long count[] = new long[2];
	/**
	 * Holds the bytes of an incomplete 64-byte block between update() calls; how full it is comes
	 * from count, not from a separate field.
	 */
	private static byte buffer[] = new byte[64];
	private static byte digest[] = new byte[16];
	/**
	 * Widens a byte without sign extension, so that it can be or-ed into a word without setting
	 * high bits; for example (byte) 0x80, which is -128, becomes 128.
	 */
	private static long unsignedByte(byte b) {
		if (b < 0) {
			return (b & 255);
		} else {
			return b;
		}
	}

	private static long auxF(long x, long y, long z) {
		// XOR with all ones is bitwise NOT, so each result bit is taken from y where x is 1 and
		// from z where x is 0.
		return (x & y | (0xffffffffffffffffL ^ x) & z);
	}

	private static long auxG(long x, long y, long z) {
		return (x & z | (0xffffffffffffffffL ^ z) & y);
	}

	private static long auxH(long x, long y, long z) {
		return (x ^ y ^ z);
	}

	private static long auxI(long x, long y, long z) {
		return (y ^ (x | (0xffffffffffffffffL ^ z)));
	}

	/**
	 * One step of the first round: it combines a with auxF of the other three words, the message
	 * word x and the constant ac. The other three transform methods differ only in the auxiliary
	 * function they use.
	 */
	private static long transformFF(long a, long b, long c, long d, long x,
			long s, long ac) {
		long r = auxF(b, c, d) + x + ac + a;
		// Casting to int keeps the low 32 bits, so the two shifts form a 32-bit left rotation by
		// s; with s = 7, bit 25 wraps to bit 0. The sign extension back to long only touches the
		// unused high bits.
		r = ((int) r << (int) s | (int) r >>> (int) (32 - s)) + b;
		return r;
	}

	private static long transformGG(long a, long b, long c, long d, long x,
			long s, long ac) {
		long r = auxG(b, c, d) + x + ac + a;
		r = ((int) r << (int) s | (int) r >>> (int) (32 - s)) + b;
		return r;
	}

	private static long transformHH(long a, long b, long c, long d, long x,
			long s, long ac) {
		long r = auxH(b, c, d) + x + ac + a;
		r = ((int) r << (int) s | (int) r >>> (int) (32 - s)) + b;
		return r;
	}

	private static long transformII(long a, long b, long c, long d, long x,
			long s, long ac) {
		long r = auxI(b, c, d) + x + ac + a;
		r = ((int) r << (int) s | (int) r >>> (int) (32 - s)) + b;
		return r;
	}

	/**
	 * str.getBytes() uses the platform default charset, so the hash of non-ASCII text depends on
	 * that charset. The returned string is also stored in the public field result.
	 */
	public static String digest(String str) {
		init();
		byte[] bytes = str.getBytes();
		update(bytes, bytes.length);
		finish();
		result = "";
		for (int i = 0; i < 16; i++) {
			result += toHex(digest[i]);
		}

		return result;
	}

	/**
	 * Zeroes the bit count and loads the standard MD5 starting values. It must run before
	 * update(); digest() calls it itself.
	 */
	public static void init() {
		count[0] = 0;
		count[1] = 0;

		state[0] = 0x67452301l;
		state[1] = 0xefcdab89l;
		state[2] = 0x98badcfel;
		state[3] = 0x10325476;
	}

	/**
	 * Mixes one 64-byte block into state. The block is read as 16 little-endian words and passed
	 * through four rounds of 16 steps, and each round result is added to the previous state, which
	 * chains every block onto the earlier ones.
	 */
	private static void processBlock(byte aBuffer[]) {
		long a = 0;
		long b = 0;
		long c = 0;
		long d = 0;
		long x[] = new long[16];
		a = state[0];
		b = state[1];
		c = state[2];
		d = state[3];
		decodeBytes(x, aBuffer, 64);
		a = transformFF(a, b, c, d, x[0], 7, 0xd76aa478l);
		d = transformFF(d, a, b, c, x[1], 12, 0xe8c7b756l);
		c = transformFF(c, d, a, b, x[2], 17, 0x242070dbl);
		b = transformFF(b, c, d, a, x[3], 22, 0xc1bdceeel);
		a = transformFF(a, b, c, d, x[4], 7, 0xf57c0fafl);
		d = transformFF(d, a, b, c, x[5], 12, 0x4787c62al);
		c = transformFF(c, d, a, b, x[6], 17, 0xa8304613l);
		b = transformFF(b, c, d, a, x[7], 22, 0xfd469501l);
		a = transformFF(a, b, c, d, x[8], 7, 0x698098d8l);
		d = transformFF(d, a, b, c, x[9], 12, 0x8b44f7afl);
		c = transformFF(c, d, a, b, x[10], 17, 0xffff5bb1l);
		b = transformFF(b, c, d, a, x[11], 22, 0x895cd7bel);
		a = transformFF(a, b, c, d, x[12], 7, 0x6b901122l);
		d = transformFF(d, a, b, c, x[13], 12, 0xfd987193l);
		c = transformFF(c, d, a, b, x[14], 17, 0xa679438el);
		b = transformFF(b, c, d, a, x[15], 22, 0x49b40821l);
		a = transformGG(a, b, c, d, x[1], 5, 0xf61e2562l);
		d = transformGG(d, a, b, c, x[6], 9, 0xc040b340l);
		c = transformGG(c, d, a, b, x[11], 14, 0x265e5a51l);
		b = transformGG(b, c, d, a, x[0], 20, 0xe9b6c7aal);
		a = transformGG(a, b, c, d, x[5], 5, 0xd62f105dl);
		d = transformGG(d, a, b, c, x[10], 9, 0x02441453l);
		c = transformGG(c, d, a, b, x[15], 14, 0xd8a1e681l);
		b = transformGG(b, c, d, a, x[4], 20, 0xe7d3fbc8l);
		a = transformGG(a, b, c, d, x[9], 5, 0x21e1cde6l);
		d = transformGG(d, a, b, c, x[14], 9, 0xc33707d6l);
		c = transformGG(c, d, a, b, x[3], 14, 0xf4d50d87l);
		b = transformGG(b, c, d, a, x[8], 20, 0x455a14edl);
		a = transformGG(a, b, c, d, x[13], 5, 0xa9e3e905l);
		d = transformGG(d, a, b, c, x[2], 9, 0xfcefa3f8l);
		c = transformGG(c, d, a, b, x[7], 14, 0x676f02d9l);
		b = transformGG(b, c, d, a, x[12], 20, 0x8d2a4c8al);
		a = transformHH(a, b, c, d, x[5], 4, 0xfffa3942l);
		d = transformHH(d, a, b, c, x[8], 11, 0x8771f681l);
		c = transformHH(c, d, a, b, x[11], 16, 0x6d9d6122l);
		b = transformHH(b, c, d, a, x[14], 23, 0xfde5380cl);
		a = transformHH(a, b, c, d, x[1], 4, 0xa4beea44l);
		d = transformHH(d, a, b, c, x[4], 11, 0x4bdecfa9l);
		c = transformHH(c, d, a, b, x[7], 16, 0xf6bb4b60l);
		b = transformHH(b, c, d, a, x[10], 23, 0xbebfbc70l);
		a = transformHH(a, b, c, d, x[13], 4, 0x289b7ec6l);
		d = transformHH(d, a, b, c, x[0], 11, 0xeaa127fal);
		c = transformHH(c, d, a, b, x[3], 16, 0xd4ef3085l);
		b = transformHH(b, c, d, a, x[6], 23, 0x04881d05l);
		a = transformHH(a, b, c, d, x[9], 4, 0xd9d4d039l);
		d = transformHH(d, a, b, c, x[12], 11, 0xe6db99e5l);
		c = transformHH(c, d, a, b, x[15], 16, 0x1fa27cf8l);
		b = transformHH(b, c, d, a, x[2], 23, 0xc4ac5665l);
		a = transformII(a, b, c, d, x[0], 6, 0xf4292244l);
		d = transformII(d, a, b, c, x[7], 10, 0x432aff97l);
		c = transformII(c, d, a, b, x[14], 15, 0xab9423a7l);
		b = transformII(b, c, d, a, x[5], 21, 0xfc93a039l);
		a = transformII(a, b, c, d, x[12], 6, 0x655b59c3l);
		d = transformII(d, a, b, c, x[3], 10, 0x8f0ccc92l);
		c = transformII(c, d, a, b, x[10], 15, 0xffeff47dl);
		b = transformII(b, c, d, a, x[1], 21, 0x85845dd1l);
		a = transformII(a, b, c, d, x[8], 6, 0x6fa87e4fl);
		d = transformII(d, a, b, c, x[15], 10, 0xfe2ce6e0l);
		c = transformII(c, d, a, b, x[6], 15, 0xa3014314l);
		b = transformII(b, c, d, a, x[13], 21, 0x4e0811a1l);
		a = transformII(a, b, c, d, x[4], 6, 0xf7537e82l);
		d = transformII(d, a, b, c, x[11], 10, 0xbd3af235l);
		c = transformII(c, d, a, b, x[2], 15, 0x2ad7d2bbl);
		b = transformII(b, c, d, a, x[9], 21, 0xeb86d391l);
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	private static void update(byte aBuffer[], int length) {
		int index = 0;
		int partLen = 0;
		int i = 0;
		byte[] block = new byte[64];
		// Gives the number of bytes already buffered (bytes seen mod 64), read from the bit count
		// before this call increases it.
		index = (int) (count[0] >>> 3) & 0x3f;
		count[0] += length << 3;
		if (count[0] < length << 3)
			count[1]++;
		count[1] += length >>> 29;
		partLen = 64 - index;
		// Example: with 10 bytes buffered and 100 new ones, partLen is 54. Those 54 bytes complete
		// the buffer, which is processed. The loop then finds no further full block, since 54 + 63
		// is not below 100, and the remaining 46 bytes go to the start of the buffer.
		if (length >= partLen) {
			copyBytes(buffer, aBuffer, index, 0, partLen);
			processBlock(buffer);
			for (i = partLen; i + 63 < length; i += 64) {
				copyBytes(block, aBuffer, 0, i, 64);
				processBlock(block);
			}
			index = 0;
		} else
			i = 0;
		copyBytes(buffer, aBuffer, index, i, length - i);
	}

	private static void copyBytes(byte b1[], byte b2[], int o1, int o2, int l) {
		for (int i = 0; i < l; i++) {
			b1[o1 + i] = b2[o2 + i];
		}
	}

	private static void finish() {
		byte bits[] = new byte[8];
		int index = 0, padLen = 0;
		// The length is encoded before padding, because the update() calls below increase count.
		encodeLongs(bits, count, 8);
		index = (int) (count[0] >>> 3) & 0x3f;
		// Pads until the byte count is 56 mod 64, which leaves exactly 8 bytes for the length. For
		// "abc", index is 3, so 53 pad bytes plus 8 length bytes fill one block. For index 60, 60
		// pad bytes reach byte 56 of the next block.
		padLen = index < 56 ? 56 - index : 120 - index;
		update(padding, padLen);
		update(bits, 8);
		encodeLongs(digest, state, 16);
	}

	private static void encodeLongs(byte dest[], long source[], int length) {
		for (int i = 0, j = 0; i < length; i+=4, j++) {
			dest[i] = (byte) (source[j] & 0xff);
			dest[i + 1] = (byte) (source[j] >>> 8 & 0xff);
			dest[i + 2] = (byte) (source[j] >>> 16 & 0xff);
			dest[i + 3] = (byte) (source[j] >>> 24 & 0xff);
		}
	}

	/**
	 * Reads four bytes per word in little-endian order; for example, bytes 01 02 03 04 give
	 * 0x04030201.
	 */
	private static void decodeBytes(long dest[], byte source[], int length) {
		for (int i = 0, j = 0; i < length; i+=4, j++) {
			dest[j] = (unsignedByte(source[i]))
					| (unsignedByte(source[i + 1])) << 8
					| (unsignedByte(source[i + 2])) << 16
					| (unsignedByte(source[i + 3])) << 24;
		}
	}

	/**
	 * Produces two uppercase hex digits per byte. The shift works on the int-promoted value and
	 * the mask keeps only the high nibble, so byte -1 gives "FF".
	 */
	private static String toHex(byte b) {
		char[] digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F' };
		char tmp[] = new char[2];
		tmp[0] = digit[(b >>> 4) & 0X0F];
		tmp[1] = digit[b & 0X0F];
		return new String(tmp);
	}
}
