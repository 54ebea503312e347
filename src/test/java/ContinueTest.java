/*
 * Without saved data, menu entries 1 and 2 both fall back to hero selection. Once a record is
 * written to the store, entry 1 loads stage 2 with hero 1 and shows its story. After leaving
 * through the pause menu's confirmation, entry 2 returns to play with the stage and the score kept
 * and no story.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class ContinueTest
{
	@Test
	public void continueLoadsTheSavedStageAndResumeReturnsToTheGame() throws Exception
	{
		Phone phone = new Phone();
		phone.choose(1);
		phone.await("no save: hero selection", 5, () -> phone.is("state", 12));
		phone.key(Phone.RIGHT_SOFT);
		phone.choose(2);
		phone.await("no game: hero selection", 5, () -> phone.is("state", 12));
		phone.key(Phone.RIGHT_SOFT);
		RecordStore store = RecordStore.openRecordStore("myRms", true);
		// Once the record {2, 1} is loaded, the game must be at stage 2 with hero type 1, as the
		// asserts below expect.
		store.addRecord(new byte[] {2, 1}, 0, 2);
		store.closeRecordStore();
		phone.choose(1);
		phone.await("saved stage", 30, () -> phone.is("state", 3) && phone.is("storyShowing", 1));
		assertEquals(2, phone.num("stage"));
		assertEquals(1, phone.num("heroType"));
		for (int i = 0; i < 3; i++)
		{
			phone.key('5');
		}
		phone.set("score", Integer.valueOf(321));
		phone.key(Phone.LEFT_SOFT);
		phone.await("pause menu", 3, () -> phone.is("state", 8));
		phone.key(Phone.DOWN);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		phone.await("confirmation", 3, () -> phone.is("state", 18));
		phone.key(Phone.LEFT_SOFT);
		phone.choose(2);
		phone.await("back in the game", 5, () -> phone.is("state", 3));
		assertEquals(2, phone.num("stage"));
		assertEquals(321, phone.num("score"));
		assertEquals(0, phone.num("storyShowing"));
	}
}
