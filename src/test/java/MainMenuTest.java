import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest
{
	@Test
	public void leftAndRightWrapOverTheNineEntriesAndFireOrLeftSoftChooses() throws Exception
	{
		Phone phone = new Phone();
		phone.toMenu();
		assertEquals(0, phone.num("menuIndex"));

		// Right walks through all nine entries and wraps from 8 back to 0.
		for (int i = 1; i <= 9; i++)
		{
			phone.key(Phone.RIGHT);
			assertEquals("entry after " + i + " x right", i % 9, phone.num("menuIndex"));
		}
		// Left from 0 wraps to 8 and walks back down.
		for (int expected : new int[] {8, 7, 6, 5, 4})
		{
			phone.key(Phone.LEFT);
			assertEquals(expected, phone.num("menuIndex"));
		}
		// Digits and UP/DOWN do not move the cursor nor choose.
		phone.key(Phone.UP);
		phone.key(Phone.DOWN);
		phone.key('6');
		assertEquals(4, phone.num("menuIndex"));
		assertEquals(1, phone.num("state"));

		// FIRE chooses entry 4: the high scores; the right soft key goes back.
		phone.key(Phone.FIRE);
		assertEquals(9, phone.num("state"));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, phone.num("state"));
		phone.toMenu();

		// The left soft key chooses too: entry 6 is the help screen.
		phone.key(Phone.RIGHT);
		phone.key(Phone.RIGHT);
		assertEquals(6, phone.num("menuIndex"));
		phone.key(Phone.LEFT_SOFT);
		assertEquals(2, phone.num("state"));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, phone.num("state"));
	}
}
