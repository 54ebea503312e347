import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it keeps itself in midlet, creates the canvas once and shows it.
 */
public class GameMidlet extends MIDlet
{
	static GameMidlet midlet;
	private GameCanvas canvas;

	public GameMidlet()
	{
		midlet = this;
	}

	protected void startApp()
	{
		if (canvas == null)
		{
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
