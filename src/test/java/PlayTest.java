import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		assertEquals("weapon of hero 0", 2, ((int[]) phone.get("bulletKind"))[phone.active("bulletActive")]);
		phone.press(Phone.LEFT);
		phone.await("left edge", 5, () -> hero.x == 7);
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
		assertTrue(((int[]) phone.get("particleY"))[0] != 0);
	}
}
