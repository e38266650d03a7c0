/*
 * Serves as the application entry point. The constructor records the singleton, creates the
 * records engine and sprite sheet, copies the stored sound setting, and shows a full-screen
 * CraftScreen. The lifecycle callbacks are empty.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet
{
	public static GameMIDlet instance;
	public SpriteSheet spriteSheet;
	public GameEngine records;

	public GameMIDlet()
	{
		instance = this;
		records = new GameEngine();
		spriteSheet = new SpriteSheet(this, "/my.png");
		BaseScreen.soundEnabled = records.getSound();
		CraftScreen cs = new CraftScreen();
		cs.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(cs);
	}

	public void destroyApp(boolean unconditional)
	throws MIDletStateChangeException
	{
	}

	public void pauseApp()
	{
	}

	public void startApp()
	throws MIDletStateChangeException
	{
	}

	/**
	 * instance must be set when this is called; it is cleared afterwards, so a second call fails
	 * with NullPointerException.
	 */
	public static void shutdown()
	{
		try
		{
			instance.destroyApp(true);
		}
		catch (MIDletStateChangeException ex) {}
		instance.notifyDestroyed();
		instance = null;
	}
}
