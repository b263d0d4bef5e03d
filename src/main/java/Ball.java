import javax.microedition.lcdui.Graphics;

/**
 * Positions and velocities are fixed point with FIXED_ONE units per pixel. START_X 520000 is 52
 * px, and draw divides by FIXED_ONE.
 */
public class Ball extends Sprite {

	// Trail Size
	static final int TRAIL_COUNT = 10;
	// One Size
	static final int FIXED_ONE = 10000;
	// Target Point Value
	static final int LEFT_BOUND = 1000000;
	static final int FLOOR_Y = 1650000;		// Bottom Position
	static final int START_X = 520000;  	
  	static final int START_Y = 1280000;  	
  	// Ball Trajectory Value
  	private final int baseSpeedX = 5500;
  	private final int baseSpeedY = -60000;

  	static final int MAX_TARGET_X = 1620000;
  	static final int CEIL_Y = 1410000;
  	static final int MIN_TARGET_X = 1210000;
  	static final int MIN_TARGET_Y = 900000;
  	public static final int CENTER_X = 1415000;
  	public static int centerY = 1155000;
  	
  	// Ball Status
  	static final byte STATE_WAIT = 0;
  	static final byte STATE_FLY = 1;
  	static final byte STATE_HIT = 2;
  	static final byte STATE_AIM = 3;
  	static final byte STATE_SCORE = 4;
  	static final byte STATE_END2 = 5;

  	// Target Position
	static int targetY = -1;
	static int targetX = -1;

	static int pauseTicks = 0;
	static final int MAX_PAUSE_TICKS = 15;	
  	
	// Ball Animation
	Animation freeAnim;
	Animation aimAnim;
	Animation hitAnim;
	
	static final byte[] FRAME_SEQUENCE = {0,0,0,0,0,0,1,1,1,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,5,6,6,6,6,6,6,7,7,7,7,7,7,8,8,8,8,8,8,9,9,9,9,9,9,10,10,10,10,10,10,11,11,11,11,11,11};		
	static final byte[] IDLE_FRAMES = {0,0,0};
	static final byte[] FLASH_FRAMES = {5};	
		
	// Initial Random Value
	int randomOffset = 0;
	// Trail Coordinates
	static int[][] trailPoints;
	static int trailIndex = -1;
	
	// Ball Constructor
	// Variable Position and Trajectory Value
	Ball(FootballGameCanvas game) {
		super(game);
		setX(START_X);  
		setY(START_Y);
		setDepth(20);  
		// Ball Setting
		setState(STATE_WAIT);
		randomOffset = GameResources.nextRandom()%FIXED_ONE;   
		trailPoints = new int[TRAIL_COUNT][2];
	}
  
	// Function Initializing Ball Animations
	protected void initAnimations() {
		freeAnim = new Animation(game.bottleImg,FRAME_SEQUENCE,26,26,(byte) 14);
		aimAnim = new Animation(game.bottleImg,IDLE_FRAMES,26,26,(byte) 14);		
		hitAnim = new Animation(game.bottleImg,FLASH_FRAMES,26,26,(byte) 14);
	}
	
