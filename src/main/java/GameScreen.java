/*
 * Runs the game on the canvas. Every paint clears the screen and counts the freeze down. It then
 * either shows STAGE CLEAR and refills the enemies' slot after clearFrames, or moves and draws
 * each unit; last it draws the items, the player box with its facing mark and the HP text. The
 * game advances only when a repaint reaches paint. Key presses change the player and the units
 * between paints.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The play screen. Each paint is one frame of the game: every unit moves and draws itself, then
 * the dropped items, the player and its health are drawn. Keys move the player, strike and freeze
 * the units.
 */
public final class GameScreen extends Canvas 
{
	/** Frames that STAGE CLEAR is shown, about two seconds. */
	static final int clearFrames = 25;
	/** Frames that a freeze lasts, about three seconds. */
	static final int freezeFrames = 38;
	/** How far in front of the player its blow reaches. */
	static final int reach = 20;
	
	/** The dropped items, each an int[] {x, y} on the screen. */
	Vector items = new Vector();

	protected void paint(Graphics g) 
	{
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0x808080);
		g.drawLine(0, Game.floorY, this.getWidth(), Game.floorY);
		
		// This runs before any unit updates, so a freeze set to 38 reads 0 during the 38th paint.
		if (Game.freezeTimer > 0) 
		{
			Game.freezeTimer--;
		}
		
		if (Game.gameState == Game.stageClear) 
		{
			g.setColor(0xFFFF00);
			g.drawString("STAGE CLEAR", this.getWidth() / 2, Game.groundY - 50, Graphics.TOP | Graphics.HCENTER);
			
			// The defeated boss leaves its slot and the next kind comes.
			if (++Game.stateTick >= GameScreen.clearFrames) 
			{
				// With clearFrames 25, the paint that brings stateTick to 25 ends the banner and
				// calls removeUnit(1), which puts the kind after the boss in slot 1.
				Game.gameState = 0;
				Game.removeUnit(1);
			}
		} 
		else 
		{
			// Each unit moves before it draws, so a frame shows where it is after this frame's
			// move.
			for (int side = 0; side < Game.units.length; side++) 
			{
				Enemy unit = Game.units[side];
				
				if (unit != null) 
				{
					Game.updateUnit(unit);
					unit.draw(g, Game.spawnX, Game.groundY);
				}
			}
		}
		
		g.setColor(0x00FF00);
		// Items are 8×8 green squares at their stored screen x and y; paint only reads the list.
		for (int i = 0; i < this.items.size(); i++) 
		{
			int[] item = (int[]) this.items.elementAt(i);
			g.fillRect(item[0], item[1], 8, 8);
		}
		
		Player player = Game.player;
		g.setColor(0x3060FF);
		g.fillRect(player.posX, Player.top, Player.width, Player.height);
		// A mark on the side the player faces.
		g.setColor(0xFFFFFF);
		// Facing 4 puts the mark on the box's right 6 px (posX + 14); any other facing puts it at
		// the left edge.
		g.fillRect(player.facing == 4 ? player.posX + Player.width - 6 : player.posX, Player.top + 6, 6, 6);
		g.drawString("HP " + player.health, 2, 2, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) 
	{
		Player player = Game.player;
		
		if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3) 
		{
			// Key 1 holds the units on a frame, key 3 hides them, until the timer runs out.
			Game.freezeMode = keyCode - Canvas.KEY_NUM0;
			Game.freezeTimer = GameScreen.freezeFrames;
			
			for (int side = 0; side < Game.units.length; side++) 
			{
				if (Game.units[side] != null) 
				{
					// Every unit is set to 13, even one knocked back or defeated; the return that
					// follows means keys 1 and 3 never move the player or strike.
					Game.units[side].setState((byte) 13);
				}
			}
			return;
		}
		
		int action = this.getGameAction(keyCode);
		
		if (action == Canvas.LEFT) 
		{
			// posX never goes below 0.
			player.posX = Math.max(0, player.posX - Player.step);
			player.facing = 2;
		} 
		else if (action == Canvas.RIGHT) 
		{
			// The right limit is spawnX - width = 130, so the box's right edge stops at 150, the x
			// where units are drawn in.
			player.posX = Math.min(Game.spawnX - Player.width, player.posX + Player.step);
			player.facing = 4;
		} 
		else if (action == Canvas.FIRE) 
		{
			// The blow box is reach (20) px wide, beside the side the player faces: facing right
			// at posX 20 it spans 40 to 60, and facing left it spans 0 to 20.
			int x = player.facing == 4 ? player.posX + Player.width : player.posX - GameScreen.reach;
			Game.checkAttack(x, Player.top, GameScreen.reach, Player.height);
		}
	}

	protected void keyRepeated(int keyCode) 
	{
		// A held key repeats its press, so walking keeps stepping and each repeat of FIRE is a new
		// blow.
		this.keyPressed(keyCode);
	}

	/**
	 * Moves the unit by distance: direction 4 to the right, 2 to the left.
	 */
	public void pushUnit(Enemy unit, int direction, int distance) 
	{
		// The move is not clamped here; updateUnit clamps x on the unit's next update.
		unit.x += direction == 4 ? distance : -distance;
	}

	/**
	 * Adds count items, one after another from (x, y) in the direction, and keeps drawing them.
	 */
	public void spawnItems(int count, int direction, int x, int y) 
	{
		for (int i = 0; i < count; i++) 
		{
			this.items.addElement(new int[] {x, y});
			// Items sit 10 px apart at the same y: count 3 going left from x 50 gives 50, 40 and
			// 30.
			x += direction == 4 ? 10 : -10;
		}
	}
}
