import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen canvas whose run() is the game loop; bullets, enemies, shots and particles live in
 * parallel fixed-size arrays, one slot index per object.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    private Player    player;
    private static Player musicPlayer = null;
    private static short
            screenWidth        = 240,          // SCREEN_WIDTH
            screenHeight       = 320;          // SCREEN_HEIGHT

    public static Assets renderer;
    Sprite hero; //Player's ship
    Sprite[] sprites; //Boss sprites, indexed by boss id - 1
    private GameMidlet midlet;
    //System random number generator
    private Random	random = new Random();
    private Boss    currentTrack;
 
    //The game loop runs while this is true
    private boolean running = true;
    private int frameCount = 0;
    //game state keeps track of which screen is currently being displayed or action to be done
    private byte state = 0;
	/**
	 * Both tables have 33 entries and are read with the same index, so their lengths must stay
	 * equal.
	 */
	private final byte[] cosTable = new byte[]{10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10};
    private final byte[] sinTable = new byte[]{0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0};
    //Used in collision detection
    //index 0 is the hero's half-width, index 1 its half-height
    private byte[] frameIndexes = new byte[]{4, 5};
    private static Image titleImage;
    private static Image explosionImage;
    private Image bannerImage = null;
    private static Image[] bossImages = new Image[1];
    private static Image[] ammoImages = new Image[2];
    private static Image backgroundImage3;
    //Counts ticks while an entry of keyPressed is set
    private int flashCounter = 0;
    private boolean[] keyPressed = new boolean[]{false, false, false};;
    //Step the hero moves per tick
    private int lives = 3;
    //Hero may move and be hit while true
    private boolean animating = true;
    //While above 0, the hero can't move
    private int killCount = 0;
    //While above 0, hits cost no energy
    private int combo = 0;
    private int energy = 100;
    private boolean gameOver = false;
    //Determines which paterns of bullet to fire
    private int backgroundTheme = 1;
    //Determines which paterns of bullet to fire
    private int comboCount = 1;
    /**
     * Slot i of each bullet array describes one bullet; the update loop assumes 40 slots.
     */
    private boolean[] bulletActive = new boolean[40];
    private int[] bulletKind = new int[40];
    private int[] bulletX = new int[40];
    private int[] bulletY = new int[40];
    private int[] bulletAngle = new int[40];
    private int[] bulletDY = new int[40];
    private int bonus, bombCooldown;
    private int pendingCount, difficulty2 = 1;
    private boolean bossAlive = false;
    private boolean bossShown = false;
    private boolean dialogOpen, moveDown;
    /**
     * Slot i of each enemy array describes one enemy; the firing loop assumes 20 slots.
     */
    private boolean[] enemyActive = new boolean[20];
    private int[] bulletTypes = new int[20], enemyX2 = new int[20],
          enemySpeed = new int[20], enemyHealth = new int[20],
          enemyFrame = new int[20], enemyTarget = new int[20];    
    private boolean[] enemyDead = new boolean[20];    
    /**
     * Slot i of each shot array describes one shot; the shot loops assume 80 slots.
     */
    private boolean[] shotActive = new boolean[80];
    private int[] shotType = new int[80], effectX = new int[80], effectY = new int[80],
                  itemValue = new int[80], itemTimer = new int[80], itemFrame = new int[80];
    //stage of the game, determines which script to load.
    private byte stage = 1;  //Store currently level on
    private boolean dialogOpen2;
    private int[] highScores = null;
    //Set when the boss phase begins
    private boolean inScene = false;
    /**
     * Slot i of each particle array describes one particle, 10 in all.
     */
    private int[] columns = new int[10], particleX = new int[10], particleY = new int[10];  
    private boolean blink;
    //Position in the stage script
    private int maxScore;
    private byte[][] hitBoxes;

    /*
        main game loop: runs at up to 25 fps, updates state, moves the hero,
        fires bullet patterns from the stage script, ticks enemies/shots/bullets,
        and finally repaints the current frame
    */
    public final void run() {
		//Frame rate 
        long delta, time1 = 0, time2 = 0, time3 = 0, 
			 fpsTime = 40; //1000/25	

		// The loop ends only once running is false; the MIDlet is then destroyed.
		while (running) { 		
            //Time at which we call update()
            time1 = System.currentTimeMillis();
            //Pass control to another thread.
			Thread.yield();
            // Only state 3 updates the game; in any other state the loop only repaints.
            switch (state) {
				case 3:

					// pendingCount grows by difficulty2 each frame, so with difficulty2 at 1 the
					// script check below runs once every 30 frames (1.2 s at 25 fps); other steps
					// reach the remainder 1 on a different rhythm or not at all.
					pendingCount += difficulty2;
					if (stage < 3) {
						for (int i = 0; i < columns.length; i++) {
							// A particle is recycled only once it is 40 px past the bottom edge; i
							// & 3 cycles 0 to 3 over the 10 slots.
							if (particleY[i] >= screenHeight + 40) {
								columns[i] = i & 3;
								// The remainder's magnitude is below the divisor, so abs gives 0
								// to screenWidth - 1 with no overflow; y restarts 10 to 109 px
								// above the top.
								particleX[i] = Math.abs(random.nextInt() % screenWidth);
								particleY[i] = -Math.abs(random.nextInt() % 100) - 10;
							} else {
								particleY[i] += 4;
							}
						}
					}
					// Once gameOver is set nothing moves, but frames are still painted.
					if (!gameOver) {
                        int j;
						//Move player
						
						if (animating && killCount <= 0) {
							// The step is lives pixels per frame. bossAlive, bossShown, dialogOpen
							// and moveDown move up, down, left and right, keeping the hero 10 px
							// from top and bottom and 7 px from the sides. The bound is tested
							// before stepping, so the hero can pass it by less than one step for a
							// frame before being snapped back.
							if (bossAlive) {
								//If not at top, keeping going up
								if (hero.posY <= 10) {
									hero.posY = 10;
								} else {
									hero.posY -= lives;
								}
							}
							if (bossShown) {
							   //If not at bottom, keeping going down
								if (hero.posY >= screenHeight - 10) {
									hero.posY = screenHeight - 10;
								} else {
									hero.posY += lives;
								}
							}
							if (dialogOpen) {
								  //If player is at left edge
								if (hero.posX <= 7) {
									hero.posX = 7;
								} else {
									hero.posX -= lives;
								}
							}
							if (moveDown) {
								//If player is at right edge
								if (hero.posX >= screenWidth - 7) 
									hero.posX = screenWidth - 7;
								 else 
									hero.posX += lives;
							}
						}
						// The countdowns run after movement, so a killCount of n blocks exactly n
						// frames.
						if (killCount > 0) {
							--killCount;
						}
						if (combo > 0) {
							--combo;
						}
						// After a reset to n the next volley comes n + 1 frames later, e.g. 3
						// gives one every 4th frame. For a theme or comboCount with no case
						// nothing fires and bonus keeps falling.
						--bonus;
						//If player to shoot
						if (bonus < 0) {
							switch (backgroundTheme) {
								case 0:
									switch (comboCount) {
										case 1:
											addSlot(0, -10, -90, hero.posX - 5, (hero.posY - 10));
											addSlot(0, 10, -90, hero.posX + 5, (hero.posY - 10));
											bonus = 3;
											break;
										case 2:
											addSlot(0, -15, -100, hero.posX - 5, (hero.posY - 10));
											addSlot(0, 0, -100, hero.posX, (hero.posY - 10));
											addSlot(0, 15, -100, hero.posX + 5, (hero.posY - 10));
											bonus = 3;
											break;
										case 3:
											addSlot(0, -20, -100, hero.posX - 10, (hero.posY - 8));
											addSlot(0, -5, -110, hero.posX - 5, (hero.posY - 10));
											addSlot(0, 5, -110, hero.posX + 5, (hero.posY - 10));
											addSlot(0, 20, -100, hero.posX + 10, (hero.posY - 8));
											bonus = 3;
											break;
										case 4:
											addSlot(0, 0, -120, hero.posX, (hero.posY - 10));
											addSlot(0, -15, -120, hero.posX - 7, (hero.posY - 8));
											addSlot(0, 15, -120, hero.posX + 7, (hero.posY - 8));
											addSlot(0, -25, -110, hero.posX - 14, (hero.posY - 6));
											addSlot(0, 25, -110, hero.posX + 14, (hero.posY - 6));
											bonus = 2;
											break;
									}
									break;
								case 1:
									switch (comboCount) {
										case 1:
											addSlot(2, 0, -100, hero.posX, (hero.posY - 10));
											bonus = 5;
											break;
										case 2:
											addSlot(2, 0, -100, hero.posX, (hero.posY - 10));
											bonus = 4;
											break;
										case 3:
											addSlot(2, 0, -100, hero.posX, (hero.posY - 10));
											bonus = 3;
											break;
										case 4:
											addSlot(2, 0, -100, hero.posX, (hero.posY - 10));
											bonus = 2;
											break;
									}
									break;
								case 2:
									switch (comboCount) {
										case 1:
											addSlot(1, 0, -110, (hero.posX - 5), (hero.posY - 19));
											addSlot(1, 0, -110, (hero.posX + 5), (hero.posY - 19));
											bonus = 3;
											break;
										case 2:
											addSlot(1, 0, -120, (hero.posX - 5), (hero.posY - 19));
											addSlot(1, 0, -120, (hero.posX + 5), (hero.posY - 19));
											addSlot(1, 0, -110, (hero.posX - 8), (hero.posY - 19));
											addSlot(1, 0, -110, (hero.posX + 8), (hero.posY - 19));
											bonus = 3;
											break;
										case 3:
											addSlot(1, 0, -120, (hero.posX), (hero.posY - 19));
											addSlot(1, 0, -120, (hero.posX - 3), (hero.posY - 17));
											addSlot(1, 0, -120, (hero.posX + 3), (hero.posY - 17));
											addSlot(1, 0, -110, (hero.posX - 6), (hero.posY - 14));
											addSlot(1, 0, -110, (hero.posX + 6), (hero.posY - 14));
											bonus = 3;
											break;
										case 4:
											addSlot(1, 0, -130, (hero.posX), (hero.posY - 19));
											addSlot(1, 0, -130, (hero.posX - 3), (hero.posY - 17));
											addSlot(1, 0, -130, (hero.posX + 3), (hero.posY - 17));
											addSlot(1, 0, -115, (hero.posX - 6), (hero.posY - 14));
											addSlot(1, 0, -115, (hero.posX + 6), (hero.posY - 14));
											addSlot(1, 0, -115, (hero.posX - 9), (hero.posY - 11));
											addSlot(1, 0, -115, (hero.posX + 9), (hero.posY - 11));
											bonus = 2;
											break;
									}
									break;
								default:
									break;
							}
						}
						//Side shots when comboCount is 2 or more
						if (comboCount >= 2) {
							// The decrement comes before the zero test, so a reset to 10 fires
							// again 10 frames later; the starting 0 fires on the first frame.
							if (bombCooldown > 0) {
								--bombCooldown;
							}
							if (bombCooldown == 0) {
								switch (backgroundTheme) {
									case 0:
										addSlot(10, 0, -30, hero.posX - 10, hero.posY);
										addSlot(10, 0, -30, hero.posX + 10, hero.posY);
										bombCooldown = 10;
										break;
									case 1:
										addSlot(11, -10, -30, hero.posX - 10, hero.posY);
										addSlot(11, 10, -30, hero.posX + 10, hero.posY);
										bombCooldown = 10;
										break;
									case 2:
										addSlot(12, -50, -20, hero.posX - 20, (hero.posY -  6));
										addSlot(12, 50, -20, hero.posX + 20, (hero.posY -  6));
										bombCooldown = 5;
										break;
								}
							}
						}
						// to update bullets
						for (int i = 39; i >= 0; --i) {
							if (bulletActive[i]) {
								// bulletDY falls by 2 each frame, so these kinds accelerate toward
								// smaller y.
								if (bulletKind[i] == 10 || bulletKind[i] == 11 || bulletKind[i] == 12) {
									bulletDY[i] -= 2;
								}
								if (bulletKind[i] == 5 || bulletKind[i] == 4) {
									// The extra step depends on the slot number: i % 5 gives 1 to
									// 4, with 0 treated as 1.
									bulletDY[i] -= (i % 5 == 0) ? 1 : i % 5;
								}
								//Move the bullet in x-axis
								bulletX[i] += bulletAngle[i];
								//Move the bullet in y-axis
								bulletY[i] += bulletDY[i];
							}
						}
						// handle the first set entry of keyPressed
						j = 0;
						// Only the first set entry is handled per frame; while any entry is set,
						// every shot is cleared each frame.
						while (j < keyPressed.length) {
							if (!keyPressed[j]) {
								++j;
								continue;
							}
							
							// set all items inactive
							for (int k = 0; k < shotActive.length; ++k) {
								shotActive[k] = false;
							}
							
							// flashCounter is shared and not reset here: entry 0 clears once it
							// reaches 70, entry 1 at 89, and nothing here clears entry 2.
							switch (j) {
								case 0:
									if (flashCounter >= 70) {
										keyPressed[0] = false;
									}
									break;
								case 1:
									if (flashCounter >= 89) {
										keyPressed[1] = false;
									}
									break;
							}
							++flashCounter;
							break;
						}
                        //Boss phase
						if (inScene && this.currentTrack.active) {
							//If boss animating
							if (sprites[this.currentTrack.bossId - 1].getPhase() == 1) {
								//Animation done
								if (sprites[this.currentTrack.bossId - 1]
										.isFinished()) {
									//Switch boss animation
									sprites[this.currentTrack.bossId - 1]
											.setAnimation(0, false, true);
									// boss moves to the middle
									this.currentTrack.posY = ((int) screenHeight >> 1);
									// sprites is indexed by bossId - 1, so bossId must be 1 or
									// more. Once the phase-1 animation ends, the boss sits at half
									// the screen height, 160 with 320, and the sprite copy is kept
									// equal to it.
									sprites[this.currentTrack.bossId - 1].posY = (int) this.currentTrack.posY;
								}
							} else {
								//Update movement
								Boss.update(this.currentTrack);
								if (this.currentTrack.attackDone) {
									//Shoot bullets
									Boss.fire(this.currentTrack);
								}
							}
						}
                        // 讀取關卡資料
						if (pendingCount % 30 == 1) {
							// The first pass only loads the stage's script and rewinds it;
							// spawning starts on the next pass. Entries of 0, or any value without
							// a case, spawn nothing, so they act as pauses.
							if (!dialogOpen2) {
								// A stage outside 1 to 4 leaves the script loaded before in place.
								switch (stage) {
									case 1:
										highScores = new int[]{0,0,46,0,45,0,44,0,46,0,42,0,44,0,0,40,42,0,45,0,44,0,40,42,0,40,0,45,0,45,0,44,0,44,0,46,0,45,0,40,0,42,0,0,42,0,45,0,44,0,40,42,0,40,0,45,0,45,0,44,0,44,0,0,16,0,0,12,0,12,0,0,18,0,0,0,13,0,0,12,0,0,16,0,0,11,0,0,0,16,0,16,0,12,0,0,44,0,44,0,40,42,0,40,0,0,0};
										break;
									case 2:
										highScores = new int[]{0,0,16,0,12,0,0,44,0,0,0,16,0,0,12,0,12,0,0,18,0,0,0,13,0,0,12,0,0,16,0,0,11,0,0,0,16,0,0,44,0,40,42,0,40,0,45,0,45,0,44,0,44,0,46,0,45,0,40,0,42,0,0,42,0,45,0,44,0,40,42,0,40,0,45,0,45,0,44,0,44,0,0,0,11,0,16,0,0,45,0,44,0,40,0,12,0,0,12,0,0,0,16,0,0,0};
										break;
									case 3:
										highScores = new int[]{0,52,0,52,0,50,51,0,51,0,0,50,0,58,50,0,0,0,50,0,0,51,51,0,50,0,51,0,51,50,0,50,0,0,0,50,0,50,0,51,0,51,58,0,51,0,0,59,50,58,0,59,0,0,51,0,0,51,0,0,50,0,51,0,59,0,51,0,58,0,0,58,0,51,0,59,0,58,0,0,0,51,0,52,0,51,0,50,0,0,0,59,0,0,50,52,50,0,51,0,0,53,0,52,0,51,0,0,50,0,0,51,0,52,58,0,0,0,0,0};
										break;
									case 4:
										highScores = new int[]{0,0,70,70,0,70,70,0,0,70,0,70,0,70,0,0};
										break;
								}
								dialogOpen2 = true;
								maxScore = 0;
							} else {
								//Script not finished yet
								if (maxScore < this.highScores.length) {
									// spawn enemies
                                    int value = this.highScores[maxScore++];
									// maxScore has already moved on, whether or not this entry
									// spawns anything.
									switch (value) {
										case 10:
                                            // With a width of 240 a fifth is 48: x is 48, 96, 144,
                                            // 192, then 48 again further above the screen.
                                            spawnEnemyDefault(10, (int) screenWidth / 5, -10, 0);
                                            spawnEnemyDefault(10, (int) (((int) screenWidth / 5) << 1), -60, 0);
                                            spawnEnemyDefault(10, (int) ((int) (screenWidth / 5) * 3), -20, 0);
                                            spawnEnemyDefault(10, (int) (((int) screenWidth / 5) << 2), -70, 0);
                                            spawnEnemyDefault(10, (int) (screenWidth / 5), -70, 0);
                                            break;
                                        case 11:
                                            spawnEnemyDefault(11, (int) screenWidth / 3, -22, 1);
                                            break;
                                        case 12:
                                            spawnEnemyDefault(12, (int) screenWidth >> 2, -23, 1);
                                            spawnEnemyDefault(12, (int) screenWidth >> 1, -50, 2);
                                            spawnEnemyDefault(12, (int) (((int) screenWidth / 3) << 1), -50, 1);
                                            break;
                                        case 13:
                                            spawnEnemyDefault(40, -15, 0, 1);
                                            spawnEnemyDefault(12, -45, 0, 1);
                                            spawnEnemyDefault(12, (int)(screenWidth + 15), 0, -1);
                                            spawnEnemyDefault(40, (int)(screenWidth + 45), 0, -1);
                                            break;
                                        case 14:
                                            spawnEnemyWithDelay(11, (int) screenWidth / 3, -22, 14, 99);
                                            break;
                                        case 15:
                                            spawnEnemyWithDelay(12, (int) screenWidth >> 1, -22, 15, 99);
                                            break;
                                        case 16:
                                            spawnEnemyWithDelay(12, (int) (((int) screenWidth / 3) << 1), -22, 16, 99);
                                            break;
                                        case 17:
                                            spawnEnemyDefault(11, (int) screenWidth / 3, -22, 1);
                                            spawnEnemyDefault(12, (int) screenWidth >> 1, -80, 3);
                                            spawnEnemyDefault(12, (int) screenWidth / 3, -22, 2);
                                            break;
                                        case 18:
                                            // total is declared here but is in scope for every
                                            // later case of this switch; each of those must assign
                                            // it before reading it.
                                            byte total = (byte)(Math.abs(random.nextInt() % 3) + 3);
                                            for (j = 1; j <= total; ++j) {
                                                // Spreads total enemies evenly: with total 3, x is
                                                // 240 / 4 * j = 60, 120, 180. The remainder plus 22
                                                // lies in -47 to 91, so after abs the start y is
                                                // between -91 and 0; speed is 1 to 4.
                                                spawnEnemyDefault(12, screenWidth / (total + 1) * j, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                                            }
                                            break;
                                        case 20:
                                            // total is 0 to 3 here, so this pattern can spawn no
                                            // enemy at all; x steps by a quarter width, 60 px.
                                            total = (byte)Math.abs(random.nextInt() % 4);
                                            for (j = 1; j <= total; ++j) {
                                                if (this.random.nextInt() < 0) {
                                                    spawnEnemyDefault(12, screenWidth / 4 * j, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                                                } else {
                                                    spawnEnemyDefault(11, screenWidth / 4 * j, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                                                }
                                            }
                                            break;
                                        case 40:
                                            spawnEnemyDefault(40, (int) screenWidth >> 2, -20, 0);
                                            spawnEnemyDefault(40, (int) screenWidth >> 1, 0, 0);
                                            spawnEnemyDefault(40, (int) ((int) screenWidth >> 2) * 3, -20, 0);
                                            break;
                                        case 41:
                                            spawnEnemyDefault(40, -15, -30, 1);
                                            spawnEnemyDefault(40, -75, 0, 1);
                                            spawnEnemyDefault(40, (int)(screenWidth + 15), -30, -1);
                                            spawnEnemyDefault(40, (int)(screenWidth + 45), 0, -1);
                                            break;
                                        case 42:
                                            spawnEnemyDefault(40, -20, -20, 0);
                                            spawnEnemyDefault(40, (int)(screenWidth + 20), -20, 1);
                                            break;
                                        case 43:
                                            spawnEnemyDefault(40, -30, -30, 0);
                                            spawnEnemyDefault(40, (int)(screenWidth + 30), -30, 1);
                                            break;
                                        case 44:
                                            spawnEnemyDefault(40, -30, (int)(screenHeight + 30), 0);
                                            spawnEnemyDefault(40, (int)(screenWidth + 30), (int)(screenHeight + 30), 1);
                                            break;
                                        case 45:
                                            spawnEnemyDefault(40, 5, -30, 0);
                                            spawnEnemyDefault(40, (int) ((int) screenWidth >> 2) * 3, -20, 0);
                                            spawnEnemyDefault(40, (int) (screenWidth - 5), -30, 0);
                                            spawnEnemyDefault(40, (int) screenWidth >> 2, -20, 0);
                                            break;
                                        case 46:
                                            spawnEnemyWithDelay(46, (int) screenWidth / 3, 0, 0, this.backgroundTheme);
                                            break;
                                        case 47:
                                            spawnEnemyWithDelay(40, (int) (((int) screenWidth / 3) << 1), 0, 0, 0);
                                            break;
                                        case 48:
                                            spawnEnemyWithDelay(46, (int) screenWidth >> 1, 0, 0, this.backgroundTheme);
                                            break;
                                        case 49: 
                                            spawnEnemyDefault(49, (int) screenWidth >> 2, 0, 0);
                                            spawnEnemyDefault(49, (int) screenWidth >> 1, -30, 0);
                                            spawnEnemyDefault(49, (int) ((int) screenWidth >> 2) * 3, -20, 0);
                                            break;
                                        case 50:
                                            spawnEnemyDefault(50, (int) screenWidth >> 2, -36, 2);
                                            spawnEnemyDefault(50, (int) screenWidth >> 1, -18, 1);
                                            spawnEnemyDefault(50, (int) ((int) screenWidth / 4) * 3, -25, 2);
                                            break;
                                        case 51:
                                            spawnEnemyDefault(51, (int) screenWidth / 5, -10, 0);
                                            spawnEnemyDefault(51, (int) ((int) (screenWidth / 5) * 3), -10, 0);
                                            spawnEnemyDefault(51, (int) (((int) screenWidth / 5) << 1), -80, 0);
                                            spawnEnemyDefault(51, (int) (((int) screenWidth / 5) << 2), -80, 0);
                                            break;
                                        case 52:
                                            spawnEnemyDefault(52, 35, -22, 1);
                                            spawnEnemyDefault(52, 85, -69, 1);
                                            spawnEnemyDefault(52, 133, -40, 1);
                                            break;
                                        case 53:
                                            total = (byte) (Math.abs(random.nextInt() % 3) + 3);
                                            for (j = 1; j <= total; ++j) {
                                                spawnEnemyDefault(50, (int) (screenWidth / (total + 1)) * j, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 3) + 1);
                                            }
                                            break;
                                        case 54:
                                            total = (byte) (Math.abs(random.nextInt() % 3) + 3);
                                            for (j = 1; j <= total; ++j) {
                                                spawnEnemyDefault(51, (int) (screenWidth / (total + 1)) * j, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 3) + 1);
                                            }
                                            break;
                                        case 58:
                                            spawnEnemyWithDelay(52, (int) screenWidth / 3, -18, 58, this.backgroundTheme);
                                            break;
                                        case 59:
                                            spawnEnemyDefault(51, (int) (((int) screenWidth / 5) << 1), -80, 0);
                                            spawnEnemyDefault(51, (int) (((int) screenWidth / 5) << 2), -80, 0);
                                            spawnEnemyWithDelay(52, (int) screenWidth >> 1, -18, 59, this.backgroundTheme);
                                            break;
                                        case 60:
                                            spawnEnemyDefault(50, (int) (((int) screenWidth / 5) << 1), -80, 0);
                                            spawnEnemyDefault(50, (int) (((int) screenWidth / 5) << 2), -80, 0);
                                            spawnEnemyWithDelay(52, (int) (((int) screenWidth / 3) << 1), -18, 60, this.backgroundTheme);
                                            break;
										case 70: 
                                            // x is 10 to 165 whatever the screen width, y is -99
                                            // to 0.
                                            this.spawnEnemyDefault(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100) / 1, 1);
                                            this.spawnEnemyDefault(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100) / 1, 1);
                                            this.spawnEnemyDefault(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100) / 1, 1);
                                            this.spawnEnemyDefault(59, 10 + Math.abs(random.nextInt() % 156), -Math.abs(random.nextInt() % 100) / 1, 1);
                                            break;
									}
                                //There are not monster to spawn anymore, proceed with boss
								} else {
									// The post-increment makes this true exactly once, on the
									// first check after the last entry, so the boss phase starts a
									// single time; later checks find maxScore already past the
									// end.
									if (maxScore++ == highScores.length) {
                                        this.inScene = true;
                                        this.currentTrack.active = true;
										// Boss 3 starts on animation 0, the others on animation 1.
										if (this.currentTrack.bossId != 3) {
											sprites[this.currentTrack.bossId - 1].setAnimation(1, false, false);		
										} else {
											sprites[this.currentTrack.bossId - 1].setAnimation(0, false, false);
										}
									}
								}
							}
						}
                        //Move and do anything, based on enemy type
						this.updateEnemies();
						// This loop reads enemy state after updateEnemies, so each test below sees
						// this frame's values.
						for (int i = 0; i < 20; ++i) {
							if (this.enemyActive[i]) {
								switch (this.bulletTypes[i]) {
									case 10:
                                        // Each fire test matches one exact value, so it fires once
                                        // each time that value is passed; bulletTypes selects the
                                        // test.
                                        if (this.enemyHealth[i] == 1) {
                                            if (random.nextInt() < 0) {
												fireBullets(1, this.enemyX2[i], this.enemySpeed[i], i);
                                            } else {
												fireBullets(2, this.enemyX2[i], this.enemySpeed[i], i);
                                            }
                                        }
                                        break;
                                    case 11:
                                        if (this.enemyHealth[i] == 101) {
                                            if (this.random.nextInt() < 0) {
												fireBullets(1, this.enemyX2[i], this.enemySpeed[i] - 68, i);
                                            } else {
												fireBullets(2, this.enemyX2[i], this.enemySpeed[i] - 68, i);
                                            }
                                        }
                                        break;
                                    case 12:
                                        if (this.enemyHealth[i] == 101) {
                                            if (this.random.nextInt() < 0) {
												fireBullets(1, this.enemyX2[i], this.enemySpeed[i], i);
                                            } else {
												fireBullets(2, this.enemyX2[i], this.enemySpeed[i], i);
                                            }
                                        }
                                        break;
									case 13:
										// enemyTarget is counted up every frame, so this fires
										// only on the frame it equals 30, and only if enemyHealth
										// is 0 then.
										if (++this.enemyTarget[i] == 30 && this.enemyHealth[i] == 0) {
											fireBullets(1, this.enemyX2[i], this.enemySpeed[i], i);
										}
                                        break;
                                    case 20:
                                        this.enemyTarget[i]++;
                                        break;
                                    case 40:
                                        if (enemyHealth[i] == 1) {
                                            fireBullets(5, enemyX2[i], enemySpeed[i], i);
                                        }
                                        break;
                                    case 41:
                                        if (enemyHealth[i] == 2) {
                                            fireBullets(2, enemyX2[i], enemySpeed[i], i);
                                        }
                                        break;
                                    case 42:
                                        if (enemyHealth[i] == 2) {
                                            fireBullets(4, enemyX2[i], enemySpeed[i], i);
                                        }
                                        break;
                                    case 43:
                                        if (this.enemyFrame[i] == 3 && this.enemyHealth[i] == 2) {
                                            fireBullets(4, enemyX2[i], enemySpeed[i], i);
                                        }
                                        break;
                                    case 46:
										// Fires on even values in three runs, 0 to 8, 12 to 20 and
										// 22 to 30, five volleys each.
										switch (this.enemyHealth[i]) {
											case 0:
                                            case 2:
                                            case 4:
                                            case 6:
                                            case 8:
                                                fireBullets(6, this.enemyX2[i], this.enemySpeed[i], i);
                                                break;
											case 12:
                                            case 14:
                                            case 16:
                                            case 18:
                                            case 20:
                                                fireBullets(7, this.enemyX2[i], this.enemySpeed[i], i);
                                                break;
											case 22:
                                            case 24:
                                            case 26:
                                            case 28:
                                            case 30:
                                                fireBullets(6, this.enemyX2[i], this.enemySpeed[i], i);
                                                break;
                                        }
                                        break;
                                    case 49:
                                        if (this.enemyHealth[i] == 2) {
                                            fireBullets(5, enemyX2[i], enemySpeed[i], i);
                                        }
                                        break;
                                    case 50:
                                        if (this.enemyHealth[i] == 11) {
                                            if (this.random.nextInt() < 0) {
												fireBullets(2, this.enemyX2[i], this.enemySpeed[i], i);
                                            } else {
												fireBullets(1, this.enemyX2[i], this.enemySpeed[i], i);
                                            }
                                        }
                                        break;
                                    case 51:
                                        if (this.enemyHealth[i] == 5) {
                                            if (this.random.nextInt() < 0) {
												fireBullets(1, this.enemyX2[i], this.enemySpeed[i], i);
                                            } else {
												fireBullets(2, this.enemyX2[i], this.enemySpeed[i], i);
                                            }
                                        }
                                        break;
                                    case 52:
                                        // Kind 52 fires every frame while enemyDead is set.
                                        if (this.enemyDead[i]) {
                                            fireBullets(1, this.enemyX2[i], this.enemySpeed[i] - 30, i);
                                        }
                                        break;
								}
							}
						}
						//Move items based on type
						for (int i = 79; i >= 0; i--) {
							if (shotActive[i]) {
								if (shotType[i] == 4 && itemFrame[i] > -26) {
									effectX[i] = this.currentTrack.posX * 10;
                                    effectY[i] = (this.currentTrack.posY + this.currentTrack.partOffsets[7][1] + ((byte[]) null)[0] + 84) * 10;
								} else {
									// effectX and effectY hold tenths of a pixel: 1234 is pixel
									// 123.
									effectX[i] += itemValue[i];
									effectY[i] += itemTimer[i];
								}
							}
						}
						for (int i = 79; i >= 0; i--) {
							if (shotActive[i]) {
								--itemFrame[i];
								if (shotType[i] == 3 && itemFrame[i] < 0) {
									shotActive[i] = false;
                                    int x = (int)(effectX[i] / 10);
                                    int y = (int)(effectY[i] / 10);
									// k steps by 2 over the 33 entries, giving 17 shots, each
									// using the table values doubled.
									for (int k = 0; k < this.cosTable.length; k += 2) {
										addShot(0, x, y, this.cosTable[k] << 1, this.sinTable[k] << 1, 999);
									}
								}
								// Integer division truncates toward zero, so values down to -9
								// still count as pixel 0 and stay on screen.
								if (effectX[i] / 10 < 0 ||
                                        effectX[i] / 10 > screenWidth || 
                                        effectY[i] / 10 < 0 || 
                                        effectY[i] / 10 > screenHeight) {
									shotActive[i] = false;
								} else {	
									//If animating, check for collisions
									if (animating && (Math.abs(effectX[i] / 10 - hero.posX) <= frameIndexes[0] + this.hitBoxes[shotType[i]][0]) && (Math.abs(effectY[i] / 10 - hero.posY) <= frameIndexes[1] + this.hitBoxes[shotType[i]][1])) {
										// The box test adds the hero's half-size to the shot
										// type's hitBoxes row, with touching edges counted as a
										// hit, so hitBoxes needs a row for every shotType in use.
										// Type 4 shots stay after a hit and hit again every frame
										// while overlapping.
										if (shotType[i] != 4) {
											shotActive[i] = false;
										}
										// Each hit costs 10 of the 100 energy, so ten hits end the
										// phase; while combo is above 0, hits cost nothing.
										if (combo <= 0) {
											energy -= 10;
										}
										if (energy <= 0) {
											endPhase();
										}
									}
								}
							}
						}
						moveEnemies();
						checkEnemyHits();
						checkCollisions();
						break;
					}
					break;
			}

            // repaint
            blink = !blink;
            // blink flips every frame, so it alternates at 12.5 Hz when the loop keeps full speed.
            repaint();
            // This blocks until the pending paint is done, so the frame time measured below
            // includes painting.
            serviceRepaints();
            //Sleep for the rest of the frame time, if any is left
            time3 = System.currentTimeMillis();
            delta = time3 - time1;
            // When update and paint take 40 ms or more, no sleep happens and the game slows down
            // instead of skipping frames.
            if (delta < fpsTime) {
                try {
                    Thread.sleep((long) (fpsTime - delta));
                } catch (Exception ex) {
                    // A failed sleep is only logged; the loop goes on with the next frame.
                    logLine("sleep error in run()");
                }
            }
        }
        //Loop ended: shut down the MIDlet
		midlet.notifyDestroyed();
        
    } //end run

}
