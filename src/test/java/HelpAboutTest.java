import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest
{
	@Test
	public void helpAndAboutScrollAndGoBackWhereTheyWereOpened() throws Exception
	{
		Phone phone = new Phone();
		int line = phone.num("textLineHeight");
		assertTrue(line > 0);

		// Entry 6: the help; DOWN and '8' scroll down a line at a time, at most seven lines.
		phone.choose(6);
		assertEquals(2, phone.num("state"));
		assertEquals(0, phone.num("textScroll"));
		phone.key(Phone.DOWN);
		assertEquals(-line, phone.num("textScroll"));
		phone.key('8');
		assertEquals(-2 * line, phone.num("textScroll"));
		for (int i = 0; i < 7; i++)
		{
			phone.key(Phone.DOWN);
		}
		assertEquals(-7 * line, phone.num("textScroll"));
		// UP and '2' scroll back, not past the top.
		phone.key(Phone.UP);
		assertEquals(-6 * line, phone.num("textScroll"));
		phone.key('2');
		assertEquals(-5 * line, phone.num("textScroll"));
		for (int i = 0; i < 7; i++)
		{
			phone.key(Phone.UP);
		}
		assertEquals(0, phone.num("textScroll"));
		phone.key(Phone.DOWN);
		// The right soft key goes back to the menu and resets the scroll.
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, phone.num("state"));
		assertEquals(0, phone.num("textScroll"));

		// Entry 5: the about text from /qy, scrolled the same way.
		phone.choose(5);
		assertEquals(4, phone.num("state"));
		assertTrue(((String[]) phone.get("aboutLines")).length > 0);
		for (int i = 0; i < 9; i++)
		{
			phone.key('8');
		}
		assertEquals(-7 * line, phone.num("textScroll"));
		phone.key('2');
		assertEquals(-6 * line, phone.num("textScroll"));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, phone.num("state"));
		assertEquals(0, phone.num("textScroll"));

		// Opened from the pause menu (its entry 3), the about text goes back to the pause menu.
		phone.newGame(0);
		phone.key(Phone.LEFT_SOFT);
		assertEquals(8, phone.num("state"));
		phone.key(Phone.UP);
		assertEquals(3, phone.num("menuIndex"));
		phone.key(Phone.FIRE);
		assertEquals(4, phone.num("state"));
		phone.key(Phone.DOWN);
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(8, phone.num("state"));
		assertEquals(0, phone.num("textScroll"));
	}
}
