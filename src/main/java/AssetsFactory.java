import javax.microedition.lcdui.Graphics;

/** Makes the Assets renderer for the Graphics of a paint. */
public class AssetsFactory {
	static Assets fromGraphics(Graphics g) {
		return new Assets(g);
	}
}
