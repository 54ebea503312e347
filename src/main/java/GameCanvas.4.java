import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends FullCanvas implements Runnable {

	/** 背景音乐播放器. */
	private Player bgmPlayer;

	private static Player sharedPlayer = null;

	/**
	 * 屏幕宽度.
	 */
	private static short screenWidth = 240;
	/**
	 * 屏幕高度.
	 */
	private static short screenHeight = 320;

	/** 英雄精灵. */
	Sprite hero;

	/** 所有普通敌人精灵. */
	Sprite[] enemies;

	/** 当前得分. */
	private int score = 0;

	/** Boss 标识. */
	private Boss boss;

	/** 是否暂停. */
	private boolean paused = false;

	/** 游戏运行标志. */
	private boolean running = true;
	/** 帧计数器. */
	private int frameCount = 0;

	/** 标题游戏名字. */
	private static Image nameImg;

	private static Image explosionImg;

	/** 游戏背景. */
	private Image battleFieldImg = null;

	private static Image[] bossImgs = new Image[0x1];
	/** 游戏难度. */
	public static byte diff = 0;
	/** 用户所选的额外能力. */
	private byte pro = 0;

	/** 按键状态. */
	private boolean[] keysPressed = { false, false, false };

	/**
	 * When false, neither enemy bullets nor the boss can hit the hero; reset sets it back to true.
	 */
	private boolean hpEnable_T = true;

	/** 攻击精灵的效果的帧. */
	private int effFrameIndex3 = 0;

	/** 当前帧的连击数. */
	private int combo = 0;
	/** 初始生命. */
	private int hp = 0x3;
	/** 当前弹药量. */
	private int bulletNum = 0x3;

	/** 当前能量值. */
	private int ability_T = 100;

	/** 游戏是否结束. */
	private boolean isOver = false;

	private int typeNum = 1;

	private int connect = 0x1;
	/** 用于数组的最大个数. */
	public static final int BUFFER_SIZE = 40;

	/** 英雄子弹的标记. */
	private boolean[] hBullets = new boolean[BUFFER_SIZE];

	/** 炸弹的散射次数. */
	private int count;

	private int bulletActiveNum;
	/** 用于数组的最大个数. */
	public static final int BUFFER_SIZE_1 = 20;
	/** 剧情索引计数. */
	private int difficulty = 0x1;
	/** 敌方子弹对象的二维数组. */
	private Sprite[][] oneDBullets = new Sprite[60][20];

	/** 敌方子弹的标记. */
	private boolean[] isLiveBullet = new boolean[BUFFER_SIZE_1];

	/** 敌方子弹类型. */
	private int[] enemyBulletType = new int[BUFFER_SIZE_1];

	private int[] enemyShotPointX = new int[BUFFER_SIZE_1];

	private int[] enemyShotPointY = new int[BUFFER_SIZE_1];

	public static final int BUFFER_SIZE_12 = 80;

	private boolean[] isEnemyShot_12 = new boolean[BUFFER_SIZE_12];

	public static final int BUFFER_SIZE_2 = 10;

	private boolean[] isEnemyShot = new boolean[BUFFER_SIZE_2];

	/** 关卡进度. */
	private byte progress_T = 1;

	/** 是否显示对话框. */
	private boolean isDialog = false;

	/** 剧情标识. */
	private boolean isEvent = false;

	/** 功能标识. */
	private boolean isFunction = false;

	/** 事件函数. */
	private int eventFunction;

	/**
	 * 渐变效果标识.
	 */
	private boolean fadeEffect;

	/**
	 * 检测敌方子弹以及Boss所用精灵与英雄的碰撞.
	 */
	private void checkHeroCollision() {
		for (int i = 0; i < BUFFER_SIZE_1; i++) {
			if (isLiveBullet[i]) {
				// Rows are chosen by bullet type and columns by slot, so each enemyBulletType
				// entry must stay below 60.
				Sprite bullet = oneDBullets[enemyBulletType[i]][i];
				int bulletLeft = bullet.getBoxOffset(0, false) + bullet.originX;
				int bulletTop = bullet.getBoxOffset(1, false) + bullet.originY;
				int bulletRight = bullet.getBoxOffset(2, false) + bullet.originX;
				int bulletBottom = bullet.getBoxOffset(3, false) + bullet.originY;
				Sprite player = this.hero;
				int heroLeft = player.getBoxOffset(0, false) + player.originX;
				int heroTop = player.getBoxOffset(1, false) + player.originY;
				int heroRight = player.getBoxOffset(2, false) + player.originX;
				int heroBottom = player.getBoxOffset(3, false) + player.originY;
				if (isLiveBullet[i] && hpEnable_T
						&& oneDBullets[enemyBulletType[i]][i].intersects(bulletLeft, bulletTop, bulletRight,
								bulletBottom, heroLeft, heroTop, heroRight, heroBottom)) {
					heroHit();
					// The bullet is cleared on contact so it hits only once.
					isLiveBullet[i] = false;
				}
			}
		}
		if (hpEnable_T && boss.isActive) {
			// The boss's sprite index is 1-based, hence the minus one.
			Sprite enemy = enemies[boss.spriteIndex - 1];
			int enemyLeft = enemy.getBoxOffset(0, false) + enemy.originX;
			int enemyTop = enemy.getBoxOffset(1, false) + enemy.originY;
			int enemyRight = enemy.getBoxOffset(2, false) + enemy.originX;
			int enemyBottom = enemy.getBoxOffset(3, false) + enemy.originY;
			Sprite player = this.hero;
			int heroLeft = player.getBoxOffset(0, false) + player.originX;
			int heroTop = player.getBoxOffset(1, false) + player.originY;
			int heroRight = player.getBoxOffset(2, false) + player.originX;
			int heroBottom = player.getBoxOffset(3, false) + player.originY;
			// Boss contact never clears anything here, so it can hit on every frame of overlap
			// while hpEnable_T stays true.
			if (enemies[boss.spriteIndex - 1].intersects(enemyLeft, enemyTop, enemyRight, enemyBottom, heroLeft,
					heroTop, heroRight, heroBottom)) {
				heroHit();
			}
		}
	}

	/**
	 * 将当前的游戏的“一次”(关卡等除外)信息重置.
	 */
	private void reset() {
		paused = true;
		/*
		 * 设初始的游戏参数.
		 */
		score = 0;
		hp = 0x3;
		bulletNum = 0x3;
		// The shot type count follows the chosen ability, e.g. pro 2 gives 3.
		typeNum = pro + 0x1;
		connect = 0x1;
		/* 重置标志等初始化: */
		this.resetFlags();
		// Set after resetFlags, so these values win over any it assigns.
		hpEnable_T = true;
		effFrameIndex3 = 0;
		combo = 0x3c;
		fadeEffect = false;

		count = 0x14;

		/* 初始化英雄主角坐标. */
		hero.originX = screenWidth >> 1;
		// With the default 240x320 screen the hero starts at (120, 200).
		hero.originY = (screenHeight >> 1) + 40;
		ability_T = 100;
		diff = 0x0;
		eventFunction = 0x1;
		isDialog = false;
		frameCount = 0;
		isOver = false;

		// 参数初始化：
		bulletActiveNum = 0;
		// 剧情索引为1.
		difficulty = 1;
		// 游戏开始时，不进行任何跳转剧情操作.
		isEvent = false;
		isFunction = false;

		for (int i = 0; i < keysPressed.length; i++) {
			keysPressed[i] = false;
		}
		for (int i = 0; i < BUFFER_SIZE; i++) {
			hBullets[i] = false;
		}
		for (int i = 0; i < BUFFER_SIZE_1; i++) {
			isLiveBullet[i] = false;
			// Every slot gets the same fixed start point of (99, 99).
			enemyShotPointY[i] = 99;
			enemyShotPointX[i] = 99;
		}

		for (int i = 0; i < BUFFER_SIZE_12; i++) {
			isEnemyShot_12[i] = false;
		}

		for (int i = 0; i < BUFFER_SIZE_2; i++) {
			isEnemyShot[i] = false;
		}

	}

	/**
	 * 读取存档文件.
	 */
	private boolean loadRMS() {

		RecordStore rs = null;

		try {
			// Opening without create fails when no save exists; the catch then restarts at stage
			// 1, while pro keeps its current value.
			rs = RecordStore.openRecordStore("myRms", false);
			byte[] b = rs.getRecord(1);
			// 读取到数组，重新赋值给属性：
			this.progress_T = b[0];
			this.pro = b[1];
			// 关闭RecordStore
			rs.closeRecordStore();
			return true;
		} catch (RecordStoreException e) {
			// 读取存档失败时，关卡进度重置为1.
			this.progress_T = 1;
			return false;
		}
	}

	/**
	 * 保存到存档文件.
	 */
	private boolean saveRMS() {

		// Deleting the store first means the new store holds only this record, and MIDP gives the
		// first record ID 1, which is the ID loadRMS reads.
		try {
			// 删除已有的RecordStore
			RecordStore.deleteRecordStore("myRms");
		} catch (RecordStoreException e) {}

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("myRms", true);

			byte[] b = new byte[2];
			// Byte layout is progress then ability choice; loadRMS reads the same order, so both
			// methods must change together.
			b[0] = this.progress_T;
			b[1] = this.pro;

			rs.addRecord(b, 0, b.length);
			// 关闭RecordStore
			rs.closeRecordStore();
			return true;
		} catch (RecordStoreException e) {
			System.out.println("记录出错！");
			return false;
		}
	}

}
