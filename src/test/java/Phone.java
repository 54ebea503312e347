import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;
import javax.microedition.lcdui.Display;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the real GameMidlet in MicroEmulator's headless mode and presses the phone's keys. */
class Phone
{
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	final GameCanvas canvas;

	Phone() throws Exception
	{
		Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMidlet"});
		Display display = Display.getDisplay(GameMidlet.midlet);
		for (int i = 0; i < 500 && display.getCurrent() == null; i++)
		{
			Thread.sleep(20);
		}
		canvas = (GameCanvas) display.getCurrent();
	}

	/** Presses and releases a key the way the phone delivers it, and waits until the game has taken it. */
	void key(int code) throws InterruptedException
	{
		press(code);
		release(code);
		CountDownLatch handled = new CountDownLatch(1);
		Display.getDisplay(GameMidlet.midlet).callSerially(handled::countDown);
		handled.await(2, TimeUnit.SECONDS);
		Thread.sleep(50);
	}

	void press(int code)
	{
		MIDletBridge.getMIDletAccess(GameMidlet.midlet).getDisplayAccess().keyPressed(code);
	}

	void release(int code)
	{
		// A key that quit the game leaves no display to release it on.
		DisplayAccess display = MIDletBridge.getMIDletAccess(GameMidlet.midlet).getDisplayAccess();
		if (display != null)
		{
			display.keyReleased(code);
		}
	}

	Object get(String name) throws Exception
	{
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}

	int num(String name) throws Exception
	{
		Object value = get(name);
		return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
	}

	void set(String name, Object value) throws Exception
	{
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(canvas, value);
	}

	/** Calls the canvas's own method of that name that takes as many arguments. */
	Object call(String name, Object... args) throws Exception
	{
		for (Method method : GameCanvas.class.getDeclaredMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == args.length)
			{
				method.setAccessible(true);
				return method.invoke(canvas, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	Sprite hero() throws Exception
	{
		return (Sprite) get("hero");
	}

	/** The first active slot of a pool, or -1. */
	int active(String pool) throws Exception
	{
		boolean[] slots = (boolean[]) get(pool);
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i])
			{
				return i;
			}
		}
		return -1;
	}

	/** Waits until the condition holds, failing after the given seconds. */
	void await(String what, int seconds, Check condition) throws Exception
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.ok())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	interface Check
	{
		boolean ok() throws Exception;
	}

	boolean is(String name, int value) throws Exception
	{
		return num(name) == value;
	}

	/** The main menu is showing (state 1 with its row drawn). */
	void toMenu() throws Exception
	{
		await("main menu", 20, () -> is("state", 1) && is("subState", 3));
	}

	/** From the main menu: new game with the hero chosen, then the story stepped through. */
	void newGame(int heroType) throws Exception
	{
		choose(0);
		await("hero selection", 5, () -> is("state", 12));
		if (heroType == 1)
		{
			key(DOWN);
		}
		key(FIRE);
		await("stage story", 30, () -> is("state", 3) && is("storyShowing", 1));
		while (num("storyShowing") == 1)
		{
			key('5');
		}
	}

	/** Picks an entry of the main menu by moving right to it, then FIRE. */
	void choose(int entry) throws Exception
	{
		toMenu();
		while (num("menuIndex") != entry)
		{
			key(RIGHT);
		}
		key(FIRE);
	}

	/** Lets the stage script start, then moves it to its end, so the boss comes next. */
	Boss toBoss() throws Exception
	{
		await("stage script", 10, () -> is("scriptLoaded", 1));
		set("scriptIndex", Integer.valueOf(((int[]) get("stageScript")).length));
		await("boss phase", 5, () -> is("bossPhase", 1));
		return (Boss) get("boss");
	}

	/** Playing as the phone user hears it: the Player is started and its MIDI sequencer runs. */
	static boolean playing(Player player) throws Exception
	{
		Sequencer sequencer = sequencer(player);
		return player.getState() == Player.STARTED && sequencer != null && sequencer.isRunning();
	}

	static Sequencer sequencer(Player player) throws Exception
	{
		Field field = player.getClass().getDeclaredField("sequencer");
		field.setAccessible(true);
		return (Sequencer) field.get(player);
	}
}
