package unnamed;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib inflating for a ZStream, handed on to the JDK's Inflater. Returns zlib's codes: 0 ok,
 * 1 stream end, 2 need dictionary, -3 data error, -5 no progress possible (buffer error).
 */
final class Inflate {
	private Inflater inflater;

	/**
	 * A positive window size reads the zlib header and checksum; a negative one reads raw deflate
	 * data. The JDK always allows the largest window (15 bits).
	 */
	final int inflateInit(ZStream z, int w) {
		this.inflater = new Inflater(w < 0);
		z.msg = null;
		return 0;
	}

	/**
	 * Inflates from next_in into next_out as far as either allows and moves both windows by what
	 * was used. The flush mode changes nothing here.
	 */
	static int inflate(ZStream z, int f) {
		Inflater inflater = z.istate.inflater;
		if (inflater.finished()) {
			return 1;
		}
		inflater.setInput(z.next_in, z.next_in_index, z.avail_in);
		int n;
		try {
			n = inflater.inflate(z.next_out, z.next_out_index, z.avail_out);
		} catch (DataFormatException e) {
			z.msg = e.getMessage();
			return -3;
		}
		int used = z.avail_in - inflater.getRemaining();
		z.next_in_index += used;
		z.avail_in -= used;
		z.next_out_index += n;
		z.avail_out -= n;
		if (inflater.finished()) {
			return 1;
		}
		if (inflater.needsDictionary()) {
			z.msg = "need dictionary";
			return 2;
		}
		return (used == 0 && n == 0) ? -5 : 0;
	}
}
