/*
 * Drives stage 1 to its boss. The danger warning runs, the boss enters, moves, fires and is hurt
 * by the hero's shots, and key '3' ends it. Its maxHp is added to the score, the hero then leaves
 * above the top, and the save prompt (state 122) shows stage 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest
{
	@Test
	public void bossWarnsEntersFightsAndDies() throws Exception
	{
		Phone phone = new Phone();
		phone.newGame(0);
		// A very large invincibleTimer keeps the hero alive through the whole fight, so nothing
		// but the boss decides when it ends.
		phone.set("invincibleTimer", Integer.valueOf(100000));
		Boss boss = phone.toBoss();
		assertEquals(1, boss.bossId);
		assertTrue(boss.active);
		phone.await("danger warning", 8, () -> GameCanvas.warningTimer >= 40);
		phone.await("warning over", 8, () -> GameCanvas.warningDone);
		phone.await("boss entered", 10, () -> boss.ready);
		int x = boss.posX, y = boss.posY;
		phone.await("boss moves", 5, () -> boss.posX != x || boss.posY != y);
		phone.await("boss fires", 10, () -> phone.active("shotActive") >= 0);
		phone.await("hero's shots hurt it", 20, () -> boss.hp < boss.maxHp);
		int score = phone.num("score");
		phone.key('3');
		assertFalse(boss.active);
		assertTrue("its hit points are scored", phone.num("score") >= score + boss.maxHp);
		phone.await("death animation, then the hero flies off", 10, () -> phone.is("stageClear", 1));
		phone.await("save prompt", 10, () -> phone.is("state", 122));
		assertEquals(2, phone.num("stage"));
		assertTrue(phone.hero().y < 0);
	}
}
