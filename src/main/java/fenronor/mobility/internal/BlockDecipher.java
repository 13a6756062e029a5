/*
 * Applies 16 TEA-like rounds to two 16-bit chars with four key chars and overwrites both elements;
 * all char arithmetic wraps modulo 65536.
 */
package fenronor.mobility.internal;

public final class BlockDecipher {

	  // 16-round TEA-style decryption of a two-char block, in place
	  public static void decipherBlock(final char[] input, char _a, char _b, char _c, char _d) {
	    char x0, x1;
	    char k = 0xe370;
	    char delta = 0x9e37;
	    // Only elements 0 and 1 are read, so a shorter array throws.
	    x0 = input[0];
	    x1 = input[1];
	    for (int i = 0; i < 16; i++) {
	      x1 -= ((x0 << 4) + _c) ^ (x0 + k) ^ ((x0 >>> 5) + _d);
	      x0 -= ((x1 << 4) + _a) ^ (x1 + k) ^ ((x1 >>> 5) + _b);
	      k -= delta;
	    }
	    input[0] = x0;
	    input[1] = x1;
	  }
	}
