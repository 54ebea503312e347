/*
 * Runs a vertical-scrolling shooter on a full-screen canvas. A background thread (run) ticks the
 * current state at up to 25 frames a second: it moves the hero, the 40 hero shots, the 20 enemy
 * slots, the 80 enemy shots and the 10 items, all held in parallel arrays, and then repaints
 * synchronously. paint draws whichever screen the byte state selects. keyPressed and keyReleased
 * change that state, menu indices and movement flags, and the thread reads them on its next tick.
 * loadData loads and frees images in numbered sub-steps, so stage step 1 and step 2 must both
 * finish before state 3 can draw a stage. High scores go to one record store, and the stage and
 * hero choice to another; static helpers give Boss access to the shot pool, the tables and the
 * score.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Extends FullCanvas to draw on the whole screen and implements Runnable for the game thread the
 * constructor starts. All game state lives in instance fields. That thread reads and writes them,
 * and so do the event callbacks paint, keyPressed and keyReleased.
 */
public final class GameCanvas extends FullCanvas implements Runnable
{
	// ── 音乐播放器 ─────────────────────────────────────────────
	/** 背景音乐开关 */
	public static boolean musicEnabled = false;
	/** MIDI 播放器（JSR-135） */
	private Player player;
	private static Player musicPlayer = null;

	/**
	 * Fixed at 240 by 320. Layout values throughout are computed from these two or written as
	 * fixed pixels that assume them. getScreenWidth and getScreenHeight hand them to other
	 * classes.
	 */
	private static short screenWidth = 240, screenHeight = 320;

	/**
	 * Reassigned from each frame's Graphics at the start of paint. Every Sprite draw call made
	 * during that paint is passed this renderer.
	 */
	public static Assets renderer;
	/**
	 * loadStageData sub-step 0 loads hero.anim or hero2.anim into this, chosen by heroType, before
	 * the hero sprite is built from it.
	 */
	private AnimData heroAnim = new AnimData();
	//Player's ship
	Sprite hero;
	//Boss sprites, indexed by boss id - 1
	Sprite[] bossSprites;
	/**
	 * Both pause-menu images are loaded at stage sub-step 4 and drawn only by state 8. The stage
	 * unload sets them back to null.
	 */
	private Image pauseBgImage = null;
	private Image pauseMenuImage = null;
	// record ids of the stored high scores
	private Vector recordIds = new Vector();
	// Score storage
	private int[] scores = new int[5];
	/** 当前得分. */
	private int score = 0;
	/**
	 * Kept so run can call notifyDestroyed once its loop ends.
	 */
	private GameMidlet midlet;
	private Thread gameThread;
	//System random number generator
	private Random random = new Random();
	/**
	 * The boss now being fought, always an entry of bosses. paintStage replaces it with the next
	 * entry when a phase's death animation ends. run, checkHeroCollision and paintStage read it
	 * without a null check, so stage sub-step 2 has to build the bosses before play starts.
	 */
	private Boss boss;
	/**
	 * reset sets this and a loaded save sets it. While it is set, title entry 2 returns straight
	 * to state 3 without reloading. Game over, the final clear and the failure screen clear it.
	 */
	private boolean resumable = false;
	//The game loop runs while this is true
	private boolean running = true;
	private Image skillImage = null;
	// Global frame counter
	private int frameCount = 0;
	/**
	 * Stage-clear timer, set to 100 when the last boss phase dies and decremented once per paint.
	 * While it is below 70 the hero flies upward, faster as it falls.
	 */
	private int countdown = 0;
	//game state keeps track of which screen is currently being displayed or action to be done
	private byte state = 0;
	/**
	 * Per-state step counter, zeroed by setState. State 0 uses it to load on its second frame,
	 * state 1 counts it to 3 before the menu appears, and state 7 steps through its three load
	 * phases with it.
	 */
	private byte subState = 0;

	// 32 等分方向的余弦值（约为 cos×10）
	private final byte[] cosTable = {
		(byte)10,(byte)10,(byte)9,(byte)8,(byte)7,(byte)6,(byte)3,(byte)2,(byte)0,(byte)-2,(byte)-3,(byte)-6,
		(byte)-7,(byte)-8,(byte)-9,(byte)-10,(byte)-10,(byte)-10,(byte)-9,(byte)-8,(byte)-7,(byte)-6,(byte)-3,(byte)-2,
		(byte)0,(byte)2,(byte)3,(byte)6,(byte)7,(byte)8,(byte)9,(byte)10,(byte)10
	};
	// 32 等分方向的负正弦值（约为 -sin×10）
	private final byte[] sinTable = {
		(byte)0,(byte)-2,(byte)-3,(byte)-6,(byte)-7,(byte)-8,(byte)-9,(byte)-10,(byte)-10,(byte)-10,(byte)-9,(byte)-8,
		(byte)-7,(byte)-6,(byte)-3,(byte)-2,(byte)0,(byte)2,(byte)3,(byte)6,(byte)7,(byte)8,(byte)9,(byte)10,
		(byte)10,(byte)10,(byte)9,(byte)8,(byte)7,(byte)6,(byte)3,(byte)2,(byte)0
	};
	//Used in collision detection
	//index 0 is the hero's half-width, index 1 its half-height
	private byte[] heroHalfSize = new byte[]{4, 5};
	/**
	 * gauzeImage is the tile fillTiledBackground repeats behind the stage-clear and pause screens.
	 * The menu unload frees it and stage sub-step 15 loads it again.
	 */
	public static Image titleImage, gauzeImage;
	private static byte[] backgroundCounts = new byte[]{1, 1, 1, 1};
	/**
	 * Holds backgroundCounts[stage - 1] images. paintStage draws only entry 0, stacked twice.
	 */
	private static Image[] backgroundImages;
	/**
	 * Frames for the hero sprite: two images for heroType 0 and a single image for heroType 1.
	 */
	private Image[] heroImages = new Image[2];
	/**
	 * Drawn through a clip whose width is the image width times energy / 100, so the bar shrinks
	 * as energy drops.
	 */
	private static Image energyBarImage = null;
	private Image dialogImage = null;
	/**
	 * Hero shot images by bullet kind: shot1Images for kind 0, shot2Images for kind 1 with frame 1
	 * from weaponLevel 2, and shot3Images for kind 2 with one frame per level up to 3.
	 */
	private static Image[] shot1Images = new Image[1];
	private static Image[] shot2Images = new Image[2];
	private static Image[] shot3Images = new Image[3];
	/**
	 * Side-shot images. Kinds 10 and 11 use entries 0 and 1. Kind 12 uses entry 3, mirrored when
	 * the shot is left of the hero.
	 */
	private static Image[] subShotImages = new Image[4];
	/**
	 * Hit flash drawn where a shot lands, alternating between the two frames every two paints.
	 */
	private static Image[] hitedImages = new Image[2];
	/**
	 * Images for bomb kinds 4 and 5, loaded at sub-steps 8 and 9.
	 */
	private static Image[] sa2Images = new Image[1];
	private static Image[] sa3Images = new Image[1];
	/**
	 * Entry 0 is drawn beside the bomb count in the HUD.
	 */
	private static Image[] bombIconImages = new Image[2];
	/**
	 * Chosen by heroType at sub-step 14 and drawn beside the spare-life count.
	 */
	private static Image lifeIcon;
	private static Image rideImage;
	/**
	 * A strip of ten equal digit cells read by drawNumber. Score, lives, bombs and the leaderboard
	 * all need it loaded.
	 */
	private static Image digitImage;
	private static Image hudPanelImage = null;
	public static Image dangerImage = null;
	/**
	 * Public and static so other classes can read and change it. This class only resets it, in
	 * reset and when the last boss phase dies.
	 */
	public static byte warningTimer = 0;
	private static Image mainMenuImage = null;
	/**
	 * Cleared when the game-over images load and when the last boss phase dies. Other classes
	 * reach it because it is public and static.
	 */
	public static boolean warningDone = false;
	private static Image gameOverImage = null;
	/**
	 * Background drawn at the top centre of the pause menu in state 8.
	 */
	private Image chBgImage = null;
	private Image okImage = null;
	private Image backImage = null;
	/**
	 * Highlights for the pause menu, picked by menuIndex and, for the sound entry, by
	 * musicEnabled.
	 */
	private Image[] pauseItemImages = new Image[5];
	private Image choiceBgImage = null;
	private Image choiceLineImage = null;
	private Image controlBgImage = null;
	/**
	 * Frames for planeSprite. loadMenuData builds the sprite with this array as its frames.
	 */
	private Image[] planeCarImages = new Image[1];
	/**
	 * 0 or 1, changed in state 12 and written by saveRMS. It picks the hero images and animation,
	 * the skill picture, the life icon, the loading-screen plane path and, through reset, the
	 * starting weaponType.
	 */
	private byte heroType = 0;
	private Image[] choiceSmallImages = new Image[2];
	/**
	 * One small image per hero. The car sprites are built on these, and paintPanel draws the other
	 * hero's image as the right-hand portrait.
	 */
	private Image[][] choiceHeroImages = new Image[2][1];
	private Image[] heroIconImages = new Image[2];
	/**
	 * One animated car per hero on the choice screen. releaseImages nulls both after a story, and
	 * stage sub-step 5 rebuilds them.
	 */
	private Sprite[] carSprites = new Sprite[2];
	private AnimData[] carAnims = new AnimData[2];
	private AnimData planeAnim = new AnimData();
	/**
	 * Moved by paint itself on the loading and choice screens: paint writes its x and y directly
	 * before each draw.
	 */
	private Sprite planeSprite = new Sprite();
	//Counts ticks while an entry of specialActive is set
	private int specialTimer = 0;
	/**
	 * One flag per bomb kind, set at index weaponType when key '0' fires. run clears entry 0 and
	 * entry 1 by specialTimer. paintStage recomputes entry 2 each frame from whether any kind 3, 4
	 * or 5 bullet is active.
	 */
	private boolean[] specialActive = new boolean[]{false, false, false};
	//Step the hero moves per tick
	private int heroSpeed = 3;
	/**
	 * Cleared by loseLife when the last life goes. It stops movement, drawing of the hero and its
	 * shots, pickups and all collision tests.
	 */
	private boolean heroAlive = true;
	//While above 0, the hero can't move
	private int freezeTimer = 0;
	//While above 0, hits cost no energy
	private int invincibleTimer = 0;
	/**
	 * Counts frames inside one load phase of state 7 and is passed to loadData as the sub-step. It
	 * restarts at -1, so the first frame of each phase passes 0.
	 */
	private int loadTick = 0;
	/**
	 * Starts at 3. loseLife takes one each time energy runs out, and addScore adds one per
	 * milestone reached.
	 */
	private int lives = 3;
	/** 当前弹药量. */
	private int bombs = 3;
	/** 当前能量值. */
	private int energy = 100;
	/**
	 * While true, run skips all movement and paintStage draws story panels instead of play.
	 * resetLevel sets it, and the '5' key clears it after the stage's last story step.
	 */
	private boolean storyShowing = false;
	//Determines which paterns of bullet to fire
	private int weaponType = 1;
	//Determines which paterns of bullet to fire
	private int weaponLevel = 1;

	// ── 子弹池 ─────────────────────────────────────────────────
	/**
	 * Player shot pool of MAX_BULLETS entries; bulletX and bulletY hold tenths of a pixel, so they
	 * are divided by 10 before drawing or hit tests.
	 */
	private boolean[] bulletActive = new boolean[40];
	/**
	 * 0 to 2 are the main shots, 3 to 5 the bomb shots and 10 to 12 the side shots. paintStage
	 * picks the image, the damage and whether a hit removes the shot by this value.
	 */
	private int[] bulletKind = new int[40];
	private int[] bulletX = new int[40];
	private int[] bulletY = new int[40];
	/**
	 * Per-frame steps in tenths of a pixel. run also subtracts from bulletDY every frame for kinds
	 * 4, 5 and 10 to 12, so those shots speed up as they rise.
	 */
	private int[] bulletDX = new int[40];
	private int[] bulletDY = new int[40];

	/**
	 * Frames left before the next main volley. It may go below zero, and a volley fires on the
	 * first tick it does.
	 */
	private int fireCooldown;
	/**
	 * Counts down to 0, fires a side pair and is set again, to 10 or 5 frames. It only moves while
	 * weaponLevel is 2 or more.
	 */
	private int sideShotCooldown;
	/**
	 * Advances by scrollSpeed each play tick. paintStage scrolls the background with it, and run
	 * reads the next script entry when it is 1 more than a multiple of 30.
	 */
	private int scrollOffset;
	/**
	 * Boss sets this through setScrollSpeed. Enemy types 10, 50 and 52 derive their fall speed
	 * from it, so changing it changes both the scroll and those speeds.
	 */
	private int scrollSpeed = 1;
	/**
	 * Held-key flags set by keyPressed and cleared by keyReleased or resetFlags. run moves the
	 * hero by heroSpeed for each one that is set.
	 */
	private boolean moveUp = false;
	private boolean moveDown = false;
	private boolean moveLeft = false;
	private boolean moveRight = false;
	// strip of five animation frames
	private static Image bombEnemyImage = null;
	/**
	 * Indexed as [type][slot]: enemyType[slot] picks the row, so every type stored in
	 * enemyType must stay below 60.
	 */
	private Sprite[][] enemySprites = new Sprite[60][20];
	/**
	 * Indexed [type][frame]. loadData step 2 fills the rows the current stage uses, and spawnEnemy
	 * reads frame 0 of a type's row for its size, so that row must be loaded before the type
	 * spawns.
	 */
	private static Image[][] enemyImages = new Image[60][6];

	// ── 敌机池 ─────────────────────────────────────────────────
	/**
	 * Twenty enemy slots; all arrays from here to enemyFiring are indexed by the same slot number.
	 */
	private boolean enemyActive[] = new boolean[20];
	/**
	 * Selects both the movement rule in updateEnemies and the firing rule in run, and it also
	 * picks the sprite row.
	 */
	private int enemyType[] = new int[20];
	private int enemyX[] = new int[20];
	private int enemyY[] = new int[20];
	/**
	 * Per-type progress number. updateEnemies advances it, and run fires on particular values, so
	 * the same number means different things for different types.
	 */
	private int enemyState[] = new int[20];
	/**
	 * Horizontal and vertical steps added to the position every tick. A state that does not set
	 * them keeps the previous step.
	 */
	private int enemyDx[] = new int[20];
	private int enemyDy[] = new int[20];
	/**
	 * Frame-0 image size taken at spawn. Only the bomb hit tests in paintStage read width and
	 * height.
	 */
	private int enemyWidth[] = new int[20];
	private int enemyHeight[] = new int[20];
	/**
	 * Hit points from enemyHpTable at spawn. A hit on an enemy at zero or below kills it, so an
	 * enemy survives the hit that takes it below zero.
	 */
	private int enemyHp[] = new int[20];
	/**
	 * The starting hit points, kept so killEnemy can award ten times them.
	 */
	private int enemyMaxHp[] = new int[20];
	/**
	 * Item type dropped on death. Values 0 to 3 spawn an item, and 99, the default, spawns none.
	 */
	private int enemyDrop[] = new int[20];
	/**
	 * Explosion frame after a kill, starting at 0 and raised by one per paint until 18. spawnEnemy
	 * sets it to 99 and only reuses a slot at 18 or above, so a slot stays taken until its
	 * explosion has finished.
	 */
	private int enemyExplosion[] = new int[20];
	/**
	 * Per-enemy frame counter, zeroed at spawn. Types 13 and 20 advance it in run.
	 */
	private int enemyTick[] = new int[20];
	/**
	 * Set when a shot damages the enemy and cleared the next time paintStage draws it, so it marks
	 * hits for a single frame.
	 */
	private boolean enemyHit[] = new boolean[20];
	/**
	 * Set by addShot whenever this slot fires, and cleared on each draw. Type 52 also has it set
	 * by updateEnemies and then fires every tick while it stays set.
	 */
	private boolean enemyFiring[] = new boolean[20];

	/**
	 * Rows are enemy shot types 0 to 4. Rows 0 to 3 use frame 0 only, and row 4 cycles through
	 * four frames.
	 */
	private Image[][] shotImages = new Image[5][4];

	// ── 敌方子弹池 ─────────────────────────────────────────────
	private boolean shotActive[] = new boolean[80];
	/**
	 * Rows of shotSizes and shotImages, so it must be 0 to 4. Type 3 bursts when its timer runs
	 * out, and type 4 follows the boss and survives hits.
	 */
	private int shotType[] = new int[80];
	private int shotX[] = new int[80];
	private int shotY[] = new int[80];
	private int shotDx[] = new int[80];
	private int shotDy[] = new int[80];
	/**
	 * Decremented every tick. Type 3 starts at 10 and bursts once it goes below 0; other types
	 * start at 0.
	 */
	private int shotTimer[] = new int[80];
	/**
	 * Scratch pair that velocityFor fills inside firePattern. Other classes also swap it through
	 * setVelocity and getVelocity.
	 */
	private int velocity[] = new int[2];

	/**
	 * Two frames per item type, switched every five paints.
	 */
	private static Image[][] itemImages = new Image[4][2];

	/**
	 * Ten item slots; all the item arrays are indexed by the same slot. spawnItem fills them from
	 * slot 9 down.
	 */
	private boolean itemActive[] = new boolean[10];
	private int itemType[] = new int[10];
	private int itemX[] = new int[10];
	private int itemY[] = new int[10];
	private int itemDx[] = new int[10];
	private int itemDy[] = new int[10];
	/**
	 * Ticks left before the item stops bouncing off the edges and is allowed to drift away.
	 */
	private int itemLife[] = new int[10];

	/**
	 * Counts title-screen paints. Any title key press resets it to 0.
	 */
	private int elapsed = 0;
	private int finalExplosionRadius = 0;
	//stage of the game, determines which script to load.
	private byte stage = 1;
	/**
	 * False after reset until the first script check loads the stage's script. isScriptLoaded
	 * exposes it to other classes.
	 */
	private boolean scriptLoaded = false;
	/**
	 * One entry is read every 30 scroll ticks. 0 spawns nothing and other values pick a wave in
	 * run. The check after the last entry starts the boss phase.
	 */
	private int[] stageScript = null;
	//Set when the boss phase begins
	private boolean bossPhase = false;
	/**
	 * Counts paints after the last life is lost. At 100 it sends the game back to the title.
	 */
	private int gameOverTimer = 0;
	/**
	 * Set when the last boss phase's death animation ends. paintStage then runs the exit countdown
	 * and stops drawing hero shots.
	 */
	private boolean stageClear = false;
	/**
	 * A strip of frames 95 pixels wide. drawClouds clips each cloud to one frame.
	 */
	private Image cloudImage;
	/**
	 * Slot i of each cloud array describes one cloud, 10 in all.
	 */
	private int[] cloudFrame = new int[10];
	private int[] cloudX = new int[10];
	private int[] cloudY = new int[10];
	private int[] cloudDx = new int[10];
	private int[] cloudDy = new int[10];
	private int fadeLevel = 0;
	private int fadeTimer = 0;

	// 资源文件读取类
	private ResourceLoader configReader;
	/**
	 * Comes from configReader.readText and must not be null, because wrapText reads its length.
	 */
	private String aboutText;
	private String helpText;
	/**
	 * Face 0, style 0 and size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. Its height sets
	 * lineHeight and the rows of the soft-key labels.
	 */
	private Font smallFont = Font.getFont(0, 0, 8);/* 小字体 */
	private int lineHeight = smallFont.getHeight() + 1;/* 绘制行高 */
	/* 最近一次换行处理得到的行数 */
	private static int wrapLines;
	/**
	 * Built once in the constructor by wrapping to 25 pixels less than the screen width.
	 */
	private String[] aboutLines;
	private String[] helpLines;
	/**
	 * Drawn either side of the selected title menu row.
	 */
	private Image arrowLeftImage, arrowRightImage;
	/**
	 * The state that was active when state 16 opened. The right soft key in state 16 returns to
	 * play only if this is 3.
	 */
	private int pausedState;
	/**
	 * Index into bosses of the current boss. paintStage raises it when a phase dies.
	 */
	private byte bossIndex = 0;
	/**
	 * Boss ids per stage, fought in order. Stages 1 to 3 have one boss each, and stage 4 fights
	 * ids 1, 2 and 3 in turn.
	 */
	private byte[][] stageBossIds = {{1}, {2}, {3}, {1, 2, 3}};
	private Boss[] bosses;
	/**
	 * Only its length is read, as the wrap for the pause menu index, so it fixes that menu at four
	 * entries.
	 */
	private String[] menuItems = { "回到游戏", "声音", "回主菜单", "退出游戏" };
	private boolean continuing;
	/**
	 * Horizontal offset of the scrolling line images on the hero choice screen. It wraps to 0
	 * after the image width.
	 */
	private int scrollX;
	/**
	 * Phase of the intro animation in state 100. The intro accepts a key only once this reaches 9.
	 */
	private int introStep;

	private Image doorImage1;
	private Image doorImage2;
	private Image introImageA;
	private Image introImageB;
	private Image introImageC;
	private Image introImageD;
	private Image introImageE;
	private Image introImageF;
	private Image introImageG;
	private Image introImageH;
	private Image introImageI;
	private Image introImageJ;
	private Image introImageK;
	private Image introImageL;
	private Image introImageM;
	private Image introImageN;
	private Image introImageO;
	private Image introImageP;
	private Image introImageQ;
	private Image introImageR;
	private Image introImageS;
	private Image introImageT;

	/**
	 * Frame counter shared by several intro phases, each of which sets it back to 0 when it ends.
	 */
	private int introTimer;
	private int introTopY;
	private int introBottomY;
	private int layerY1;
	private int layerY2;
	private int layerY3;
	private int sceneX;
	private int lineGap;
	private int doorY1;
	private int doorY2;
	private int titleX;
	private int animTick;
	private boolean blink;
	/**
	 * A selection index: a row 0..9 of mainMenuImage on the title screen, and 0..3 in state 8.
	 */
	private int menuIndex;
	/**
	 * The figure that drives the loading-screen box animation: loadProgress % 6 picks which side
	 * is drawn. It is capped at 30.
	 */
	private int loadProgress;
	//Position in the stage script
	private int scriptIndex;
	private Image loadingImage;
	/**
	 * Vertical offset of the help and about text. It is a multiple of textLineHeight from -7 lines
	 * up to 0.
	 */
	private int textScroll;
	/**
	 * paintStage sets it to 11 or 14 for stages 2 and 3, so that storyStep + storyOffset matches
	 * its panel tests.
	 */
	private int storyOffset;
	/**
	 * Half-height of the black band in state 6. It grows 4 pixels per paint up to half the screen.
	 */
	private int bandHeight;
	private int blinkPeriod;
	private int blinkStep;
	/**
	 * Index of the next score milestone that grants a life. addScore sets it back to 0 when the
	 * score is below the first milestone.
	 */
	private byte milestoneIndex;
	private final int[] milestones = new int[]{
		 200000, 800000, 1000000
	};
	private int bonusScore;
	/**
	 * Indexed by enemy type minus 10: entry 0 is type 10's hit points, and entry 30 is type 40's,
	 * which is 1.
	 */
	private short[] enemyHpTable;
	/**
	 * Progress of the pattern 8 sweep. It persists across calls, so each call fires the next shot
	 * of the sweep.
	 */
	private int sweepCount;
	/**
	 * Half-width and half-height of each enemy shot type, added to the hero's half-size in the hit
	 * test. Type 4 is 50 wide.
	 */
	private byte[][] shotSizes;
	/**
	 * Four item drift steps. spawnItem uses each one as given or negated, which gives eight
	 * directions.
	 */
	private byte[][] directionTable;
	/**
	 * Sentinels compared with softKey. keyPressed copies one of them into softKey for a soft key,
	 * and keyReleased writes 9999, which matches neither.
	 */
	private int leftSoftKey;
	private int rightSoftKey;
	private int softKey;
	/**
	 * Counts presses of key '1' over the whole session. Only the first three grant the invincible
	 * skill.
	 */
	private int skillCount;
	/**
	 * Set when the about screen is opened from the pause menu, so the right soft key there returns
	 * to state 8.
	 */
	private boolean fromPauseMenu;

	// 系统字体及其单字宽度、行高（宽度取不到时按 "qn" 估算）
	private static Font systemFont;
	private static int textCharWidth = (systemFont = Font.getFont(0, 0, 0)).charWidth('\u4e2d') <= 0
			? systemFont.stringWidth("qn") : systemFont.charWidth('\u4e2d');
	private static int textLineHeight = systemFont.getHeight() <= 0 ? textCharWidth + 2 : systemFont.getHeight();

	/**
	 * Lines of /pop.txt, read at stage sub-step 2. paintPanel picks one line per story step.
	 */
	private String[] storyLines;
	/**
	 * Current story step, starting at 1. The '5' key advances it and paintPanel turns it into a
	 * line of storyLines.
	 */
	private int storyStep;
	/**
	 * Set when hero 0 is chosen. The next loading-screen paint fills the screen white once and
	 * clears it.
	 */
	private boolean whiteFlash;
	/**
	 * Set by key '1' for the first three presses. While it is set and invincibleTimer is positive,
	 * paintHero draws the skill image over the hero.
	 */
	private boolean skillActive;

	/** 用于数组的最大个数. */
	public static final int MAX_ENEMIES = 20;


	public static final int MAX_ITEMS = 10;

