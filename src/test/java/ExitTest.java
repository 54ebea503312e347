import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;

public class ExitTest
{
	@Test
	public void exitAsksThenTheRightSoftKeyQuits() throws Exception
	{
		List<String> messages = new CopyOnWriteArrayList<>();
		Message.addListener((level, title, text, error) -> messages.add(text));
		Phone phone = new Phone();

		// Entry 8 asks; the right soft key goes back to the menu.
		phone.choose(8);
		assertEquals(111, phone.num("state"));
		phone.key(Phone.RIGHT_SOFT);
		assertEquals(1, phone.num("state"));

		// Asked again, the left soft key goes on to the exit screen.
		phone.choose(8);
		assertEquals(111, phone.num("state"));
		phone.key(Phone.LEFT_SOFT);
		assertEquals(14, phone.num("state"));
		phone.key(Phone.FIRE);
		phone.key('5');
		assertEquals(14, phone.num("state"));
		assertTrue(MIDletBridge.getCurrentMIDlet() == GameMidlet.midlet);

		// There the right soft key quits, without visiting the game channel.
		phone.key(Phone.RIGHT_SOFT);
		phone.await("game quit", 5, () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		Thread.sleep(200);
		assertTrue(messages.toString(), messages.stream().noneMatch(text -> text.contains("games.example")));
	}
}
