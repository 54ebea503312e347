/*
 * Pressing key 1 with the invincibility timer zeroed sets the timer above 50 and marks the skill
 * active on three uses, while a fourth press, after both are reset, changes neither.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SkillTest
{
	@Test
	public void skillMakesTheHeroInvincibleThreeTimes() throws Exception
	{
		Phone phone = new Phone();
		phone.newGame(0);
		for (int i = 1; i <= 3; i++)
		{
			phone.set("invincibleTimer", Integer.valueOf(0));
			phone.key('1');
			assertTrue(phone.num("invincibleTimer") > 50);
			assertEquals(1, phone.num("skillActive"));
		}
		phone.set("invincibleTimer", Integer.valueOf(0));
		phone.set("skillActive", Boolean.FALSE);
		phone.key('1');
		assertEquals(0, phone.num("invincibleTimer"));
		assertEquals(0, phone.num("skillActive"));
	}
}