    private static final int MAX_BULLETS = 40;

    private static final int MAX_SHOTS = 80;

	/** 启动背景音乐 */
	private void startMusic()
	{
		// Called on every paint of states 1, 3 and 12, so start is sent to a player that is
		// already playing. Any exception is caught, including the one from a player that was never
		// created.
		if (!musicEnabled) { return; }
		try { player.start(); } catch (Exception e) { }
	}

	/** 停止背景音乐 */
	private void stopMusic()
	{
		// Called from hideNotify and from the paints of states 8 and 16. Failures are ignored,
		// like those of startMusic.
		try { player.stop(); } catch (Exception e) { }
	}

	/** 切换背景音乐开/关 */
	private void toggleMusic()
	{
		// Turning music on only sets the flag. The next paint of a state that calls startMusic
		// begins playback.
		musicEnabled = !musicEnabled;
		if (!musicEnabled) { stopMusic(); }
	}

	/** 按字体宽度把文本折成不超过 maxWidth 的多行，遇到 '\n' 强制换行 */
	private static String[] wrapText(String text, int maxWidth, Font font, char separator)
	{
		// wrapLines counts the lines produced, including empty lines for a leading '\n', and is
		// kept in a static field after the call.
		wrapLines = 0;
		Vector lines = new Vector();
		int start = 0;
		int length = text.length();
		while (start < length)
		{
			wrapLines++;
			if (text.charAt(start) == '\n')
			{
				lines.addElement("");
				start++;
				continue;
			}
			boolean broken = false;
			// The candidate line grows one character at a time. It ends before a '\n', which is
			// consumed, or before the character that would exceed maxWidth. count starts at 1, so
			// every line keeps at least one character and start always advances, even when a
			// single character is wider than maxWidth.
			for (int count = 1; start + count < length; count++)
			{
				if (text.charAt(start + count) == '\n')
				{
					lines.addElement(text.substring(start, start + count));
					start += count + 1;
					broken = true;
					break;
				}
				// charsWidth measures start to start + count inclusive. When that is too wide, the
				// line keeps only count characters and the measured last one begins the next line.
				// For example, if "abcd" fits and "abcde" does not, the line is "abcd".
				if (font.charsWidth(text.toCharArray(), start, count + 1) > maxWidth)
				{
					lines.addElement(text.substring(start, start + count));
					start += count;
					broken = true;
					break;
				}
			}
			// No cut was found before the end, so the rest of the text fits and becomes the last
			// line.
			if (!broken)
			{
				lines.addElement(text.substring(start));
				break;
			}
		}
		int size = lines.size();
		String[] result = new String[size];
		for (int index = 0; index < size; index++)
		{
			result[index] = (String) lines.elementAt(index);
		}
		return result;
	}

