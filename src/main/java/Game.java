/*
 * Holds the game's static state and the rules that move, hit and replace units. start reads
 * units.dat into one byte array, creates the player and puts kind 1 in the enemies' slot. After
 * that, each GameScreen paint calls updateUnit and then the unit's draw for every filled slot, and
 * the fire key calls checkAttack. checkHit tests a unit's attack box against the player's box, and
 * removeUnit refills a slot with the next kind, so slot 1 is never left empty. The counters below
 * are plain static fields that the canvas, the MIDlet and the units read and write between frames.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's shared state: the unit data, the image loaders, the player and the units, with the
 * drawing helpers and the rules that join them. Everything is static, as Enemy reads it.
 */
public final class Game 
{
	/** The size of one kind's record in units.dat: 12 big-endian shorts. */
	public static final int unitRecordSize = 24;
	/** A name per kind 1 to 18, used in the kind's image files. Kind 0 is unused. */
	public static final String[] unitNames = {null, "thug", "brute", "bat", "chief", "gunner", "captain", "knight", "balloon", "drone", "robot", "spider", "wasp", "slime", "archer", "mage", "tank", "ninja", "giant"};
	/** The y that every unit is drawn at. */
	public static final int groundY = 135;
	/** The floor line, where the player and most units stand. */
	public static final int floorY = 170;
	/**
	 * The x that every unit is drawn at, at the right of the screen; a unit's own x moves it.
	 * Neither the units nor the player go further right.
	 */
	public static final int spawnX = 150;
	/** The game state while a defeated boss's STAGE CLEAR is shown. */
	public static final int stageClear = 103;
	
	/**
	 * A 2-byte header, then one 24-byte record per entry of unitNames, the unused kind 0 included;
	 * kind k's record starts at byte 2 + 24k.
	 */
	public static byte[] unitData;
	/**
	 * ImageLoader keeps no state of its own, so this loader and commonLoader differ only in which
	 * images are passed to them.
	 */
	public static ImageLoader unitLoader = new ImageLoader();
	public static ImageLoader commonLoader = new ImageLoader();
	public static Player player;
	/** The units by side. The enemies are side 1. */
	public static Enemy[] units = new Enemy[2];
	/**
	 * 0 in normal play; while it equals stageClear, paint neither updates nor draws any unit, and
	 * GameScreen sets it back to 0 when the banner ends.
	 */
	public static int gameState;
	/**
	 * Frames the STAGE CLEAR banner has shown; GameScreen adds one per paint and ends the banner
	 * once it reaches clearFrames.
	 */
	public static int stateTick;
	/**
	 * 1 or 3, the number key that started the freeze, stored as keyCode - KEY_NUM0.
	 */
	public static int freezeMode;
	/**
	 * Frames left of a freeze; key 1 or 3 sets it to freezeFrames and each paint takes one off,
	 * stopping at 0.
	 */
	public static int freezeTimer;

	/**
	 * Reads the unit data, then places the player and the first kind.
	 */
	public static void start() throws IOException 
	{
		// Sized from unitNames so every kind gets a record: 2 + 19 × 24 = 458 bytes.
		Game.unitData = new byte[2 + Game.unitNames.length * Game.unitRecordSize];
		DataInputStream in = new DataInputStream(Game.class.getResourceAsStream("/units.dat"));
		// readFully must fill the whole array, so a units.dat shorter than 458 bytes ends in an
		// exception that start passes on; bytes past 458 are left unread.
		in.readFully(Game.unitData);
		in.close();
		
		Game.player = new Player();
		// Only the enemies' slot is filled; units[0] stays null, and every loop over units here
		// and in GameScreen skips null slots.
		Game.units[1] = new Enemy(1, 1);
	}

	/**
	 * Cuts a horizontal strip into its w x h frames, left to right.
	 */
	public static Image[] splitFrames(Image strip, int w, int h) 
	{
		// The frame count is the strip width divided by w, rounded down: a 96-wide strip with w 32
		// gives three frames, and any leftover columns are dropped.
		Image[] frames = new Image[strip.getWidth() / w];
		
		for (int i = 0; i < frames.length; i++) 
		{
			// Each frame copies the w × h region at (i·w, 0), so h must fit within the strip's
			// height.
			frames[i] = Image.createImage(strip, i * w, 0, w, h, Sprite.TRANS_NONE);
		}
		return frames;
	}

	public static Image[] loadFrames(ImageLoader loader, String path, int w, int h) 
	{
		return Game.splitFrames(loader.loadImage(path), w, h);
	}

