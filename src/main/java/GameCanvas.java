import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends FullCanvas implements Runnable
{
	// ── 音乐播放器 ─────────────────────────────────────────────
	/** 背景音乐开关 */
	public static boolean musicEnabled = false;
	/** MIDI 播放器（JSR-135） */
	private Player player;
	private static Player musicPlayer = null;

	/**
	 * The layout in the constructor and the wrap width derive from these fixed sizes. For example,
	 * the text is wrapped to 240 - 25 = 215 pixels.
	 */
	private static short screenWidth = 240, screenHeight = 320;

	public static Assets renderer;
	private AnimData board = new AnimData();
	Sprite hero;
	Sprite[] sprites;
	private Image backImage = null;
	private Image backgroundImage = null;
	private Vector messages = new Vector();
	private int[] scores = new int[5];
	private int score = 0;
	private GameMidlet midlet;
	private Thread gameThread;
	private Random random = new Random();
	private Boss boss;
	private boolean bossAlive = false;
	private boolean animating = true;
	private Image backgroundImage2 = null;
	private int frameCount = 0;
	private int animFrame = 0;
	private byte state = 0;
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
	private byte[] frameIndexes = new byte[]{4, 5};
	public static Image titleImage, explosionImage;
	private static byte[] levelFlags = new byte[]{1, 1, 1, 1};
	private static Image[] backgroundImages;
	private Image[] heroImages = new Image[2];
	private static Image titleImage2 = null;
	private Image bannerImage = null;
	private static Image[] helpImages = new Image[1];
	private static Image[] planeFrames = new Image[2];
	private static Image[] bulletImages = new Image[3];
	private static Image[] enemyFrames = new Image[4];
	private static Image[] hitImages = new Image[2];
	private static Image[] planeExplosionImages = new Image[1];
	private static Image[] bossExplosionImages = new Image[1];
	private static Image[] ammoImages = new Image[2];
	private static Image lifeIcon;
	private static Image rideImage;
	private static Image backgroundImage3;
	private static Image headerImage = null;
	public static Image dangerImage = null;
	public static byte difficulty = 0;
	private static Image heartImage = null;
	public static boolean bombDone = false;
	private static Image mineImage = null;
	private Image chBgImage = null;
	private Image exitImage = null;
	private Image hintBoxImage = null;
	private Image[] characterImages = new Image[5];
	private Image arrowImage = null;
	private Image itemImage = null;
	private Image dialogBgImage = null;
	private Image[] maskImages = new Image[1];
	private byte heroType = 0;
	private Image[] cloudFrames = new Image[2];
	private Image[][] choiceHeroImages = new Image[2][1];
	private Image[] buttonImages = new Image[2];
	private Sprite[] actors = new Sprite[2];
	private AnimData[] carAnims = new AnimData[2];
	private AnimData bestRecord = new AnimData();
	private Sprite cursorSprite = new Sprite();
	private int menuIndex = 0;
	private boolean[] keyPressed = new boolean[]{false, false, false};
	private int lives = 3;
	private boolean showPhaseWarning = true;
	private int killCount = 0;
	private int combo = 0;
	private int countdown = 0;
	private int bombCount = 3;
	private int invincibleCount = 3;
	private int energy = 100;
	private boolean gameOver = false;
	private int backgroundTheme = 1;
	private int comboCount = 1;

	// ── 子弹池 ─────────────────────────────────────────────────
	private boolean[] bulletActive = new boolean[40];
	/**
	 * The bullet arrays are parallel and indexed by the same slot. All of them must keep the same
	 * length of 40.
	 */
	private int[] bulletKind = new int[40];
	private int[] bulletX = new int[40];
	private int[] bulletY = new int[40];
	private int[] bulletAngle = new int[40];
	private int[] bulletDY = new int[40];

	private int scrollY;
	private int moveX;
	private int moveY;
	private int mapIndex = 1;
	private boolean clearScreen = false;
	private boolean fadeActive = false;
	private boolean inScene = false;
	private boolean hasBonus = false;
	private static Image bgImage = null;
	private Sprite[][] blocks = new Sprite[60][20];
	private static Image[][] enemyImages = new Image[60][6];

	// ── 敌机池 ─────────────────────────────────────────────────
	private boolean enemyActive[] = new boolean[20];
	/**
	 * The enemy arrays share slot indexes and must all stay at 20 entries.
	 */
	private int enemyType[] = new int[20];
	private int enemyX[] = new int[20];
	private int enemyY[] = new int[20];
	private int enemySpeed[] = new int[20];
	private int enemyHealth[] = new int[20];
	private int enemyFrame[] = new int[20];
	private int enemyTimer[] = new int[20];
	private int enemyScore[] = new int[20];
	private int enemyShotTimer[] = new int[20];
	private int enemyDx[] = new int[20];
	private int enemyDy[] = new int[20];
	private int enemyTarget[] = new int[20];
	private int enemyState[] = new int[20];
	private boolean enemyVisible[] = new boolean[20];
	private boolean enemyDead[] = new boolean[20];

	private Image[][] effectImages = new Image[4][4];

	// ── 敌方子弹池 ─────────────────────────────────────────────
	private boolean shotActive[] = new boolean[80];
	/**
	 * The enemy shot arrays share slot indexes and must all stay at 80 entries.
	 */
	private int shotType[] = new int[80];
	private int shotX[] = new int[80];
	private int shotY[] = new int[80];
	private int shotSpeed[] = new int[80];
	private int shotTime[] = new int[80];
	private int shotPower[] = new int[80];
	private int shotCounts[] = new int[2];

	private static Image[][] explosionImages = new Image[4][2];

	/**
	 * The object arrays share slot indexes and must all stay at 10 entries.
	 */
	private boolean objectActive[] = new boolean[10];
	private int objectType[] = new int[10];
	private int objectX[] = new int[10];
	private int objectY[] = new int[10];
	private int objectDx[] = new int[10];
	private int objectDy[] = new int[10];
	private int objectLife[] = new int[10];

	private int finalExplosionBase = 0;
	private int finalExplosionRadius = 0;
	private byte stage = 1;
	private boolean finalExplosionActive = false;
	private int[] recordData = null;
	private boolean finalExplosionPlayed = false;
	private int finalExplosionTimer = 0;
	private boolean gameOverDelay = false;
	private Image ballImage;
	private int[] columns = new int[10];
	private int[] particleX = new int[10];
	private int[] particleY = new int[10];
	private int[] comboX = new int[10];
	private int[] comboY = new int[10];
	private int fadeLevel = 0;
	private int fadeTimer = 0;

	// 资源文件读取类
	private ResourceLoader configReader;
	private String aboutText;
	private String helpText;
	private Font smallFont = Font.getFont(0, 0, 8);/* 小字体 */
	/**
	 * Field initializers run in declaration order, so smallFont must stay above this line.
	 */
	private int lineHeight = smallFont.getHeight() + 1;/* 绘制行高 */
	/* 最近一次换行处理得到的行数 */
	private static int wrapLines;
	private String[] aboutLines;
	private String[] helpLines;
	private Image arrowLeftImage, arrowRightImage;
	private int selectedIndex;
	private byte menuPage = 0;
	private byte[][] stageGroups = {{1}, {2}, {3}, {1, 2, 3}};
	private Boss[] bosses;
	private String[] menuItems = { "回到游戏", "声音", "回主菜单", "退出游戏" };
	private boolean paused;
	private int menuOffset;
	private int menuCount;

	private Image helpImage;
	private Image specImage;
	private Image cursorImage;
	private Image barImage;
	private Image playerImage;
	private Image idleImage;
	private Image gameOverImage;
	private Image iconImage;
	private Image logoImage;
	private Image menuBgImage;
	private Image soundOnImage;
	private Image soundOffImage;
	private Image startImage;
	private Image pauseImage;
	private Image digitImage;
	private Image frameImage;
	private Image bossHpImage;
	private Image playerHpImage;
	private Image bombIconImage;
	private Image shieldIconImage;
	private Image warningImage;
	private Image victoryImage;

	private int titleX;
	private int titleY;
	private int logoY;
	private int logoX;
	private int menuY;
	private int hintY;
	private int hintX;
	private int lineGap;
	private int slideStartY;
	private int slideEndY;
	private int slideX;
	private int slideOffset;
	private boolean titleShown;
	private int introStep;
	private int introTimer;
	private int selectedStage;
	private Image loadingImage;
	private int loadingProgress;
	private int loadingMax;
	private int blinkTimer;
	private int blinkPeriod;
	private int blinkStep;
	private byte milestoneIndex;
	private final int[] milestones = new int[]{
		 200000, 800000, 1000000
	};
	private int bonusScore;
	private short[] levelData;
	private int levelDataIndex;
	private byte[][] enemySizes;
	private byte[][] moveOffsets;
	private int firstSentinel;
	private int secondSentinel;
	private int thirdSentinel;
	private int checksum;
	private boolean textLoaded;

	// 系统字体及其单字宽度、行高（宽度取不到时按 "qn" 估算）
	private static Font systemFont;
	/**
	 * systemFont is assigned inside this initializer, and textLineHeight reads textCharWidth. Both
	 * therefore depend on this declaration order. If the font reports a height of 0 or less, the
	 * line height falls back to the character width plus 2.
	 */
	private static int textCharWidth = (systemFont = Font.getFont(0, 0, 0)).charWidth('\u4e2d') <= 0
			? systemFont.stringWidth("qn") : systemFont.charWidth('\u4e2d');
	private static int textLineHeight = systemFont.getHeight() <= 0 ? textCharWidth + 2 : systemFont.getHeight();

	private String[] textLines;
	private int textPage;
	private boolean inputLocked;
	private boolean needsRepaint;

	/** 启动背景音乐 */
	private void startMusic()
	{
		if (!musicEnabled) { return; }
		// With music disabled this does nothing. A null player's NullPointerException is caught by
		// this handler too.
		try { player.start(); } catch (Exception e) { }
	}

	/** 停止背景音乐 */
	private void stopMusic()
	{
		try { player.stop(); } catch (Exception e) { }
	}

	/** 切换背景音乐开/关 */
	private void toggleMusic()
	{
		// Turning music on only sets the flag. Playback begins at the next startMusic call.
		musicEnabled = !musicEnabled;
		if (!musicEnabled) { stopMusic(); }
	}

	/** 按字体宽度把文本折成不超过 maxWidth 的多行，遇到 '\n' 强制换行 */
	private static String[] wrapText(String text, int maxWidth, Font font, char separator)
	{
		// wrapLines is static and reset on every call, so it only holds the line count of the most
		// recent wrap. After the constructor, that is the help text's count. An empty text gives
		// zero lines and an empty array.
		wrapLines = 0;
		Vector lines = new Vector();
		int start = 0;
		int length = text.length();
		// Each pass emits exactly one line. For "ab\ncd", a width that fits both halves gives "ab"
		// and "cd", with wrapLines 2.
		while (start < length)
		{
			wrapLines++;
			// A newline at the start of a line becomes an empty line. This keeps blank lines and
			// runs of consecutive newlines.
			if (text.charAt(start) == '\n')
			{
				lines.addElement("");
				start++;
				continue;
			}
			boolean broken = false;
			// count starts at 1, so every line takes at least one character, even one wider than
			// maxWidth. This guarantees the loop always advances.
			for (int count = 1; start + count < length; count++)
			{
				if (text.charAt(start + count) == '\n')
				{
					lines.addElement(text.substring(start, start + count));
					// The extra 1 skips the newline itself, so it never appears in any line. A
					// newline as the very last character ends the text without adding a trailing
					// empty line.
					start += count + 1;
					broken = true;
					break;
				}
				// This measures count + 1 characters. When adding the next character would exceed
				// maxWidth, the line keeps only the first count characters, and that next
				// character starts the following line.
				if (font.charsWidth(text.toCharArray(), start, count + 1) > maxWidth)
				{
					lines.addElement(text.substring(start, start + count));
					start += count;
					broken = true;
					break;
				}
			}
			// If the text ends before any break, the remainder is the final line.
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
		Runtime.getRuntime().totalMemory();
		menuOffset = 0;
		// With a 240x320 screen this gives logoY 160, menuY 270, hintY 300 and lineGap 32. The
		// slide runs from -160 to 480, starting at x 240.
		logoY = screenHeight - 160;
		menuY = screenHeight - 50;
		hintY = screenHeight - 20;
		lineGap = screenHeight / 10;
		slideStartY = -160;
		slideEndY = screenHeight + 160;
		slideX = screenWidth;
		slideOffset = 0;
		introStep = 0;
		short[][] pathOffsets = {{-138, 0, 0, 0, 4, 0, -4, 0, -138, 0}, {52, -64, 52, 0, 0, 4, 0, -4, 52, -64},
				{176, 28, 133, 28, -4, 0, 4, 0, 176, 28}, {0, 208, 0, 37, 0, -4, 0, 4, 0, 208}};
		introTimer = 0;
		selectedStage = -1;
		loadingProgress = 0;
		loadingMax = 15;
		blinkTimer = 0;
		blinkPeriod = 8;
		blinkStep = 1;
		short[][] iconSizes = {{41, 20}, {50, 9}, {18, 14}, {15, 25}};
		milestoneIndex = 0;
		levelData = new short[]{6, 1500, 5, 6, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 21, 22, 23, 24, 25, 26,
				27, 28, 500, 1, 6, 6, 6, 6, 6, 100, 3, 1, 2, 6, 6, 100, 3, 4, 5, 6, 7, 8, 9};
		levelDataIndex = 0;
		enemySizes = new byte[][]{{2, 2}, {2, 2}, {3, 3}, {3, 3}, {50, 4}};
		moveOffsets = new byte[][]{{2, -1}, {1, -2}, {-1, -2}, {-2, -1}};
		firstSentinel = -12345;
		secondSentinel = -54321;
		thirdSentinel = 12345;
		checksum = 0;
		textPage = 1;
		inputLocked = false;
		needsRepaint = false;
		try
		{
			// If an arrow image fails to load, the error is printed and construction continues
			// with that field left null.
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

		try
		{// 创建Player对象，指定其媒体文件
			// Any failure here is swallowed, leaving the player null or not fully prepared. The
			// start and stop calls also swallow exceptions, so music simply stays silent.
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

		// The state is set before the thread starts, so the first pass of run sees state 0.
		setState((byte)0);
		gameThread = new Thread(this);
		gameThread.start();
		// Records load after the game thread is already running, so the loop's first passes can
		// run before loading finishes.
		loadRecords();
	}

	private void setState(byte state)
	{
		// Every state change restarts at subState 0, so each state begins at its first step.
		this.state = state;
		this.subState = 0;
	}
}
