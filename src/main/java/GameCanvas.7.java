import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Enemy state lives in parallel arrays of 20 slots. The same slot index names one enemy in every
 * per-enemy array and in blocks[type][slot]. The 240x320 screen size feeds every threshold below.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
   private static Player player = null;
   private static short screenWidth = 240;
   private static short screenHeight = 320;
   Sprite hero;
   private int score = 0;
   /**
    * velX and velY together form a 33-entry direction table of length about 10. Index 0 is (10,
    * 0), 8 is (0, -10), 16 is (-10, 0) and 24 is (0, 10). Index 32 repeats index 0, so any index
    * from 0 to 32 is in range.
    */
   private final byte[] velX = new byte[]{10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10};
   private final byte[] velY = new byte[]{0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0};
   private static Image titleImage;
   private static Image image;
   private static Image[] images = new Image[1];
   private int lives2 = 3;
   private int difficulty2 = 1;
   private Sprite[][] blocks = new Sprite[60][20];
   private static Image[][] enemyImages = new Image[60][6];
   private boolean[] enemyActive = new boolean[20];
   private int[] bulletTypes = new int[20];
   private int[] enemyX2 = new int[20];
   private int[] enemySpeed = new int[20];
   private int[] enemyHealth = new int[20];
   private int[] enemyType2 = new int[20];
   private int[] enemyFrame = new int[20];
   private int[] enemyTimer = new int[20];
   private int[] enemyScore = new int[20];
   private int[] enemyShotTimer = new int[20];
   private int[] currentSpeed = new int[20];
   private int[] bulletX2 = new int[20];
   private int[] bulletY2 = new int[20];
   private int[] enemyTarget = new int[20];
   private boolean[] enemyVisible = new boolean[20];
   private boolean[] enemyDead = new boolean[20];
   private int[] counts = new int[2];
   private byte stage = 1;
   private byte milestoneIndex;
   private final int[] milestones;
   private short[] levelData;
   private int comboTimer;

   private void addScore(int points) {
      this.score += points;
      // A negative award can drop the score below the first milestone. The index then resets so
      // lives can be earned again. milestones must be ascending.
      if (this.score < this.milestones[0] && this.milestoneIndex != 0) {
         this.milestoneIndex = 0;
      }

      // each milestone reached grants one extra life
      if (this.milestoneIndex < this.milestones.length && this.score >= this.milestones[this.milestoneIndex]) {
         // At most one milestone is passed per call. A jump over several grants the rest on later
         // calls that still meet the next threshold.
         this.milestoneIndex++;
         this.lives2++;
      }

   }

   private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int color, int extra, int anchor) {
      // black copies around the text form the outline
      graphics.setColor(0);

      for(byte dx = -1; dx <= 1; dx++) {
         for(byte dy = -1; dy <= 1; dy++) {
            // The centre copy at offset 0,0 is also drawn black. The coloured draw must come last
            // to cover it.
            graphics.drawString(text, x + dx, y + dy, anchor);
         }
      }

      graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);

   }

   private void spawnEnemy(int type, int x, int y, int state, int value) {
      for(int slot = 19; slot >= 0; --slot) {
         // Slots are scanned from 19 down and the first free one is taken. A slot is free only
         // when it is inactive and bulletY2 is at least 18. If no slot qualifies, nothing is
         // spawned.
         if (!this.enemyActive[slot] && this.bulletY2[slot] >= 18) {
            AnimData anim = new AnimData();
            switch(type) {
            case 11:
               try {
                  anim.load("/anim/enemy/enemy_e2_11_0.anim");
                  this.blocks[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.blocks[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 12:
               try {
                  anim.load("/anim/enemy/enemyPurple_e12.anim");
                  this.blocks[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.blocks[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 40:
               try {
                  anim.load("/anim/enemy/enemyYellow_e40_0.anim");
                  this.blocks[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.blocks[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 46:
               try {
                  anim.load("/anim/enemy/enemySmall_e46_0_effect.anim");
                  this.blocks[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.blocks[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 50:
               try {
                  anim.load("/anim/enemy/enemy_e3_50.anim");
                  this.blocks[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.blocks[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 51:
               try {
                  anim.load("/anim/enemy/enemy_e3_51.anim");
                  this.blocks[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.blocks[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
               break;
            case 52:
               try {
                  anim.load("/anim/enemy/enemy_e3_52.anim");
                  this.blocks[type][slot] = new Sprite(anim, enemyImages[type]);
                  this.blocks[type][slot].setAnimation(0, false, true);
               } catch (IOException ex) {
               }
            }

            this.enemyActive[slot] = true;
            // Setting bulletY2 to 99 keeps the slot's bulletY2 at least 18 once the enemy is
            // deactivated.
            this.bulletY2[slot] = 99;
            this.enemyTarget[slot] = 0;
            this.enemyVisible[slot] = false;
            this.enemyDead[slot] = false;
            this.bulletTypes[slot] = type;
            this.enemyX2[slot] = x;
            this.enemySpeed[slot] = y;
            // Only types 11, 12, 40, 46, 50, 51 and 52 get a new sprite above. Any other type
            // needs blocks[type][slot] to exist already, or this line fails.
            this.blocks[type][slot].x = this.enemyX2[slot];
            this.blocks[type][slot].y = this.enemySpeed[slot];
            this.enemyHealth[slot] = state;
            this.bulletX2[slot] = value;
            this.enemyFrame[slot] = this.enemyType2[slot] = 0;
            // Type 49 borrows type 13's frame size and its levelData entry; 13 - 10 = 3. Types 43
            // and 47 borrow type 40's, and 40 - 10 = 30. Every other type must be at least 10 so
            // that type - 10 indexes levelData.
            if (type == 49) {
               this.enemyTimer[slot] = enemyImages[13][0].getWidth();
               this.enemyScore[slot] = enemyImages[13][0].getHeight();
               this.enemyShotTimer[slot] = this.levelData[3];
               this.currentSpeed[slot] = this.enemyShotTimer[slot];
            } else if (type != 43 && type != 47) {
               this.enemyTimer[slot] = enemyImages[type][0].getWidth();
               this.enemyScore[slot] = enemyImages[type][0].getHeight();
               this.enemyShotTimer[slot] = this.levelData[type - 10];
               this.currentSpeed[slot] = this.enemyShotTimer[slot];
            } else {
               this.enemyTimer[slot] = enemyImages[40][0].getWidth();
               this.enemyScore[slot] = enemyImages[40][0].getHeight();
               this.enemyShotTimer[slot] = this.levelData[30];
               this.currentSpeed[slot] = this.enemyShotTimer[slot];
            }
            break;
         }
      }

   }

   private void spawnDefaultEnemy(int type, int x, int y, int state) {
      // The default value stored in bulletX2 is 99.
      this.spawnEnemy(type, x, y, state, 99);
   }

   private void addEnemy(int type, int x, int y, int state, int value) {
      this.spawnEnemy(type, x, y, state, value);
   }

   private void updateEnemies() {
      for(int slot = 0; slot < 20; slot++) {
         // enemies far outside the screen are deactivated
         if (this.enemyX2[slot] >= -100 && this.enemyX2[slot] <= screenWidth + 100 && this.enemySpeed[slot] >= -100 && this.enemySpeed[slot] <= screenHeight + 100) {
            if (this.enemyActive[slot]) {
               switch(this.bulletTypes[slot]) {
               case 10:
                  // At difficulty2 = 1 this enemy falls 2 pixels per tick.
                  this.enemyFrame[slot] = this.difficulty2 + 1;
                  switch(this.enemyHealth[slot]) {
                  case 0:
                     if (this.enemySpeed[slot] >= screenHeight / 3) {
                        ++this.enemyHealth[slot];
                     }
                     break;
                  case 1:
                     ++this.enemyHealth[slot];
                  }
                  break;
               case 11:
                  if (this.stage == 1) {
                     // Any state from 0 to 99 is normalised to 100 on the first update. The
                     // vertical step is set only at that moment.
                     if (this.enemyHealth[slot] < 100 && this.enemyHealth[slot] >= 0) {
                        this.enemyHealth[slot] = 100;
                        this.enemyFrame[slot] = 2;
                     }

                     switch(this.enemyHealth[slot]) {
                     case 100:
                        if (this.bulletTypes[slot] == 11 && this.enemySpeed[slot] >= screenHeight / 3) {
                           ++this.enemyHealth[slot];
                        }

                        if (this.bulletTypes[slot] != 12 || this.enemySpeed[slot] < screenHeight >> 1) {
                           break;
                        }
                     case 101:
                        ++this.enemyHealth[slot];
                     }
                  } else {
                     if (this.enemyHealth[slot] < 100 && this.enemyHealth[slot] >= 0) {
                        if (this.bulletTypes[slot] == 11) {
                           this.enemyFrame[slot] = 2;
                        }

                        if (this.bulletTypes[slot] == 12) {
                           this.enemyFrame[slot] = 5;
                        }

                        this.enemyHealth[slot] = 100;
                     }

                     switch(this.enemyHealth[slot]) {
                     case 100:
                        if (this.bulletTypes[slot] == 11 && this.enemySpeed[slot] >= screenHeight / 3) {
                           ++this.enemyHealth[slot];
                        }

                        if (this.bulletTypes[slot] != 12 || this.enemySpeed[slot] < screenHeight >> 1) {
                           break;
                        }
                     case 101:
                        ++this.enemyHealth[slot];
                     }
                  }
                  break;
               case 12:
                  if (this.enemyHealth[slot] < 100 && this.enemyHealth[slot] >= 0) {
                     this.enemyFrame[slot] = 3;
                     this.enemyHealth[slot] = 100;
                  }

                  switch(this.enemyHealth[slot]) {
                  case 100:
                     if (this.bulletTypes[slot] == 11 && this.enemySpeed[slot] >= screenHeight / 6) {
                        ++this.enemyHealth[slot];
                     }

                     if (this.bulletTypes[slot] == 12 && this.enemySpeed[slot] >= screenHeight >> 3) {
                        ++this.enemyHealth[slot];
                     }
                     break;
                  case 101:
                     ++this.enemyHealth[slot];
                  }

                  // With a 320-pixel screen the drift turns right at y = 80 and left at y = 160.
                  // The animation index follows the sign of the horizontal step.
                  if (this.enemySpeed[slot] >= screenHeight >> 2) {
                     this.enemyType2[slot] = 1;
                  }

                  if (this.enemySpeed[slot] >= screenHeight >> 1) {
                     this.enemyType2[slot] = -1;
                  }

                  if (this.enemyType2[slot] > 0) {
                     this.blocks[this.bulletTypes[slot]][slot].setAnimation(2, false, true);
                  } else if (this.enemyType2[slot] == 0) {
                     this.blocks[this.bulletTypes[slot]][slot].setAnimation(0, false, true);
                  } else if (this.enemyType2[slot] < 0) {
                     this.blocks[this.bulletTypes[slot]][slot].setAnimation(1, false, true);
                  }
                  break;
               case 13:
                  // States -1 and 1 set a diagonal left or right step and then drop to 0, which
                  // keeps that step. States 14 to 16 switch to a straight fall of 7 and park in
                  // state 99.
                  switch(this.enemyHealth[slot]) {
                  case -1:
                     this.enemyFrame[slot] = 4;
                     this.enemyType2[slot] = -4;
                     this.enemyHealth[slot] = 0;
                     break;
                  case 1:
                     this.enemyFrame[slot] = 4;
                     this.enemyType2[slot] = 4;
                     this.enemyHealth[slot] = 0;
                     break;
                  case 14:
                  case 15:
                  case 16:
                     this.enemyFrame[slot] = 7;
                     this.enemyHealth[slot] = 99;
                  }
                  break;
               case 29:
                  switch(this.enemyHealth[slot]) {
                  case 0:
                     this.enemyFrame[slot] = 5;
                     this.enemyType2[slot] = 3;
                     break;
                  case 1:
                     this.enemyFrame[slot] = 5;
                     this.enemyType2[slot] = -3;
                  }
                  break;
               case 39:
                  switch(this.enemyHealth[slot]) {
                  case 0:
                     this.enemyFrame[slot] = -5;
                     this.enemyType2[slot] = 3;
                     break;
                  case 1:
                     this.enemyFrame[slot] = -5;
                     this.enemyType2[slot] = -3;
                  }
                  break;
               case 40:
                  this.enemyFrame[slot] = 3;
                  switch(this.enemyHealth[slot]) {
                  case 0:
                     if (this.enemySpeed[slot] >= screenHeight >> 2) {
                        ++this.enemyHealth[slot];
                     }
                     break;
                  case 1:
                     ++this.enemyHealth[slot];
                  }
                  break;
               case 41:
                  switch(this.enemyHealth[slot]) {
                  case 0:
                     this.enemyFrame[slot] = 5;
                     this.enemyType2[slot] = 3;
                     // The enemy moves right until x reaches 80, then enters the counting states.
                     if (this.enemyX2[slot] >= screenWidth / 3) {
                        this.enemyHealth[slot] = 2;
                     }
                     break;
                  case 1:
                     this.enemyFrame[slot] = 5;
                     this.enemyType2[slot] = -3;
                     // This parses as (screenWidth / 3) << 1. With width 240 that is 160.
                     if (this.enemyX2[slot] <= (screenWidth / 3 << 1)) {
                        this.enemyHealth[slot] = 2;
                     }
                     break;
                  case 2:
                     ++this.enemyHealth[slot];
                     break;
                  case 3:
                     // In state 3 the fall slows by one whenever y is a multiple of 4. Because y
                     // keeps changing, it can go negative and reverse.
                     if (this.enemySpeed[slot] % 4 == 0) {
                        --this.enemyFrame[slot];
                     }
                  }
                  break;
               case 42:
                  switch(this.enemyHealth[slot]) {
                  case 0:
                     this.enemyFrame[slot] = 3;
                     this.enemyType2[slot] = 3;
                     if (this.enemyX2[slot] >= screenWidth / 3) {
                        // This enemy stops dead at the one-third mark. State 3 later resumes a
                        // fall of 3.
                        this.enemyFrame[slot] = this.enemyType2[slot] = 0;
                        this.enemyHealth[slot] = 2;
                     }
                     break;
                  case 1:
                     this.enemyFrame[slot] = 3;
                     this.enemyType2[slot] = -3;
                     if (this.enemyX2[slot] <= (screenWidth / 3 << 1)) {
                        this.enemyFrame[slot] = this.enemyType2[slot] = 0;
                        this.enemyHealth[slot] = 2;
                     }
                     break;
                  case 2:
                     ++this.enemyHealth[slot];
                     break;
                  case 3:
                     this.enemyFrame[slot] = 3;
                  }
                  break;
               case 43:
                  switch(this.enemyHealth[slot]) {
                  case 0:
                     this.enemyFrame[slot] = -3;
                     this.enemyType2[slot] = 3;
                     // The enemy rises diagonally until x reaches 180, or falls to 60 for state 1.
                     // It then falls straight at 3.
                     if (this.enemyX2[slot] >= screenWidth / 4 * 3) {
                        this.enemyFrame[slot] = 3;
                        this.enemyHealth[slot] = 2;
                        this.enemyType2[slot] = 0;
                     }
                     break;
                  case 1:
                     this.enemyFrame[slot] = -3;
                     this.enemyType2[slot] = -3;
                     if (this.enemyX2[slot] <= screenWidth / 4) {
                        this.enemyFrame[slot] = 3;
                        this.enemyHealth[slot] = 2;
                        this.enemyType2[slot] = 0;
                     }
                     break;
                  case 2:
                     this.enemyHealth[slot] = 3;
                  }
                  break;
               case 46:
                  this.enemyFrame[slot] = 1;
                  // cycles its state through 0..40
                  if (this.enemyHealth[slot] >= 0 && this.enemyHealth[slot] <= 39) {
                     ++this.enemyHealth[slot];
                  } else if (this.enemyHealth[slot] == 40) {
                     this.enemyHealth[slot] = 0;
                  }
                  break;
               case 50:
                  // An initial state of 0..9 adds to the fall speed: difficulty2 + state. The
                  // state then jumps to 10. State 58 is a separate entry that sets the speed to
                  // difficulty2 + 1.
                  if (this.enemyHealth[slot] >= 0 && this.enemyHealth[slot] < 10) {
                     this.enemyFrame[slot] = this.difficulty2 + this.enemyHealth[slot];
                     this.enemyHealth[slot] = 10;
                     this.enemyType2[slot] = 0;
                  }

                  if (this.enemyHealth[slot] == 58) {
                     this.enemyFrame[slot] = this.difficulty2 + 1;
                     ++this.enemyHealth[slot];
                     this.enemyType2[slot] = 0;
                  }

                  switch(this.enemyHealth[slot]) {
                  case 10:
                     if (this.enemySpeed[slot] >= screenHeight / 3) {
                        this.enemyHealth[slot] = 11;
                     }
                     break;
                  case 11:
                     this.enemyHealth[slot] = 12;
                  }
                  break;
               case 47:
                  switch(this.enemyHealth[slot]) {
                  case 0:
                     this.enemyFrame[slot] = 2;
                     this.enemyType2[slot] = 2;
                     // The enemy zigzags. It moves right until x passes 120, then left until x
                     // goes below 0.
                     if (this.enemyX2[slot] > screenWidth >> 1) {
                        this.enemyHealth[slot] = 1;
                     }
                     break;
                  case 1:
                     this.enemyFrame[slot] = 2;
                     this.enemyType2[slot] = -2;
                     if (this.enemyX2[slot] < 0) {
                        this.enemyHealth[slot] = 0;
                     }
                  }
                  break;
               case 49:
                  this.enemyFrame[slot] = 6;
                  // Once y reaches 80, the state cycles 0 to 5 and back. Since y never decreases,
                  // the cycle repeats every 6 ticks.
                  switch(this.enemyHealth[slot]) {
                  case 0:
                     if (this.enemySpeed[slot] >= screenHeight >> 2) {
                        ++this.enemyHealth[slot];
                     }
                     break;
                  case 1:
                     ++this.enemyHealth[slot];
                     break;
                  case 2:
                     ++this.enemyHealth[slot];
                     break;
                  case 3:
                     ++this.enemyHealth[slot];
                     break;
                  case 4:
                     ++this.enemyHealth[slot];
                     break;
                  case 5:
                     this.enemyHealth[slot] = 0;
                  }
                  break;
               case 51:
                  switch(this.enemyHealth[slot]) {
                  case 0:
                     this.enemyFrame[slot] = 4;
                     if (this.enemySpeed[slot] >= screenHeight / 3) {
                        this.enemyFrame[slot] = 2;
                        ++this.enemyHealth[slot];
                     }
                     break;
                  // State 10 holds: it sets a fall of 5 and no longer counts. Every other nonzero
                  // state counts up toward it. State 0 falls at 4 until y reaches one third of the
                  // height, then at 2.
                  case 10:
                     this.enemyFrame[slot] = 5;
                     break;
                  default:
                     ++this.enemyHealth[slot];
                  }
                  break;
               case 52:
                  switch(this.enemyHealth[slot]) {
                  case 1:
                     this.enemyFrame[slot] = this.difficulty2 + 1;
                     ++this.enemyHealth[slot];
                     break;
                  case 2:
                     // Waiting ends when y is within one step of a quarter height. At difficulty2
                     // = 1 the step is 2, so y must be within 2 of 80. The enemy then falls at 4
                     // and is flagged dead.
                     if (Math.abs(this.enemySpeed[slot] - screenHeight / 4) < this.enemyFrame[slot]) {
                        ++this.enemyHealth[slot];
                     }
                     break;
                  case 3:
                     this.enemyFrame[slot] = this.difficulty2 << 2;
                     this.enemyDead[slot] = true;
                     ++this.enemyHealth[slot];
                  }
                  break;
               case 59:
                  this.enemyFrame[slot] = 15;
               }

               // enemyType2 is the horizontal step and enemyFrame the vertical step applied every
               // tick. enemySpeed holds the vertical position. A type whose state sets no step
               // keeps the step it had before.
               this.enemyX2[slot] += this.enemyType2[slot];
               this.enemySpeed[slot] += this.enemyFrame[slot];
               this.blocks[this.bulletTypes[slot]][slot].x = this.enemyX2[slot];
               this.blocks[this.bulletTypes[slot]][slot].y = this.enemySpeed[slot];
            }
         } else {
            this.enemyActive[slot] = false;
         }
      }

   }

   private void firePattern(int pattern, int x, int y, int value) {
      switch(pattern) {
      case 0:
         this.fireBullet(2, x, y, -40, 20, value);
         this.fireBullet(2, x, y, -10, 25, value);
         this.fireBullet(2, x, y, 10, 25, value);
         this.fireBullet(2, x, y, 40, 25, value);
         break;
      case 1:
         this.fireBullet(0, x, y, -8, 15, value);
         this.fireBullet(0, x, y, 0, 18, value);
         this.fireBullet(0, x, y, 8, 15, value);
         break;
      case 2:
         // Two shots are aimed: one at the hero's x and one 10 pixels to its right. counts is
         // overwritten by each aimVector call.
         this.counts = this.aimVector(x, y, this.hero.x, this.hero.y, 4);
         this.fireBullet(0, x, y, this.counts[0], this.counts[1], value);
         this.counts = this.aimVector(x, y, this.hero.x + 10, this.hero.y, 4);
         this.fireBullet(0, x, y, this.counts[0], this.counts[1], value);
         break;
      case 3:
         this.fireBullet(0, x - 5, y, 0, 35, value);
         break;
      case 4:
         this.fireBullet(0, x, y, -40, 60, value);
         this.fireBullet(0, x, y, -10, 65, value);
         this.fireBullet(0, x, y, 10, 65, value);
         this.fireBullet(0, x, y, 40, 65, value);
         break;
      case 5:
         this.fireBullet(0, x - 5, y, 0, 80, value);
         this.fireBullet(0, x + 5, y, 0, 80, value);
         break;
      case 6:
         this.fireBullet(0, x - 3, y - 25, 0, 80, value);
         this.fireBullet(0, x + 3, y - 25, 0, 80, value);
         break;
      case 7:
         this.counts = this.aimVector(x, y, this.hero.x, this.hero.y, 16);
         // All ten shots share the two aim results. The five left shots aim at hero.x and the five
         // right shots at hero.x + 10. Their starting offsets trace two arcs above the enemy.
         this.fireBullet(0, x - 5, y - 91, this.counts[0], this.counts[1], value);
         this.fireBullet(0, x - 11, y - 88, this.counts[0], this.counts[1], value);
         this.fireBullet(0, x - 10, y - 84, this.counts[0], this.counts[1], value);
         this.fireBullet(0, x - 11, y - 79, this.counts[0], this.counts[1], value);
         this.fireBullet(0, x - 5, y - 76, this.counts[0], this.counts[1], value);
         this.counts = this.aimVector(x, y, this.hero.x + 10, this.hero.y, 16);
         this.fireBullet(0, x + 5, y - 91, this.counts[0], this.counts[1], value);
         this.fireBullet(0, x + 11, y - 88, this.counts[0], this.counts[1], value);
         this.fireBullet(0, x + 10, y - 84, this.counts[0], this.counts[1], value);
         this.fireBullet(0, x + 11, y - 79, this.counts[0], this.counts[1], value);
         this.fireBullet(0, x + 5, y - 76, this.counts[0], this.counts[1], value);
         break;
      case 8:
         // comboTimer persists between calls, so one call of pattern 8 emits at most one bullet.
         // The sweep unfolds over successive calls.
         ++this.comboTimer;
         if (this.comboTimer >= 0 && this.comboTimer <= 7) {
            // comboTimer is incremented before this test, so this sweep reads indices 18..30 with
            // the x component negated. Count 1 reads index 18 and gives a step of (27, 9). Count 7
            // reads index 30 and gives (-27, 9).
            this.fireBullet(2, x, y, -this.velX[16 + (this.comboTimer << 1)] * 3, this.velY[16 + (this.comboTimer << 1)] * 3, 999);
         } else if (this.comboTimer >= 10 && this.comboTimer <= 17) {
            // Counts 10..17 read indices 16..30 without negation. Count 10 gives (-30, 0) and
            // count 14 gives (0, 30). Counts 8 and 9 fall in neither range and fire nothing.
            this.fireBullet(2, x, y, this.velX[16 + (this.comboTimer - 10 << 1)] * 3, this.velY[16 + (this.comboTimer - 10 << 1)] * 3, 999);
            if (this.comboTimer > 17) {
               this.comboTimer = 0;
            }
         }
      }

   }

}
