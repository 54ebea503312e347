/*
 * Loses the last life and follows the game over back to the main menu. After the starting
 * invulnerability, the score table is seeded, one life and 10 energy are set, and a shot is placed
 * on the hero. The test expects 7777 ranked third, the game no longer resumable, and the newest
 * record of the store holding "7777" as text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class GameOverTest
{
	@Test
	public void lastLifeLostEndsTheGameAndRecordsTheScore() throws Exception
	{
		Phone phone = new Phone();
		phone.newGame(0);
		phone.await("start invulnerability over", 5, () -> phone.is("invincibleTimer", 0));
		int[] scores = (int[]) phone.get("scores");
		// The scores are copied into the canvas's own array rather than replacing it, so the await
		// below watches the table the game updates.
		System.arraycopy(new int[] {9000, 8000, 7000, 6000, 5000}, 0, scores, 0, 5);
		phone.set("score", Integer.valueOf(7777));
		phone.set("lives", Integer.valueOf(1));
		phone.set("energy", Integer.valueOf(10));
		Sprite hero = phone.hero();
		phone.call("addShot", 0, hero.x, hero.y, 0, 0, 999);
		phone.await("hero stops", 3, () -> phone.is("heroAlive", 0));
		assertEquals(0, phone.num("lives"));
		phone.await("game over blinks", 5, () -> phone.num("gameOverTimer") > 40);
		phone.await("main menu again", 8, () -> phone.is("state", 1));
		// 6000 in the last slot shows the insert has shifted 5000 out.
		phone.await("score recorded", 5, () -> scores[4] == 6000);
		assertArrayEquals(new int[] {9000, 8000, 7777, 7000, 6000}, scores);
		assertEquals(0, phone.num("resumable"));
		RecordStore store = RecordStore.openRecordStore("QX84", false);
		assertEquals("7777", new String(store.getRecord(store.getNextRecordID() - 1)));
		store.closeRecordStore();
	}
}
