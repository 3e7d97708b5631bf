/*
 * Computes the Adler-32 checksum of abyte0[i..i+j), continuing from the checksum l so data can be
 * fed in pieces; a null array returns 1, the Adler-32 starting value.
 */
package unnamed;

final class Adler32Checksum {
	static long updateAdler32(long l, byte abyte0[], int i, int j) {
		if(abyte0 == null) {
			return 1L;
		} else {
			long l1 = l & 0xffffL;
			long l2 = l >> 16 & 0xffffL;
			while(j > 0) {
				// Bytes are summed in blocks of at most 5552 before each reduction modulo 65521;
				// the inner loop takes 16 bytes per pass and the do-while takes the rest of the
				// block.
				int k = j >= 5552 ? 5552 : j;
				for(j -= k; k >= 16; k -= 16) {
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
					l1 += abyte0[i++] & 255;
					l2 += l1;
				}
				if(k != 0) {
					do {
						l1 += abyte0[i++] & 255;
						l2 += l1;
					} while(--k != 0);
				}
				l1 %= 65521L;
				l2 %= 65521L;
			}
			return l2 << 16 | l1;
		}
	}
}
