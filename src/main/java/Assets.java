import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The renderer sprites draw through: the Graphics of the current paint. */
public class Assets {
	private Graphics g;

	Assets(Graphics g) {
		this.g = g;
	}

	/** Draws img with its top-left corner at x, y, mirrored horizontally and/or vertically. */
	void draw(Image img, int x, int y, boolean flipX, boolean flipY) {
		if (!flipX && !flipY) {
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		int transform;
		if (flipX && flipY) {
			transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
		} else if (flipX) {
			transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
		} else {
			transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
