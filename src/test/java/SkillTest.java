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
			phone.set("combo", Integer.valueOf(0));
			phone.key('1');
			assertTrue(phone.num("combo") > 50);
			assertEquals(1, phone.num("fadeActive"));
		}
		phone.set("combo", Integer.valueOf(0));
		phone.set("fadeActive", Boolean.FALSE);
		phone.key('1');
		assertEquals(0, phone.num("combo"));
		assertEquals(0, phone.num("fadeActive"));
	}
}
