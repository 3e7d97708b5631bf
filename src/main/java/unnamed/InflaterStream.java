/*
 * Reads bytes one at a time from a zlib-compressed input stream, and separately draws two-color
 * gradient bars. The private constructor sets up a ZStream with an Inflate state over a 512-byte
 * input buffer. read refills that buffer from the wrapped stream whenever it is empty, then calls
 * Inflate.inflate until one byte comes out or the data ends. drawGradientBar shares no state with
 * the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Stream that is able to inflate zlib compressed data.
 * Also provides a helper for drawing color gradients.
 *
 */
public class InflaterStream {

		private ZStream z;
		private int bufsize;
		private int flush;

		private byte buf[];
		private byte one[];
		private boolean close;
		private InputStream in;
		private boolean eof;

		private InflaterStream(InputStream inputstream, boolean flag) {
			this.z = new ZStream();
			this.bufsize = 512;
			this.flush = 0;
			this.buf = new byte[this.bufsize];
			this.one = new byte[1];
			this.in = null;
			this.eof = false;
			this.in = inputstream;
			ZStream zstream = this.z;
			zstream.istate = new Inflate();
			// Window bits 15 is the zlib maximum, a 32 KB window.
			zstream.istate.inflateInit(zstream, 15);
			this.close = false;
			this.z.next_in = this.buf;
			// Starts with no buffered input, so the first read fills buf from the stream.
			this.z.next_in_index = this.z.avail_in = 0;
		}

		public InflaterStream(InputStream inputstream) {
			this(inputstream, false);
		}

		public InflaterStream() {
		}

		/**
		 * Returns the next inflated byte as 0 to 255, or -1 at end of data; any inflate status
		 * other than 0 (ok) or 1 (stream end) throws InflateException, except -5 once the source
		 * is exhausted.
		 */
		public final int read() throws IOException {
			int n;
			this.z.next_out = this.one;
			this.z.next_out_index = 0;
			this.z.avail_out = 1;
			do {
				if( this.z.avail_in == 0 && !this.eof) {
					this.z.next_in_index = 0;
					// in.read gives -1 at the end of the source; that sets eof and keeps avail_in
					// at 0, so the source is not read again.
					this.z.avail_in = this.in.read(this.buf, 0, this.bufsize);
					if( this.z.avail_in == -1) {
						this.z.avail_in = 0;
						this.eof = true;
					}
				}
				// Without an inflate state the status is -2, which falls to the exception branch.
				int k = this.z.istate == null ? -2 : Inflate.inflate(this.z, this.flush);
				// Status -5 (buffer error) with the source exhausted means no further output can
				// come.
				if( this.eof && k == -5) {
					n = -1;
					break;
				}
				if( k == 0 || k == 1) {
					// avail_out still 1 means no byte was written: at stream end or source end
					// that is end of data, otherwise the loop reads more input.
					if( (this.eof || k == 1) && this.z.avail_out == 1) {
						n = -1;
						break;
					}
					if( this.z.avail_out != 1 || k != 0) {
						// avail_out 0 means one byte was written, so n becomes 1.
						n = 1 - this.z.avail_out;
						break;
					}
				} else {
					throw new InflateException((new StringBuffer("in")).append(
							"flating: ").append(this.z.msg).toString());
				}
			} while(true);
			if( n == -1) {
				return -1;
			} else {
				return this.one[0] & 0xff;
			}
		}

		public final void close() throws IOException {
			this.in.close();
		}

		/**
		 * Draws a linear gradient between two colors.
		 * Orientation 0 draws horizontal lines from top to bottom,
		 * any other value draws vertical lines from left to right.
		 */
		public static void drawGradientBar(Graphics graphics, int startColor, int endColor, int x, int y, int width, int height, int orientation) {
			int lineCount;
			// One color per drawn line: height lines for orientation 0, otherwise width lines.
			int[] colors = new int[lineCount = orientation == 0 ? height : width];
			int length;
			if((length = colors.length) != 0) {
				int startAlpha = startColor >>> 24;
				int startRed   = startColor >>> 16 & 0xff;
				int startGreen = startColor >>> 8 & 0xff;
				int startBlue  = startColor & 0xff;
				int endAlpha   = endColor >>> 24;
				int endRed     = endColor >>> 16 & 0xff;
				int endGreen   = endColor >>> 8 & 0xff;
				int endBlue    = endColor & 0xff;
				// Per-line increments in 8-bit fixed point. A single line takes the start color alone,
				// so its divisor is kept at 1.
				int steps = Math.max(length - 1, 1);
				int stepAlpha = (endAlpha - startAlpha << 8) / steps;
				int stepRed   = (endRed - startRed << 8) / steps;
				int stepGreen = (endGreen - startGreen << 8) / steps;
				int stepBlue  = (endBlue - startBlue << 8) / steps;
				int alpha = startAlpha << 8;
				int red   = startRed << 8;
				int green = startGreen << 8;
				int blue  = startBlue << 8;
				colors[0] = startColor;
				for(int n = 1; n < length; n++) {
					alpha += stepAlpha;
					red   += stepRed;
					green += stepGreen;
					blue  += stepBlue;
					// Shifts drop the 8 fraction bits and place each channel; e.g. a red of 0x4A80
					// becomes 0x4A0000, and the alpha mask clears the fraction bits left below bit
					// 24.
					colors[n] = alpha << 16 & ~0xffffff | red << 8 & 0xff0000 | green & 0xff00 | blue >>> 8;
				}
			}
			for(int n = 0; n < lineCount; n++) {
				graphics.setColor(colors[n]);
				if(orientation == 0) {
					// The -1 makes each line end on the last pixel of the bar.
					graphics.drawLine(x, y + n, x + width - 1, y + n);
				} else {
					graphics.drawLine(x + n, y, x + n, y + height - 1);
				}
			}
		}
}
