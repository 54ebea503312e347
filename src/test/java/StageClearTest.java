/*
 * Plays through three stages by jumping to each boss and pressing key 3 to finish it, and reads
 * the story shown between stages. The first save prompt is accepted with the left soft key, which
 * writes {2, 0} to record 1. The second is declined with the right soft key, so the record stays
 * the same. Clearing the last stage adds 20000 to the score in the first high-score slot.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class StageClearTest
{
	private static void clearStage(Phone phone) throws Exception
	{
		phone.toBoss();
		phone.key('3');
	}

	private static void readStory(Phone phone, int stage, int steps) throws Exception
	{
		// Waits for play state 3 in the given stage with its story up; steps - 1 presses keep it
		// open and the last press closes it.
		phone.await("stage " + stage + " story", 30, () -> phone.is("state", 3) && phone.is("stage", stage) && phone.is("storyShowing", 1));
		for (int i = 1; i < steps; i++)
		{
			phone.key('5');
		}
		assertEquals(1, phone.num("storyShowing"));
		phone.key('5');
		assertEquals(0, phone.num("storyShowing"));
	}

	private static byte[] saved() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("myRms", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	@Test
	public void stagesFollowEachOtherUntilTheGameIsCleared() throws Exception
	{
		Phone phone = new Phone();
		phone.newGame(0);
		clearStage(phone);
		phone.await("save prompt", 20, () -> phone.is("state", 122));
		phone.key(Phone.LEFT_SOFT);
		assertArrayEquals(new byte[] {2, 0}, saved());
		readStory(phone, 2, 3);
		clearStage(phone);
		phone.await("save prompt", 20, () -> phone.is("state", 122));
		phone.key(Phone.RIGHT_SOFT);
		readStory(phone, 3, 7);
		assertArrayEquals("not saved", new byte[] {2, 0}, saved());
		phone.set("score", Integer.valueOf(54321));
		clearStage(phone);
		phone.await("cleared screen", 20, () -> phone.is("state", 6));
		assertEquals(54321 + 20000, ((int[]) phone.get("scores"))[0]);
		phone.key('7');
		phone.toMenu();
	}
}