	public static void drawImage(Graphics g, Image img, int x, int y) 
	{
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws img with a MIDP transform. The frames keep their size, so a mirrored one keeps its
	 * top-left at x, y.
	 */
	public static void drawImageTransformed(Graphics g, Image img, int x, int y, int transform) 
	{
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The comparisons are strict, so boxes that only share an edge do not overlap: x1 0, w1 10
	 * against x2 10 gives 10 < 10, which is false.
	 */
	static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) 
	{
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * A unit's attack box. When it overlaps the player's box the player loses power health.
	 */
	public static boolean checkHit(int x, int y, int w, int h, int power) 
	{
		// This is the same box GameScreen paints for the player: posX across Player.width, and
		// Player.top down Player.height.
		if (!Game.overlaps(x, y, w, h, Game.player.posX, Player.top, Player.width, Player.height)) 
		{
			return false;
		}
		// Health is not clamped and can go below zero; every call whose box overlaps takes power
		// again.
		Game.player.health -= power;
		return true;
	}

	/**
	 * The player's blow. Each unit whose drawn frame overlaps the box is hit, unless it is already
	 * knocked back (9) or defeated (11, 12): it loses the blow less its defense, at least 1, and
	 * burns. A variant-1 unit that lives through it is stunned (10); any other is knocked back.
	 */
	public static void checkAttack(int x, int y, int w, int h) 
	{
		for (int side = 0; side < Game.units.length; side++) 
		{
			Enemy unit = Game.units[side];
			
			// The box tested is the unit's screenX, screenY, frameWidth and frameHeight, not its x
			// and y.
			if (unit == null || unit.state == 9 || unit.state == 11 || unit.state == 12 || !Game.overlaps(x, y, w, h, unit.screenX, unit.screenY, unit.frameWidth, unit.frameHeight)) 
			{
				continue;
			}
			// Blow 4 against defense 1 takes 3; against defense 6, max(1, -2) takes 1, so every
			// blow costs at least one health.
			unit.health -= Math.max(1, Player.blow - unit.defense);
			unit.effectActive = true;
			
			// health is read after the damage, so a variant-1 unit that this blow brings to 0 or
			// below goes to knock-back (9) and not to stun.
			if (unit.variant == 1 && unit.health > 0) 
			{
				unit.setState((byte) 10);
			} 
			else 
			{
				unit.setState((byte) 9);
			}
		}
	}

	/**
	 * A unit's move for this frame, made before it draws: it is kept between the screen's left
	 * edge and where it came in, lands and goes back to idle after a knock-back, then, if it is
	 * idle or walking and alive, it faces the player and attacks within range or walks toward it.
	 */
	public static void updateUnit(Enemy unit) 
	{
		// Keeps x in [-150, 0]; the unit sits at spawnX + x on screen, so it stays between screen
		// x 0 and 150.
		unit.x = Math.max(-Game.spawnX, Math.min(0, unit.x));
		
		// Each knock-back leaves the unit 10 px lower; it lands back on the ground.
		if (unit.state != 9) 
		{
			unit.y = 0;
		}
		
		// A variant-2 unit with no health is still falling in state 2.
		if (unit.state == 2 && (unit.variant != 2 || unit.health > 0)) 
		{
			unit.setState((byte) 0);
		}
		
		if ((unit.state == 0 || unit.state == 3) && unit.health > 0) 
		{
			// gap runs from the unit's screen x to the player's centre. With the player at 20
			// (centre 30) and the unit at x 0 (screen 150), gap is -120, so the unit faces 2 and
			// walks left unless its range is at least 120.
			int gap = Game.player.posX + Player.width / 2 - (Game.spawnX + unit.x);
			unit.facing = gap > 0 ? 4 : 2;
			
			if (Math.abs(gap) <= unit.range) 
			{
				unit.setState((byte) 5);
			} 
			else 
			{
				// Only a unit that is not yet walking is put in state 3; one already walking is
				// left as it is.
				if (unit.state != 3) 
				{
					unit.setState((byte) 3);
				}
				// Steps speed px toward the player each frame; a unit spawned at x 0 is at
				// -6·speed after six frames of walking.
				unit.x += gap > 0 ? unit.speed : -unit.speed;
			}
		}
	}

	/**
	 * Frees the side's slot and creates the next kind there: 1, 2, ... 18, then 1 again.
	 */
	public static void removeUnit(int side) 
	{
		// kind % 18 + 1: kind 1 gives 2, kind 17 gives 18, and kind 18 gives 0 + 1 = 1, so the
		// cycle skips the unused kind 0. A new Enemy replaces the old object.
		int kind = Game.units[side].kind % (Game.unitNames.length - 1) + 1;
		Game.units[side] = new Enemy(kind, side);
	}
}
