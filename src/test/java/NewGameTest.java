/*
 * Walks the new-game path. FIRE on the first menu entry opens hero selection, where DOWN and UP
 * switch heroType between 0 and 1, and the choice survives a trip back to the menu. The left soft
 * key then starts loading (state 7), and stage 1 begins with its story shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void heroSelectionLoadsStageOne() throws Exception
	{
		Phone phone = new Phone();
		phone.toMenu();
		phone.key(Phone.FIRE);
		phone.await("hero selection", 5, () -> phone.is("state", 12));
		phone.key(Phone.DOWN);
		assertEquals(1, phone.num("heroType"));
		phone.key(Phone.DOWN);
		assertEquals(0, phone.num("heroType"));
		phone.key(Phone.UP);
		assertEquals(1, phone.num("heroType"));
		phone.key(Phone.RIGHT_SOFT);
		phone.toMenu();
		phone.key(Phone.LEFT_SOFT);
		phone.await("hero selection", 5, () -> phone.is("state", 12));
		assertEquals("the choice stays", 1, phone.num("heroType"));
		phone.key(Phone.LEFT_SOFT);
		phone.await("loading", 5, () -> phone.is("state", 7));
		phone.await("stage 1", 30, () -> phone.is("state", 3));
		assertEquals(1, phone.num("stage"));
		assertEquals(1, phone.num("heroType"));
		assertEquals(1, phone.num("storyShowing"));
		assertNotNull(phone.hero());
	}
}
