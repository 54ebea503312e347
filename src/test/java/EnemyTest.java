/*
 * Follows the first scripted enemy of stage 1, type 46. It moves down, the hero steers until its x
 * is at or below the enemy's, and the hero's fire lowers the enemy's hit points until its slot is
 * freed. Ten points are scored per hit point, the explosion counter runs below 18, and an item of
 * the hero's weapon type 1 drops and moves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTest
{
	@Test
	public void firstWaveIsShotDownAndDropsAnItem() throws Exception
	{
		Phone phone = new Phone();
		phone.newGame(0);
		phone.await("first enemy of the script", 10, () -> phone.active("enemyActive") >= 0);
		int slot = phone.active("enemyActive");
		// These are the canvas's own arrays, so the lambdas below read the live values of the same
		// slot.
		int[] types = (int[]) phone.get("enemyType");
		int[] xs = (int[]) phone.get("enemyX");
		int[] ys = (int[]) phone.get("enemyY");
		int[] hp = (int[]) phone.get("enemyHp");
		assertEquals("stage 1 opens with enemy 46", 46, types[slot]);
		int startY = ys[slot];
		phone.await("enemy moves", 2, () -> ys[slot] > startY);
		int fullHp = hp[slot];
		Sprite hero = phone.hero();
		phone.press(Phone.LEFT);
		phone.await("hero below the enemy", 5, () -> hero.x <= xs[slot]);
		phone.release(Phone.LEFT);
		phone.await("hit points fall", 10, () -> hp[slot] < fullHp);
		phone.await("enemy destroyed", 15, () -> !((boolean[]) phone.get("enemyActive"))[slot]);
		assertTrue("explosion plays", ((int[]) phone.get("enemyExplosion"))[slot] < 18);
		assertEquals("score of its hit points", fullHp * 10, phone.num("score"));
		int item = phone.active("itemActive");
		assertTrue("item dropped", item >= 0);
		assertEquals("item of the hero's weapon", 1, ((int[]) phone.get("itemType"))[item]);
		int[] itemX = (int[]) phone.get("itemX");
		int x = itemX[item];
		phone.await("item moves", 2, () -> itemX[item] != x);
	}
}
