import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet. It reads the game data once, shows the play screen and runs the frame loop: a
 * repaint about every 80 ms, since each paint is one frame of the game.
 */
public final class GameApp extends MIDlet implements Runnable 
{
	public static GameScreen canvas;
	/** The frame loop runs while this is set; pausing or closing the MIDlet clears it. */
	static volatile boolean running;

	protected void startApp() throws MIDletStateChangeException 
	{
		if (GameApp.canvas == null) 
		{
			try 
			{
				Game.start();
			} 
			catch (IOException e) 
			{
				throw new MIDletStateChangeException("cannot read the unit data: " + e.getMessage());
			}
			GameApp.canvas = new GameScreen();
		}
		Display.getDisplay(this).setCurrent(GameApp.canvas);
		GameApp.running = true;
		new Thread(this).start();
	}

	protected void pauseApp() 
	{
		GameApp.running = false;
	}

	protected void destroyApp(boolean unconditional) 
	{
		GameApp.running = false;
	}

	public void run() 
	{
		while (GameApp.running) 
		{
			GameApp.canvas.repaint();
			try 
			{
				Thread.sleep(80);
			} 
			catch (InterruptedException e) 
			{
				return;
			}
		}
	}
}
