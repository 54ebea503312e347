/*
 * Spawns items on the hero and checks their effects. Type 1, the current weapon, raises its level;
 * type 0 switches the weapon and keeps the level; type 3 adds a bomb, giving 4. At level 4 an item
 * of the same weapon adds 1000 to the score instead of a level.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemTest
{
	/** Drops an item of the type on the hero and waits until the hero has taken it. */
	private static void take(Phone phone, int type) throws Exception
	{
		Sprite hero = phone.hero();
		phone.call("spawnItem", type, hero.x, hero.y);
		phone.await("item taken", 3, () -> phone.active("itemActive") < 0);
	}

	@Test
	public void itemsChangeTheWeaponRaiseItsLevelOrAddABomb() throws Exception
	{
		Phone phone = new Phone();
		phone.newGame(0);
		assertEquals(1, phone.num("weaponType"));
		assertEquals(1, phone.num("weaponLevel"));
		take(phone, 1);
		assertEquals("same weapon: level up", 2, phone.num("weaponLevel"));
		take(phone, 0);
		assertEquals("other weapon", 0, phone.num("weaponType"));
		assertEquals(2, phone.num("weaponLevel"));
		take(phone, 3);
		assertEquals("bomb", 4, phone.num("bombs"));
		phone.set("weaponLevel", Integer.valueOf(4));
		int score = phone.num("score");
		take(phone, 0);
		assertEquals("top level: bonus score", score + 1000, phone.num("score"));
		assertEquals(4, phone.num("weaponLevel"));
	}
}
