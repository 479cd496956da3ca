import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing flags shared by the game's classes.
 */
public final class GameFlags 
{
	/** The MIDP transform that draws a sprite mirrored left to right. */
	public static final int mirrorTransform = Sprite.TRANS_MIRROR;
}
