/*
 * Builds and runs one on-screen unit: the constructor reads its stats as big-endian shorts from
 * Game.unitData at a per-kind offset and loads per-kind sprite strips, then reset zeroes its
 * position and enters state 0. draw is called once per frame; it renders the current frame,
 * mirrored unless facing is 4, moves its shot, fire effect and falling arc, passes rectangles to
 * Game.checkHit or Game.checkAttack, and finally steps a state machine keyed on state. setState
 * swaps the frame set and rewinds the frame counters, so a state change made inside draw shows on
 * the next draw. The static frame tables, fire frames and trail arrays are shared by every
 * instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy 
{
	/**
	 * Walk animation order used by state 3: stepping cycleIndex 0,1,2,3 shows frames 0,1,2,1, so
	 * the strip plays forward and back.
	 */
	public static byte[] pingPongFrames = {0, 1, 2, 1};
	public static byte[] cycleFrames = {0, 1, 2, 3};
	/**
	 * Used as thresholds for frame counters rather than as frames; for example, state 11 moves on
	 * once frame reaches repeatCounts[2], which is 2.
	 */
	public static byte[] repeatCounts = {0, 1, 2};
	/**
	 * Only entry 3 is read: spinning shots wrap after frame 3, giving the cycle 0,1,2,3.
	 */
	public static byte[] spinFrames = {0, 1, 2, 3};
	/**
	 * Entry 2 ends the fire effect, so it shows frames 0, 1 and 2 once.
	 */
	public static byte[] effectCounts = {0, 1, 2};
	
	/**
	 * Loaded once by the first constructor and then reused by every later instance.
	 */
	public static Image[] fireFrames; 
	
	/**
	 * Counts even ticks in state 3; it is reduced modulo the frame count before indexing the walk
	 * table.
	 */
	int cycleIndex;
	public byte baseSpeed = 10;
	
	/**
	 * Starting at 10 keeps the trail off, because draw shows it only while this is below 3 and
	 * raises it by one per draw.
	 */
	public int trailCount = 10;
	public static byte trailLength = 3;
	/**
	 * Static, so all units write into and read from the same three trail slots.
	 */
	public static int[] trailXs = new int[trailLength];
	public static int[] trailYs = new int[trailLength];
	
	/**
	 * draw shows the sprite unmirrored only when this is 4; a value of 2 moves shots toward
	 * smaller x.
	 */
	int facing;
	public int state;
	byte hitHeight;
	int attackPower;
	int defense;
	int ammo;
	int x, y;
	/**
	 * screenY from the previous draw, compared in state 2 to detect when a dying unit has stopped
	 * dropping.
	 */
	int lastY;
	int reserved;
	int spare;
	/**
	 * Counts down in state 12 while the sprite blinks; reset restores it to 11.
	 */
	int pauseFrames;
	int health;
	int maxHealth;
	int kind; 
	int side;
	int frame;
	int frameWidth;
	int frameHeight;
	int screenX, screenY;
	/**
	 * Read from unit data and multiplied by 4 in state 2 to give the per-draw drop below which a
	 * dying variant-2 unit is finished.
	 */
	int lift;
	int extra;
	int effectFrame;
	int variant;
	/**
	 * Counts the rise and fall steps of the arc drawn after a kind 5 unit is defeated; the arc is
	 * drawn only while this is below 25.
	 */
	int arcStep;
	int arcY;
	int arcX;
	byte hitWidth;
	int speed;
	int range;
	/**
	 * Pixels a shot moves per draw; it starts at 5, and a kind 6 unit's aimed shot replaces it.
	 */
	int moveStep;
	int projX, projY;
	int projFrame;
	
	byte hitType;
	byte offsetX;
	byte offsetY;
	/**
	 * Distances from the right and bottom edges of the first frame to the drawing point; draw
	 * subtracts them to place the sprite.
	 */
	byte anchorX, anchorY; 
	
	boolean movingRight;
	boolean projectileActive;
	boolean effectActive;
	boolean visible;
	boolean hasSpecial;
	boolean arcReturning;
	boolean charging;
	
	Image[] attackFrames;
	Image[] bulletFrames;
	Image[] chargeFrames;
	Image[] stunFrames;
	Image[] readyFrames;
	Image[] stillFrames;
	Image[] currentFrames;
	Image[] walkFrames;
	Image[] projectileFrames;
	Image[] effectFrames;
	Image[] shotFrames;
	
	int[] params;
	
	long tick;
	/**
	 * Read cursor into Game.unitData, advanced by two bytes on each readShort.
	 */
	int dataPos;

	public Enemy(int kind, int side) 
	{
		// Overwritten to 2 by the reset call at the end of the constructor.
		facing = 4;
		this.params = new int[3];
		this.effectActive = false;
		this.reserved = 2;
		this.state = 0;
		this.pauseFrames = 9;
		this.arcStep = 0;
		this.arcY = -50;
		this.arcX = -50;
		this.arcReturning = false;
		this.hasSpecial = false;
		this.moveStep = 5;
		this.side = side;
		this.kind = kind;
		
		// Each kind has a fixed-size record of big-endian shorts; the first one is skipped.
		this.dataPos = 2 + kind * Game.unitRecordSize;
		
		this.readShort(); 
		
		this.variant = this.readShort(); 
		this.health = this.maxHealth = this.readShort(); 
		this.lift = this.readShort(); 
		this.speed = this.readShort(); 
		this.range = this.readShort(); 
		this.attackPower = this.readShort(); 
		this.defense = this.readShort(); 
		this.params[0] = this.readShort(); 
		this.params[1] = this.readShort(); 
		this.params[2] = this.readShort(); 
		this.ammo = this.readShort(); 
		
		// Variant 2 and above get the special flag; variant 2 also changes how death, knockback
		// and state 9 behave in draw.
		if (this.variant >= 2) this.hasSpecial = true; 
		
		ImageLoader loader = Game.unitLoader;
		String enemyName = Game.unitNames[kind];

		// Checked so that the fire strip, split into 29 by 34 frames, is loaded only by the first
		// unit built.
		if (fireFrames == null) 
		{
			fireFrames = Game.splitFrames(Game.commonLoader.loadImage("/fire.png"), 29, 34);
		}
		
		// Each kind loads its own strips and sets its own hit box and anchor; kinds 3, 8, 9 and 10
		// leave those byte fields at 0. kind must be one of 1 to 18, or currentFrames stays null
		// and reading its first frame below throws a NullPointerException.
		if(kind == 1) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 50, 51);
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_a.png", 50, 51);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 54, 50);
			this.currentFrames = this.walkFrames;
			this.offsetX = 3;
			this.offsetY = 0;
			this.hitWidth = 25;
			this.hitHeight = 35;
			this.anchorX = 32;
			this.anchorY = 35;
		}
		
		if (kind == 2) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 34, 49);
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_a.png", 57, 60);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 59, 23);
			this.currentFrames = this.walkFrames;
			this.offsetX = 3;
			this.offsetY = 0;
			this.hitWidth = 25;
			this.hitHeight = 36;
			this.anchorX = 32;
			this.anchorY = 36;
		}

		if (kind == 3) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 22, 34);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 24, 31);
			this.currentFrames = this.walkFrames;
		}

		if (kind == 4) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 40, 50);
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_a.png", 42, 48);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 68, 54);
			this.currentFrames = this.walkFrames;
			this.offsetX = 3;
			this.offsetY = 0;
			this.hitWidth = 25;
			this.hitHeight = 35;
			this.anchorX = 32;
			this.anchorY = 34;
		}

		if (kind == 5) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 32, 41);
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_a.png", 40, 39);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 40, 41);
			this.bulletFrames = Game.loadFrames(loader, "/" + enemyName + "_b.png", 17, 17);
			this.currentFrames = this.walkFrames;
			this.offsetX = 6;
			this.offsetY = 27;
			this.hitWidth = 20;
			this.hitHeight = 12;
			this.anchorX = 32;
			this.anchorY = 41;
		}

		if (kind == 6) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 56, 51);
			// This kind and kinds 10, 11 and 12 reuse the walk strip as their attack strip, so
			// attacking only restarts the walk frames.
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 56, 51);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 54, 51);
			this.bulletFrames = Game.loadFrames(loader, "/" + enemyName + "_b.png", 14, 14);
			this.currentFrames = this.walkFrames;
			this.offsetX = 20;
			this.offsetY = 0;
			this.hitWidth = 30;
			this.hitHeight = 31;
			this.anchorX = 51;
			this.anchorY = 35;
		}

		if (kind == 7) 
		{
			this.walkFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_w.png"), 30, 52);
			this.stunFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_e.png"), 55, 49);
			this.attackFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_a.png"), 48, 59);
			this.currentFrames = this.walkFrames;
			this.offsetX = 3;
			this.offsetY = 0;
			this.hitWidth = 30;
			this.hitHeight = 52;
			this.anchorX = 30;
			this.anchorY = 52;
		}

		if (kind == 8) 
		{
			this.walkFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_w.png"), 30, 47);
			this.bulletFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_b.png"), 14, 16);
			this.stunFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_e.png"), 31, 47);
			this.attackFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_a.png"), 29, 47);
			this.currentFrames = this.walkFrames;
		}

		if (kind == 9) 
		{
			this.walkFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_w.png"), 40, 55);
			this.bulletFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_b.png"), 24, 24);
			this.stunFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_e.png"), 40, 55);
			this.attackFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_a.png"), 54, 43);
			this.currentFrames = this.walkFrames;
		}

		if (kind == 10) 
		{
			this.walkFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_w.png"), 38, 55);
			this.bulletFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_b.png"), 20, 24);
			this.stunFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_e.png"), 56, 54);
			this.attackFrames = Game.splitFrames(loader.loadImage("/" + enemyName + "_w.png"), 38, 55);
			this.currentFrames = this.walkFrames;
		}

		if (kind == 11) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 20, 22);
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 20, 22);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 20, 22);
			this.currentFrames = this.walkFrames;
			this.offsetX = 0;
			this.offsetY = 0;
			this.hitWidth = 20;
			this.hitHeight = 22;
			this.anchorX = 20;
			this.anchorY = 30;
		}

		if (kind == 12) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 20, 16);
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 20, 16);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 20, 16);
			this.currentFrames = this.walkFrames;
			this.offsetX = 0;
			this.offsetY = 0;
			this.hitWidth = 20;
			this.hitHeight = 10;
			this.anchorX = 10;
			this.anchorY = 10;
		}

		if (kind == 13) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 20, 20);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 22, 22);
			this.currentFrames = this.walkFrames;
			this.offsetX = 0;
			this.offsetY = 0;
			this.hitWidth = 22;
			this.hitHeight = 22;
			this.anchorX = 22;
			this.anchorY = 22;
		}

		if (kind == 14) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 39, 51);
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_a.png", 45, 50);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 51, 50);
			this.bulletFrames = Game.loadFrames(loader, "/" + enemyName + "_b.png", 17, 17);
			this.currentFrames = this.walkFrames;
			this.offsetX = 20;
			this.offsetY = 0;
			this.hitWidth = 30;
			this.hitHeight = 31;
			this.anchorX = 30;
			this.anchorY = 35;
		}

		if (kind == 15) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 30, 51);
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_a.png", 40, 51);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 51, 51);
			this.bulletFrames = Game.loadFrames(loader, "/" + enemyName + "_b.png", 25, 17);
			this.currentFrames = this.walkFrames;
			this.offsetX = 20;
			this.offsetY = 0;
			this.hitWidth = 30;
			this.hitHeight = 31;
			this.anchorX = 30;
			this.anchorY = 35;
		}

		if (kind == 16) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 34, 51);
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_a.png", 50, 51);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 51, 51);
			this.bulletFrames = Game.loadFrames(loader, "/" + enemyName + "_b.png", 17, 17);
			this.currentFrames = this.walkFrames;
			this.offsetX = 20;
			this.offsetY = 0;
			this.hitWidth = 30;
			this.hitHeight = 31;
			this.anchorX = 30;
			this.anchorY = 35;
		}

		if (kind == 17) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 32, 36);
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_a.png", 50, 47);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 36, 37);
			this.currentFrames = this.walkFrames;
			this.offsetX = 3;
			this.offsetY = 0;
			this.hitWidth = 25;
			this.hitHeight = 35;
			this.anchorX = 32;
			this.anchorY = 35;
		}

		if (kind == 18) 
		{
			this.walkFrames = Game.loadFrames(loader, "/" + enemyName + "_w.png", 61, 51);
			this.attackFrames = Game.loadFrames(loader, "/" + enemyName + "_a.png", 60, 55);
			this.stunFrames = Game.loadFrames(loader, "/" + enemyName + "_e.png", 64, 51);
			this.currentFrames = this.walkFrames;
			this.offsetX = 30;
			this.offsetY = 0;
			this.hitWidth = 31;
			this.hitHeight = 33;
			this.anchorX = 61;
			this.anchorY = 33;
		}

		// Puts the unit in state 0 before the frame size is read; with full health this leaves
		// currentFrames on the walk strip.
		this.setState((byte) 0);

		// The size is taken once from the first frame and later centres the fire effect; it is not
		// updated when the frame set changes.
		this.frameHeight = this.currentFrames[0].getHeight();
		this.frameWidth = this.currentFrames[0].getWidth();
		
		if (fireFrames != null) 
		{
			this.effectFrames = fireFrames;
		}

		if (this.bulletFrames != null) 
		{
			this.projectileFrames = this.bulletFrames;
		}
		
		this.pauseFrames = 11;
		// Sets position, facing, hit type, health and state to their starting values, so a new
		// unit matches one that has been reset.
		this.reset();
	}

	private int readShort() 
	{
		// Combines two bytes as an unsigned big-endian value from 0 to 65535; bytes 0x01 and 0x2C
		// give 256 + 44 = 300. It never returns a negative number.
		byte hi = Game.unitData[this.dataPos++];
		byte lo = Game.unitData[this.dataPos++];

		return (hi & 0xFF) << 8 | lo & 0xFF;
	}

	public final void setState(byte newState) 
	{
		// Only states 0, 2, 3, 4, 5 and 9 to 12 switch frame sets; any other value, such as 13,
		// keeps the current set but still rewinds the counters and is stored.
		switch (newState) 
		{
			case 0: 
			{
				if(this.stillFrames != null) 
				{
					this.currentFrames = this.stillFrames;
				}

				// A defeated unit resting in state 0 shows its stun strip, except for variant 2,
				// which keeps what it had.
				if(this.health <= 0) 
				{
					if(this.variant == 2) 
					{
						break;
					}
					this.currentFrames = this.stunFrames;
					break;
				}
				break;
			}
			case 2: 
			{
				if(this.readyFrames != null) 
				{
					this.currentFrames = this.readyFrames;
				}
				break;
			}
			case 3: 
			{
				if(this.walkFrames != null) 
				{
					this.currentFrames = this.walkFrames;
				}
				break;
			}
			case 4: 
			case 5: 
			{
				// For side 0 an attack can only start from state 0; otherwise the call returns
				// early and changes neither the state nor the frame counters.
				if (side == 0 && this.state != 0) 
				{
					return;
				}
				if(this.attackFrames != null) 
				{
					this.currentFrames = this.attackFrames;
				}
				break;
			}
			case 9: 
			{
				if(this.stunFrames != null) 
				{
					this.currentFrames = this.stunFrames;
				}
				break;
			}
			case 10: 
			{
				if(this.stunFrames != null) 
				{
					this.currentFrames = this.stunFrames;
				}
				break;
			}
			case 11: 
			{
				if(this.stunFrames != null) 
				{
					this.currentFrames = this.stunFrames;
				}
				break;
			}
			case 12: 
			{
				if(this.stunFrames != null) 
				{
					this.currentFrames = this.stunFrames;
				}
				break;
			}
		}
		
		// Every accepted change restarts the frame, shot-spin, effect and walk counters, so no
		// frame index from the old set is carried over.
		this.effectFrame = 0;
		this.projFrame = 0;
		this.frame = 0; 		
		this.cycleIndex = 0;
		
		if(newState == 11) 
		{
			// Knockback starts at frame 1, so state 11 lasts two counted draws: one push, then the
			// switch to state 12.
			this.frame = 1;
		}
		
		if(newState == 12) 
		{
			if(this.variant == 2) 
			{
				this.frame = 1;
			} 
			else 
			{
				this.frame = 2;
			}
		}
		
		// Both this and the variant-2 exit in case 0 leave frame at 2 for a defeated unit; draw
		// clamps it if the strip is shorter.
		if(newState == 0 && this.health <= 0) 
		{
			this.frame = 2;
		}
		this.state = newState;
	}
	
	/**
	 * Does not clear hasSpecial; it can only set it again for variants of 2 and above.
	 */
	public final void reset() 
	{
		this.y = 0;
		this.x = 0; 
		this.facing = 2;
		this.hitType = 2;
		this.visible = true;
		this.health = this.maxHealth;
		
		if (this.variant >= 2)
		{
			this.hasSpecial = true; 
		}
		this.pauseFrames = 11;
		this.setState((byte) 0);
	}

	public final void draw(Graphics g, int x, int y) 
	{
		// Every timed step below uses this counter, for example tick % 3 for one step every third
		// draw.
		this.tick++;

		int drawX = this.x + x;
		int drawY = this.y + y;
		
		g.setColor(16711935); 
		// These hold the offsets from the anchor until the branch below turns them into the
		// top-left corner. With a 50 by 51 first frame and anchor 32, 35 the offsets are 18 and
		// 16, so drawing at 100, 80 gives 100, 64 unmirrored and 82, 64 mirrored.
		this.screenY = this.currentFrames[0].getHeight() - this.anchorY;
		this.screenX = this.currentFrames[0].getWidth() - this.anchorX;
		int mirror = 0; 

		if (facing == 4) 
		{
			this.screenX = drawX;
			this.screenY = drawY - this.screenY;
		} 
		else 
		{
			this.screenX = drawX - this.screenX;
			this.screenY = drawY - this.screenY;
			mirror = GameFlags.mirrorTransform;
		}
		
		if (kind == 11) 
		{
			g.setColor(255, 255, 255);
			g.drawLine(this.screenX + 10, 0, this.screenX + 10, this.screenY);
		}

		// Short trail of shot sprites following the unit, shifted one slot per frame.
		if (this.side == 0 && this.trailCount < 3) 
		{
			// Shifts from the end toward the start so that each slot takes the value its neighbour
			// held before this draw.
			for(int idx = Enemy.trailLength - 1; idx > 0; --idx) 
			{
				Enemy.trailXs[idx] = Enemy.trailXs[idx - 1];
				Enemy.trailYs[idx] = Enemy.trailYs[idx - 1];
			}
			
			int px = this.x;
			int py = this.y;
			
			if (this.facing == 2) 
			{
				px += 5;
			} 
			else 
			{
				px -= 10;
			}
			Enemy.trailXs[0] = px;
			Enemy.trailYs[0] = py - 5;
			
			// Slots whose y is still 0 have never been filled and are skipped; each older slot is
			// drawn 8 px further back.
			for(int idx = Enemy.trailLength - 1; idx >= 0; --idx) 
			{
				if(Enemy.trailYs[idx] != 0)
				{
					if(this.facing == 4) 
					{
						Game.drawImage(g, this.shotFrames[(int) this.tick % 2 + 2], Enemy.trailXs[idx] + x - idx * 8, Enemy.trailYs[idx] + y);
					}
					else 
					{
						Game.drawImageTransformed(g, this.shotFrames[(int) this.tick % 2 + 2], Enemy.trailXs[idx] + x + idx * 8, Enemy.trailYs[idx] + y, GameFlags.mirrorTransform);
					}
				}
			}
			++this.trailCount;
		}
		
		if(visible) 
		{
			// The state steps can push frame past the last index, so it is clamped before indexing
			// the frame set.
			if (frame >= currentFrames.length) 
			{
				frame = currentFrames.length - 1;
			}
			
			Game.drawImageTransformed(g, this.currentFrames[this.frame], this.screenX, this.screenY, mirror);
			// Kind 3 tests its own body rectangle every draw while it has health.
			if (kind == 3 && health > 0) 
			{
				Game.checkHit(this.screenX, this.screenY, 22, 34, this.attackPower);
			}
		}

		if (projectileActive) 
		{
			Game.drawImageTransformed(g, this.projectileFrames[this.projFrame], this.projX, this.projY, mirror);

			if (this.kind == 5 || this.kind == 15) 
			{
				// The post-increment sees 3 as the last frame, so the spin runs 0,1,2,3 and then
				// goes back to 0.
				if (this.projFrame++ >= Enemy.spinFrames[3]) 
				{
					this.projFrame = 0;
				}
				
				// A true result ends the shot; otherwise it keeps moving and is tested again on
				// the next draw.
				if (Game.checkHit(this.projX, this.projY, 17, 17, this.attackPower)) 
				{
					this.projectileActive = false;
				}
			} 
			else if (kind == 10) 
			{
				if(Game.checkHit(this.projX, this.projY, 20, 24, this.attackPower)) 
				{
					this.projectileActive = false;
				}
				// Shots of this kind, and of the other kinds that reach the final branch, also
				// drop 3 px per draw, while kinds 5, 9 and 15 fly level.
				this.projY += 3;
			} 
			else if (kind == 9) 
			{
				if (Game.checkHit(this.projX, this.projY, 24, 24, this.attackPower)) 
				{
					this.projectileActive = false;
				}
			} 
			else 
			{
				if(Game.checkHit(this.projX, this.projY, 14, 16, this.attackPower)) 
				{
					this.projectileActive = false;
				}
				this.projY += 3;
			}
			
			// A shot moves by moveStep only while projX is between -20 and 200, exclusive; at or
			// beyond either limit it is switched off.
			if (this.projX < 200 && this.projX > -20) 
			{
				if (this.facing == 2) 
				{
					this.projX -= this.moveStep;
				}
				else 
				{
					this.projX += this.moveStep;
				}
			} 
			else 
			{
				this.projectileActive = false;
			}
		}

		if (this.effectActive) 
		{
			// Centres the 29 by 34 fire frame on the unit's first-frame size; a 50 by 51 unit gets
			// offsets of 10 and 8.
			Game.drawImageTransformed(g, this.effectFrames[this.effectFrame], this.screenX + (this.frameWidth - 29) / 2, this.screenY + (this.frameHeight - 34) / 2, mirror);

			// Post-increment: frames 0, 1 and 2 are each drawn once, and the effect ends after the
			// draw of frame 2.
			if (this.effectFrame++ >= Enemy.effectCounts[2]) 
			{
				this.effectFrame = 0;
				this.effectActive = false;
			}
		}

		// After a kind 5 unit is defeated, one of its shot frames rises for 8 draws, 3 px up and 4
		// px sideways each, then falls 8 px per draw. The side is chosen by the player's facing
		// each draw.
		if (this.health <= 0 && this.kind == 5) 
		{
			if (this.arcStep < 25) 
			{
				Game.drawImageTransformed(g, this.bulletFrames[this.arcStep % 4], this.arcX, this.arcY, mirror);
				
				if(Game.player.facing == 4) 
				{
					if (this.arcStep < 8) 
					{
						this.arcY -= 3;
						this.arcX += 4; 
						++this.arcStep;
					} 
					else if(this.arcReturning) 
					{
						this.arcY += 8;
					} 
					else 
					{
						this.arcY += 8;
						this.arcX += 4;
						// Once the falling sprite passes the unit's y, it is lifted back 16 px and
						// arcReturning is set; from then on only arcY changes and arcStep stops
						// advancing.
						if (this.arcY > this.y) 
						{
							this.arcReturning = true;
							this.arcY -= 16;
						} 
						else 
						{
							++this.arcStep;
						}
					}
				} 
				else if (this.arcStep < 8) 
				{
					this.arcY -= 3;
					this.arcX -= 4; 
					++this.arcStep;
				} 
				else if (this.arcReturning) 
				{
					this.arcY += 8;
				} 
				else 
				{
					this.arcY += 8;
					this.arcX -= 4;
					if (this.arcY > this.y) 
					{
						this.arcReturning = true;
						this.arcY -= 16;
					} 
					else 
					{
						++this.arcStep;
					}
				}
			} 
			else 
			{
				// Clearing the flag here lets a later arc run its full rise and fall again.
				this.arcReturning = false;
			}
		}

		if (kind == 11) 
		{
			Game.checkHit(this.screenX, this.screenY + 12, 20, 22, this.attackPower);
		}

		// Both facings pass the same rectangle to the hit test.
		if (kind == 12 && facing == 4) 
		{
			Game.checkHit(this.screenX, this.screenY, 20, 16, this.attackPower);
		}
		else if (kind == 12 && facing == 2) 
		{
			Game.checkHit(this.screenX, this.screenY, 20, 16, this.attackPower);
		}

		// Runs after drawing, so any state or frame set change made here is seen on the next draw.
		switch (this.state) 
		{
			case 0:
				// Advances one frame every third draw and wraps at the end of the current set.
				if (this.tick % 3L == 0L && ++this.frame >= this.currentFrames.length) 
				{
					this.frame = 0;
				}
				
				// A defeated unit that is not variant 2 goes from resting into knockback.
				if (this.variant != 2 && this.health <= 0) 
				{
					this.setState((byte) 11);
				}
				break;
			case 11:
				// Post-increment: from frame 1 the first draw pushes the unit 5 px in the player's
				// facing direction, and the next draw, seeing frame 2, moves it to state 12.
				if (frame++ >= Enemy.repeatCounts[2]) 
				{
					this.setState((byte) 12);

				} 
				else if (Game.player.facing == 4) 
				{
					this.x += 5;
				} 
				else if (Game.player.facing == 2) 
				{
					this.x -= 5;
				}
				break;
			case 10:
				// Acts only every third draw; side 0 returns to state 0 at once.
				if (this.tick % 3L == 0L) 
				{
					if (this.side == 0) 
					{
						this.setState((byte) 0);
					} 
					else if (this.variant == 2) 
					{
						// repeatCounts[0] is 0, so this always ends state 10 on its first counted
						// draw.
						if (frame++ >= repeatCounts[0]) 
						{
							this.setState((byte) 0);
						}
						break;
					}
					else if (this.variant == 1) 
					{
						if (this.frame++ >= repeatCounts[0]) 
						{
							this.setState((byte) 0);
						}
						
						// Runs after setState, so a variant 1 unit is still pushed 5 px in the
						// player's facing direction on the draw it leaves state 10.
						if (Game.player.facing == 4) 
						{
							GameApp.canvas.pushUnit(this, 4, 5);
						} 
						else 
						{
							GameApp.canvas.pushUnit(this, 2, 5);
						}
					}
				}
				break;
			case 9:
				// Knock-up moves only on even ticks.
				if (this.tick % 2L != 0L) 
				{
					break;
				}
				
				if (this.side == 0) 
				{
					// Three counted draws: frame 0 to 1 with y up 10, then 1 to 2 with y down 10,
					// then the switch to state 2 resets frame to 0, so y drops 10 more. Net y is
					// +10, and x moves 10 px three times.
					if (this.frame++ >= Enemy.repeatCounts[2]) 
					{
						this.setState((byte) 2);
					}
					
					if (this.movingRight) 
					{
						this.x += 10;
					} 
					else 
					{
						this.x -= 10;
					}
					
					if (this.frame == 1) 
					{
						this.y -= 10;
					} 
					else 
					{
						this.y += 10;
					}
					break;
				}
				
				// Puts the falling arc's start at the unit's drawn position, 30 px right and 10 px
				// down, so it is ready if the unit dies.
				if (this.frame == 0 && (this.kind == 1 || this.kind == 5 || this.kind == 15)) 
				{
					this.arcY = screenY + 10;
					this.arcX = screenX + 30;
				}
				
				if (this.variant == 2) 
				{
					// With ammo, a variant 2 unit passes its ammo count and facing to spawnItems
					// and is removed from play at once.
					if (this.ammo > 0) 
					{
						GameApp.canvas.spawnItems(this.ammo, this.facing, 94, 6);
						Game.removeUnit(this.side);
					} 
					else 
					{
						this.hasSpecial = false;
						
						// Without ammo, the special flag is dropped and the unit returns to state
						// 2 after two counted draws.
						if (frame++ >= repeatCounts[1]) 
						{
							this.setState((byte) 2);
						}
					}
					break;
				}
				
				if (this.frame++ >= Enemy.repeatCounts[2]) 
				{
					this.setState((byte) 2);
				}
				
				// Other units are knocked in the player's facing direction rather than by
				// movingRight; the y steps follow the same trace as side 0 above.
				if(Game.player.facing == 4) 
				{
					this.x += 10;
				} 
				else 
				{
					this.x -= 10;
				}
				
				if (this.frame == 1) 
				{
					this.y -= 10;
				} 
				else 
				{
					this.y += 10;
				}
				break;
			case 3:
				if(this.tick % 2L == 0L) 
				{
					++this.cycleIndex;
				}

				// Kinds 3 and 6 use the straight 0 to 3 cycle, all others the forward-and-back
				// table. With a 3-frame walk strip and cycleIndex 4, 4 % 3 = 1 selects
				// pingPongFrames[1], which is 1.
				if (this.kind != 3 && this.kind != 6) 
				{
					this.frame = Enemy.pingPongFrames[this.cycleIndex % this.currentFrames.length];
				} 
				else if (this.kind != 8 && this.kind != 9) 
				{
					this.frame = Enemy.cycleFrames[this.cycleIndex % this.currentFrames.length];
				}
				else 
				{
					this.frame = Enemy.pingPongFrames[0];
				}
				
				if (this.health <= 0) 
				{
					this.setState((byte) 12);
				}
				break;
			case 12:
				// Kind 8 is pinned to frame 2 while it blinks.
				if(this.kind == 8) 
				{
					this.frame = 2;
				}
				// Blink for a few frames before the defeated unit is removed.
				if (this.pauseFrames > 0) 
				{
					// Each draw toggles visibility; starting visible, the eleven toggles set by
					// reset leave the sprite hidden.
					this.visible = !this.visible;
					this.pauseFrames--;
					break;
				}
				else if (this.side == 0) {
					break;
				}
				else if (this.kind == 4 || this.kind == 6 || this.kind == 14 || this.kind == 15 || this.kind == 16) 
				{
					Game.stateTick = 0;
					Game.gameState = Game.stageClear;
					GameApp.canvas.repaint();
				} 
				else 
				{
					Game.removeUnit(this.side);
				}
				break;
			case 2:
				// While charging, frames 1 and 2 pass attack rectangles that depend on the
				// player's facing; the frame advances every even tick until the strip's last
				// frame, then the unit goes back to its ready frames.
				if (this.charging && frame < this.chargeFrames.length - 1) 
				{
					if (this.chargeFrames != null) 
					{
						this.currentFrames = this.chargeFrames;
					}
					
					if (Game.player.facing == 4) 
					{
						if (this.frame == 1) 
						{
							Game.checkAttack(this.screenX + 25, this.screenY + 12, 37, 24);
						} 
						else if (this.frame == 2) 
						{
							Game.checkAttack(this.screenX + 25, this.screenY + 26, 32, 21);
						}
					} 
					else if (this.frame == 1) 
					{
						Game.checkAttack(this.screenX, this.screenY + 12, 37, 24);
					} 
					else if (this.frame == 2) 
					{
						Game.checkAttack(this.screenX + 5, this.screenY + 28, 32, 21);
					}
					
					if (this.tick % 2L == 0L) 
					{
						++this.frame;
					}
				} 
				else 
				{
					this.charging = false;
					this.frame = 0;
					if (this.chargeFrames != null) 
					{
						this.currentFrames = this.readyFrames;
					}
				}

				if (this.variant == 2 && this.health <= 0) 
				{
					// screenY grows as the unit moves down, so this holds once it has dropped by
					// less than 4 * lift px since the last draw. With lift 2: 50 to 58 fails,
					// since 50 < 51, but 58 to 64 passes, since 58 >= 57, and the unit enters
					// state 12.
					if (this.lastY >= this.screenY - this.lift * 4 + 1) 
					{
						this.setState((byte) 12);
						break;
					}
					this.lastY = this.screenY;
				}
				break;
			case 13:
				// Freeze mode 3 hides the unit; other modes hold frame 2. Once Game.freezeTimer
				// runs out, the unit is shown again and goes back to state 0.
				if (Game.freezeMode == 3) 
				{
					this.visible = false;
				} 
				else 
				{
					this.frame = 2;
				}
				if (Game.freezeTimer <= 0) 
				{
					this.visible = true;
					this.setState((byte) 0);
				}
				break;
			case 5:
				if (this.tick % 3L == 0L) 
				{
					// Ranged kinds launch their shot on the first attack frame: 10 px before
					// screenX when facing is 2, otherwise 39 px past it, at screenY.
					if ((this.kind == 5 || this.kind == 15 || this.kind == 6 || this.kind == 16 || this.kind == 14) && frame == 0) 
					{
						this.projectileActive = true;
						
						if (this.facing == 2) 
						{
							this.projX = this.screenX - 10;
						} 
						else 
						{
							this.projX = this.screenX + 39;
						}
						this.projY = this.screenY;
					}
					
					// Kind 6 fires a second shot on frame 2, from 12 px past screenX for either
					// facing.
					if (this.kind == 6 && frame == 2) 
					{
						this.projectileActive = true;
						if (facing == 2) 
						{
							this.projX = this.screenX + 12;
						} 
						else 
						{
							this.projX = this.screenX + 12;
						}
						
						this.projY = this.screenY;
						// Shot speed is a tenth of the horizontal gap to the player, at least 1 px,
						// so 120 px gives 12 px per draw. The value stays in moveStep for this
						// unit's later shots.
						this.moveStep = Math.max(1, Math.abs(this.projX - Game.player.posX) / 10);
					}
					
					// For sides other than 0, the frame advances each counted draw, and after the
					// last frame the unit returns to state 0; on side 0 only kind 9 advances here.
					if (side != 0  && this.kind != 9 && this.frame++ >= this.currentFrames.length - 1) 
					{
						setState((byte) 0);
					}
					
					// Kind 9 holds the attack by looping back to frame 1 until its shot is gone,
					// and only then returns to state 0.
					if (this.kind == 9 && frame++ >= currentFrames.length - 1) 
					{
						if (!this.projectileActive) 
						{
							setState((byte) 0);
						} 
						else 
						{
							this.frame = 1;
						}
					}
					
					// Kind 1 hits only on frame 1, with a rectangle on the side it faces; the
					// break exits the state switch, and nothing below it in this state is needed.
					if (this.kind == 1 && this.facing == 2) 
					{
						if (this.frame == 1) 
						{
							Game.checkHit(this.screenX - 5, this.screenY + 3, 31, 48, this.attackPower);
							break;
						}
					} 
					else if (this.kind == 1 && this.facing == 4) 
					{
						if (this.frame == 1) 
						{
							Game.checkHit(this.screenX + 36, this.screenY + 3, 31, 48, this.attackPower);
							break;
						}
					} 
					else {
						if (kind == 4) {
							// Kind 4 uses a wide, low rectangle on frames 0 and 2 and a smaller
							// inner one on the other frames.
							if (frame == 0 || frame == 2) 
							{
								Game.checkHit(this.screenX, this.screenY + 12, 60, 14, attackPower);
							} 
							else 
							{
								Game.checkHit(this.screenX + 17, this.screenY + 17, 26, 11, attackPower);
							}
						}
						
						// The rest of the chain picks one rectangle by kind and facing; kinds 7
						// and 18 hit only on frame 2.
						if (kind == 13 && facing == 4) 
						{
							Game.checkHit(this.screenX, this.screenY, 22, 34, attackPower);
						} 
						else if (kind == 13 && facing == 2) 
						{
							Game.checkHit(this.screenX - 16, this.screenY, 22, 34, attackPower);
						} 
						else if (kind == 14 && facing == 4) 
						{
							Game.checkHit(this.screenX, this.screenY, 22, 34, attackPower);
						} 
						else if (kind == 14 && facing == 2) 
						{
							Game.checkHit(this.screenX, this.screenY, 22, 34, attackPower);
						}
						else if (kind == 16 && facing == 4) 
						{
							Game.checkHit(this.screenX, this.screenY, 40, 40, attackPower);
						} 
						else if (kind == 16 && facing == 2) 
						{
							Game.checkHit(this.screenX, this.screenY, 40, 40, attackPower);
						} 
						else if (kind == 18 && facing == 4) 
						{
							if (this.frame == 2) 
							{
								Game.checkHit(this.screenX + 30, this.screenY, 33, 33, attackPower);
								break;
							}
						} 
						else if (kind == 18 && facing == 2) 
						{
							if (frame == 2) 
							{
								Game.checkHit(this.screenX, this.screenY, 33, 33, attackPower);
								break;
							}
						} 
						else if (kind == 2 && facing == 4) 
						{
							Game.checkHit(this.screenX, this.screenY, 33, 33, attackPower);
						} 
						else if (kind == 2 && facing == 2) 
						{
							Game.checkHit(this.screenX + 17, this.screenY, 33, 33, attackPower);
						} 
						else if (kind == 7 && facing == 4) 
						{
							if (frame == 2) 
							{
								Game.checkHit(this.screenX + 32, this.screenY, 26, 51, attackPower);
								break;
							}
						} 
						else if (kind == 7 && facing == 2) 
						{
							if (frame == 2) 
							{
								Game.checkHit(this.screenX + 6, this.screenY, 26, 51, attackPower);
								break;
							}
						}
					}
				}
		}
	}

	/**
	 * Accepts only 1 to 4; any other value leaves hitType as it was, which reset sets to 2.
	 */
	public final void setHitType(int type) 
	{
		switch (type) 
		{
			case 1:
				hitType = 1;
				break;
			case 2:
				hitType = 2;
				break;
			case 3:
				hitType = 3;
				break;
			case 4:
				hitType = 4;	
				break;
		
		}
	}
	
}
