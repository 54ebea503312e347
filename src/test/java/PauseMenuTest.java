import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseMenuTest
{
	@Test
	public void pauseMenuResumesTogglesMusicAndLeavesToTheMainMenuWithTheScore() throws Exception
	{
		Phone phone = new Phone();
		phone.newGame(0);

		// The left soft key in play opens the pause menu at entry 0.
		phone.key(Phone.LEFT_SOFT);
		assertEquals(8, phone.num("state"));
		assertEquals(0, phone.num("menuIndex"));
		// DOWN and UP move over the four entries and wrap.
		for (int expected : new int[] {1, 2, 3, 0})
		{
			phone.key(Phone.DOWN);
			assertEquals(expected, phone.num("menuIndex"));
		}
		for (int expected : new int[] {3, 2, 1, 0})
		{
			phone.key(Phone.UP);
			assertEquals(expected, phone.num("menuIndex"));
		}
		// Entry 0 resumes the game.
		phone.key(Phone.FIRE);
		assertEquals(3, phone.num("state"));

		// Entry 1 turns the music off and on again, staying in the pause menu.
		phone.key(Phone.LEFT_SOFT);
		phone.key(Phone.DOWN);
		boolean music = GameCanvas.musicEnabled;
		phone.key(Phone.FIRE);
		assertEquals(!music, GameCanvas.musicEnabled);
		phone.key(Phone.LEFT_SOFT);
		assertEquals(music, GameCanvas.musicEnabled);
		assertEquals(8, phone.num("state"));
		assertEquals(1, phone.num("menuIndex"));

		// The right soft key in the pause menu also resumes the game.
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(3, phone.num("state"));

		// Entry 2 asks before leaving; the right soft key there goes back to the pause menu.
		phone.key(Phone.LEFT_SOFT);
		phone.key(Phone.DOWN);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		assertEquals(18, phone.num("state"));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(8, phone.num("state"));

		// Confirmed with the left soft key, the game goes to the main menu and keeps the score.
		phone.set("score", Integer.valueOf(4321));
		phone.key(Phone.FIRE);
		assertEquals(18, phone.num("state"));
		phone.key(Phone.LEFT_SOFT);
		assertEquals(1, phone.num("state"));
		assertArrayEquals(new int[] {4321, 0, 0, 0, 0}, (int[]) phone.get("scores"));
		phone.toMenu();
		assertEquals(0, phone.num("menuIndex"));
	}
}
