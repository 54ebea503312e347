/*
 * Checks damage to the hero. A shot costs 10 energy, and a hit at 10 energy costs a life, refills
 * energy to 100 and starts invulnerability, which blocks the next hit. Once that ends, an enemy
 * spawned just above the hero drains energy by contact.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HitTest
{
	/**
	 * Places a shot at the hero's position and waits until the shot pool is empty again, so the
	 * hit has been handled before the caller asserts.
	 */
	private static void shootHero(Phone phone) throws Exception
	{
		Sprite hero = phone.hero();
		phone.call("addShot", 0, hero.x, hero.y, 0, 0, 999);
		phone.await("shot gone", 3, () -> phone.active("shotActive") < 0);
	}

	@Test
	public void shotsAndContactCostEnergyAndEnergyGoneCostsALife() throws Exception
	{
		Phone phone = new Phone();
		phone.newGame(0);
		phone.await("start invulnerability over", 5, () -> phone.is("invincibleTimer", 0));
		shootHero(phone);
		assertEquals(90, phone.num("energy"));
		phone.set("energy", Integer.valueOf(10));
		shootHero(phone);
		assertEquals("a life lost", 2, phone.num("lives"));
		assertEquals(100, phone.num("energy"));
		assertTrue(phone.num("invincibleTimer") > 0);
		shootHero(phone);
		assertEquals("no cost while invulnerable", 100, phone.num("energy"));
		phone.await("invulnerability over", 5, () -> phone.is("invincibleTimer", 0));
		Sprite hero = phone.hero();
		phone.call("spawnDefaultEnemy", 40, hero.x, hero.y - 20, 0);
		phone.await("enemy touches the hero", 3, () -> phone.num("energy") < 100);
	}
}
