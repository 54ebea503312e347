import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;

public class GameChannelTest
{
	@Test
	public void gameChannelAsksThePhoneToOpenItsPageAndQuits() throws Exception
	{
		// Headless MicroEmulator hands a platform request to no browser: it only reports the URL.
		List<String> messages = new CopyOnWriteArrayList<>();
		Message.addListener((level, title, text, error) -> messages.add(text));
		Phone phone = new Phone();

		// Entry 3 asks first; the right soft key says no and goes back to the menu.
		phone.choose(3);
		assertEquals(13, phone.num("state"));
		phone.key(Phone.FIRE);
		assertEquals(13, phone.num("state"));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, phone.num("state"));

		// The left soft key says yes: the phone is asked for the game channel's page and the game quits.
		phone.choose(3);
		assertEquals(13, phone.num("state"));
		phone.key(Phone.LEFT_SOFT);
		phone.await("game quit", 5, () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		phone.await("platform request", 5, () -> messages.stream().anyMatch(
				text -> text.endsWith("the following URL: http://games.example/gamecms/go/jpgd")));
		assertTrue(MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet);
	}
}
