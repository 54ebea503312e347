import java.io.IOException;
import java.io.InputStream;

/** Animation data of a sprite, read from a text resource of whitespace-separated integers. */
public class AnimData {
	// The file holds: frame count F, then F lines "image dx dy" (image index, offset of the
	// image's top-left corner from the sprite position); animation count A, then A lines
	// "n f1 .. fn" (n frame indexes, one per tick); then the box "left top right bottom".
	int[][] frames;
	int[][] animations;
	int[] box;

	void load(String path) throws IOException {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path);
		}
		int[] v = new int[256];
		int n = 0;
		int value = 0;
		int sign = 1;
		boolean digits = false;
		int c;
		do {
			c = in.read();
			if (c >= '0' && c <= '9') {
				value = value * 10 + c - '0';
				digits = true;
			} else if (c == '-') {
				sign = -1;
			} else {
				if (digits) {
					if (n == v.length) {
						int[] w = new int[n * 2];
						System.arraycopy(v, 0, w, 0, n);
						v = w;
					}
					v[n++] = sign * value;
				}
				value = 0;
				sign = 1;
				digits = false;
			}
		} while (c != -1);
		in.close();

		int p = 0;
		frames = new int[v[p++]][3];
		for (int i = 0; i < frames.length; i++) {
			for (int j = 0; j < 3; j++) {
				frames[i][j] = v[p++];
			}
		}
		animations = new int[v[p++]][];
		for (int i = 0; i < animations.length; i++) {
			animations[i] = new int[v[p++]];
			for (int j = 0; j < animations[i].length; j++) {
				animations[i][j] = v[p++];
			}
		}
		box = new int[4];
		for (int j = 0; j < 4; j++) {
			box[j] = v[p++];
		}
	}
}