	/**
	 * GameCanvas类构造函数
	 */
	public GameCanvas(GameMidlet midlet)
	{
		short[][] stageOffsets = {{-1, -1}, {27, 27}, {27, 27}, {27, 27}};
		// The intro positions are set up here. introTopY, layerY1, animTick and sceneX start at 0
		// from their defaults.
		scrollX = 0;
		// With a 240x320 screen this gives introBottomY 160, layerY2 270, layerY3 300 and lineGap 32. The
		// slide runs from -160 to 480, starting at x 240.
		introBottomY = screenHeight - 160;
		layerY2 = screenHeight - 50;
		layerY3 = screenHeight - 20;
		lineGap = screenHeight / 10;
		doorY1 = -160;
		doorY2 = screenHeight + 160;
		titleX = screenWidth;
		animTick = 0;
		menuIndex = 0;
		short[][] pathOffsets = {{-138, 0, 0, 0, 4, 0, -4, 0, -138, 0}, {52, -64, 52, 0, 0, 4, 0, -4, 52, -64},
				{176, 28, 133, 28, -4, 0, 4, 0, 176, 28}, {0, 208, 0, 37, 0, -4, 0, 4, 0, 208}};
		loadProgress = 0;
		scriptIndex = -1;
		textScroll = 0;
		storyOffset = 15;
		bandHeight = 0;
		blinkPeriod = 8;
		blinkStep = 1;
		short[][] iconSizes = {{41, 20}, {50, 9}, {18, 14}, {15, 25}};
		milestoneIndex = 0;
		enemyHpTable = new short[]{6, 1500, 5, 6, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 21, 22, 23, 24, 25, 26,
				27, 28, 500, 1, 6, 6, 6, 6, 6, 100, 3, 1, 2, 6, 6, 100, 3, 4, 5, 6, 7, 8, 9};
		sweepCount = 0;
		shotSizes = new byte[][]{{2, 2}, {2, 2}, {3, 3}, {3, 3}, {50, 4}};
		directionTable = new byte[][]{{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
		// Soft-key sentinels. keyPressed stores the left or right value in softKey, keyReleased
		// stores 9999, and the start value 12345 matches neither.
		leftSoftKey = -12345;
		rightSoftKey = -54321;
		softKey = 12345;
		skillCount = 0;
		storyStep = 1;
		whiteFlash = false;
		skillActive = false;
		try
		{
			// A failed load prints the trace and leaves the arrow null. The constructor goes on
			// regardless.
			arrowLeftImage = Image.createImage("/myarrow1.png");
			arrowRightImage = Image.createImage("/myarrow2.png");
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		this.midlet = midlet;
		// 初始化资源加载器
		configReader = new ResourceLoader("/qy","n73");
		// 读取资源中的说明文本
		aboutText = configReader.readText();
		// 构造游戏的"帮助"信息字符串
		helpText = "-游戏帮助-\n" +
				   "2键或上键：控制飞机向上飞行\n" +
				   "8键或下键：控制飞机向下飞行\n" +
				   "4键或左键：控制飞机向左飞行\n" +
				   "6键或右键：控制飞机向右飞行\n" +
				   "0键：使用炸弹\n" +
				   "左软键：调出系统菜单\n" +
				   "右软键：调出暂停菜单\n" +
				   "1键：使用无敌技能（可以使用3次）";

		// 将说明文本按屏幕宽度折行
		aboutLines = wrapText(aboutText, screenWidth - 25, smallFont, '\n');
		// 将"帮助"信息依行分割，同样适配屏幕宽度
		helpLines = wrapText(helpText, screenWidth - 25, smallFont, '\n');

		// Prepares the looping MIDI player once. If any step fails, the catch leaves player as far
		// as it got, and startMusic and stopMusic absorb the errors that follow.
		try
		{// 创建Player对象，指定其媒体文件
			player = Manager.createPlayer(getClass().getResourceAsStream("/0.mid"), "audio/midi");
			// 进入准备阶段
			player.realize();
			// 预先载入内容
			player.prefetch();
			// 设置播放次数为无穷大
			player.setLoopCount(-1);
		}
		catch(Exception ex)
		{
		}

		// State 0 is the loading screen. Its second painted frame loads the menu images and
		// switches to state 1.
		setState((byte)0);
		// The thread starts before loadRecords runs, so the first frames may paint while the score
		// table is still being read. Neither state 0 nor state 1 reads scores.
		gameThread = new Thread(this);
		gameThread.start();
		loadRecords();
	}

	/**
	 * Every state change restarts subState at 0. Some callers then set subState to 3 so the title
	 * skips its warm-up frames. A few key branches write state directly and leave subState as it
	 * was.
	 */
	private void setState(byte state)
	{
		this.state = state;
		this.subState = 0;
	}


    /*
        main game loop: runs at up to 25 fps, updates state, moves the hero,
        fires bullet patterns from the stage script, ticks enemies/shots/bullets,
        and finally repaints the current frame
    */
    public final void run() {
		//Frame rate 
        long delta, time1 = 0, time2 = 0, time3 = 0, 
			 fpsTime = 40; //1000/25	

		while (running) { 		
            //Time at which we call update()
            time1 = System.currentTimeMillis();
            //Pass control to another thread.
			Thread.yield();
            // Only state 3 has per-tick game logic here. Every other state is driven by paint and
            // by key events, and this loop only repaints them.
            switch (state) {
				case 3:

					// scrollOffset grows by scrollSpeed each frame, so with scrollSpeed at 1 the
					// script check below runs once every 30 frames (1.2 s at 25 fps); other steps
					// reach the remainder 1 on a different rhythm or not at all.
					scrollOffset += scrollSpeed;
					// Clouds exist only in stages 1 and 2; drawClouds applies the same stage test.
					if (stage < 3) {
						for (int i = 0; i < cloudFrame.length; i++) {
							// A cloud is recycled only once it is 40 px past the bottom edge; i
							// & 3 cycles 0 to 3 over the 10 slots.
							if (cloudY[i] >= screenHeight + 40) {
								cloudFrame[i] = i & 3;
								// Math.abs of nextInt() % screenWidth gives x from 0 to 239. The
								// new y runs from -10 to -109, just above the top edge.
								cloudX[i] = Math.abs(random.nextInt() % screenWidth);
								cloudY[i] = -Math.abs(random.nextInt() % 100) - 10;
							} else {
								// Clouds fall 4 pixels per tick here. drawClouds also adds their
								// own cloudDx and cloudDy drift every paint.
								cloudY[i] += 4;
							}
						}
					}
					// Once storyShowing is set nothing moves, but frames are still painted.
					if (!storyShowing) {
                        int j;
						//Move player
						
						if (heroAlive && freezeTimer <= 0) {
							// The step is heroSpeed pixels per frame. moveUp, moveDown, moveLeft
							// and moveRight move up, down, left and right, keeping the hero 10 px
							// from top and bottom and 7 px from the sides. The bound is tested
							// before stepping, so the hero can pass it by less than one step for a
							// frame before being snapped back.
							if (moveUp) {
								//If not at top, keeping going up
								if (hero.y <= 10) {
									hero.y = 10;
								} else {
									hero.y -= heroSpeed;
								}
							}
							if (moveDown) {
							   //If not at bottom, keeping going down
								if (hero.y >= screenHeight - 10) {
									hero.y = screenHeight - 10;
								} else {
									hero.y += heroSpeed;
								}
							}
							if (moveLeft) {
								  //If player is at left edge
								if (hero.x <= 7) {
									hero.x = 7;
								} else {
									hero.x -= heroSpeed;
								}
							}
							if (moveRight) {
								//If player is at right edge
								if (hero.x >= screenWidth - 7) 
									hero.x = screenWidth - 7;
								 else 
									hero.x += heroSpeed;
							}
						}
						// The countdowns run after movement, so a freezeTimer of n blocks exactly n
						// frames.
						if (freezeTimer > 0) {
							--freezeTimer;
						}
						if (invincibleTimer > 0) {
							--invincibleTimer;
						}
						// After a reset to n the next volley comes n + 1 frames later, e.g. 3
						// gives one every 4th frame. For a theme or weaponLevel with no case
						// nothing fires and fireCooldown keeps falling.
						--fireCooldown;
						//If player to shoot
						if (fireCooldown < 0) {
							// weaponType chooses the shot shape and weaponLevel, from 1 to 4, its
							// density. addBullet takes kind, dx and dy in tenths of a pixel per
							// frame, then the spawn pixel. For example, type 1 at level 1 fires
							// one kind 2 shot rising 10 pixels per frame on every sixth frame.
							switch (weaponType) {
								case 0:
									// Theme 0 fans out kind 0 shots. Level 1 fires two shots
									// drifting 1 pixel per frame sideways; level 4 fires five
									// shots, now every third frame.
									switch (weaponLevel) {
										case 1:
											addBullet(0, -10, -90, hero.x - 5, (hero.y - 10));
											addBullet(0, 10, -90, hero.x + 5, (hero.y - 10));
											fireCooldown = 3;
											break;
										case 2:
											addBullet(0, -15, -100, hero.x - 5, (hero.y - 10));
											addBullet(0, 0, -100, hero.x, (hero.y - 10));
											addBullet(0, 15, -100, hero.x + 5, (hero.y - 10));
											fireCooldown = 3;
											break;
										case 3:
											addBullet(0, -20, -100, hero.x - 10, (hero.y - 8));
											addBullet(0, -5, -110, hero.x - 5, (hero.y - 10));
											addBullet(0, 5, -110, hero.x + 5, (hero.y - 10));
											addBullet(0, 20, -100, hero.x + 10, (hero.y - 8));
											fireCooldown = 3;
											break;
										case 4:
											addBullet(0, 0, -120, hero.x, (hero.y - 10));
											addBullet(0, -15, -120, hero.x - 7, (hero.y - 8));
											addBullet(0, 15, -120, hero.x + 7, (hero.y - 8));
											addBullet(0, -25, -110, hero.x - 14, (hero.y - 6));
											addBullet(0, 25, -110, hero.x + 14, (hero.y - 6));
											fireCooldown = 2;
											break;
									}
									break;
								case 1:
									// Theme 1 fires a single kind 2 shot straight up at 10 pixels
									// per frame. Its level only shortens the wait, from every
									// sixth frame at level 1 to every third at level 4.
									switch (weaponLevel) {
										case 1:
											addBullet(2, 0, -100, hero.x, (hero.y - 10));
											fireCooldown = 5;
											break;
										case 2:
											addBullet(2, 0, -100, hero.x, (hero.y - 10));
											fireCooldown = 4;
											break;
										case 3:
											addBullet(2, 0, -100, hero.x, (hero.y - 10));
											fireCooldown = 3;
											break;
										case 4:
											addBullet(2, 0, -100, hero.x, (hero.y - 10));
											fireCooldown = 2;
											break;
									}
									break;
								case 2:
									// Theme 2 fires parallel kind 1 shots from 19 pixels above the
									// hero, two at level 1 and up to seven at level 4.
									switch (weaponLevel) {
										case 1:
											addBullet(1, 0, -110, (hero.x - 5), (hero.y - 19));
											addBullet(1, 0, -110, (hero.x + 5), (hero.y - 19));
											fireCooldown = 3;
											break;
										case 2:
											addBullet(1, 0, -120, (hero.x - 5), (hero.y - 19));
											addBullet(1, 0, -120, (hero.x + 5), (hero.y - 19));
											addBullet(1, 0, -110, (hero.x - 8), (hero.y - 19));
											addBullet(1, 0, -110, (hero.x + 8), (hero.y - 19));
											fireCooldown = 3;
											break;
										case 3:
											addBullet(1, 0, -120, (hero.x), (hero.y - 19));
											addBullet(1, 0, -120, (hero.x - 3), (hero.y - 17));
											addBullet(1, 0, -120, (hero.x + 3), (hero.y - 17));
											addBullet(1, 0, -110, (hero.x - 6), (hero.y - 14));
											addBullet(1, 0, -110, (hero.x + 6), (hero.y - 14));
											fireCooldown = 3;
											break;
										case 4:
											addBullet(1, 0, -130, (hero.x), (hero.y - 19));
											addBullet(1, 0, -130, (hero.x - 3), (hero.y - 17));
											addBullet(1, 0, -130, (hero.x + 3), (hero.y - 17));
											addBullet(1, 0, -115, (hero.x - 6), (hero.y - 14));
											addBullet(1, 0, -115, (hero.x + 6), (hero.y - 14));
											addBullet(1, 0, -115, (hero.x - 9), (hero.y - 11));
											addBullet(1, 0, -115, (hero.x + 9), (hero.y - 11));
											fireCooldown = 2;
											break;
									}
									break;
								default:
									break;
							}
						}
						//Side shots when weaponLevel is 2 or more
						if (weaponLevel >= 2) {
							if (sideShotCooldown > 0) {
								--sideShotCooldown;
							}
							if (sideShotCooldown == 0) {
								// Side pairs by theme. Kinds 10 and 11 start at 3 pixels per frame
								// upward, and kind 12 starts at 5 pixels per frame sideways. All
								// three gain 0.2 pixels per frame of upward speed every frame in
								// the update below.
								switch (weaponType) {
									case 0:
										addBullet(10, 0, -30, hero.x - 10, hero.y);
										addBullet(10, 0, -30, hero.x + 10, hero.y);
										sideShotCooldown = 10;
										break;
									case 1:
										addBullet(11, -10, -30, hero.x - 10, hero.y);
										addBullet(11, 10, -30, hero.x + 10, hero.y);
										sideShotCooldown = 10;
										break;
									case 2:
										addBullet(12, -50, -20, hero.x - 20, (hero.y -  6));
										addBullet(12, 50, -20, hero.x + 20, (hero.y -  6));
										sideShotCooldown = 5;
										break;
								}
							}
						}
						// to update bullets
						for (int i = 39; i >= 0; --i) {
							if (bulletActive[i]) {
								if (bulletKind[i] == 10 || bulletKind[i] == 11 || bulletKind[i] == 12) {
									bulletDY[i] -= 2;
								}
								if (bulletKind[i] == 5 || bulletKind[i] == 4) {
									// The bomb columns accelerate at different rates by slot: the
									// added amount is i % 5, or 1 when that is 0. A kind 4 shot in
									// slot 7 therefore gains 2 tenths per frame.
									bulletDY[i] -= (i % 5 == 0) ? 1 : i % 5;
								}
								//Move the bullet in x-axis
								bulletX[i] += bulletDX[i];
								//Move the bullet in y-axis
								bulletY[i] += bulletDY[i];
							}
						}
						// handle the first set entry of specialActive
						j = 0;
						while (j < specialActive.length) {
							if (!specialActive[j]) {
								++j;
								continue;
							}
							
							// set all items inactive
							for (int k = 0; k < shotActive.length; ++k) {
								shotActive[k] = false;
							}
							
							// specialTimer is shared and not reset here: entry 0 clears once it
							// reaches 70, entry 1 at 89, and nothing here clears entry 2.
							switch (j) {
								case 0:
									if (specialTimer >= 70) {
										specialActive[0] = false;
									}
									break;
								case 1:
									if (specialTimer >= 89) {
										specialActive[1] = false;
									}
									break;
							}
							// specialTimer advances only on ticks with a set entry. The break
							// means one entry is handled per tick, the lowest one set.
							++specialTimer;
							break;
						}
                        //Boss phase
						if (bossPhase && this.boss.active) {
							//If boss animating
							if (bossSprites[this.boss.bossId - 1].getPhase() == 1) {
								//Animation done
								if (bossSprites[this.boss.bossId - 1]
										.isFinished()) {
									//Switch boss animation
									bossSprites[this.boss.bossId - 1]
											.setAnimation(0, false, true);
									// boss moves to the middle
									this.boss.posY = ((int) screenHeight >> 1);
									// bossSprites is indexed by bossId - 1, so bossId must be 1 or
									// more. Once the phase-1 animation ends, the boss sits at half
									// the screen height, 160 with 320, and the sprite copy is kept
									// equal to it.
									bossSprites[this.boss.bossId - 1].y = (int) this.boss.posY;
								}
							} else {
								//Update movement
								Boss.update(this.boss);
								// Shots start only once boss.ready is set. Until then the boss
								// only moves.
								if (this.boss.ready) {
									//Shoot bullets
									Boss.fire(this.boss);
								}
							}
						}
                        // 讀取關卡資料
						if (scrollOffset % 30 == 1) {
							// The first check after reset only loads the script. Entries are read
							// from the next check on, one every 30 ticks at scrollSpeed 1.
							if (!scriptLoaded) {
								switch (stage) {
									case 1:
										stageScript = new int[]{0,0,46,0,45,0,44,0,46,0,42,0,44,0,0,40,42,0,45,0,44,0,40,42,0,40,0,45,0,45,0,44,0,44,0,46,0,45,0,40,0,42,0,0,42,0,45,0,44,0,40,42,0,40,0,45,0,45,0,44,0,44,0,0,16,0,0,12,0,12,0,0,18,0,0,0,13,0,0,12,0,0,16,0,0,11,0,0,0,16,0,16,0,12,0,0,44,0,44,0,40,42,0,40,0,0,0};
										break;
									case 2:
										stageScript = new int[]{0,0,16,0,12,0,0,44,0,0,0,16,0,0,12,0,12,0,0,18,0,0,0,13,0,0,12,0,0,16,0,0,11,0,0,0,16,0,0,44,0,40,42,0,40,0,45,0,45,0,44,0,44,0,46,0,45,0,40,0,42,0,0,42,0,45,0,44,0,40,42,0,40,0,45,0,45,0,44,0,44,0,0,0,11,0,16,0,0,45,0,44,0,40,0,12,0,0,12,0,0,0,16,0,0,0};
										break;
									case 3:
										stageScript = new int[]{0,52,0,52,0,50,51,0,51,0,0,50,0,58,50,0,0,0,50,0,0,51,51,0,50,0,51,0,51,50,0,50,0,0,0,50,0,50,0,51,0,51,58,0,51,0,0,59,50,58,0,59,0,0,51,0,0,51,0,0,50,0,51,0,59,0,51,0,58,0,0,58,0,51,0,59,0,58,0,0,0,51,0,52,0,51,0,50,0,0,0,59,0,0,50,52,50,0,51,0,0,53,0,52,0,51,0,0,50,0,0,51,0,52,58,0,0,0,0,0};
										break;
									case 4:
										stageScript = new int[]{0,0,70,70,0,70,70,0,0,70,0,70,0,70,0,0};
										break;
								}
								scriptLoaded = true;
								scriptIndex = 0;
							} else {
								//Script not finished yet
								if (scriptIndex < this.stageScript.length) {
									// spawn enemies
                                    int value = this.stageScript[scriptIndex++];
									// scriptIndex has already moved on, whether or not this entry
									// spawns anything.
									switch (value) {
										// screenWidth / 5 is 48, so this wave places five enemies
										// at x 48, 96, 144, 192 and 48 again, at staggered heights
										// above the top.
										case 10:
                                            spawnDefaultEnemy(10, (int) screenWidth / 5, -10, 0);
                                            spawnDefaultEnemy(10, (int) (((int) screenWidth / 5) << 1), -60, 0);
                                            spawnDefaultEnemy(10, (int) ((int) (screenWidth / 5) * 3), -20, 0);
                                            spawnDefaultEnemy(10, (int) (((int) screenWidth / 5) << 2), -70, 0);
                                            spawnDefaultEnemy(10, (int) (screenWidth / 5), -70, 0);
                                            break;
                                        case 11:
                                            spawnDefaultEnemy(11, (int) screenWidth / 3, -22, 1);
                                            break;
                                        case 12:
                                            spawnDefaultEnemy(12, (int) screenWidth >> 2, -23, 1);
                                            spawnDefaultEnemy(12, (int) screenWidth >> 1, -50, 2);
                                            spawnDefaultEnemy(12, (int) (((int) screenWidth / 3) << 1), -50, 1);
                                            break;
                                        case 13:
                                            spawnDefaultEnemy(40, -15, 0, 1);
                                            spawnDefaultEnemy(12, -45, 0, 1);
                                            spawnDefaultEnemy(12, (int)(screenWidth + 15), 0, -1);
                                            spawnDefaultEnemy(40, (int)(screenWidth + 45), 0, -1);
                                            break;
                                        case 14:
                                            addEnemy(11, (int) screenWidth / 3, -22, 14, 99);
                                            break;
                                        case 15:
                                            addEnemy(12, (int) screenWidth >> 1, -22, 15, 99);
                                            break;
                                        case 16:
                                            addEnemy(12, (int) (((int) screenWidth / 3) << 1), -22, 16, 99);
                                            break;
                                        case 17:
                                            spawnDefaultEnemy(11, (int) screenWidth / 3, -22, 1);
                                            spawnDefaultEnemy(12, (int) screenWidth >> 1, -80, 3);
                                            spawnDefaultEnemy(12, (int) screenWidth / 3, -22, 2);
                                            break;
                                        case 18:
                                            // total is 3 to 5, and the enemies are spaced
                                            // screenWidth / (total + 1) apart. With 4, x is 48,
                                            // 96, 144 and 192. y is between 0 and -91, because the
                                            // absolute value is taken after adding 22 to a
                                            // remainder from -69 to 69, and state is 1 to 4.
                                            byte total = (byte)(Math.abs(random.nextInt() % 3) + 3);
                                            for (j = 1; j <= total; ++j) {
                                                spawnDefaultEnemy(12, screenWidth / (total + 1) * j, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                                            }
                                            break;
                                        case 20:
                                            // total here is 0 to 3, and each enemy is type 11 or
                                            // 12 by the sign of a fresh random number.
                                            total = (byte)Math.abs(random.nextInt() % 4);
                                            for (j = 1; j <= total; ++j) {
                                                if (this.random.nextInt() < 0) {
                                                    spawnDefaultEnemy(12, screenWidth / 4 * j, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                                                } else {
                                                    spawnDefaultEnemy(11, screenWidth / 4 * j, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                                                }
                                            }
                                            break;
                                        case 40:
                                            spawnDefaultEnemy(40, (int) screenWidth >> 2, -20, 0);
                                            spawnDefaultEnemy(40, (int) screenWidth >> 1, 0, 0);
                                            spawnDefaultEnemy(40, (int) ((int) screenWidth >> 2) * 3, -20, 0);
                                            break;
                                        case 41:
                                            spawnDefaultEnemy(40, -15, -30, 1);
                                            spawnDefaultEnemy(40, -75, 0, 1);
                                            spawnDefaultEnemy(40, (int)(screenWidth + 15), -30, -1);
                                            spawnDefaultEnemy(40, (int)(screenWidth + 45), 0, -1);
                                            break;
                                        case 42:
                                            spawnDefaultEnemy(40, -20, -20, 0);
                                            spawnDefaultEnemy(40, (int)(screenWidth + 20), -20, 1);
                                            break;
                                        case 43:
                                            spawnDefaultEnemy(40, -30, -30, 0);
                                            spawnDefaultEnemy(40, (int)(screenWidth + 30), -30, 1);
                                            break;
                                        case 44:
                                            spawnDefaultEnemy(40, -30, (int)(screenHeight + 30), 0);
                                            spawnDefaultEnemy(40, (int)(screenWidth + 30), (int)(screenHeight + 30), 1);
                                            break;
                                        case 45:
                                            spawnDefaultEnemy(40, 5, -30, 0);
                                            spawnDefaultEnemy(40, (int) ((int) screenWidth >> 2) * 3, -20, 0);
                                            spawnDefaultEnemy(40, (int) (screenWidth - 5), -30, 0);
                                            spawnDefaultEnemy(40, (int) screenWidth >> 2, -20, 0);
                                            break;
                                        case 46:
                                            // Passing weaponType as the drop makes the item match
                                            // the weapon in use at spawn time, so picking it up
                                            // raises weaponLevel.
                                            addEnemy(46, (int) screenWidth / 3, 0, 0, this.weaponType);
                                            break;
                                        case 47:
                                            addEnemy(40, (int) (((int) screenWidth / 3) << 1), 0, 0, 0);
                                            break;
                                        case 48:
                                            addEnemy(46, (int) screenWidth >> 1, 0, 0, this.weaponType);
                                            break;
                                        case 49: 
                                            spawnDefaultEnemy(49, (int) screenWidth >> 2, 0, 0);
                                            spawnDefaultEnemy(49, (int) screenWidth >> 1, -30, 0);
                                            spawnDefaultEnemy(49, (int) ((int) screenWidth >> 2) * 3, -20, 0);
                                            break;
                                        case 50:
                                            spawnDefaultEnemy(50, (int) screenWidth >> 2, -36, 2);
                                            spawnDefaultEnemy(50, (int) screenWidth >> 1, -18, 1);
                                            spawnDefaultEnemy(50, (int) ((int) screenWidth / 4) * 3, -25, 2);
                                            break;
                                        case 51:
                                            spawnDefaultEnemy(51, (int) screenWidth / 5, -10, 0);
                                            spawnDefaultEnemy(51, (int) ((int) (screenWidth / 5) * 3), -10, 0);
                                            spawnDefaultEnemy(51, (int) (((int) screenWidth / 5) << 1), -80, 0);
                                            spawnDefaultEnemy(51, (int) (((int) screenWidth / 5) << 2), -80, 0);
                                            break;
                                        case 52:
                                            spawnDefaultEnemy(52, 35, -22, 1);
                                            spawnDefaultEnemy(52, 85, -69, 1);
                                            spawnDefaultEnemy(52, 133, -40, 1);
                                            break;
                                        case 53:
                                            total = (byte) (Math.abs(random.nextInt() % 3) + 3);
                                            for (j = 1; j <= total; ++j) {
                                                spawnDefaultEnemy(50, (int) (screenWidth / (total + 1)) * j, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 3) + 1);
                                            }
                                            break;
                                        case 54:
                                            total = (byte) (Math.abs(random.nextInt() % 3) + 3);
                                            for (j = 1; j <= total; ++j) {
                                                spawnDefaultEnemy(51, (int) (screenWidth / (total + 1)) * j, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 3) + 1);
                                            }
                                            break;
                                        case 58:
                                            addEnemy(52, (int) screenWidth / 3, -18, 58, this.weaponType);
                                            break;
                                        case 59:
                                            spawnDefaultEnemy(51, (int) (((int) screenWidth / 5) << 1), -80, 0);
                                            spawnDefaultEnemy(51, (int) (((int) screenWidth / 5) << 2), -80, 0);
                                            addEnemy(52, (int) screenWidth >> 1, -18, 59, this.weaponType);
                                            break;
                                        case 60:
                                            spawnDefaultEnemy(50, (int) (((int) screenWidth / 5) << 1), -80, 0);
                                            spawnDefaultEnemy(50, (int) (((int) screenWidth / 5) << 2), -80, 0);
                                            addEnemy(52, (int) (((int) screenWidth / 3) << 1), -18, 60, this.weaponType);
                                            break;
										case 70: 
                                            // x is 10 to 165 and y is 0 to -99 for each of the
                                            // four type 59 enemies.
                                            this.spawnDefaultEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
                                            this.spawnDefaultEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
                                            this.spawnDefaultEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
                                            this.spawnDefaultEnemy(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100), 1);
                                            break;
									}
                                //There are not monster to spawn anymore, proceed with boss
								} else {
									// The post-increment makes this true exactly once, on the
									// first check after the last entry, so the boss phase starts a
									// single time; later checks find scriptIndex already past the
									// end.
									if (scriptIndex++ == stageScript.length) {
                                        // Boss 3 begins on animation 0. The others begin on
                                        // animation 1, and run waits for that to finish before
                                        // placing the boss at mid-height.
                                        this.bossPhase = true;
                                        this.boss.active = true;
										if (this.boss.bossId != 3) {
											bossSprites[this.boss.bossId - 1].setAnimation(1, false, false);		
										} else {
											bossSprites[this.boss.bossId - 1].setAnimation(0, false, false);
										}
									}
								}
							}
						}
                        //Move and do anything, based on enemy type
						this.updateEnemies();
						// This loop runs after updateEnemies, so it sees each state on the tick it
						// was set. A state that lasts a single tick fires exactly once.
						for (int i = 0; i < 20; ++i) {
							if (this.enemyActive[i]) {
								switch (this.enemyType[i]) {
									case 10:
                                        // Each fire test matches one exact value, so it fires once
                                        // each time that value is passed; enemyType selects the
                                        // test.
                                        if (this.enemyState[i] == 1) {
                                            // The sign of nextInt() is a coin toss between the
                                            // three-shot fan of pattern 1 and the aimed pair of
                                            // pattern 2.
                                            if (random.nextInt() < 0) {
												firePattern(1, this.enemyX[i], this.enemyY[i], i);
                                            } else {
												firePattern(2, this.enemyX[i], this.enemyY[i], i);
                                            }
                                        }
                                        break;
                                    case 11:
                                        // Type 11 fires from 68 pixels above its y when its state
                                        // reaches 101.
                                        if (this.enemyState[i] == 101) {
                                            if (this.random.nextInt() < 0) {
												firePattern(1, this.enemyX[i], this.enemyY[i] - 68, i);
                                            } else {
												firePattern(2, this.enemyX[i], this.enemyY[i] - 68, i);
                                            }
                                        }
                                        break;
                                    case 12:
                                        if (this.enemyState[i] == 101) {
                                            if (this.random.nextInt() < 0) {
												firePattern(1, this.enemyX[i], this.enemyY[i], i);
                                            } else {
												firePattern(2, this.enemyX[i], this.enemyY[i], i);
                                            }
                                        }
                                        break;
									case 13:
										// enemyTick is counted up every frame, so this fires
										// only on the frame it equals 30, and only if enemyState
										// is 0 then.
										if (++this.enemyTick[i] == 30 && this.enemyState[i] == 0) {
											firePattern(1, this.enemyX[i], this.enemyY[i], i);
										}
                                        break;
                                    case 20:
                                        this.enemyTick[i]++;
                                        break;
                                    case 40:
                                        if (enemyState[i] == 1) {
                                            firePattern(5, enemyX[i], enemyY[i], i);
                                        }
                                        break;
                                    case 41:
                                        if (enemyState[i] == 2) {
                                            firePattern(2, enemyX[i], enemyY[i], i);
                                        }
                                        break;
                                    case 42:
                                        if (enemyState[i] == 2) {
                                            firePattern(4, enemyX[i], enemyY[i], i);
                                        }
                                        break;
                                    case 43:
                                        if (this.enemyDy[i] == 3 && this.enemyState[i] == 2) {
                                            firePattern(4, enemyX[i], enemyY[i], i);
                                        }
                                        break;
                                    case 46:
										// updateEnemies cycles this state through 0 to 40. Each
										// cycle fires straight pairs on the even states 0 to 8 and
										// 22 to 30, and aimed bursts on the even states 12 to 20.
										switch (this.enemyState[i]) {
											case 0:
                                            case 2:
                                            case 4:
                                            case 6:
                                            case 8:
                                                firePattern(6, this.enemyX[i], this.enemyY[i], i);
                                                break;
											case 12:
                                            case 14:
                                            case 16:
                                            case 18:
                                            case 20:
                                                firePattern(7, this.enemyX[i], this.enemyY[i], i);
                                                break;
											case 22:
                                            case 24:
                                            case 26:
                                            case 28:
                                            case 30:
                                                firePattern(6, this.enemyX[i], this.enemyY[i], i);
                                                break;
                                        }
                                        break;
                                    case 49:
                                        if (this.enemyState[i] == 2) {
                                            firePattern(5, enemyX[i], enemyY[i], i);
                                        }
                                        break;
                                    case 50:
                                        if (this.enemyState[i] == 11) {
                                            if (this.random.nextInt() < 0) {
												firePattern(2, this.enemyX[i], this.enemyY[i], i);
                                            } else {
												firePattern(1, this.enemyX[i], this.enemyY[i], i);
                                            }
                                        }
                                        break;
                                    case 51:
                                        if (this.enemyState[i] == 5) {
                                            if (this.random.nextInt() < 0) {
												firePattern(1, this.enemyX[i], this.enemyY[i], i);
                                            } else {
												firePattern(2, this.enemyX[i], this.enemyY[i], i);
                                            }
                                        }
                                        break;
                                    case 52:
                                        // Kind 52 fires every frame while enemyFiring is set.
                                        if (this.enemyFiring[i]) {
                                            firePattern(1, this.enemyX[i], this.enemyY[i] - 30, i);
                                        }
                                        break;
								}
							}
						}
						//Move items based on type
						for (int i = 79; i >= 0; i--) {
							if (shotActive[i]) {
								if (shotType[i] == 4 && shotTimer[i] > -26) {
									shotX[i] = this.boss.posX * 10;
                                    shotY[i] = (this.boss.posY + this.boss.partOffsets[7][1] + ((byte[]) null)[0] + 84) * 10;
								} else {
									// shotX and shotY hold tenths of a pixel: 1234 is pixel
									// 123.
									shotX[i] += shotDx[i];
									shotY[i] += shotDy[i];
								}
							}
						}
						for (int i = 79; i >= 0; i--) {
							if (shotActive[i]) {
								--shotTimer[i];
								// A type 3 shot that runs out of time bursts in place. cosTable
								// has 33 entries, so k = 0, 2, ..., 32 gives 17 type 0 shots at
								// twice the table speed, 2 pixels per frame. The first and last of
								// them both head right.
								if (shotType[i] == 3 && shotTimer[i] < 0) {
									shotActive[i] = false;
                                    int x = shotX[i] / 10;
                                    int y = shotY[i] / 10;
									for (int k = 0; k < this.cosTable.length; k += 2) {
										addShot(0, x, y, this.cosTable[k] << 1, this.sinTable[k] << 1, 999);
									}
								}
								// The bounds are whole pixels, so a shot exactly on an edge stays
								// in play.
								if (shotX[i] / 10 < 0 ||
                                        shotX[i] / 10 > screenWidth || 
                                        shotY[i] / 10 < 0 || 
                                        shotY[i] / 10 > screenHeight) {
									shotActive[i] = false;
								} else {	
									//If heroAlive, check for collisions
									if (heroAlive && (Math.abs(shotX[i] / 10 - hero.x) <= heroHalfSize[0] + this.shotSizes[shotType[i]][0]) && (Math.abs(shotY[i] / 10 - hero.y) <= heroHalfSize[1] + this.shotSizes[shotType[i]][1])) {
										// The box test adds the hero's half-size to the shot
										// type's shotSizes row, with touching edges counted as a
										// hit, so shotSizes needs a row for every shotType in use.
										// Type 4 shots stay after a hit and hit again every frame
										// while overlapping.
										if (shotType[i] != 4) {
											shotActive[i] = false;
										}
										// Each hit costs 10 of the 100 energy, so ten hits end the
										// phase; while invincibleTimer is above 0, hits cost nothing.
										if (invincibleTimer <= 0) {
											energy -= 10;
										}
										if (energy <= 0) {
											loseLife();
										}
									}
								}
							}
						}
						// Items move before pickups are tested, and contact with enemies and the
						// boss is tested last.
						moveItems();
						checkItemPickups();
						checkHeroCollision();
						break;
					}
					break;
			}

            // repaint
            blink = !blink;
            repaint();
            // serviceRepaints waits for paint to finish, so paint and this loop's updates take
            // turns and never overlap.
            serviceRepaints();
            //Sleep for the rest of the frame time, if any is left
            time3 = System.currentTimeMillis();
            delta = time3 - time1;
            // Each pass lasts at least 40 ms. A slower pass simply runs late, and the loop does
            // not try to catch up.
            if (delta < fpsTime) {
                try {
                    Thread.sleep(fpsTime - delta);
                } catch (Exception ex) {
                    logLine("sleep error in run()");
                }
            }
        }
        //Loop ended: shut down the MIDlet
		midlet.notifyDestroyed();
        
    }


    /**
     * Clears every held direction and returns the hero to animation 0. hero must exist, which is
     * only true after stage sub-step 0.
     */
    private void resetFlags() {
        moveUp = false;
        moveDown = false;
        moveLeft = false;
        moveRight = false;
        hero.setAnimation(0, true, true);
    }


    public final void hideNotify() {
        stopMusic();
        // Only states 1 and 3 are interrupted. The old state is kept in pausedState before switching
        // to state 16, and when leaving state 3 the four move key flags are also cleared.
        if ((state == 3) || (state == 1)) {
            pausedState = state;
            setState((byte) 16);
            menuIndex = 0;
            if (pausedState == 3) {
                resetFlags();
            }
        }
    }


    /**
     * startMusic checks musicEnabled itself, so coming back to the foreground restarts music only
     * when it is switched on.
     */
    protected final void showNotify() {
        startMusic();
    }


    /**
     * Boss sets its scroll speed through here.
     */
    final void setScrollSpeed(int step) {
        scrollSpeed = step;
    }


    /**
     * Dispatches by step: 0 is the menu images, 1 the shared stage images, 2 the bosses,
     * backgrounds and per-stage enemy images, 3 frees the title images, and 4 only collects
     * garbage. load true loads the part numbered subStep, and false frees the whole step. The
     * result is true when the caller may stop stepping: always for steps 0 and 3, and at subStep
     * 30 for steps 1, 2 and 4.
     */
    private boolean loadData(int step, boolean load, int subStep) {
        switch (step) {
            case 0: {
                return loadMenuData(load);
            }

            case 1: {
                return loadStageData(load, subStep);
            }

            case 2: {
                // A negative subStep only prints a message and returns false.
                if (subStep < 0) {
                    System.out.println("error in loadData_2 guage < 0");
                } else if (load) {
                    switch (subStep) {
                        case 2: {
                            if (bosses == null) {
                                // stage must be 1 to 4, since stageBossIds and backgroundCounts have four
                                // rows each. For example, stage 4 builds three Boss objects with
                                // ids 1, 2 and 3. They are built only while bosses is null, so a
                                // repeated subStep 2 keeps the existing ones.
                                bosses = new Boss[stageBossIds[stage - 1].length];
                                for (int i = 0; i < bosses.length; i++) {
                                    bosses[i] = new Boss(this, stageBossIds[stage - 1][i]);
                                }
                                boss = bosses[0];
                                bossIndex = 0;
                            }
                            break;
                        }

                        case 7: {
                            // The number of background images per stage comes from backgroundCounts;
                            // with every entry 1, stage 2 loads only "/stage2/0.png".
                            backgroundImages = new Image[backgroundCounts[stage - 1]];
                            for (int i = 0; i < backgroundImages.length; i++) {
                                backgroundImages[i] = loadImage(new StringBuffer().append("/stage").append(stage).append("/").append(
                                        i).append(".png").toString());
                            }
                            break;
                        }
                    }

                    // The per-stage switch runs after the shared one. Sub-steps 2 and 7 therefore
                    // apply to every stage, while 10 to 14 load different enemies per stage.
                    switch (stage) {
                        case 1: {
                            switch (subStep) {
                                case 10: {
                                    cloudImage = loadImage(new StringBuffer().append("/cloud/cloud").append(stage).append(".png").
                                            toString());
                                    break;
                                }

                                case 11: {
                                    for (int i = 0; i < 1; i++) {
                                        enemyImages[40][i] = loadImage(new StringBuffer().append("/enemy/e40_").append(i).append(".png").toString());
                                    }
                                    break;
                                }

                                case 13: {
                                    for (int i = 0; i < 2; i++) {
                                        if (i == 0) {
                                            enemyImages[46][i] = loadImage(new StringBuffer().append("/enemy/e46_").append(i).append(".png").
                                                    toString());
                                        } else {
                                            enemyImages[46][i] = loadImage("/effect.png");
                                        }
                                    }
                                    break;
                                }

                                case 14: {
                                    for (int i = 0; i < 2; i++) {
                                        if (i == 0) {
                                            enemyImages[11][i] = loadImage(new StringBuffer().append("/enemy/e_2_11_").append(i).
                                                    append(".png").toString());
                                        } else {
                                            // Type 11's second frame shares the effect image
                                            // loaded for type 46 at sub-step 13. Sub-steps run in
                                            // rising order, so 13 is always done before 14.
                                            enemyImages[11][i] = enemyImages[46][i];
                                        }
                                    }
                                    for (int i = 0; i < 1; i++) {
                                        enemyImages[12][0] = loadImage(new StringBuffer().
                                                append("/enemy/e_2_12_").append(0).append(".png").toString());
                                    }
                                    break;
                                }
                            }
                            break;
                        }

                        case 2: {
                            switch (subStep) {
                                case 10: {
                                    cloudImage = loadImage(new StringBuffer().append("/cloud/cloud").append(stage).append(".png").
                                            toString());
                                    for (int i = 0; i < 2; i++) {
                                        if (i == 0) {
                                            enemyImages[11][i] = loadImage(new StringBuffer().append("/enemy/e_2_11_").append(i).
                                                    append(".png").toString());
                                        } else {
                                            enemyImages[11][i] = loadImage("/effect.png");
                                        }
                                    }
                                    break;
                                }

                                case 11: {
                                    for (int i = 0; i < 1; i++) {
                                        enemyImages[12][i] = loadImage(new StringBuffer().append("/enemy/e_2_12_").append(i).append(".png").toString());
                                    }
                                    break;
                                }

                                case 12: {
                                    for (int i = 0; i < 2; i++) {
                                        if (i == 0) {
                                            enemyImages[46][i] = loadImage(new StringBuffer().append("/enemy/e46_").append(i).append(".png").
                                                    toString());
                                        } else {
                                            // In stage 2 the order is reversed: type 46's second
                                            // frame reuses the effect image loaded for type 11 at
                                            // sub-step 10.
                                            enemyImages[46][i] = enemyImages[11][i];
                                        }
                                    }
                                    break;
                                }

                                case 13: {
                                    for (int i = 0; i < 1; i++) {
                                        enemyImages[40][i] = loadImage(new StringBuffer().append("/enemy/e40_").append(i).append(".png").toString());
                                    }
                                    break;
                                }
                            }
                            break;
                        }

                        case 3: {
                            switch (subStep) {
                                case 10: {
                                    for (int i = 0; i < 1; i++) {
                                        enemyImages[50][i] = loadImage(new StringBuffer().append("/enemy/e_3_50_").append(i).append(".png").toString());
                                    }
                                    break;
                                }

                                case 11: {
                                    // 0x33 and 0x34 are types 51 and 52, written in hex.
                                    enemyImages[0x33][0] = loadImage("/enemy/e_3_51_0.png");
                                    break;
                                }

                                case 12: {
                                    for (int i = 0; i < 2; i++) {
                                        if (i == 0) {
                                            enemyImages[46][i] = loadImage(new StringBuffer().append("/enemy/e46_").append(i).append(".png").
                                                    toString());
                                        } else {
                                            enemyImages[46][i] = loadImage("/effect.png");
                                        }
                                    }
                                    break;
                                }

                                case 13: {
                                    enemyImages[0x34][0] = loadImage("/enemy/e_3_52.png");
                                    break;
                                }
                            }

                            break;
                        }

                        case 4: {
                            switch (subStep) {
                                case 10: {
                                    for (int i = 0; i < 1; i++) {
                                        // Stage 4's type 59 enemy is loaded from the e_4_61 image
                                        // file.
                                        enemyImages[59][i] = loadImage(new StringBuffer().append("/enemy/e_4_61_").append(i).append(
                                                ".png").toString());
                                    }

                                    break;
                                }
                            }
                            break;
                        }
                    }

                    if (subStep == 30) {
                        return true;
                    }
                } else {
                    // Each Boss image is dropped before the Boss array, so no Boss keeps its
                    // frames alive once bosses is gone.
                    if (bosses != null) {
                        for (int i = 0; i < bosses.length; i++) {
                            if (bosses[i].images != null) {
                                for (int j = 0; j < bosses[i].images.length; j++) {
                                    bosses[i].images[j] = null;
                                }
                                bosses[i].images = null;
                            }
                        }
                        bosses = null;
                        boss = null;
                    }
                    if (cloudImage != null) {
                        cloudImage = null;
                    }
                    if (backgroundImages != null) {
                        for (int i = 0; i < backgroundImages.length; i++) {
                            backgroundImages[i] = null;
                        }
                        backgroundImages = null;
                    }
                    // Every row is cleared, including rows loaded for other stages, so the next
                    // stage's load always runs in full.
                    for (int i = 0; i < enemyImages.length; i++) {
                        for (int j = 0; j < enemyImages[i].length; j++) {
                            enemyImages[i][j] = null;
                        }
                    }
                    System.gc();
                }
                return false;
            }

            // Loading does nothing here. Unloading drops the title, menu and choice images once a
            // game begins. choiceSmallImages is replaced later by stage sub-step 1 anyway.
            case 3: {
                if (load) {
                    return true;
                } else {
                    titleImage = null;
                    mainMenuImage = null;
                    choiceBgImage = null;
                    choiceLineImage = null;
                    controlBgImage = null;
                    choiceSmallImages[1] = null;
                    System.gc();
                }
                return true;
            }

            case 4: {
                if (subStep < 0) {
                    System.out.println("error in loadData_2 guage < 0");
                } else if (load) {
                    if (subStep == 30) {
                        return true;
                    }

                } else {
                    System.gc();
                }
                return false;
            }

            // An unknown step prints its number and returns false.
            default: {
                System.out.println("error in loadData(int step,boolean is)");
                System.out.println(new StringBuffer().append("step = ").append(step).toString());
            }
        }
        return false;
    }


    /**
     * Loads everything the title, choice and loading screens draw, then builds planeSprite and one
     * car sprite per hero. It returns true in both directions.
     */
    private boolean loadMenuData(boolean load) {
        if (load) {
            heroType = 0;
            System.gc();
            whiteFlash = false;
            titleImage = loadImage("/title.png");//片头
            mainMenuImage = loadImage("/mainMenu.png");
            choiceLineImage = loadImage("/imgChoiceLine.png");//选择方块
            okImage = loadImage("/imgMenuOK.png");//确定
            backImage = loadImage("/imgMenuBack.png");//返回
            digitImage = loadImage("/num.png");
            gauzeImage = loadImage("/gauze.png");
            choiceBgImage = loadImage("/imgChoiceBg.png");//选择背景
            controlBgImage = loadImage("/imgControlBg.png");//控制条背景
            planeCarImages[0] = loadImage("/imgChoicePlaneCarTon.png");

            // A fresh two-entry array, because stage sub-step 1 replaces choiceSmallImages with a
            // one-entry one.
            choiceSmallImages = new Image[2];
            for (int i = 0; i < 2; i++) {
                choiceSmallImages[i] = loadImage(new StringBuffer().append("/imgChoiceSmall_").append(i).append(".png").toString());
                choiceHeroImages[i][0] = loadImage(new StringBuffer().append("/imgChoiceHero_").append(i).append(".png").toString());//选择的主角小图画
                heroIconImages[i] = loadImage(new StringBuffer().append("/imgChoiceHero_").append(i).append("_").append(i).append(
                        ".png").toString());//主角选择图标
            }
            // An IOException stops the loop at the failing car, so later carSprites are not rebuilt.
            // The exception is printed but not passed on.
            try {
                planeAnim.load("/anim/carTon/ChoicePlane.anim");
                planeSprite = new Sprite(planeAnim, planeCarImages);
                for (int i = 0; i < 2; i++) {
                    carAnims[i] = new AnimData();
                    carAnims[i].load(new StringBuffer().append("/anim/carTon/car").append(i).append(".anim").toString());
                    carSprites[i] = new Sprite(carAnims[i], choiceHeroImages[i]);
                    carSprites[i].setAnimation(0, true, true);
                }
            } //end try
            catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // Freeing drops the car animations but keeps carSprites and planeSprite. num.png and
            // gauze.png are released here too, and stage subStep 15 loads them again.
            titleImage = null;
            for (int i = 0; i < carSprites.length; i++) {
                carAnims[i] = null;
            }
            mainMenuImage = null;
            gauzeImage = null;
            digitImage = null;
            chBgImage = null;
            choiceBgImage = null;
            okImage = null;
            backImage = null;
            choiceLineImage = null;
            System.gc();
        }
        return true;

    }


    /**
     * The second parameter shadows the stage field and carries the sub-step number passed in by
     * loadData. Each value loads one group, which spreads the loading across the frames of state
     * 7.
     */
    private boolean loadStageData(boolean load, int stage) {
        if (stage < 0) {
            System.out.println("error in loadData_1 guage < 0");
        } else if (load) {
            switch (stage) {
                case 0: {
                    dangerImage = loadImage("/danger.png");//boss到达的警告
                    energyBarImage = loadImage("/PlayHP.png");//hero的hp
                    dialogImage = loadImage("/imgDlg.png");
                    heroImages = new Image[2];
                    for (int i = 0; i < heroImages.length; i++) {
                        if (heroType == 0) {
                            heroImages[0] = loadImage("/player_0.png");
                            heroImages[1] = loadImage("/player_00.png");
                        } else if (heroType == 1) {
                            heroImages[0] = loadImage("/player_1.png");
                        }
                    }
                    // An IOException is ignored here and the hero sprite is not rebuilt.
                    try {
                        if (heroType == 0) {
                            heroAnim.load("/anim/player/hero.anim");
                        } else if (heroType == 1) {
                            heroAnim.load("/anim/player/hero2.anim");
                        }
                        hero = new Sprite(heroAnim, heroImages);
                        hero.setAnimation(0, true, true);
                    } catch (IOException ioe) {
                    }
                    break;
                }

                case 1: {

                    // Only the first choice image is kept during play, in a one-entry array.
                    choiceSmallImages = new Image[1];
                    choiceSmallImages[0] = loadImage("/imgChoiceSmall_0.png");
                    bombIconImages = new Image[2];
                    for (int i = 0; i < bombIconImages.length; i++) {
                        bombIconImages[i] = loadImage(new StringBuffer().append("/boomIcon_").append(i).append(".png").toString());
                    }
                    if (heroType == 0) {
                        skillImage = loadImage("/imgSuper.png");
                    } else if (heroType == 1) {
                        skillImage = loadImage("/imgSuper2.png");
                    }
                    break;
                }

                case 2: {
                    // The story text is read once per stage load. paintPanel indexes it by stage
                    // and storyStep.
                    storyLines = readLines("/pop.txt");
                    shot1Images = new Image[1];
                    shot1Images[0] = loadImage("/shot1.png");
                    hudPanelImage = loadImage("/imgProp.png");
                    break;
                }

                case 3: {
                    shot2Images = new Image[2];
                    shot3Images = new Image[3];
                    shot2Images[0] = loadImage("/shot2_0.png");
                    shot3Images[0] = loadImage("/shot3_0.png");
                    shot3Images[1] = loadImage("/shot3_1.png");
                    shot3Images[2] = loadImage("/shot3_2.png");
                    break;
                }

                case 4: {

                    pauseBgImage = loadImage("/imgPopBg.png");//弹出对话框的背景
                    pauseMenuImage = loadImage("/imgPOPmenu.png");//弹出对话框
                    pauseItemImages = new Image[5];
                    for (int i = 0; i < pauseItemImages.length; i++) {
                        pauseItemImages[i] = loadImage(new StringBuffer().append("/imgPopMenu_").append(i).append(".png").toString());
                    }
                    chBgImage = loadImage("/imgChBg.png");
                    // This writes into the array allocated at subStep 3, so subStep 3 must run
                    // first; after an unload, shot2Images is null and reaching this step first
                    // throws.
                    shot2Images[1] = loadImage("/shot2_1.png");
                    break;
                }

                case 5: {
                    // Rebuilds the choice images and car sprites, because releaseImages drops them
                    // when each story ends.
                    choiceSmallImages = new Image[2];
                    for (int i = 0; i < 2; i++) {
                        choiceSmallImages[i] = loadImage(new StringBuffer().append("/imgChoiceSmall_").append(i).append(".png").toString());
                        choiceHeroImages[i][0] = loadImage(new StringBuffer().append("/imgChoiceHero_").append(i).append(".png").
                                toString());
                        heroIconImages[i] = loadImage(new StringBuffer().append("/imgChoiceHero_").append(i).append("_").append(i).
                                append(".png").toString());
                    }
                    try {

                        for (int i = 0; i < 2; i++) {
                            carAnims[i] = new AnimData();
                            carAnims[i].load(new StringBuffer().append("/anim/carTon/car").append(i).append(".anim").toString());
                            carSprites[i] = new Sprite(carAnims[i], choiceHeroImages[i]);
                            carSprites[i].setAnimation(0, true, true);
                        }
                    } //end try
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                }

                case 6: {// game over
                    // warningDone is cleared each time the game-over images are loaded.
                    warningDone = false;
                    gameOverImage = loadImage("/over.png");
                    bombEnemyImage = loadImage("/bomb_enemy.png");
                    break;
                }

                case 8: {
                    sa2Images = new Image[1];
                    for (int i = 0; i < sa2Images.length; i++) {
                        sa2Images[i] = loadImage(new StringBuffer().append("/sa2_").append(i).append(".png").toString());
                    }
                    break;
                }

                case 9: {
                    sa3Images = new Image[1];
                    for (int i = 0; i < sa3Images.length; i++) {
                        sa3Images[i] = loadImage(new StringBuffer().append("/sa3_").append(i).append(".png").toString());
                    }
                    break;
                }

                case 11: {
                    hitedImages = new Image[2];
                    hitedImages[0] = loadImage("/hited_0.png");
                    hitedImages[1] = loadImage("/hited_1.png");
                    break;
                }

                case 12: {
                    shotImages = new Image[5][4];
                    for (int i = 0; i < shotImages.length; i++) {
                        int num = 4;
                        // Rows 0 to 3 load one frame at j = 0, from "/enemyshot0_0.png" to
                        // "/enemyshot3_0.png", and their other three slots stay null; row 4, the
                        // type 4 shot, loads four frames, "/enemyshot4_0.png" to "/enemyshot4_3.png".
                        if (i <= 3) {
                            num = 1;
                        }
                        for (int j = 0; j < num; j++) {
                            shotImages[i][j] = loadImage(new StringBuffer().append("/enemyshot").append(i).append("_").append(j).append(".png").toString());
                        }
                    }
                    break;
                }

                case 13: {// 補給品
                    // Each of the four item types gets two frames, _0 and _1.
                    itemImages = new Image[4][2];
                    for (int i = 0; i < itemImages.length; i++) {
                        itemImages[i][0] = loadImage(new StringBuffer().append("/item_").append(i).append("_0.png").toString());
                        itemImages[i][1] = loadImage(new StringBuffer().append("/item_").append(i).append("_1.png").toString());
                    }
                    break;
                }

                case 14: {
                    if (heroType == 0) {
                        lifeIcon = loadImage("/imglife1.png");
                    } else {
                        lifeIcon = loadImage("/imglife2.png");
                    }
                    rideImage = loadImage("/imgRide.png");
                    break;
                }

                case 15: {
                    digitImage = loadImage("/num.png");
                    gauzeImage = loadImage("/gauze.png");
                    break;
                }

                case 17: {
                    subShotImages = new Image[4];
                    subShotImages[0] = loadImage("/subShotDan_0.png");
                    subShotImages[1] = loadImage("/subShotDan_1.png");
                    subShotImages[2] = loadImage("/subShotDan_2.png");
                    subShotImages[3] = loadImage("/subShotDan_3.png");
                    break;
                }

                // Returning true at sub-step 30 ends phase 1 of state 7, which then moves on to
                // the step 2 loads.
                case 30: {
                    return true;
                }


            }
        } else {
            // Frees what the load sub-steps created, including the hero sprite. digitImage,
            // hudPanelImage, itemImages and storyLines are kept.
            if (dangerImage != null) {
                dangerImage = null;
            }

            if (energyBarImage != null) {
                energyBarImage = null;
            }


            if (dialogImage != null) {
                dialogImage = null;
            }

            if (heroImages != null) {
                heroImages = null;
            }

            // hero may already be gone, when stage data was unloaded before or never built it.
            if (hero != null) {
                hero.anim = null;
                hero = null;
            }

            if (choiceSmallImages != null) {
                choiceSmallImages = null;
            }

            if (skillImage != null) {
                skillImage = null;
            }

            if (shot1Images != null) {
                shot1Images = null;
            }


            if (shot2Images != null) {
                shot2Images = null;
            }

            if (shot3Images != null) {
                shot3Images = null;
            }

            if (pauseBgImage != null) {
                pauseBgImage = null;
            }

            if (pauseMenuImage != null) {
                pauseMenuImage = null;
            }

            if (pauseItemImages != null) {
                pauseItemImages = null;
            }

            if (chBgImage != null) {
                chBgImage = null;
            }

            if (gameOverImage != null) {
                gameOverImage = null;
            }

            if (bombEnemyImage != null) {
                bombEnemyImage = null;
            }

            if (hitedImages != null) {
                hitedImages = null;
            }

            if (shotImages != null) {
                shotImages = null;
            }

            if (lifeIcon != null) {
                lifeIcon = null;
            }

            if (rideImage != null) {
                rideImage = null;
            }

            if (gauzeImage != null) {
                gauzeImage = null;
            }


            if (subShotImages != null) {
                subShotImages = null;
            }

            if (sa2Images != null) {
                sa2Images = null;
            }

            if (sa3Images != null) {
                sa3Images = null;
            }

            if (bombIconImages != null) {
                bombIconImages = null;
            }

            System.gc();
        }
        return false;
    }


    /**
     * Any failure prints the name and the error and returns null. A missing resource therefore
     * shows up as a null field and a log line rather than an exception here.
     */
    private static Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(name);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("initImage ### ").append(name).append(" ### error  &&  ").append(e.toString()).
                    toString());
        }
        return image;
    }


