import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class HighScoresTest
{
	@Test
	public void theFiveBestScoresAreKeptInTheRecordStoreAndShownHighestFirst() throws Exception
	{
		Phone phone = new Phone();
		phone.toMenu();

		// Entry 4 shows the scores (none yet); the right soft key goes back to the menu.
		openHighScores(phone);
		assertArrayEquals(new int[5], (int[]) phone.get("scores"));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, phone.num("state"));

		// Two games ended through the pause menu ("back to the main menu", confirmed) record their scores.
		endGameWithScore(phone, 1234);
		assertArrayEquals(new int[] {1234, 0, 0, 0, 0}, (int[]) phone.get("scores"));
		endGameWithScore(phone, 4321);
		assertArrayEquals(new int[] {4321, 1234, 0, 0, 0}, (int[]) phone.get("scores"));
		assertEquals(List.of(1234, 4321), storedScores());
		openHighScores(phone);
		phone.key(Phone.RIGHT_SOFT);
		phone.toMenu();

		// Records of earlier sessions; the next start of the game loads all five, highest first.
		RecordStore store = RecordStore.openRecordStore("QX84", true);
		for (String score : new String[] {"900", "5000", "3000", "2000", "100"})
		{
			store.addRecord(score.getBytes(), 0, score.length());
		}
		store.closeRecordStore();

		// Quit through the exit screen and start the game again on the same phone.
		while (phone.num("menuIndex") != 8)
		{
			phone.key(Phone.LEFT);
		}
		phone.key(Phone.FIRE);
		assertEquals(111, phone.num("state"));
		phone.key(Phone.FIRE);
		assertEquals(14, phone.num("state"));
		GameMidlet first = GameMidlet.midlet;
		phone.key(Phone.RIGHT_SOFT);
		phone.await("game quit", 5, () -> MIDletBridge.getCurrentMIDlet() != first);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		phone.await("game restarted", 10, () -> GameMidlet.midlet != first
				&& Display.getDisplay(GameMidlet.midlet).getCurrent() instanceof GameCanvas);
		Displayable restarted = Display.getDisplay(GameMidlet.midlet).getCurrent();
		assertArrayEquals(new int[] {5000, 4321, 3000, 2000, 1234}, (int[]) scoresOf(restarted));
	}

	private static void openHighScores(Phone phone) throws Exception
	{
		phone.choose(4);
		assertEquals(9, phone.num("state"));
	}

	/** Plays a new game, then leaves it through the pause menu with the given score. */
	private static void endGameWithScore(Phone phone, int score) throws Exception
	{
		phone.newGame(0);
		phone.key(Phone.LEFT_SOFT);
		assertEquals(8, phone.num("state"));
		phone.key(Phone.DOWN);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		assertEquals(18, phone.num("state"));
		phone.set("score", score);
		phone.key(Phone.LEFT_SOFT);
		assertEquals(1, phone.num("state"));
	}

	private static Object scoresOf(Object canvas) throws Exception
	{
		java.lang.reflect.Field field = GameCanvas.class.getDeclaredField("scores");
		field.setAccessible(true);
		return field.get(canvas);
	}

	private static List<Integer> storedScores() throws Exception
	{
		List<Integer> scores = new ArrayList<>();
		RecordStore store = RecordStore.openRecordStore("QX84", false);
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		while (records.hasNextElement())
		{
			scores.add(Integer.valueOf(new String(records.nextRecord())));
		}
		store.closeRecordStore();
		Collections.sort(scores);
		return scores;
	}
}
