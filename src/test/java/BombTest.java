/*
 * Checks the bomb on the '0' key. One press spends a bomb, turns on weapon 1's special, empties
 * the enemy shot pool and fires hero shots of kind 4. A second press while the special runs spends
 * nothing, and with no bombs left a press after the special ends starts nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BombTest
{
	@Test
	public void bombsClearEnemyShotsWhileTheyLast() throws Exception
	{
		Phone phone = new Phone();
		phone.newGame(0);
		phone.call("addShot", 0, 20, 20, 0, 0, 999);
		phone.key('0');
		assertEquals(2, phone.num("bombs"));
		boolean[] specials = (boolean[]) phone.get("specialActive");
		assertTrue("special of weapon 1", specials[1]);
		assertEquals(-1, phone.active("shotActive"));
		assertEquals("its shots", 4, kinds(phone));
		phone.key('0');
		assertEquals("one special at a time", 2, phone.num("bombs"));
		// Zero bombs are set before the special ends, so the last press can only do nothing for
		// lack of bombs.
		phone.set("bombs", Integer.valueOf(0));
		phone.await("special over", 6, () -> !specials[1]);
		phone.key('0');
		assertFalse("no bombs left", specials[1]);
	}

	/** The kind of shot 4 if any hero shot has it. */
	private static int kinds(Phone phone) throws Exception
	{
		boolean[] active = (boolean[]) phone.get("bulletActive");
		int[] kind = (int[]) phone.get("bulletKind");
		for (int i = 0; i < active.length; i++)
		{
			if (active[i] && kind[i] == 4)
			{
				return 4;
			}
		}
		return -1;
	}
}
