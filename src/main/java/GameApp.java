/*
 * Starts the game the first time the MIDlet starts, then drives it from a repaint loop on its own
 * thread. startApp reads the data and builds the canvas only while canvas is null, so a resume
 * keeps all game state and only starts a new loop. pauseApp and destroyApp just clear loop, and
 * run checks it on every turn, so the old loop ends within one 80 ms sleep.
 */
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
	/**
	 * The thread that runs the frame loop. Pausing or closing the MIDlet clears it, and a loop
	 * ends once it is no longer this thread, so a resume never leaves two loops running.
	 */
	static volatile Thread loop;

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
				// canvas stays null, so a later startApp reads the data again.
				throw new MIDletStateChangeException("cannot read the unit data: " + e.getMessage());
			}
			GameApp.canvas = new GameScreen();
		}
		Display.getDisplay(this).setCurrent(GameApp.canvas);
		GameApp.loop = new Thread(this);
		GameApp.loop.start();
	}

	protected void pauseApp() 
	{
		GameApp.loop = null;
	}

	protected void destroyApp(boolean unconditional) 
	{
		GameApp.loop = null;
	}

	public void run() 
	{
		while (GameApp.loop == Thread.currentThread()) 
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
