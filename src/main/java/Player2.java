/*
 * Drives a two-part figure: a 64 by 76 body drawn at x,y and a small 14 by 20 piece drawn at
 * posX,posY. From a jump it moves into a shaking attack, then either falls back to the start or
 * loops the small piece down and up into another attack. update advances the current state each
 * tick, and setState sets the velocity that state uses. When the fall ends, the runner and hero
 * sprites are moved or given new states, so both must exist on the game canvas.
 */
import javax.microedition.lcdui.Graphics;

public class Player2 extends Sprite{
     
  static final int SPAWN_X = 112;
  static final int SPAWN_Y = 208; 
  static final int HOME_X = 112;
  static final int MIN_Y = 132;
  static final int ALT_X = 117;
  static final int MAX_Y = 209;  
  static final int SPEED_STEP = 8;      
  static final byte STATE_IDLE = 1;
  static final byte STATE_JUMP = 2;
  static final byte STATE_FALL = 3;
  static final byte STATE_ATTACK = 4;
  static final byte STATE_LAND = 5;
	static final byte STATE_HIT = 6;	  
  int posX = ALT_X;
  int posY = MAX_Y;
  int tickCount;
  Animation idleAnim;
  Animation runAnim;
  Animation shootAnim;

  static byte[] IDLE_FRAMES = {0};

  static byte[] ANIM_FRAMES = {0};
  
  Player2(FootballGameCanvas game) {
    super(game);    
    setX(SPAWN_X);
    setY(SPAWN_Y);
    setDepth(20);           
    setState(STATE_IDLE);
  }
  protected void initAnimations() {
	// Idle Animation
	idleAnim = new Animation(game.pigBodyImg, IDLE_FRAMES, 64, 76, (byte) 1);
	// Run Animation
	runAnim = new Animation(game.pigYHandImg, ANIM_FRAMES, 14, 20, (byte) 1);
	// Shoot Animation
	shootAnim = new Animation(game.pigRHandImg, ANIM_FRAMES, 14, 20, (byte) 1);
  }
	
  /**
   * The idle and run animations are rewound on every state change, including re-entry into the
   * same state.
   */
  public final void setState(byte state) {
    super.setState(state);
    switch (this.state) {
      case STATE_JUMP: {
	setVelY(-SPEED_STEP);
      } break;
      case STATE_FALL: {
	setVelY(SPEED_STEP);
      } break;
      case STATE_ATTACK: {
      	tickCount = 0;
      	setVelX(0);
      	setVelY(0);
      } break;
      case STATE_LAND: {
	  setVelY(-5);
      } break;
      case STATE_HIT: {
      	setVelY(5);
      } break;
    }
    idleAnim.reset();
    runAnim.reset();
  }

  protected void update() {
    switch (this.state) {
      // Rises 8 per tick to MIN_Y (132); on reaching it the small piece is put one below the body
      // top (posY 133), and the attack starts on the following tick.
      case STATE_JUMP: {
	if (this.y <= MIN_Y) {
	  this.y = MIN_Y;
	  this.posY = this.y + 1;
	  setState(STATE_ATTACK);
	}else{
	  this.y += this.velY;  
	  this.posY += this.velY;
	  if (this.y <= MIN_Y) {
	    this.y = MIN_Y;
	    this.posY = this.y + 1;
	  }
	}
      } break;
      case STATE_FALL: {
	// At or below SPAWN_Y (208) the fall ends: animId 1 resets the runner and the hero, and any
	// other animId gives the hero state 13 in either game mode.
	if (this.y >= SPAWN_Y) {
	  if (this.getAnimId() == 1) {
	  	if (game.scrollPos <= game.scrollLimit - 220) {
		  	game.runner.respawn();
		  }else{
		  	game.runner.x = -1 - (game.runner.currentSprite.getFrameWidth());
		  }
		  game.hero.setX(20);
		  game.hero.setY(126);
		  game.hero.setDepth(20);
		  game.hero.setFlag((byte) 0);
		  game.hero.setState((byte) 2);
		}else {
			if (game.gameMode == 0) {
				game.hero.setState((byte) 13);
			}else {
				game.hero.setState((byte) 13);
			}
		}
	  	this.setAnimId((byte) 0);
	  	this.setState(STATE_IDLE);
	}else{
	  this.y += this.velY;  
	  this.posY += this.velY;
	}
      } break;
      case STATE_ATTACK: {
      	tickCount++;
        // posX moves -1 on odd ticks and +1 on even ones, so after ticks 1 to 16 it is back where
        // it started.
        if (tickCount%2 == 0) {
        	setVelX(1);
        }else{
        	setVelX(-1);
      	}
      	if (tickCount >= 17) {
	  		setVelX(0);
	  		// Goes to STATE_HIT when ballBonus exceeds 1 in mode 1, or in mode 0 when it exceeds 1
	  		// with itemOwned[1] at 0 or 1, or exceeds 3 with itemOwned[1] at 2; otherwise the
	  		// figure falls.
	  		if(((game.gameMode == 0) && (game.ballBonus > 1)
	  			&& ((FootballGameCanvas.itemOwned[1] == 0) || (FootballGameCanvas.itemOwned[1] == 1)))
	  			|| ((game.gameMode == 0) && (game.ballBonus > 3) && (FootballGameCanvas.itemOwned[1] == 2))
	  			|| ((game.gameMode == 1) && (game.ballBonus > 1)))
	  		{
	  			setState(STATE_HIT);
	  		}else{		  
	  			setState(STATE_FALL);
	  		}
      	}else{
	  		this.posX += this.velX;  
     	}
      } break;
      case STATE_LAND: {
	  	// Rises 5 per tick back to MIN_Y+1. ballBonus is cleared once above 1, then the attack
	  	// repeats.
	  	if (this.posY <= (MIN_Y + 1)) {
		    if (game.ballBonus > 1) game.ballBonus = 0;
			  setState(STATE_ATTACK);
	  	}else{
	    	this.posY += this.velY;
	  	}
      } break;
      case STATE_HIT: {
	  	// The small piece sinks 5 per tick until posY reaches 158 (SPAWN_Y minus 50), then
	  	// switches to animId 2 and rises.
	  	if (this.posY >= (SPAWN_Y - 50)) {
		    this.setAnimId((byte) 2);
			 	setState(STATE_LAND);
	  	}else{
	    	this.posY += this.velY;
	  	}
      } break;
      case STATE_IDLE:
      break;
    }
  }

  protected void draw(Graphics g) {
	  if(state == STATE_IDLE) return;
		switch (this.animId) {
		case 1: // Run Animation
			game.drawSprite(g, runAnim.getImage(), this.posX, this.posY, runAnim.getSrcX(), runAnim.getSrcY(), runAnim.getFrameWidth(),
					runAnim.getFrameHeight(), depth, 0);
			break;
			
		case 2: // Shoot Animation
			// The source rectangle comes from runAnim; both small animations share the same frames
			// and the 14 by 20 size, so it matches shootAnim's own rectangle.
			game.drawSprite(g, shootAnim.getImage(), this.posX, this.posY, runAnim.getSrcX(), runAnim.getSrcY(), runAnim.getFrameWidth(),
					runAnim.getFrameHeight(), depth, 0);
			break;
		}
		 // The body is always drawn, after any small piece, at the same depth.
		 game.drawSprite(g, idleAnim.getImage(), this.x, this.y, idleAnim.getSrcX(), idleAnim.getSrcY(), idleAnim.getFrameWidth(),
			     idleAnim.getFrameHeight(), depth, 0); 
  }
}
