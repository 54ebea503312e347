import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.Test;

public class SoundTest
{
	@Test
	public void soundEntriesOfMainAndPauseMenuTurnTheMusicOnAndOff() throws Exception
	{
		Phone phone = new Phone();
		Player player = (Player) phone.get("player");
		assertNotNull("no music player", player);
		assertNotNull("the MIDI player has no sequencer: Java Sound found no output line (see .ci/run)", Phone.sequencer(player));
		phone.toMenu();
		// The game starts silent.
		assertFalse(GameCanvas.musicEnabled);
		assertFalse(Phone.playing(player));

		// Main menu entry 7 turns the music on: it plays in the menu.
		phone.choose(7);
		assertEquals(1, phone.num("state"));
		assertEquals(7, phone.num("menuIndex"));
		assertTrue(GameCanvas.musicEnabled);
		phone.await("music in the menu", 2, () -> Phone.playing(player));
		// Again: off, and it stops.
		phone.key(Phone.LEFT_SOFT);
		assertFalse(GameCanvas.musicEnabled);
		phone.await("music stopped", 2, () -> !Phone.playing(player));
		Thread.sleep(200);
		assertFalse("music restarted while off", Phone.playing(player));
		phone.key(Phone.FIRE);
		assertTrue(GameCanvas.musicEnabled);
		phone.await("music in the menu", 2, () -> Phone.playing(player));

		// It plays in play, stops in the pause menu.
		phone.newGame(0);
		phone.await("music in play", 2, () -> Phone.playing(player));
		phone.key(Phone.LEFT_SOFT);
		assertEquals(8, phone.num("state"));
		phone.await("music stopped in the pause menu", 2, () -> !Phone.playing(player));

		// Pause menu entry 1 turns it off: back in play it stays silent.
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		assertFalse(GameCanvas.musicEnabled);
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(3, phone.num("state"));
		Thread.sleep(200);
		assertFalse("music while off", Phone.playing(player));
		// And on again: it plays once play resumes.
		phone.key(Phone.LEFT_SOFT);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		assertTrue(GameCanvas.musicEnabled);
		assertEquals(8, phone.num("state"));
		phone.key(Phone.UP);
		phone.key(Phone.FIRE);
		assertEquals(3, phone.num("state"));
		phone.await("music in play", 2, () -> Phone.playing(player));
	}
}
