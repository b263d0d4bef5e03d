import javax.microedition.lcdui.Graphics;

// Gate Class In-Game
// Gate's Motion Implemented By State Machine
public class Gate extends Sprite {

	// Gate's Moving Positon Value
	static final int START_X = 28;
	static final int START_Y = 110;

	// Gate Status Value
	static final byte STATE_RISE = 1;
	static final byte STATE_HOLD = 2;
	static final byte STATE_DROP = 3;
	static final byte STATE_RESET = 4;

	// Animation Values
	static final byte[] FRAMES_RESET = {0,0};
	static final byte[] FRAMES_HOLD = {0,1,2};
	static final byte[] FRAMES_DROP = {3,4,5};

	Animation riseAnim;
	Animation holdAnim;
	Animation dropAnim;

	// Constructor of "Gate"
	Gate(FootballGameCanvas game) {
		super(game);

		setX(START_X);
		setY(START_Y);
		setDepth(20);           
		// Sprite's constructor sets STATE_NONE, which leaves anim null, so this call is what makes
		// draw usable.
		setState(STATE_RESET);
	}
	
	// Function Initializing Gate Animation
	protected void initAnimations() {
		// 31x34 tiles, 6 per row. Reset and rise use tile 0, hold 0 to 2, drop 3 to 5.
		riseAnim = new Animation(game.sheepImg, FRAMES_RESET, 31, 34, (byte) 6);
		holdAnim = new Animation(game.sheepImg, FRAMES_HOLD, 31, 34, (byte) 6);    
		dropAnim = new Animation(game.sheepImg, FRAMES_DROP, 31, 34, (byte) 6);
	}
	
	// Function to Draw Gate
	protected void draw(Graphics g) {
		game.drawSprite(g,anim.getImage(),x,y,anim.getSrcX(),anim.getSrcY(),anim.getFrameWidth(),anim.getFrameHeight(),depth,0);
	}
	// Function Updating Gate to Game
	protected void update() {
		// Cycle: STATE_RESET for 2 ticks, STATE_HOLD for 3, STATE_DROP for 3, then STATE_RISE,
		// which loops tile 0 with no further change.
		switch (this.state) {
			case STATE_RISE: {
				this.anim.nextFrame();
				if (this.anim.isFinished()) {
					this.anim.wrapFrame();
				}
			} break;
			case STATE_HOLD: {
				this.anim.nextFrame();
				if (this.anim.isFinished()) { 
					setState(STATE_DROP);
				}
			} break;
			case STATE_DROP: {
				this.anim.nextFrame();
				if (this.anim.isFinished()) {
					setState(STATE_RISE);
					this.anim.wrapFrame();    
				}
			} break;
			case STATE_RESET: {
				this.anim.nextFrame();
				if (this.anim.isFinished()) {
					setState(STATE_HOLD);
				}
			} break;
		}
	}
	public final void setState(byte state) {
		super.setState(state);
		switch (this.state) {
			case STATE_RISE: {
				this.anim = riseAnim;
				this.anim.reset();
			} break;
			case STATE_HOLD: {
				this.anim = holdAnim;
				this.anim.reset();
			} break;
			case STATE_DROP: {
				// Every entry into STATE_DROP sets the ball to state 1, so game.ball must exist
				// before the first hold finishes.
				game.ball.setState((byte) 1);
				this.anim = dropAnim;
				this.anim.reset();
			} break;
			case STATE_RESET: {
				this.anim = riseAnim;
				this.anim.reset();      
			} break;		
		}
	}
}
