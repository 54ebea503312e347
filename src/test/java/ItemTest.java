import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemTest
{
	/** Drops an item of the type on the hero and waits until the hero has taken it. */
	private static void take(Phone phone, int type) throws Exception
	{
		Sprite hero = phone.hero();
		phone.call("spawnEnemy", type, hero.x, hero.y);
		phone.await("item taken", 3, () -> phone.active("enemyActive2") < 0);
	}

	@Test
	public void itemsChangeTheWeaponRaiseItsLevelOrAddABomb() throws Exception
	{
		Phone phone = new Phone();
		phone.newGame(0);
		assertEquals(1, phone.num("backgroundTheme"));
		assertEquals(1, phone.num("comboCount"));
		take(phone, 1);
		assertEquals("same weapon: level up", 2, phone.num("comboCount"));
		take(phone, 0);
		assertEquals("other weapon", 0, phone.num("backgroundTheme"));
		assertEquals(2, phone.num("comboCount"));
		take(phone, 3);
		assertEquals("bomb", 4, phone.num("ammo"));
		phone.set("comboCount", Integer.valueOf(4));
		int score = phone.num("score");
		take(phone, 0);
		assertEquals("top level: bonus score", score + 1000, phone.num("score"));
		assertEquals(4, phone.num("comboCount"));
	}
}
