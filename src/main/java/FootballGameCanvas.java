/*
 * Runs a football mini-game on a full-screen canvas: a thread made in start paces frames at about
 * 60 ms, requesting a repaint and calling update on each frame while the canvas is shown. The
 * current scene is a byte in state. After construction it changes only through setState, which
 * also starts or stops the menu music and arms a block wipe that holds update until drawTransition
 * finishes. The key callbacks fold presses into two bitmasks, which the current scene's handler,
 * or for some screens its draw method, reads through takeKey. A game runs from the mode, item and
 * hint menus through a step-by-step loader into the dribbling scene (5) and the shooting scene
 * (6), whose round results lead to the final screen, the three score tables and the continue menu.
 * Coins, item ownership, scores and images are kept in static fields.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable for the frame thread made in start. As a CommandListener it has no effect, because
 * commandAction returns in every scene.
 */
final class FootballGameCanvas extends FullCanvas implements Runnable, CommandListener {

    /**
     * The game objects are created together in initGame and in loading step 90, each with this
     * canvas. update and the dribble and shot painters call them every frame, so they must exist
     * before scene 5 or 6 is entered.
     */
    Hero hero;
    LevelScene levelScene;
    Sprite gate;
    Runner runner;
    Sprite ball;
    Sprite runnerScreen;
    Sprite player2;
    /**
     * Built in the constructor over seven sound resources. setState rewinds and plays track 0 on
     * entering the main menu, and any other scene change stops the current track.
     */
    SoundPlayer soundPlayer;
    /**
     * Target frame length for run: a frame that finishes sooner waits out the rest, so the loop
     * reaches at most about 16 frames per second (1000 / 60).
     */
    private static final int FRAME_MILLIS = 60;
    public TrialMidlet midlet = null;
    /**
     * Set once in the constructor from the canvas size and used throughout as the layout bounds.
     * It is static so the static drawClippedImage can restore a full-screen clip.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public final int leftMargin = 17;
    public final int rightMargin = 18;
    public Font smallFont;
    public static final byte FLAG_0 = 0;
    public static final byte FLAG_1 = 1;
    public static final byte FLAG_2 = 2;
    /**
     * Which game is running: 0 is the competition (dribble then shoot in each round), 1 is
     * dribbling practice and 2 is shooting practice. The mode and method menus set pendingMode,
     * and handleRuleKeys copies it here.
     */
    public static byte gameMode = 0;
    byte modeCursor;
    byte methodCursor;
    byte promptCursor;
    byte itemCursor;
    /**
     * Which menu opened the item menu: 15 (mode menu) or 16 (method menu), the same numbers as
     * those scene constants. Soft right in handleItemKeys returns there; with the start value -1
     * it goes nowhere.
     */
    byte pendingAction;
    /**
     * Coin balance shown in the game HUD and the shop, reduced by each purchase. coinsAtStart is
     * first taken right after GameResources.loadSettings in the constructor, and the result panels
     * print coins minus coinsAtStart as the coins won.
     */
    public static long coins;
    public static long coinsAtStart;
    /**
     * One entry per shop item, index-aligned with shopNames: 0 means not bought, 1 bought but
     * switched off, 2 bought and on. Indexes 0 to 3 are the shirts, and the item menu switches the
     * others off when one is turned on. Indexes 4 to 9 are the stadium decorations that
     * drawBackground shows when their entry is 2. A purchase stores 1, so a new item stays off
     * until it is enabled in the item menu.
     */
    public static int[] itemOwned = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static byte spareByte;
    public static final byte SLOT_0 = 0;
    public static final byte SLOT_1 = 1;
    public static final byte SLOT_2 = 2;
    public static final byte SLOT_3 = 3;
    public static final byte SLOT_4 = 4;
    public static final byte SLOT_5 = 5;
    public static final byte SLOT_6 = 6;
    public static final byte SLOT_7 = 7;
    public static final byte SLOT_8 = 8;
    public static final byte SLOT_9 = 9;
    public static final byte SCENE_0 = 0;
    public static final byte SCENE_1 = 1;
    public static final byte SCENE_LOADING = 2;
    public static final byte SCENE_LOGO = 3;
    public static final byte SCENE_MAIN_MENU = 4;
    public static final byte SCENE_DRIBBLE = 5;
    public static final byte SCENE_SHOT = 6;
    public static final byte SCENE_7 = 7;
    public static final byte SCENE_HELP = 8;
    public static final byte SCENE_SOUND_SETTINGS = 9;
    public static final byte SCENE_ABOUT = 10;
    public static final byte SCENE_FINAL = 11;
    public static final byte SCENE_TEST = 12;
    public static final byte SCENE_RULE_PROMPT = 13;
    public static final byte SCENE_MODE_MENU = 15;
    public static final byte SCENE_METHOD_MENU = 16;
    public static final byte SCENE_SHOP = 17;
    public static final byte SCENE_SHOP_ITEM = 18;
    public static final byte SCENE_RANK_SELECT = 19;
    public static final byte SCENE_RANK_MENU = 20;
    public static final byte SCENE_PAUSE = 21;
    public static final byte SCENE_CONTINUE_MENU = 22;
    public static final byte SCENE_SOUND_PROMPT = 23;
    public static final byte SCENE_ITEM_MENU = 24;
    public static final byte SCENE_END_CONFIRM = 25;
    /**
     * Current scene number. After the constructor only setState writes it, and it first saves the
     * old value in prevState.
     */
    private byte state;
    long frameTime;
    /**
     * The thread currently allowed to run the loop. run compares it with its own thread on each
     * pass, so replacing or clearing it retires the old loop; volatile so the running thread sees
     * the change.
     */
    private volatile Thread gameThread;
    public static final byte KEY_BIT_NUM0 = 0;
    public static final byte KEY_BIT_NUM1 = 1;
    public static final byte KEY_BIT_NUM2 = 2;
    public static final byte KEY_BIT_NUM3 = 3;
    public static final byte KEY_BIT_NUM4 = 4;
    public static final byte KEY_BIT_NUM5 = 5;
    public static final byte KEY_BIT_NUM6 = 6;
    public static final byte KEY_BIT_NUM7 = 7;
    public static final byte KEY_BIT_NUM8 = 8;
    public static final byte KEY_BIT_NUM9 = 9;
    public static final byte KEY_BIT_LEFT = 10;
    public static final byte KEY_BIT_UP = 11;
    public static final byte KEY_BIT_RIGHT = 12;
    public static final byte KEY_BIT_DOWN = 13;
    public static final byte KEY_BIT_FIRE = 14;
    public static final byte KEY_BIT_STAR = 15;
    public static final byte KEY_BIT_POUND = 16;
    public static final byte KEY_BIT_SOFT_LEFT = 17;
    public static final byte KEY_BIT_SOFT_RIGHT = 18;
    public static final byte KEY_BIT_CENTER = 19;
    /**
     * keyMask holds one bit for each key now held down, with bit numbers from the KEY_BIT_
     * constants. keyPressedMask holds the bits that count as fresh presses. It is copied from
     * keyMask on each press, cleared at the end of every paint, and cleared bit by bit by takeKey.
     */
    int keyMask;
    int keyPressedMask;
    /**
     * One timer slot, used by the logo sequence through setTimer and takeTimer. It holds a start
     * time in milliseconds, and 0 means expired.
     */
    private long[] timers;
    private static final byte FLAG_OFF = 0;
    private Image logoImg;
    private byte logoStep;
    private Image cachedImg;
    private byte menuCursor;
    static final int ROUND_LIMIT = 10;
    /**
     * roundNo counts competition rounds. resetRound and loading step 95 raise it and wrap it to 0,
     * clearing totalScore, once it passes 10. The round ends test roundNo >= 10 or < 10 to decide
     * whether the final screen comes next.
     */
    static int roundNo;
    /**
     * shootScore and totalScore are tenths and print as value / 10 "." value % 10, so 1234 reads
     * 123.4. The competition panel prints ballScore as ballScore * 10 followed by ".0" (12 prints
     * 120.0). The dribbling practice panel prints ballScore as it is, and the dribble table stores
     * ballScore * 10.
     */
    static int ballScore;
    static int shootScore;
    static int totalScore;
    byte ballBonus;
    /**
     * Start point of the progress marker on the competition bar. The marker's x grows from playerX
     * by scrollPos * bar width / scrollLimit.
     */
    short playerX;
    short playerY;
    /**
     * scrollLimit is the dribble length of a competition round in pixels, and scrollPos is the
     * distance covered so far. updateScene adds 4 per frame and switches to the shot scene on
     * reaching the limit. With a 176-pixel screen, round 1 gives 176 * 7 = 1232 pixels: 308
     * frames, or about 18.5 seconds at 60 ms.
     */
    int scrollLimit;
    int scrollPos;
    /**
     * One score table per mode, built with ids 0, 1 and 2 to match gameMode 0, 1 and 2.
     * drawRankMenu and handleRankKeys pick the table by gameMode, and drawRankSelect picks it by
     * rankTab.
     */
    ScoreTable scores;
    ScoreTable scoresB;
    ScoreTable scoresC;
    /**
     * Character codes of the six-letter name entered for a new score. They are reset to 65 ('A')
     * each round and after a name is saved, and are joined into nameText before a new score is
     * added.
     */
    int[] nameChars;
    String nameText;
    byte nameCaret;
    boolean nameEditing;
    /**
     * Caret blink counter for name entry. drawRankList hides the letter under the caret while
     * blinkTimer % 10 is above 5. When no name is being edited it parks the counter at 5, which
     * keeps that letter visible.
     */
    private byte blinkTimer;
    /**
     * Current step of drawLoading. The values 0, 6, 10 and so on up to 100 double as the
     * percentage printed under the bar; hideNotify and handleRuleKeys set it back.
     */
    int loadStep;
    /**
     * Manipulation values that drawSprite passes to DirectGraphics.drawImage. drawSprite also
     * compares against them, and swaps the clip width and height for the 90 and 270 rotations.
     */
    public int flipHorizontal;
    public int flipVertical;
    public int rotate90;
    public int rotate180;
    public int rotate270;
    /**
     * Shared DirectGraphics view of the current Graphics. drawSprite and several draw methods
     * refresh it before use, while some methods that fill translucent polygons use whatever view
     * was set last.
     */
    public static DirectGraphics directGfx;
    public Graphics canvasGraphics;
    /**
     * Game images are static and each is loaded only while it is null, so they stay loaded from
     * one game to the next. initGame reads them from plain resource paths, and the loading steps
     * read them from packaged /o/ and /m/ paths.
     */
    static Image mashimaroImg;
    static Image ballImg;
    static Image mashimaroJumpImg;
    static Image mashimaroSleekImg;
    static Image shootImg;
    static Image brushImg;
    static Image noticeImg;
    static Image coneyImg;
    static Image hit1Img;
    static Image hit2Img;
    static Image hit3Img;
    static Image mashimaroShirtImg;
    static Image mashimaroJumpShirtImg;
    static Image mashimaroSleekShirtImg;
    static Image shootShirtImg;
    static Image hitShirt1Img;
    static Image hitShirt2Img;
    static Image hitShirt3Img;
    static Image sheepImg;
    static Image bottleImg;
    static Image lineImg;
    static Image booImg;
    static Image boxImg;
    static Image clawImg;
    static Image inImg;
    static Image burstImg;
    static Image booHeadImg;
    static Image tearImg;
    static Image eyeRImg;
    static Image eyeLImg;
    static Image bangdeImg;
    static Image kuangImg;
    static Image pigBodyImg;
    static Image pigYHandImg;
    static Image pigRHandImg;
    static Image sleekSmokeImg;
    static Image ropeImg;
    static Image barImg;
    static Image headImg;
    static Image infotableImg;
    static Image timeImg;
    static Image baziImg;
    static Image bgfalseImg;
    static Image falseImg;
    static Image winImg;
    static Image linjiangtaiImg;
    static Image shadowImg;
    static Image startImg;
    static Image ballshadowImg;
    static Image handImg;
    static Image frameImg;
    static Image buttonImg;
    static Image turnImg;
    static Image numImg;
    Animation startAnim;
    Animation buttonAnim;
    static Image spareImg;
    private byte animTick;
    static final byte[] frameIndexes = new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    /**
     * startFrames lists frame 1 three times and then frame 3 three times, for the start sign near
     * the end of a dribble. buttonFrames alternates 0 and 1, and drawHint lowers the hand by 2
     * pixels while buttonAnim reports frame 1.
     */
    static final byte[] startFrames = new byte[] {1, 1, 1, 3, 3, 3};
    static final byte[] buttonFrames = new byte[] {0, 1};
    static final int CHOICE_Y_A = 183;
    static final int CHOICE_Y_B = 194;
    static final int OPTION_X = 65;
    static final int OPTION_Y = 105;
    static final int TITLE_X = 62;
    static final int TITLE_Y = 72;
    static final int TAB_W = 8;
    static final int TAB_X = 130;
    /**
     * Hint flags, one per slot: slots 0 to 2 belong to the three runner kinds in the dribble, and
     * slot 3 belongs to the shot. triggered means the hint is showing now. consumed means it has
     * been shown and retired, which keeps it from showing again in this game.
     */
    boolean[] triggered;
    boolean[] consumed;
    /**
     * Whether hints are on, as chosen in the hint prompt. update, setState and drawHint skip all
     * hint work while it is false.
     */
    boolean rulesOn;
    static final byte LAYER_NUDGE = 4;
    static final int MENU_TOP = 24;
    static final int MENU_ROW = 58;
    /**
     * Scene before the last setState call. Help and sound settings check it, together with
     * pauseRow, to decide whether soft right returns to the pause menu. setState checks it to skip
     * the wipe when a scene resumes from pause.
     */
    byte prevState;
    /**
     * Scene to return to from the pause menu: 5, 6 or 11. drawPauseMenu and drawEndConfirm also
     * draw that scene underneath. The scene stays still because update has no case for scenes 21
     * and 25.
     */
    static byte returnScene;
    /**
     * Selected pause row, 0 to 4. -1 means the pause menu is not in use, which tells help and
     * sound settings to return to the main menu instead of the pause menu.
     */
    private byte pauseRow;
    /**
     * While true, paint draws the quit dialog over any scene, and keyPressed sends every key to
     * the dialog before any scene handler sees it.
     */
    private boolean exitDialogOn;
    int scrollX;
    byte continueChoice;
    Animation spareAnim;
    static Image bgSkyImg;
    static Image dingImg;
    static Image bgPeopleImg;
    static Image hulanImg;
    static Image qiuchangImg;
    static Image qiqiu1Img;
    static Image qiqiu2Img;
    static Image qiqiu3Img;
    static Image guanggaoImg;
    static Image yanhuaImg;
    static Image shexiangImg;
    static Image shanguangImg;
    static Image yanboImg;
    static Image jiaolianImg;
    static Image halfImg;
    static Image half2Img;
    static Image pomponImg;
    static Image starImg;
    /**
     * Decoration positions, one pair per background panel (indexes 0 and 1, matching bgScrollA and
     * bgScrollB). The a and b entries place the two sky balloons, the c entries the balloon group,
     * and camXs the cameras. Each set is re-rolled when its panel wraps.
     */
    private int[] cloudXa;
    private int[] cloudXb;
    private int[] cloudXc;
    private int[] cloudYa;
    private int[] cloudYb;
    private int[] cloudYc;
    private int[] camXs;
    /**
     * Particle records. sparkles and confetti hold x, y, a frame column and a countdown for the
     * final screen; spark holds three flash markers with x, y and a countdown for drawBackground.
     */
    private int[][] sparkles;
    private int[][] confetti;
    private int[][] spark;
    private final int layerGap = -5;
    static final byte[] bgLayerFrames = new byte[] {0, 0, 1, 1, 2, 2};
    static final byte[] duFrames = new byte[] {0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    Animation balloonAnim;
    Animation yanhuaAnim;
    /**
     * x positions of the two sky panels (A) and the two stadium panels (B), each one screen wide.
     * updateScene moves them left and sends a panel that has left the screen to the far side of
     * the other, so each pair tiles without a gap.
     */
    static int[] bgScrollA = new int[] {0, 176};
    static int[] bgScrollB = new int[] {0, 176};
    static final int LAYER0_Y = 0;
    static final int LAYER1_Y = 13;
    static final int LAYER2_Y = 68;
    static final int LAYER3_Y = 111;
    static final int LAYER4_Y = 128;
    /**
     * Scroll speeds in pixels per frame; negative values move left. The stadium layer moves twice
     * as fast as the sky, and fgSpeed also sets the dribble progress of 4 pixels per frame.
     */
    static int bgSpeed = -2;
    static int fgSpeed = -4;
    /**
     * x offset of the start-line decorations in the practice modes. updateScene slides them left 4
     * pixels per frame until they are a full screen off, and resetRound puts them back at 0.
     */
    private int slideX;
    static Image loading1Img;
    static Image loading2Img;
    static Image loading3Img;
    static Image fireImg;
    static Image lightImg;
    static Image waterImg;
    static Image gasImg;
    private final int BTN_A_X = 66;
    private final int BTN_A_Y = 141;
    private final int BTN_B_X = 48;
    private final int BTN_B_Y = 117;
    private final int BTN_C_X = 108;
    private final int BTN_C_Y = 86;
    static Image panelAImg;
    static Image panelBImg;
    static Image ui3Img;
    static Image ui4Img;
    static Image footerImg;
    static Image itemIconsImg;
    static Image cursorImg;
    static Image cursorAltImg;
    static Image uiSheetImg;
    static final byte[] uiFrames = new byte[] {0, 1};
    Animation uiAnim;
    String errorText;
    private boolean hidden;
    private final int ROW_PAD = 20;
    byte soundChoice;
    private byte quitCursor;
    private String[] pauseLabels;
    private byte rankTab;
    private byte bgFrame;
    private int fireworkX;
    private int fireworkY;
    private int itemSelected;
    /**
     * Mode chosen in the mode and method menus. It becomes gameMode only when the hint prompt is
     * confirmed, so backing out of the item or hint menu leaves gameMode unchanged.
     */
    byte pendingMode;
    byte endChoice;
    int listIndex;
    int listScroll;
    /**
     * While true a wipe is playing: update returns at once and paint draws drawTransition on top.
     * setState sets it; drawTransition, loading steps 90 and 99 and starting from the main menu
     * clear it.
     */
    static boolean transitioning = false;
    /**
     * drawTransition's frame counter (0 to 16) and wipe pattern (0 to 4). This class sets
     * transKind only to 0, in the constructor.
     */
    int transStep;
    int transKind;
    static Image coinIconImg;
    static Image mbk1Img;
    static Image mbk2Img;
    static Image m063Img;
    static Image m06Img;
    static Image mmashImg;
    static Image mcup1Img;
    static Image mcup2Img;
    static Image mcuplImg;
    static Image mboxImg;
    static Image miconImg;
    static Image mlImg;
    static Image maImg;
    static Image mballendImg;
    static Image mballImg;
    /**
     * Drift offset of the menu background tiles, and the flag that swaps the two tile images; both
     * advance once per drawPatternBackground call.
     */
    byte patternOffset;
    boolean pulseFlip;
    /**
     * shopItem is the chosen item 0 to 9, shopRow its row 0 to 4 in the five-row window, and
     * shopScroll the window offset, 0 down to -5. handleShopInput keeps shopItem equal to shopRow
     * - shopScroll.
     */
    byte shopItem;
    byte shopRow;
    byte shopScroll;
    /**
     * Frame counter of the main menu intro, capped at 3000. Within this class only drawMainMenu
     * raises it and nothing lowers it, so the intro plays once and later visits show the finished
     * menu.
     */
    int sceneTimer;
    byte logoFrame;
    byte[] menuStrip;
    /**
     * Item names, index-aligned with shopDescs, shopPrices and itemOwned. drawItemMenu shows the
     * first three characters of a shirt name as its short label.
     */
    static final String[] shopNames = new String[] {"巴西队服", "德国队服", "法国队服", "英国队服", "闪光灯", "摄像机", "热气球", "气球组", "小气球", "焰火"};
    static final String[] shopDescs = new String[] {"巴西队服：世界冠军的战袍。可以踢出带有金色特效的足球，得分提高！", "德国队服：顽强的日尔曼战车。可以防御两次碰撞。不会摔倒影响速度！", "法国队服：代表高傲的高卢公鸡。可以踢出带有水球特效的足球，得分提高！", "英格兰队服：帅气的红色队服。可以踢出带有火球特效的足球，得分提高！", "闪光灯：场景上出现各种闪光灯效果。", "摄相机：摆放在场地周围的摄像机。", "热气球：漂浮在上空的巨大热气球。", "气球组：挂着长飘带的气球组。", "小气球：场地上空的小气球。", "烟花：可以在天空中看到华丽的焰火。"};
    static short[] shopPrices = new short[] {500, 300, 150, 50, 50, 40, 30, 20, 10, 5};
    /**
     * Nine ARGB fill colors for the main menu fade, read as fadeColors[sceneTimer - 12] for
     * sceneTimer 12 through 20.
     */
    public static final int[] fadeColors = new int[] {-301989888, -872415232, -1442840576, -2013265920, 1711276032, 1426063360, 1140850688, 855638016, 570425344};

    /**
     * Fields get their start values first; then the canvas size is taken, and the effect package,
     * menu and loader images, footer animation and sounds are prepared. Settings load before
     * coinsAtStart is copied. The scene becomes the logo last, once soundPlayer exists for
     * setState to call.
     */
    public FootballGameCanvas(TrialMidlet midlet) {
        pendingAction = -1;
        state = 0;
        keyMask = 0;
        keyPressedMask = 0;
        timers = new long[1];
        logoImg = null;
        logoStep = 0;
        cachedImg = null;
        menuCursor = 0;
        nameChars = new int[6];
        nameText = "";
        nameCaret = 0;
        nameEditing = false;
        loadStep = 0;
        flipHorizontal = 8192;
        flipVertical = 16384;
        rotate90 = 90;
        rotate180 = 180;
        rotate270 = 270;
        animTick = 0;
        // pauseRow starts at -1 (pause not in use) and quitCursor at 1, so the quit dialog opens
        // on "no".
        pauseRow = -1;
        exitDialogOn = false;
        cloudXa = new int[2];
        cloudXb = new int[2];
        cloudXc = new int[2];
        cloudYa = new int[2];
        cloudYb = new int[2];
        cloudYc = new int[2];
        sparkles = new int[16][4];
        confetti = new int[20][4];
        spark = new int[3][3];
        slideX = 0;
        errorText = null;
        hidden = false;
        soundChoice = 0;
        quitCursor = 1;
        pauseLabels = null;
        rankTab = 0;
        bgFrame = 0;
        fireworkX = 10 + GameResources.nextRandom() % (screenWidth - 35);
        fireworkY = 5 + GameResources.nextRandom() % 50;
        itemSelected = -1;
        endChoice = 0;
        listIndex = 0;
        listScroll = 0;
        transStep = 0;
        transKind = 0;
        patternOffset = 0;
        pulseFlip = false;
        shopItem = 0;
        shopRow = 0;
        shopScroll = 0;
        sceneTimer = 0;
        logoFrame = 0;

        this.midlet = midlet;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        // Loaded first, ahead of the three image loaders below that read /e/ paths.
        GameResources.effectData = GameResources.loadPackage("/e.pkg", 2);
        this.loadUiImages();
        this.loadShopImages();
        this.loadLoadingImages();

        // Two-frame sheet of 18 by 11 soft key icons. The footer code shows frame 0 beside the
        // left soft key and the last frame beside the right one.
        this.uiAnim = new Animation(uiSheetImg, uiFrames, 18, 11, (byte) 2);
        this.uiAnim.reset();

        // The resource list and the MIME types are index-aligned: 0 and 1 are MIDI tracks, 2 to 6
        // are WAV sounds.
        String[] resourceNames = {"/0.mid", "/1.mid", "/2.wav", "/3.wav", "/4.wav", "/5.wav", "/6.wav"};
        String[] mimeTypes = {"audio/midi", "audio/midi", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav", "audio/x-wav"};

        this.soundPlayer = new SoundPlayer(resourceNames, mimeTypes);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameResources.loadSettings();

        coinsAtStart = coins;

        // The first enabled shirt among the four shirts becomes the selected one
        for (int i = 0; i < itemOwned.length; i++) {
            if (i < 4) {
                // Hero.variant is written only when an enabled shirt is found. With none enabled
                // it keeps its current value, and itemSelected stays -1.
                if (itemOwned[i] == 2 && itemSelected == -1) {
                    itemSelected = i;
                    Hero.variant = (byte) i;
                }
            }
        }

        if (scores == null) {
            scores = new ScoreTable(0);
        }

        if (scoresB == null) {
            scoresB = new ScoreTable(1);
        }

        if (scoresC == null) {
            scoresC = new ScoreTable(2);
        }

        this.setState(SCENE_LOGO);
    }

    /**
     * Each call makes a new thread and stores it. A thread from an earlier call sees gameThread
     * changed and leaves its loop at its next check.
     */
    public synchronized void start() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Clearing gameThread ends run at its next loop check. A thread waiting out a frame finishes
     * that wait first, since nothing interrupts it.
     */
    public synchronized void stop() {
        this.gameThread = null;
    }

    /**
     * While this thread is still gameThread, request a repaint, run update and sleep out the rest
     * of FRAME_MILLIS. repaint only queues the paint, which runs later on the system's event
     * thread.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        while (currentThread == this.gameThread) {
            try {
                long startTime = System.currentTimeMillis();

                // While the canvas is hidden there is no repaint and no update, but the loop keeps
                // timing frames. The loading steps and screen animations advance inside paint, so
                // they pause too.
                if (this.isShown()) {
                    this.repaint();
                    this.update();
                }

                this.frameTime = System.currentTimeMillis() - startTime;
                // Example: a frame whose work took 22 ms waits 38 ms, while one that took 60 ms or
                // more only yields. wait needs the canvas monitor and releases it while waiting,
                // so the synchronized paint, update and key callbacks can run meanwhile.
                if (this.frameTime < FRAME_MILLIS) {
                    synchronized (this) {
                        this.wait(FRAME_MILLIS - this.frameTime);
                    }
                } else {
                    Thread.yield();
                }
            } catch (Exception e) {
                // Keep the loop running
            }
        }
    }

    // Synchronized as paint, keyPressed and hideNotify are, so a frame is never drawn half
    // updated and a scene that a key or the hidden canvas set is not overwritten mid-frame.
    public synchronized void update() {
        // Block all updates during scene transition
        if (transitioning) {
            return;
        }
        // Only scenes 5 and 6 advance game objects here. Menus, loading, the logo and the final
        // screen change their state inside their paint methods.
        switch (state) {
            case SCENE_DRIBBLE:
            {
                // Hint triggers only run while hero is outside states 13, 6, 7, 8 and 12.
                // For the runner's current kind, its hint becomes pending once the runner is
                // within 20 px of the right edge. It is retired (consumed) after the runner's
                // right edge passes 30 px beyond the left side. consumed is cleared only in
                // initGame and loading step 90, so each hint shows at most once per game.
                if (rulesOn && hero.getState() != 13 && hero.getState() != 6 && hero.getState() != 7 && hero.getState() != 8 && hero.getState() != 12) {
                    switch (runner.getState()) {
                        case 0:
                            if (runner.x <= screenWidth - 20) {
                                if (!consumed[0])
                                    triggered[0] = true;
                            }
                            // Example: a runner frame 40 pixels wide at x = -71 has its right edge
                            // at -31, below -30, so its hint is retired.
                            if (((runner.x + runner.currentSprite.getFrameWidth()) < -30) && triggered[0]) {
                                triggered[0] = false;
                                consumed[0] = true;
                            }
                            break;
                        case 1:
                            if (runner.x <= screenWidth - 20) {
                                if (!consumed[1])
                                    triggered[1] = true;
                            }
                            if (((runner.x + runner.currentSprite.getFrameWidth()) < -30) && triggered[1]) {
                                triggered[1] = false;
                                consumed[1] = true;
                            }
                            break;
                        case 2:
                            if (runner.x <= screenWidth - 20) {
                                if (!consumed[2])
                                    triggered[2] = true;
                            }
                            if (((runner.x + runner.currentSprite.getFrameWidth()) < -30) && triggered[2]) {
                                triggered[2] = false;
                                consumed[2] = true;
                            }
                            break;
                        default:
                            break;
                    }
                }

                // hero, levelScene and player2 run on every frame of the dribble, even while the
                // runner and the scrolling are held.
                hero.update();
                levelScene.update();
                player2.update();
                // The runner and the scrolling stop while hero is in state 6, 7, 8, 12, 13
                // or 1. The hero, level and second player keep updating.
                if (hero.getState() != 6 && hero.getState() != 7 && hero.getState() != 8 && hero.getState() != 12 && hero.getState() != 13 && hero.getState() != 1) {
                    runner.update();
                    updateScene();
                }
                break;
            }
            // The shooting scene updates all of its objects every frame. updateScene then only
            // advances the balloons and drifts the sky.
            case SCENE_SHOT:
            {
                hero.update();
                levelScene.update();
                gate.update();
                ball.update();
                runnerScreen.update();
                updateScene();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Advances the scrolling once per game frame. update calls it in scenes 5 and 6; in the
     * dribble it runs only while the hero is in none of the holding states. In the dribble it
     * moves both layers and the competition progress, and in the shot scene only the sky drifts.
     */
    private void updateScene() {
        this.balloonAnim.nextFrame();
        if (this.balloonAnim.isFinished()) {
            this.balloonAnim.wrapFrame();
        }
        if (state == SCENE_DRIBBLE) {
            // Panel 0 moves first. When it wraps, it goes one screen past panel 1 plus the speed
            // step panel 1 is about to take. Example on a 176-pixel screen: {-174, 2} moves panel
            // 0 to -176, which wraps to 2 + 176 - 2 = 176. Panel 1 then moves to 0, leaving {176,
            // 0}.
            for (int i = 0; i < bgScrollA.length; i++) {
                bgScrollA[i] += bgSpeed;
                if (bgScrollA[i] <= -screenWidth) {
                    if (i == 0) {
                        bgScrollA[i] = bgScrollA[i + 1] + screenWidth + bgSpeed;
                    } else {
                        bgScrollA[i] = bgScrollA[i - 1] + screenWidth;
                    }
                    // Each wrap re-rolls that panel's decorations, with x values from nextRandom
                    // modulo the screen width less the image width.
                    this.cloudXa[i] = GameResources.nextRandom() % (screenWidth - qiqiu1Img.getWidth());
                    this.cloudXb[i] = GameResources.nextRandom() % (screenWidth - qiqiu2Img.getWidth());
                    this.cloudYa[i] = 10 + GameResources.nextRandom() % 20;
                    this.cloudYb[i] = GameResources.nextRandom() % 30;
                }
            }
            for (int i = 0; i < bgScrollB.length; i++) {
                bgScrollB[i] += fgSpeed;
                if (bgScrollB[i] <= -screenWidth) {
                    if (i == 0) {
                        bgScrollB[i] = bgScrollB[i + 1] + screenWidth + fgSpeed;
                    } else {
                        bgScrollB[i] = bgScrollB[i - 1] + screenWidth;
                    }
                    this.cloudXc[i] = GameResources.nextRandom() % (screenWidth - qiqiu3Img.getWidth());
                    this.cloudYc[i] = 10 + GameResources.nextRandom() % 20;
                    this.camXs[i] = GameResources.nextRandom() % (screenWidth - shexiangImg.getWidth());
                }
            }
            // In the competition the dribble ends when scrollPos reaches scrollLimit. scrollPos
            // goes back to 0, and setState opens the shot scene, which resets hero and levelScene
            // and starts the wipe.
            if (gameMode == 0) {
                this.scrollPos += -fgSpeed;
                if (this.scrollPos >= this.scrollLimit) {
                    this.scrollPos = 0;
                    setState(SCENE_SHOT);
                }
            } else if (slideX > -screenWidth) {
                slideX += fgSpeed;
            }
        } else if (state == SCENE_SHOT) {
            for (int i = 0; i < bgScrollA.length; i++) {
                bgScrollA[i] += bgSpeed / 2;
                if (bgScrollA[i] <= -screenWidth) {
                    bgScrollA[i] = screenWidth;
                    this.cloudXa[i] = GameResources.nextRandom() % screenWidth;
                    this.cloudXb[i] = GameResources.nextRandom() % screenWidth;
                    this.cloudYa[i] = 10 + GameResources.nextRandom() % 20;
                    this.cloudYb[i] = GameResources.nextRandom() % 30;
                }
            }
        }
    }

    /**
     * Draws one frame: clear to black, draw the current scene, then the quit dialog or the cursor
     * image at the bottom left of the play scenes, and the wipe last so it covers everything.
     * Several draw methods also read keys and step the loader, menus and animations, so those
     * screens advance only as they are painted.
     */
    public synchronized void paint(Graphics g) {
        try {
            // Clear to black
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

            // Set the global graphics reference
            if (this.canvasGraphics != g) {
                this.canvasGraphics = g;
            }
            // SCENE_7 draws nothing, and a state without a case, such as 14, shows the wait text on black.
            switch (getState()) {
                case SCENE_LOADING:
                    drawLoading(g);
                    break;
                case SCENE_LOGO:
                    drawLogo(g);
                    break;
                case SCENE_MAIN_MENU:
                    drawMainMenu(g);
                    break;
                case SCENE_DRIBBLE:
                    drawGameScene(g);
                    break;
                case SCENE_SHOT:
                    drawShotScene(g);
                    break;
                case SCENE_7:
                    break;
                case SCENE_HELP:
                    drawHelp(g);
                    break;
                case SCENE_SOUND_SETTINGS:
                    drawSoundSettings(g);
                    break;
                case SCENE_ABOUT:
                    drawAbout(g);
                    break;
                case SCENE_FINAL:
                    drawFinalScene(g);
                    break;
                case SCENE_TEST:
                    drawTestScreen(g);
                    break;
                case SCENE_RULE_PROMPT:
                    drawRulePrompt(g);
                    break;
                case SCENE_MODE_MENU:
                    drawModeMenu(g);
                    break;
                case SCENE_METHOD_MENU:
                    drawChoiceMenu(g);
                    break;
                case SCENE_SHOP:
                    drawShop(g);
                    break;
                case SCENE_SHOP_ITEM:
                    drawShopItem(g);
                    break;
                case SCENE_RANK_SELECT:
                    drawRankSelect(g);
                    break;
                case SCENE_RANK_MENU:
                    drawRankMenu(g);
                    break;
                case SCENE_PAUSE:
                    drawPauseMenu(g);
                    break;
                case SCENE_CONTINUE_MENU:
                    drawContinueMenu(g);
                    break;
                case SCENE_SOUND_PROMPT:
                    drawSoundPrompt(g);
                    break;
                case SCENE_ITEM_MENU:
                    drawItemMenu(g);
                    break;
                case SCENE_END_CONFIRM:
                    drawEndConfirm(g);
                    break;
                default:
                    g.setColor(0xFFFFFF);
                    g.drawString(GameResources.getText(GameResources.WAIT_TEXT_ID), screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                    break;
            }
            // The quit dialog takes the place of the cursor image in scenes 5, 6 and 11.
            if (exitDialogOn) {
                drawExitDialog(g);
            } else {
                switch (getState()) {
                    case SCENE_DRIBBLE:
                    case SCENE_SHOT:
                    case SCENE_FINAL:
                        if (cursorImg != null) {
                            g.drawImage(cursorImg, 1, screenHeight - cursorImg.getHeight() - 1, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (transitioning) {
                drawTransition(g);
            }
            g.setColor(0xFF);
        } catch (Exception e) {
            e.printStackTrace();
            errorText = e.getMessage();
            if (errorText != null) {
                g.setColor(0xFF0000);
                g.drawString("ERROR:" + errorText, 5, 5, 0);
            }
            return;
        } finally {
            // Runs on every exit, so a fresh press lasts at most until the end of the next painted
            // frame. Handlers called from keyPressed have already taken theirs.
            keyPressedMask = 0;
        }
    }

    /**
     * Sets the key's bit in keyMask and copies keyMask to keyPressedMask. The press then goes to
     * the quit dialog if it is open, or else to the current scene's handler.
     */
    protected synchronized void keyPressed(int key) {
        // Number and soft keys
        switch (key) {
            case 48:
                keyMask |= (1 << KEY_BIT_NUM0);
                break;
            case 49:
                keyMask |= (1 << KEY_BIT_NUM1);
                break;
            case 50:
                keyMask |= (1 << KEY_BIT_NUM2);
                break;
            case 51:
                keyMask |= (1 << KEY_BIT_NUM3);
                break;
            case 52:
                keyMask |= (1 << KEY_BIT_NUM4);
                break;
            case 53:
                keyMask |= (1 << KEY_BIT_NUM5);
                break;
            case 54:
                keyMask |= (1 << KEY_BIT_NUM6);
                break;
            case 55:
                keyMask |= (1 << KEY_BIT_NUM7);
                break;
            case 56:
                keyMask |= (1 << KEY_BIT_NUM8);
                break;
            case 57:
                keyMask |= (1 << KEY_BIT_NUM9);
                break;
            case 42:
                keyMask |= (1 << KEY_BIT_STAR);
                break;
            case 35:
                keyMask |= (1 << KEY_BIT_POUND);
                break;
            case -7:
                keyMask |= (1 << KEY_BIT_SOFT_RIGHT);
                break;
            case -6:
                keyMask |= (1 << KEY_BIT_SOFT_LEFT);
                break;
            case -5:
                keyMask |= (1 << KEY_BIT_CENTER);
                break;
            default:
                break;
        }
        // Game action keys
        switch (getGameAction(key)) {
            case UP:
                keyMask |= (1 << KEY_BIT_UP);
                break;
            case LEFT:
                keyMask |= (1 << KEY_BIT_LEFT);
                break;
            case RIGHT:
                keyMask |= (1 << KEY_BIT_RIGHT);
                break;
            case DOWN:
                keyMask |= (1 << KEY_BIT_DOWN);
                break;
            case FIRE:
                keyMask |= (1 << KEY_BIT_FIRE);
                break;
            default:
                break;
        }
        // Every bit held at this moment becomes fresh, not only the new key's: holding UP and then
        // tapping FIRE makes UP fresh again as well.
        keyPressedMask = keyMask;
        // While the dialog is open it takes every key, and no scene handler runs. Up and down move
        // between yes (0) and no (1), the left soft key or fire confirms, and the right soft key
        // closes the dialog. Yes stops the music, clears the pending track, ends the loop and
        // exits the MIDlet.
        if (exitDialogOn) {
            if (takeKey(KEY_BIT_UP)) {
                quitCursor = 0;
            } else if (takeKey(KEY_BIT_DOWN)) {
                quitCursor = 1;
            } else if (takeKey(KEY_BIT_SOFT_LEFT) || takeKey(KEY_BIT_FIRE)) {
                if (quitCursor == 0) {
                    soundPlayer.stopTrack();
                    soundPlayer.pendingIndex = -1;
                    stop();
                    midlet.exitMIDlet();
                } else {
                    exitDialogOn = false;
                }
            } else if (takeKey(KEY_BIT_SOFT_RIGHT)) {
                exitDialogOn = false;
            }
            return;
        }
        // Logo, help and about have no case here; their draw methods read keys during paint.
        switch (getState()) {
            case SCENE_MAIN_MENU:
                handleMainMenuKeys();
                break;
            case SCENE_DRIBBLE:
                handleGameKeys();
                break;
            case SCENE_SHOT:
                handleShotKeys();
                break;
            case SCENE_SOUND_SETTINGS:
                handleSoundKeys();
                break;
            case SCENE_FINAL:
                handleFinalKeys();
                break;
            case SCENE_RULE_PROMPT:
                handleRuleKeys();
                break;
            case SCENE_MODE_MENU:
                handleModeKeys();
                break;
            case SCENE_METHOD_MENU:
                handleMethodKeys();
                break;
            case SCENE_SHOP:
                handleShopInput();
                break;
            case SCENE_SHOP_ITEM:
                handleShopItemKeys();
                break;
            case SCENE_RANK_SELECT:
                handleRankSelectKeys();
                break;
            case SCENE_RANK_MENU:
                handleRankKeys();
                break;
            case SCENE_PAUSE:
                handlePauseKeys();
                break;
            case SCENE_CONTINUE_MENU:
                handleContinueKeys();
                break;
            case SCENE_SOUND_PROMPT:
                handleSoundPromptKeys();
                break;
            case SCENE_ITEM_MENU:
                handleItemKeys();
                break;
            case SCENE_END_CONFIRM:
                handleEndConfirmKeys();
                break;
            default:
                break;
        }
    }

    /**
     * Clears only the held bit. A fresh bit in keyPressedMask survives until takeKey or the end of
     * paint, so a tap shorter than a frame still registers once.
     */
    protected void keyReleased(int key) {
        // Clear bits on key release
        switch (key) {
            case 48:
                keyMask &= ~(1 << KEY_BIT_NUM0);
                break;
            case 49:
                keyMask &= ~(1 << KEY_BIT_NUM1);
                break;
            case 50:
                keyMask &= ~(1 << KEY_BIT_NUM2);
                break;
            case 51:
                keyMask &= ~(1 << KEY_BIT_NUM3);
                break;
            case 52:
                keyMask &= ~(1 << KEY_BIT_NUM4);
                break;
            case 53:
                keyMask &= ~(1 << KEY_BIT_NUM5);
                break;
            case 54:
                keyMask &= ~(1 << KEY_BIT_NUM6);
                break;
            case 55:
                keyMask &= ~(1 << KEY_BIT_NUM7);
                break;
            case 56:
                keyMask &= ~(1 << KEY_BIT_NUM8);
                break;
            case 57:
                keyMask &= ~(1 << KEY_BIT_NUM9);
                break;
            case 42:
                keyMask &= ~(1 << KEY_BIT_STAR);
                break;
            case 35:
                keyMask &= ~(1 << KEY_BIT_POUND);
                break;
            case -7:
                keyMask &= ~(1 << KEY_BIT_SOFT_RIGHT);
                break;
            case -6:
                keyMask &= ~(1 << KEY_BIT_SOFT_LEFT);
                break;
            case -5:
                keyMask &= ~(1 << KEY_BIT_CENTER);
                break;
            default:
                break;
        }
        // Game action keys
        switch (getGameAction(key)) {
            case UP:
                keyMask &= ~(1 << KEY_BIT_UP);
                break;
            case LEFT:
                keyMask &= ~(1 << KEY_BIT_LEFT);
                break;
            case RIGHT:
                keyMask &= ~(1 << KEY_BIT_RIGHT);
                break;
            case DOWN:
                keyMask &= ~(1 << KEY_BIT_DOWN);
                break;
            case FIRE:
                keyMask &= ~(1 << KEY_BIT_FIRE);
                break;
            default:
                break;
        }
    }

    /** Returns whether the key bit is set; a fresh press is consumed once. */
    public boolean takeKey(byte keyBit) {
        // With no fresh press pending, the result is whether the key is still held, so a held key
        // returns true on every call. Code that runs each frame, such as drawOptionList, keeps
        // acting while the key stays down.
        if (((keyPressedMask >>> keyBit) & 1) != 1) {
            if (((keyMask >>> keyBit) & 1) == 1) {
                return true;
            }
            return false;
        }
        keyPressedMask &= ~(1 << keyBit);
        return true;
    }

    /**
     * Drops both the fresh-press bits and the held bits, so a key still physically down reads as
     * released until it is pressed again.
     */
    public final void clearInput() {
        keyPressedMask = 0;
        keyMask = 0;
    }

    /**
     * Every scene falls to the default branch, so commands have no effect.
     */
    public void commandAction(Command c, Displayable d) {
        switch (getState()) {
            default:
                return;
        }
    }

    protected synchronized void hideNotify() {
        this.hidden = true;
        // When the canvas is hidden during play (scenes 5, 6 and 11), the scene is saved as
        // returnScene and the pause menu opens on its first row, so the player comes back to a
        // paused game. The music stops whenever soundPlayer exists.
        if ((getState() == SCENE_DRIBBLE) || (getState() == SCENE_SHOT) || (getState() == SCENE_FINAL)) {
            returnScene = getState();
            pauseRow = 0;
            this.repaint();
            setState(SCENE_PAUSE);
        }
        // A load hidden at step 95 or later is put back to step 95, so the round setup and the
        // switch into play run from there once the canvas is painted.
        if (getState() == SCENE_LOADING)
            if (loadStep >= 95)
                loadStep = 95;
        if (soundPlayer != null) {
            soundPlayer.stopTrack();
        }
    }

    protected void showNotify() {
        this.hidden = false;

        // Resumes the pending track, if any; -1 means none. Track 0, the menu music, resumes only
        // when the main menu is showing, and any other track resumes in every scene. Input is then
        // cleared so keys held across the hide do not act.
        if (soundPlayer.pendingIndex != -1) {
            if (soundPlayer.pendingIndex == 0) {
                if (getState() == SCENE_MAIN_MENU) {
                    soundPlayer.playTrack(soundPlayer.pendingIndex);
                }
            } else {
                soundPlayer.playTrack(soundPlayer.pendingIndex);
            }
        }

        clearInput();
    }

    public final void setState(byte newState) {
        // Records prevState, switches the scene and handles the music: entering the main menu
        // rewinds and plays track 0, and entering any other scene stops the current track.
        prevState = state;
        state = newState;
        if (state == SCENE_MAIN_MENU) {
            soundPlayer.rewindTrack(0);
            soundPlayer.playTrack(0);
        } else {
            if (soundPlayer != null)
                soundPlayer.stopTrack();
        }
        // Scenes 5 and 6 start the block wipe only when entered fresh; resuming from the pause
        // menu shows the scene at once. Entering 6 fresh also resets hero and levelScene, and
        // arms hint 3 unless it was already used.
        if (state == SCENE_DRIBBLE) {
            if (prevState != SCENE_PAUSE)
                transitioning = true;
        } else if (state == SCENE_SHOT && prevState != SCENE_PAUSE) {
            hero.setState((byte) 9);
            levelScene.setState((byte) 5);
            if (rulesOn && !consumed[3]) {
                triggered[3] = true;
            }
            transitioning = true;
        }
    }

    public final byte getState() {
        return state;
    }

    /**
     * Returns a new final-screen particle {x, y, frame column, countdown}. x and y are nextRandom
     * modulo the screen size, the frame is modulo 3, and the countdown is 5 plus a value modulo
     * 10. drawFinalScene lowers the countdown each frame, draws the particle once it is below 4
     * and replaces it at 0. A countdown of 9 stays hidden for five frames and shows for four.
     */
    private int[] randomSpark() {
        int[] spark = new int[4];
        spark[0] = GameResources.nextRandom() % screenWidth;
        spark[1] = GameResources.nextRandom() % screenHeight;
        spark[2] = GameResources.nextRandom() % 3;
        spark[3] = 5 + GameResources.nextRandom() % 10;
        return spark;
    }

    /**
     * Same record shape for the flashes on the winning screen. x is 15 plus a value modulo 140 and
     * y is 50 plus a value modulo 60. The frame picks one of the two halves of the flash image,
     * and the countdown works as in randomSpark.
     */
    private int[] randomConfetti() {
        int[] piece = new int[4];
        piece[0] = 15 + GameResources.nextRandom() % 140;
        piece[1] = 50 + GameResources.nextRandom() % 60;
        piece[2] = GameResources.nextRandom() % 2;
        piece[3] = 5 + GameResources.nextRandom() % 10;
        return piece;
    }

    /**
     * Returns a stadium flash marker {x, y, countdown}. One random pick chooses an x band starting
     * at 0, 52 or 140, another a y band starting at 6, 14 or 28, and the countdown is 20 plus a
     * value modulo 40. drawBackground shows the marker while its countdown is below 10 and picks
     * the image half by whether y is below 28.
     */
    private int[] randomMarker() {
        int[] marker = new int[3];
        int rowPick = GameResources.nextRandom() % 3;
        int colPick = GameResources.nextRandom() % 3;
        if (rowPick == 0) {
            marker[0] = 0 + GameResources.nextRandom() % 45;
        } else if (rowPick == 1) {
            marker[0] = 52 + GameResources.nextRandom() % 80;
        } else if (rowPick == 2) {
            marker[0] = 140 + GameResources.nextRandom() % 36;
        }
        if (colPick == 0) {
            marker[1] = 6 + GameResources.nextRandom() % 4;
        } else if (colPick == 1) {
            marker[1] = 14 + GameResources.nextRandom() % 10;
        } else if (colPick == 2) {
            marker[1] = 28 + GameResources.nextRandom() % 15;
        }
        marker[2] = 20 + GameResources.nextRandom() % 40;
        return marker;
    }

    /**
     * Starts a game from scratch. It enters the loading scene, zeroes the round and score
     * counters, loads every game image from plain resource paths, rebuilds the animations, clears
     * all hint flags and creates the game objects.
     */
    public void initGame() {
        setState(SCENE_LOADING);
        ballScore = 1;
        ballBonus = 0;
        playerX = 29;
        playerY = (short) (screenHeight - 12);
        // initGame and loading step 10 start with a six-screen dribble; resetRound and step 95 use
        // 6 + roundNo screens.
        this.scrollLimit = screenWidth * 6;
        this.scrollPos = 0;
        roundNo = 0;
        shootScore = 0;
        totalScore = 0;

        mashimaroImg = GameResources.loadImage("/mashimaro.png");
        ballImg = GameResources.loadImage("/ball.png");
        mashimaroJumpImg = GameResources.loadImage("/mashimaro_jump.png");
        mashimaroSleekImg = GameResources.loadImage("/mashimaro_sleek.png");
        shootImg = GameResources.loadImage("/shoot.png");
        hit1Img = GameResources.loadImage("/hit_1.png");
        hit2Img = GameResources.loadImage("/hit_2.png");
        hit3Img = GameResources.loadImage("/hit_3.png");
        mashimaroShirtImg = GameResources.loadImage("/mashimaro_shirt.png");
        mashimaroJumpShirtImg = GameResources.loadImage("/mashimaro_jump_shirt.png");
        mashimaroSleekShirtImg = GameResources.loadImage("/mashimaro_sleek_shirt.png");
        shootShirtImg = GameResources.loadImage("/shoot_shirt.png");
        hitShirt1Img = GameResources.loadImage("/hit_shirt_1.png");
        hitShirt2Img = GameResources.loadImage("/hit_shirt_2.png");
        hitShirt3Img = GameResources.loadImage("/hit_shirt_3.png");
        brushImg = GameResources.loadImage("/brush.png");
        noticeImg = GameResources.loadImage("/notice.png");
        coneyImg = GameResources.loadImage("/coney.png");
        sheepImg = GameResources.loadImage("/sheep.png");
        bottleImg = GameResources.loadImage("/bottle.png");
        lineImg = GameResources.loadImage("/line.png");
        booImg = GameResources.loadImage("/boo.png");
        boxImg = GameResources.loadImage("/box.png");
        clawImg = GameResources.loadImage("/claw.png");
        inImg = GameResources.loadImage("/in.png");
        burstImg = GameResources.loadImage("/burst.png");
        booHeadImg = GameResources.loadImage("/boo_head.png");
        eyeRImg = GameResources.loadImage("/eye_R.png");
        eyeLImg = GameResources.loadImage("/eye_L.png");
        tearImg = GameResources.loadImage("/tear.png");
        bangdeImg = GameResources.loadImage("/bangde.png");
        kuangImg = GameResources.loadImage("/kuang.png");
        pigBodyImg = GameResources.loadImage("/pig_body.png");
        pigYHandImg = GameResources.loadImage("/pig_yhand.png");
        pigRHandImg = GameResources.loadImage("/pig_rhand.png");
        sleekSmokeImg = GameResources.loadImage("/sleeksmoke.png");
        ropeImg = GameResources.loadImage("/rope.png");
        barImg = GameResources.loadImage("/bar.png");
        headImg = GameResources.loadImage("/head.png");
        fireImg = GameResources.loadImage("/fire.png");
        lightImg = GameResources.loadImage("/light.png");
        waterImg = GameResources.loadImage("/water.png");
        gasImg = GameResources.loadImage("/gas.png");
        bgSkyImg = GameResources.loadImage("/bg_sky.png");
        dingImg = GameResources.loadImage("/ding.png");
        bgPeopleImg = GameResources.loadImage("/bg_peopel.png");
        hulanImg = GameResources.loadImage("/hulan.png");
        qiuchangImg = GameResources.loadImage("/qiuchang.png");
        qiqiu1Img = GameResources.loadImage("/qiqiu_1.png");
        qiqiu2Img = GameResources.loadImage("/qiqiu_2.png");
        qiqiu3Img = GameResources.loadImage("/qiqiu_3.png");
        guanggaoImg = GameResources.loadImage("/guanggao.png");
        yanhuaImg = GameResources.loadImage("/yanhua.png");
        shexiangImg = GameResources.loadImage("/shexiang.png");
        shanguangImg = GameResources.loadImage("/shanguang.png");
        yanboImg = GameResources.loadImage("/yanbo.png");
        jiaolianImg = GameResources.loadImage("/jiaolian.png");
        halfImg = GameResources.loadImage("/half.png");
        half2Img = GameResources.loadImage("/half2.png");
        infotableImg = GameResources.loadImage("/infotable.png");
        timeImg = GameResources.loadImage("/time.png");
        baziImg = GameResources.loadImage("/bazi.png");
        bgfalseImg = GameResources.loadImage("/bgfalse.png");
        falseImg = GameResources.loadImage("/false.png");
        winImg = GameResources.loadImage("/win.png");
        linjiangtaiImg = GameResources.loadImage("/linjiangtai.png");
        shadowImg = GameResources.loadImage("/shadow.png");
        startImg = GameResources.loadImage("/start.png");
        ballshadowImg = GameResources.loadImage("/ballshadow.png");
        buttonImg = GameResources.loadImage("/button.png");
        handImg = GameResources.loadImage("/hand.png");
        frameImg = GameResources.loadImage("/frame.png");
        turnImg = GameResources.loadImage("/turn.png");
        numImg = GameResources.loadImage("/num.png");
        pomponImg = GameResources.loadImage("/pompon.png");
        starImg = GameResources.loadImage("/star.png");

        this.balloonAnim = new Animation(qiqiu3Img, bgLayerFrames, 13, 50, (byte) 3);
        this.balloonAnim.reset();

        this.startAnim = new Animation(startImg, startFrames, 102, 34, (byte) 3);

        this.yanhuaAnim = new Animation(yanhuaImg, duFrames, 25, 25, (byte) 4);
        this.yanhuaAnim.reset();

        if (buttonAnim == null) {
            this.buttonAnim = new Animation(buttonImg, buttonFrames, 12, 12, (byte) 2);
        }
        this.buttonAnim.reset();

        // The flag arrays are created on first use and cleared on every later call, so every hint
        // can show again in the new game.
        if (triggered == null) triggered = new boolean[4];
        for (int i = 0; i < triggered.length; i++) {
            triggered[i] = false;
        }

        if (consumed == null) consumed = new boolean[4];
        for (int i = 0; i < consumed.length; i++) {
            consumed[i] = false;
        }

        levelScene = new LevelScene(this);
        hero = new Hero(this);
        gate = new Gate(this);
        player2 = new Player2(this);
        ball = new Ball(this);
        runnerScreen = new RunnerScreen(this);

        runner = new Runner(this);
        // The runner starts as a random one of three kinds (0..2), which also picks its start
        // height from Runner.laneY. setState must come first because the position reads
        // getState().
        runner.setState((byte) (GameResources.nextRandom() % 3));
        runner.setPosition(runner, 200, Runner.laneY[runner.getState()]);
    }

    /**
     * Prepares the next round: a blank name, bonus off, shot score zero, roundNo up by one, a
     * longer dribble, re-rolled decorations and particles, and start states for every game object.
     * totalScore is kept except when the round count wraps.
     */
    public final void resetRound() {
        for (int i = 0; i < nameChars.length; i++) {
            nameChars[i] = 65;
        }
        Hero.bonusRound = false;
        shootScore = 0;
        roundNo++;
        // Example: round 10 becomes 11, which is past 10, so roundNo and totalScore both go back
        // to 0.
        if (roundNo > 10) {
            totalScore = 0;
            roundNo = 0;
        }
        ballScore = 0;
        ballBonus = 0;
        playerX = 29;
        playerY = (short) (screenHeight - 12);
        // Each round adds one screen of dribbling: on a 176-pixel screen, round 3 is 176 * 9 =
        // 1584 pixels.
        this.scrollLimit = screenWidth * (6 + roundNo);
        this.scrollPos = 0;
        slideX = 0;
        for (int i = 0; i < 2; i++) {
            this.cloudXa[i] = GameResources.nextRandom() % (screenWidth - qiqiu1Img.getWidth());
            this.cloudXb[i] = GameResources.nextRandom() % (screenWidth - qiqiu2Img.getWidth());
            this.cloudXc[i] = GameResources.nextRandom() % (screenWidth - qiqiu3Img.getWidth());
            this.cloudYa[i] = 10 + GameResources.nextRandom() % 20;
            this.cloudYb[i] = GameResources.nextRandom() % 30;
            this.cloudYc[i] = 10 + GameResources.nextRandom() % 20;
        }
        // camXs is first allocated here or in loading step 95. updateScene writes into it when a
        // stadium panel wraps, so one of the two must run before the dribble scrolls.
        this.camXs = new int[2];
        camXs[0] = GameResources.nextRandom() % (screenWidth - shexiangImg.getWidth());
        camXs[1] = GameResources.nextRandom() % (screenWidth - shexiangImg.getWidth());
        spark[0] = randomMarker();
        spark[1] = randomMarker();
        spark[2] = randomMarker();
        for (int i = 0; i < this.sparkles.length; i++) {
            this.sparkles[i] = randomSpark();
        }
        for (int i = 0; i < this.confetti.length; i++) {
            this.confetti[i] = randomConfetti();
        }
        // Start states for a round: hero 1, levelScene 1, ball 0, gate 4, runnerScreen 1. The
        // runner respawns at x 200 at the height Runner.laneY gives its current kind, and the ball
        // target is cleared to -1.
        hero.setState((byte) 1);
        levelScene.setState((byte) 1);
        ball.setState((byte) 0);
        gate.setState((byte) 4);
        runnerScreen.setState((byte) 1);
        runner.respawn();
        runner.setPosition(runner, 200, Runner.laneY[runner.getState()]);
        Ball.targetX = -1;
        Ball.targetY = -1;
    }

    private final boolean isReady() {
        return true;
    }

    /**
     * Shows the logo images on white, one per timer period, then moves on to the sound prompt. It
     * runs inside paint, so the sequence advances only while the canvas is painted.
     */
    private final void drawLogo(Graphics g) {
        // Clear screen to white
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Logo 1 stays for 1 second, the others for 3 seconds; any key skips ahead
        if (takeTimer(logoStep == 1 ? 1000 : 3000, (byte) 0) || keyPressedMask != 0 || keyMask != 0) {
            // timers[0] starts at 0, so the first check passes at once and loads logo_0. While
            // logoStep is 1 that image stays for one second; then logo_1 loads and stays for three
            // seconds before the prompt. A held or freshly pressed key goes straight to the
            // prompt.
            if (logoStep < 2 && keyPressedMask == 0 && keyMask == 0) {
                // Show next logo image
                logoImg = GameResources.loadImage("/logo_" + logoStep + ".png");
                setTimer((byte) 0);
                logoStep++;
            } else {
                // All logos shown, proceed to the sound prompt
                logoImg = null;
                logoStep = 0;
                // Goes to the sound prompt, whose keys are read by handleSoundPromptKeys.
                setState(SCENE_SOUND_PROMPT);
            }

            // Input is cleared so the key that skipped the logos is not read again by the sound
            // prompt.
            clearInput();
        }
        // Draw logo image at center
        if (logoImg != null) {
            g.drawImage(logoImg, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private final void handleSoundPromptKeys() {
        // Yes or no only sets GameResources.soundEnabled. Nothing saves it here, unlike the
        // confirm in handleSoundKeys, which calls saveSettings.
        if (takeKey(KEY_BIT_SOFT_LEFT) || takeKey(KEY_BIT_FIRE) || takeKey(KEY_BIT_NUM5)) {
            // 是
            GameResources.soundEnabled = true;
            setState(SCENE_MAIN_MENU);
        } else if (takeKey(KEY_BIT_SOFT_RIGHT)) {
            // 否
            GameResources.soundEnabled = false;
            setState(SCENE_MAIN_MENU);
        }
    }

    private final void drawSoundPrompt(Graphics g) {
        // Clear screen to black
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        g.drawString("是否开启声音？", screenWidth >> 1, (screenHeight >> 1) - 18, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是", 5, screenHeight - 18, Graphics.TOP | Graphics.LEFT);
        g.drawString("否", screenWidth - 17, screenHeight - 18, Graphics.TOP | Graphics.LEFT);
    }

    /** Animated main menu. */
    private final void drawMainMenu(Graphics g) {
        // Clear screen to black
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        directGfx = DirectUtils.getDirectGraphics(g);

        // Only this line raises sceneTimer, once per painted menu frame, and it stops at 3000.
        sceneTimer++;
        if (sceneTimer > 3000) {
            sceneTimer = 3000;
        }

        if (sceneTimer <= 11) {
            // Ball flies in, then the title builds up
            if (sceneTimer >= 3) {
                if (sceneTimer < 11) {
                    logoFrame++;
                    if (logoFrame > 2) {
                        logoFrame = 0;
                    }
                    // The flying ball cycles through three 176-pixel frames and moves 14 pixels
                    // per frame. At sceneTimer 3 its x is -160 + 42 = -118, at 10 it is -20, and
                    // from 11 the settled ball image takes its place.
                    drawClippedImage(176 * logoFrame, 0, 176, 49, -160 + sceneTimer * 14, 13, g, mballImg);
                } else if (sceneTimer >= 11) {
                    g.drawImage(mballendImg, 54, 13, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.drawImage(m06Img, 18, 27, Graphics.TOP | Graphics.LEFT);
            // The title strip shows three 102-pixel frames: the first at sceneTimer 8, the second
            // at 9 and 10, and the third from 11 on.
            if (sceneTimer > 7) {
                if (sceneTimer <= 8) {
                    drawClippedImage(0, 0, 102, 46, 18, 27, g, m063Img);
                } else if (sceneTimer <= 10) {
                    drawClippedImage(102, 0, 102, 46, 18, 27, g, m063Img);
                } else {
                    drawClippedImage(204, 0, 102, 46, 18, 27, g, m063Img);
                }
            }
            g.drawImage(mcup1Img, 53, 54, Graphics.TOP | Graphics.LEFT);
            g.drawImage(mcup2Img, 54, 55, Graphics.TOP | Graphics.LEFT);
        } else if (sceneTimer <= 22) {
            g.drawImage(mbk2Img, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(mbk1Img, 0, mbk2Img.getHeight(), Graphics.TOP | Graphics.LEFT);
            directGfx.drawImage(mbk1Img, screenWidth >> 1, mbk2Img.getHeight(), Graphics.TOP | Graphics.LEFT, flipHorizontal);
            // Frames 12 to 20 lay a fading color from fadeColors[sceneTimer - 12] over the new
            // background; frames 21 and 22 show the background plain.
            if (sceneTimer <= 20) {
                int[] x = {0, screenWidth, screenWidth, 0};
                int[] y = {0, 0, screenHeight, screenHeight};
                directGfx.fillPolygon(x, 0, y, 0, 4, fadeColors[sceneTimer - 12]);
            }
            g.drawImage(mballendImg, 54, 13, Graphics.TOP | Graphics.LEFT);
            g.drawImage(m06Img, 18, 27, Graphics.TOP | Graphics.LEFT);
            drawClippedImage(204, 0, 102, 46, 18, 27, g, m063Img);
            g.drawImage(mcup1Img, 53, 54, Graphics.TOP | Graphics.LEFT);
            // The cup shine moves 14 pixels a frame across frames 14 to 17, and the light strip
            // steps through five 19-pixel frames from 18 to 22.
            if (sceneTimer >= 14 && sceneTimer <= 17) {
                g.drawImage(mcuplImg, 53 + (sceneTimer - 14) * 14, 54, Graphics.TOP | Graphics.LEFT);
            }
            g.drawImage(mcup2Img, 54, 55, Graphics.TOP | Graphics.LEFT);
            if (sceneTimer >= 18 && sceneTimer <= 22) {
                drawClippedImage((sceneTimer - 18) * 19, 0, 19, 63, 104, 0, g, mlImg);
            }
        } else if (sceneTimer >= 23) {
            // At frame 23 the intro-only images are freed. The branches that use them are not
            // reached again, because sceneTimer does not fall back below 23.
            if (sceneTimer == 23) {
                Release();
            }
            g.drawImage(mbk2Img, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(mbk1Img, 0, mbk2Img.getHeight(), Graphics.TOP | Graphics.LEFT);
            directGfx.drawImage(mbk1Img, screenWidth >> 1, mbk2Img.getHeight(), Graphics.TOP | Graphics.LEFT, flipHorizontal);
            g.drawImage(mballendImg, 54, 13, Graphics.TOP | Graphics.LEFT);
            g.drawImage(m06Img, 18, 27, Graphics.TOP | Graphics.LEFT);
            drawClippedImage(204, 0, 102, 46, 18, 27, g, m063Img);
            g.drawImage(mcup1Img, 53, 54, Graphics.TOP | Graphics.LEFT);
            g.drawImage(mcup2Img, 54, 55, Graphics.TOP | Graphics.LEFT);
            // The finished menu shows the current item's text in the box at y 134, with its icon
            // from row 0 of the icon sheet. The three items above and the three below get icons
            // from row 1 (y 15), each 13 pixels wide, taken from menuStrip entries 0 to 2 and 4 to
            // 6.
            g.drawImage(mboxImg, screenWidth >> 1, 129, Graphics.TOP | Graphics.HCENTER);
            drawOutlinedText(g, GameResources.getText(GameResources.MAIN_MENU_IDS[menuCursor]), screenWidth >> 1, 134, 16768512, 0, Graphics.TOP | Graphics.HCENTER);
            drawClippedImage(13 * menuStrip[0], 15, 13, 15, (screenWidth >> 1) - 6, 81, g, miconImg);
            drawClippedImage(13 * menuStrip[1], 15, 13, 15, (screenWidth >> 1) - 6, 97, g, miconImg);
            drawClippedImage(13 * menuStrip[2], 15, 13, 15, (screenWidth >> 1) - 6, 113, g, miconImg);
            drawClippedImage(13 * menuStrip[4], 15, 13, 15, (screenWidth >> 1) - 6, 152, g, miconImg);
            drawClippedImage(13 * menuStrip[5], 15, 13, 15, (screenWidth >> 1) - 6, 168, g, miconImg);
            drawClippedImage(13 * menuStrip[6], 15, 13, 15, (screenWidth >> 1) - 6, 184, g, miconImg);
            drawClippedImage(13 * menuCursor, 0, 13, 15, 44, 133, g, miconImg);
        }
        g.drawImage(maImg, screenWidth >> 1, screenHeight - 9, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(mmashImg, 6, 11, Graphics.TOP | Graphics.LEFT);
    }

    private void handleMainMenuKeys() {
        // Keys are ignored, and dropped, until the intro finishes at frame 23.
        if (sceneTimer < 23) {
            clearInput();
            return;
        }
        if (takeKey(KEY_BIT_FIRE) || takeKey(KEY_BIT_SOFT_LEFT) || takeKey(KEY_BIT_NUM5)) {
            selectMenuItem();
        } else if (takeKey(KEY_BIT_UP)) {
            // The cursor and every menuStrip entry step together and wrap over the item count, so
            // each icon keeps its offset from the current item. With seven items, cursor 0 has 4,
            // 5 and 6 above it and 1, 2 and 3 below.
            menuCursor--;
            if (menuCursor < 0) {
                menuCursor = (byte) (GameResources.MAIN_MENU_IDS.length - 1);
            }
            for (int i = 0; i < menuStrip.length; i++) {
                menuStrip[i]--;
                if (menuStrip[i] < 0) {
                    menuStrip[i] = (byte) (GameResources.MAIN_MENU_IDS.length - 1);
                }
            }
        } else if (takeKey(KEY_BIT_DOWN)) {
            menuCursor++;
            if (menuCursor == GameResources.MAIN_MENU_IDS.length) {
                menuCursor = 0;
            }
            for (int i = 0; i < menuStrip.length; i++) {
                menuStrip[i]++;
                if (menuStrip[i] == GameResources.MAIN_MENU_IDS.length) {
                    menuStrip[i] = 0;
                }
            }
        }
    }

    private void selectMenuItem() {
        // Acts on the chosen main menu item: 0 opens the mode menu, 1 the shop, 2 sound settings,
        // 3 help, 4 the score tables, 5 about, and 6 opens the quit dialog over the menu.
        switch (menuCursor) {
            case 0:
                // Starting a game drops any unfinished wipe. It also stops the menu music and
                // clears the pending track, so showNotify will not restart it.
                clearImageCache();
                transitioning = false;
                soundPlayer.stopTrack();
                soundPlayer.pendingIndex = -1;
                modeCursor = 0;
                setState(SCENE_MODE_MENU);
                break;
            case 1:
                shopItem = 0;
                shopRow = 0;
                shopScroll = 0;
                setState(SCENE_SHOP);
                break;
            case 2:
                clearInput();
                soundChoice = GameResources.soundEnabled ? (byte) 0 : (byte) 1;
                setState(SCENE_SOUND_SETTINGS);
                break;
            case 3:
                listScroll = 0;
                listIndex = 0;
                setState(SCENE_HELP);
                break;
            case 4:
                rankTab = 0;
                setState(SCENE_RANK_SELECT);
                break;
            case 5:
                listScroll = 0;
                listIndex = 0;
                setState(SCENE_ABOUT);
                break;
            case 6:
                exitDialogOn = true;
                break;
            default:
                break;
        }
    }

    private void clearImageCache() {
        cachedImg = null;
    }

    private final void drawHelp(Graphics g) {
        drawTitleBar(g, GameResources.getText(GameResources.HELP_TITLE_ID), 1, false, true);
        drawOptionList(g, GameResources.getTexts(GameResources.HELP_TAB_IDS), GameResources.getTexts(GameResources.HELP_TEXT_IDS));
        if (takeKey(KEY_BIT_SOFT_RIGHT)) {
            // Soft right returns to the pause menu only when help was opened from it (pauseRow set
            // and prevState the pause scene); otherwise it goes to the main menu.
            if (pauseRow == -1 || prevState != SCENE_PAUSE) {
                setState(SCENE_MAIN_MENU);
                return;
            }
            setState(SCENE_PAUSE);
        }
    }

    private final void drawAbout(Graphics g) {
        drawTitleBar(g, GameResources.getText(GameResources.ABOUT_TITLE_ID), 0, false, true);
        // One page with no tabs. Its text scrolls with up and down inside drawOptionList, and soft
        // right goes back to the main menu.
        drawOptionList(g, new String[] {GameResources.getText(GameResources.ABOUT_TITLE_ID)}, new String[] {GameResources.getText(GameResources.ABOUT_TEXT_ID)});
        if (takeKey(KEY_BIT_SOFT_RIGHT)) {
            setState(SCENE_MAIN_MENU);
            return;
        }
    }

    private final void drawSoundSettings(Graphics g) {
        drawTitleBar(g, GameResources.getText(GameResources.SETTINGS_TITLE_ID), 3, true, true);
        // The cursor, which is the cursor image turned 90 degrees, sits beside the 开 (on, choice
        // 0) line at y 102 or the 关 (off, choice 1) line at y 120. handleSoundKeys changes
        // soundChoice.
        g.setColor(8639945);
        g.drawString("声音设置", 64, 83, Graphics.TOP | Graphics.LEFT);
        g.drawString("开", 80, 103, Graphics.TOP | Graphics.LEFT);
        g.drawString("关", 80, 121, Graphics.TOP | Graphics.LEFT);

        int cursorX = 65;
        int cursorY = 0;
        if (soundChoice == 0) {
            cursorY = 102;
        } else if (soundChoice == 1) {
            cursorY = 120;
        }
        drawSprite(g, cursorImg, cursorX, cursorY, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), Graphics.TOP | Graphics.LEFT, rotate90);
    }

    private final void drawExitDialog(Graphics g) {
        // The quit dialog is a 103 by 57 box at (35, 100) with a translucent header third and
        // body. It uses the shared directGfx view as the scene drawn before it left it.
        int xx = 35;
        int yy = 100;
        int w = 103;
        int h = 57;
        // Dialog frame
        g.setColor(12445669);
        g.drawRect(xx, yy, w, h);
        g.setColor(4878962);
        g.drawRect(xx - 1, yy - 1, w + 2, h + 2);

        // Semi-transparent title and body areas
        int[] x = {xx + 1, xx + w, xx + w, xx + 1};
        int[] y = {yy + 1, yy + 1, yy + h / 3, yy + h / 3};
        directGfx.fillPolygon(x, 0, y, 0, 4, -600362496);

        int[] x2 = {xx + 1, xx + w, xx + w, xx + 1};
        int[] y2 = {yy + h / 3, yy + h / 3, yy + h, yy + h};
        directGfx.fillPolygon(x2, 0, y2, 0, 4, -603124468);
        g.setColor(11905865);
        g.drawLine(xx + 1, yy + h / 3, xx + w - 1, yy + h / 3);

        // Dialog options
        g.setColor(8639945);
        g.drawString("退出游戏", 64, 103, Graphics.TOP | Graphics.LEFT);
        g.drawString("是", 80, 123, Graphics.TOP | Graphics.LEFT);
        g.drawString("否", 80, 141, Graphics.TOP | Graphics.LEFT);
        int cursorX = 65;
        int cursorY = 0;
        if (quitCursor == 0) {
            cursorY = 122;
        } else if (quitCursor == 1) {
            cursorY = 140;
        }
        drawSprite(g, cursorImg, cursorX, cursorY, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), Graphics.TOP | Graphics.LEFT, rotate90);
        g.drawImage(footerImg, 0, screenHeight - footerImg.getHeight(), Graphics.TOP | Graphics.LEFT);
        // The footer icons use uiAnim as two still images: reset gives frame 0 for the left soft
        // key, and setFrame with the last frame gives the right one.
        uiAnim.reset();
        drawSprite(g, uiAnim.getImage(), 6, screenHeight - 13, uiAnim.getSrcX(), uiAnim.getSrcY(), uiAnim.getFrameWidth(), uiAnim.getFrameHeight(), 0, 0);
        drawSprite(g, footerImg, screenWidth - footerImg.getWidth(), screenHeight - footerImg.getHeight(), 0, 0, footerImg.getWidth(), footerImg.getHeight(), 0, flipHorizontal);
        uiAnim.setFrame(uiAnim.getFrameCount() - 1);
        drawSprite(g, uiAnim.getImage(), screenWidth - 24, screenHeight - 13, uiAnim.getSrcX(), uiAnim.getSrcY(), uiAnim.getFrameWidth(), uiAnim.getFrameHeight(), 0, 0);
    }

    private final void drawPauseMenu(Graphics g) {
        // The paused scene is drawn underneath by its own paint method. Its objects stay still,
        // but the animations those paint methods advance themselves keep moving.
        if (returnScene == SCENE_DRIBBLE) {
            drawGameScene(g);
        } else if (returnScene == SCENE_SHOT) {
            drawShotScene(g);
        } else if (returnScene == SCENE_FINAL) {
            drawFinalScene(g);
        }
        // The menu is hidden while the quit dialog is open, so paint's dialog overlay appears over
        // the plain scene.
        if (!exitDialogOn) {
            directGfx = DirectUtils.getDirectGraphics(g);

            int[] x = {0, screenWidth, screenWidth, 0};
            int[] y = {57, 57, 152, 152};
            directGfx.fillPolygon(x, 0, y, 0, 4, -939308667);

            g.setColor(12445669);
            g.drawLine(0, 56, screenWidth, 56);
            g.drawLine(0, 152, screenWidth, 152);
            g.setColor(9877977);

            // Five rows 15 pixels apart from y 67. The selected row gets a filled bar, and its
            // text is drawn outlined and shifted 12 pixels left.
            g.fillRect(0, 67 + pauseRow * 15, screenWidth, 15);
            if (pauseLabels == null) {
                pauseLabels = GameResources.getTexts(GameResources.GAME_MENU_IDS);
            }

            for (int i = 0; i < pauseLabels.length; i++) {
                if (i != pauseRow) {
                    g.setColor(15792888);
                    g.drawString(pauseLabels[i], screenWidth >> 1, 68 + i * 15, Graphics.HCENTER | Graphics.TOP);
                } else if (i == pauseRow) {
                    drawOutlinedText(g, pauseLabels[i], (screenWidth >> 1) - 12, 68 + i * 15, 16773120, 0, Graphics.HCENTER | Graphics.TOP);
                }
            }
            // Footer
            g.drawImage(footerImg, 0, screenHeight - footerImg.getHeight(), Graphics.TOP | Graphics.LEFT);
            uiAnim.reset();
            drawSprite(g, uiAnim.getImage(), 6, screenHeight - 13, uiAnim.getSrcX(), uiAnim.getSrcY(), uiAnim.getFrameWidth(), uiAnim.getFrameHeight(), 0, 0);
            drawSprite(g, footerImg, screenWidth - footerImg.getWidth(), screenHeight - footerImg.getHeight(), 0, 0, footerImg.getWidth(), footerImg.getHeight(), 0, flipHorizontal);
            uiAnim.setFrame(uiAnim.getFrameCount() - 1);
            drawSprite(g, uiAnim.getImage(), screenWidth - 24, screenHeight - 13, uiAnim.getSrcX(), uiAnim.getSrcY(), uiAnim.getFrameWidth(), uiAnim.getFrameHeight(), 0, 0);
        }
    }

    /** Loads the game resources step by step while drawing the progress bar. */
    private final void drawLoading(Graphics g) {
        // Each case loads a group of images, skipping any that are already loaded, then jumps
        // loadStep to the next case, whose number is also the percentage shown. One case runs per
        // painted frame, so the bar advances with the work, and images from an earlier game are
        // reused.
        switch (loadStep) {
            case 0:
                GameResources.mapData = GameResources.loadPackage("/m.pkg", 0);
                loadStep = 6;
                break;
            case 6:
                GameResources.objectData = GameResources.loadPackage("/o.pkg", 1);
                loadStep = 10;
                break;
            case 10:
                // Step 10 zeroes the scores and counters. Step 95 then raises roundNo to 1, so the
                // first round is round 1 with a seven-screen dribble.
                ballScore = 0;
                ballBonus = 0;
                playerX = 29;
                playerY = (short) (screenHeight - 12);
                this.scrollLimit = screenWidth * 6;
                this.scrollPos = 0;
                roundNo = 0;
                shootScore = 0;
                totalScore = 0;
                loadStep = 12;
                break;
            case 12:
                if (mashimaroImg == null) {
                    mashimaroImg = GameResources.loadPackagedImage("/o/mashimaro.png");
                }
                if (mashimaroJumpImg == null) {
                    mashimaroJumpImg = GameResources.loadPackagedImage("/o/mashimaro_jump.png");
                }
                if (mashimaroSleekImg == null) {
                    mashimaroSleekImg = GameResources.loadPackagedImage("/o/mashimaro_sleek.png");
                }
                if (shootImg == null) {
                    shootImg = GameResources.loadPackagedImage("/o/shoot.png");
                }
                if (hit1Img == null) {
                    hit1Img = GameResources.loadPackagedImage("/o/hit_1.png");
                }
                if (hit2Img == null) {
                    hit2Img = GameResources.loadPackagedImage("/o/hit_2.png");
                }
                if (hit3Img == null) {
                    hit3Img = GameResources.loadPackagedImage("/o/hit_3.png");
                }
                loadStep = 16;
                break;
            case 16:
                if (mashimaroShirtImg == null) {
                    mashimaroShirtImg = GameResources.loadPackagedImage("/o/mashimaro_shirt.png");
                }
                if (mashimaroJumpShirtImg == null) {
                    mashimaroJumpShirtImg = GameResources.loadPackagedImage("/o/mashimaro_jump_shirt.png");
                }
                if (mashimaroSleekShirtImg == null) {
                    mashimaroSleekShirtImg = GameResources.loadPackagedImage("/o/mashimaro_sleek_shirt.png");
                }
                if (shootShirtImg == null) {
                    shootShirtImg = GameResources.loadPackagedImage("/o/shoot_shirt.png");
                }
                if (hitShirt1Img == null) {
                    hitShirt1Img = GameResources.loadPackagedImage("/o/hit_shirt_1.png");
                }
                if (hitShirt2Img == null) {
                    hitShirt2Img = GameResources.loadPackagedImage("/o/hit_shirt_2.png");
                }
                if (hitShirt3Img == null) {
                    hitShirt3Img = GameResources.loadPackagedImage("/o/hit_shirt_3.png");
                }
                loadStep = 20;
                break;
            case 20:
                if (brushImg == null) {
                    brushImg = GameResources.loadPackagedImage("/o/brush.png");
                }
                if (noticeImg == null) {
                    noticeImg = GameResources.loadPackagedImage("/o/notice.png");
                }
                if (coneyImg == null) {
                    coneyImg = GameResources.loadPackagedImage("/o/coney.png");
                }
                loadStep = 24;
                break;
            case 24:
                if (sheepImg == null) {
                    sheepImg = GameResources.loadPackagedImage("/o/sheep.png");
                }
                if (bottleImg == null) {
                    bottleImg = GameResources.loadPackagedImage("/o/bottle.png");
                }
                if (lineImg == null) {
                    lineImg = GameResources.loadPackagedImage("/m/line.png");
                }
                if (booImg == null) {
                    booImg = GameResources.loadPackagedImage("/o/boo.png");
                }
                if (boxImg == null) {
                    boxImg = GameResources.loadPackagedImage("/o/box.png");
                }
                if (clawImg == null) {
                    clawImg = GameResources.loadPackagedImage("/o/claw.png");
                }
                if (inImg == null) {
                    inImg = GameResources.loadPackagedImage("/o/in.png");
                }
                if (burstImg == null) {
                    burstImg = GameResources.loadPackagedImage("/o/burst.png");
                }
                if (booHeadImg == null) {
                    booHeadImg = GameResources.loadPackagedImage("/o/boo_head.png");
                }
                if (eyeRImg == null) {
                    eyeRImg = GameResources.loadPackagedImage("/o/eye_R.png");
                }
                if (eyeLImg == null) {
                    eyeLImg = GameResources.loadPackagedImage("/o/eye_L.png");
                }
                if (tearImg == null) {
                    tearImg = GameResources.loadPackagedImage("/o/tear.png");
                }
                loadStep = 30;
                break;
            case 30:
                if (bangdeImg == null) {
                    bangdeImg = GameResources.loadPackagedImage("/o/bangde.png");
                }
                if (kuangImg == null) {
                    kuangImg = GameResources.loadPackagedImage("/m/kuang.png");
                }
                loadStep = 35;
                break;
            case 35:
                if (pigBodyImg == null) {
                    pigBodyImg = GameResources.loadPackagedImage("/o/pig_body.png");
                }
                if (pigYHandImg == null) {
                    pigYHandImg = GameResources.loadPackagedImage("/o/pig_yhand.png");
                }
                if (pigRHandImg == null) {
                    pigRHandImg = GameResources.loadPackagedImage("/o/pig_rhand.png");
                }
                if (sleekSmokeImg == null) {
                    sleekSmokeImg = GameResources.loadPackagedImage("/o/sleeksmoke.png");
                }
                if (ropeImg == null) {
                    ropeImg = GameResources.loadPackagedImage("/o/rope.png");
                }
                if (barImg == null) {
                    barImg = GameResources.loadPackagedImage("/o/bar.png");
                }
                if (headImg == null) {
                    headImg = GameResources.loadPackagedImage("/o/head.png");
                }
                loadStep = 40;
                break;
            case 40:
                if (fireImg == null) {
                    fireImg = GameResources.loadPackagedImage("/o/fire.png");
                }
                if (lightImg == null) {
                    lightImg = GameResources.loadPackagedImage("/o/light.png");
                }
                if (waterImg == null) {
                    waterImg = GameResources.loadPackagedImage("/o/water.png");
                }
                if (gasImg == null) {
                    gasImg = GameResources.loadPackagedImage("/o/gas.png");
                }
                loadStep = 45;
                break;
            case 45:
                if (bgSkyImg == null) {
                    bgSkyImg = GameResources.loadPackagedImage("/m/bg_sky.png");
                }
                if (dingImg == null) {
                    dingImg = GameResources.loadPackagedImage("/m/ding.png");
                }
                if (bgPeopleImg == null) {
                    bgPeopleImg = GameResources.loadPackagedImage("/m/bg_peopel.png");
                }
                if (hulanImg == null) {
                    hulanImg = GameResources.loadPackagedImage("/m/hulan.png");
                }
                if (qiuchangImg == null) {
                    qiuchangImg = GameResources.loadPackagedImage("/m/qiuchang.png");
                }
                loadStep = 50;
                break;
            case 50:
                if (qiqiu1Img == null) {
                    qiqiu1Img = GameResources.loadPackagedImage("/m/qiqiu_1.png");
                }
                if (qiqiu2Img == null) {
                    qiqiu2Img = GameResources.loadPackagedImage("/m/qiqiu_2.png");
                }
                if (qiqiu3Img == null) {
                    qiqiu3Img = GameResources.loadPackagedImage("/m/qiqiu_3.png");
                }
                loadStep = 55;
                break;
            case 55:
                if (guanggaoImg == null) {
                    guanggaoImg = GameResources.loadPackagedImage("/m/guanggao.png");
                }
                if (yanhuaImg == null) {
                    yanhuaImg = GameResources.loadPackagedImage("/o/yanhua.png");
                }
                if (shexiangImg == null) {
                    shexiangImg = GameResources.loadPackagedImage("/m/shexiang.png");
                }
                if (shanguangImg == null) {
                    shanguangImg = GameResources.loadPackagedImage("/m/shanguang.png");
                }
                if (yanboImg == null) {
                    yanboImg = GameResources.loadPackagedImage("/m/yanbo.png");
                }
                if (jiaolianImg == null) {
                    jiaolianImg = GameResources.loadPackagedImage("/m/jiaolian.png");
                }
                if (halfImg == null) {
                    halfImg = GameResources.loadPackagedImage("/m/half.png");
                }
                if (half2Img == null) {
                    half2Img = GameResources.loadPackagedImage("/m/half2.png");
                }
                loadStep = 60;
                break;
            case 60:
                if (infotableImg == null) {
                    infotableImg = GameResources.loadPackagedImage("/m/infotable.png");
                }
                if (timeImg == null) {
                    timeImg = GameResources.loadPackagedImage("/m/time.png");
                }
                if (baziImg == null) {
                    baziImg = GameResources.loadPackagedImage("/o/bazi.png");
                }
                loadStep = 70;
                break;
            case 70:
                if (bgfalseImg == null) {
                    bgfalseImg = GameResources.loadPackagedImage("/m/bgfalse.png");
                }
                if (falseImg == null) {
                    falseImg = GameResources.loadPackagedImage("/o/false.png");
                }
                if (winImg == null) {
                    winImg = GameResources.loadPackagedImage("/o/win.png");
                }
                if (linjiangtaiImg == null) {
                    linjiangtaiImg = GameResources.loadPackagedImage("/m/linjiangtai.png");
                }
                if (shadowImg == null) {
                    shadowImg = GameResources.loadPackagedImage("/o/shadow.png");
                }
                if (startImg == null) {
                    startImg = GameResources.loadPackagedImage("/o/start.png");
                }
                if (ballshadowImg == null) {
                    ballshadowImg = GameResources.loadPackagedImage("/o/ballshadow.png");
                }
                loadStep = 75;
                break;
            case 75:
                if (buttonImg == null) {
                    buttonImg = GameResources.loadPackagedImage("/o/button.png");
                }
                if (handImg == null) {
                    handImg = GameResources.loadPackagedImage("/o/hand.png");
                }
                if (frameImg == null) {
                    frameImg = GameResources.loadPackagedImage("/o/frame.png");
                }
                loadStep = 80;
                break;
            case 80:
                if (turnImg == null) {
                    turnImg = GameResources.loadPackagedImage("/o/turn.png");
                }
                if (numImg == null) {
                    numImg = GameResources.loadPackagedImage("/o/num.png");
                }
                loadStep = 85;
                break;
            case 85:
                if (pomponImg == null) {
                    pomponImg = GameResources.loadPackagedImage("/m/pompon.png");
                }
                if (starImg == null) {
                    starImg = GameResources.loadPackagedImage("/m/star.png");
                }
                loadStep = 90;
                break;
            case 90:
                // Step 90 builds the animations and game objects and clears the hint flags, as
                // initGame does. A game started from the hint prompt gets its objects here.
                this.balloonAnim = new Animation(qiqiu3Img, bgLayerFrames, 13, 50, (byte) 3);
                this.balloonAnim.reset();
                this.startAnim = new Animation(startImg, startFrames, 102, 34, (byte) 2);
                this.yanhuaAnim = new Animation(yanhuaImg, duFrames, 25, 25, (byte) 4);
                this.yanhuaAnim.reset();

                if (buttonAnim == null) {
                    this.buttonAnim = new Animation(buttonImg, buttonFrames, 12, 12, (byte) 2);
                }
                this.buttonAnim.reset();

                if (triggered == null) triggered = new boolean[4];
                for (int i = 0; i < triggered.length; i++) {
                    triggered[i] = false;
                }

                if (consumed == null) consumed = new boolean[4];
                for (int i = 0; i < consumed.length; i++) {
                    consumed[i] = false;
                }

                levelScene = new LevelScene(this);
                hero = new Hero(this);
                gate = new Gate(this);
                player2 = new Player2(this);
                ball = new Ball(this);
                runnerScreen = new RunnerScreen(this);
                runner = new Runner(this);
                runner.setState((byte) (GameResources.nextRandom() % 3));
                runner.setPosition(runner, 200, Runner.laneY[runner.getState()]);

                transitioning = false;

                loadStep = 95;
                break;
            case 95:
                // Step 95 is the round setup of resetRound, except that Hero.bonusRound is left as
                // it is.
                for (int i = 0; i < nameChars.length; i++) {
                    nameChars[i] = 65;
                }
                shootScore = 0;
                roundNo++;
                if (roundNo > 10) {
                    totalScore = 0;
                    roundNo = 0;
                }
                ballScore = 0;
                ballBonus = 0;
                playerX = 29;
                playerY = (short) (screenHeight - 12);
                this.scrollLimit = screenWidth * (6 + roundNo);
                this.scrollPos = 0;
                slideX = 0;
                for (int i = 0; i < 2; i++) {
                    this.cloudXa[i] = GameResources.nextRandom() % (screenWidth - qiqiu1Img.getWidth());
                    this.cloudXb[i] = GameResources.nextRandom() % (screenWidth - qiqiu2Img.getWidth());
                    this.cloudXc[i] = GameResources.nextRandom() % (screenWidth - qiqiu3Img.getWidth());
                    this.cloudYa[i] = 10 + GameResources.nextRandom() % 20;
                    this.cloudYb[i] = GameResources.nextRandom() % 30;
                    this.cloudYc[i] = 10 + GameResources.nextRandom() % 20;
                }
                this.camXs = new int[2];
                camXs[0] = GameResources.nextRandom() % (screenWidth - shexiangImg.getWidth());
                camXs[1] = GameResources.nextRandom() % (screenWidth - shexiangImg.getWidth());
                spark[0] = randomMarker();
                spark[1] = randomMarker();
                spark[2] = randomMarker();
                for (int i = 0; i < this.sparkles.length; i++) {
                    this.sparkles[i] = randomSpark();
                }
                for (int i = 0; i < this.confetti.length; i++) {
                    this.confetti[i] = randomConfetti();
                }
                hero.setState((byte) 1);
                levelScene.setState((byte) 1);
                ball.setState((byte) 0);
                gate.setState((byte) 4);
                runnerScreen.setState((byte) 1);
                runner.respawn();
                runner.setPosition(runner, 200, Runner.laneY[runner.getState()]);
                Ball.targetX = -1;
                Ball.targetY = -1;
                loadStep = 99;
                break;
            case 99:
                // transitioning is cleared, and setState sets it again because the previous scene
                // is the loader, so the first game frame opens with the wipe. Modes 0 and 1 begin
                // with dribbling, mode 2 at the goal.
                transitioning = false;
                loadStep = 100;
                // Enter the scene that matches the game mode
                if ((gameMode == 0) || (gameMode == 1)) {
                    setState(SCENE_DRIBBLE);
                } else if (gameMode == 2) {
                    setState(SCENE_SHOT);
                }
                break;
            default:
                break;
        }

        // Clear screen
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(13619151);
        g.drawString("读取中...", screenWidth >> 1, 107, Graphics.HCENTER | Graphics.TOP);
        g.setColor(7500402);
        g.drawString("" + loadStep + "%", screenWidth >> 1, 160, Graphics.HCENTER | Graphics.TOP);
        int x = 40;
        int y = 132;
        g.drawImage(loading1Img, x, y, Graphics.TOP | Graphics.LEFT);
        if (loadStep > 1)
            g.drawImage(loading2Img, x + 2, y + 3, Graphics.TOP | Graphics.LEFT);
        // The fill is made of whole loading3Img segments across 85 pixels. With 5-pixel segments,
        // step 50 gives 85 * 50 / 100 = 42 pixels, so 8 segments, and the count is capped at 17.
        int count = 85 * loadStep / 100 / loading3Img.getWidth();
        if (count >= 85 / loading3Img.getWidth()) {
            count = 85 / loading3Img.getWidth();
        }
        for (int i = 0; i < count; i++)
            g.drawImage(loading3Img, x + 5 + i * loading3Img.getWidth(), y + 2, Graphics.TOP | Graphics.LEFT);
        if (loadStep > 99)
            drawSprite(g, loading2Img, x + 90, y + 3, 0, 0, 3, 9, Graphics.TOP | Graphics.LEFT, flipHorizontal);
        // Rolling ball frame
        int srcX = 0;
        int srcY = 0;
        // The rolling ball moves 80 pixels across the bar; at step 50 it is at x 80. It picks one
        // of three 15-pixel frames from loadStep % 6: 0 and 1 give frame 0, 2 and 3 frame 1, 4 and
        // 5 frame 2.
        if (loadStep % 6 == 2 || loadStep % 6 == 3)
            srcX = 15;
        else if (loadStep % 6 == 4 || loadStep % 6 == 5)
            srcX = 30;

        drawClippedImage(srcX, srcY, 15, 15, x + 80 * loadStep / 100, y, g, ballImg);
    }

    private void drawRankMenu(Graphics g) {
        // After a game, shows the table for the mode just played, with the new entry's name
        // editable; handleRankKeys does the editing.
        if (gameMode == 0) {
            drawTitleBar(g, "竞技排行榜", 0, false, true);
            drawRankList(scores, g);
        } else if (gameMode == 1) {
            drawTitleBar(g, "带球练习排行榜", 0, false, true);
            drawRankList(scoresB, g);
        } else if (gameMode == 2) {
            drawTitleBar(g, "射门练习排行榜", 0, false, true);
            drawRankList(scoresC, g);
        }
    }

    /** Draws a score table with the name being edited and its blinking caret. */
    private void drawRankList(ScoreTable table, Graphics g) {
        int width = 8;
        // Rows are 18 pixels apart from y 57. Each row shows its rank, the name drawn one
        // character per 8-pixel cell, and the score in tenths. A score of 1234 prints as 123.4 at
        // x 140 less the width of the plain digits.
        if (table.scores.length != 0) {
            int space = 18;
            int leftPadding = 30;
            int topPadding = 57;
            for (int i = 0; i < table.scores.length; i++) {
                int n = i + 1;
                g.setColor(15660994);
                g.drawString("" + n + ".", leftPadding, topPadding + i * space, 0);
                int cur = 48;
                for (int j = 0; j < table.names[i].length(); j++) {
                    char ch = table.names[i].charAt(j);
                    // In the new entry's row, the letter under the caret is skipped while
                    // blinkTimer % 10 is 6 to 9, four frames in ten. Its cell width is still
                    // added, so later letters keep their place.
                    if (i == table.lastIndex && j == nameCaret && blinkTimer % 10 > 5) {
                        cur += width;
                    } else {
                        g.setColor(11192450);
                        if (ch == 'I') {
                            // Narrow letters are centered in their 8-pixel cell: 'I' moves in 3
                            // pixels, most letters 1, and W and M none. Each branch advances cur
                            // by exactly 8 in total; for example, 'A' at cur 48 is drawn at 49 and
                            // cur becomes 56.
                            int charX = cur + (width - 2 >> 1);
                            g.drawChar('I', charX, topPadding + i * space, 0);
                            cur = charX + (width - (width - 2 >> 1));
                        } else if (ch != 'W' && ch != 'M') {
                            int charX = cur + (width - 6 >> 1);
                            g.drawChar(ch, charX, topPadding + i * space, 0);
                            cur = charX + (width - (width - 6 >> 1));
                        } else {
                            g.drawChar(ch, cur, topPadding + i * space, 0);
                            cur += width;
                        }
                    }
                }
                g.setColor(16777215);
                g.drawString("" + table.scores[i] / 10 + "." + table.scores[i] % 10,
                        140 - smallFont.stringWidth("" + table.scores[i]), topPadding + i * space, 0);
            }
            int off = 0;
            // The underscore caret goes 8 pixels per letter to the right of x 49, one pixel lower
            // than the name text.
            for (int j = 0; j < nameCaret; j++) {
                table.names[table.lastIndex].charAt(j);
                off += width;
            }
            if (nameEditing) {
                g.setColor(11192450);
                g.drawString("_", 49 + off, topPadding + 1 + space * table.lastIndex, Graphics.TOP | Graphics.LEFT);
                if (++blinkTimer > 9) {
                    blinkTimer = 0;
                }
            } else {
                blinkTimer = 5;
            }
        }
    }

    private void drawRankSelect(Graphics g) {
        if (rankTab == 0) {
            drawTitleBar(g, "竞技排行榜", 0, false, true);
            drawRankEntries(scores, g);
        } else if (rankTab == 1) {
            drawTitleBar(g, "带球练习排行榜", 0, false, true);
            drawRankEntries(scoresB, g);
        } else if (rankTab == 2) {
            drawTitleBar(g, "射门练习排行榜", 0, false, true);
            drawRankEntries(scoresC, g);
        }
        // The left and right arrows at the top shift 2 pixels outward while left or 4, or right or
        // 6, is held. takeKey still sees the held key here, because handleRankSelectKeys took the
        // fresh press in keyPressed.
        this.drawSprite(g, cursorImg, !takeKey(KEY_BIT_NUM4) && !takeKey(KEY_BIT_LEFT) ? 33 : 31, 6, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), 0, rotate270);
        this.drawSprite(g, cursorImg, !takeKey(KEY_BIT_NUM6) && !takeKey(KEY_BIT_RIGHT) ? 133 : 135, 6, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), 0, rotate90);
    }

    private void drawRankEntries(ScoreTable table, Graphics g) {
        // Same row layout as drawRankList without the caret, for browsing the tables from the main
        // menu.
        int width = 8;
        if (table.scores.length != 0) {
            int space = 18;
            int leftPadding = 30;
            int topPadding = 57;
            for (int i = 0; i < table.scores.length; i++) {
                int n = i + 1;
                g.setColor(15660994);
                g.drawString("" + n + ".", leftPadding, topPadding + i * space, 0);
                int cur = 48;
                for (int j = 0; j < table.names[i].length(); j++) {
                    char ch = table.names[i].charAt(j);
                    g.setColor(11192450);
                    if (ch == 'I') {
                        int charX = cur + (width - 2 >> 1);
                        g.drawChar('I', charX, topPadding + i * space, 0);
                        cur = charX + (width - (width - 2 >> 1));
                    } else if (ch != 'W' && ch != 'M') {
                        int charX = cur + (width - 6 >> 1);
                        g.drawChar(ch, charX, topPadding + i * space, 0);
                        cur = charX + (width - (width - 6 >> 1));
                    } else {
                        g.drawChar(ch, cur, topPadding + i * space, 0);
                        cur += width;
                    }
                }
                g.setColor(16777215);
                g.drawString("" + table.scores[i] / 10 + "." + table.scores[i] % 10,
                        140 - smallFont.stringWidth("" + table.scores[i]), topPadding + i * space, 0);
            }
        }
    }

    private final void drawGameScene(Graphics g) {
        // Paints the dribble in layers: background, start-line decorations, the competition
        // progress bar, then runner, hero, levelScene and player2, the hint, the start sign, the
        // result panel and the coin counter. Each later item covers the earlier ones.
        g.setColor(268435455);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawBackground(g);
        if (gameMode == 0) {
            // In the competition the start-line pieces scroll off with scrollPos, and a mirrored
            // half2Img arrives 120 pixels past scrollLimit. In the practice modes they slide away
            // with slideX and do not come back.
            g.drawImage(half2Img, 0 - scrollPos, screenHeight - 64, 0);
            g.drawImage(halfImg, 0 - scrollPos, screenHeight - 69, 0);
            g.drawImage(yanboImg, 0 - scrollPos, 67, 0);
            g.drawImage(jiaolianImg, 10 - scrollPos, screenHeight - 87, 0);
            drawSprite(g, half2Img, scrollLimit + 120 - scrollPos, screenHeight - 64, 0, 0, half2Img.getWidth(), half2Img.getHeight(), 0, flipHorizontal);
            // The head marker moves along the bar in proportion to the distance covered: with a
            // 120-pixel bar at half distance it sits at 29 + 60 = 89.
            g.drawImage(barImg, screenWidth >> 1, screenHeight - 5, Graphics.TOP | Graphics.HCENTER);
            // Progress marker along the bar
            g.drawImage(headImg, playerX + scrollPos * barImg.getWidth() / scrollLimit, playerY, Graphics.TOP | Graphics.LEFT);
        } else if (slideX > -screenWidth) {
            g.drawImage(half2Img, slideX, screenHeight - 64, 0);
            g.drawImage(halfImg, slideX, screenHeight - 69, 0);
            g.drawImage(yanboImg, slideX, 67, 0);
            g.drawImage(jiaolianImg, 10 + slideX, screenHeight - 87, 0);
        }
        runner.paint(g);
        hero.draw(g);
        levelScene.draw(g);
        player2.draw(g);
        drawHint(g);
        // The start sign shows over the last 60 pixels of the dribble: 15 frames at 4 pixels per
        // frame.
        if (gameMode == 0 && scrollPos > scrollLimit - 220 + 160) {
            drawSprite(g, startAnim.getImage(), (screenWidth - startAnim.getFrameWidth()) / 2, (screenHeight - startAnim.getFrameHeight()) / 2, startAnim.getSrcX(), startAnim.getSrcY(), startAnim.getFrameWidth(),
                    startAnim.getFrameHeight(), 0, 0);
            startAnim.nextFrame();
            if (startAnim.isFinished()) {
                startAnim.wrapFrame();
            }
        }
        // The round result panel shows while hero is in state 13, except under the pause
        // menu (21) or the end prompt (25).
        if (hero.getState() == 13 && state != 21 && state != 25) {
            // Round result panel
            directGfx = DirectUtils.getDirectGraphics(g);
            int[] x = {0, screenWidth, screenWidth, 0};
            int[] y = {50, 50, screenHeight - 50, screenHeight - 50};
            directGfx.fillPolygon(x, 0, y, 0, 4, -603764347);
            g.setColor(16777215);
            g.drawRect(0, 50, screenWidth - 1, screenHeight - 100);
            g.setColor(15792888);
            if (gameMode == 0) {
                g.drawString("第" + roundNo + "轮", screenWidth >> 1, 70, Graphics.BASELINE | Graphics.HCENTER);
                // With the bonus on, the multiplier shown follows the shirt: variant 0 ×1.5, 2
                // ×1.4, 3 ×1.2, and variant 1 none. This matches the shop texts, in which three
                // shirts raise the score and one guards against collisions.
                if (Hero.bonusRound) {
                    if (Hero.variant == 0) {
                        g.drawString("射门得分:" + shootScore / 10 + "." + shootScore % 10 + "X 1.5", 52, 85, Graphics.BASELINE | Graphics.LEFT);
                        g.drawString("带球得分:" + ballScore * 10 + ".0" + "X 1.5", 52, 100, Graphics.BASELINE | Graphics.LEFT);
                    } else if (Hero.variant == 2) {
                        g.drawString("射门得分:" + shootScore / 10 + "." + shootScore % 10 + "X 1.4", 52, 85, Graphics.BASELINE | Graphics.LEFT);
                        g.drawString("带球得分:" + ballScore * 10 + ".0" + "X 1.4", 52, 100, Graphics.BASELINE | Graphics.LEFT);
                    } else if (Hero.variant == 3) {
                        g.drawString("射门得分:" + shootScore / 10 + "." + shootScore % 10 + "X 1.2", 52, 85, Graphics.BASELINE | Graphics.LEFT);
                        g.drawString("带球得分:" + ballScore * 10 + ".0" + "X 1.2", 52, 100, Graphics.BASELINE | Graphics.LEFT);
                    } else if (Hero.variant == 1) {
                        g.drawString("射门得分:" + shootScore / 10 + "." + shootScore % 10, 52, 85, Graphics.BASELINE | Graphics.LEFT);
                        g.drawString("带球得分:" + ballScore * 10 + ".0", 52, 100, Graphics.BASELINE | Graphics.LEFT);
                    }
                } else {
                    g.drawString("射门得分:" + shootScore / 10 + "." + shootScore % 10, 52, 85, Graphics.BASELINE | Graphics.LEFT);
                    g.drawString("带球得分:" + ballScore * 10 + ".0", 52, 100, Graphics.BASELINE | Graphics.LEFT);
                }
                g.drawString("总    分:" + totalScore / 10 + "." + totalScore % 10, 52, 115, Graphics.BASELINE | Graphics.LEFT);
                // Coins won this round: Hero takes coinsAtStart just before the round's award.
                g.drawString("获得兔币:" + (int) (coins - coinsAtStart), 52, 130, Graphics.BASELINE | Graphics.LEFT);
                drawOutlinedText(g, "按5键继续", screenWidth >> 1, 150, 16773120, 0, Graphics.BASELINE | Graphics.HCENTER);
            } else if (gameMode == 1) {
                g.drawString("成绩：" + ballScore, screenWidth >> 1, 85, Graphics.BASELINE | Graphics.HCENTER);
                drawOutlinedText(g, "按5键继续", screenWidth >> 1, 115, 16773120, 0, Graphics.BASELINE | Graphics.HCENTER);
            }
        }
        if (gameMode == 1) {
            drawOutlinedText(g, "成绩：" + ballScore, screenWidth >> 1, 5, 16773120, 0, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawImage(coinIconImg, 130, 5, Graphics.TOP | Graphics.LEFT);
        g.setColor(8972434);
        drawOutlinedText(g, String.valueOf(coins), screenWidth - 6, 5, 16773120, 0, Graphics.RIGHT | Graphics.TOP);
    }

    private final void drawShotScene(Graphics g) {
        // Paints the shooting scene: background and goal pieces, the bottles while Ball has a
        // trail, the objects, the hint, the score HUD and the result panel.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // While levelScene is in state 8, the background and HUD are skipped and the objects are
        // drawn on black.
        if (levelScene.getState() != 8) {
            drawBackground(g);
            g.drawImage(boxImg, 48, 117, 0);
            g.drawImage(lineImg, 66, 141, 0);
            g.drawImage(kuangImg, 108, 86, 0);
            if (Ball.trailIndex != -1) {
                drawBottles(g);
            }
        }
        runnerScreen.draw(g);
        gate.draw(g);
        hero.draw(g);
        levelScene.draw(g);
        ball.draw(g);
        drawHint(g);
        if (levelScene.getState() != 8) {
            g.drawImage(infotableImg, 0, 0, 0);
            // The round clock shows one of five frames of timeImg, (roundNo - 1) % 5: round 7
            // shows frame 1, and round 0 shows frame 0.
            drawSprite(g, timeImg, 8, 4, (roundNo == 0 ? 0 : (roundNo - 1) % 5) * (timeImg.getWidth() / 5), 0, timeImg.getWidth() / 5,
                    timeImg.getHeight(), 0, 0);
            g.setColor(3145475);
            g.drawString("分数：" + shootScore / 10 + "." + shootScore % 10, 40, 3, 0);
            g.drawString("总分：" + totalScore / 10 + "." + totalScore % 10, 40, 16, 0);
            g.drawString("" + roundNo + "：0", 7, 28, 0);
        }
        if (hero.getState() == 13 && state != 21 && state != 25) {
            // Round result panel
            directGfx = DirectUtils.getDirectGraphics(g);
            int[] x = {0, screenWidth, screenWidth, 0};
            int[] y = {50, 50, screenHeight - 50, screenHeight - 50};
            directGfx.fillPolygon(x, 0, y, 0, 4, -603764347);
            g.setColor(16777215);
            g.drawRect(0, 50, screenWidth - 1, screenHeight - 100);
            g.setColor(15792888);
            if (gameMode == 0) {
                g.drawString("第" + roundNo + "轮", screenWidth >> 1, 70, Graphics.BASELINE | Graphics.HCENTER);
                // Hero.scoreBase is in tenths: 10 means no multiplier, and 15 prints as
                // X1.5.
                if (Hero.scoreBase == 10) {
                    g.drawString("射门得分:" + shootScore / 10 + "." + shootScore % 10, 52, 85, Graphics.BASELINE | Graphics.LEFT);
                    g.drawString("带球得分:" + ballScore * 10 + ".0", 52, 100, Graphics.BASELINE | Graphics.LEFT);
                } else {
                    g.drawString("射门得分:" + shootScore / 10 + "." + shootScore % 10 + "X" + Hero.scoreBase / 10 + "." + Hero.scoreBase % 10, 52, 85, Graphics.BASELINE | Graphics.LEFT);
                    g.drawString("带球得分:" + ballScore * 10 + ".0" + "X" + Hero.scoreBase / 10 + "." + Hero.scoreBase % 10, 52, 100,
                            Graphics.BASELINE | Graphics.LEFT);
                }
                g.drawString("总    分:" + totalScore / 10 + "." + totalScore % 10, 52, 115, Graphics.BASELINE | Graphics.LEFT);
                g.drawString("获得兔币:" + (int) (coins - coinsAtStart), 52, 130, Graphics.BASELINE | Graphics.LEFT);
                drawOutlinedText(g, "按5键继续", screenWidth >> 1, 150, 16773120, 0, Graphics.BASELINE | Graphics.HCENTER);
            } else if (gameMode == 2) {
                // Shooting practice shows only the running total.
                g.drawString("总    分:" + totalScore / 10 + "." + totalScore % 10, screenWidth >> 1, 85, Graphics.BASELINE | Graphics.HCENTER);
                drawOutlinedText(g, "按5键继续", screenWidth >> 1, 115, 16773120, 0, Graphics.BASELINE | Graphics.HCENTER);
            }
        }
        g.drawImage(coinIconImg, 130, 5, Graphics.TOP | Graphics.LEFT);
        g.setColor(8972434);
        drawOutlinedText(g, String.valueOf(coins), screenWidth - 6, 5, 16773120, 0, Graphics.RIGHT | Graphics.TOP);
    }

    private final void drawExtra(Graphics g) {}

    /** Final screen: lost below 600.0 points, otherwise the award ceremony. */
    private final void drawFinalScene(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Example: totalScore 5999 (599.9) shows the losing image, while 6000 or more shows the
        // award stage.
        if (totalScore < 6000) {
            g.drawImage(bgfalseImg, 0, 0, 0);
            drawSprite(g, falseImg, 65, 105, animTick % 4 < 2 ? 0 : falseImg.getWidth() / 2, 0, falseImg.getWidth() / 2, falseImg.getHeight(), 0, 0);
        } else {
            drawBackground(g);
            g.drawImage(linjiangtaiImg, 8, 130, 0);
            // animTick runs from 0 to 7. The winner image shows its left half, its right half,
            // then both halves mirrored, for two frames each.
            if (animTick % 8 == 0 || animTick % 8 == 1) {
                drawSprite(g, winImg, 62, 72, 0, 0, winImg.getWidth() / 2, winImg.getHeight(), 0, 0);
            } else if (animTick % 8 == 2 || animTick % 8 == 3) {
                drawSprite(g, winImg, 62, 72, winImg.getWidth() / 2, 0, winImg.getWidth() / 2, winImg.getHeight(), 0, 0);
            } else if (animTick % 8 == 4 || animTick % 8 == 5) {
                drawSprite(g, winImg, 62, 72, 0, 0, winImg.getWidth() / 2, winImg.getHeight(), 0, flipHorizontal);
            } else if (animTick % 8 == 6 || animTick % 8 == 7) {
                drawSprite(g, winImg, 62, 72, winImg.getWidth() / 2, 0, winImg.getWidth() / 2, winImg.getHeight(), 0, flipHorizontal);
            }
            for (int i = 0; i < confetti.length; i++) {
                confetti[i][3]--;
                if (confetti[i][3] < 4) {
                    drawSprite(g, shanguangImg, confetti[i][0], confetti[i][1], shanguangImg.getWidth() / 2 * confetti[i][2], 0, shanguangImg.getWidth() / 2,
                            shanguangImg.getHeight(), 0, 0);
                }
                if (confetti[i][3] == 0) {
                    confetti[i] = randomConfetti();
                }
            }
            // Even-numbered sparkles use the pompon image and odd-numbered ones the star, each
            // with three frame columns.
            for (int i = 0; i < sparkles.length; i++) {
                sparkles[i][3]--;
                if (sparkles[i][3] < 4) {
                    if (i % 2 == 0) {
                        drawSprite(g, pomponImg, sparkles[i][0], sparkles[i][1], pomponImg.getWidth() / 3 * sparkles[i][2], 0, pomponImg.getWidth() / 3,
                                pomponImg.getHeight(), 0, 0);
                    } else {
                        drawSprite(g, starImg, sparkles[i][0], sparkles[i][1], starImg.getWidth() / 3 * sparkles[i][2], 0, starImg.getWidth() / 3,
                                starImg.getHeight(), 0, 0);
                    }
                }
                if (sparkles[i][3] == 0) {
                    sparkles[i] = randomSpark();
                }
            }
        }
        animTick++;
        if (animTick >= 8) {
            animTick = 0;
        }
        drawOutlinedText(g, "按5键继续", screenWidth >> 1, screenHeight - 25, 16773120, 0, Graphics.TOP | Graphics.HCENTER);
    }

    private void handleContinueKeys() {
        // Continue menu keys. Confirm with choice 0 starts a new run with resetRound, then
        // dribbling (modes 0 and 1) or shooting (mode 2). Confirm with choice 1 returns to the
        // main menu with its cursor and icon strip reset. Up or 2 picks 0, and down or 8 picks 1.
        // totalScore is cleared after either confirm. The second confirm test calls takeKey again
        // and still sees the key, because the handler runs from keyPressed while the key is held.
        if (!takeKey(KEY_BIT_SOFT_LEFT) && !takeKey(KEY_BIT_FIRE) && !takeKey(KEY_BIT_NUM5) || continueChoice != 0) {
            if (!takeKey(KEY_BIT_SOFT_LEFT) && !takeKey(KEY_BIT_FIRE) && !takeKey(KEY_BIT_NUM5) || continueChoice != 1) {
                if (!takeKey(KEY_BIT_NUM2) && !takeKey(KEY_BIT_UP)) {
                    if (takeKey(KEY_BIT_NUM8) || takeKey(KEY_BIT_DOWN)) {
                        continueChoice = 1;
                    }
                } else {
                    continueChoice = 0;
                }
            } else {
                menuCursor = 0;
                menuStrip[0] = 4;
                menuStrip[1] = 5;
                menuStrip[2] = 6;
                menuStrip[4] = 1;
                menuStrip[5] = 2;
                menuStrip[6] = 3;
                setState(SCENE_MAIN_MENU);
                totalScore = 0;
            }
        } else {
            resetRound();
            if (gameMode != 2) {
                setState(SCENE_DRIBBLE);
            } else {
                setState(SCENE_SHOT);
            }
            totalScore = 0;
        }
    }

    private final void drawContinueMenu(Graphics g) {
        // Shares the mode menu's layout: text at y 92 and 112, and the cursor at 93 or 111 by
        // continueChoice.
        drawTitleBar(g, "游戏结束", 4, true, false);
        g.setColor(16777215);
        g.drawString("继续游戏", 64, 92, Graphics.TOP | Graphics.LEFT);
        g.drawString("返回菜单", 64, 112, Graphics.TOP | Graphics.LEFT);
        int cursorX = 45;
        int cursorY = 0;
        if (continueChoice == 0) {
            cursorY = 93;
        } else if (continueChoice == 1) {
            cursorY = 111;
        }
        drawSprite(g, cursorImg, cursorX, cursorY, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), Graphics.TOP | Graphics.LEFT, rotate90);
    }

    private final void drawModeMenu(Graphics g) {
        // Competition (modeCursor 0) or practice (1); handleModeKeys moves the cursor.
        drawTitleBar(g, "模式选择", 4, true, true);
        g.setColor(16777215);
        g.drawString("竞技模式", 64, 92, Graphics.TOP | Graphics.LEFT);
        g.drawString("练习模式", 64, 112, Graphics.TOP | Graphics.LEFT);
        int cursorX = 45;
        int cursorY = 0;
        if (modeCursor == 0) {
            cursorY = 93;
        } else if (modeCursor == 1) {
            cursorY = 111;
        }
        drawSprite(g, cursorImg, cursorX, cursorY, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), Graphics.TOP | Graphics.LEFT, rotate90);
    }

    private final void drawChoiceMenu(Graphics g) {
        // Dribbling practice (methodCursor 0) or shooting practice (1), drawn for the method menu
        // scene.
        drawTitleBar(g, "方式选择", 4, true, true);
        g.setColor(16777215);
        g.drawString("带球练习", 64, 92, Graphics.TOP | Graphics.LEFT);
        g.drawString("射门练习", 64, 112, Graphics.TOP | Graphics.LEFT);
        int cursorX = 45;
        int cursorY = 0;
        if (methodCursor == 0) {
            cursorY = 93;
        } else if (methodCursor == 1) {
            cursorY = 111;
        }
        drawSprite(g, cursorImg, cursorX, cursorY, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), Graphics.TOP | Graphics.LEFT, rotate90);
    }

    private final void drawTestScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawBackground(g);
        g.drawString("adsfasdf", 50, 50, 0);
    }

    /** Draws text with a one-pixel outline. */
    private final void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
        // The text is drawn four times in outlineColor, one pixel left, right, up and down, then
        // once in color on top.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** Draws the menu background, the title header, one of the panel layouts and the soft key footer. */
    private final void drawTitleBar(Graphics g, String title, int layout, boolean leftSoftKey, boolean rightSoftKey) {
        // The header is made from the ui3 and ui4 images plus rule lines and a translucent strip
        // sized from those images. The title is drawn black at four one-pixel offsets, then in its
        // own color.
        directGfx = DirectUtils.getDirectGraphics(g);
        g.setColor(2847662);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawPatternBackground(g);
        g.drawImage(ui3Img, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.drawLine(ui4Img.getWidth() / 2, ui3Img.getHeight() - 2, screenWidth, ui3Img.getHeight() - 2);
        g.drawLine(ui4Img.getWidth() / 2, ui3Img.getHeight(), screenWidth, ui3Img.getHeight());
        g.setColor(16777215);
        g.drawLine(31, ui3Img.getHeight() - 1, screenWidth, ui3Img.getHeight() - 1);
        int[] headerX = {ui4Img.getWidth() / 2, screenWidth, screenWidth, ui4Img.getWidth() / 2};
        int[] headerY = {ui3Img.getHeight() + 1, ui3Img.getHeight() + 1, ui3Img.getHeight() + ui4Img.getHeight() / 2 - 3,
                ui3Img.getHeight() + ui4Img.getHeight() / 2 - 3};
        directGfx.fillPolygon(headerX, 0, headerY, 0, 4, -2013050491);
        g.setColor(0);
        g.drawLine(ui4Img.getWidth() / 2, ui3Img.getHeight() + ui4Img.getHeight() / 2 - 3, screenWidth,
                ui3Img.getHeight() + ui4Img.getHeight() / 2 - 3);
        g.drawLine(ui4Img.getWidth() / 2, ui3Img.getHeight() + ui4Img.getHeight() / 2 - 1, screenWidth,
                ui3Img.getHeight() + ui4Img.getHeight() / 2 - 1);
        g.setColor(11119019);
        g.drawLine(ui4Img.getWidth() / 2, ui3Img.getHeight() + ui4Img.getHeight() / 2 - 2, screenWidth,
                ui3Img.getHeight() + ui4Img.getHeight() / 2 - 2);
        g.drawImage(ui4Img, 0, ui3Img.getHeight() - ui4Img.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.drawString(title, (screenWidth >> 1) - 1, 8, Graphics.TOP | Graphics.HCENTER);
        g.drawString(title, (screenWidth >> 1) + 1, 8, Graphics.TOP | Graphics.HCENTER);
        g.drawString(title, screenWidth >> 1, 7, Graphics.TOP | Graphics.HCENTER);
        g.drawString(title, screenWidth >> 1, 9, Graphics.TOP | Graphics.HCENTER);
        g.setColor(15841626);
        g.drawString(title, screenWidth >> 1, 8, Graphics.TOP | Graphics.HCENTER);
        // Layouts 0 and 5 draw the same table panel: a 125 by 126 box at (25, 53) with six rules
        // 18 pixels apart, so rows drawn from y 57 in 18-pixel steps fall between the rules.
        // Layout 2, used by the item menu, has no case and draws no panel.
        switch (layout) {
            case 0:
            {
                int left = 25;
                int top = 53;
                int width = 125;
                int height = 126;
                int row = 18;
                g.setColor(12445669);
                g.drawRect(left, top, width, height);
                g.setColor(4878962);
                g.drawRect(left - 1, top - 1, width + 2, height + 2);
                int[] xs = {left + 1, left + width, left + width, left + 1};
                int[] ys = {top + 1, top + 1, top + height, top + height};
                directGfx.fillPolygon(xs, 0, ys, 0, 4, -2012410612);
                g.setColor(6513945);
                for (int i = 0; i < 6; i++) {
                    g.drawLine(left + 1, top + row * (i + 1), left + width - 1, top + row * (i + 1));
                }
                break;
            }
            // Layout 1 is a full-width 18-pixel tab strip over a 125 by 108 text box, matching the
            // help tabs and the text area that drawOptionList draws.
            case 1:
            {
                int left = 7;
                int top = 53;
                int width = 161;
                int height = 18;
                g.setColor(12445669);
                g.drawRect(left, top, width, height);
                g.setColor(4878962);
                g.drawRect(left - 1, top - 1, width + 2, height + 2);
                int[] xs = {left + 1, left + width, left + width, left + 1};
                int[] ys = {top + 1, top + 1, top + height, top + height};
                directGfx.fillPolygon(xs, 0, ys, 0, 4, -2012410612);
                int row = 18;
                int innerLeft = left + row;
                int innerTop = top + row;
                int innerWidth = 125;
                int innerHeight = 108;
                g.setColor(12445669);
                g.drawRect(innerLeft, innerTop, innerWidth, innerHeight);
                g.setColor(4878962);
                g.drawLine(innerLeft - 1, innerTop + 1, innerLeft - 1, innerTop + innerHeight + 1);
                g.drawLine(innerLeft + innerWidth + 1, innerTop + 1, innerLeft + innerWidth + 1, innerTop + innerHeight + 1);
                g.drawLine(innerLeft, innerTop + innerHeight + 1, innerLeft + innerWidth + 1, innerTop + innerHeight + 1);
                int[] innerXs = {innerLeft + 1, innerLeft + innerWidth, innerLeft + innerWidth, innerLeft + 1};
                int[] innerYs = {innerTop + 1, innerTop + 1, innerTop + innerHeight, innerTop + innerHeight};
                directGfx.fillPolygon(innerXs, 0, innerYs, 0, 4, -2012410612);
                g.setColor(6513945);
                for (int i = 0; i < 6; i++) {
                    g.drawLine(innerLeft + 1, innerTop + row * i, innerLeft + innerWidth - 1, innerTop + row * i);
                }
                break;
            }
            // Layout 3 is the dialog box split into a header third and a body; layout 4 is the
            // same box without the split.
            case 3:
            {
                int left = 35;
                int top = 80;
                int width = 103;
                int height = 57;
                g.setColor(12445669);
                g.drawRect(left, top, width, height);
                g.setColor(4878962);
                g.drawRect(left - 1, top - 1, width + 2, height + 2);
                int[] xs = {left + 1, left + width, left + width, left + 1};
                int[] ys = {top + 1, top + 1, top + height / 3, top + height / 3};
                directGfx.fillPolygon(xs, 0, ys, 0, 4, -2009648640);
                int[] xs2 = {left + 1, left + width, left + width, left + 1};
                int[] ys2 = {top + height / 3, top + height / 3, top + height, top + height};
                directGfx.fillPolygon(xs2, 0, ys2, 0, 4, -2012410612);
                g.setColor(11905865);
                g.drawLine(left + 1, top + height / 3, left + width - 1, top + height / 3);
                break;
            }
            case 4:
            {
                int left = 35;
                int top = 80;
                int width = 103;
                int height = 57;
                g.setColor(12445669);
                g.drawRect(left, top, width, height);
                g.setColor(4878962);
                g.drawRect(left - 1, top - 1, width + 2, height + 2);
                int[] xs = {left + 1, left + width, left + width, left + 1};
                int[] ys = {top + 1, top + 1, top + height, top + height};
                directGfx.fillPolygon(xs, 0, ys, 0, 4, -2012410612);
                break;
            }
            case 5:
            {
                int left = 25;
                int top = 53;
                int width = 125;
                int height = 126;
                int row = 18;
                g.setColor(12445669);
                g.drawRect(left, top, width, height);
                g.setColor(4878962);
                g.drawRect(left - 1, top - 1, width + 2, height + 2);
                int[] xs = {left + 1, left + width, left + width, left + 1};
                int[] ys = {top + 1, top + 1, top + height, top + height};
                directGfx.fillPolygon(xs, 0, ys, 0, 4, -2012410612);
                g.setColor(6513945);
                for (int i = 0; i < 6; i++) {
                    g.drawLine(left + 1, top + row * (i + 1), left + width - 1, top + row * (i + 1));
                }
                break;
            }
            default:
                break;
        }
        // Soft key footers: reset gives uiAnim frame 0 for the left key, then setFrame with the
        // last frame gives the right key. The right icon has to be set after the left one is
        // drawn.
        if (leftSoftKey) {
            g.drawImage(footerImg, 0, screenHeight - footerImg.getHeight(), Graphics.TOP | Graphics.LEFT);
            uiAnim.reset();
            drawSprite(g, uiAnim.getImage(), 6, screenHeight - 13, uiAnim.getSrcX(), uiAnim.getSrcY(), uiAnim.getFrameWidth(), uiAnim.getFrameHeight(), 0, 0);
        }
        if (rightSoftKey) {
            drawSprite(g, footerImg, screenWidth - footerImg.getWidth(), screenHeight - footerImg.getHeight(), 0, 0, footerImg.getWidth(), footerImg.getHeight(), 0, flipHorizontal);
            uiAnim.setFrame(uiAnim.getFrameCount() - 1);
            drawSprite(g, uiAnim.getImage(), screenWidth - 24, screenHeight - 13, uiAnim.getSrcX(), uiAnim.getSrcY(), uiAnim.getFrameWidth(), uiAnim.getFrameHeight(), 0, 0);
        }
    }

    /** Diagonal rows of alternating tiles that slowly drift. */
    void drawPatternBackground(Graphics g) {
        // The offset grows by 2 per call from 2 to 30, then restarts and swaps the two tile
        // images, so the drift repeats every 15 frames. Nine diagonal rows are drawn: the middle
        // one and four on each side, 30 pixels apart in x and y.
        patternOffset += 2;
        if (patternOffset > 30) {
            patternOffset = 2;
            pulseFlip = !pulseFlip;
        }
        drawPatternRow(g, (screenWidth >> 1) + patternOffset, (screenHeight >> 1) + patternOffset, pulseFlip);
        for (int i = 1; i < 5; i++) {
            drawPatternRow(g, (screenWidth >> 1) - 30 * i + patternOffset, (screenHeight >> 1) - 30 * i + patternOffset, i % 2 == 0 ? pulseFlip : !pulseFlip);
            drawPatternRow(g, (screenWidth >> 1) + 30 * i + patternOffset, (screenHeight >> 1) + 30 * i + patternOffset, i % 2 == 0 ? pulseFlip : !pulseFlip);
        }
    }

    void drawPatternRow(Graphics g, int x, int y, boolean firstTile) {
        Image tile;
        if (firstTile) {
            tile = panelAImg;
        } else {
            tile = panelBImg;
        }
        g.drawImage(tile, x, y, Graphics.HCENTER | Graphics.VCENTER);
        // Each row places up to four more tiles in each direction along a (25, -29) step, skipping
        // any whose center is more than 14 pixels off screen.
        for (int i = 1; i < 5; i++) {
            int upX = x + 25 * i;
            int upY = y - 29 * i;
            int downX = x - 25 * i;
            int downY = y + 29 * i;
            if (upX > -14 && upX < screenWidth + 14 && upY > -14 && upY < screenHeight + 14) {
                g.drawImage(tile, x + 25 * i, y - 29 * i, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (downX > -14 && downX < screenWidth + 14 && downY > -14 && downY < screenHeight + 14) {
                g.drawImage(tile, x - 25 * i, y + 29 * i, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    private void loadLoadingImages() {
        // Images for the loading bar and its rolling ball. Like the other loaders, this fills each
        // static field only while it is still null.
        if (loading1Img == null) {
            loading1Img = GameResources.loadPackagedImage("/e/loading1.png");
        }
        if (loading2Img == null) {
            loading2Img = GameResources.loadPackagedImage("/e/loading2.png");
        }
        if (loading3Img == null) {
            loading3Img = GameResources.loadPackagedImage("/e/loading3.png");
        }
        if (ballImg == null) {
            ballImg = GameResources.loadPackagedImage("/e/ball.png");
        }
    }

    void loadUiImages() {
        if (panelAImg == null) {
            panelAImg = GameResources.loadPackagedImage("/e/ui_1.png");
        }
        if (panelBImg == null) {
            panelBImg = GameResources.loadPackagedImage("/e/ui_2.png");
        }
        if (ui3Img == null) {
            ui3Img = GameResources.loadPackagedImage("/e/ui_3.png");
        }
        if (ui4Img == null) {
            ui4Img = GameResources.loadPackagedImage("/e/ui_4.png");
        }
        if (footerImg == null) {
            footerImg = GameResources.loadPackagedImage("/e/ui_5.png");
        }
        if (itemIconsImg == null) {
            itemIconsImg = GameResources.loadPackagedImage("/e/ui_6.png");
        }
        if (cursorImg == null) {
            cursorImg = GameResources.loadPackagedImage("/e/ui_7.png");
        }
        if (cursorAltImg == null) {
            cursorAltImg = GameResources.loadPackagedImage("/e/ui_8.png");
        }
        if (uiSheetImg == null) {
            uiSheetImg = GameResources.loadPackagedImage("/e/ui_9.png");
        }
        if (coinIconImg == null) {
            coinIconImg = GameResources.loadPackagedImage("/e/ui_10.png");
        }
    }

    void loadShopImages() {
        // Images of the main menu and its intro. Release later frees the intro-only ones (ml,
        // mcupl, mball).
        if (mbk1Img == null) {
            mbk1Img = GameResources.loadPackagedImage("/e/ui_mbk1.png");
        }
        if (mbk2Img == null) {
            mbk2Img = GameResources.loadPackagedImage("/e/ui_mbk2.png");
        }
        if (m063Img == null) {
            m063Img = GameResources.loadPackagedImage("/e/ui_m063.png");
        }
        if (m06Img == null) {
            m06Img = GameResources.loadPackagedImage("/e/ui_m06.png");
        }
        if (mmashImg == null) {
            mmashImg = GameResources.loadPackagedImage("/e/ui_mmash.png");
        }
        if (mcup1Img == null) {
            mcup1Img = GameResources.loadPackagedImage("/e/ui_mcup1.png");
        }
        if (mcup2Img == null) {
            mcup2Img = GameResources.loadPackagedImage("/e/ui_mcup2.png");
        }
        if (mcuplImg == null) {
            mcuplImg = GameResources.loadPackagedImage("/e/ui_mcupl.png");
        }
        if (mboxImg == null) {
            mboxImg = GameResources.loadPackagedImage("/e/ui_mbox.png");
        }
        if (miconImg == null) {
            miconImg = GameResources.loadPackagedImage("/e/ui_micon.png");
        }
        if (mlImg == null) {
            mlImg = GameResources.loadPackagedImage("/e/ui_ml.png");
        }
        if (maImg == null) {
            maImg = GameResources.loadPackagedImage("/e/ui_ma.png");
        }
        if (mballendImg == null) {
            mballendImg = GameResources.loadPackagedImage("/e/ui_mballend.png");
        }
        if (mballImg == null) {
            mballImg = GameResources.loadPackagedImage("/e/ui_mball.png");
        }
        // menuStrip entries 0..2 are the rows above the cursor and 4..6 the rows below, with the
        // cursor starting on item 0. handleContinueKeys and handleEndConfirmKeys restore these same
        // values.
        menuStrip = new byte[8];
        menuStrip[0] = 4;
        menuStrip[1] = 5;
        menuStrip[2] = 6;
        menuStrip[4] = 1;
        menuStrip[5] = 2;
        menuStrip[6] = 3;
    }

    /** Frees the images only used by the menu intro animation. */
    void Release() {
        // Called once, at menu frame 23. System.gc only requests a collection.
        mlImg = null;
        mcuplImg = null;
        mballImg = null;
        System.gc();
    }

    /** Scrolling stadium background with the purchased decorations. */
    private void drawBackground(Graphics g) {
        // Sky panels, with the small balloons (item 8) and hot-air balloons (item 6) at each
        // panel's re-rolled offsets.
        for (int i = 0; i < bgScrollA.length; i++) {
            g.drawImage(bgSkyImg, bgScrollA[i], 0, 0);
            if (itemOwned[8] == 2) {
                g.drawImage(qiqiu1Img, cloudXa[i] + bgScrollA[i], cloudYa[i], 0);
            }
            if (itemOwned[6] == 2) {
                g.drawImage(qiqiu2Img, cloudXb[i] + bgScrollA[i], cloudYb[i], 0);
            }
        }
        for (int i = 0; i < bgScrollB.length; i++) {
            // The fireworks (item 9) advance once per stadium panel, so twice per frame, and each
            // finished burst moves to a new random spot.
            if (itemOwned[9] == 2) {
                drawSprite(g, yanhuaAnim.getImage(), bgScrollB[i] + fireworkX, fireworkY, yanhuaAnim.getSrcX(), yanhuaAnim.getSrcY(), yanhuaAnim.getFrameWidth(), yanhuaAnim.getFrameHeight(), 0, 0);
                yanhuaAnim.nextFrame();
                if (yanhuaAnim.isFinished()) {
                    fireworkX = 10 + GameResources.nextRandom() % (screenWidth - 35);
                    fireworkY = 5 + GameResources.nextRandom() % 50;
                    yanhuaAnim.wrapFrame();
                }
            }
            // The roof strip takes the left half of dingImg on panel 0 and the right half on panel
            // 1.
            drawSprite(g, dingImg, bgScrollB[i], 13, i == 0 ? 0 : dingImg.getWidth() / 2, 0, dingImg.getWidth() / 2, dingImg.getHeight(), 0, 0);
        }
        for (int i = 0; i < bgScrollB.length; i++) {
            // The crowd switches image halves every two frames by bgFrame: 0 and 1 show the left
            // half, 2 and 3 the right. Flash markers (item 4) count down once per panel, so twice
            // per frame; they show below 10 and are re-rolled at 0.
            drawSprite(g, bgPeopleImg, bgScrollB[i], 68, bgFrame < 2 ? 0 : bgPeopleImg.getWidth() / 2, 0, bgPeopleImg.getWidth() / 2, bgPeopleImg.getHeight(), 0, 0);
            if (itemOwned[4] == 2) {
                for (int k = 0; k < 3; k++) {
                    spark[k][2]--;
                    if (spark[k][2] < 10) {
                        drawSprite(g, shanguangImg, bgScrollB[i] + spark[k][0] - 3, 68 + spark[k][1] - 3, spark[k][1] < 28 ? 0 : shanguangImg.getWidth() / 2,
                                0, shanguangImg.getWidth() / 2, shanguangImg.getHeight(), 0, 0);
                        if (spark[k][2] == 0) {
                            spark[k] = randomMarker();
                        }
                    }
                }
            }
            // The balloon group (item 7) sits at each panel's cloudXc and cloudYc offsets.
            if (itemOwned[7] == 2) {
                drawSprite(g, balloonAnim.getImage(), bgScrollB[i] + cloudXc[i], cloudYc[i], balloonAnim.getSrcX(), balloonAnim.getSrcY(), balloonAnim.getFrameWidth(), balloonAnim.getFrameHeight(), 0, 0);
            }
        }
        // The railing is at y 111 and the pitch at 128, the same values as LAYER3_Y and LAYER4_Y.
        // The advert board shows its right half at a panel's left edge and its left half at the
        // right edge, and the cameras (item 5) sit at camXs.
        for (int i = 0; i < bgScrollB.length; i++) {
            g.drawImage(hulanImg, bgScrollB[i], 111, 0);
        }
        for (int i = 0; i < bgScrollB.length; i++) {
            g.drawImage(qiuchangImg, bgScrollB[i], 128, 0);
            drawSprite(g, guanggaoImg, bgScrollB[i], 123, guanggaoImg.getWidth() / 2, 0, guanggaoImg.getWidth() / 2, guanggaoImg.getHeight(), 0, 0);
            drawSprite(g, guanggaoImg, bgScrollB[i] + screenWidth - guanggaoImg.getWidth() / 2, 123, 0, 0, guanggaoImg.getWidth() / 2, guanggaoImg.getHeight(), 0, 0);
            if (itemOwned[5] == 2) {
                g.drawImage(shexiangImg, bgScrollB[i] + camXs[i], 121, 0);
            }
        }
        if (++bgFrame > 3) {
            bgFrame = 0;
        }
    }

    /** Draws the bottles sorted by their y position (fixed point, 1/10000). */
    private void drawBottles(Graphics g) {
        // Works on a copy of the first trailIndex + 1 entries, so Ball.trailPoints keeps
        // its order. The exchange sort puts smaller y first, so bottles lower on screen are drawn
        // last and overlap those behind. Equal y values swap too, so their relative order is not
        // kept.
        int[][] positions = new int[Ball.trailIndex + 1][2];
        for (int i = 0; i < positions.length; i++) {
            for (int j = 0; j < positions[i].length; j++) {
                positions[i][j] = Ball.trailPoints[i][j];
            }
        }
        if (positions.length > 1) {
            for (int i = 0; i < positions.length - 1; i++) {
                for (int j = i + 1; j < positions.length; j++) {
                    if (positions[i][1] >= positions[j][1]) {
                        int[] swap = positions[i];
                        positions[i] = positions[j];
                        positions[j] = swap;
                    }
                }
            }
        }
        for (int i = 0; i < positions.length; i++) {
            // Trail points are fixed point with 10000 units per pixel, so 1234567 draws at 123.
            // Each bottle is the rightmost 26 by 26 pixels of bottleImg.
            drawSprite(g, bottleImg, positions[i][0] / 10000, positions[i][1] / 10000, bottleImg.getWidth() - 26, 0, 26, 26, 0, 0);
        }
    }

    /** Shows the key hint while a hint is pending. */
    private final void drawHint(Graphics g) {
        if (!rulesOn) {
            return;
        }
        // The hand and the key frame appear while any hint is pending. The digit inside is the key
        // to press: 8 for runner kind 0, 2 for kinds 1 and 2, and 5 at the goal.
        if (!consumed[0] || !consumed[1] || !consumed[2] || !consumed[3]) {
            if (triggered[0] || triggered[1] || triggered[2] || triggered[3]) {
                int offset = 0;
                if (buttonAnim.getFrame() == 1) {
                    offset = 2;
                }
                g.drawImage(handImg, 24, 58 + offset, Graphics.TOP | Graphics.LEFT);
                drawSprite(g, buttonAnim.getImage(), 26, 78, buttonAnim.getSrcX(), buttonAnim.getSrcY(), buttonAnim.getFrameWidth(), buttonAnim.getFrameHeight(), 0, 0);
                buttonAnim.nextFrame();
                if (buttonAnim.isFinished()) {
                    buttonAnim.wrapFrame();
                }
                g.drawImage(frameImg, 48, 69, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(11141120);
            if (triggered[0]) {
                g.drawString("8", 53, 71, Graphics.TOP | Graphics.LEFT);
            } else if (triggered[1]) {
                g.drawString("2", 53, 71, Graphics.TOP | Graphics.LEFT);
            } else if (triggered[2]) {
                g.drawString("2", 53, 71, Graphics.TOP | Graphics.LEFT);
            } else if (triggered[3]) {
                g.drawString("5", 53, 71, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private final void drawItemMenu(Graphics g) {
        // Row 0 is the shirt choice; rows 1 to 6 are items 4 to 9 (row = item - 3), 19 pixels
        // apart from y 54. Entries not bought are drawn in another color. Each row shows 启用 (on,
        // state 2), 关闭 (off, 1) or 未购买 (not bought, 0).
        drawTitleBar(g, "道具使用", 2, true, true);
        int x = 30;
        int y = 50;
        String shirtState;
        // The shirt label is the first three characters of the shirt's name, 未购买 if that shirt is
        // not bought, or 无 (none) when itemSelected is -1.
        if (itemSelected != -1) {
            if (itemOwned[itemSelected] != 0) {
                shirtState = shopNames[itemSelected].substring(0, 3);
            } else {
                shirtState = "未购买";
            }
        } else {
            shirtState = "  无  ";
        }
        if (itemSelected != -1) {
            if (itemOwned[itemSelected] == 0) {
                g.setColor(5263440);
            } else {
                g.setColor(15793920);
            }
        } else {
            g.setColor(5263440);
        }
        if (itemCursor != 0) {
            g.drawString("队服", x, y + 4, 0);
        } else {
            drawOutlinedText(g, "队服", x, y + 4, 16773120, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (itemSelected != -1) {
            drawSprite(g, itemIconsImg, x + 45, 50, 0, 19 * itemSelected, 18, 19, 0, 0);
        }
        if (itemCursor != 0) {
            g.drawString(shirtState, x + 85, y + 4, 0);
        } else {
            drawOutlinedText(g, shirtState, x + 85, y + 4, 16773120, 0, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 4; i < shopNames.length; i++) {
            if (itemOwned[i] == 0) {
                g.setColor(5263440);
            } else {
                g.setColor(15793920);
            }
            if (i - 3 != itemCursor) {
                g.drawString(shopNames[i], x, y + 4 + (i - 3) * 19, Graphics.TOP | Graphics.LEFT);
            } else {
                drawOutlinedText(g, shopNames[i], x, y + 4 + (i - 3) * 19, 16773120, 0, Graphics.TOP | Graphics.LEFT);
            }
            String itemState;
            if (itemOwned[i] == 2) {
                itemState = "启  用";
            } else if (itemOwned[i] == 1) {
                itemState = "关  闭";
            } else {
                itemState = "未购买";
            }
            if (i - 3 == itemCursor) {
                drawOutlinedText(g, itemState, x + 85, y + 4 + (i - 3) * 19, 16773120, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(itemState, x + 85, y + 4 + (i - 3) * 19, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The decoration icons are one strip taken from y 76 of itemIconsImg, four 19-pixel icon
        // rows below the top, so they sit beside rows 1 to 6.
        drawSprite(g, itemIconsImg, x + 45, 70, 0, 76, 18, 113, 0, 0);
        // The left arrow moves 2 pixels inward while left or 4 is held.
        drawSprite(g, cursorImg, !takeKey(KEY_BIT_LEFT) && !takeKey(KEY_BIT_NUM4) ? x + 67 : x + 65, y + 4 + itemCursor * 19, 0, 0, cursorImg.getWidth(),
                cursorImg.getHeight(), Graphics.TOP | Graphics.LEFT, rotate270);
        drawSprite(g, cursorImg, !takeKey(KEY_BIT_RIGHT) && !takeKey(KEY_BIT_NUM6) ? y + 110 : y + 108, y + 4 + itemCursor * 19, 0, 0, cursorImg.getWidth(),
                cursorImg.getHeight(), Graphics.TOP | Graphics.LEFT, rotate90);
    }

    private final void handleItemKeys() {
        // Item menu keys. Up or 2 and down or 8 move itemCursor over 0 to 6 with wrap, and left or
        // 4 and right or 6 change the current row. Soft right goes back to the menu named by
        // pendingAction. Confirm applies the shirt choice and opens the hint prompt.
        if (!takeKey(KEY_BIT_SOFT_LEFT) && !takeKey(KEY_BIT_FIRE) && !takeKey(KEY_BIT_NUM5)) {
            if (takeKey(KEY_BIT_SOFT_RIGHT)) {
                if (pendingAction == 15) {
                    setState(SCENE_MODE_MENU);
                } else if (pendingAction == 16) {
                    setState(SCENE_METHOD_MENU);
                }
            } else if (!takeKey(KEY_BIT_UP) && !takeKey(KEY_BIT_NUM2)) {
                if (!takeKey(KEY_BIT_DOWN) && !takeKey(KEY_BIT_NUM8)) {
                    if (!takeKey(KEY_BIT_LEFT) && !takeKey(KEY_BIT_NUM4)) {
                        if (takeKey(KEY_BIT_RIGHT) || takeKey(KEY_BIT_NUM6)) {
                            // On the shirt row, right steps itemSelected through 0, 1, 2, 3, -1
                            // and around. Every shirt that was on is switched off, and the new one
                            // is switched on only if it is bought. A shirt not bought can still be
                            // selected, but its entry stays 0.
                            if (itemCursor == 0) {
                                // Next shirt, -1 means none
                                itemSelected++;
                                if (itemSelected > 3) {
                                    itemSelected = -1;
                                }
                                if (itemSelected == -1) {
                                    for (int i = 0; i < 4; i++) {
                                        if (itemOwned[i] == 2) {
                                            itemOwned[i] = 1;
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < 4; i++) {
                                        if (itemOwned[i] == 2) {
                                            itemOwned[i] = 1;
                                        }
                                    }
                                    if (itemOwned[itemSelected] == 1) {
                                        itemOwned[itemSelected] = 2;
                                    }
                                }
                            } else if (itemOwned[itemCursor + 3] == 1) {
                                itemOwned[itemCursor + 3] = 2;
                            } else if (itemOwned[itemCursor + 3] == 2) {
                                itemOwned[itemCursor + 3] = 1;
                            }
                        }
                    } else if (itemCursor == 0) {
                        // Previous shirt, -1 means none
                        itemSelected--;
                        if (itemSelected < -1) {
                            itemSelected = 3;
                        }
                        if (itemSelected == -1) {
                            for (int i = 0; i < 4; i++) {
                                if (itemOwned[i] == 2) {
                                    itemOwned[i] = 1;
                                }
                            }
                        } else {
                            for (int i = 0; i < 4; i++) {
                                if (itemOwned[i] == 2) {
                                    itemOwned[i] = 1;
                                }
                            }
                            if (itemOwned[itemSelected] == 1) {
                                itemOwned[itemSelected] = 2;
                            }
                        }
                    } else if (itemOwned[itemCursor + 3] == 1) {
                        itemOwned[itemCursor + 3] = 2;
                    } else if (itemOwned[itemCursor + 3] == 2) {
                        itemOwned[itemCursor + 3] = 1;
                    }
                } else {
                    itemCursor++;
                    if (itemCursor > 6) {
                        itemCursor = 0;
                    }
                }
            } else {
                itemCursor--;
                if (itemCursor < 0) {
                    itemCursor = 6;
                }
            }
        } else {
            // On confirm, no shirt or one not bought sets Hero.variant to -1 and switches all
            // shirts off. A bought shirt is enabled alone and becomes the variant. The hint prompt
            // follows either way.
            if (itemSelected == -1 || itemOwned[itemSelected] == 0) {
                Hero.variant = -1;
                for (int i = 0; i < 4; i++) {
                    if (itemOwned[i] == 2) {
                        itemOwned[i] = 1;
                    }
                }
            } else {
                itemOwned[itemSelected] = 2;
                for (int i = 0; i < 4; i++) {
                    if (i != itemSelected && itemOwned[i] == 2) {
                        itemOwned[i] = 1;
                    }
                }
                Hero.variant = (byte) itemSelected;
            }
            setState(SCENE_RULE_PROMPT);
        }
    }

    private final void drawRulePrompt(Graphics g) {
        // 开启提示 asks whether to turn on hints: yes is promptCursor 0, no is 1.
        drawTitleBar(g, "游戏提示", 3, true, true);
        g.setColor(16777215);
        g.drawString("开启提示", 64, 83, Graphics.TOP | Graphics.LEFT);
        g.drawString("是", 80, 103, Graphics.TOP | Graphics.LEFT);
        g.drawString("否", 80, 121, Graphics.TOP | Graphics.LEFT);
        int cursorX = 65;
        int cursorY = 0;
        if (promptCursor == 0) {
            cursorY = 102;
        } else if (promptCursor == 1) {
            cursorY = 120;
        }
        drawSprite(g, cursorImg, cursorX, cursorY, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), Graphics.TOP | Graphics.LEFT, rotate90);
    }

    private final void handleRuleKeys() {
        // Confirm stores the hint choice, restarts the loader from step 0, and only then sets
        // gameMode from pendingMode; the loader's first step runs on the next paint. Soft right
        // returns to the item menu with its cursor on the shirt row.
        if (!takeKey(KEY_BIT_SOFT_LEFT) && !takeKey(KEY_BIT_FIRE) && !takeKey(KEY_BIT_NUM5)) {
            if (takeKey(KEY_BIT_SOFT_RIGHT)) {
                itemCursor = 0;
                setState(SCENE_ITEM_MENU);
            } else if (!takeKey(KEY_BIT_UP) && !takeKey(KEY_BIT_NUM2)) {
                if (takeKey(KEY_BIT_DOWN) || takeKey(KEY_BIT_NUM8)) {
                    promptCursor = 1;
                }
            } else {
                promptCursor = 0;
            }
        } else {
            if (promptCursor == 0) {
                rulesOn = true;
                loadStep = 0;
                setState(SCENE_LOADING);
            } else {
                rulesOn = false;
                loadStep = 0;
                setState(SCENE_LOADING);
            }
            gameMode = pendingMode;
        }
    }

    private final void handleModeKeys() {
        // Competition goes straight to the item menu with pendingAction 15; practice opens the
        // method menu. Unlike several other menus, this one does not test the 5 key directly.
        if (!takeKey(KEY_BIT_UP) && !takeKey(KEY_BIT_NUM2)) {
            if (!takeKey(KEY_BIT_DOWN) && !takeKey(KEY_BIT_NUM8)) {
                if (!takeKey(KEY_BIT_SOFT_LEFT) && !takeKey(KEY_BIT_FIRE)) {
                    if (takeKey(KEY_BIT_SOFT_RIGHT)) {
                        setState(SCENE_MAIN_MENU);
                    }
                } else if (modeCursor == 0) {
                    pendingMode = 0;
                    promptCursor = 0;
                    pendingAction = 15;
                    itemCursor = 0;
                    setState(SCENE_ITEM_MENU);
                } else {
                    methodCursor = 0;
                    setState(SCENE_METHOD_MENU);
                }
            } else {
                modeCursor = 1;
            }
        } else {
            modeCursor = 0;
        }
    }

    private final void handleMethodKeys() {
        // Dribbling sets pendingMode 1 and shooting sets 2. Both open the item menu with
        // pendingAction 16, so soft right there leads back to this menu.
        if (!takeKey(KEY_BIT_UP) && !takeKey(KEY_BIT_NUM2)) {
            if (!takeKey(KEY_BIT_DOWN) && !takeKey(KEY_BIT_NUM8)) {
                if (!takeKey(KEY_BIT_SOFT_LEFT) && !takeKey(KEY_BIT_FIRE)) {
                    if (takeKey(KEY_BIT_SOFT_RIGHT)) {
                        modeCursor = 0;
                        setState(SCENE_MODE_MENU);
                    }
                } else if (methodCursor == 0) {
                    pendingMode = 1;
                    pendingAction = 16;
                    promptCursor = 0;
                    itemCursor = 0;
                    setState(SCENE_ITEM_MENU);
                } else {
                    pendingMode = 2;
                    pendingAction = 16;
                    promptCursor = 0;
                    itemCursor = 0;
                    setState(SCENE_ITEM_MENU);
                }
            } else {
                methodCursor = 1;
            }
        } else {
            methodCursor = 0;
        }
    }

    private final void handleGameKeys() {
        // The left soft key pauses: the dribble becomes returnScene, and the pause menu opens on
        // its first row.
        if (takeKey(KEY_BIT_SOFT_LEFT)) {
            returnScene = state;
            pauseRow = 0;
            setState(SCENE_PAUSE);
            return;
        }
        // 5 or fire continue only while the result panel is up (hero state 13).
        if ((takeKey(KEY_BIT_FIRE) || takeKey(KEY_BIT_NUM5)) && hero.getState() == 13) {
            // Competition result: before round 10 the next round starts in place, with both
            // background layers put back at 0 and 176. From round 10 the final screen follows.
            if (gameMode == 0) {
                if (roundNo >= 10) {
                    setState(SCENE_FINAL);
                } else {
                    scrollPos = 0;
                    ballScore = 0;
                    resetRound();
                    bgScrollB[0] = 0;
                    bgScrollA[0] = 0;
                    bgScrollB[1] = 176;
                    bgScrollA[1] = 176;
                }
            } else if (gameMode == 1) {
                // Cleared as shooting practice does, so that a continued practice starts at round 1.
                roundNo = 0;
                nameText = "";
                for (int i = 0; i < nameChars.length; i++) {
                    nameText = nameText + (char) nameChars[i];
                }
                // A dribbling practice score (ballScore * 10, in tenths) enters the table when the
                // table has fewer than seven rows and the score is above 0, or when it beats the
                // last row. nameEditing then opens name entry on the rank screen.
                if (scoresB.scores.length < 7) {
                    if (ballScore * 10 > 0) {
                        nameEditing = true;
                    }
                } else if (ballScore * 10 > scoresB.scores[scoresB.scores.length - 1]) {
                    nameEditing = true;
                }
                if (nameEditing) {
                    scoresB.addScore(ballScore * 10, nameText);
                }
                setState(SCENE_RANK_MENU);
            }
        }
        // Up and down act only in hero state 2, moving it to 3 or 5.
        if (takeKey(KEY_BIT_UP)) {
            if (hero.getState() == 2) {
                hero.setState((byte) 3);
            }
        } else if (takeKey(KEY_BIT_DOWN) && hero.getState() == 2) {
            hero.setState((byte) 5);
        }
    }

    private final void handleShotKeys() {
        if (takeKey(KEY_BIT_SOFT_LEFT)) {
            returnScene = state;
            pauseRow = 0;
            setState(SCENE_PAUSE);
            return;
        }
        // Outside the result panel, only fire (not 5) can shoot. It works only when levelScene is
        // 5, hero is neither 10 nor 13 and ball is not 4, and shooting also retires hint
        // 3. The fresh fire press was taken by the first test, so this one relies on the key still
        // being held.
        if (!takeKey(KEY_BIT_FIRE) && !takeKey(KEY_BIT_NUM5) || hero.getState() != 13) {
            if (takeKey(KEY_BIT_FIRE) && levelScene.getState() == 5 && hero.getState() != 10 && hero.getState() != 13 && ball.getState() != 4) {
                triggered[3] = false;
                consumed[3] = true;
                hero.setState((byte) 10);
            }
            return;
        }
        // After the result panel, rounds before 10 continue: the competition goes back to
        // dribbling, and shooting practice takes another shot. Round 10 leads to the final screen
        // in the competition and to the score table in shooting practice.
        if (roundNo < 10) {
            if (gameMode == 0) {
                setState(SCENE_DRIBBLE);
                resetRound();
            } else {
                setState(SCENE_SHOT);
                resetRound();
            }
        } else if (gameMode == 0) {
            setState(SCENE_FINAL);
        } else if (gameMode == 2) {
            // Cleared as the competition's credits do, so that a continued practice starts at
            // round 1 and takes ten hits again.
            roundNo = 0;
            nameText = "";
            for (int i = 0; i < nameChars.length; i++) {
                nameText = nameText + (char) nameChars[i];
            }
            if (scoresC.scores.length < 7) {
                if (totalScore > 0) {
                    nameEditing = true;
                }
            } else if (totalScore > scoresC.scores[scoresC.scores.length - 1]) {
                nameEditing = true;
            }
            if (nameEditing) {
                scoresC.addScore(totalScore, nameText);
            }
            setState(SCENE_RANK_MENU);
        }
    }

    private final void handleFinalKeys() {
        if (takeKey(KEY_BIT_SOFT_LEFT)) {
            returnScene = state;
            pauseRow = 0;
            setState(SCENE_PAUSE);
            return;
        }
        // roundNo is cleared for every key that gets past the pause check, not only for confirm.
        roundNo = 0;
        if (takeKey(KEY_BIT_FIRE) || takeKey(KEY_BIT_NUM5)) {
            if (gameMode == 0) {
                nameText = "";
                for (int i = 0; i < nameChars.length; i++) {
                    nameText = nameText + (char) nameChars[i];
                }
                // The entry rule is the same for every mode: fewer than seven rows and a positive
                // score, or a score above the last row. The competition and shooting practice
                // enter totalScore, and dribbling practice enters ballScore * 10.
                if (scores.scores.length < 7) {
                    if (totalScore > 0) {
                        nameEditing = true;
                    }
                } else if (totalScore > scores.scores[scores.scores.length - 1]) {
                    nameEditing = true;
                }
                if (nameEditing) {
                    scores.addScore(totalScore, nameText);
                }
                setState(SCENE_RANK_MENU);
            } else if (gameMode == 1) {
                nameText = "";
                for (int i = 0; i < nameChars.length; i++) {
                    nameText = nameText + (char) nameChars[i];
                }
                if (scoresB.scores.length < 7) {
                    if (ballScore * 10 > 0) {
                        nameEditing = true;
                    }
                } else if (ballScore * 10 > scoresB.scores[scoresB.scores.length - 1]) {
                    nameEditing = true;
                }
                if (nameEditing) {
                    scoresB.addScore(ballScore * 10, nameText);
                }
                setState(SCENE_RANK_MENU);
            } else if (gameMode == 2) {
                nameText = "";
                for (int i = 0; i < nameChars.length; i++) {
                    nameText = nameText + (char) nameChars[i];
                }
                if (scoresC.scores.length < 7) {
                    if (totalScore > 0) {
                        nameEditing = true;
                    }
                } else if (totalScore > scoresC.scores[scoresC.scores.length - 1]) {
                    nameEditing = true;
                }
                if (nameEditing) {
                    scoresC.addScore(totalScore, nameText);
                }
                setState(SCENE_RANK_MENU);
            }
        }
    }

    private final void handleSoundKeys() {
        // Up and down choose on (0) or off (1). Confirm applies and saves the choice; off also
        // stops the music and clears the pending track. Soft right leaves without saving. Either
        // way the screen returns to the pause menu if it came from there, else to the main menu.
        if (takeKey(KEY_BIT_UP)) {
            soundChoice = 0;
        } else if (takeKey(KEY_BIT_DOWN)) {
            soundChoice = 1;
        } else if (!takeKey(KEY_BIT_SOFT_LEFT) && !takeKey(KEY_BIT_FIRE)) {
            if (takeKey(KEY_BIT_SOFT_RIGHT)) {
                if (pauseRow != -1 && prevState == SCENE_PAUSE) {
                    setState(SCENE_PAUSE);
                } else {
                    setState(SCENE_MAIN_MENU);
                }
            }
        } else {
            if (soundChoice == 0) {
                GameResources.soundEnabled = true;
                if (pauseRow != -1 && prevState == SCENE_PAUSE) {
                    setState(SCENE_PAUSE);
                } else {
                    setState(SCENE_MAIN_MENU);
                }
            } else {
                GameResources.soundEnabled = false;
                soundPlayer.stopTrack();
                soundPlayer.pendingIndex = -1;
                if (pauseRow != -1 && prevState == SCENE_PAUSE) {
                    setState(SCENE_PAUSE);
                } else {
                    setState(SCENE_MAIN_MENU);
                }
            }
            GameResources.saveSettings();
        }
    }

    private final void handlePauseKeys() {
        // Up and down move over five rows, wrapping between 0 and 4, and soft right resumes at
        // once. Resuming calls setState while prevState is the pause scene, so no wipe runs and
        // the shot scene is not reset.
        if (takeKey(KEY_BIT_UP)) {
            pauseRow--;
        } else if (takeKey(KEY_BIT_DOWN)) {
            pauseRow++;
        } else if (takeKey(KEY_BIT_SOFT_RIGHT)) {
            setState(returnScene);
            pauseRow = -1;
            return;
        }
        if (pauseRow < 0) {
            pauseRow = 4;
        } else if (pauseRow > 4) {
            pauseRow = 0;
        }
        if (takeKey(KEY_BIT_FIRE) || takeKey(KEY_BIT_SOFT_LEFT)) {
            // Rows: 0 resume, 1 sound settings, 2 help, 3 quit dialog, 4 end-game prompt, which
            // opens on no (endChoice 1). pauseRow stays set for rows 1 and 2, so those screens
            // come back here.
            switch (pauseRow) {
                case 0:
                    pauseRow = -1;
                    setState(returnScene);
                    break;
                case 1:
                    soundChoice = GameResources.soundEnabled ? (byte) 0 : (byte) 1;
                    setState(SCENE_SOUND_SETTINGS);
                    break;
                case 2:
                    listScroll = 0;
                    listIndex = 0;
                    setState(SCENE_HELP);
                    break;
                case 3:
                    exitDialogOn = true;
                    break;
                case 4:
                    endChoice = 1;
                    setState(SCENE_END_CONFIRM);
                    break;
                default:
                    break;
            }
        }
    }

    void drawEndConfirm(Graphics g) {
        // The end prompt sits over the paused scene, which is drawn first. Its translucent box
        // uses the shared directGfx view as that scene left it.
        if (returnScene == SCENE_DRIBBLE) {
            drawGameScene(g);
        } else if (returnScene == SCENE_SHOT) {
            drawShotScene(g);
        } else if (returnScene == SCENE_FINAL) {
            drawFinalScene(g);
        }
        int xx = 35;
        int yy = 80;
        int w = 103;
        int h = 57;
        g.setColor(12445669);
        g.drawRect(xx, yy, w, h);
        g.setColor(4878962);
        g.drawRect(xx - 1, yy - 1, w + 2, h + 2);
        int[] x = {xx + 1, xx + w, xx + w, xx + 1};
        int[] y = {yy + 1, yy + 1, yy + h / 3, yy + h / 3};
        directGfx.fillPolygon(x, 0, y, 0, 4, -2009648640);
        int[] x2 = {xx + 1, xx + w, xx + w, xx + 1};
        int[] y2 = {yy + h / 3, yy + h / 3, yy + h, yy + h};
        directGfx.fillPolygon(x2, 0, y2, 0, 4, -2012410612);
        g.setColor(11905865);
        g.drawLine(xx + 1, yy + h / 3, xx + w - 1, yy + h / 3);
        g.setColor(8639945);
        g.drawString("是否结束", 64, 83, Graphics.TOP | Graphics.LEFT);
        g.drawString("是", 80, 103, Graphics.TOP | Graphics.LEFT);
        g.drawString("否", 80, 121, Graphics.TOP | Graphics.LEFT);
        int cursorX = 65;
        int cursorY = 0;
        if (endChoice == 0) {
            cursorY = 102;
        } else if (endChoice == 1) {
            cursorY = 120;
        }
        drawSprite(g, cursorImg, cursorX, cursorY, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), Graphics.TOP | Graphics.LEFT, rotate90);
        g.drawImage(footerImg, 0, screenHeight - footerImg.getHeight(), Graphics.TOP | Graphics.LEFT);
        uiAnim.reset();
        drawSprite(g, uiAnim.getImage(), 6, screenHeight - 13, uiAnim.getSrcX(), uiAnim.getSrcY(), uiAnim.getFrameWidth(), uiAnim.getFrameHeight(), 0, 0);
        drawSprite(g, footerImg, screenWidth - footerImg.getWidth(), screenHeight - footerImg.getHeight(), 0, 0, footerImg.getWidth(), footerImg.getHeight(), 0, flipHorizontal);
        uiAnim.setFrame(uiAnim.getFrameCount() - 1);
        drawSprite(g, uiAnim.getImage(), screenWidth - 24, screenHeight - 13, uiAnim.getSrcX(), uiAnim.getSrcY(), uiAnim.getFrameWidth(), uiAnim.getFrameHeight(), 0, 0);
    }

    void handleEndConfirmKeys() {
        // Yes (endChoice 0) leaves the game for the main menu, with the menu's cursor and icon
        // strip reset. No, or soft right, returns to the pause menu.
        if (!takeKey(KEY_BIT_UP) && !takeKey(KEY_BIT_NUM2)) {
            if (!takeKey(KEY_BIT_DOWN) && !takeKey(KEY_BIT_NUM8)) {
                if (!takeKey(KEY_BIT_SOFT_LEFT) && !takeKey(KEY_BIT_FIRE) && !takeKey(KEY_BIT_NUM5)) {
                    if (takeKey(KEY_BIT_SOFT_RIGHT)) {
                        setState(SCENE_PAUSE);
                    }
                } else if (endChoice == 0) {
                    menuCursor = 0;
                    menuStrip[0] = 4;
                    menuStrip[1] = 5;
                    menuStrip[2] = 6;
                    menuStrip[4] = 1;
                    menuStrip[5] = 2;
                    menuStrip[6] = 3;
                    setState(SCENE_MAIN_MENU);
                } else if (endChoice == 1) {
                    setState(SCENE_PAUSE);
                }
            } else {
                endChoice = 1;
            }
        } else {
            endChoice = 0;
        }
    }

    /** Rank screen keys; while a new entry is being named, the keys edit its letters. */
    private void handleRankKeys() {
        // Soft right ends any name entry without saving the table and opens the continue menu on
        // its first choice. The rest of the method still runs, but does nothing once nameEditing
        // is false.
        if (takeKey(KEY_BIT_SOFT_RIGHT)) {
            if (nameEditing) {
                nameEditing = false;
                nameCaret = 0;
            }
            continueChoice = 0;
            setState(SCENE_CONTINUE_MENU);
        }
        // The table follows gameMode: 0 uses scores, 1 scoresB and 2 scoresC.
        ScoreTable table = null;
        if (gameMode == 0) {
            table = scores;
        } else if (gameMode == 1) {
            table = scoresB;
        } else if (gameMode == 2) {
            table = scoresC;
        }
        if (nameEditing) {
            // Letters cycle A..Z and space
            if (!takeKey(KEY_BIT_NUM2) && !takeKey(KEY_BIT_UP)) {
                if (takeKey(KEY_BIT_NUM8) || takeKey(KEY_BIT_DOWN)) {
                    // Letters cycle with a space between Z and A: down or 8 goes A, B ... Z,
                    // space, A, and up or 2 goes the other way.
                    if (nameChars[nameCaret] == 90) {
                        nameChars[nameCaret] = 32;
                    } else if (nameChars[nameCaret] == 32) {
                        nameChars[nameCaret] = 65;
                    } else {
                        nameChars[nameCaret]++;
                    }
                }
            } else if (nameChars[nameCaret] == 65) {
                nameChars[nameCaret] = 32;
            } else if (nameChars[nameCaret] == 32) {
                nameChars[nameCaret] = 90;
            } else {
                nameChars[nameCaret]--;
            }
            // Every key that reaches here resets the blink so the edited letter shows, and
            // rewrites the new row's name from nameChars.
            blinkTimer = 0;
            nameText = "";
            for (int i = 0; i < nameChars.length; i++) {
                nameText = nameText + (char) nameChars[i];
            }
            table.names[table.lastIndex] = nameText;
            // 5, fire, the left soft key, right or 6 move the caret on. On the sixth letter the
            // table is saved and the name resets to AAAAAA.
            if (takeKey(KEY_BIT_NUM5) || takeKey(KEY_BIT_FIRE) || takeKey(KEY_BIT_SOFT_LEFT) || takeKey(KEY_BIT_RIGHT) || takeKey(KEY_BIT_NUM6)) {
                if (nameCaret >= nameChars.length - 1) {
                    table.save();
                    nameEditing = false;
                    nameCaret = 0;
                    for (int i = 0; i < nameChars.length; i++) {
                        nameChars[i] = 65;
                    }
                } else {
                    nameCaret++;
                }
            }
        }
    }

    private void handleRankSelectKeys() {
        // Left and right (4 and 6) cycle the three tables with wrap. Soft right leaves for the
        // main menu and ends any unfinished name entry.
        if (takeKey(KEY_BIT_SOFT_RIGHT)) {
            if (nameEditing) {
                nameEditing = false;
                nameCaret = 0;
            }
            rankTab = 0;
            setState(SCENE_MAIN_MENU);
        } else if (!takeKey(KEY_BIT_LEFT) && !takeKey(KEY_BIT_NUM4)) {
            if (takeKey(KEY_BIT_RIGHT) || takeKey(KEY_BIT_NUM6)) {
                rankTab++;
                if (rankTab > 2) {
                    rankTab = 0;
                }
            }
        } else {
            rankTab--;
            if (rankTab < 0) {
                rankTab = 2;
            }
        }
    }

    // Timer functions
    private final boolean takeTimer(int duration, byte timerIndex) {
        // Returns true once duration milliseconds have passed since setTimer on the slot, and
        // resets the slot to 0. After that every call returns true until setTimer runs again.
        if (timers[timerIndex] + duration > System.currentTimeMillis()) {
            return false;
        }
        timers[timerIndex] = 0L;
        return true;
    }

    private final void setTimer(byte timerIndex) {
        // Starts the slot from the current time.
        timers[timerIndex] = System.currentTimeMillis();
    }

    /** Tabbed text pages with a scrollable description. */
    private final void drawOptionList(Graphics g, String[] options, String[] desc) {
        // Draws the text pages of help and about and reads their keys during paint. The selected
        // page's text is wrapped to 150 pixels and shown in 18-pixel lines inside a clip, with
        // arrows that change image when more text lies above or below. Nothing is drawn unless
        // both arrays are non-null, non-empty and of equal length.
        if (options != null && desc != null && options.length == desc.length && options.length != 0) {
            if (listIndex > options.length) listIndex = 0;
            String str = desc[listIndex];
            int rowWidth = 0;
            for (int i = 0; i < options.length; i++) {
                if (options[i].length() > rowWidth) {
                    rowWidth = options[i].length();
                }
            }
            if (state == SCENE_HELP) {
                // Tabs
                for (int i = 0; i < options.length; i++) {
                    // Help tabs are 53 pixels wide from x 8. The selected tab gets a translucent
                    // fill, and the third tab's fill is one pixel wider.
                    g.setColor(7436401);
                    if (i == listIndex) {
                        int[] x = {8 + i * 53, 8 + 53 * (i + 1), 8 + 53 * (i + 1), 8 + i * 53};
                        int[] y = {54, 54, 71, 71};
                        if (i == 2) {
                            x[1] = x[2] = 8 + 53 * (i + 1) + 1;
                        }
                        directGfx.fillPolygon(x, 0, y, 0, 4, -2007144423);
                        g.setColor(9685164);
                    }
                    g.drawString(options[i], 12 + i * 52, 56, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setColor(16777215);
            // With n tabs, the text area starts at y 28 + 2n + 18 and is the screen height less 60
            // + 2n + 18 tall. With three tabs and a 208-pixel-high screen, it starts at y 52, is
            // 124 pixels high and holds 6 lines.
            int rowHeight = 28 + options.length * 2 + 18;
            int descHeight = screenHeight - 60 - (options.length * 2 + 18);
            String ins = wrapText(str, 150);
            int maxLines = descHeight / 18;
            int totalLines = countLines(ins);
            if (listScroll > totalLines) {
                listScroll = 0;
            }
            try {
                Image cursor;
                // The down arrow uses cursorImg while lines remain below the window and
                // cursorAltImg at the end. The up arrow, turned 180 degrees, does the same for
                // lines above.
                if (listScroll + maxLines < totalLines) {
                    cursor = cursorImg;
                } else {
                    cursor = cursorAltImg;
                }
                int downX = 0;
                int downY = 0;
                int upX = 0;
                int upY = 0;
                if (state == SCENE_ABOUT) {
                    downX = 81;
                    downY = 180;
                    upX = 81;
                    upY = 44;
                } else if (state == SCENE_HELP) {
                    downX = 81;
                    downY = 189;
                    upX = 81;
                    upY = 180;
                }
                g.drawImage(cursor, downX, downY, Graphics.TOP | Graphics.LEFT);
                if (listScroll > 0) {
                    cursor = cursorImg;
                } else {
                    cursor = cursorAltImg;
                }
                this.drawSprite(g, cursor, upX, upY, 0, 0, cursorImg.getWidth(), cursorImg.getHeight(), Graphics.TOP | Graphics.LEFT, rotate180);
                g.setClip(30, rowHeight, 150, descHeight);
                g.setColor(9686644);
                int y = 0;
                if (state == SCENE_ABOUT) {
                    y = rowHeight + 8;
                } else if (state == SCENE_HELP) {
                    y = rowHeight + 22;
                }

                for (int i = 0; i < maxLines; i++) {
                    int index = i + listScroll;
                    if (index < totalLines) {
                        g.drawString(getLine(ins, index), 32, y + i * 18, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } catch (Exception e) {
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            // Left and right change help pages and clear all input, so a held key flips one page
            // rather than one per frame. Up and down are not cleared, so they scroll one line per
            // frame while held.
            if (takeKey(KEY_BIT_LEFT) && state == SCENE_HELP) {
                listScroll = 0;
                listIndex--;
                if (listIndex < 0) {
                    listIndex = options.length - 1;
                }
                keyPressedMask = 0;
                keyMask = 0;
            } else if (takeKey(KEY_BIT_RIGHT) && state == SCENE_HELP) {
                listScroll = 0;
                listIndex++;
                if (listIndex >= options.length) {
                    listIndex = 0;
                }
                keyPressedMask = 0;
                keyMask = 0;
            } else if (takeKey(KEY_BIT_UP)) {
                if (listScroll > 0)
                    listScroll--;
            } else if (takeKey(KEY_BIT_DOWN) && listScroll + maxLines < totalLines) {
                listScroll++;
            }
            return;
        }
    }

    /** Breaks the text into '\n' terminated lines that fit the given pixel width. */
    private final String wrapText(String str, int width) {
        // Splits the text into lines, each ending in '\n'. Characters are added until a break
        // point: ASCII punctuation or space, any character above 127, or the last character. There
        // the line is measured as its length less half its characters below 0xFF, and a line over
        // (width - 10) / 17 + 1 units breaks at the previous break point. A '\n' in the text ends
        // the line early and becomes a space.
        int pos;
        int res;
        int narrowChars;
        int strW = 10;
        char ch;
        StringBuffer ins = new StringBuffer();
        StringBuffer line;
        for (pos = 0; pos < str.length();) {
            line = new StringBuffer();
            res = pos;
            for (int j = pos; j < str.length(); j++) {
                ch = str.charAt(j);
                if (ch == '\n') {
                    line.append(' ');
                    res = j;
                    break;
                }
                line.append(ch);
                if (isPunctuation(ch) || j == str.length() - 1 || ch > 127) {
                    narrowChars = 0;
                    for (int i = 0; i < line.length(); i++) {
                        char cc = line.charAt(i);
                        if (cc < 0xff) {
                            narrowChars++;
                        }
                    }
                    // For width 150 the limit is 140 / 17 + 1 = 9 units: nine characters above
                    // 0xFF or 18 ASCII characters. Example: 20 Chinese characters break after the
                    // ninth, since the tenth makes the width 10.
                    if (line.length() - (narrowChars >> 1) > (width - strW) / 17 + 1) {
                        res = res == pos ? j : res;
                        break;
                    }
                    res = j;
                }
            }
            line.setLength(res - pos + 1);
            line.append('\n');
            pos = res + 1;
            ins.append(line.toString());
        }
        return ins.toString();
    }

    /**
     * Returns line index (counting from 0) of text split on '\n', without the newline; an index
     * past the last line, or a null text, gives an empty string. Example: getLine("ab\ncd\n", 1)
     * returns "cd".
     */
    public final static String getLine(String str, int index) {
        StringBuffer buff = new StringBuffer();
        if (str != null) {
            try {
                StringBuffer ins = new StringBuffer(str);
                int count = 0;
                for (int i = 0; i < ins.length(); i++) {
                    char c = ins.charAt(i);
                    if (c == '\n') {
                        count++;
                    } else {
                        if (index == count) {
                            buff.append(c);
                        }
                        if (index == count - 1) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return buff.toString();
    }

    private final int countLines(String str) {
        // Counts the '\n' characters, which for wrapText output equals the number of lines.
        StringBuffer ins = new StringBuffer(str);
        int res = 0;
        for (int i = 0; i < ins.length(); i++) {
            if (ins.charAt(i) == '\n')
                res++;
        }
        return res;
    }

    private final boolean isPunctuation(char ch) {
        // True for space and the ASCII punctuation ranges around the digits and letters. Letters
        // and digits are not break points, so a run of them breaks only at a space or punctuation.
        if (((ch >= 0x0020) && (ch <= 0x002F)) || ((ch >= 0x003A) && (ch <= 0x0040))
                || ((ch >= 0x005B) && (ch <= 0x0060)) || ((ch >= 0x007B) && (ch <= 0x007E)))
            return true;
        return false;
    }

    /** Draws a region of an image, optionally transformed through DirectGraphics. */
    public void drawSprite(Graphics g, Image img, int x, int y, int areaX, int areaY, int areaWidth, int areaHeight, int anchor, int transOrient) {
        // Draws the region of img at (areaX, areaY), areaWidth by areaHeight, at (x, y), by
        // clipping to the target box and offsetting the whole image. With a manipulation, the
        // offset is measured from the right edge, because a horizontal flip mirrors the source.
        // For a 60-pixel image, the right half (areaX 30, width 30) flipped gives xx = 0, so the
        // mirrored right half lands at x.
        directGfx = DirectUtils.getDirectGraphics(g);
        // Rotations by 90 or 270 degrees swap the clip width and height
        if (transOrient != 0 && transOrient != flipHorizontal && transOrient != flipVertical && transOrient != rotate180)
            g.setClip(x, y, areaHeight, areaWidth);
        else
            g.setClip(x, y, areaWidth, areaHeight);

        if (transOrient == 0) {
            g.drawImage(img, x - areaX, y - areaY, anchor);
        } else {
            int xx = img.getWidth() - areaX - areaWidth;
            directGfx.drawImage(img, x - xx, y - areaY, anchor, transOrient);
        }
        // The clip is left at the full screen, so any clip a caller had set is gone after this
        // call.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** Black block transition drawn over a new scene. */
    public void drawTransition(Graphics g) {
        // Plays the wipe over 16 painted frames, with transStep running 1 to 16 and each frame
        // drawing smaller black shapes. The next call clears transitioning and transStep. update
        // is held the whole time, about a second at 60 ms per frame.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (transStep <= 15) {
            transStep++;
            g.setColor(0);
            switch (transKind) {
                case 0:
                    for (int i = 0; i < 20; i++) {
                        for (int j = 0; j < 15; j++) {
                            // Pattern 0 covers a grid of 15 by 20 cells of 16 pixels (240 by 320)
                            // with squares that shrink toward each cell's center. At transStep 4
                            // each square is 12 pixels wide, inset by 2.
                            g.fillRect(j * 16 + transStep / 2, i * 16 + transStep / 2, 16 - transStep, 16 - transStep);
                        }
                    }
                    break;
                case 1:
                    for (int i = 0; i < 15; i++) {
                        g.fillRect(i * 16, 0, (16 - transStep) + 11 - i, 400);
                    }
                    break;
                case 2:
                    for (int i = 0; i < 15; i++) {
                        g.fillRect(i * 16 + transStep / 2, 0, 16 - transStep, 400);
                    }
                    break;
                case 3:
                    for (int i = 0; i < 20; i++) {
                        g.fillRect(0, i * 16, 300, (16 - transStep) + 11 - i);
                    }
                    break;
                case 4:
                    for (int i = 0; i < 20; i++) {
                        g.fillRect(0, i * 16 + transStep / 2, 300, 16 - transStep);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        transitioning = false;
        transStep = 0;
    }

    // Shop screen
    void drawShop(Graphics g) {
        // The list shows five 19-pixel rows in a 116 by 96 window, shifted by shopScroll rows, and
        // the icons are one tall strip drawn at the same shift. The whole list is darkened with a
        // translucent layer, then the selected row is redrawn lit, with the icon strip clipped to
        // that row.
        drawTitleBar(g, "游戏商店", 3, true, true);
        int pad = 5;
        int w = 116;
        int h = 96;
        int x = 30;
        int y = 57 + pad;
        g.setColor(14277283);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
        g.setColor(2184837);
        g.fillRect(x, y, w, h);
        g.drawImage(coinIconImg, 125, 29, Graphics.TOP | Graphics.LEFT);
        g.setColor(8972434);
        g.drawString(String.valueOf(coins), screenWidth - 6, 30, Graphics.RIGHT | Graphics.TOP);
        g.setClip(x, y, w, h);
        g.drawImage(itemIconsImg, x + 8, y + 1 + shopScroll * 19, Graphics.TOP | Graphics.LEFT);
        g.setColor(6393273);
        for (int i = 0; i < shopNames.length; i++) {
            g.drawString(shopNames[i], x + 34, y + 4 + i * 19 + shopScroll * 19, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(shopPrices[i]), 141, y + 4 + i * 19 + shopScroll * 19, Graphics.TOP | Graphics.RIGHT);
        }
        directGfx = DirectUtils.getDirectGraphics(g);
        int[] x1 = {x, x + w, x + w, x};
        int[] y1 = {y, y, y + h, y + h};
        directGfx.fillPolygon(x1, 0, y1, 0, 4, 1140850688);
        // Highlighted row
        g.setColor(9877977);
        g.fillRect(x, y + shopRow * 19, w, 20);
        g.setClip(x, y + shopRow * 19, w, 20);
        g.drawImage(itemIconsImg, x + 8, y + 1 + shopScroll * 19, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
        drawOutlinedText(g, shopNames[shopItem], x + 34, y + shopRow * 19 + 4, 16773120, 0, Graphics.TOP | Graphics.LEFT);
        drawOutlinedText(g, String.valueOf(shopPrices[shopItem]), 141, y + shopRow * 19 + 4, 16773120, 0, Graphics.TOP | Graphics.RIGHT);
        // Scroll arrows
        directGfx = DirectUtils.getDirectGraphics(g);
        // The up arrow appears once the list is scrolled.
        if (shopScroll < 0) {
            directGfx.drawImage(cursorImg, screenWidth >> 1, y - 12, Graphics.HCENTER | Graphics.TOP, flipVertical);
        }
        if (shopScroll == 0 || shopScroll > -5) {
            g.drawImage(cursorImg, screenWidth >> 1, y + h + 3, Graphics.HCENTER | Graphics.TOP);
        }
    }

    void drawShopItem(Graphics g) {
        drawTitleBar(g, "游戏商店", 3, true, true);
        g.setColor(14277283);
        g.drawRect(17, 67, 141, 81);
        g.setColor(2184837);
        g.fillRect(18, 68, 140, 80);
        g.drawImage(coinIconImg, 125, 29, Graphics.TOP | Graphics.LEFT);
        g.setColor(8972434);
        g.drawString(String.valueOf(coins), screenWidth - 6, 30, Graphics.RIGHT | Graphics.TOP);
        // Scrolling description
        g.setColor(16773120);
        g.setColor(16773120);
        g.setClip(18, 68, 140, 80);
        // The description scrolls left 2 pixels a frame from x 158, the box's right edge. It
        // restarts once its end, estimated at 12 pixels per character, passes x 18: a 30-character
        // text restarts when scrollX reaches -342.
        g.drawString(shopDescs[shopItem], scrollX, 82, Graphics.TOP | Graphics.LEFT);
        if (scrollX + shopDescs[shopItem].length() * 12 <= 18)
            scrollX = 158;
        else
            scrollX -= 2;
        g.setClip(0, 0, screenWidth, screenHeight);
        drawClippedImage(0, shopItem * 19, 18, 18, (screenWidth >> 1) - (itemIconsImg.getWidth() >> 1), 103, g, itemIconsImg);
        g.setColor(16752896);
        g.drawString("价格：" + shopPrices[shopItem], screenWidth >> 1, 128, Graphics.HCENTER | Graphics.TOP);
        // The bottom line tells what confirm will do: the item is already owned, there are not
        // enough coins, or a purchase question.
        g.setColor(16580352);
        if (itemOwned[shopItem] != 0)
            g.drawString("已经买过此物品", screenWidth >> 1, 168, Graphics.HCENTER | Graphics.TOP);
        else if (coins < shopPrices[shopItem])
            g.drawString("没有足够的钱", screenWidth >> 1, 168, Graphics.HCENTER | Graphics.TOP);
        else
            g.drawString("您确认要购买" + shopNames[shopItem] + "吗？", screenWidth >> 1, 168, Graphics.HCENTER | Graphics.TOP);
    }

    void handleShopInput() {
        // Down moves shopItem and shopRow on. Once the row would pass 4, it stays at 4 and the
        // list scrolls instead, down to -5; up does the reverse. Together they keep shopItem =
        // shopRow - shopScroll: five presses of down from the top give item 5, row 4, scroll -1.
        // Confirm opens the item page with its text at the right edge.
        if (!takeKey(KEY_BIT_UP) && !takeKey(KEY_BIT_NUM2)) {
            if (!takeKey(KEY_BIT_DOWN) && !takeKey(KEY_BIT_NUM8)) {
                if (!takeKey(KEY_BIT_FIRE) && !takeKey(KEY_BIT_NUM5) && !takeKey(KEY_BIT_SOFT_LEFT)) {
                    if (takeKey(KEY_BIT_SOFT_RIGHT)) {
                        clearInput();
                        setState(SCENE_MAIN_MENU);
                    }
                } else {
                    scrollX = 158;
                    setState(SCENE_SHOP_ITEM);
                }
            } else {
                shopItem++;
                if (shopItem > 9)
                    shopItem = 9;
                shopRow++;
                if (shopRow > 4) {
                    shopRow = 4;
                    if (shopItem <= 9 && shopScroll > -5)
                        shopScroll--;
                }
            }
        } else {
            shopItem--;
            if (shopItem <= 0) {
                shopItem = 0;
            }
            shopRow--;
            if (shopRow < 0) {
                shopRow = 0;
                if (shopItem >= 0 && shopScroll < 0)
                    shopScroll++;
            }
        }
    }

    void handleShopItemKeys() {
        if (!takeKey(KEY_BIT_FIRE) && !takeKey(KEY_BIT_NUM5) && !takeKey(KEY_BIT_SOFT_LEFT)) {
            if (takeKey(KEY_BIT_SOFT_RIGHT)) {
                setState(SCENE_SHOP);
            }
        } else {
            // An item already owned, or one that costs more than the coins held, is refused, and
            // the shop list returns.
            if (coins < shopPrices[shopItem] || itemOwned[shopItem] != 0) {
                setState(SCENE_SHOP);
                return;
            }
            // A purchase takes the price and marks the item bought but off (1). Buying item 1 also
            // raises ballBonus from 1 to 3, or from 2 to 4. The settings are saved afterwards.
            coins -= shopPrices[shopItem];
            itemOwned[shopItem] = 1;
            if (shopItem == 1) {
                if (ballBonus == 1)
                    ballBonus = 3;
                else if (ballBonus == 2)
                    ballBonus = 4;
            }
            for (int i = 0; i < 4; i++) {
                if (i == shopItem) {
                }
            }
            GameResources.saveSettings();
            setState(SCENE_SHOP);
        }
    }

    public final static void drawClippedImage(int x, int y, int width, int height, int dx, int dy, Graphics g, Image source) {
        // Draws the region of source at (x, y), width by height, at (dx, dy), then restores the
        // full-screen clip. Example: icon k of a strip of 13-pixel icons is drawClippedImage(13 *
        // k, 0, 13, 15, ...).
        g.setClip(dx, dy, width, height);
        g.drawImage(source, dx - x, dy - y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
