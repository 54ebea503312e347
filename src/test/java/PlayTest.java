/*
 * Holds direction keys in a new game to check that the hero starts at (120, 200), fires on its own
 * and stops at the screen limits: x 7 and 233, y 10 and 310. It then pauses with the right soft
 * key so the clouds stay put, places one cloud by hand and draws it on a blank 240×320 image to
 * check that only frame 1 of the cloud strip appears.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class PlayTest
{
	@Test
	public void heroMovesWithinTheScreenAndFiresByItself() throws Exception
	{
		Phone phone = new Phone();
		phone.newGame(0);
		Sprite hero = phone.hero();
		assertEquals(120, hero.x);
		assertEquals(200, hero.y);
		phone.await("auto fire", 2, () -> phone.active("bulletActive") >= 0);
		// The index of the active bullet selects its kind, and hero 0 fires kind 2.
		assertEquals("weapon of hero 0", 2, ((int[]) phone.get("bulletKind"))[phone.active("bulletActive")]);
		phone.press(Phone.LEFT);
		phone.await("left edge", 5, () -> hero.x == 7);
		// Holding LEFT for another 200 ms must not push the hero past x 7.
		Thread.sleep(200);
		assertEquals(7, hero.x);
		phone.release(Phone.LEFT);
		phone.press(Phone.UP);
		phone.await("top edge", 5, () -> hero.y == 10);
		phone.release(Phone.UP);
		phone.press(Phone.RIGHT);
		phone.press(Phone.DOWN);
		phone.await("bottom right corner", 6, () -> hero.x == 233 && hero.y == 310);
		phone.release(Phone.RIGHT);
		phone.release(Phone.DOWN);
		Thread.sleep(200);
		int x = hero.x;
		Thread.sleep(200);
		assertEquals("stops when the key is released", x, hero.x);
		assertTrue(((int[]) phone.get("cloudY"))[0] != 0);

		// A cloud shows one 95 px frame of the cloud strip, without the frames beside it.
		phone.key(Phone.RIGHT_SOFT);
		assertEquals("paused, so nothing moves the clouds", 16, phone.num("state"));
		int[] cloudX = (int[]) phone.get("cloudX"), cloudY = (int[]) phone.get("cloudY");
		// Moves every other cloud far above the image so that only cloud 0 can mark row 160.
		Arrays.fill(cloudY, -1000);
		cloudX[0] = 120;
		cloudY[0] = 160;
		((int[]) phone.get("cloudDx"))[0] = 0;
		((int[]) phone.get("cloudDy"))[0] = 0;
		((int[]) phone.get("cloudFrame"))[0] = 1;
		// A new mutable MIDP image is white, so every pixel left untouched reads -1.
		Image screen = Image.createImage(240, 320);
		phone.call("drawClouds", screen.getGraphics());
		int[] row = new int[240];
		screen.getRGB(row, 0, 240, 0, 160, 240, 1);
		assertTrue("the cloud", row[120] != -1);
		assertEquals("strip frame 0 left of it", -1, row[20]);
		assertEquals("strip frame 2 right of it", -1, row[215]);
	}
}