	// Function Ball Update to Game
	protected void update() {
		// While the level scene is in state 8 the ball is frozen entirely.
		if (game.levelScene.getState() == 8) return;
		switch (this.state) { 
			// Each tick velX grows by 500 and velY by 5000, a downward pull of half a pixel per
			// tick squared. The ball stops only once past both LEFT_BOUND (100 px) and FLOOR_Y
			// (165 px).
			case STATE_FLY: {
			// Ball Animation
			anim.nextFrame();
			// Due To Increase Ball Trajectory Value
			velX += 500;
			velY += 5000;
			// If Ball's moving out the range
			if ((x > LEFT_BOUND) && (y > FLOOR_Y)) {
	  			// Reset Ball Velocity
	  			velX = 0;
	  			velY = 0;			
	  			// Record Trail Point
	  			int originX = x;
				int originY = y;
				// Stores up to TRAIL_COUNT landing points. On overflow the index returns to -1 and
				// the ball stays in STATE_FLY with zero velocity, so the next tick stores at slot
				// 0 and then waits.
				trailIndex++;
				if (trailIndex < TRAIL_COUNT) {
	  				// (10*random)%FIXED_ONE is evaluated before the addition.
	  				trailPoints[trailIndex][0] = originX+Math.abs(FIXED_ONE+(10*GameResources.nextRandom()%FIXED_ONE));
			 		trailPoints[trailIndex][1] = originY+Math.abs(FIXED_ONE+(10*GameResources.nextRandom()%FIXED_ONE));
		    		setState(STATE_WAIT);
					// Clear "Hero.bonusRound" If Set
		    		if(Hero.bonusRound) {
						Hero.bonusRound = false;
					}
					// Ball Rest
					game.gate.setState((byte) 2);		    		
		  		}else{
				    trailIndex = -1;
				}
      		}
      		x += velX;
			y += velY;
			spawnY = y;
			if (this.anim.isFinished()) {
	  			this.anim.wrapFrame();
			}    
      		// The ball's fixed-point coordinates are scaled inside collidesWith, while the level scene's
      		// are used as pixels.
      		if (collidesWith(game.levelScene)) {
				setState(STATE_HIT);
      		}      
			} break;
			case STATE_AIM: {
				anim.nextFrame();
				if (anim.isFinished()) {
		  			anim.wrapFrame();
				}
				// The centre is x plus half the width: a 26 px frame adds 130000. Each axis stops
				// within one pixel of its target, and when both do the ball scores.
				if (Math.abs((x+getWidth()*FIXED_ONE/2)-targetX) < FIXED_ONE) {
		  			this.velX = 0;
				}
				if (Math.abs((y+getHeight()*FIXED_ONE/2)-targetY) < FIXED_ONE) {
		  			this.velY = 0;
				}		
				if ((Math.abs((x+getWidth()*FIXED_ONE/2)-targetX) < FIXED_ONE) && 
		  			(Math.abs((y+getHeight()*FIXED_ONE/2)-targetY) < FIXED_ONE)) {
		  			game.soundPlayer.playTrack(6);    
		  			setState(STATE_SCORE);
				}
				x += velX;
				y += velY;
			} break;
			case STATE_SCORE: {
				// Waits MAX_PAUSE_TICKS (15) ticks. Outside mode 0 the state stays STATE_SCORE, so
				// each 15-tick round adds shootScore until roundNo passes 10.
				pauseTicks++;
				if (pauseTicks >= MAX_PAUSE_TICKS) {		    
					if (FootballGameCanvas.gameMode == 0) {
					game.hero.setState((byte) 13);
					setState(STATE_WAIT);
					}else {
					FootballGameCanvas.roundNo++;
						// The tenth hit is added by the hero's round result (state 13), as in mode 0.
						if (FootballGameCanvas.roundNo > 10) {					
						game.hero.setState((byte) 13);											
						// roundNo is clamped to 10, so the check below always holds when
						// reached.
						FootballGameCanvas.roundNo = 10;
						game.gate.setState((byte) 1);
						pauseTicks = 0;
						setState(STATE_WAIT);
						return;					    
						}
					FootballGameCanvas.totalScore += FootballGameCanvas.shootScore;					
						if (FootballGameCanvas.roundNo <= 10) {
					  	game.gate.setState((byte) 4);	
					  	}
					}
					pauseTicks = 0;
				}
			} break;
			case STATE_WAIT:
			break;
		}
	}

	// Function Ball's State is Changed
	public final void setState(byte state) {
		super.setState(state);
		switch (this.state) {
			case STATE_FLY: {	
				setX(START_X);
				setY(START_Y);
				setVelX(baseSpeedX+(GameResources.nextRandom()%2000));
				setVelY(baseSpeedY-Math.abs(GameResources.nextRandom()%25000));
				this.anim = freeAnim;
				this.anim.reset();
			} break;
			// aimAt must run before STATE_AIM, whose velocity reads targetX and targetY. It also
			// reads the flight animation's frame before STATE_AIM swaps in hitAnim.
			case STATE_HIT: {
				setVelX(0);
				setVelY(0);
				aimAt(game.levelScene);
				game.levelScene.setState((byte) 7);      
				setState(STATE_AIM);
			} break;
			case STATE_AIM: {
				this.anim = hitAnim;
				this.anim.reset();
				// Half the remaining distance, set once, so the target is reached in two ticks.
				// Example: 400000 away gives 200000 per tick, and any truncated remainder stays
				// under FIXED_ONE.
				this.setVelX((targetX-(x+getWidth()*FIXED_ONE/2))/2);     
				this.setVelY((targetY-(y+getHeight()*FIXED_ONE/2))/2);
			} break;
			case STATE_SCORE: {
				setX(targetX);
				setY(targetY);
				RunnerScreen.hitCount++;
				// draw skips a null animation, but getWidth and getHeight must not be called in
				// this state.
				this.anim = null;
				game.gate.setState((byte) 1);    
			} break;		
		}
	}  