	/**
	 * 检测敌方子弹以及Boss所用精灵与英雄的碰撞.
	 */
	private void checkHeroCollision() {
		for (int i = 0; i < MAX_ENEMIES; i++) {
			if (enemyActive[i]) {
				// Rows are chosen by enemy type and columns by slot, so each enemyType
				// entry must stay below 60.
				Sprite enemy = enemySprites[enemyType[i]][i];
				// Each box is the sprite's four getBoxEdge offsets added to its position.
				// Sprite.intersects then compares the enemy's box with the hero's.
				int enemyLeft = enemy.getBoxEdge(0, false) + enemy.x;
				int enemyTop = enemy.getBoxEdge(1, false) + enemy.y;
				int enemyRight = enemy.getBoxEdge(2, false) + enemy.x;
				int enemyBottom = enemy.getBoxEdge(3, false) + enemy.y;
				Sprite player = this.hero;
				int heroLeft = player.getBoxEdge(0, false) + player.x;
				int heroTop = player.getBoxEdge(1, false) + player.y;
				int heroRight = player.getBoxEdge(2, false) + player.x;
				int heroBottom = player.getBoxEdge(3, false) + player.y;
				if (enemyActive[i] && heroAlive
						&& enemySprites[enemyType[i]][i].intersects(enemyLeft, enemyTop, enemyRight,
								enemyBottom, heroLeft, heroTop, heroRight, heroBottom)) {
					heroHit();
					// The enemy is cleared on contact so it hits only once.
					enemyActive[i] = false;
				}
			}
		}
		// boss is read without a null check, so this only works once stage sub-step 2 has built
		// the bosses.
		if (heroAlive && boss.active) {
			Sprite enemy = bossSprites[boss.bossId - 1];
			int enemyLeft = enemy.getBoxEdge(0, false) + enemy.x;
			int enemyTop = enemy.getBoxEdge(1, false) + enemy.y;
			int enemyRight = enemy.getBoxEdge(2, false) + enemy.x;
			int enemyBottom = enemy.getBoxEdge(3, false) + enemy.y;
			Sprite player = this.hero;
			int heroLeft = player.getBoxEdge(0, false) + player.x;
			int heroTop = player.getBoxEdge(1, false) + player.y;
			int heroRight = player.getBoxEdge(2, false) + player.x;
			int heroBottom = player.getBoxEdge(3, false) + player.y;
			// Boss contact never clears anything here, so it can hit on every frame of overlap
			// while heroAlive stays true.
			if (bossSprites[boss.bossId - 1].intersects(enemyLeft, enemyTop, enemyRight, enemyBottom, heroLeft,
					heroTop, heroRight, heroBottom)) {
				heroHit();
			}
		}
	}


	/**
	 * 将当前的游戏的“一次”(关卡等除外)信息重置.
	 */
	private void reset() {
		resumable = true;
		/*
		 * 设初始的游戏参数.
		 */
		score = 0;
		lives = 0x3;
		bombs = 0x3;
		// The starting weapon type follows the chosen hero, e.g. heroType 2 gives 3.
		weaponType = heroType + 0x1;
		weaponLevel = 0x1;
		/* 重置标志等初始化: */
		this.resetFlags();
		heroAlive = true;
		freezeTimer = 0;
		// 0x3c is 60 frames, 2.4 s at 25 fps, during which hits cost no energy at the start.
		invincibleTimer = 0x3c;
		skillActive = false;

		// 0x14 is 20 frames before the first side pair. The countdown only runs once weaponLevel
		// reaches 2.
		sideShotCooldown = 0x14;

		/* 初始化英雄主角坐标. */
		hero.x = screenWidth >> 1;
		hero.y = (screenHeight >> 1) + 40;
		energy = 100;
		warningTimer = 0x0;
		storyStep = 0x1;
		// reset leaves stage unchanged. stage comes from the choice screen, a loaded save or a
		// stage clear.
		scriptLoaded = false;
		frameCount = 0;
		storyShowing = false;

		// 参数初始化：
		scrollOffset = 0;
		// 剧情索引为1.
		scrollSpeed = 1;
		// 游戏开始时，不进行任何跳转剧情操作.
		bossPhase = false;
		stageClear = false;

		for (int i = 0; i < specialActive.length; i++) {
			specialActive[i] = false;
		}
		for (int i = 0; i < MAX_BULLETS; i++) {
			bulletActive[i] = false;
		}
		for (int i = 0; i < MAX_ENEMIES; i++) {
			enemyActive[i] = false;
			// Every slot gets the empty explosion and drop state (99, 99).
			enemyExplosion[i] = 99;
			enemyDrop[i] = 99;
		}

		for (int i = 0; i < MAX_SHOTS; i++) {
			shotActive[i] = false;
		}

		for (int i = 0; i < MAX_ITEMS; i++) {
			itemActive[i] = false;
		}

	}


	/**
	 * 读取存档文件.
	 */
	private boolean loadRMS() {

		RecordStore rs = null;

		try {
			// Opening without create fails when no save exists; the catch then restarts at stage
			// 1, while heroType keeps its current value.
			rs = RecordStore.openRecordStore("myRms", false);
			byte[] b = rs.getRecord(1);
			// 读取到数组，重新赋值给属性：
			this.stage = b[0];
			this.heroType = b[1];
			// 关闭RecordStore
			rs.closeRecordStore();
			return true;
		} catch (RecordStoreException e) {
			// 读取存档失败时，关卡进度重置为1.
			this.stage = 1;
			return false;
		}
	}


	/**
	 * 保存到存档文件.
	 */
	private boolean saveRMS() {

		try {
			// 删除已有的RecordStore
			RecordStore.deleteRecordStore("myRms");
		} catch (RecordStoreException e) {}

		RecordStore rs = null;
		try {
			// The store was just deleted, so the single record added here gets id 1, the id
			// loadRMS reads.
			rs = RecordStore.openRecordStore("myRms", true);

			byte[] b = new byte[2];
			b[0] = this.stage;
			b[1] = this.heroType;

			rs.addRecord(b, 0, b.length);
			// 关闭RecordStore
			rs.closeRecordStore();
			return true;
		} catch (RecordStoreException e) {
			System.out.println("记录出错！");
			return false;
		}
	}


