import javax.microedition.lcdui.Image;

/** An animated sprite: a position, an AnimData and the images its frames show. */
public class Sprite {
	int x;
	int y;
	AnimData anim;
	Image[] image;
	private int phase;
	private int step;
	private boolean loop = true;
	private boolean finished;

	Sprite() {
	}

	Sprite(AnimData anim, Image[] image) {
		this.anim = anim;
		this.image = image;
	}

	/** Starts animation index unless it is already the current one; restart starts it over anyway. */
	void setAnimation(int index, boolean restart, boolean loop) {
		if (restart || index != phase) {
			phase = index;
			step = 0;
			finished = false;
		}
		this.loop = loop;
	}

	int getPhase() {
		return phase;
	}

	boolean isFinished() {
		return finished;
	}

	int getFramesLeft() {
		return anim.animations[phase].length - 1 - step;
	}

	/** One tick on: the next entry of the animation; at its end a looping one starts over. */
	void update() {
		if (step < anim.animations[phase].length - 1) {
			step++;
		} else if (loop) {
			step = 0;
		} else {
			finished = true;
		}
	}

	void draw(Assets r, int x, int y, boolean flipX, boolean flipY) {
		drawFrame(r, x, y, anim.animations[phase][step], flipX, flipY);
	}

	/** Draws frame (an index into the AnimData's frame list) with the sprite position at x, y. */
	void drawFrame(Assets r, int x, int y, int frame, boolean flipX, boolean flipY) {
		int[] f = anim.frames[frame];
		Image img = image[f[0]];
		int left = flipX ? x - f[1] - img.getWidth() : x + f[1];
		int top = flipY ? y - f[2] - img.getHeight() : y + f[2];
		r.draw(img, left, top, flipX, flipY);
	}

	/** Side 0..3 = left, top, right, bottom of the collision box relative to x, y; flip mirrors it horizontally. */
	int getBoxEdge(int side, boolean flip) {
		if (flip && (side & 1) == 0) {
			return -anim.box[2 - side];
		}
		return anim.box[side];
	}

	boolean intersects(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
		return l1 < r2 && l2 < r1 && t1 < b2 && t2 < b1;
	}
}