	// Integer Square Root
	public static int isqrt(long val) {
		// Floor square root bit by bit, for example isqrt(10) = 3 and isqrt(0) = 0. Inputs here
		// stay at or below 2000000.
		int shift;
		for (shift = 0; val >= (1L << shift); shift += 2) {}
		int bit = 1 << (shift >> 1);
		int root = 0;
		while (bit > 0) {
			bit >>>= 1;
			int next = root + bit;
			if ((long) next * next <= val) {
				root = next;
			}
		}
		return root;
	} 

  
	// Function Calculating Ball will Throwing
	public void aimAt(Sprite target) {
		// Sets targetX and targetY from the target's vertical offset and the flight frame, then
		// sets shootScore from the target's distance to the goal centre.
		int totalRange,ratio,refX,refY;
		totalRange = (target.getHeight()/2)*FIXED_ONE+(getHeight()/2)*FIXED_ONE;
		refY = y+(getHeight()/2)*FIXED_ONE;
		// The offset between centres is scaled to about ±1000 over the sum of half-heights. Below
		// 0, targetY moves that fraction toward CEIL_Y; otherwise toward MIN_TARGET_Y.
		ratio = ((target.y*FIXED_ONE+(target.getHeight()/2)*FIXED_ONE-refY)*1000)/totalRange;
		if (ratio < 0) {
			targetY = refY+Math.abs((CEIL_Y-refY)*ratio/1000);
		}else{
			targetY = refY-Math.abs((refY-MIN_TARGET_Y)*ratio/1000);
		}
		
	  	int ratio2 = 0;
	  	// This is the position in FRAME_SEQUENCE (0..71), not the tile, taken mod 12. Positions 0
	  	// and 6 keep the previous static targetX. Math.abs(random%n) is always 0..n-1.
	  	byte frame = (byte) (anim.getFrame()%12);
		switch(frame) {
			case 0: {
		 	} break;
			case 1:
			case 7: {
				ratio2 = 0;
		    	targetX = CENTER_X+205000*(ratio2+Math.abs(GameResources.nextRandom()%200))/1000;
			} break;
			case 2:
			case 8: {
				ratio2 = 200;
		    	targetX = CENTER_X+205000*(ratio2+Math.abs(GameResources.nextRandom()%400))/1000;
	      	} break;
			case 3:{
		  		ratio2 = 400;
		   		targetX = CENTER_X-205000*(ratio2+Math.abs(GameResources.nextRandom()%600))/1000;
			} break;
			case 4:
			case 10:{
		    	ratio2 = 200;
		    	targetX = CENTER_X-205000*(ratio2+Math.abs(GameResources.nextRandom()%400))/1000;
			} break;
			case 5:
			case 11:{
		    	ratio2 = 0;
		    	targetX = CENTER_X-205000*(ratio2+Math.abs(GameResources.nextRandom()%200))/1000;
			} break;
			case 6: {
			} break;
			case 9: {
		    	ratio2 = 400;
		    	targetX = CENTER_X+205000*(ratio2+Math.abs(GameResources.nextRandom()%600))/1000;
			} break;
		}
	  
	  	// Clamp to 90..141 px vertically and 121..162 px horizontally.
	  	if (targetY > CEIL_Y) {
			targetY = CEIL_Y;
	  	}
	  	if (targetY < MIN_TARGET_Y) {
			targetY = MIN_TARGET_Y;
	  	}
	  	if (targetX > MAX_TARGET_X) {
			targetX = MAX_TARGET_X;
	  	}
	  	if (targetX < MIN_TARGET_X) {
			targetX = MIN_TARGET_X;
	  	}

	    // Each axis is normalised so 205000 horizontally or 255000 vertically equals 1000.
	    int ox = Math.min(Math.abs(CENTER_X-targetX), 205000);
	    int oy = Math.min(Math.abs(centerY-targetY), 255000);
	    
	    long px = Math.abs(ox)*1000L/205000L;
	    long py = Math.abs(oy)*1000L/255000L;
	       	       
	    // 1000 minus the distance, floored at 0. The exact centre gives 1000, ox 102500 alone
	    // gives 500, and the far corner gives 1000-1414, so 0.
	    FootballGameCanvas.shootScore = (int) Math.max(1000L-isqrt(px*px+py*py), 0L);	    
	}  
  
	// Function to Draw Ball
	protected void draw(Graphics g) {  	
		if(state == STATE_WAIT) return;
		// Draw Ball Sprite
		if (anim != null) {
	  		game.drawSprite(g,anim.getImage(), x/FIXED_ONE, y/FIXED_ONE, anim.getSrcX(), anim.getSrcY(), anim.getFrameWidth(), anim.getFrameHeight(), depth, 0);
		}
  	
  		g.setColor(0xFF0000);
	}
}
