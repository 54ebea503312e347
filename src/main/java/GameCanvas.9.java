import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends FullCanvas implements Runnable {
	private static Player player = null;

	private static short SCREEN_WIDTH = 240;

	private static short SCREEN_HEIGHT = 320;

	private AnimData board = new AnimData();

	Sprite hero;

	Sprite[] sprites;

	private Image backImage = null;

	// record ids of the stored high scores
	private Vector messages = new Vector();

	private int[] scores = new int[5];

	private int score = 0;

	private GameMidlet midlet;

	private Random random = new Random();

	private GameLogic logic;

	private int frameCounter = 0;

	// step tables for 32 directions around a circle
	private final byte[] directionX = { 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8,
			-7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10 };

	private final byte[] directionY = { 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6,
			7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0 };

	private static Image logoImage;

	private static Image gameOverImage = null;

	private static Image[] images = new Image[1];

	private static Image headImage = null;

	private static Image highScoreImage = null;

	private Image mapImage = null;

	// strip of five animation frames
	private static Image effectImage = null;

	private boolean[] slotUsed = new boolean[20];

	private int[] slotData = new int[20];

	private int[] point = new int[2];

	private byte stage = 1;

	private boolean active = false;

	private Image ballImg;

	private int[] circleID = new int[10];

	private int[] aroundX = new int[10];

	private int[] aroundY = new int[10];

	private int[] aroundDX = new int[10];

	private int[] aroundDY = new int[10];

	private static int LINE_HEIGHT = GameCanvas.bodyFont.getHeight() <= 0 ? GameCanvas.CHAR_WIDTH + 2
			: GameCanvas.bodyFont.getHeight();

	private void loadRecords() {
		RecordStore rs = null;
		int i = 0;
		try {
			messages.removeAllElements();
			rs = RecordStore.openRecordStore("QX84", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] b = rs.getRecord(id);
				String s = new String(b);

				// Only the first five records become scores; every record id is still kept in
				// messages.
				if (i <= 4) {
					scores[i++] = Integer.parseInt(s);
				}
				messages.addElement(new Integer(id));
			}

		} catch (RecordStoreException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException rse) {
				}
			}
		}

		// Sorts the five scores in descending order, which insertHighScore relies on.
		for (i = 0; i < 4; i++) {
			for (int j = 0; j < 4 - i; j++) {
				if (scores[j] < scores[j + 1]) {
					int a = scores[j];
					scores[j] = scores[j + 1];
					scores[j + 1] = a;

				}
			}
		}
	}

	private boolean saveRecord(int id, String info) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("QX84", true);
			long l = rs.getSizeAvailable();
			byte[] b = info.getBytes();
			// Returns false only when the store lacks room for the bytes.
			if (l < b.length) {
				return false;
			} else {
				id = rs.addRecord(b, 0, b.length);
				messages.addElement(new Integer(id));
			}
		} catch (RecordStoreException e) {
			return true;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}

		}
		return true;

	}

	private void insertHighScore() {
		int fristMaxScoreIndex = 4;

		for (int i = 0; i <= fristMaxScoreIndex; i++) {
			// Strict comparison, so a score equal to a stored one never enters; the last entry
			// drops off.
			if (score > scores[i]) {
				for (int x = fristMaxScoreIndex; x > i; x--) {
					scores[x] = scores[x - 1];
				}
				scores[i] = score;
				saveRecord(-1, "" + score);

				return;
			}
		}
	}

	private void drawSprites(Graphics g) {
		if (stage < 3) {

			for (int i = 0; i < circleID.length; i++) {
				aroundX[i] += aroundDX[i];
				aroundY[i] += aroundDY[i];

				// Subtracting 95 per circleID moves that frame of the ball strip to the position.
				g.drawImage(ballImg, aroundX[i] - 47 - 95 * circleID[i], aroundY[i] - 39,
						Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	private static boolean isLatin1Char(char c) {
		return ((short) c) < 255;
	}

	private static TextLines wrapText(String original, Font font, int width,
			char mark) {
		int firstPosition = 0;
		int lastBreak = 0;
		TextLines parts = new TextLines();

		try {
			// '^' marks the end of the text
			original += '^';
			for (int i = 0; i < original.length(); i++) {

				char next = original.charAt(i);

				boolean aString = next == '^';
				boolean replace = ((next == ' ') || (next == ','))
						&& isLatin1Char(next);
				// Spaces, commas, chars at or above 255 and the end mark are break points.
				boolean start = replace || aString || !isLatin1Char(next);

				if (start)
					lastBreak = i;

				boolean nextWidth = (font.stringWidth(original.substring(
						firstPosition, i + 1)) > width);
				// On overflow the break moves to the overflowing character, so it starts the next
				// line.
				if (nextWidth || aString) {
					if (nextWidth)
						lastBreak = i;

					parts.add(original.substring(firstPosition, lastBreak));

					if (aString) {
						// Skips the end mark itself; a '^' inside the text also ends a line.
						firstPosition = lastBreak + 1;
					} else {
						firstPosition = lastBreak;
					}
				}
			}
		} catch (Exception e) {
		}
		return parts;
	}

	private static int drawOutlinedText(Graphics g, String[] strings, int x,
			int y, int width, int height, int color, int outline,
			int anchorStyle) {
		g.setClip(x, y, width, height);
		g.setColor(color);

		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];
			int lineY = y + i * LINE_HEIGHT;
			// black outline first, then the text on top
			g.setColor(0);
			g.drawString(string, x + 1, lineY, 0);
			g.drawString(string, x - 1, lineY, 0);
			g.drawString(string, x, lineY + 1, 0);
			g.drawString(string, x, lineY - 1, 0);
			g.drawString(string, x + 1, lineY + 1, 0);
			g.drawString(string, x - 1, lineY - 1, 0);
			g.drawString(string, x + 1, lineY - 1, 0);
			g.drawString(string, x - 1, lineY + 1, 0);
			g.setColor(color);
			g.drawString(string, x, lineY, 0);
		}

		// Restores the full-screen clip, not the clip in effect before the call.
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		return 0;
	}

	private static String[] readLines(String resource) {
		StringBuffer line = new StringBuffer();
		TextLines Lines = new TextLines();

		String fullFileName = resource;
		System.out.println("OPENSTREAM  OK......" + fullFileName);
		DataInputStream in = new DataInputStream("QQ".getClass()
				.getResourceAsStream(fullFileName));
		try {
			// skip the byte order mark
			in.skip(2);
			char ch;
			// A char is never equal to -1, so this loop ends only when readChar throws at end of
			// stream and the catch swallows it.
			while ((ch = in.readChar()) != -1) {
				if (ch == '\n') {
					System.out.println();
					// Drops the character before each newline, which expects CRLF endings; an
					// empty line makes this throw and stops reading.
					line.deleteCharAt(line.length() - 1);
					Lines.add(line.toString());
					line.delete(0, line.length());
				} else {
					line.append(ch);
					System.out.print(ch);
				}
			}

		} catch (final Exception e) {
		} finally {
			closeStream(in);
		}

		if (line.length() > 0) {
			Lines.add(line.toString());
		}
		String[] results = new String[Lines.size()];
		Lines.copyInto(results);
		return results;
	}

	private static void closeStream(DataInputStream in) {
		try {
			in.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	private static void fillColor(Graphics g, int x, int y, int width,
			int height, int color) {
		if (width > 0 && height > 0) {
			final int[] data = new int[width * height];

			data[0] = color;

			// fill the array by doubling the already filled part
			for (int i = 1; i < data.length; i += i) {
				final int len = (i + i > data.length) ? data.length - i : i;

				System.arraycopy(data, 0, data, i, len);
			}

			// Alpha is processed, so a color without a high alpha byte draws transparent.
			g.drawRGB(data, 0, width, 0, 0, width, height, true);
		}
	}

	static Image loadImageFor(GameCanvas canvas, String s) {
		return loadImage(s);
	}

	static short getScreenWidth() {
		return SCREEN_WIDTH;
	}

	static short getScreenHeight() {
		return SCREEN_HEIGHT;
	}

	static boolean isActive(GameCanvas canvas) {
		return canvas.active;
	}

	static void drawEffect(GameCanvas canvas, Graphics g, int frame, int x, int y) {
		if (frame >= 0 && frame < 15) {
			// Fifteen frames over five strip cells, three frames each; frame 7 shows cell 2.
			// Anchor 3 centers the cell on x, y.
			g.drawRegion(effectImage, frame / 3 * effectImage.getWidth() / 5, 0, effectImage.getWidth() / 5,
					effectImage.getHeight(), 0, x, y, 3);
		}
	}

	static GameLogic getLogic(GameCanvas canvas) {
		return canvas.logic;
	}

	static void drawValueFor(GameCanvas canvas, Graphics g, int i1, int i2, int i3) {
		drawValue(g, i1, i2, i3);
	}

	static int[] setPoint(GameCanvas canvas, int[] point) {
		// Stores the caller's array itself, so later changes to it move this point.
		canvas.point = point;
		return point;
	}

	static int[] getPoint(GameCanvas canvas) {
		return canvas.point;
	}

	static int[] getSlotData(GameCanvas canvas) {
		return canvas.slotData;
	}

	static boolean[] getSlotUsed(GameCanvas canvas) {
		return canvas.slotUsed;
	}

	static void createObjectFor(GameCanvas canvas, int i1, int i2, int i3, int i4, int i5, int i6) {
		// Always passes 999 in place of i6.
		canvas.createObject(i1, i2, i3, i4, i5, 999);
	}

	static byte[] getDirectionX(GameCanvas canvas) {
		return canvas.directionX;
	}

	static byte[] getDirectionY(GameCanvas canvas) {
		return canvas.directionY;
	}

	static Random getRandom(GameCanvas canvas) {
		return canvas.random;
	}

	static void setStateFor(GameCanvas canvas, int state) {
		canvas.setState(state);
	}
}