    protected final void paint(Graphics graphics) {
        // Advanced on every paint and wrapped before Integer.MAX_VALUE, so the % tests used for
        // blinking never see a negative value.
        this.frameCount = (this.frameCount + 1) % 2147483646;
        renderer = AssetsFactory.fromGraphics(graphics);
        System.out.println(this.resumable);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (this.state) {
            case 0:
                paintLoading(graphics);
                return;
            // Title screen: subState counts three frames and then the menu row, the arrows and, on
            // the sound entry, the music state are drawn. keyPressed ignores the title until
            // subState is 3.
            case 1:
                this.fromPauseMenu = false;
                startMusic();
                this.elapsed++;
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(titleImage, 0, 0, 20);
                switch (this.subState) {
                    case 0:
                    case 1:
                    case 2:
                        this.subState++;
                        break;
                    case 3:
                        // The sound entry adds a quarter-width cell to the right of the row: row
                        // 0's first quarter with music on, row 9's second quarter with music off.
                        if (this.menuIndex == 7) {
                            if (musicEnabled) {
                                graphics.drawRegion(mainMenuImage, 0, 0 * mainMenuImage.getHeight() / 10, mainMenuImage.getWidth() / 4,
                                        mainMenuImage.getHeight() / 10, 0, (screenWidth >> 1) + mainMenuImage.getWidth() / 4, screenHeight - 23, 33);
                            } else {
                                graphics.drawRegion(mainMenuImage, mainMenuImage.getWidth() / 4, 9 * mainMenuImage.getHeight() / 10, mainMenuImage.getWidth() / 4,
                                        mainMenuImage.getHeight() / 10, 0, (screenWidth >> 1) + mainMenuImage.getWidth() / 4, screenHeight - 23, 33);
                            }
                        }
                        // mainMenuImage is read as 10 equal rows and menuIndex picks the row, so menuIndex
                        // must stay within 0..9. With a 200 px tall image each row is 20 px and
                        // row 7 starts at y = 140. Anchor 33 is BOTTOM | HCENTER, so the row is
                        // centred with its bottom 23 px above the screen edge.
                        graphics.drawRegion(mainMenuImage, 0, this.menuIndex * mainMenuImage.getHeight() / 10, mainMenuImage.getWidth(), mainMenuImage.getHeight() / 10,
                                0, screenWidth >> 1, screenHeight - 23, 33);
                        // Anchor 24 is TOP | RIGHT, so the left arrow ends 5 pixels left of the
                        // menu row. The right arrow uses anchor 0, top-left, and starts 5 pixels
                        // right of it.
                        graphics.drawImage(this.arrowLeftImage, (screenWidth - mainMenuImage.getWidth() - 10) >> 1, (screenHeight - 23) - this.arrowLeftImage.getHeight(), 24);
                        graphics.drawImage(this.arrowRightImage, (screenWidth + mainMenuImage.getWidth() + 10) >> 1, (screenHeight - 23) - this.arrowRightImage.getHeight(), 0);
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                paintHelpScreen(graphics);
                return;
            case 3:
                startMusic();
                paintStage(graphics);
                return;
            case 4:
                paintAboutScreen(graphics);
                return;
            case 6:
                if (this.bandHeight < screenHeight >> 1) {
                    this.bandHeight += 4;
                }
                if (this.bandHeight >= screenHeight >> 1) {
                    this.bandHeight = screenHeight >> 1;
                }
                fillTiledBackground(graphics, 0, 0, screenWidth, screenHeight, true);
                // Only the area inside the clip is blacked out, so the tiled background stays
                // visible above and below while the band opens. With bandHeight 40 the band runs
                // from y 120 to 200.
                graphics.setClip(0, (screenHeight >> 1) - this.bandHeight, screenWidth, this.bandHeight << 1);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawText("通    关", screenWidth >> 1, screenHeight >> 1, 33, graphics);
                drawText("按任意键继续", screenWidth >> 1, (screenHeight >> 1) + 20, 33, graphics);
                return;
            case 7:
                switch (this.subState) {
                    case 0:
                        loadData(2, false, 30);
                        // loadTick is incremented at the end of every frame in this state.
                        // Starting it at -1 means the first frame of the next sub-step passes 0 to
                        // loadData.
                        this.loadTick = -1;
                        this.subState++;
                        break;
                    case 1:
                        // loadProgress is half the sub-step's frame count and is capped at 30 below.
                        // In sub-step 2 it adds to the previous value instead of starting over.
                        this.loadProgress = this.loadTick / 2;
                        if (loadData(1, true, this.loadTick)) {
                            this.loadTick = -1;
                            this.subState++;
                        }
                        break;
                    case 2:
                        this.loadProgress += this.loadTick / 2;
                        if (loadData(2, true, this.loadTick)) {
                            // continuing chooses between a full game reset and restarting the
                            // level before state 3 takes over.
                            if (this.continuing) {
                                reset();
                            } else {
                                resetLevel();
                            }
                            this.loadTick = -1;
                            this.loadProgress = this.loadTick;
                            setState((byte) 3);
                        }
                        break;
                    default:
                        break;
                }
                if (this.loadProgress > 30) {
                    this.loadProgress = 30;
                }
                this.loadTick++;
                // fillColor draws with drawRGB and processAlpha set, so the colour's top byte acts
                // as alpha over the previous frame.
                fillColor(graphics, 0, 0, screenWidth, screenHeight, 1593835520);
                if (this.heroType == 0) {
                    // heroType 0's plane moves one pixel left and down per frame until it reaches
                    // (120, 200). heroType 1's moves right and up to the same point.
                    this.planeSprite.setAnimation(2, false, true);
                    if (--this.planeSprite.x <= screenWidth >> 1) {
                        this.planeSprite.x = screenWidth >> 1;
                    }
                    if (++this.planeSprite.y >= (screenHeight >> 1) + 40) {
                        this.planeSprite.y = (screenHeight >> 1) + 40;
                    }
                    this.planeSprite.draw(renderer, this.planeSprite.x, this.planeSprite.y, false, false);
                    this.planeSprite.update();
                    // loadProgress % 6 chooses one side of a 64 by 58 box around the plane to
                    // draw. Remainders 0 and 5 draw nothing, so the box looks as if it is being
                    // traced.
                    if (this.loadProgress % 6 == 1) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.planeSprite.x - 32, this.planeSprite.y - 50, this.planeSprite.x - 32 + 64, this.planeSprite.y - 50);
                    } else if (this.loadProgress % 6 == 2) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.planeSprite.x - 32 + 64, this.planeSprite.y - 50, this.planeSprite.x - 32 + 64, this.planeSprite.y - 50 + 58);
                    } else if (this.loadProgress % 6 == 3) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.planeSprite.x - 32, this.planeSprite.y - 50 + 58, this.planeSprite.x - 32 + 64, this.planeSprite.y - 50 + 58);
                    } else if (this.loadProgress % 6 == 4) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.planeSprite.x - 32 + 64, this.planeSprite.y - 50 + 58, this.planeSprite.x - 32 + 64, this.planeSprite.y - 50);
                    }
                } else if (this.heroType == 1) {
                    if (++this.planeSprite.x >= screenWidth >> 1) {
                        this.planeSprite.x = screenWidth >> 1;
                    }
                    if (--this.planeSprite.y <= (screenHeight >> 1) + 40) {
                        this.planeSprite.y = (screenHeight >> 1) + 40;
                    }
                    this.planeSprite.setAnimation(0, false, true);
                    this.planeSprite.draw(renderer, this.planeSprite.x, this.planeSprite.y, false, false);
                    this.planeSprite.update();
                    if (this.loadProgress % 6 == 1) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.planeSprite.x - 32, this.planeSprite.y - 50, this.planeSprite.x - 32 + 64, this.planeSprite.y - 50);
                    } else if (this.loadProgress % 6 == 2) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.planeSprite.x - 32 + 64, this.planeSprite.y - 50, this.planeSprite.x - 32 + 64, this.planeSprite.y - 50 + 58);
                    } else if (this.loadProgress % 6 == 3) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.planeSprite.x - 32, this.planeSprite.y - 50 + 58, this.planeSprite.x - 32 + 64, this.planeSprite.y - 50 + 58);
                    } else if (this.loadProgress % 6 == 4) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.planeSprite.x - 32 + 64, this.planeSprite.y - 50 + 58, this.planeSprite.x - 32 + 64, this.planeSprite.y - 50);
                    }
                }
                // The white fill lasts a single frame because the flag is cleared as soon as it is
                // drawn.
                if (this.whiteFlash) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    this.whiteFlash = false;
                }
                return;
            case 8: {
                stopMusic();
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                fillTiledBackground(graphics, 0, 0, screenWidth, screenHeight, true);
                directGraphics.drawImage(this.chBgImage, screenWidth >> 1, 0, 17, 0);
                graphics.drawImage(this.pauseBgImage, (screenWidth - this.pauseBgImage.getWidth()) >> 1, screenHeight - this.pauseBgImage.getHeight(), 20);
                drawSoftKeyImages(graphics, this.okImage, this.backImage);
                // menuIndex picks one of the pauseItem images here, and any value above 2 uses the
                // last one. These positions are fixed pixels and do not follow screenWidth.
                if (this.menuIndex == 0) {
                    directGraphics.drawImage(this.pauseItemImages[0], 132, 4, 20, 0);
                } else if (this.menuIndex == 1) {
                    if (musicEnabled) {
                        directGraphics.drawImage(this.pauseItemImages[1], 72, 39, 20, 0);
                    } else {
                        directGraphics.drawImage(this.pauseItemImages[2], 72, 39, 20, 0);
                    }
                } else if (this.menuIndex == 2) {
                    directGraphics.drawImage(this.pauseItemImages[3], 114, 50, 20, 0);
                } else {
                    directGraphics.drawImage(this.pauseItemImages[4], 93, 93, 20, 0);
                }
                // pauseMenuImage is read as four rows indexed by menuIndex, so menuIndex must stay in
                // 0..3 for the region to stay inside the image.
                graphics.drawRegion(this.pauseMenuImage, 0, this.menuIndex * this.pauseMenuImage.getHeight() / 4, this.pauseMenuImage.getWidth(),
                        this.pauseMenuImage.getHeight() / 4, 0, (screenWidth - this.pauseMenuImage.getWidth()) >> 1, (screenHeight - this.pauseBgImage.getHeight()) + 10, 0);
                return;
            }
            case 9:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                drawOutlinedText(graphics, "排行榜", screenWidth >> 1, 68, 16777215, 0, 17);
                // Ranks 1 to 5 and their scores are drawn 20 pixels apart from y 90 with the digit
                // strip, so digitImage must be loaded.
                for (int i = 0; i < this.scores.length; i++) {
                    drawNumber(graphics, 1, (i + 1) + "", 49, 90 + (i * 20));
                    drawNumber(graphics, 1, this.scores[i] + "", (screenWidth >> 1) + 10, 90 + (i * 20));
                }
                drawSoftKeyLabels(graphics, "", "返回");
                return;
            case 12:
                startMusic();
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(this.choiceSmallImages[1], 151, 38, 20);
                graphics.drawRegion(this.choiceSmallImages[1], 0, 0, this.choiceSmallImages[1].getWidth(), this.choiceSmallImages[1].getHeight(), 2, 13, 181, 0);
                // The selected hero's plane and car are animated with draw and update. The other
                // hero is drawn as one still frame at the other position.
                if (this.heroType == 0) {
                    this.planeSprite.x = 183;
                    this.planeSprite.y = 84;
                    this.planeSprite.setAnimation(3, false, true);
                    this.planeSprite.draw(renderer, this.planeSprite.x, this.planeSprite.y, false, false);
                    this.planeSprite.update();
                    this.planeSprite.drawFrame(renderer, 51, 228, 0, false, false);
                } else if (this.heroType == 1) {
                    this.planeSprite.x = 51;
                    this.planeSprite.y = 228;
                    this.planeSprite.setAnimation(1, false, true);
                    this.planeSprite.draw(renderer, this.planeSprite.x, this.planeSprite.y, false, false);
                    this.planeSprite.update();
                    this.planeSprite.drawFrame(renderer, 183, 84, 8, false, false);
                }
                // scrollX wraps at the image width, and each line image is drawn twice, one width
                // apart, so the line scrolls without a gap.
                if (++this.scrollX > this.choiceLineImage.getWidth()) {
                    this.scrollX = 0;
                }
                graphics.drawImage(this.choiceBgImage, screenWidth >> 1, screenHeight >> 1, 3);
                graphics.drawImage(this.choiceLineImage, this.scrollX, 20, 0);
                graphics.drawImage(this.choiceLineImage, this.scrollX - this.choiceLineImage.getWidth(), 20, 0);
                graphics.drawImage(this.choiceLineImage, this.scrollX, 260, 0);
                graphics.drawImage(this.choiceLineImage, this.scrollX - this.choiceLineImage.getWidth(), 260, 0);
                graphics.drawImage(this.choiceSmallImages[0], 10, 24, 20);
                graphics.drawRegion(this.choiceSmallImages[0], 0, 0, this.choiceSmallImages[0].getWidth(), this.choiceSmallImages[0].getHeight(), 2,
                        screenWidth - this.choiceSmallImages[0].getWidth() - 10, 186, 0);
                graphics.drawImage(this.controlBgImage, 0, screenHeight - this.controlBgImage.getHeight(), 20);
                if (this.heroType == 0) {
                    this.carSprites[0].draw(renderer, 60, 80, false, false);
                    this.carSprites[0].update();
                    this.carSprites[1].drawFrame(renderer, 185, 239, 1, false, false);
                    graphics.drawImage(this.heroIconImages[1], 185, 239, 33);
                } else if (this.heroType == 1) {
                    this.carSprites[0].drawFrame(renderer, 60, 80, 2, false, false);
                    this.carSprites[1].draw(renderer, 185, 239, false, false);
                    this.carSprites[1].update();
                    graphics.drawImage(this.heroIconImages[0], 56, 80, 33);
                }
                drawSoftKeyImages(graphics, this.okImage, this.backImage);
                return;
            case 13:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("您确定访问游戏频道", screenWidth / 2,
                        screenHeight / 2 - 2 * this.smallFont.getHeight() - 2, 17);
                graphics.drawString("并退出游戏吗?", screenWidth / 2,
                        screenHeight / 2 - this.smallFont.getHeight() + 2, 17);
                graphics.drawString("是", 0, screenHeight - 1 * this.smallFont.getHeight() - 1, 0);
                graphics.setColor(255, 255, 255);
                graphics.drawString("否", screenWidth - 2, screenHeight - 1 * this.smallFont.getHeight() - 1, 24);
                return;
            case 14:
                paintExitScreen(graphics);
                return;
            case 16:
                stopMusic();
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("游戏暂停", screenWidth / 2, screenHeight / 2 - 2 * this.smallFont.getHeight() - 2, 17);
                graphics.drawString("按右软键返回", screenWidth / 2, screenHeight / 2 - this.smallFont.getHeight() - 2, 17);
                graphics.drawString("返回", screenWidth - 2, screenHeight - 1 * this.smallFont.getHeight() - 1, 24);
                return;
            case 18:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("确定返回主菜单？", screenWidth / 2, screenHeight / 2 - 2 * this.smallFont.getHeight() - 2, 17);
                graphics.drawString("确定", 5, screenHeight - 1 * this.smallFont.getHeight() - 1, 0);
                graphics.drawString("返回", screenWidth - 2, screenHeight - 1 * this.smallFont.getHeight() - 1, 24);
                return;
            case 44:
                return;
            case 55:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(-1);
                graphics.drawString("激活成功", screenWidth >> 1, (screenHeight >> 1) - 20, 17);
                graphics.drawString("退出", screenWidth - 3, screenHeight - 3, 40);
                return;
            case 66:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(-1);
                graphics.drawString("发送失败", screenWidth >> 1, (screenHeight >> 1) - 20, 17);
                graphics.drawString("退出", screenWidth - 3, screenHeight - 3, 40);
                return;
            case 77:
                return;
            case 88:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(-1);
                graphics.drawString("激活成功", screenWidth >> 1, (screenHeight >> 1) - 20, 17);
                graphics.drawString("退出", screenWidth - 3, screenHeight - 3, 40);
                return;
            case 99:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(-1);
                graphics.drawString("发送失败", screenWidth >> 1, (screenHeight >> 1) - 20, 17);
                graphics.drawString("退出", screenWidth - 3, screenHeight - 3, 40);
                return;
            case 100:
                // Intro animation; the images drawn here are always null in this build
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                switch (this.introStep) {
                    case 0:
                        // introTopY and introBottomY move 5 px per frame in opposite directions. The
                        // step ends once introTopY drops below -200.
                        this.introTopY -= 5;
                        this.introBottomY += 5;
                        graphics.drawImage(null, 0, this.introTopY, 0);
                        graphics.drawImage(null, 0, this.introBottomY, 0);
                        if (this.introTopY < -200) {
                            this.introStep = 2;
                        }
                        break;
                    case 2:
                        this.layerY1--;
                        this.layerY2--;
                        this.layerY3--;
                        // layerY1 starts at 0, so this phase lasts 196 frames before the three
                        // layers are set to -195, 75 and 105.
                        if (this.layerY1 < -195) {
                            this.layerY1 = -195;
                            this.layerY2 = 75;
                            this.layerY3 = 105;
                            this.introStep = 3;
                        }
                        graphics.drawImage(null, 0, this.layerY1, 0);
                        graphics.drawImage(null, 0, this.layerY3, 0);
                        graphics.drawImage(null, 0, this.layerY2, 0);
                        break;
                    case 3:
                        graphics.drawImage(null, 0, this.layerY1, 0);
                        graphics.drawImage(null, 0, this.layerY3, 0);
                        graphics.drawImage(null, 0, this.layerY2, 0);
                        this.introTimer++;
                        // introTimer drives three 12-frame phases. It is reset at 36 so step 5 can
                        // reuse it as a counter.
                        if (this.introTimer < 12) {
                            graphics.drawImage(null, 0, 97, 0);
                            break;
                        }
                        if (this.introTimer >= 12 && this.introTimer < 24) {
                            graphics.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), 0);
                            break;
                        }
                        if (this.introTimer >= 24 && this.introTimer < 36) {
                            graphics.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), 0);
                            break;
                        }
                        this.introStep = 4;
                        this.introTimer = 0;
                        this.introImageD = null;
                        this.introImageE = null;
                        this.introImageF = null;
                        break;
                    case 4:
                        this.layerY3--;
                        this.layerY2--;
                        graphics.drawImage(null, 0, this.layerY1, 0);
                        graphics.drawImage(null, 0, this.layerY3, 0);
                        graphics.drawImage(null, 0, this.layerY2, 0);
                        // From 75 and 105, moving 1 pixel per frame, layerY2 reaches 30 on the
                        // same frame that layerY3 reaches 60, 45 frames later.
                        if (this.layerY2 != 30 && this.layerY3 != 60) {
                            break;
                        }
                        this.introStep = 5;
                        break;
                    case 5:
                        this.introTimer++;
                        if (this.introTimer < 10) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            break;
                        }
                        this.introStep = 6;
                        this.introImageA = null;
                        this.introImageC = null;
                        this.introImageB = null;
                        this.introTimer = 0;
                        break;
                    case 6:
                        this.animTick++;
                        graphics.drawImage(null, 0, 0, 0);
                        graphics.drawImage(null, this.animTick, this.lineGap, 0);
                        graphics.drawImage(null, this.sceneX, screenHeight / 2, 0);
                        if (this.animTick >= 10 && this.animTick < 20) {
                            graphics.drawImage(null, 0, 201, 0);
                            graphics.drawImage(null, 43, 258, 0);
                        } else if (this.animTick >= 20 && this.animTick < 30) {
                            graphics.drawImage(null, this.sceneX, screenHeight / 2, 0);
                        } else if (this.animTick >= 30 && this.animTick < 40) {
                            graphics.drawImage(null, 0, 201, 0);
                            graphics.drawImage(null, 43, 258, 0);
                        } else if (this.animTick >= 40) {
                            this.sceneX += 8;
                            graphics.drawImage(null, this.sceneX, screenHeight / 2, 0);
                        }
                        if (this.sceneX >= 230) {
                            this.doorY1 += 5;
                            this.doorY2 -= 10;
                            graphics.drawImage(null, 0, this.doorY1, 0);
                            graphics.drawImage(null, 0, this.doorY2, 0);
                            // From -160 in steps of 5 and from 480 in steps of 10, both values
                            // reach their targets together after 32 frames, 0 and 160.
                            if (this.doorY1 == 0 && this.doorY2 == screenHeight / 2) {
                                this.introStep = 7;
                                this.introImageG = null;
                                this.introImageJ = null;
                                this.introImageH = null;
                                this.introImageI = null;
                            }
                        }
                        break;
                    case 7:
                        graphics.drawImage(null, 0, this.doorY1, 0);
                        graphics.drawImage(null, 0, this.doorY2, 0);
                        this.doorY1 -= 5;
                        this.doorY2 += 5;
                        if (this.doorY1 < -200) {
                            this.introStep = 8;
                            this.doorImage1 = null;
                            this.doorImage2 = null;
                        }
                        break;
                    case 8:
                        // introTimer counts frames in 4-frame phases, and each phase adds one more
                        // piece. From 32 on, the title slides left 3 px per frame.
                        this.introTimer++;
                        if (this.introTimer < 4) {
                            graphics.drawImage(null, 0, 0, 0);
                            break;
                        }
                        if (this.introTimer >= 4 && this.introTimer < 8) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            break;
                        }
                        if (this.introTimer >= 8 && this.introTimer < 12) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, screenWidth / 4, 0, 0);
                            break;
                        }
                        if (this.introTimer >= 12 && this.introTimer < 16) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            break;
                        }
                        if (this.introTimer >= 16 && this.introTimer < 20) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            graphics.drawImage(null, screenWidth / 4, 0, 0);
                            break;
                        }
                        if (this.introTimer >= 20 && this.introTimer < 24) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() + ((Image) null).getWidth() - 40,
                                    screenHeight / 4, 0);
                            break;
                        }
                        if (this.introTimer >= 24 && this.introTimer < 28) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() + ((Image) null).getWidth() - 40,
                                    screenHeight / 4, 0);
                            graphics.drawImage(null, screenWidth / 4, 0, 0);
                            break;
                        }
                        if (this.introTimer >= 28 && this.introTimer < 32) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() + ((Image) null).getWidth() - 40,
                                    screenHeight / 4, 0);
                            graphics.drawImage(null,
                                    ((Image) null).getWidth() + ((Image) null).getWidth()
                                    + ((Image) null).getWidth() - 60, screenHeight / 4, 0);
                            break;
                        }
                        if (this.introTimer >= 32) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() + ((Image) null).getWidth() - 40,
                                    screenHeight / 4, 0);
                            graphics.drawImage(null,
                                    ((Image) null).getWidth() + ((Image) null).getWidth()
                                    + ((Image) null).getWidth() - 60, screenHeight / 4, 0);
                            graphics.drawImage(null, this.titleX, screenHeight / 4 + ((Image) null).getHeight(), 0);
                            this.titleX -= 3;
                            if (this.titleX <= 61) {
                                this.titleX = 61;
                                this.introStep = 9;
                                this.introImageK = null;
                                this.introImageM = null;
                                this.introImageO = null;
                                this.introImageQ = null;
                            }
                        }
                        break;
                    case 9:
                        graphics.drawImage(null, 0, 0, 0);
                        graphics.drawImage(null, 0, screenHeight / 4, 0);
                        graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                        graphics.drawImage(null, ((Image) null).getWidth() + ((Image) null).getWidth() - 40,
                                screenHeight / 4, 0);
                        graphics.drawImage(null,
                                ((Image) null).getWidth() + ((Image) null).getWidth() + ((Image) null).getWidth()
                                - 60, screenHeight / 4, 0);
                        graphics.drawImage(null, this.titleX, screenHeight / 4 + ((Image) null).getHeight(), 0);
                        if (this.blink) {
                            graphics.setColor(-1);
                            graphics.drawString("按中间键继续", screenWidth >> 1, screenHeight - 35, 17);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 111:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("是否退出？", screenWidth / 2, screenHeight / 2 - this.smallFont.getHeight(), 17);
                graphics.drawString("确定", 5, screenHeight - 1 * this.smallFont.getHeight() - 1, 0);
                graphics.setColor(255, 255, 255);
                graphics.drawString("返回", screenWidth - 2, screenHeight - 1 * this.smallFont.getHeight() - 1, 24);
                return;
            case 122:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("是否记录？", screenWidth >> 1, screenHeight >> 1, 17);
                drawSoftKeyLabels(graphics, "是", "否");
                return;
            default:
                break;
        }
    }


    // Loading screen: the second frame loads data and moves on to the title state
    private void paintLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(-1);
        graphics.drawString("载入中", screenWidth >> 1, screenHeight >> 1, 17);
        try {
            // subState is advanced as it is tested. The first frame only shows the loading text,
            // and the second does the blocking load.
            switch (this.subState++) {
                case 0:
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    break;
                case 1:
                    System.gc();
                    loadData(0, true, 30);
                    setState((byte) 1);
                    // elapsed and menuIndex are reset after the state change, so the title screen
                    // starts counting from zero with the first row selected.
                    this.elapsed = 0;
                    this.menuIndex = 0;
                    return;
                default:
                    return;
            }
        } catch (Exception ignored) {
        }
    }


    // Draws one frame of a stage: background, enemies, boss, bullets, effects and the HUD;
    // between stages it draws the story panels instead.
    private void paintStage(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // The background is drawn twice, the second copy one screen height higher, so it tiles
        // while scrolling. scrollOffset % 321 gives an offset of 0..320. Anchor 20 is TOP|LEFT.
        dg.drawImage(backgroundImages[0], 0, scrollOffset % (screenHeight + 1), 20, 0);
        dg.drawImage(backgroundImages[0], 0, scrollOffset % (screenHeight + 1) - screenHeight, 20, 0);

        if (!storyShowing) {
            drawClouds(g);
            // The screen flashes only on frames where specialTimer is 2, 4, 6 or 8. A theme
            // outside 0..2 fills with whatever colour is currently set.
            if (specialTimer > 0 && specialTimer < 10 && specialTimer % 2 == 0) {
                switch (weaponType) {
                    case 0:
                        g.setColor(205, 243, 250);
                        break;
                    case 1:
                        g.setColor(207, 255, 172);
                        break;
                    case 2:
                        g.setColor(252, 241, 143);
                        break;
                    default:
                        break;
                }
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16777215);
            }


            // Enemies are drawn in two passes: types 10 to 29 before the boss and types 40 and up
            // after it, so the higher types appear over the boss.
            for (int n = 19; n >= 0; --n) {
                if (this.enemyType[n] >= 10 && this.enemyType[n] <= 29) {
                    if (this.enemyActive[n]) {
                        switch (this.enemyType[n]) {
                            case 10:
                            case 11:
                                this.enemySprites[this.enemyType[n]][n].draw(renderer, this.enemySprites[this.enemyType[n]][n].x, this.enemySprites[this.enemyType[n]][n].y, false, false);
                                this.enemySprites[this.enemyType[n]][n].update();
                                break;
                            case 12:
                            case 13:
                                this.enemySprites[this.enemyType[n]][n].draw(renderer, this.enemySprites[this.enemyType[n]][n].x, this.enemySprites[this.enemyType[n]][n].y, false, false);
                                this.enemySprites[this.enemyType[n]][n].update();
                                break;
                            case 29:
                                this.enemySprites[this.enemyType[n]][n].draw(renderer, this.enemySprites[this.enemyType[n]][n].x, this.enemySprites[this.enemyType[n]][n].y, false, false);
                                this.enemySprites[this.enemyType[n]][n].update();
                                break;
                            default:
                                break;
                        }
                        // Both flags are cleared on every frame the enemy is drawn. A hit found
                        // later in this frame sets enemyHit again, so it lasts only until the
                        // next draw.
                        this.enemyFiring[n] = false;
                        this.enemyHit[n] = false;
                    } else if (this.enemyExplosion[n] < 18) {
                        if (this.enemyType[n] == 11 || this.enemyType[n] == 46) {
                            drawExplosionFrame(g, this.enemyExplosion[n], this.enemyX[n], this.enemyY[n]);
                            drawExplosionFrame(g, this.enemyExplosion[n], this.enemyX[n] + 20, this.enemyY[n] + 20);
                            drawExplosionFrame(g, this.enemyExplosion[n], this.enemyX[n] - 20, this.enemyY[n] - 40);
                            drawExplosionFrame(g, this.enemyExplosion[n], this.enemyX[n], this.enemyY[n] - 60);
                            ++this.enemyExplosion[n];
                        } else {
                            drawExplosionFrame(g, this.enemyExplosion[n], this.enemyX[n], this.enemyY[n]);
                            ++this.enemyExplosion[n];
                        }
                    }
                }
            }

            if (bossPhase) {
                Boss.drawWarning(this.boss, g);
                // Death is detected on hp below zero, not at zero. Clearing active first makes
                // addScore and the shot wipe run only once per boss.
                if (this.boss.hp < 0 && this.boss.active) {
                    this.boss.active = false;
                    this.addScore(this.boss.maxHp);
                    // Every shot entry is dropped when the boss dies.
                    for (int n = 0; n < MAX_SHOTS; ++n) {
                        this.shotActive[n] = false;
                    }
                }
                if (this.boss.active) {
                    Boss.drawBoss(this.boss, g);
                } else if (Boss.playDeathAnimation(this.boss, g)) {
                    // bosses holds the boss phases in order. The next phase starts where the
                    // previous one stood. After the last phase the stage ends: exit mode starts
                    // with a 100-frame countdown, and warningTimer and warningDone are reset.
                    if (this.bossIndex < bosses.length - 1) {
                        this.boss = this.bosses[++this.bossIndex];
                        this.boss.active = true;
                        this.boss.posX = this.bosses[this.bossIndex - 1].posX;
                        this.boss.posY = this.bosses[this.bossIndex - 1].posY;
                    } else {
                        this.bossPhase = false;
                        this.stageClear = true;
                        this.countdown = 100;
                        warningTimer = 0;
                        warningDone = false;
                    }
                }
            }

            dg = DirectUtils.getDirectGraphics(g);
            for (int i = 19; i >= 0; --i) {
                if (this.enemyType[i] >= 40) {
                    if (this.enemyActive[i]) {
                        switch (this.enemyType[i]) {
                            case 40:
                            case 46:
                            case 49:
                                this.enemySprites[this.enemyType[i]][i].draw(renderer, this.enemySprites[this.enemyType[i]][i].x, this.enemySprites[this.enemyType[i]][i].y, false, false);
                                this.enemySprites[this.enemyType[i]][i].update();
                                break;
                            case 50:
                            case 51:
                                this.enemySprites[this.enemyType[i]][i].draw(renderer, this.enemySprites[this.enemyType[i]][i].x, this.enemySprites[this.enemyType[i]][i].y, false, false);
                                this.enemySprites[this.enemyType[i]][i].update();
                                break;
                            case 52:
                                this.enemySprites[this.enemyType[i]][i].draw(renderer, this.enemySprites[this.enemyType[i]][i].x, this.enemySprites[this.enemyType[i]][i].y, false, false);
                                this.enemySprites[this.enemyType[i]][i].update();
                                break;
                            case 59:
                                this.enemySprites[this.enemyType[i]][i].draw(renderer, this.enemySprites[this.enemyType[i]][i].x, this.enemySprites[this.enemyType[i]][i].y, false, false);
                                this.enemySprites[this.enemyType[i]][i].update();
                                break;
                            default:
                                break;
                        }
                        this.enemyFiring[i] = false;
                        this.enemyHit[i] = false;
                    } else if (this.enemyExplosion[i] < 18) {
                        if (this.enemyType[i] != 46) {
                            drawExplosionFrame(g, this.enemyExplosion[i], this.enemyX[i], this.enemyY[i]);
                            ++this.enemyExplosion[i];
                        } else {
                            drawExplosionFrame(g, this.enemyExplosion[i], this.enemyX[i], this.enemyY[i]);
                            drawExplosionFrame(g, this.enemyExplosion[i], this.enemyX[i] + 20, this.enemyY[i] - 20);
                            drawExplosionFrame(g, this.enemyExplosion[i], this.enemyX[i] - 20, this.enemyY[i] + 20);
                            ++this.enemyExplosion[i];
                        }
                    }
                }
            }

            dg = DirectUtils.getDirectGraphics(g);
            for (int i = 9; i >= 0; --i) {
                if (this.itemActive[i] && this.itemType[i] <= 3) {
                    // frameCount % 10 / 5 switches between the item's two frames every five
                    // paints. Anchor 3 centres the image on the item.
                    dg.drawImage(itemImages[this.itemType[i]][this.frameCount % 10 / 5], this.itemX[i], this.itemY[i], 3, 0);
                }
            }

            dg = DirectUtils.getDirectGraphics(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            dg = DirectUtils.getDirectGraphics(g);
            this.specialActive[2] = false;

            for (int i = 0; i < MAX_BULLETS; ++i) {
                if (this.bulletActive[i]) {
                    switch (this.bulletKind[i]) {
                        case 0:
                        case 1:
                        case 2:
                        case 10:
                        case 11:
                        case 12:
                            // A shot is removed once it is more than 10 pixels above the top or
                            // outside the side edges. It is removed here, before any hit test.
                            if (this.bulletY[i] / 10 < -10 || this.bulletX[i] / 10 < 0 || this.bulletX[i] / 10 > screenWidth) {
                                this.bulletActive[i] = false;
                            } else {
                                Sprite sprite;
                                int x1;
                                int y1;
                                int x2;
                                int y2;

                                for (int j = 0; j < 20; ++j) {
                                    if (this.enemyActive[j]) {
                                        sprite = this.enemySprites[this.enemyType[j]][j];
                                        x1 = sprite.getBoxEdge(0, false) + sprite.x;
                                        y1 = sprite.getBoxEdge(1, false) + sprite.y;
                                        x2 = sprite.getBoxEdge(2, false) + sprite.x;
                                        y2 = sprite.getBoxEdge(3, false) + sprite.y;

                                        if (this.enemyType[j] != 11) {
                                            // This test is not a box overlap. The shot's x must
                                            // lie within the box width of the sprite's x, and its
                                            // y from 0 up to the box height above sprite.y. With a
                                            // 30-pixel-wide box, a shot 25 pixels to the side
                                            // still hits.
                                            if (Math.abs(this.bulletX[i] / 10 - sprite.x) <= Math.abs(x2 - x1) && sprite.y - this.bulletY[i] / 10 <= Math.abs(y2 - y1) && sprite.y - this.bulletY[i] / 10 >= 0) {
                                                this.bulletActive[i] = false;
                                                // An enemy whose timer is already at or below zero
                                                // is freed on the next hit. Kind 1 deals 6 and other
                                                // kinds deal 20, or 30 once weaponLevel reaches 2.
                                                // With a timer of 50 and damage 20, the timer goes
                                                // 30, 10, -10, and the fourth hit frees the slot.
                                                if (this.enemyHp[j] <= 0) {
                                                    this.killEnemy(j);
                                                } else {
                                                    this.enemyHit[j] = true;
                                                    if (this.bulletKind[i] != 1) {
                                                        if (this.weaponLevel < 2) {
                                                            this.enemyHp[j] -= 20;
                                                        } else {
                                                            this.enemyHp[j] -= 30;
                                                        }
                                                    } else {
                                                        this.enemyHp[j] -= 6;
                                                    }
                                                    if (this.frameCount % 4 < 2) {
                                                        dg.drawImage(hitedImages[0], this.bulletX[i] / 10, sprite.y, 33, 0);
                                                    } else {
                                                        dg.drawImage(hitedImages[1], this.bulletX[i] / 10, sprite.y, 33, 0);
                                                    }
                                                }
                                            }
                                        } else if (Math.abs(this.bulletX[i] / 10 - sprite.x) <= Math.abs(x2 - x1) && sprite.y - this.bulletY[i] / 10 <= Math.abs(y2 - y1) && sprite.y - this.bulletY[i] / 10 >= 0) {
                                            this.bulletActive[i] = false;
                                            if (this.enemyHp[j] <= 0) {
                                                this.killEnemy(j);
                                            } else {
                                                this.enemyHit[j] = true;
                                                if (this.bulletKind[i] != 1) {
                                                    if (this.weaponLevel < 2) {
                                                        this.enemyHp[j] -= 20;
                                                    } else {
                                                        this.enemyHp[j] -= 30;
                                                    }
                                                } else {
                                                    this.enemyHp[j] -= 6;
                                                }
                                                if (this.frameCount % 4 < 2) {
                                                    dg.drawImage(hitedImages[0], this.bulletX[i] / 10, sprite.y, 33, 0);
                                                } else {
                                                    dg.drawImage(hitedImages[1], this.bulletX[i] / 10, sprite.y, 33, 0);
                                                }
                                            }
                                        }
                                    }
                                }

                                // The boss can only be hit while active and once ready is
                                // set. bossId is 1-based because it indexes bossSprites with -1.
                                if (this.boss.active && this.boss.ready) {
                                    sprite = this.bossSprites[this.boss.bossId - 1];
                                    x1 = sprite.getBoxEdge(0, false) + sprite.x;
                                    y1 = sprite.getBoxEdge(1, false) + sprite.y;
                                    x2 = sprite.getBoxEdge(2, false) + sprite.x;
                                    y2 = sprite.getBoxEdge(3, false) + sprite.y;
                                    // The boss takes the same damage as enemies: 6 from kind 1
                                    // shots, and 20 or 30 from the others by weaponLevel.
                                    // Boss.damage receives the amount.
                                    if (Math.abs(this.bulletX[i] / 10 - sprite.x) <= Math.abs(x2 - x1) && sprite.y - this.bulletY[i] / 10 <= Math.abs(y2 - y1) && sprite.y - this.bulletY[i] / 10 >= 0) {
                                        this.bulletActive[i] = false;
                                        if (this.bulletKind[i] != 1) {
                                            if (this.weaponLevel < 2) {
                                                Boss.damage(this.boss, 20);
                                            } else {
                                                Boss.damage(this.boss, 30);
                                            }
                                        } else {
                                            Boss.damage(this.boss, 6);
                                        }
                                        if (this.frameCount % 4 < 2) {
                                            dg.drawImage(hitedImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 33, 0);
                                        } else {
                                            dg.drawImage(hitedImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 33, 0);
                                        }
                                    }
                                }
                            }
                            break;
                        case 3:
                        case 4:
                            this.specialActive[2] = true;
                            // Bomb kinds 3 and 4 pierce. A hit never removes them, so they damage
                            // every overlapping enemy by 6 on each frame until they are 66 pixels
                            // past the top.
                            if (this.bulletY[i] / 10 + 66 < 0) {
                                this.bulletActive[i] = false;
                            } else {
                                for (int j = 0; j < 20; ++j) {
                                    // enemyWidth and enemyHeight act as the enemy's width and
                                    // height here. The box is half of each plus 8 pixels
                                    // horizontally and 66 pixels vertically.
                                    if (this.enemyActive[j] && Math.abs(this.bulletX[i] / 10 - this.enemyX[j]) <= (this.enemyWidth[j] >> 1) + 8 && Math.abs(this.bulletY[i] / 10 - this.enemyY[j]) <= (this.enemyHeight[j] >> 1) + 66) {
                                        if (this.enemyHp[j] <= 0) {
                                            this.killEnemy(j);
                                        } else {
                                            this.enemyHit[j] = true;
                                            this.enemyHp[j] -= 6;
                                        }
                                    }
                                }
                                if (this.boss.active && this.boss.ready) {
                                    Sprite sprite = this.bossSprites[this.boss.bossId - 1];
                                    int x1 = sprite.getBoxEdge(0, false) + sprite.x;
                                    int x2 = sprite.getBoxEdge(2, false) + sprite.x;
                                    // The boss takes 18 per frame from a bomb shot that is within
                                    // the sprite box width of its x and within 4 pixels of its y.
                                    if (Math.abs(this.bulletX[i] / 10 - this.boss.posX) <= Math.abs(x2 - x1) && Math.abs(this.bulletY[i] / 10 - this.boss.posY) <= 4) {
                                        Boss.damage(this.boss, 18);
                                    }
                                }
                            }
                            break;
                        case 5:
                            this.specialActive[2] = true;
                            if (this.bulletY[i] / 10 + 66 < 0) {
                                this.bulletActive[i] = false;
                            } else {
                                for (int j = 0; j < 20; ++j) {
                                    if (this.enemyActive[j] && Math.abs(this.bulletX[i] / 10 - this.enemyX[j]) <= (this.enemyWidth[j] >> 1) + 8 && Math.abs(this.bulletY[i] / 10 - this.enemyY[j]) <= (this.enemyHeight[j] >> 1) + 66) {
                                        if (this.enemyHp[j] <= 0) {
                                            this.killEnemy(j);
                                        } else {
                                            this.enemyHit[j] = true;
                                            this.enemyHp[j] -= 6;
                                        }
                                    }
                                }
                                if (this.boss.active && this.boss.ready) {
                                    Sprite sprite = this.bossSprites[this.boss.bossId - 1];
                                    int x1 = sprite.getBoxEdge(0, false) + sprite.x;
                                    int x2 = sprite.getBoxEdge(2, false) + sprite.x;
                                    if (Math.abs(this.bulletX[i] / 10 - this.boss.posX) <= Math.abs(x2 - x1) && Math.abs(this.bulletY[i] / 10 - this.boss.posY) <= 4) {
                                        Boss.damage(this.boss, 18);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Shots are not drawn during the stageClear exit, even though hits were still processed
            // above.
            if (this.heroAlive && !this.stageClear) {
                for (int i = 0; i < MAX_BULLETS; ++i) {
                    if (this.bulletActive[i]) {
                        switch (this.bulletKind[i]) {
                            case 0:
                                dg.drawImage(shot1Images[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                break;
                            case 1:
                                if (this.weaponLevel < 2) {
                                    dg.drawImage(shot2Images[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                } else {
                                    dg.drawImage(shot2Images[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                }
                                break;
                            case 2:
                                if (this.weaponLevel < 2) {
                                    dg.drawImage(shot3Images[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                } else if (this.weaponLevel == 2) {
                                    dg.drawImage(shot3Images[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                } else {
                                    dg.drawImage(shot3Images[2], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                }
                                break;
                            case 4:
                                dg.drawImage(sa2Images[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                break;
                            case 5:
                                dg.drawImage(sa3Images[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                break;
                            case 10:
                                dg.drawImage(subShotImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                break;
                            case 11:
                                dg.drawImage(subShotImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                break;
                            case 12:
                                if (this.bulletX[i] / 10 >= this.hero.x) {
                                    dg.drawImage(subShotImages[3], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                } else {
                                    dg.drawImage(subShotImages[3], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 8192);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // Resets the clip so paintHero can draw over the whole screen.
            g.setClip(0, 0, screenWidth, screenHeight);
            paintHero(g);
            dg = DirectUtils.getDirectGraphics(g);
            for (int i = MAX_SHOTS - 1; i >= 0; --i) {
                if (this.shotActive[i]) {
                    switch (this.shotType[i]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            dg.drawImage(this.shotImages[this.shotType[i]][0], this.shotX[i] / 10, this.shotY[i] / 10, 3, 0);
                            break;
                        case 4:
                            // frameCount % 8 / 2 cycles a type 4 shot through its four frames, two
                            // paints each.
                            dg.drawImage(this.shotImages[this.shotType[i]][this.frameCount % 8 / 2], this.shotX[i] / 10, this.shotY[i] / 10, 3, 0);
                            break;
                        default:
                            break;
                    }
                }
            }

            dg = DirectUtils.getDirectGraphics(g);
            g.setColor(16777215);
            dg.drawImage(hudPanelImage, 10, screenHeight - hudPanelImage.getHeight() - 10, 20, 0);
            dg.drawImage(lifeIcon, 80, screenHeight - 18, 20, 0);
            // The clip width is the bar width times energy / 100. For example, 60 energy on a
            // 50-pixel bar shows 30 pixels.
            g.setClip(10, screenHeight - 1 - energyBarImage.getHeight() - 10, energyBarImage.getWidth() * this.energy / 100, energyBarImage.getHeight());
            dg.drawImage(energyBarImage, 11, screenHeight - energyBarImage.getHeight() - 11, 20, 0);
            // The HUD shows spare lives, lives - 1, and never shows a negative number.
            if (this.lives - 1 < 0) {
                this.drawNumber(g, 1, "0", 95, screenHeight - 18);
            } else {
                this.drawNumber(g, 1, this.lives - 1 + "", 95, screenHeight - 18);
            }
            this.drawNumber(g, 1, this.score + "", 5, 1);
            dg.drawImage(bombIconImages[0], 130, screenHeight - 18, 20, 0);
            // Empty bombs are shown as "00".
            if (this.bombs > 0) {
                this.drawNumber(g, 1, this.bombs + "", 150, screenHeight - 18);
            } else {
                this.drawNumber(g, 1, "00", 150, screenHeight - 18);
            }

            dg = DirectUtils.getDirectGraphics(g);
            // Once lives are gone, the game-over image blinks 10 paints on and 10 off from timer
            // 40. At 100 all stage data is freed, the menu images are reloaded, the score is
            // offered to the table and the title opens at its menu.
            if (this.lives <= 0) {
                if (this.gameOverTimer >= 40) {
                    if (this.gameOverTimer % 20 < 10) {
                        dg.drawImage(gameOverImage, screenWidth >> 1, screenHeight >> 1, 17, 0);
                    }
                }
                if (this.gameOverTimer >= 100) {
                    this.gameOverTimer = 0;
                    this.setState((byte) 1);
                    this.subState = 3;
                    this.elapsed = 0;
                    this.menuIndex = 0;
                    this.resumable = false;
                    loadData(2, false, 30);
                    loadData(1, false, 30);
                    loadData(0, true, 30);
                    this.insertHighScore();
                } else {
                    ++this.gameOverTimer;
                }
            }

            if (this.stageClear) {
                if (this.countdown > 0) {
                    --this.countdown;
                }
                // The climb speeds up as countdown falls: (70 - countdown) / 10 is 1 pixel at 60
                // and 6 pixels at 10.
                if (this.countdown < 70 && this.hero.y + 10 > 0) {
                    this.hero.y -= (70 - this.countdown) / 10;
                }
                if (this.countdown <= 0 || this.hero.y + 10 < 0) {
                    // Clearing stages 1 and 2 raises stage and opens the save prompt, state 122.
                    // Clearing stage 3 ends at state 6 and offers the score to the table.
                    if (this.stage < 3) {
                        ++this.stage;
                        this.setState((byte) 122);
                    } else {
                        this.setState((byte) 6);
                        this.insertHighScore();
                    }
                }
            }
        } else {
            this.drawClouds(g);
            this.paintHero(g);
            if (stage == 1) {
                // Story panel side for stage 1: storyStep 1, 2, 4, 5, 7, 9 and 11 use the left
                // panel, and all others use the right.
                if (storyStep != 1 && storyStep != 2 && storyStep != 4 && storyStep != 5 && storyStep != 7 && storyStep != 9 && storyStep != 11) {
                    this.paintRightPanel(g);
                } else {
                    this.paintLeftPanel(g);
                }
            }
            if (stage == 2) {
                // storyOffset keeps this value after painting. In stage 2 the left panel is used
                // for storyStep 1 and 2.
                storyOffset = 11;
                if (storyStep + storyOffset != 12 && storyStep + storyOffset != 13) {
                    this.paintRightPanel(g);
                } else {
                    this.paintLeftPanel(g);
                }
            }
            if (stage == 3) {
                // In stage 3 the left panel is used for storyStep 3, 4, 6 and 7.
                storyOffset = 14;
                if (storyStep + storyOffset == 17 || storyStep + storyOffset == 18 || storyStep + storyOffset == 20 || storyStep + storyOffset == 21) {
                    this.paintLeftPanel(g);
                } else {
                    this.paintRightPanel(g);
                }
            }
        }
    }


   private void addScore(int points) {
      this.score += points;
      // milestoneIndex goes back to 0 whenever the score is below the first milestone, so after a
      // new game the extra lives can be earned again.
      if (this.score < this.milestones[0] && this.milestoneIndex != 0) {
         this.milestoneIndex = 0;
      }

      // each milestone reached grants one extra life
      if (this.milestoneIndex < this.milestones.length && this.score >= this.milestones[this.milestoneIndex]) {
         this.milestoneIndex++;
         this.lives++;
      }

   }


   private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int color, int extra, int anchor) {
      // black copies around the text form the outline
      graphics.setColor(0);

      // The nine black copies, at every offset from -1 to 1 including the centre, form the
      // outline. The coloured copy drawn last sits on top.
      for(byte dx = -1; dx <= 1; dx++) {
         for(byte dy = -1; dy <= 1; dy++) {
            graphics.drawString(text, x + dx, y + dy, anchor);
         }
      }

      graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);

   }


   private void spawnEnemy(int type, int x, int y, int state, int drop) {
      for(int slot = 19; slot >= 0; --slot) {
         // Slots are scanned from 19 down and the first free one is taken. A slot is free only
         // when it is inactive and enemyExplosion is at least 18. If no slot qualifies, nothing is
         // spawned.
         if (!this.enemyActive[slot] && this.enemyExplosion[slot] >= 18) {
            // A new AnimData and Sprite are made per spawn for the types listed below, so each
            // slot has its own animation state.
            AnimData anim = new AnimData();
            switch(type) {
            case 11:
               try {
                  anim.load("/anim/enemy/enemy_e2_11_0.anim");
                  // enemyImages[type] must already hold this stage's frames, which loadData step 2
                  // fills.
                  this.enemySprites[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.enemySprites[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 12:
               try {
                  anim.load("/anim/enemy/enemyPurple_e12.anim");
                  this.enemySprites[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.enemySprites[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 40:
               try {
                  anim.load("/anim/enemy/enemyYellow_e40_0.anim");
                  this.enemySprites[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.enemySprites[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 46:
               try {
                  anim.load("/anim/enemy/enemySmall_e46_0_effect.anim");
                  this.enemySprites[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.enemySprites[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 50:
               try {
                  anim.load("/anim/enemy/enemy_e3_50.anim");
                  this.enemySprites[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.enemySprites[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 51:
               try {
                  anim.load("/anim/enemy/enemy_e3_51.anim");
                  this.enemySprites[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.enemySprites[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 52:
               try {
                  anim.load("/anim/enemy/enemy_e3_52.anim");
                  this.enemySprites[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.enemySprites[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
            }

            this.enemyActive[slot] = true;
            // Setting enemyExplosion to 99 keeps the slot's enemyExplosion at least 18 once the enemy is
            // deactivated.
            this.enemyExplosion[slot] = 99;
            this.enemyTick[slot] = 0;
            this.enemyHit[slot] = false;
            this.enemyFiring[slot] = false;
            this.enemyType[slot] = type;
            this.enemyX[slot] = x;
            this.enemyY[slot] = y;
            // Only types 11, 12, 40, 46, 50, 51 and 52 get a new sprite above. Any other type
            // needs enemySprites[type][slot] to exist already, or this line fails.
            this.enemySprites[type][slot].x = this.enemyX[slot];
            this.enemySprites[type][slot].y = this.enemyY[slot];
            this.enemyState[slot] = state;
            this.enemyDrop[slot] = drop;
            this.enemyDy[slot] = this.enemyDx[slot] = 0;
            // Type 49 borrows type 13's frame size and its enemyHpTable entry; 13 - 10 = 3. Types 43
            // and 47 borrow type 40's, and 40 - 10 = 30. Every other type must be at least 10 so
            // that type - 10 indexes enemyHpTable.
            if (type == 49) {
               this.enemyWidth[slot] = enemyImages[13][0].getWidth();
               this.enemyHeight[slot] = enemyImages[13][0].getHeight();
               this.enemyHp[slot] = this.enemyHpTable[3];
               this.enemyMaxHp[slot] = this.enemyHp[slot];
            } else if (type != 43 && type != 47) {
               this.enemyWidth[slot] = enemyImages[type][0].getWidth();
               this.enemyHeight[slot] = enemyImages[type][0].getHeight();
               this.enemyHp[slot] = this.enemyHpTable[type - 10];
               this.enemyMaxHp[slot] = this.enemyHp[slot];
            } else {
               this.enemyWidth[slot] = enemyImages[40][0].getWidth();
               this.enemyHeight[slot] = enemyImages[40][0].getHeight();
               this.enemyHp[slot] = this.enemyHpTable[30];
               this.enemyMaxHp[slot] = this.enemyHp[slot];
            }
            break;
         }
      }

   }


   private void spawnDefaultEnemy(int type, int x, int y, int state) {
      // The default value stored in enemyDrop is 99.
      this.spawnEnemy(type, x, y, state, 99);
   }


   private void addEnemy(int type, int x, int y, int state, int drop) {
      // Same as spawnEnemy. The script uses it for waves that carry a drop or an entry state of
      // their own.
      this.spawnEnemy(type, x, y, state, drop);
   }


   private void updateEnemies() {
      // A slot inside a 100-pixel margin around the screen is moved by its step after its type
      // rule sets the step and state. A slot outside the margin only has enemyActive cleared.
      // enemyExplosion keeps the 99 set at spawn, so no explosion is drawn and the slot is free at
      // once.
      for(int slot = 0; slot < 20; slot++) {
         // enemies far outside the screen are deactivated
         if (this.enemyX[slot] >= -100 && this.enemyX[slot] <= screenWidth + 100 && this.enemyY[slot] >= -100 && this.enemyY[slot] <= screenHeight + 100) {
            if (this.enemyActive[slot]) {
               switch(this.enemyType[slot]) {
               case 10:
                  // At scrollSpeed = 1 this enemy falls 2 pixels per tick.
                  this.enemyDy[slot] = this.scrollSpeed + 1;
                  // State 0 waits until y reaches a third of the screen, 106. State 1 lasts one
                  // tick and becomes 2, and run fires on that state-1 tick, so this type fires
                  // exactly once.
                  switch(this.enemyState[slot]) {
                  case 0:
                     if (this.enemyY[slot] >= screenHeight / 3) {
                        ++this.enemyState[slot];
                     }
                     break;
                  case 1:
                     ++this.enemyState[slot];
                  }
                  break;
               case 11:
                  if (this.stage == 1) {
                     if (this.enemyState[slot] < 100 && this.enemyState[slot] >= 0) {
                        this.enemyState[slot] = 100;
                        this.enemyDy[slot] = 2;
                     }

                     // Inside case 11 the type is always 11, so the type 12 test takes the break.
                     // State 100 moves to 101 once y reaches 106, run fires on 101, and the next
                     // tick moves it to 102.
                     switch(this.enemyState[slot]) {
                     case 100:
                        if (this.enemyType[slot] == 11 && this.enemyY[slot] >= screenHeight / 3) {
                           ++this.enemyState[slot];
                        }

                        if (this.enemyType[slot] != 12 || this.enemyY[slot] < screenHeight >> 1) {
                           break;
                        }
                     case 101:
                        ++this.enemyState[slot];
                     }
                  } else {
                     if (this.enemyState[slot] < 100 && this.enemyState[slot] >= 0) {
                        if (this.enemyType[slot] == 11) {
                           this.enemyDy[slot] = 2;
                        }

                        if (this.enemyType[slot] == 12) {
                           this.enemyDy[slot] = 5;
                        }

                        this.enemyState[slot] = 100;
                     }

                     switch(this.enemyState[slot]) {
                     case 100:
                        if (this.enemyType[slot] == 11 && this.enemyY[slot] >= screenHeight / 3) {
                           ++this.enemyState[slot];
                        }

                        if (this.enemyType[slot] != 12 || this.enemyY[slot] < screenHeight >> 1) {
                           break;
                        }
                     case 101:
                        ++this.enemyState[slot];
                     }
                  }
                  break;
               case 12:
                  if (this.enemyState[slot] < 100 && this.enemyState[slot] >= 0) {
                     this.enemyDy[slot] = 3;
                     this.enemyState[slot] = 100;
                  }

                  // Type 12's state goes from 100 to 101 at y 40, an eighth of the height, and
                  // fires once. From y 80 it drifts right 1 pixel per tick and from y 160 it
                  // drifts left. The sprite animation follows the direction of drift.
                  switch(this.enemyState[slot]) {
                  case 100:
                     if (this.enemyType[slot] == 11 && this.enemyY[slot] >= screenHeight / 6) {
                        ++this.enemyState[slot];
                     }

                     if (this.enemyType[slot] == 12 && this.enemyY[slot] >= screenHeight >> 3) {
                        ++this.enemyState[slot];
                     }
                     break;
                  case 101:
                     ++this.enemyState[slot];
                  }

                  if (this.enemyY[slot] >= screenHeight >> 2) {
                     this.enemyDx[slot] = 1;
                  }

                  if (this.enemyY[slot] >= screenHeight >> 1) {
                     this.enemyDx[slot] = -1;
                  }

                  if (this.enemyDx[slot] > 0) {
                     this.enemySprites[this.enemyType[slot]][slot].setAnimation(2, false, true);
                  } else if (this.enemyDx[slot] == 0) {
                     this.enemySprites[this.enemyType[slot]][slot].setAnimation(0, false, true);
                  } else if (this.enemyDx[slot] < 0) {
                     this.enemySprites[this.enemyType[slot]][slot].setAnimation(1, false, true);
                  }
                  break;
               case 13:
                  switch(this.enemyState[slot]) {
                  case -1:
                     this.enemyDy[slot] = 4;
                     this.enemyDx[slot] = -4;
                     this.enemyState[slot] = 0;
                     break;
                  case 1:
                     this.enemyDy[slot] = 4;
                     this.enemyDx[slot] = 4;
                     this.enemyState[slot] = 0;
                     break;
                  case 14:
                  case 15:
                  case 16:
                     this.enemyDy[slot] = 7;
                     this.enemyState[slot] = 99;
                  }
                  break;
               case 29:
                  switch(this.enemyState[slot]) {
                  case 0:
                     this.enemyDy[slot] = 5;
                     this.enemyDx[slot] = 3;
                     break;
                  case 1:
                     this.enemyDy[slot] = 5;
                     this.enemyDx[slot] = -3;
                  }
                  break;
               case 39:
                  switch(this.enemyState[slot]) {
                  case 0:
                     this.enemyDy[slot] = -5;
                     this.enemyDx[slot] = 3;
                     break;
                  case 1:
                     this.enemyDy[slot] = -5;
                     this.enemyDx[slot] = -3;
                  }
                  break;
               case 40:
                  this.enemyDy[slot] = 3;
                  switch(this.enemyState[slot]) {
                  case 0:
                     if (this.enemyY[slot] >= screenHeight >> 2) {
                        ++this.enemyState[slot];
                     }
                     break;
                  case 1:
                     ++this.enemyState[slot];
                  }
                  break;
               case 41:
                  switch(this.enemyState[slot]) {
                  case 0:
                     this.enemyDy[slot] = 5;
                     this.enemyDx[slot] = 3;
                     if (this.enemyX[slot] >= screenWidth / 3) {
                        this.enemyState[slot] = 2;
                     }
                     break;
                  case 1:
                     this.enemyDy[slot] = 5;
                     this.enemyDx[slot] = -3;
                     if (this.enemyX[slot] <= (screenWidth / 3 << 1)) {
                        this.enemyState[slot] = 2;
                     }
                     break;
                  case 2:
                     ++this.enemyState[slot];
                     break;
                  case 3:
                     // In state 3 the vertical step drops by 1 on ticks when y is a multiple of 4,
                     // so the enemy slows and can turn back upward.
                     if (this.enemyY[slot] % 4 == 0) {
                        --this.enemyDy[slot];
                     }
                  }
                  break;
               case 42:
                  switch(this.enemyState[slot]) {
                  case 0:
                     this.enemyDy[slot] = 3;
                     this.enemyDx[slot] = 3;
                     if (this.enemyX[slot] >= screenWidth / 3) {
                        this.enemyDy[slot] = this.enemyDx[slot] = 0;
                        this.enemyState[slot] = 2;
                     }
                     break;
                  case 1:
                     this.enemyDy[slot] = 3;
                     this.enemyDx[slot] = -3;
                     if (this.enemyX[slot] <= (screenWidth / 3 << 1)) {
                        this.enemyDy[slot] = this.enemyDx[slot] = 0;
                        this.enemyState[slot] = 2;
                     }
                     break;
                  case 2:
                     ++this.enemyState[slot];
                     break;
                  case 3:
                     this.enemyDy[slot] = 3;
                  }
                  break;
               case 43:
                  switch(this.enemyState[slot]) {
                  case 0:
                     this.enemyDy[slot] = -3;
                     this.enemyDx[slot] = 3;
                     if (this.enemyX[slot] >= screenWidth / 4 * 3) {
                        this.enemyDy[slot] = 3;
                        this.enemyState[slot] = 2;
                        this.enemyDx[slot] = 0;
                     }
                     break;
                  case 1:
                     this.enemyDy[slot] = -3;
                     this.enemyDx[slot] = -3;
                     if (this.enemyX[slot] <= screenWidth / 4) {
                        this.enemyDy[slot] = 3;
                        this.enemyState[slot] = 2;
                        this.enemyDx[slot] = 0;
                     }
                     break;
                  case 2:
                     this.enemyState[slot] = 3;
                  }
                  break;
               case 46:
                  this.enemyDy[slot] = 1;
                  // cycles its state through 0..40
                  if (this.enemyState[slot] >= 0 && this.enemyState[slot] <= 39) {
                     ++this.enemyState[slot];
                  } else if (this.enemyState[slot] == 40) {
                     this.enemyState[slot] = 0;
                  }
                  break;
               case 50:
                  // An initial state of 0..9 adds to the fall speed: scrollSpeed + state. The
                  // state then jumps to 10. State 58 is a separate entry that sets the speed to
                  // scrollSpeed + 1.
                  if (this.enemyState[slot] >= 0 && this.enemyState[slot] < 10) {
                     this.enemyDy[slot] = this.scrollSpeed + this.enemyState[slot];
                     this.enemyState[slot] = 10;
                     this.enemyDx[slot] = 0;
                  }

                  if (this.enemyState[slot] == 58) {
                     this.enemyDy[slot] = this.scrollSpeed + 1;
                     ++this.enemyState[slot];
                     this.enemyDx[slot] = 0;
                  }

                  switch(this.enemyState[slot]) {
                  case 10:
                     if (this.enemyY[slot] >= screenHeight / 3) {
                        this.enemyState[slot] = 11;
                     }
                     break;
                  case 11:
                     this.enemyState[slot] = 12;
                  }
                  break;
               case 47:
                  switch(this.enemyState[slot]) {
                  case 0:
                     this.enemyDy[slot] = 2;
                     this.enemyDx[slot] = 2;
                     if (this.enemyX[slot] > screenWidth >> 1) {
                        this.enemyState[slot] = 1;
                     }
                     break;
                  case 1:
                     this.enemyDy[slot] = 2;
                     this.enemyDx[slot] = -2;
                     if (this.enemyX[slot] < 0) {
                        this.enemyState[slot] = 0;
                     }
                  }
                  break;
               case 49:
                  this.enemyDy[slot] = 6;
                  // Type 49 falls at 6 and, from a quarter height down, cycles states 0 to 5. run
                  // fires on state 2, so it fires once every six ticks while it stays on screen.
                  switch(this.enemyState[slot]) {
                  case 0:
                     if (this.enemyY[slot] >= screenHeight >> 2) {
                        ++this.enemyState[slot];
                     }
                     break;
                  case 1:
                     ++this.enemyState[slot];
                     break;
                  case 2:
                     ++this.enemyState[slot];
                     break;
                  case 3:
                     ++this.enemyState[slot];
                     break;
                  case 4:
                     ++this.enemyState[slot];
                     break;
                  case 5:
                     this.enemyState[slot] = 0;
                  }
                  break;
               case 51:
                  // Type 51 falls at 4 until a third of the height, then at 2 while the default
                  // branch counts states 1 to 9. run fires at state 5. State 10 sets a fall of 5
                  // and stays, because that case never increments the state.
                  switch(this.enemyState[slot]) {
                  case 0:
                     this.enemyDy[slot] = 4;
                     if (this.enemyY[slot] >= screenHeight / 3) {
                        this.enemyDy[slot] = 2;
                        ++this.enemyState[slot];
                     }
                     break;
                  case 10:
                     this.enemyDy[slot] = 5;
                     break;
                  default:
                     ++this.enemyState[slot];
                  }
                  break;
               case 52:
                  switch(this.enemyState[slot]) {
                  case 1:
                     this.enemyDy[slot] = this.scrollSpeed + 1;
                     ++this.enemyState[slot];
                     break;
                  case 2:
                     // Waiting ends when y is within one step of a quarter height. At scrollSpeed
                     // = 1 the step is 2, so y must be within 2 of 80. The enemy then falls at 4
                     // and is flagged firing.
                     if (Math.abs(this.enemyY[slot] - screenHeight / 4) < this.enemyDy[slot]) {
                        ++this.enemyState[slot];
                     }
                     break;
                  case 3:
                     this.enemyDy[slot] = this.scrollSpeed << 2;
                     this.enemyFiring[slot] = true;
                     ++this.enemyState[slot];
                  }
                  break;
               case 59:
                  // Type 59 falls 15 pixels per tick and has no firing rule in run.
                  this.enemyDy[slot] = 15;
               }

               // enemyDx is the horizontal step and enemyDy the vertical step applied every
               // tick. enemyY holds the vertical position. A type whose state sets no step
               // keeps the step it had before.
               this.enemyX[slot] += this.enemyDx[slot];
               this.enemyY[slot] += this.enemyDy[slot];
               this.enemySprites[this.enemyType[slot]][slot].x = this.enemyX[slot];
               this.enemySprites[this.enemyType[slot]][slot].y = this.enemyY[slot];
            }
         } else {
            this.enemyActive[slot] = false;
         }
      }

   }


   private void firePattern(int pattern, int x, int y, int slot) {
      // pattern picks a fixed spread. dx and dy are per-frame steps in tenths of a pixel, so
      // pattern 1's middle shot falls 1.8 pixels per frame. slot names the firing enemy, and
      // addShot sets that enemy's enemyFiring flag.
      switch(pattern) {
      case 0:
         this.addShot(2, x, y, -40, 20, slot);
         this.addShot(2, x, y, -10, 25, slot);
         this.addShot(2, x, y, 10, 25, slot);
         this.addShot(2, x, y, 40, 25, slot);
         break;
      case 1:
         this.addShot(0, x, y, -8, 15, slot);
         this.addShot(0, x, y, 0, 18, slot);
         this.addShot(0, x, y, 8, 15, slot);
         break;
      case 2:
         // Two shots are aimed: one at the hero's x and one 10 pixels to its right. velocity is
         // overwritten by each velocityFor call.
         this.velocity = this.velocityFor(x, y, this.hero.x, this.hero.y, 4);
         this.addShot(0, x, y, this.velocity[0], this.velocity[1], slot);
         this.velocity = this.velocityFor(x, y, this.hero.x + 10, this.hero.y, 4);
         this.addShot(0, x, y, this.velocity[0], this.velocity[1], slot);
         break;
      case 3:
         this.addShot(0, x - 5, y, 0, 35, slot);
         break;
      case 4:
         this.addShot(0, x, y, -40, 60, slot);
         this.addShot(0, x, y, -10, 65, slot);
         this.addShot(0, x, y, 10, 65, slot);
         this.addShot(0, x, y, 40, 65, slot);
         break;
      case 5:
         this.addShot(0, x - 5, y, 0, 80, slot);
         this.addShot(0, x + 5, y, 0, 80, slot);
         break;
      case 6:
         this.addShot(0, x - 3, y - 25, 0, 80, slot);
         this.addShot(0, x + 3, y - 25, 0, 80, slot);
         break;
      case 7:
         // Speed 16 makes the major axis 64 tenths, 6.4 pixels per frame. All five shots on a side
         // share one velocity, so they keep their offsets and fly as one shape.
         this.velocity = this.velocityFor(x, y, this.hero.x, this.hero.y, 16);
         this.addShot(0, x - 5, y - 91, this.velocity[0], this.velocity[1], slot);
         this.addShot(0, x - 11, y - 88, this.velocity[0], this.velocity[1], slot);
         this.addShot(0, x - 10, y - 84, this.velocity[0], this.velocity[1], slot);
         this.addShot(0, x - 11, y - 79, this.velocity[0], this.velocity[1], slot);
         this.addShot(0, x - 5, y - 76, this.velocity[0], this.velocity[1], slot);
         this.velocity = this.velocityFor(x, y, this.hero.x + 10, this.hero.y, 16);
         this.addShot(0, x + 5, y - 91, this.velocity[0], this.velocity[1], slot);
         this.addShot(0, x + 11, y - 88, this.velocity[0], this.velocity[1], slot);
         this.addShot(0, x + 10, y - 84, this.velocity[0], this.velocity[1], slot);
         this.addShot(0, x + 11, y - 79, this.velocity[0], this.velocity[1], slot);
         this.addShot(0, x + 5, y - 76, this.velocity[0], this.velocity[1], slot);
         break;
      case 8:
         // sweepCount persists between calls, so one call of pattern 8 emits at most one bullet.
         // The sweep unfolds over successive calls.
         ++this.sweepCount;
         if (this.sweepCount >= 0 && this.sweepCount <= 7) {
            // sweepCount is incremented before this test, so this sweep reads indices 18..30 with
            // the x component negated. Count 1 reads index 18 and gives a step of (27, 9). Count 7
            // reads index 30 and gives (-27, 9).
            this.addShot(2, x, y, -this.cosTable[16 + (this.sweepCount << 1)] * 3, this.sinTable[16 + (this.sweepCount << 1)] * 3, 999);
         } else if (this.sweepCount >= 10 && this.sweepCount <= 17) {
            // Counts 10..17 read indices 16..30 without negation. Count 10 gives (-30, 0) and
            // count 14 gives (0, 30). Counts 8 and 9 fall in neither range and fire nothing.
            // After count 17 the sweep starts over from count 1.
            this.addShot(2, x, y, this.cosTable[16 + (this.sweepCount - 10 << 1)] * 3, this.sinTable[16 + (this.sweepCount - 10 << 1)] * 3, 999);
            if (this.sweepCount >= 17) {
               this.sweepCount = 0;
            }
         }
      }

   }


    /**
     * enemyDrop of this slot is used as the item type. Values below 4 spawn an item at (enemyX,
     * enemyY) before the slot is cleared.
     */
    private void killEnemy(int slot) {
        if (enemyDrop[slot] < 4) {
            spawnItem(enemyDrop[slot], enemyX[slot], enemyY[slot]);
        }
        // The score is ten times the starting hit points. A type 40 enemy starts with
        // enemyHpTable[30], which is 1, and is worth 10.
        addScore(enemyMaxHp[slot] * 10);
        enemyActive[slot] = false;
        // Setting 0 starts the explosion that paintStage counts to 18. Until it gets there,
        // spawnEnemy will not reuse the slot.
        enemyExplosion[slot] = 0;
    }


    // A slot of 999 means the shot is not tied to any enemy
    private void addShot(int type, int x, int y, int dx, int dy, int slot) {
        // Searches from the last slot down for a free one. When all 80 are in use, the shot is
        // dropped without notice. Coordinates are stored times ten, so x = 12 becomes 120. Any
        // slot other than 999 must index the 20-entry enemyFiring array.
        int index = shotActive.length - 1;
        while (index >= 0) {
            if (shotActive[index]) {
                index--;
                continue;
            }
            shotActive[index] = true;
            shotType[index] = type;
            shotX[index] = x * 10;
            shotY[index] = y * 10;
            shotDx[index] = dx;
            shotDy[index] = dy;
            // Type 3 gets a 10-tick fuse before run bursts it. Every other type starts its timer
            // at 0.
            if (type == 3) {
                shotTimer[index] = 10;
            } else {
                shotTimer[index] = 0;
            }
            if (slot != 999) {
                enemyFiring[slot] = true;
                return;
            }
            break;
        }
    }


    /**
     * Searches from the last slot down; if all 10 slots are in use, nothing spawns. A new item
     * starts with 500 ticks of life.
     */
    private void spawnItem(int type, int x, int y) {
        for (int slot = itemActive.length - 1; slot >= 0; slot--) {
            if (!itemActive[slot]) {
                itemActive[slot] = true;
                itemType[slot] = type;
                itemLife[slot] = 500;
                itemX[slot] = x;
                itemY[slot] = y;
                byte direction;
                // Directions 0 to 3 use a directionTable row as it is, and 4 to 7 negate row
                // direction - 4. Direction 5, for example, negates (1, -2) into (-1, 2).
                if ((direction = (byte) Math.abs(random.nextInt() % 8)) < 4) {
                    itemDx[slot] = directionTable[direction][0];
                    itemDy[slot] = directionTable[direction][1];
                    return;
                }
                itemDx[slot] = -directionTable[direction - 4][0];
                itemDy[slot] = -directionTable[direction - 4][1];
                return;
            }
        }
    }


    /**
     * Each tick costs one unit of itemLife. While life remains, an item is clamped to a 10-pixel
     * margin and its velocity on that axis is reversed, so it bounces. Once life runs out it no
     * longer bounces. It drifts on until it is more than 10 pixels off screen, and then its slot
     * is freed.
     */
    private void moveItems() {
        for (int slot = itemActive.length - 1; slot >= 0; slot--) {
            if (itemActive[slot]) {
                if (--itemLife[slot] > 0) {
                    if (itemX[slot] < 10 || itemX[slot] > screenWidth - 10) {
                        if (itemX[slot] < 10) {
                            itemX[slot] = 10;
                        }
                        if (itemX[slot] > screenWidth - 10) {
                            itemX[slot] = screenWidth - 10;
                        }
                        int[] speeds = itemDx;
                        speeds[slot] = -speeds[slot];
                    }
                    if (itemY[slot] < 10 || itemY[slot] > screenHeight - 10) {
                        if (itemY[slot] < 10) {
                            itemY[slot] = 10;
                        }
                        if (itemY[slot] > screenHeight - 10) {
                            itemY[slot] = screenHeight - 10;
                        }
                        int[] speeds = itemDy;
                        speeds[slot] = -speeds[slot];
                    }
                }
                else if (itemX[slot] < -10 || itemX[slot] > screenWidth + 10 || itemY[slot] < -10 || itemY[slot] > screenHeight + 10) {
                    itemActive[slot] = false;
                }
                itemX[slot] += itemDx[slot];
                itemY[slot] += itemDy[slot];
            }
        }
    }


    private void checkItemPickups() {
        for (int slot = itemActive.length - 1; slot >= 0; slot--) {
            if (itemActive[slot] && heroAlive) {
                // The pickup box reaches 21 pixels to each side of the hero and 12 pixels above
                // and below it.
                if (Math.abs(hero.x - itemX[slot]) <= 21 && Math.abs(hero.y - itemY[slot]) <= 12) {
                    int type = itemType[slot];
                    GameCanvas game = this;
                    // Types 0 to 2 are matched against weaponType. A match raises weaponLevel
                    // up to 4, and after that each further match adds 1000 to score. A mismatch
                    // switches weaponType to that type and leaves weaponLevel unchanged. Type 3 adds one
                    // bomb, and any other type is removed with no effect.
                    if (type < 3) {
                        if (game.weaponType == type) {
                            if (game.weaponLevel >= 4) {
                                game.score += 1000;
                            } else {
                                game.weaponLevel++;
                            }
                        } else {
                            game.weaponType = type;
                        }
                    } else if (type == 3) {
                        game.bombs++;
                    }
                    itemActive[slot] = false;
                }
            }
        }
    }


    /**
     * Aims along the longer axis: that component is ±4 and the other is 4 × shorter / longer,
     * using integer division. The pair is then multiplied by speed. From (100, 50) to (120, 150)
     * at speed 4, the y span of 100 wins, so stepY is 4 and stepX is 80 / 100 = 0, giving (0, 16).
     * Identical points take the last branch and give (4, 4) × speed, so no division by zero is
     * reached.
     */
    public static int[] velocityFor(int fromX, int fromY, int toX, int toY, int speed) {
        int stepX = 0;
        int stepY = 0;
        if (Math.abs(fromX - toX) > Math.abs(fromY - toY)) {
            if (toX < fromX) {
                stepX = -4;
            } else {
                stepX = 4;
            }
            if (toY < fromY) {
                stepY = -((Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX));
            } else {
                stepY = (Math.abs(fromY - toY) << 2) / Math.abs(fromX - toX);
            }
        } else if (Math.abs(fromX - toX) < Math.abs(fromY - toY)) {
            if (toY < fromY) {
                stepY = -4;
            } else {
                stepY = 4;
            }
            if (toX < fromX) {
                stepX = -((Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY));
            } else {
                stepX = (Math.abs(fromX - toX) << 2) / Math.abs(fromY - toY);
            }
        } else {
            if (toX < fromX) {
                stepX = -4;
            } else {
                stepX = 4;
            }
            if (toY < fromY) {
                stepY = -4;
            } else {
                stepY = 4;
            }
        }
        return new int[]{stepX * speed, stepY * speed};
    }


    private static void drawText(String text, int x, int y, int typeface, Graphics graphics) {
        // Always white and anchored at the bottom centre, whatever typeface is passed.
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, Graphics.HCENTER|Graphics.BOTTOM);
    }


    private static void logLine(String message) {
        System.out.println(message);
    }


    /**
     * Codes -6, -21 and 21 count as the left soft key, and -7, -22 and 22 as the right one. The
     * result is stored in softKey for the comparisons below. leftSoftKey and rightSoftKey must
     * differ from each other and from 9999, the value keyReleased stores.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
                softKey = rightSoftKey;
                break;
            case -21:
            case -6:
            case 21:
                softKey = leftSoftKey;
                break;
            default:
                break;
        }
        // The label lets inner switches leave the whole state switch. States 13, 14, 16 and 18 end
        // every path with break outer, so none of them falls into the case after it.
        outer:
        switch (state) {
            case 1:
                if (subState == 3) {
                    // LEFT and RIGHT step menuIndex through 0 to 8 with wrap-around. The left soft
                    // key or FIRE opens the selected entry.
                    switch (getGameAction(keyCode)) {
                        case 2:
                            if (--menuIndex < 0) {
                                menuIndex = 8;
                            }
                            elapsed = 0;
                            break outer;
                        case 5:
                            if (++menuIndex >= 9) {
                                menuIndex = 0;
                            }
                            elapsed = 0;
                            break outer;
                        default:
                            if (softKey == leftSoftKey || getGameAction(keyCode) == 8) {
                                switch (menuIndex) {
                                    case 0:
                                        setState((byte) 12);
                                        break;
                                    case 1:
                                        // A successful load sets resumable, so menu entry 2 can later
                                        // resume the game. continuing is true only while
                                        // setState(7) runs.
                                        if (loadRMS()) {
                                            loadData(3, false, 30);
                                            continuing = true;
                                            setState((byte) 7);
                                            resumable = true;
                                            continuing = false;
                                            break;
                                        }
                                        setState((byte) 12);
                                        break;
                                    case 2:
                                        if (resumable) {
                                            loadData(3, false, 30);
                                            setState((byte) 3);
                                            break;
                                        }
                                        setState((byte) 12);
                                        break;
                                    case 3:
                                        setState((byte) 13);
                                        break;
                                    case 4:
                                        setState((byte) 9);
                                        break;
                                    case 5:
                                        setState((byte) 4);
                                        break;
                                    case 6:
                                        setState((byte) 2);
                                        break;
                                    case 7:
                                        toggleMusic();
                                        break;
                                    case 8:
                                        // This entry writes state directly, so subState keeps its
                                        // title value of 3.
                                        state = 111;
                                        break;
                                    default:
                                        break;
                                }
                                elapsed = 0;
                                break outer;
                            }
                            break;
                    }
                }
                break;
            case 2:
            case 4:
            case 9:
                // Down and '8' lower textScroll by one line, to at most seven lines below 0; up
                // and '2' raise it back toward 0.
                switch (keyCode) {
                    case -2:
                    case 56:
                        if (state == 2) {
                            if (textScroll > -7 * textLineHeight) {
                                textScroll -= textLineHeight;
                            }
                            break;
                        }
                        if (textScroll > -7 * textLineHeight) {
                            textScroll -= textLineHeight;
                        }
                        break;
                    case -1:
                    case 50:
                        if (textScroll < 0) {
                            textScroll += textLineHeight;
                        }
                        break;
                    default:
                        break;
                }
                // Goes back to the pause menu when the text was opened from it (fromPauseMenu is
                // set), otherwise to the main menu.
                if (softKey == rightSoftKey) {
                    textScroll = 0;
                    if (fromPauseMenu){
                        setState((byte) 8);
                    } else {
                        setState((byte) 1);
                        elapsed = 0;
                        subState = 3;
                    }
                    break outer;
                }
                break;
            case 3:
                if (!storyShowing) {
                    // Key '0' fires a special only with bombs left, while heroAlive, and with no
                    // special already active.
                    if (keyCode == 48) {
                        GameCanvas game = this;
                        if (bombs > 0) {
                            if (game.heroAlive && !game.specialActive[0] && !game.specialActive[1] && !game.specialActive[2]) {
                                game.invincibleTimer = 50;
                                game.specialTimer = 0;
                                game.bombs--;
                                // specialActive has three entries, so weaponType must be 0, 1
                                // or 2 here. Only one special can be active at a time.
                                game.specialActive[game.weaponType] = true;
                                switch (game.weaponType) {
                                    case 0:
                                        game.addBullet(3, 0, -10, game.hero.x, game.hero.y - 90);
                                        game.addBullet(3, 0, -2, game.hero.x, game.hero.y);
                                        game.addBullet(3, -10, -2, game.hero.x - 50, game.hero.y);
                                        game.addBullet(3, 10, -2, game.hero.x + 50, game.hero.y);
                                        game.addBullet(3, 0, 10, game.hero.x, game.hero.y + 90);
                                        break;
                                    case 1:
                                        // Kind 4 and 5 bomb columns start 66 to 190 pixels below
                                        // the screen at fifths of its width. They rise through the
                                        // acceleration that run adds by slot.
                                        game.addBullet(4, 0, -10, screenWidth / 5, screenHeight + 66);
                                        game.addBullet(4, 0, -15, screenWidth / 5 << 2, screenHeight + 132);
                                        game.addBullet(4, 0, 0, screenWidth / 5 << 1, screenHeight + 150);
                                        game.addBullet(4, 0, -5, screenWidth / 5 * 3, screenHeight + 150);
                                        game.addBullet(4, 0, -10, screenWidth / 5 + 15, screenHeight + 190);
                                        break;
                                    case 2:
                                        game.addBullet(5, 0, -10, screenWidth / 5, screenHeight + 66);
                                        game.addBullet(5, 0, -15, screenWidth / 5 << 2, screenHeight + 132);
                                        game.addBullet(5, 0, 0, screenWidth / 5 << 1, screenHeight + 150);
                                        game.addBullet(5, 0, -5, screenWidth / 5 * 3, screenHeight + 150);
                                        game.addBullet(5, 0, -10, screenWidth / 5 + 15, screenHeight + 190);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        skillActive = false;
                        break outer;
                    } else if (keyCode == 51) {
                        // Key '3' sets the boss's hp to -1, which paintStage's hp < 0 test treats
                        // as the boss's death on the next paint.
                        boss.hp = -1;
                        break outer;
                    } else if (keyCode == 49) {
                        skillCount++;
                        // Only the first three presses set invincibleTimer and skillActive; later presses are
                        // only counted.
                        if (skillCount <= 3) {
                            invincibleTimer = 60;
                            skillActive = true;
                            break outer;
                        }
                        break outer;
                    } else {
                        // UP, LEFT, RIGHT and DOWN set moveUp, moveLeft, moveRight and
                        // moveDown. keyReleased clears the same flags, so each flag is true only
                        // while its key is held.
                        switch (getGameAction(keyCode)) {
                            case 1:
                                moveUp = true;
                                break outer;
                            case 2:
                                moveLeft = true;
                                break outer;
                            case 5:
                                moveRight = true;
                                break outer;
                            case 6:
                                moveDown = true;
                                break outer;
                            default:
                                break;
                        }
                    }
                } else {
                    // Key -5 and '5' advance the story one step at a time.
                    switch (keyCode) {
                        case -5:
                        case 53:
                            // Because of the &&, storyStep only advances for the current
                            // stage. Stages 1, 2 and 3 have 11, 3 and 7 steps. Stepping past the
                            // last step clears storyShowing and frees the images.
                            if (stage == 1 && ++storyStep > 11) {
                                storyShowing = false;
                                storyStep = 1;
                                releaseImages();
                            }
                            if (stage == 2 && ++storyStep > 3) {
                                storyShowing = false;
                                storyStep = 1;
                                releaseImages();
                            }
                            if (stage == 3 && ++storyStep > 7) {
                                storyShowing = false;
                                storyStep = 1;
                                releaseImages();
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Soft keys are handled here even while storyShowing is set. pausedState keeps the state
                // that opened state 16, so the right soft key there can return to play.
                if (softKey == leftSoftKey) {
                    setState((byte) 8);
                    menuIndex = 0;
                    resetFlags();
                    break outer;
                }
                if (softKey == rightSoftKey) {
                    pausedState = state;
                    setState((byte) 16);
                    resetFlags();
                    break outer;
                }
                break;
            case 6:
                // Any key on the final clear screen frees the stage data, reloads the menu images
                // and returns to the title menu.
                loadData(1, false, 30);
                loadData(2, false, 30);
                loadData(0, true, 30);
                setState((byte) 1);
                menuIndex = 0;
                elapsed = 0;
                subState = 3;
                resumable = false;
                bandHeight = 0;
                break outer;
            case 8:
                switch (getGameAction(keyCode)) {
                    case 1:
                        if (--menuIndex < 0) {
                            menuIndex = menuItems.length - 1;
                        }
                        break outer;
                    case 6:
                        // menuItems must be non-empty. Otherwise this modulo throws
                        // ArithmeticException, and the upward wrap sets menuIndex to -1.
                        menuIndex = ((menuIndex + 1) % menuItems.length);
                        break outer;
                    default:
                        if (softKey == leftSoftKey || getGameAction(keyCode) == 8) {
                            switch (menuIndex) {
                                case 0:
                                    resetFlags();
                                    setState((byte) 3);
                                    break outer;
                                case 1:
                                    toggleMusic();
                                    break outer;
                                case 2:
                                    resetFlags();
                                    setState((byte) 18);
                                    break outer;
                                case 3:
                                    fromPauseMenu = true;
                                    setState((byte) 4);
                                    break outer;
                                default:
                                    break outer;
                            }
                        } else if (softKey == rightSoftKey) {
                            resetFlags();
                            setState((byte) 3);
                            break outer;
                        }
                        break;
                }
                break;
            case 12:
                switch (getGameAction(keyCode)) {
                    case 1:
                        // heroType wraps between 0 and 1. Only type 0 also sets whiteFlash.
                        if (--heroType < 0) {
                            heroType = 1;
                        }
                        break outer;
                    case 6:
                        if (++heroType > 1) {
                            heroType = 0;
                        }
                        break outer;
                    default:
                        if (softKey == leftSoftKey || getGameAction(keyCode) == 8) {
                            switch (heroType) {
                                case 0:
                                    // Starting a game frees the title images, sets stage 1 and
                                    // enters state 7. continuing is false there, so its load
                                    // phases end with resetLevel and the stage 1 story.
                                    loadData(3, false, 30);
                                    stage = 1;
                                    whiteFlash = true;
                                    setState((byte) 7);
                                    break outer;
                                case 1:
                                    loadData(3, false, 30);
                                    stage = 1;
                                    setState((byte) 7);
                                    break outer;
                            }
                        } else if (softKey == rightSoftKey) {
                            setState((byte) 1);
                            break outer;
                        }
                        break;
                }
                break;
            case 13:
                switch (keyCode) {
                    case -7:
                        setState((byte) 1);
                        break outer;
                    case -6:
                        // platformRequest is tried first, and the MIDlet is destroyed whether or
                        // not the request succeeded.
                        try {
                            GameMidlet.midlet.platformRequest("http://games.example/gamecms/go/jpgd");
                        } catch (Exception ignored) {
                        }
                        GameMidlet.midlet.notifyDestroyed();
                        break outer;
                    default:
                        break outer;
                }
            case 14:
                switch (keyCode) {
                    case -7:
                        GameMidlet.midlet.notifyDestroyed();
                        break outer;
                    case -6:
                        try {
                            GameMidlet.midlet.platformRequest("http://games.example/gamecms/go/jpgd");
                        } catch (Exception ignored) {
                        }
                        GameMidlet.midlet.notifyDestroyed();
                        break outer;
                    default:
                        break outer;
                }
            case 16:
                switch (keyCode) {
                    case -7:
                        // The right soft key resumes play only if the pause came from state 3.
                        // Otherwise it returns to the title at subState 0, which replays the
                        // title's warm-up frames.
                        if (pausedState == 3) {
                            setState((byte) 3);
                            break outer;
                        }
                        setState((byte) 1);
                        break outer;
                    default:
                        break outer;
                }
            case 18:
                switch (keyCode) {
                    case -7:
                        resetFlags();
                        setState((byte) 8);
                        break outer;
                    case -6:
                        setState((byte) 1);
                        menuIndex = 0;
                        elapsed = 0;
                        subState = 3;
                        // Leaving to the title reloads the menu images and offers the current
                        // score to the table. The stage images stay loaded.
                        loadData(0, true, 30);
                        insertHighScore();
                        break outer;
                    default:
                        break outer;
                }
            case 44:
                break outer;
            case 55:
                if (softKey == rightSoftKey) {
                    // These message states write state directly, so subState is not reset.
                    state = 3;
                    heroAlive = true;
                    lives = 3;
                    hero.x = screenWidth >> 1;
                    hero.y = (screenHeight >> 1) + 40;
                    System.gc();
                    break outer;
                }
                break;
            case 66:
                if (softKey == rightSoftKey) {
                    state = 1;
                    subState = 3;
                    elapsed = 0;
                    menuIndex = 0;
                    resumable = false;
                    loadData(2, false, 30);
                    loadData(1, false, 30);
                    loadData(0, true, 30);
                    insertHighScore();
                    System.gc();
                    break outer;
                }
                break;
            case 77:
                break;
            case 88:
                if (softKey == rightSoftKey) {
                    state = 1;
                    System.gc();
                    break outer;
                }
                break;
            case 99:
                if (softKey == rightSoftKey) {
                    state = 77;
                    break outer;
                }
                break;
            case 100:
                if (softKey == leftSoftKey || getGameAction(keyCode) == 8) {
                    // Selection has no effect until introStep reaches 9. The cached intro images
                    // are then dropped so they can be collected.
                    if (introStep == 9) {
                        loadData(0, true, 30);
                        setState((byte) 1);
                        elapsed = 0;
                        menuIndex = 0;
                        musicEnabled = true;
                        introImageL = null;
                        introImageN = null;
                        introImageP = null;
                        introImageR = null;
                        introImageS = null;
                        introImageT = null;
                        break outer;
                    }
                    break outer;
                }
                else break outer;
            case 111:
                // Confirming with -6, -5 or '5' opens the exit screen, and -7 returns to the
                // title.
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    setState((byte) 14);
                    break outer;
                } else if (keyCode == -7) {
                    setState((byte) 1);
                    break outer;
                }
                break;
            case 122:
                if (softKey == leftSoftKey || keyCode == -5 || keyCode == 53) {
                    // The state changes only if saveRMS reports success. The right soft key
                    // leaves without saving.
                    if (saveRMS()) {
                        setState((byte) 7);
                        break outer;
                    }
                    break outer;
                } else if (softKey == rightSoftKey) {
                    setState((byte) 7);
                    break outer;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Assumes both carSprites are present. This call sets them to null, so a second call before they
     * are rebuilt throws NullPointerException.
     */
    private void releaseImages() {
        // Called when a stage's story ends, so the choice images are only held while needed.
        for (int i = 0; i < 2; i++) {
            carAnims[i] = null;
            carSprites[i].image = null;
            carSprites[i] = null;
            choiceHeroImages[i][0] = null;
            choiceSmallImages[i] = null;
            heroIconImages[i] = null;
        }
        System.gc();
    }


    protected final void keyReleased(final int keyCode) {
        // softKey is reset on every release, so a soft key counts only inside its own keyPressed
        // call.
        softKey = 9999;
        switch(state) {
            case 3:
                // In state 3, releasing a direction clears its flag. Releases in other states only
                // reset softKey.
                switch(getGameAction(keyCode)) {
                    case 1: {
                        moveUp = false;
                        return;
                    }
                    case 2: {
                        moveLeft = false;
                        return;
                    }
                    case 5: {
                        moveRight = false;
                        return;
                    }
                    case 6: {
                        moveDown = false;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            default:
                break;
        }
    }


	/**
	 * Reads every record of the score store as a decimal string into the five-entry table, keeping
	 * the five highest. The table is then sorted high to low. Records 5, 9, 1, 7, 3 and 8 give 9,
	 * 8, 7, 5, 3.
	 */
	private void loadRecords() {
		RecordStore rs = null;
		int i = 0;
		try {
			recordIds.removeAllElements();
			rs = RecordStore.openRecordStore("QX84", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] b = rs.getRecord(id);
				String s = new String(b);

				// Every record competes for the five places: it replaces the lowest score when it
				// is higher. Every record id is still kept in recordIds.
				int lowest = 0;
				for (int k = 1; k < 5; k++) {
					if (scores[k] < scores[lowest]) {
						lowest = k;
					}
				}
				if (Integer.parseInt(s) > scores[lowest]) {
					scores[lowest] = Integer.parseInt(s);
				}
				recordIds.addElement(new Integer(id));
			}

		} catch (RecordStoreException e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException rse) {
				}
			}
		}

		// Four passes of adjacent swaps sort the five scores into descending order.
		for (i = 0; i < 4; i++) {
			for (int j = 0; j < 4 - i; j++) {
				if (scores[j] < scores[j + 1]) {
					int a = scores[j];
					scores[j] = scores[j + 1];
					scores[j + 1] = a;

				}
			}
		}
	}


	/**
	 * Appends info as a new record when the store reports enough room, and keeps its id in
	 * recordIds. The id argument is replaced by the id addRecord returns. It returns false only
	 * when space is short.
	 */
	private boolean saveRecord(int id, String info) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("QX84", true);
			long l = rs.getSizeAvailable();
			byte[] b = info.getBytes();
			if (l < b.length) {
				return false;
			} else {
				id = rs.addRecord(b, 0, b.length);
				recordIds.addElement(new Integer(id));
			}
		} catch (RecordStoreException e) {
			return true;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
			}

		}
		return true;

	}


	private void insertHighScore() {
		// Finds the first rank the score beats, shifts the lower ranks down one, drops the fifth
		// and appends the score as a new record. A score equal to an entry is not placed above it.
		// With the table 900, 500, 300, 200, 100 and a score of 400, the table becomes 900, 500,
		// 400, 300, 200.
		int lastRank = 4;

		for (int i = 0; i <= lastRank; i++) {
			if (score > scores[i]) {
				for (int x = lastRank; x > i; x--) {
					scores[x] = scores[x - 1];
				}
				scores[i] = score;
				saveRecord(-1, "" + score);

				return;
			}
		}
	}


	private void drawClouds(Graphics g) {
		if (stage < 3) {

			for (int i = 0; i < cloudFrame.length; i++) {
				// Each cloud's own drift is added here on every paint, on top of the 4 pixels per
				// tick that run adds.
				cloudX[i] += cloudDx[i];
				cloudY[i] += cloudDy[i];

				// Subtracting 95 per cloudFrame moves that frame of the cloud strip to the position; the
				// clip keeps the strip's other frames out.
				g.setClip(cloudX[i] - 47, cloudY[i] - 39, 95, cloudImage.getHeight());
				g.drawImage(cloudImage, cloudX[i] - 47 - 95 * cloudFrame[i], cloudY[i] - 39,
						Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}


	private static boolean isLatin1Char(char c) {
		// True for character codes 0 to 254. The wrapper below treats every other character as a
		// point where a line may break.
		return ((short) c) < 255;
	}


	private static TextLines wrapText(String original, Font font, int width,
			char mark) {
		int firstPosition = 0;
		int lastBreak = 0;
		TextLines parts = new TextLines();

		try {
			// '^' marks the end of the text
			original += '^';
			for (int i = 0; i < original.length(); i++) {

				char next = original.charAt(i);

				boolean atEnd = next == '^';
				boolean isSeparator = ((next == ' ') || (next == ','))
						&& isLatin1Char(next);
				boolean canBreak = isSeparator || atEnd || !isLatin1Char(next);

				if (canBreak)
					lastBreak = i;

				// On overflow lastBreak is moved to i, so the cut falls just before the character
				// that overflowed and that character starts the next line.
				boolean tooWide = (font.stringWidth(original.substring(
						firstPosition, i + 1)) > width);
				if (tooWide || atEnd) {
					if (tooWide)
						lastBreak = i;

					parts.add(original.substring(firstPosition, lastBreak));

					if (atEnd) {
						// At the marker, lastBreak points at the '^' itself, so skipping one drops
						// it. A '^' inside the text therefore ends a line and disappears.
						firstPosition = lastBreak + 1;
					} else {
						firstPosition = lastBreak;
					}
				}
			}
		} catch (Exception e) {
		}
		return parts;
	}


	private static int drawOutlinedText(Graphics g, String[] strings, int x,
			int y, int width, int height, int color, int outline,
			int anchorStyle) {
		g.setClip(x, y, width, height);
		g.setColor(color);

		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];
			int lineY = y + i * textLineHeight;
			// black outline first, then the text on top
			g.setColor(0);
			g.drawString(string, x + 1, lineY, 0);
			g.drawString(string, x - 1, lineY, 0);
			g.drawString(string, x, lineY + 1, 0);
			g.drawString(string, x, lineY - 1, 0);
			g.drawString(string, x + 1, lineY + 1, 0);
			g.drawString(string, x - 1, lineY - 1, 0);
			g.drawString(string, x + 1, lineY - 1, 0);
			g.drawString(string, x - 1, lineY + 1, 0);
			g.setColor(color);
			g.drawString(string, x, lineY, 0);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		return 0;
	}


	private static String[] readLines(String resource) {
		// Builds lines from the characters read. readChar takes two bytes per character, high byte
		// first, so the resource has to be UTF-16 big-endian.
		StringBuffer line = new StringBuffer();
		TextLines lines = new TextLines();

		System.out.println("OPENSTREAM  OK......" + resource);
		DataInputStream in = new DataInputStream(GameCanvas.class
				.getResourceAsStream(resource));
		try {
			// skip the byte order mark
			in.skip(2);
			char ch;
			// The loop ends when readChar throws at the end of the stream, which the catch
			// absorbs. Any partial last line is added after the finally.
			while ((ch = in.readChar()) != -1) {
				if (ch == '\n') {
					System.out.println();
					// Drops the last character collected before each newline, such as the '\r' of
					// a "\r\n" pair.
					line.deleteCharAt(line.length() - 1);
					lines.add(line.toString());
					line.delete(0, line.length());
				} else {
					line.append(ch);
					System.out.print(ch);
				}
			}

		} catch (final Exception e) {
		} finally {
			closeStream(in);
		}

		if (line.length() > 0) {
			lines.add(line.toString());
		}
		String[] results = new String[lines.size()];
		lines.copyInto(results);
		return results;
	}


	private static void closeStream(DataInputStream in) {
		// Closes the stream, prints any failure and then asks for garbage collection.
		try {
			in.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}


	private static void fillColor(Graphics g, int x, int y, int width,
			int height, int color) {
		// Builds one ARGB array of the rectangle's size and draws it with drawRGB. processAlpha is
		// true, so the colour's alpha byte is honoured.
		if (width > 0 && height > 0) {
			final int[] data = new int[width * height];

			data[0] = color;

			// fill the array by doubling the already filled part
			for (int i = 1; i < data.length; i += i) {
				// Each pass copies the filled front onto the part after it, doubling the filled
				// length. For 6 entries: i = 1 copies 1, i = 2 copies 2, and i = 4 copies only the
				// 2 that remain.
				final int len = (i + i > data.length) ? data.length - i : i;

				System.arraycopy(data, 0, data, i, len);
			}

			g.drawRGB(data, 0, width, x, y, width, height, true);
		}
	}


	static Image loadImage(GameCanvas canvas, String s) {
		return loadImage(s);
	}


	static short getScreenWidth() {
		return screenWidth;
	}


	static short getScreenHeight() {
		return screenHeight;
	}


	static boolean isScriptLoaded(GameCanvas canvas) {
		return canvas.scriptLoaded;
	}


	static void drawExplosion(GameCanvas canvas, Graphics g, int frame, int x, int y) {
		// frame / 3 picks one of five equal cells of bombEnemyImage, so frames 0 to 14 show each
		// cell for three frames and other values draw nothing. On a 200-pixel-wide strip, frame 7
		// draws the cell starting at x 80.
		if (frame >= 0 && frame < 15) {
			g.drawRegion(bombEnemyImage, frame / 3 * bombEnemyImage.getWidth() / 5, 0, bombEnemyImage.getWidth() / 5,
					bombEnemyImage.getHeight(), 0, x, y, 3);
		}
	}


	static Boss getBoss(GameCanvas canvas) {
		return canvas.boss;
	}


	static void drawBlock(GameCanvas canvas, Graphics g, int frame, int x, int y) {
		drawExplosionFrame(g, frame, x, y);
	}


	static int[] setVelocity(GameCanvas canvas, int[] point) {
		// Stores the array itself, so the caller and firePattern share it until velocityFor next
		// replaces it.
		canvas.velocity = point;
		return point;
	}


	static int[] getVelocity(GameCanvas canvas) {
		return canvas.velocity;
	}


	static int[] getEnemyTypes(GameCanvas canvas) {
		// Returns the live slot arrays, so other classes read and can change enemy state directly.
		return canvas.enemyType;
	}


	static boolean[] getEnemyActive(GameCanvas canvas) {
		return canvas.enemyActive;
	}


	static void addBossShot(GameCanvas canvas, int type, int x, int y, int dx, int dy, int slot) {
		// Always passes 999 in place of slot.
		canvas.addShot(type, x, y, dx, dy, 999);
	}


	static byte[] getCosTable(GameCanvas canvas) {
		// Returns the shared direction tables themselves, 33 entries each. A change made through
		// them affects every user.
		return canvas.cosTable;
	}


	static byte[] getSinTable(GameCanvas canvas) {
		return canvas.sinTable;
	}


	static Random getRandom(GameCanvas canvas) {
		return canvas.random;
	}


	static void addScore(GameCanvas canvas, int points) {
		canvas.addScore(points);
	}

	/**
	 * Puts a hero shot of the given kind into the first free slot of the 40-slot pool. Positions
	 * are kept in tenths of a pixel, dx and dy are added every frame; with no free slot the shot
	 * is dropped.
	 */
	private void addBullet(int kind, int dx, int dy, int x, int y)
	{
		// Slots are scanned from 0 up, while run moves them from 39 down. Each shot moves on its
		// own, so the scan order only decides which slot is used.
		for (int i = 0; i < MAX_BULLETS; i++)
		{
			if (!bulletActive[i])
			{
				bulletActive[i] = true;
				bulletKind[i] = kind;
				bulletX[i] = x * 10;
				bulletY[i] = y * 10;
				bulletDX[i] = dx;
				bulletDY[i] = dy;
				return;
			}
		}
	}

	/**
	 * Draws one frame of an explosion centred at x, y from the explosion strip, as
	 * drawExplosion does; frames past the strip draw nothing.
	 */
	private static void drawExplosionFrame(Graphics g, int frame, int x, int y)
	{
		drawExplosion(null, g, frame, x, y);
	}

	/** 在屏幕左下角和右下角画出两个软键图片 */
	private void drawSoftKeyImages(Graphics g, Image left, Image right)
	{
		g.drawImage(left, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		g.drawImage(right, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/** 在屏幕左下角和右下角写出两个软键文字 */
	private void drawSoftKeyLabels(Graphics g, String left, String right)
	{
		g.setColor(255, 255, 255);
		g.drawString(left, 0, screenHeight - smallFont.getHeight() - 1, 0);
		g.drawString(right, screenWidth - 2, screenHeight - smallFont.getHeight() - 1, 24);
	}

	/**
	 * Draws the digits of text with the ten-cell strip /num.png, left to right from x, y, each
	 * through a clip of one cell; the clip is then the whole screen again.
	 */
	private void drawNumber(Graphics g, int style, String text, int x, int y)
	{
		// Each digit shifts the strip left by its value in cells, so that digit's cell falls
		// inside a one-cell clip. For "7", the strip starts seven cells to the left of the clip.
		int width = digitImage.getWidth() / 10;
		for (int i = 0; i < text.length(); i++)
		{
			g.setClip(x + i * width, y, width, digitImage.getHeight());
			g.drawImage(digitImage, x + i * width - (text.charAt(i) - '0') * width, y, 20);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/** Repeats the gauze tile over the rectangle; both callers pass true for flag. */
	private void fillTiledBackground(Graphics g, int x, int y, int width, int height, boolean flag)
	{
		// Tiles step by the gauze image's size from x and y, so the last row and column may reach
		// past the rectangle.
		for (int ty = y; ty < y + height; ty += gauzeImage.getHeight())
		{
			for (int tx = x; tx < x + width; tx += gauzeImage.getWidth())
			{
				g.drawImage(gauzeImage, tx, ty, 20);
			}
		}
	}

	/** An enemy or the boss touched the hero: it costs energy as a shot hit does. */
	private void heroHit()
	{
		// Contact costs energy like a shot does. An enemy's slot ends on contact, but boss contact
		// repeats on every frame of overlap.
		if (invincibleTimer <= 0)
		{
			energy -= 10;
		}
		if (energy <= 0)
		{
			loseLife();
		}
	}

	/**
	 * Energy ran out: one life is lost. With lives left the hero gets full energy and a short
	 * invulnerability; with none it stops, and paintStage shows game over.
	 */
	private void loseLife()
	{
		// lives is decremented before the test, so with 3 lives the third empty energy bar ends
		// the game.
		lives--;
		if (lives > 0)
		{
			energy = 100;
			invincibleTimer = 60;
		}
		else
		{
			heroAlive = false;
		}
	}

	/**
	 * Draws and advances the hero, blinking while it is invulnerable, with the skill picture over
	 * it while the invincible skill runs.
	 */
	private void paintHero(Graphics g)
	{
		if (!heroAlive)
		{
			return;
		}
		// While invincibleTimer is positive, the hero is drawn only when frameCount % 4 is 0 or 1.
		// update still runs every frame, so the animation keeps time.
		if (invincibleTimer <= 0 || frameCount % 4 < 2)
		{
			hero.draw(renderer, hero.x, hero.y, false, false);
		}
		hero.update();
		if (skillActive && invincibleTimer > 0)
		{
			g.drawImage(skillImage, hero.x, hero.y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** One story step with the portrait on the left. */
	private void paintLeftPanel(Graphics g)
	{
		paintPanel(g, true);
	}

	/** One story step with the portrait on the right. */
	private void paintRightPanel(Graphics g)
	{
		paintPanel(g, false);
	}

	/**
	 * The dialog box with a portrait on one side and the current step's line of /pop.txt, which
	 * holds stage 1's 11 lines, then stage 2's 3 and stage 3's 7.
	 */
	private void paintPanel(Graphics g, boolean left)
	{
		// The dialog box sits centred, 10 pixels above the bottom edge. The portrait stands on its
		// top edge, at the left or right end.
		int top = screenHeight - dialogImage.getHeight() - 10;
		int boxLeft = (screenWidth - dialogImage.getWidth()) >> 1;
		g.drawImage(dialogImage, boxLeft, top, 20);
		if (left)
		{
			g.drawImage(heroIconImages[heroType], boxLeft, top, Graphics.LEFT | Graphics.BOTTOM);
		}
		else
		{
			g.drawImage(choiceHeroImages[1 - heroType][0], boxLeft + dialogImage.getWidth(), top, Graphics.RIGHT | Graphics.BOTTOM);
		}
		int first = stage == 1 ? 0 : stage == 2 ? 11 : 14;
		String[] lines = wrapText(storyLines[first + storyStep - 1], dialogImage.getWidth() - 16, smallFont, '\n');
		drawOutlinedText(g, lines, boxLeft + 8, top + 6, dialogImage.getWidth() - 16, dialogImage.getHeight() - 12, 16777215, 0, 0);
		// The continue prompt shows for five paints out of every ten.
		if (frameCount % 10 < 5)
		{
			g.setColor(255, 255, 0);
			g.drawString("按5键继续", boxLeft + dialogImage.getWidth() - 6, top + dialogImage.getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/** 帮助画面 */
	private void paintHelpScreen(Graphics g)
	{
		paintTextScreen(g, helpLines);
	}

	/** 关于画面 */
	private void paintAboutScreen(Graphics g)
	{
		paintTextScreen(g, aboutLines);
	}

	/** Text lines scrolled by the offset that keyPressed moves, with 返回 on the right soft key. */
	private void paintTextScreen(Graphics g, String[] lines)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Text is drawn from y 10 + textScroll, one textLineHeight apart, inside a clip that
		// leaves the bottom 30 pixels for the soft-key label.
		g.setClip(0, 10, screenWidth, screenHeight - 40);
		g.setColor(255, 255, 255);
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i], 12, 10 + textScroll + i * textLineHeight, 20);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		drawSoftKeyLabels(g, "", "返回");
	}

	/** The exit choice: the left soft key visits the game channel and quits, the right one quits. */
	private void paintExitScreen(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(255, 255, 255);
		g.drawString("访问游戏频道后退出，", screenWidth / 2, screenHeight / 2 - 2 * smallFont.getHeight() - 2, 17);
		g.drawString("或者直接退出游戏", screenWidth / 2, screenHeight / 2 - smallFont.getHeight() + 2, 17);
		drawSoftKeyLabels(g, "游戏频道", "退出");
	}

	/** Starts the stage: everything reset() resets, then the stage's story from its first step. */
	private void resetLevel()
	{
		reset();
		// A new game and each stage reached by clearing the previous one open with their story. A
		// loaded save goes through reset and skips the story.
		storyShowing = true;
	}
}
