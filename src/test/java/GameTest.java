/*
 * Runs the real MIDlet in MicroEmulator's headless mode, then takes over the frame loop. startGame
 * clears GameApp.loop so the repaint thread stops, and frames() calls the canvas's paint on an
 * offscreen 176×208 image. Each call is then one exact game frame, and its pixels can be read
 * back. newPlayer resets the player, game state, freeze and items before each test, but only spawn
 * replaces Game.units[1], so a test puts its own unit in place. key() turns a game action into the
 * device's key code and passes it to keyPressed, as a real press would.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts the game in the emulator as the README's headless command does, stops the frame loop and
 * drives the frames itself, each one a paint of the game's canvas.
 */
public class GameTest 
{
	/**
	 * Taken right after start and before any test spawns, so it is the kind-1 unit that start
	 * created.
	 */
	static Enemy firstUnit;
	static Image screen;
	static Graphics g;

	@BeforeClass
	public static void startGame() throws Exception 
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameApp"});
		firstUnit = Game.units[1];
		// The run loop ends after its current sleep, so later paints come only from frames().
		GameApp.loop = null;
		// Lets the last repaint that the loop asked for go through.
		Thread.sleep(300);
		// A mutable image, so it can be drawn on through its Graphics and read back with getRGB.
		screen = Image.createImage(176, 208);
		g = screen.getGraphics();
	}

	@Before
	public void newPlayer() 
	{
		Game.player = new Player();
		// Without these resets, a STAGE CLEAR or freeze left by an earlier test would keep units
		// from moving.
		Game.gameState = 0;
		Game.freezeTimer = 0;
		GameApp.canvas.items.removeAllElements();
	}

	/** Puts a new unit of the kind in the enemies' slot, drawn at x on the screen. */
	static Enemy spawn(int kind, int x) 
	{
		Enemy unit = new Enemy(kind, 1);
		// A unit's x is relative to spawnX: screen x 60 is x -90.
		unit.x = x - Game.spawnX;
		Game.units[1] = unit;
		// One frame runs updateUnit and draw on the new unit before the test goes on.
		frames(1);
		return unit;
	}

	static void frames(int count) 
	{
		for (int i = 0; i < count; i++) 
		{
			GameApp.canvas.paint(g);
		}
	}

	static void key(int gameAction) 
	{
		// getKeyCode maps the action back to a key code, so getGameAction in keyPressed gives the
		// same action.
		GameApp.canvas.keyPressed(GameApp.canvas.getKeyCode(gameAction));
	}

	/** Drives frames until the unit leaves its slot; gives the states it went through, in order. */
	static String framesUntilRemoved(Enemy unit) 
	{
		String states = "";
		// At most 100 frames; the loop stops as soon as the slot holds another object, and
		// assertNotSame fails the test if that never happens.
		for (int i = 0; i < 100 && Game.units[1] == unit; i++) 
		{
			frames(1);
			// A run of frames in one state adds that state only once.
			if (!states.endsWith(" " + unit.state)) 
			{
				states += " " + unit.state;
			}
		}
		assertNotSame(unit, Game.units[1]);
		return states;
	}

	@Test
	public void startedGameShowsFirstKindWithItsRecord() throws Exception 
	{
		DataInputStream data = new DataInputStream(GameTest.class.getResourceAsStream("/units.dat"));
		// Skips the 2-byte header, kind 0's 24-byte record and the first short of kind 1's record,
		// so the 11 shorts read are the second to twelfth of kind 1.
		data.skipBytes(2 + Game.unitRecordSize + 2);
		int[] record = new int[11];
		for (int i = 0; i < record.length; i++) 
		{
			record[i] = data.readUnsignedShort();
		}
		assertEquals(1, firstUnit.kind);
		int[] stats = {firstUnit.variant, firstUnit.maxHealth, firstUnit.lift, firstUnit.speed, firstUnit.range, firstUnit.attackPower, firstUnit.defense, firstUnit.params[0], firstUnit.params[1], firstUnit.params[2], firstUnit.ammo};
		// This fixes the record's order: variant, maxHealth, lift, speed, range, attackPower,
		// defense, three params, then ammo, each read as an unsigned short.
		assertArrayEquals(record, stats);
	}

	@Test
	public void idleFrameMovesOnEveryThirdDraw() 
	{
		Enemy unit = new Enemy(1, 1);
		// From a fresh unit the first idle frame lasts two draws, then each lasts three, and the
		// cycle wraps back to 0 after frame 2.
		int[] expected = {0, 0, 1, 1, 1, 2, 2, 2, 0};
		for (int i = 0; i < expected.length; i++) 
		{
			unit.draw(g, Game.spawnX, Game.groundY);
			assertEquals(0, unit.state);
			assertEquals(expected[i], unit.frame);
		}
	}

	@Test
	public void everyKindLoadsFromShippedDataAndArt() 
	{
		for (int kind = 1; kind < Game.unitNames.length; kind++) 
		{
			Enemy unit = new Enemy(kind, 1);
			// Every kind's art must split into 3 walk frames and 3 stun frames; a missing file
			// throws from ImageLoader.
			assertEquals(3, unit.walkFrames.length);
			assertEquals(3, unit.stunFrames.length);
			unit.draw(g, Game.spawnX, Game.groundY);
		}
	}

	@Test
	public void unitWalksUpAndItsMeleeBlowHurtsThePlayer() 
	{
		Enemy unit = spawn(1, Game.spawnX);
		frames(5);
		assertEquals(3, unit.state);
		assertEquals(2, unit.facing);
		// Six frames of walking, the spawn frame plus five, at speed px each.
		assertEquals(-6 * unit.speed, unit.x);
		// Runs until the first hit, or at most 100 frames; exactly one attack's power must have
		// been taken.
		for (int i = 0; i < 100 && Game.player.health == 500; i++) 
		{
			frames(1);
		}
		assertEquals(5, unit.state);
		assertEquals(500 - unit.attackPower, Game.player.health);
		
		// Kind 9 goes through its attack frames in turn, each held for three draws.
		unit = spawn(9, 40);
		String shown = "";
		for (int i = 0; i < 20 && unit.state == 5; i++) 
		{
			shown += " " + unit.frame;
			frames(1);
		}
		assertEquals(" 0 0 1 1 1 2 2 2", shown);
	}

	@Test
	public void shotHurtsThePlayerFromAfar() 
	{
		Enemy unit = spawn(5, Game.spawnX);
		boolean shot = false;
		for (int i = 0; i < 150 && Game.player.health == 500; i++) 
		{
			frames(1);
			shot |= unit.projectileActive;
		}
		assertTrue(shot);
		assertEquals(500 - unit.attackPower, Game.player.health);
		// The hit landed while the unit stood at least 60 px right of the player's left edge.
		assertTrue(Game.spawnX + unit.x - Game.player.posX >= 60);
		
		// Kind 6's second shot, fired with the player close (it sets moveStep), still flies.
		Game.player.posX = 50;
		unit = spawn(6, 40);
		// Waits while moveStep is 5, at most 20 frames; the shot must then move on the following
		// frame.
		for (int i = 0; i < 20 && unit.moveStep == 5; i++) 
		{
			frames(1);
		}
		int shotX = unit.projX;
		frames(1);
		assertTrue(unit.projX != shotX);
	}

	@Test
	public void fireInFrontBurnsTheUnitAndKnocksItBack() 
	{
		Enemy unit = spawn(1, 60);
		Game.player.facing = 2;
		// Facing left at posX 20, the blow box spans 0 to 20, well away from the unit at 60.
		key(Canvas.FIRE);
		assertEquals(unit.maxHealth, unit.health);
		
		// RIGHT moves the player to 25 and faces it right, which puts the box at 45 to 65, over
		// the unit.
		key(Canvas.RIGHT);
		key(Canvas.FIRE);
		assertEquals(unit.maxHealth - Player.blow, unit.health);
		assertEquals(9, unit.state);
		assertTrue(unit.effectActive);
		int x = unit.x;
		frames(2);
		// Two knock-back frames move the unit 10 px right in all.
		assertEquals(x + 10, unit.x);
		// The fire burst is drawn on the middle of the unit.
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, unit.screenX + unit.frameWidth / 2, unit.screenY + unit.frameHeight / 2, 1, 1);
		// getRGB returns ARGB, so the alpha byte is masked off before comparing.
		assertEquals(0xFF8C00, pixel[0] & 0xFFFFFF);
		frames(6);
		// Six frames later the knock-back is over and updateUnit has set y back to 0.
		assertEquals(0, unit.y);
	}

	@Test
	public void defeatedUnitSlidesOrFallsBlinksAndTheNextKindComes() 
	{
		// Kind 1 (variant 0) stands up and slides (11); kind 11 (variant 2) falls in state 2.
		int[] kinds = {1, 11};
		String[] states = {" 9 2 11 12", " 9 2 12"};
		for (int i = 0; i < kinds.length; i++) 
		{
			Enemy unit = spawn(kinds[i], 60);
			// Health 1, so any blow defeats it.
			unit.health = 1;
			key(Canvas.FIRE);
			assertEquals(states[i], framesUntilRemoved(unit));
			assertFalse(unit.visible);
			// removeUnit's cycle puts the next kind in the slot.
			assertEquals(kinds[i] + 1, Game.units[1].kind);
		}
	}

	@Test
	public void variantOneUnitIsPushedBack() 
	{
		Enemy unit = spawn(2, 60);
		key(Canvas.FIRE);
		assertEquals(10, unit.state);
		int x = unit.x;
		for (int i = 0; i < 5 && unit.state == 10; i++) 
		{
			frames(1);
		}
		assertEquals(0, unit.state);
		// The stun moves the unit 5 px back before it returns to idle.
		assertEquals(x + 5, unit.x);
	}

	@Test
	public void carrierDropsItsItemsWhenHit() 
	{
		Enemy carrier = spawn(8, 70);
		key(Canvas.FIRE);
		framesUntilRemoved(carrier);
		// One item per unit of the carrier's ammo, and slot 1 then moves on to kind 9.
		assertEquals(carrier.ammo, GameApp.canvas.items.size());
		assertEquals(9, Game.units[1].kind);
	}

	@Test
	public void defeatedBossShowsStageClearThenPlayGoesOn() throws Exception 
	{
		Enemy boss = spawn(4, 60);
		boss.health = 1;
		key(Canvas.FIRE);
		for (int i = 0; i < 100 && Game.gameState != Game.stageClear; i++) 
		{
			frames(1);
		}
		assertEquals(Game.stageClear, Game.gameState);
		// Lets the repaint that the boss asks for go through.
		Thread.sleep(300);
		// This frame, drawn after the sleep, is the one whose banner row is scanned for yellow.
		frames(1);
		int[] row = new int[176 * 12];
		// A 12-row strip from groundY - 50 = 85, where the text is anchored by its top.
		screen.getRGB(row, 0, 176, 0, Game.groundY - 50, 176, 12);
		boolean text = false;
		for (int i = 0; i < row.length; i++) 
		{
			text |= (row[i] & 0xFFFFFF) == 0xFFFF00;
		}
		assertTrue(text);
		
		long tick = boss.tick;
		int count = 1;
		for (; count < 40 && Game.gameState == Game.stageClear; count++) 
		{
			frames(1);
		}
		// While the banner shows, paint neither updates nor draws units, so the boss's tick stays
		// the same.
		assertEquals(tick, boss.tick);
		// The count includes the frame already drawn, and the failure message shows it.
		assertTrue("" + count, count >= 20 && count <= GameScreen.clearFrames);
		assertEquals(5, Game.units[1].kind);
	}

	@Test
	public void blowTakesDefenseOffButAtLeastOneAndSparesUnitsAlreadyDown() 
	{
		Enemy tank = spawn(16, 60);
		assertTrue(tank.defense > Player.blow);
		// A box over the whole screen hits whatever is in slot 1 unless its state spares it.
		Game.checkAttack(0, 0, 176, 208);
		assertEquals(tank.maxHealth - 1, tank.health);
		
		Enemy thug = spawn(1, 60);
		Game.checkAttack(0, 0, 176, 208);
		assertEquals(thug.maxHealth - Player.blow, thug.health);
		byte[] down = {9, 11, 12};
		for (int i = 0; i < down.length; i++) 
		{
			thug.setState(down[i]);
			Game.checkAttack(0, 0, 176, 208);
			assertEquals(thug.maxHealth - Player.blow, thug.health);
			assertEquals(down[i], thug.state);
		}
		// A frozen unit (13) is not spared, so a second blow lands.
		thug.setState((byte) 13);
		Game.checkAttack(0, 0, 176, 208);
		assertEquals(thug.maxHealth - 2 * Player.blow, thug.health);
	}

	@Test
	public void livingVariantOneIsStunnedAnyOtherKnockedBack() 
	{
		// kind, health before the blow, state after it
		int[][] cases = {{2, 10, 10}, {2, 1, 9}, {1, 6, 9}, {11, 4, 9}};
		for (int i = 0; i < cases.length; i++) 
		{
			Enemy unit = spawn(cases[i][0], 60);
			unit.health = cases[i][1];
			Game.checkAttack(0, 0, 176, 208);
			assertEquals(cases[i][2], unit.state);
		}
	}

	@Test
	public void keysOneAndThreeFreezeUnitsUntilTheTimerRunsOut() 
	{
		int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_NUM3};
		for (int k = 0; k < keys.length; k++) 
		{
			Enemy unit = spawn(1, Game.spawnX);
			GameApp.canvas.keyPressed(keys[k]);
			assertEquals(keys[k] - Canvas.KEY_NUM0, Game.freezeMode);
			int x = unit.x;
			// After freezeFrames - 1 paints the timer is at 1, so the freeze still holds and the
			// unit has not moved.
			frames(GameScreen.freezeFrames - 1);
			assertEquals(13, unit.state);
			assertEquals(x, unit.x);
			if (k == 0) 
			{
				assertTrue(unit.visible);
				assertEquals(2, unit.frame);
			} 
			else 
			{
				assertFalse(unit.visible);
			}
			// The last paint brings the timer to 0, and the unit is back to idle and visible.
			frames(1);
			assertEquals(0, unit.state);
			assertTrue(unit.visible);
		}
	}
}
