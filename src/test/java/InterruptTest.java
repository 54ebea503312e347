import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import org.junit.Test;

public class InterruptTest
{
	@Test
	public void interruptionsPauseTheGameAndTheMusicUntilTheRightSoftKey() throws Exception
	{
		Phone phone = new Phone();
		Player player = (Player) phone.get("player");
		assertNotNull("no music player", player);
		assertNotNull("the MIDI player has no sequencer: Java Sound found no output line (see .ci/run)", Phone.sequencer(player));
		phone.toMenu();
		// Music on through the menu's sound entry (the game starts with it off).
		if (!GameCanvas.musicEnabled)
		{
			phone.choose(7);
		}
		assertTrue(GameCanvas.musicEnabled);
		phone.await("music in the menu", 2, () -> Phone.playing(player));

		// Another screen of the phone (say a call) hides the game: it pauses and the music stops.
		Display display = Display.getDisplay(GameMidlet.midlet);
		display.setCurrent(new Form("call"));
		phone.await("pause screen", 2, () -> phone.is("state", 16));
		assertEquals(1, phone.num("pausedState"));
		assertFalse(Phone.playing(player));
		Thread.sleep(200);
		assertFalse(Phone.playing(player));
		// Shown again, the game stays paused and silent until the right soft key takes it back to the menu.
		display.setCurrent(phone.canvas);
		phone.await("game shown", 2, () -> display.getCurrent() == phone.canvas);
		phone.await("music stopped on the pause screen", 2, () -> !Phone.playing(player));
		assertEquals(16, phone.num("state"));
		phone.key(Phone.FIRE);
		assertEquals(16, phone.num("state"));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, phone.num("state"));
		phone.await("music back in the menu", 2, () -> Phone.playing(player));

		// In play the right soft key pauses (pausedState 3) and the right soft key resumes play.
		phone.newGame(0);
		phone.await("music in play", 2, () -> Phone.playing(player));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(16, phone.num("state"));
		assertEquals(3, phone.num("pausedState"));
		phone.await("music stopped", 2, () -> !Phone.playing(player));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(3, phone.num("state"));
		phone.await("music again in play", 2, () -> Phone.playing(player));

		// Hidden in play, the game pauses too and comes back to play.
		display.setCurrent(new Form("call"));
		phone.await("pause screen", 2, () -> phone.is("state", 16));
		assertEquals(3, phone.num("pausedState"));
		assertFalse(Phone.playing(player));
		display.setCurrent(phone.canvas);
		phone.await("game shown", 2, () -> display.getCurrent() == phone.canvas);
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(3, phone.num("state"));
		phone.await("music again in play", 2, () -> Phone.playing(player));
	}
}
