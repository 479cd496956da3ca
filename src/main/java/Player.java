/**
 * The player. There is no player art: the canvas draws it as a plain box standing on the floor.
 */
public final class Player 
{
	/**
	 * Box width; it also sets the blow's x and the right limit of spawnX - width.
	 */
	public static final int width = 20;
	/**
	 * With floorY 170, top is 122, so the box spans y 122 to 170.
	 */
	public static final int height = 48;
	/** Screen y of the box's top edge: the box stands on the floor. */
	public static final int top = Game.floorY - height;
	/** How far a key press moves the player. */
	public static final int step = 5;
	/** The health a blow of the player takes from a unit, before the unit's defense. */
	public static final int blow = 4;

	/** 2 faces left, 4 faces right, as Enemy reads it. */
	public int facing = 4;
	/** Screen x of the box's left edge. */
	public int posX = 20;
	/**
	 * checkHit takes from it with no lower bound, and paint shows it as HP.
	 */
	public int health = 500;
}
