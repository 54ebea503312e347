/*
 * Runs one boss encounter. The constructor picks hit points, images and three data tables by boss
 * number, and the static methods, each taking the boss as its first argument, drive it frame by
 * frame. update walks the move table toward target points and, the first time the boss leaves its
 * entry state, sets ready and the canvas scroll speed. fire walks the attack table one row at a
 * time and spawns shots through GameCanvas.addBossShot from part offsets around posX and posY.
 * drawWarning, drawBoss and playDeathAnimation draw through the sprite in the canvas bossSprites
 * array, and damage lowers hp once active and ready are both set. posX and posY are the shared
 * position: update moves them and copies them into the sprite, and fire and the death effect read
 * them.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 /**
  * Holds one boss fight: position, hp, and the move and attack tables for bosses 1 to 4. All
  * behaviour is in static methods that take the boss as their first argument. The boss sprite is
  * kept in the canvas bossSprites array at bossId - 1.
  */
 final class Boss{

	 /**
	  * Logical centre of the boss. Every shot origin is this point plus a partOffsets row, and
	  * update copies it into the sprite's x and y whenever it moves.
	  */
	 int posX, posY;

	 /**
	  * Supplies the sprite slot, the hero position, the random source, the cos and sin tables,
	  * shot spawning and scrolling. Every static method reaches the game through this reference.
	  */
	 private final GameCanvas canvas;
	
	/** ボス画像 */
	 Image[] images;

	 /**
	  * Starts at maxHp in init. Only damage lowers it.
	  */
	 int hp;

	 /**
	  * Chosen per boss in the constructor: 20000 for bosses 1 and 3, 30000 for boss 2 and 80000
	  * for boss 4.
	  */
	 int maxHp;

	 /**
	  * Values 1 to 4 pick the tables in init, the asset paths, and the sprite slot bossId - 1 that
	  * every draw and move uses.
	  */
	 byte bossId;

	// ---- AI・攻撃データ ----
	/** 攻撃パターンテーブル */
	 private int[][] attackPatterns;
	/** 攻撃スプライトテーブル */
	 int[][] partOffsets;
	/** 移動パターンテーブル */
	 private short[][][] movePatterns;

	/** 現在の攻撃パターンインデックス */
	private int patternIndex = 0;
	/** 現在のパターン内ステップ */
	private int patternTick = -1;
	/** 全体タイマー（移動間隔用） */
	private int tick = 0;

	/** 現在の移動パターンステップ */
	private byte moveStep = 0;
	/** 移動パターン内カウンタ */
	private byte moveCounter = 0;

	 /**
	  * While this is false, both drawWarning and damage do nothing.
	  */
	 boolean active = false;
	 /**
	  * Set once, in the first-ready block of update. That block also resets moveStep and state and
	  * sets the scroll speed, so it must not run twice.
	  */
	 boolean ready = false;

	// ---- ボス撃破演出 ----
	private int deathTimer = 0;
	/** 行動状態 (0:出現, 1:準備, 2:移動) */
	private byte state = 2;

	 /**
	  * bossNum must be 1 to 4; any other value leaves images null, and init fails on its first
	  * loop. For bosses 1 to 3 the canvas bossSprites array is replaced and sized so this boss's
	  * sprite lands in its last slot, bossId - 1.
	  */
	 Boss(GameCanvas canvas, byte bossNum) {
		super();

		this.canvas = canvas;

		bossId = bossNum;
		// The image count sets how many files init loads. Bosses 1 and 4 get two images, and the
		// second is the shared effect sheet. Boss 4 keeps whatever bossSprites array the canvas
		// already holds, and init writes its slot 3.
		switch(bossId){
		case 1:
			maxHp = 20000;
			canvas.bossSprites = new Sprite[1];
			images = new Image[2];
			break;
		case 2:
			maxHp = 30000;
			canvas.bossSprites = new Sprite[2];
			images = new Image[1];
			break;
		case 3:
			maxHp = 20000;
			canvas.bossSprites = new Sprite[3];
			images = new Image[1];
			break;
		case 4:
			maxHp = 80000;
			images = new Image[2];
			break;
		}

		// Runs last because it reads images, bossId and canvas.bossSprites, which the switch above
		// has just set.
		init();
	}

	private void init() {
		// Index 0 is the boss's own sheet, for example /boss2/boss_0.png for boss 2. Every later
		// index loads /effect.png.
		for(int i = 0; i < images.length; i++) {
			if(i == 0) {
				images[i] = GameCanvas.loadImage(canvas,"/boss"+(bossId)+"/boss_"+i+".png");
			}else{
				images[i] = GameCanvas.loadImage(canvas,"/effect.png");
			}
		}
		// The animation file follows the same numbering, so boss 3 reads /anim/enemy/BOSS_3.anim.
		// The resulting Sprite goes into slot bossId - 1.
		final AnimData anim = new AnimData();

		try{
			anim.load("/anim/enemy/BOSS_"+(bossId)+".anim");
			canvas.bossSprites[bossId-1] = new Sprite(anim, images);
		}catch (IOException e){

		}
		// Every boss starts at full hp, and posX starts at the horizontal centre of the screen.
		hp = maxHp;
		posX = GameCanvas.getScreenWidth() >> 1;
		// Boss 1 starts at the bottom edge of the screen and the others at mid height. The sprite
		// is then placed at this same point.
		if(bossId == 1){
			posY = GameCanvas.getScreenHeight();
		}else{
			posY = GameCanvas.getScreenHeight() >> 1;
		}
		canvas.bossSprites[bossId-1].x = posX;
		canvas.bossSprites[bossId-1].y = posY;

		// Only boss 4 starts in state 0, the entry state. There update waits for the sprite
		// animation to run out before the boss can move. The other bosses start in state 2.
		if(bossId == 4){
			state = 0;
		}
		// movePatterns[1] の各要素: {-999, 待機フレーム数} または {目標X, 目標Y, 速度}
		// partOffsets の各要素: {Xオフセット, Yオフセット, 向き, 有効フラグ}
		// attackPatterns の各要素: {負数: 待機フレーム数} または {弾幕種別, 部位番号...}
		switch (bossId) {
		// Boss 1 example: the move row {86, 20, 2} heads for (86, 20) at speed 2, and {-999, 100}
		// waits 100 update calls. The attack row {-90} idles for 91 fire calls, then {0, 0, 1}
		// fires kind 0 from parts 0 and 1, at offsets (11, -3) and (-11, -3).
		case 1:

			movePatterns = new short[][][]{
					{
						{-999, 1}
					, 	{ 99, 30, 10}
					},
					{
						{-999, 100}
					, 	{ 86, 10, 10}
					, 	{-999, 1}
					, 	{ 86, 20, 2}
					, 	{-999, 4}
					, 	{ 127, 30, 2}
					, 	{-999, 4}
					, 	{ 127, 50, 2}
					, 	{-999, 5}
					, 	{ 48, 32, 3}
					, 	{-999, 30}
					, 	{ 88, 50, 2}
					, 	{-999, 50}

						}
			};

			// Column 2 is a facing sign that kinds 2 and 3 read to mirror their sweep. Column 3
			// starts at -1 and fire sets it to 1 the first time a row uses the part.
			partOffsets = new int[][]{
					{11, -3, -1, -1},{-11, -3, -1, -1},
					{-17, -49, 1, -1},
					{17, -49, -1, -1},

					{-17, -44, 1, -1},
					{17, -44, 1, -1},

					{-17, -39, 1, -1},
					{17, -39, 1, -1},

					{-17, -33, 1, -1},
					{17, -33, 1, -1},

					{-23, -35, 1, -1},
					{23, -35, 1, -1},

					{-42, -34, 1, -1},
					{42, -34, -1, -1},

					{-42, -28, 1, -1},
					{42, -28, 1, -1},

					{-61, -25, 1, -1},
					{61, -25, 1, -1},

					{-62, -20, 1, -1},
					{62, -20, 1, -1},

					{-80, -17, 1, -1},
					{80, -17, 1, -1},

					{-80, -12, 1, -1},
					{80, -12, 1, -1},
			};

			// The non-negative rows here use kinds 0, 15 and 16. Their part numbers run 0 to 23
			// and stay inside the 24 rows of partOffsets.
			attackPatterns = new int[][]{
											{-90},
											{0, 0, 1},
											{-20},
											{15, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11},
											{-30},
											{16, 12, 13, 14, 15},
											{-50},
											{16, 16, 17, 18, 19},
											{-20},
											{16, 20, 21, 22, 23},
											{-40},
				};
			break;

		case 2:
			// posY is replaced after the sprite was placed at mid height, so the sprite shows that
			// height until update first moves the boss.
			posY = 300;

			// update only reads movePatterns[1]. For boss 2 the first group is left empty.
			movePatterns = new short[][][]{
				{
				}
			,{
				{-999, 20}
			, 	{88, 60, 1}
			, 	{-999, 40}
			, 	{62, 30, 5}
			, 	{-999, 30}
			, 	{114, 75, 4}
			, 	{-999, 30}
			, 	{62, 87, 8}
			, 	{115, 33, 8}
			, 	{-999, 60}
			, 	{88, 66, 2}
			, 	{-999, 60}
				}
			};

			// Six parts, indices 0 to 5. The attack rows below use only these indices.
			partOffsets = new int[][]{
					{-30, -28, 0, -1},{30, -28, -1, -1},
					{-10, -30, -1, -1},{10, -28, 1, -1},
					{-10, -28, 1, -1},{10, -30, -1, -1},
			};

			// Boss 2 has no leading wait: the first fire call already starts kind 8 from parts 0
			// and 1.
			attackPatterns = new int[][]{
									{8, 0, 1},
									{-10},
									{12, 0, 1},
									{-20},
									{5, 4, 5},
									{-10},
									{1, 4, 5},
									{1, 4, 5},
									{-30},
									{8, 4, 5},
									{-50},
									{8, 0, 1},
									{-20},
									{8, 2, 3},
									{-30},
									{8, 0, 1},
									{-50},



				};

			break;
		case 3:

			movePatterns = new short[][][]{
					{
					},
					{
						{-999, 40}
					, 	{87, 18, 7}
					, 	{-999, 20}
					, 	{139, 26, 4}
					, 	{-999, 40}
					, 	{36, 81, 4}
					, 	{-999, 40}

					,	{134, 66, 4}
					, 	{-999, 30}
					, 	{39, 29, 2}
					, 	{-999, 10}
					, 	{89, 73, 3}

					, 	{-999, 50}

					, 	{38, 114, 12}
					, 	{-999, 10}
					, 	{87, 61, 3}
					, 	{-999, 60}
						}
			};

			// Parts 4 and 5 sit 84 pixels above the centre. Rows {0, 4, 5} fire from there.
			partOffsets = new int[][]{
					{-36, -28, 0, -1},{36, -28, -1, -1},
					{-32,  -24, 1, -1},{32, -24, -1, -1},
					{-12, -84, 1, -1},{12, -84, -1, -1},
			};

			attackPatterns = new int[][]{
									{-40},
									{0, 0, 1},
									{-20},
									{0, 2, 3},
									{-40},
									{0, 4, 5},
									{-30},

									{0, 0, 1},
									{-40},
									{0, 0, 1},
									{-20},
									{8, 2, 3},
									{-20},
									{14, 2, 3},
									{-30},
									{14, 4, 5},
									{-50},
				};

			break;
		case 4:

			// Boss 4 is the only boss with points in movePatterns[0], and update never reads them.
			// Its second step, {88, -31, 10}, takes it above the top of the screen before it comes
			// back to (88, 66).
			movePatterns = new short[][][]{
					{
							{ 60, 30, 1}
					,		{ 140, 30, 1}
					},
					{
						{-999, 30}
					, 	{88, -31, 10}
					, 	{88, 66, 8}
					, 	{-999, 30}
					, 	{136, 104, 5}

					, 	{-999, 20}
					, 	{33, 55, 4}
					, 	{-999, 20}
					, 	{40, 88, 2}

					, 	{-999, 30}

					, 	{122, 59, 3}
					, 	{-999, 10}
					, 	{89, 70, 2}
					, 	{-999, 30}
					, 	{130, 138, 10}


					, 	{44, 103, 10}
					, 	{136, 83, 10}
					, 	{40, 57, 10}
					, 	{87, 73, 2}

					, 	{-999, 50}

					}

			};

			// Part 5, at (0, 4), is used alone by the later rows of kinds 7, 3, 9 and 11.
			partOffsets = new int[][]{
					{0, -22, 0, -1},
					{-5,  -25, -1, -1},{6, -25, 1, -1},
					{-32, -1, -1, -1},{33, -1, 1, -1},
					{0, 4, -1, -1},
			};

			// Rows such as {12, 0} or {14, 3} name a single part, so each of them ends on that
			// part's own final tick.
			attackPatterns = new int[][]{
									{-30},
									{7, 3, 4},
									{-20},
									{12, 0},
									{13, 0},
									{-5},
									{14, 0},
									{-10},
									{14, 1},
									{-10},
									{14, 3},
									{-10},
									{14, 4},
									{-30},
									{9, 0},
									{-10},
									{8, 0},

									{4, 1, 2, 3, 4},
									{-20},
									{2, 3, 4},
									{-10},
									{2, 0},
									{-30},
									{1, 3, 4},
									{-30},
									{10, 3, 4},
									{ 7, 5},
									{-30},
									{3,5},
									{9, 5},
									{-50},



									{11, 5},
									{-50},
									{8, 0},
									{-30},



				};

			break;
		}

	}

	 /**
	  * Call once per frame. tick counts every call and paces movement. State 0 waits for the
	  * sprite animation, state 1 lasts a single call and moves on to 2, and state 2 plays the move
	  * table.
	  */
	 static void update(final Boss boss) {
		boss.tick++;
		switch (boss.state) {
		case 0: // 出現
			// State 0 leaves only when the sprite reports no frames left. drawBoss calls
			// Sprite.update on this same sprite.
			if(boss.canvas.bossSprites[boss.bossId-1].getFramesLeft() == 0){
				boss.state = 1;
			}
			break;
		case 1:
				// State 1 holds for exactly one call before movement starts.
				boss.state = 2;
			break;
		case 2:	// 移動
		{
			// 移動パターン実行
			final short[] step = boss.movePatterns[1][boss.moveStep];
			boolean nextStep;

			// A wait step {-999, n} advances on the nth call. With n = 30, moveCounter reaches 30
			// on the 30th call, the step ends and the counter goes back to 0 for the next wait.
			// moveCounter is a byte, so n must stay at or below 127.
			if(step[0] == -999) {
				// 待機
				nextStep = ++boss.moveCounter == step[1];
				if(nextStep)
					boss.moveCounter = 0;

			}else{
				// A target step {x, y, speed} moves on every third tick. Between moves the
				// position stays the same and only the arrival test repeats.
				nextStep = false;

				// 指定座標移動
				if(boss.tick % 3 == 0) {
					// 移動
					GameCanvas.setVelocity(boss.canvas,GameCanvas.velocityFor(boss.posX, boss.posY, step[0], step[1], step[2]));
					// Only a quarter of the velocity from velocityFor is applied to the position.
					// The same velocity is stored on the canvas through setVelocity, which kind 14
					// in fire also uses.
					boss.posX += GameCanvas.getVelocity(boss.canvas)[0] / 4;
					boss.posY += GameCanvas.getVelocity(boss.canvas)[1] / 4;

					// 移動位置調整
					boss.canvas.bossSprites[boss.bossId-1].y = boss.posY;
					boss.canvas.bossSprites[boss.bossId-1].x = boss.posX;
				}
				// 座標到達判定
				nextStep = Math.abs(boss.posX - step[0]) <= 4 && Math.abs(boss.posY - step[1]) <= 10;
			}
			// Arrival counts within 4 pixels in x and 10 pixels in y, because each move lands in
			// coarse quarter-velocity jumps rather than exactly on the target.
			if(nextStep) {
				boss.moveStep = (byte)(++boss.moveStep % boss.movePatterns[1].length);
			}
		}
		break;
		default:
		}

		// 初回のみ状態を初期化し、ロード段階を切り替える
		if(!boss.ready && boss.state > 0){
			// Bosses 1 to 3 start in state 2, so their first call already runs one move step. For
			// boss 1 the step {-999, 1} finishes at once and moveStep becomes 1. This block then
			// puts moveStep back to 0 and state to 0, so these bosses also wait for their
			// animation before they move.
			switch (boss.bossId) {
			case 1:
				boss.ready = true;
				boss.moveStep = 0;
				boss.state = 0;
				boss.canvas.setScrollSpeed(1);
				break;
			case 2:
				boss.ready = true;
				boss.moveStep = 0;
				boss.state = 0;
				boss.canvas.setScrollSpeed(4);
				break;
			case 3:
				boss.ready = true;
				boss.moveStep = 0;
				boss.state = 0;
				boss.canvas.setScrollSpeed(4);
				break;
			case 4:
				// Boss 4 holds off while any of the first 20 enemy slots has type 39 with its
				// active set. The early return leaves ready false, so damage stays ignored and
				// the check repeats on the next update.
				for(int i = 0 ; i < 20; i++){
					// Because state has already become 2 by the next call, boss 4 follows its move
					// table while this check keeps returning.
					if(GameCanvas.getEnemyTypes(boss.canvas)[i] == 39 && GameCanvas.getEnemyActive(boss.canvas)[i]){

						return;
					}
				}

				boss.ready = true;
				boss.moveStep = 0;
				boss.state = 2;
				boss.canvas.setScrollSpeed(2);
				break;
			}
		}
	}

	 /**
	  * Call once per frame. patternTick starts at -1 and is raised first, so a new row always sees
	  * tick 0. A row ends only when the branch for its last part entry reaches its final tick.
	  * Then the next row starts, wrapping to row 0 after the last.
	  */
	 static void fire(final Boss boss) {
		boss.patternTick++;

		final int[] pattern = boss.attackPatterns[boss.patternIndex];

		boolean patternDone;

		// The whole row is driven from this one counter, so every part in a row fires in the same
		// ticks.
		final int tick = boss.patternTick;

		final byte kind = (byte)pattern[0];

		done: {
		// A wait row {-n} ends when tick equals n. {-20} therefore lasts 21 calls, ticks 0 to 20.
		if(kind < 0) {
			// ディレイ終了判定
			patternDone = tick == -pattern[0];
		}else{
			// Entries 1 onward are part indices. An entry whose low byte is not below
			// partOffsets.length is skipped and fires nothing.
			for(int k = 1; k < pattern.length; k++) {
				int entry;

				entry = pattern[k];
				if((byte)entry < boss.partOffsets.length) {
					final short part	= (byte)entry;
					// スプライト有効
					boss.partOffsets[part][3] = 1;

					// The two values after the shot position are used as velocity components, the
					// same two that kind 14 takes from velocityFor. Shot types 0, 2 and 3 are all
					// used below.
					switch (kind) {
					// Kind 0 fires two fans. At tick 0 it fires five shots, vx -16 to 16 in steps
					// of 8. At tick 10 it fires four shots, vx -12, -4, 4 and 12. The outer shots
					// start a few pixels higher, which bends each fan into an arc. The row ends at
					// tick 10.
					case 0:
						// 箇所指定弾幕
						if(tick == 0){
							// 発射
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1] - 5, -16, 30,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1] - 3, -8, 30,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1] - 1, 0, 30,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1] - 3, 8, 30,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1] - 5, 16, 30,999);
						}else if(tick == 10){
							// 発射
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1] - 4, -12, 30,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1] - 2, -4, 30,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1] - 2, 4, 30,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1] - 4, 12, 30,999);

							if(k == pattern.length - 1){
								patternDone = true;
								break done;
							}
						}
						break;
					case 1:	// 速度変化弾幕(1点集中)
						// Tick 0 and tick 15 each fire three shots, mixing shot types 0 and 2.
						// The row ends at tick 15.
						if(tick == 0){
							// 発射
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -8, 15,999);
							GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 0, 18,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 8, 15,999);
						}else if(tick == 15){
							// 発射
							GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -30, 20,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 0, 23,999);
							GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 30, 20,999);

							if(k == pattern.length - 1){
								patternDone = true;
								break done;
							}
						}
						break;
					// Kind 2 fires once per tick for ticks 0 to 5 and sweeps the angle. A part
					// facing left (column 2 below 0) at tick 3 gets vx 40 - 21 = 19 and vy 30 + 9
					// = 39. A part facing right gets the mirrored vx. A part with facing 0 fires
					// both ±(7 + 7·tick). The row ends at tick 5.
					case 2:	// 扇形変化弾幕
						if(tick >= 0 && tick <= 5){

							if(boss.partOffsets[part][2] < 0){ // 敵から見て左向き
								// 発射
								GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 40 - tick*7, 30 + tick*3,999);
							}else if(boss.partOffsets[part][2] > 0){ // 敵から見て右向き
								// 発射
								GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -40 + tick*7, 30 + tick*3,999);
							}else{
								GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 7 + tick * 7, 30 + tick*3,999);
								GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -7 + tick * -7, 30 + tick*3,999);
							}

							if(tick == 5){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}
						}
						break;
						// 進行方向弾幕
					case 3:
						// Kind 3 fires every fifth tick and steps one index through the cos and
						// sin tables each time, scaled by 5. A right-facing part reads the tables
						// backwards from the end. Facing 0 reads them backwards 10 indices further
						// on. The row ends at tick 5 × table length, when dir has wrapped back to
						// 0.
						if(tick % 5 == 0){
							final int dir = (tick / 5) % GameCanvas.getCosTable(boss.canvas).length;
							if(boss.partOffsets[part][2] < 0){ // 敵から見て左向き
								// 発射
								GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],GameCanvas.getCosTable(boss.canvas)[dir] * 5,GameCanvas.getSinTable(boss.canvas)[dir] * 5,999);
							}else if(boss.partOffsets[part][2] > 0){ // 敵から見て右向き
								// 発射
								GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],GameCanvas.getCosTable(boss.canvas)[GameCanvas.getCosTable(boss.canvas).length - 1 - dir] * 5, GameCanvas.getSinTable(boss.canvas)[GameCanvas.getSinTable(boss.canvas).length - 1 - dir] * 5,999);
							}else{
								final int dir2 = ((tick + 50) / 5) % GameCanvas.getCosTable(boss.canvas).length;
								GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],GameCanvas.getCosTable(boss.canvas)[GameCanvas.getCosTable(boss.canvas).length - 1 - dir2] * 5, GameCanvas.getSinTable(boss.canvas)[GameCanvas.getSinTable(boss.canvas).length - 1 - dir2] * 5,999);
							}
							if((tick / 5) >= GameCanvas.getCosTable(boss.canvas).length){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}
						}
						break;
					case 4:
						// Six drops at ticks 0, 10, ..., 50 with the same -2 to 2 pixel jitter,
						// using shot type 2.
						if(tick % 10 == 0){
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0] + (GameCanvas.getRandom(boss.canvas).nextInt() % 3), boss.posY + boss.partOffsets[part][1], 0, 30,999);
							if(tick == 50){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}
						}

						break;
						// 扇形弾幕
					case 5:
						if(tick == 0){
							// 発射
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 0, 30,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0] - 10, boss.posY + boss.partOffsets[part][1], -10, 30,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0] + 10, boss.posY + boss.partOffsets[part][1], 10, 30,999);
						}else if(tick == 10){
							// 発射
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0] - 5, boss.posY + boss.partOffsets[part][1], -10, 30,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0] + 5, boss.posY + boss.partOffsets[part][1], 10, 30,999);


							if(k == pattern.length - 1){
								patternDone = true;
								break done;
							}
						}
						break;
						// 普通のばら撒き進行方向向き
					case 6:
						// Kind 6 uses table indices 16 to 32, ticks 0 to 16, and fires a shot plus
						// its x mirror, both doubled by the shift. Unary minus binds before <<, so
						// the mirror is (-cos) × 2. The tables must have at least 33 entries.
						if(tick >= 0 && tick <= 16){
							// 発射
							GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], GameCanvas.getCosTable(boss.canvas)[tick + 16] << 1, GameCanvas.getSinTable(boss.canvas)[tick + 16] << 1,999);
							GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -GameCanvas.getCosTable(boss.canvas)[tick + 16] << 1,GameCanvas.getSinTable(boss.canvas)[tick + 16] << 1,999);
							if(tick == 16){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}

						}

						break;
					case 7:
						// Kind 7 fires volleys at ticks 0, 6, 12, 18, 24 and 30. Each volley has
						// six shots at indices 18, 20, …, 28, doubled. The row ends at tick 30.
						if(tick % 6 == 0 && tick <= 30){
							for(int l = 2; l <= 12; l+=2){
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], GameCanvas.getCosTable(boss.canvas)[l + 16] << 1, GameCanvas.getSinTable(boss.canvas)[l + 16] << 1,999);
							}
							if(tick == 30){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}
						}

						break;
						// 球体弾幕(速度違い)
					case 8:
						// Kind 8 fires one mirrored pair per table index and scales it by 4
						// through << 2. It lasts exactly one pass over the table and ends at tick
						// length - 1.
						if(tick >= 0 && tick < GameCanvas.getCosTable(boss.canvas).length){
							GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], GameCanvas.getCosTable(boss.canvas)[tick] << 2, GameCanvas.getSinTable(boss.canvas)[tick] << 2,999);
							GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -GameCanvas.getCosTable(boss.canvas)[tick] << 2,GameCanvas.getSinTable(boss.canvas)[tick] << 2,999);
							if(tick == GameCanvas.getCosTable(boss.canvas).length - 1){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}
						}

						break;
						// 速度違い３ウェイ弾幕
					case 9:

						// Kind 9 fires ticks 0 to 39. tick % 9 chooses which three-shot spread
						// fires, so the spread swings from left (remainder 2) through the centre
						// to right (remainder 6) and back. At tick 11, 11 % 9 = 2 gives vx -60,
						// -40 and -20. The row ends at tick 39.
						if(tick >= 0 && tick < 40){
							switch (tick % 9) {
							case 2:
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -60, 35,999);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -40, 40,999);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -20, 45,999);
								break;
							case 3:
							case 1:
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -40, 40,999);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -20, 45,999);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 0, 50,999);
								break;
							case 4:
							case 8:
							case 0:
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -20, 45,999);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 0, 50,999);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 20, 45,999);
								break;
							case 7:
							case 5:
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 40, 40,999);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 20, 45,999);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 0, 50,999);
								break;
							case 6:
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 60, 35,999);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 40, 40,999);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 20, 45,999);
								break;
							}
							if(tick == 39){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}
						}
						break;
						// 多段割り弾幕
					case 10:
						// Kind 10 fires at ticks 0, 20, 40 and 60. Each time it fires nine shots
						// at even indices 16 to 32, with x negated and both parts tripled. The row
						// ends at tick 60.
						if(tick % 20 == 0 && tick <= 60){
							for(int l = 0; l < 9; l++){
								GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -GameCanvas.getCosTable(boss.canvas)[(l << 1) + 16]*3, GameCanvas.getSinTable(boss.canvas)[(l << 1) + 16]*3,999);
							}
							if(tick == 60){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}
						}
						break;
						// 二点同時弾幕
					case 11:
						// Kind 11 fires four bursts of eight shots: ticks 0-5, 10-15, 20-25 and
						// 30-35. Each burst uses tick minus its start, so at offset 2 one shot
						// goes at (14, -40). Alternate bursts flip the signs, which turns the spin
						// the other way. The fourth burst tests the patternTick of
						// GameCanvas.getBoss, and the row ends at tick 35.
						if(tick >= 0 && tick < 6){
							// 発射
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], tick * 7, -40,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -tick * 7, 40,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 40, tick * 7,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -40, -tick * 7,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 40 + tick * 5, -40 + tick * 5,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 40 - tick * 5, 40 + tick * 5,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -40 + tick * 5, -40 - tick * 5,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -40 - tick * 5, 40 - tick * 5,999);
						}else if(tick >= 10 && tick < 16){
							final int tickWk = tick - 10;
							// 発射
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	-tickWk * 7,	-40,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 	tickWk * 7, 	40,		999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	-40,			tickWk * 7,		999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	 40,			-tickWk * 7, 999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -40 - tickWk * 5,	-40 + tickWk * 5,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -40 + tickWk * 5, 40 + tickWk * 5,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 40 - tickWk * 5, -40 - tickWk * 5,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 40 + tickWk * 5, 	40 - tickWk * 5,999);

						}else if(tick >= 20 && tick < 26){
							final int tickWk = tick - 20;
							// 発射
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	 tickWk * 7,	-40,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 	-tickWk * 7, 	40,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	40,	tickWk * 7,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	-40,	-tickWk * 7,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	 40 + tickWk * 5,	-40 + tickWk * 5,999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 	40 - tickWk * 5, 40 + tickWk * 5,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	-40 + tickWk * 5,	 -40 - tickWk * 5,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 	-40 - tickWk * 5, 	40 - tickWk * 5,999);

						}else if(tick >= 30 && GameCanvas.getBoss(boss.canvas).patternTick < 36){
							final int tickWk = tick - 30;
							// 発射
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	-tickWk * 7,	-40,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 	tickWk * 7, 	40,		999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	-40,			tickWk * 7,		999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	 40,			-tickWk * 7, 999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -40 - tickWk * 5,	-40 + tickWk * 5,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -40 + tickWk * 5, 40 + tickWk * 5,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 40 - tickWk * 5, -40 - tickWk * 5,	999);
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 40 + tickWk * 5, 	40 - tickWk * 5,	999);

							if(tick == 35){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}
						}
						break;
						// 多段割り弾幕(速度違い)
					case 12:
						// Kind 12 fires one shot per tick. Ticks 0-7 walk indices 16, 18, …, 30
						// with x negated. Ticks 10-17 walk the same indices un-negated. The row
						// ends at tick 17.
						if(tick >= 0 && tick <= 7){
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -GameCanvas.getCosTable(boss.canvas)[(tick << 1) + 16]*3, GameCanvas.getSinTable(boss.canvas)[(tick << 1) + 16]*3,999);
						}else if(tick >= 10 && tick <= 17){
							GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], GameCanvas.getCosTable(boss.canvas)[(((tick - 10) << 1) + 16)]*3, GameCanvas.getSinTable(boss.canvas)[(((tick - 10) << 1) + 16)]*3,999);
							if(tick == 17){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}
						}
						break;
						// 拡散弾幕
					case 13:
						// On even ticks 0 to 28, kind 13 fires three shots, each at a random
						// index. Math.abs of nextInt() % 16 is 0 to 15, so the index is 16 to 31.
						// The row ends at tick 29, which fires nothing.
						if(tick >= 0 && tick < 30){
							if(tick % 2 == 0){
								byte rand = (byte) (Math.abs((GameCanvas.getRandom(boss.canvas).nextInt() % 16 )) + 16);
								// 発射
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	GameCanvas.getCosTable(boss.canvas)[rand] * 3, GameCanvas.getSinTable(boss.canvas)[rand] * 3,999);
								rand = (byte) (Math.abs((GameCanvas.getRandom(boss.canvas).nextInt() % 16 )) + 16);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	GameCanvas.getCosTable(boss.canvas)[rand] * 3, GameCanvas.getSinTable(boss.canvas)[rand] * 3,999);
								rand = (byte) (Math.abs((GameCanvas.getRandom(boss.canvas).nextInt() % 16 )) + 16);
								GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	GameCanvas.getCosTable(boss.canvas)[rand] * 3, GameCanvas.getSinTable(boss.canvas)[rand] * 3,999);
							}
							if(tick == 29){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}
						}
						break;
						// 自機狙い弾
					case 14:
						// Kind 14 aims its tick-0 shot at the hero's current position with speed
						// 10. Ticks 10, 20, 30 and 40 add fixed diagonals, all as shot type 3. The
						// row ends at tick 40.
						if(tick == 0){
							GameCanvas.setVelocity(boss.canvas,GameCanvas.velocityFor(boss.posX, boss.posY, boss.canvas.hero.x, boss.canvas.hero.y,10));
							GameCanvas.addBossShot(boss.canvas,3, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],  GameCanvas.getVelocity(boss.canvas)[0],  GameCanvas.getVelocity(boss.canvas)[1],				999);
						}else if(tick == 10){
							GameCanvas.addBossShot(boss.canvas,3, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -8, 30,999);
						}else if(tick == 20){
							GameCanvas.addBossShot(boss.canvas,3, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 8, -30,999);
						}else if(tick == 30){
							GameCanvas.addBossShot(boss.canvas,3, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], 8, 30,999);
						}else if(tick == 40){
							GameCanvas.addBossShot(boss.canvas,3, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1], -8, -30,999);
							if(k == pattern.length - 1){
								patternDone = true;
								break done;
							}
						}
						break;
						// 配置弾幕
					case 15:
						// Kind 15 matches kind 4 in timing and in its -2 to 2 pixel jitter, but
						// uses shot type 0 and vy 60.
						if(tick % 10 == 0){
							GameCanvas.addBossShot(boss.canvas,0, boss.posX + boss.partOffsets[part][0] + (GameCanvas.getRandom(boss.canvas).nextInt() % 3), boss.posY + boss.partOffsets[part][1], 0, 60,999);
							if(tick == 50){
								if(k == pattern.length - 1){
									patternDone = true;
									break done;
								}
							}
						}
						break;
						// 向き自機狙い一方向弾幕
					case 16:
						// 自機狙い単弾
						if(tick % 30 == 0){
							// The vx sign points toward the hero and its size is hero.x / 10. With
							// the hero at x 120 and the part to its right, vx is -12.
							if(boss.posX + boss.partOffsets[part][0] > boss.canvas.hero.x){
								GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	-boss.canvas.hero.x / 10,60,999);
							}else{
								GameCanvas.addBossShot(boss.canvas,2, boss.posX + boss.partOffsets[part][0], boss.posY + boss.partOffsets[part][1],	 boss.canvas.hero.x / 10,60,999);
							}
						}

						// This test sits outside the tick check, so a kind 16 row ends on the
						// first call that reaches its last entry, tick 0. Each listed part then
						// fires a single shot.
						if(k == pattern.length - 1){
							patternDone = true;
							break done;
						}

						break;
					case 99:
						if(boss.bossId == 2 && part == 7){
							if(tick == 0){
								GameCanvas.addBossShot(boss.canvas,4, boss.posX, boss.posY + boss.partOffsets[part][1] + 84 + ((byte[]) null)[0], 0, 30,999);
							}
							if(tick >= 16){
								((byte[]) null)[0] += 3;
								if(tick < 26){
									((byte[]) null)[0] += 3;
								}else if(tick < 36){
									((byte[]) null)[0] -= 3;
								}
							}
							if(tick == 35){
								if(k == pattern.length - 1){
									((byte[]) null)[0] = 0;
									((byte[]) null)[0] = 0;
									patternDone = true;
									break done;
								}
							}
							break;
						}
						patternDone = true;
						break done;
					}
				}

			}
			// Reached when no branch ended the row on this tick, so the same row runs again on the
			// next call.
			patternDone = false;
		}
		}

		// パターン終了処理
		if(patternDone) {

			// Going back to -1 lets the raise at the top of the next call start the new row at
			// tick 0.
			boss.patternTick = -1;

			if(++boss.patternIndex >= boss.attackPatterns.length)
				boss.patternIndex = 0;

		}
	}

	 /**
	  * Reads and writes the static GameCanvas.warningTimer and warningDone. Nothing in this class
	  * resets them, so they carry over from one boss to the next.
	  */
	 static void drawWarning(final Boss boss, final Graphics graphics) {
		final DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
		// warningTimer acts as a frame count here and grows by one per call while the boss is active
		// and the game is running. The warning shows at 40-49, 60-69 and 80-89, blinking 10 frames
		// on and 10 off, and not once warningDone is set.
		if(boss.active && GameCanvas.isScriptLoaded(boss.canvas)) {
			// ボス出現警告
			if(GameCanvas.warningTimer >= 40 && GameCanvas.warningTimer % 20 < 10 && !GameCanvas.warningDone) {
				dg.drawImage(GameCanvas.dangerImage, GameCanvas.getScreenWidth()>> 1, GameCanvas.getScreenHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER, 0);
			}
			// At 99 counting stops and warningDone is set, which also ends the warning.
			if(GameCanvas.warningTimer >= 99) {
				GameCanvas.warningDone = true;
				return;
			}
			GameCanvas.warningTimer++;

		}
	}

	 /**
	  * All four cases draw the sprite at its stored x and y, then call Sprite.update on it. update
	  * moves that sprite, and its state 0 watches getFramesLeft on it.
	  */
	 static void drawBoss(final Boss boss, final Graphics graphics) {

		final DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);

		// ボス描画
		switch (boss.bossId) {
		case 1:
			boss.canvas.bossSprites[boss.bossId-1].draw(GameCanvas.renderer, boss.canvas.bossSprites[boss.bossId-1].x, boss.canvas.bossSprites[boss.bossId-1].y, false, false);
			boss.canvas.bossSprites[boss.bossId-1].update();
			break;
		case 2:
			boss.canvas.bossSprites[boss.bossId-1].draw(GameCanvas.renderer, boss.canvas.bossSprites[boss.bossId-1].x, boss.canvas.bossSprites[boss.bossId-1].y, false, false);
			boss.canvas.bossSprites[boss.bossId-1].update();
			break;
		case 3:
			boss.canvas.bossSprites[boss.bossId-1].draw(GameCanvas.renderer, boss.canvas.bossSprites[boss.bossId-1].x, boss.canvas.bossSprites[boss.bossId-1].y, false, false);
			boss.canvas.bossSprites[boss.bossId-1].update();
			break;
		case 4:
			boss.canvas.bossSprites[boss.bossId-1].draw(GameCanvas.renderer, boss.canvas.bossSprites[boss.bossId-1].x, boss.canvas.bossSprites[boss.bossId-1].y, false, false);
			boss.canvas.bossSprites[boss.bossId-1].update();
			break;
		}
	}

	/**
	 * ボスの撃破演出
	 */
	 static boolean playDeathAnimation(final Boss boss, final Graphics graphics) {
		// deathTimer is raised before the tests, so the first call sees 1. Calls 1 to 19 show the
		// sprite plus three explosions and calls 20 to 39 show the flashing block effect. The
		// method returns true only on call 39.
		final DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
		boss.deathTimer++;

		if(boss.deathTimer < 20) {
			switch (boss.bossId) {
			case 1:
				boss.canvas.bossSprites[boss.bossId-1].draw(GameCanvas.renderer, boss.canvas.bossSprites[boss.bossId-1].x, boss.canvas.bossSprites[boss.bossId-1].y, false, false);
				boss.canvas.bossSprites[boss.bossId-1].update();
				break;
			case 2:
				boss.canvas.bossSprites[boss.bossId-1].draw(GameCanvas.renderer, boss.canvas.bossSprites[boss.bossId-1].x, boss.canvas.bossSprites[boss.bossId-1].y, false, false);
				boss.canvas.bossSprites[boss.bossId-1].update();
				break;
			case 3:
				boss.canvas.bossSprites[boss.bossId-1].draw(GameCanvas.renderer, boss.canvas.bossSprites[boss.bossId-1].x, boss.canvas.bossSprites[boss.bossId-1].y, false, false);
				boss.canvas.bossSprites[boss.bossId-1].update();
				break;
			case 4:
				boss.canvas.bossSprites[boss.bossId-1].draw(GameCanvas.renderer, boss.canvas.bossSprites[boss.bossId-1].x, boss.canvas.bossSprites[boss.bossId-1].y, false, false);
				boss.canvas.bossSprites[boss.bossId-1].update();
				break;
			}
			// The explosions sit 20 pixels up-left, 20 pixels up-right and at the centre, and
			// deathTimer is passed as their frame.
			GameCanvas.drawExplosion(boss.canvas,graphics,boss.deathTimer, boss.posX - 20, boss.posY - 20);
			GameCanvas.drawExplosion(boss.canvas,graphics,boss.deathTimer, boss.posX + 20, boss.posY - 20);
			GameCanvas.drawExplosion(boss.canvas,graphics,boss.deathTimer, boss.posX, boss.posY);

		} else if(boss.deathTimer < 40) {

			// The background flips every two calls: 20 % 4 = 0 gives black and 22 % 4 = 2 gives
			// white. deathTimer is read here through GameCanvas.getBoss.
			if(GameCanvas.getBoss(boss.canvas).deathTimer % 4 < 2)
				graphics.setColor(0x000000);
			else
				graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());

			// bw runs 0 to 19 and pushes the blocks outward by 2·bw pixels. At deathTimer 25, bw
			// is 5 and 5 % 4 = 1, so four blocks 10 pixels out go to the right, bottom-left,
			// bottom and bottom-right.
			final int bw = boss.deathTimer - 20;
			if(bw % 4 == 0) {
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX - (bw << 1), boss.posY - (bw << 1));
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX, boss.posY - (bw << 1));
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX + (bw << 1), boss.posY - (bw << 1));
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX - (bw << 1), boss.posY);
			} else if(bw % 4 == 1) {
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX + (bw << 1), boss.posY);
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX - (bw << 1), boss.posY + (bw << 1));
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX, boss.posY + (bw << 1));
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX + (bw << 1), boss.posY + (bw << 1));
			} else if(bw % 4 == 2) {
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX + (bw << 1), boss.posY - (bw << 1));
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX - (bw << 1), boss.posY + (bw << 1));
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX - (bw << 1), boss.posY);
			} else if(bw % 4 == 3) {
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX - (bw << 1), boss.posY);
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX + (bw << 1), boss.posY - (bw << 1));
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX - (bw << 1), boss.posY + (bw << 1));
			} else {
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX - (bw << 1), boss.posY + (bw << 1));
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX + (bw << 1), boss.posY - (bw << 1));
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX - (bw << 1), boss.posY - (bw << 1));
				GameCanvas.drawBlock(boss.canvas,graphics, bw, boss.posX, boss.posY - (bw << 1));
			}

			// Only this exact value returns true. A later call raises deathTimer past 39, draws
			// nothing and returns false.
			if(boss.deathTimer == 39) {
				return true;
			}

		}

		return false;
	}

	 static void damage(final Boss boss, final int damage) {
		// Damage is ignored until the boss is active and the first-update setup has set
		// ready.
		if(!boss.active || !boss.ready)
			return;
		// hp is not clamped and can fall below zero. addScore gets fifty times the damage, so a
		// damage of 30 passes 1500.
		boss.hp -= damage;
		GameCanvas.addScore(boss.canvas,damage * 50);
	}


}
