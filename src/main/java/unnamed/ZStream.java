package unnamed;

/**
 * The zlib stream state InflaterStream works with: the input and output windows (array, index,
 * bytes available), the last error message and the inflater.
 */
final class ZStream {
	byte next_in[];
	int next_in_index;
	int avail_in;
	byte next_out[];
	int next_out_index;
	int avail_out;
	String msg;
	Inflate istate;
}
