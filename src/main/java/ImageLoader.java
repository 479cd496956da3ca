/*
 * Wraps Image.createImage(String) so a failed load becomes an unchecked RuntimeException that
 * carries the path, and callers such as Game.loadFrames need no throws clause.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the PNG images that the game ships as resources.
 */
public final class ImageLoader 
{
	/**
	 * Gives the image at the resource path. A missing or broken file stops the caller, since no
	 * unit can be drawn without its frames.
	 */
	public Image loadImage(String path) 
	{
		try 
		{
			return Image.createImage(path);
		} 
		catch (IOException e) 
		{
			throw new RuntimeException("cannot load " + path + ": " + e.getMessage());
		}
	}
}
