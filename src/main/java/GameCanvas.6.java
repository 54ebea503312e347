import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen Nokia canvas that runs the game and paints each frame from parallel per-slot arrays
 * rather than per-object state.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    private Player player;
    private static Player musicPlayer = null;
    /**
     * Screen size that the scrolling, clipping and HUD placement below are laid out against.
     */
    private static short screenWidth = 240;
    private static short screenHeight = 320;
    public static Assets renderer;
    Sprite hero;
    Sprite[] sprites;
    private int score = 0;
    private Boss currentTrack;
    private boolean paused = false;
    private boolean running = true;
    private int frameCount = 0;
    private int countdown = 0;
    private byte subState = 0;
    private static Image splashImage;
    private static Image[] backgroundImages;
    private static Image titleImage2 = null;
    private Image bannerImage = null;
    private static Image[] helpImages = new Image[1];
    private static Image[] planeFrames = new Image[2];
    private static Image[] bulletImages = new Image[3];
    private static Image[] enemyFrames = new Image[4];
    private static Image[] hitedImages = new Image[2];
    private static Image[] sa2Images = new Image[1];
    private static Image[] bossImages = new Image[1];
    private static Image[] ammoImages = new Image[2];
    private static Image lifeIcon;
    private static Image headerImage = null;
    public static byte difficulty = 0;
    public static boolean bombDone = false;
    private static Image gameOverImage = null;
    private int flashCounter = 0;
    private boolean[] keyPressed = {false, false, false};
    private boolean animating = true;
    private int lives2 = 3;
    private int ammo = 3;
    private int energy = 100;
    private boolean gameOver = false;
    private int backgroundTheme = 1;
    private int comboCount = 1;
    private static final int MAX_SLOTS = 40;
    /**
     * Player shot pool of MAX_SLOTS entries; bulletX and bulletY hold tenths of a pixel, so they
     * are divided by 10 before drawing or hit tests.
     */
    private boolean[] bulletActive = new boolean[40];
    private int[] bulletKind = new int[40];
    private int[] bulletX = new int[40];
    private int[] bulletY = new int[40];
    private int pendingCount;
    /**
     * Indexed as [type][slot]: bulletTypes[slot] picks the row, so every type stored in
     * bulletTypes must stay below 60.
     */
    private Sprite[][] blocks = new Sprite[60][20];
    /**
     * Twenty enemy slots; all arrays from here to enemyDead are indexed by the same slot number.
     */
    private boolean[] enemyActive = new boolean[20];
    private int[] bulletTypes = new int[20];
    private int[] enemyX2 = new int[20];
    private int[] enemySpeed = new int[20];
    private int[] enemyTimer = new int[20];
    private int[] enemyScore = new int[20];
    private int[] enemyShotTimer = new int[20];
    private int[] bulletY2 = new int[20];
    private boolean[] enemyVisible = new boolean[20];
    private boolean[] enemyDead = new boolean[20];
    private Image[][] effectImages = new Image[4][4];
    private static final int MAX_WORLD_ENTRIES = 80;
    /**
     * Effect pool of MAX_WORLD_ENTRIES entries; effectX and effectY are also in tenths of a pixel.
     */
    private boolean[] shotActive = new boolean[80];
    private int[] shotType = new int[80];
    private int[] effectX = new int[80];
    private int[] effectY = new int[80];
    private static Image[][] explosionImages = new Image[4][2];
    /**
     * Ten explosion slots; enemyType picks the explosionImages row, so only 0..3 are drawn.
     */
    private boolean[] enemyActive2 = new boolean[10];
    private int[] enemyType = new int[10];
    private int[] enemyX = new int[10];
    private int[] enemyY = new int[10];
    private int stageTimer = 0;
    private byte stage = 1;
    private boolean inScene = false;
    private int gameOverTimer = 0;
    private boolean hasBonus = false;
    private byte menuMode = 0;
    private Boss[] menus;
    private int fieldY;
    private int actionCode;
    private int currentAction;

    // Draws one frame of a stage: background, enemies, boss, bullets, effects and the HUD;
    // between stages it draws the story panels instead.
    private void paintStage(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // The background is drawn twice, the second copy one screen height higher, so it tiles
        // while scrolling. pendingCount % 321 gives an offset of 0..320. Anchor 20 is TOP|LEFT.
        dg.drawImage(backgroundImages[0], 0, pendingCount % (screenHeight + 1), 20, 0);
        dg.drawImage(backgroundImages[0], 0, pendingCount % (screenHeight + 1) - screenHeight, 20, 0);

        if (!gameOver) {
            drawSprites(g);
            // The screen flashes only on frames where flashCounter is 2, 4, 6 or 8. A theme
            // outside 0..2 fills with whatever colour is currently set.
            if (flashCounter > 0 && flashCounter < 10 && flashCounter % 2 == 0) {
                switch (backgroundTheme) {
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
                // Puts the colour back to white (0xFFFFFF) for the text drawn later.
                g.setColor(16777215);
            }

            DirectUtils.getDirectGraphics(g);

            // First pass covers types 10..29 so they are drawn under the boss. Types 40 and up are
            // drawn after the boss, in the second pass.
            for (int n = 19; n >= 0; --n) {
                if (this.bulletTypes[n] >= 10 && this.bulletTypes[n] <= 29) {
                    if (this.enemyActive[n]) {
                        switch (this.bulletTypes[n]) {
                            case 10:
                            case 11:
                                this.blocks[this.bulletTypes[n]][n].draw(renderer, this.blocks[this.bulletTypes[n]][n].x, this.blocks[this.bulletTypes[n]][n].y, false, false);
                                this.blocks[this.bulletTypes[n]][n].nextFrame();
                                break;
                            case 12:
                            case 13:
                                this.blocks[this.bulletTypes[n]][n].draw(renderer, this.blocks[this.bulletTypes[n]][n].x, this.blocks[this.bulletTypes[n]][n].y, false, false);
                                this.blocks[this.bulletTypes[n]][n].nextFrame();
                                break;
                            case 29:
                                this.blocks[this.bulletTypes[n]][n].draw(renderer, this.blocks[this.bulletTypes[n]][n].x, this.blocks[this.bulletTypes[n]][n].y, false, false);
                                this.blocks[this.bulletTypes[n]][n].nextFrame();
                                break;
                            default:
                                break;
                        }
                        // Both flags are cleared on every frame the enemy is drawn. A hit found
                        // later in this frame sets enemyVisible again, so it lasts only until the
                        // next draw.
                        this.enemyDead[n] = false;
                        this.enemyVisible[n] = false;
                    } else if (this.bulletY2[n] < 18) {
                        // Type 11 spawns four offset bursts around the enemy's last position
                        // instead of one.
                        if (this.bulletTypes[n] == 11 || this.bulletTypes[n] == 46) {
                            drawFrame(g, this.bulletY2[n], this.enemyX2[n], this.enemySpeed[n]);
                            drawFrame(g, this.bulletY2[n], this.enemyX2[n] + 20, this.enemySpeed[n] + 20);
                            drawFrame(g, this.bulletY2[n], this.enemyX2[n] - 20, this.enemySpeed[n] - 40);
                            drawFrame(g, this.bulletY2[n], this.enemyX2[n], this.enemySpeed[n] - 60);
                            ++this.bulletY2[n];
                        } else {
                            drawFrame(g, this.bulletY2[n], this.enemyX2[n], this.enemySpeed[n]);
                            ++this.bulletY2[n];
                        }
                    }
                }
            }

            if (inScene) {
                Boss.drawFlash(this.currentTrack, g);
                // Death is detected on hp below zero, not at zero. Clearing active first makes
                // advance and the effect wipe run only once per boss.
                if (this.currentTrack.hp < 0 && this.currentTrack.active) {
                    this.currentTrack.active = false;
                    this.advance(this.currentTrack.maxHp);
                    // Every effect entry is dropped when the boss dies.
                    for (int n = 0; n < MAX_WORLD_ENTRIES; ++n) {
                        this.shotActive[n] = false;
                    }
                }
                if (this.currentTrack.active) {
                    Boss.drawBoss(this.currentTrack, g);
                } else if (Boss.playDeathAnimation(this.currentTrack, g)) {
                    // menus holds the boss phases in order. The next phase starts where the
                    // previous one stood. After the last phase the stage ends: bonus mode starts
                    // with a 100-frame countdown, and difficulty and bombDone are reset.
                    if (this.menuMode < menus.length - 1) {
                        this.currentTrack = this.menus[++this.menuMode];
                        this.currentTrack.active = true;
                        this.currentTrack.posX = this.menus[this.menuMode - 1].posX;
                        this.currentTrack.posY = this.menus[this.menuMode - 1].posY;
                    } else {
                        this.inScene = false;
                        this.hasBonus = true;
                        this.countdown = 100;
                        difficulty = 0;
                        bombDone = false;
                    }
                }
            }

            dg = DirectUtils.getDirectGraphics(g);
            // Second pass for types 40 and up, drawn on top of the boss.
            for (int i = 19; i >= 0; --i) {
                if (this.bulletTypes[i] >= 40) {
                    if (this.enemyActive[i]) {
                        switch (this.bulletTypes[i]) {
                            case 40:
                            case 46:
                            case 49:
                                this.blocks[this.bulletTypes[i]][i].draw(renderer, this.blocks[this.bulletTypes[i]][i].x, this.blocks[this.bulletTypes[i]][i].y, false, false);
                                this.blocks[this.bulletTypes[i]][i].nextFrame();
                                break;
                            case 50:
                            case 51:
                                this.blocks[this.bulletTypes[i]][i].draw(renderer, this.blocks[this.bulletTypes[i]][i].x, this.blocks[this.bulletTypes[i]][i].y, false, false);
                                this.blocks[this.bulletTypes[i]][i].nextFrame();
                                break;
                            case 52:
                                this.blocks[this.bulletTypes[i]][i].draw(renderer, this.blocks[this.bulletTypes[i]][i].x, this.blocks[this.bulletTypes[i]][i].y, false, false);
                                this.blocks[this.bulletTypes[i]][i].nextFrame();
                                break;
                            case 59:
                                this.blocks[this.bulletTypes[i]][i].draw(renderer, this.blocks[this.bulletTypes[i]][i].x, this.blocks[this.bulletTypes[i]][i].y, false, false);
                                this.blocks[this.bulletTypes[i]][i].nextFrame();
                                break;
                            default:
                                break;
                        }
                        this.enemyDead[i] = false;
                        this.enemyVisible[i] = false;
                    } else if (this.bulletY2[i] < 18) {
                        // Type 46 spawns three bursts, at x offsets 0, +20 and -20. Every other
                        // type spawns one.
                        if (this.bulletTypes[i] != 46) {
                            drawFrame(g, this.bulletY2[i], this.enemyX2[i], this.enemySpeed[i]);
                            ++this.bulletY2[i];
                        } else {
                            drawFrame(g, this.bulletY2[i], this.enemyX2[i], this.enemySpeed[i]);
                            drawFrame(g, this.bulletY2[i], this.enemyX2[i] + 20, this.enemySpeed[i] - 20);
                            drawFrame(g, this.bulletY2[i], this.enemyX2[i] - 20, this.enemySpeed[i] + 20);
                            ++this.bulletY2[i];
                        }
                    }
                }
            }

            dg = DirectUtils.getDirectGraphics(g);
            for (int i = 9; i >= 0; --i) {
                if (this.enemyActive2[i] && this.enemyType[i] <= 3) {
                    // frameCount % 10 / 5 alternates between frame 0 and frame 1 every five
                    // frames. Anchor 3 centres the image on the point.
                    dg.drawImage(explosionImages[this.enemyType[i]][this.frameCount % 10 / 5], this.enemyX[i], this.enemyY[i], 3, 0);
                }
            }

            dg = DirectUtils.getDirectGraphics(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            dg = DirectUtils.getDirectGraphics(g);
            // Cleared here, then set again below while any beam shot (kinds 3..5) is alive. It
            // therefore reflects only the current frame.
            this.keyPressed[2] = false;

            for (int i = 0; i < MAX_SLOTS; ++i) {
                if (this.bulletActive[i]) {
                    switch (this.bulletKind[i]) {
                        case 0:
                        case 1:
                        case 2:
                        case 10:
                        case 11:
                        case 12:
                            // Normal shots are dropped once above y = -10 or outside
                            // 0..screenWidth horizontally, in pixels.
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
                                        sprite = this.blocks[this.bulletTypes[j]][j];
                                        x1 = sprite.getBoxEdge(0, false) + sprite.x;
                                        y1 = sprite.getBoxEdge(1, false) + sprite.y;
                                        x2 = sprite.getBoxEdge(2, false) + sprite.x;
                                        y2 = sprite.getBoxEdge(3, false) + sprite.y;

                                        if (this.bulletTypes[j] != 11) {
                                            // A hit means the horizontal distance to sprite.x is
                                            // no more than the box width, and the shot lies above
                                            // sprite.y by no more than the box height.
                                            if (Math.abs(this.bulletX[i] / 10 - sprite.x) <= Math.abs(x2 - x1) && sprite.y - this.bulletY[i] / 10 <= Math.abs(y2 - y1) && sprite.y - this.bulletY[i] / 10 >= 0) {
                                                this.bulletActive[i] = false;
                                                // An enemy whose timer is already at or below zero
                                                // is freed on the next hit. Kind 1 deals 6 and other
                                                // kinds deal 20, or 30 once comboCount reaches 2.
                                                // With a timer of 50 and damage 20, the timer goes
                                                // 30, 10, -10, and the fourth hit frees the slot.
                                                if (this.enemyShotTimer[j] <= 0) {
                                                    this.resetSlot(j);
                                                } else {
                                                    this.enemyVisible[j] = true;
                                                    if (this.bulletKind[i] != 1) {
                                                        if (this.comboCount < 2) {
                                                            this.enemyShotTimer[j] -= 20;
                                                        } else {
                                                            this.enemyShotTimer[j] -= 30;
                                                        }
                                                    } else {
                                                        this.enemyShotTimer[j] -= 6;
                                                    }
                                                    // The hit spark swaps image every two frames. Anchor
                                                    // 33 is HCENTER|BOTTOM.
                                                    if (this.frameCount % 4 < 2) {
                                                        dg.drawImage(hitedImages[0], this.bulletX[i] / 10, sprite.y, 33, 0);
                                                    } else {
                                                        dg.drawImage(hitedImages[1], this.bulletX[i] / 10, sprite.y, 33, 0);
                                                    }
                                                }
                                            }
                                        } else if (Math.abs(this.bulletX[i] / 10 - sprite.x) <= Math.abs(x2 - x1) && sprite.y - this.bulletY[i] / 10 <= Math.abs(y2 - y1) && sprite.y - this.bulletY[i] / 10 >= 0) {
                                            this.bulletActive[i] = false;
                                            if (this.enemyShotTimer[j] <= 0) {
                                                this.resetSlot(j);
                                            } else {
                                                this.enemyVisible[j] = true;
                                                if (this.bulletKind[i] != 1) {
                                                    if (this.comboCount < 2) {
                                                        this.enemyShotTimer[j] -= 20;
                                                    } else {
                                                        this.enemyShotTimer[j] -= 30;
                                                    }
                                                } else {
                                                    this.enemyShotTimer[j] -= 6;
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

                                // The boss can only be hit while active and once attackDone is
                                // set. bossId is 1-based because it indexes sprites with -1.
                                if (this.currentTrack.active && this.currentTrack.attackDone) {
                                    sprite = this.sprites[this.currentTrack.bossId - 1];
                                    x1 = sprite.getBoxEdge(0, false) + sprite.x;
                                    y1 = sprite.getBoxEdge(1, false) + sprite.y;
                                    x2 = sprite.getBoxEdge(2, false) + sprite.x;
                                    y2 = sprite.getBoxEdge(3, false) + sprite.y;
                                    if (Math.abs(this.bulletX[i] / 10 - sprite.x) <= Math.abs(x2 - x1) && sprite.y - this.bulletY[i] / 10 <= Math.abs(y2 - y1) && sprite.y - this.bulletY[i] / 10 >= 0) {
                                        this.bulletActive[i] = false;
                                        if (this.bulletKind[i] != 1) {
                                            if (this.comboCount < 2) {
                                                Boss.damage(this.currentTrack, 20);
                                            } else {
                                                Boss.damage(this.currentTrack, 30);
                                            }
                                        } else {
                                            Boss.damage(this.currentTrack, 6);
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
                        // Beam shots reach 66 pixels above their position. They are not removed on
                        // a hit, so they damage every overlapping enemy on every frame they last.
                        case 3:
                        case 4:
                            this.keyPressed[2] = true;
                            // A beam is dropped only once its far end, 66 pixels up, has left the
                            // top of the screen.
                            if (this.bulletY[i] / 10 + 66 < 0) {
                                this.bulletActive[i] = false;
                            } else {
                                for (int j = 0; j < 20; ++j) {
                                    // enemyTimer and enemyScore act as the enemy's width and
                                    // height here. The box is half of each plus 8 pixels
                                    // horizontally and 66 pixels vertically.
                                    if (this.enemyActive[j] && Math.abs(this.bulletX[i] / 10 - this.enemyX2[j]) <= (this.enemyTimer[j] >> 1) + 8 && Math.abs(this.bulletY[i] / 10 - this.enemySpeed[j]) <= (this.enemyScore[j] >> 1) + 66) {
                                        if (this.enemyShotTimer[j] <= 0) {
                                            this.resetSlot(j);
                                        } else {
                                            this.enemyVisible[j] = true;
                                            this.enemyShotTimer[j] -= 6;
                                        }
                                    }
                                }
                                if (this.currentTrack.active && this.currentTrack.attackDone) {
                                    Sprite sprite = this.sprites[this.currentTrack.bossId - 1];
                                    int x1 = sprite.getBoxEdge(0, false) + sprite.x;
                                    int x2 = sprite.getBoxEdge(2, false) + sprite.x;
                                    // Against the boss, a beam only needs to be within 4 pixels of
                                    // posY vertically. Each frame of contact deals 18.
                                    if (Math.abs(this.bulletX[i] / 10 - this.currentTrack.posX) <= Math.abs(x2 - x1) && Math.abs(this.bulletY[i] / 10 - this.currentTrack.posY) <= 4) {
                                        Boss.damage(this.currentTrack, 18);
                                    }
                                }
                            }
                            break;
                        case 5:
                            this.keyPressed[2] = true;
                            if (this.bulletY[i] / 10 + 66 < 0) {
                                this.bulletActive[i] = false;
                            } else {
                                for (int j = 0; j < 20; ++j) {
                                    if (this.enemyActive[j] && Math.abs(this.bulletX[i] / 10 - this.enemyX2[j]) <= (this.enemyTimer[j] >> 1) + 8 && Math.abs(this.bulletY[i] / 10 - this.enemySpeed[j]) <= (this.enemyScore[j] >> 1) + 66) {
                                        if (this.enemyShotTimer[j] <= 0) {
                                            this.resetSlot(j);
                                        } else {
                                            this.enemyVisible[j] = true;
                                            this.enemyShotTimer[j] -= 6;
                                        }
                                    }
                                }
                                if (this.currentTrack.active && this.currentTrack.attackDone) {
                                    Sprite sprite = this.sprites[this.currentTrack.bossId - 1];
                                    int x1 = sprite.getBoxEdge(0, false) + sprite.x;
                                    int x2 = sprite.getBoxEdge(2, false) + sprite.x;
                                    if (Math.abs(this.bulletX[i] / 10 - this.currentTrack.posX) <= Math.abs(x2 - x1) && Math.abs(this.bulletY[i] / 10 - this.currentTrack.posY) <= 4) {
                                        Boss.damage(this.currentTrack, 18);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Shots are not drawn during the bonus exit, even though hits were still processed
            // above.
            if (this.animating && !this.hasBonus) {
                for (int i = 0; i < MAX_SLOTS; ++i) {
                    if (this.bulletActive[i]) {
                        switch (this.bulletKind[i]) {
                            case 0:
                                dg.drawImage(helpImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                break;
                            case 1:
                                if (this.comboCount < 2) {
                                    dg.drawImage(planeFrames[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                } else {
                                    dg.drawImage(planeFrames[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                }
                                break;
                            case 2:
                                if (this.comboCount < 2) {
                                    dg.drawImage(bulletImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                } else if (this.comboCount == 2) {
                                    dg.drawImage(bulletImages[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                } else {
                                    dg.drawImage(bulletImages[2], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                }
                                break;
                            case 4:
                                dg.drawImage(sa2Images[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                break;
                            case 5:
                                dg.drawImage(bossImages[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                break;
                            case 10:
                                dg.drawImage(enemyFrames[0], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                break;
                            case 11:
                                dg.drawImage(enemyFrames[1], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                break;
                            case 12:
                                // Kind 12 is mirrored (8192 is FLIP_HORIZONTAL) when it is left of
                                // the hero, so it faces the hero.
                                if (this.bulletX[i] / 10 >= this.hero.x) {
                                    dg.drawImage(enemyFrames[3], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 0);
                                } else {
                                    dg.drawImage(enemyFrames[3], this.bulletX[i] / 10, this.bulletY[i] / 10, 3, 8192);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // Resets the clip so paintGame can draw over the whole screen.
            g.setClip(0, 0, screenWidth, screenHeight);
            paintGame(g);
            dg = DirectUtils.getDirectGraphics(g);
            for (int i = MAX_WORLD_ENTRIES - 1; i >= 0; --i) {
                if (this.shotActive[i]) {
                    switch (this.shotType[i]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            dg.drawImage(this.effectImages[this.shotType[i]][0], this.effectX[i] / 10, this.effectY[i] / 10, 3, 0);
                            break;
                        case 4:
                            // Type 4 cycles through four frames, two ticks each (frameCount % 8 /
                            // 2 gives 0..3). Other types use a single still frame.
                            dg.drawImage(this.effectImages[this.shotType[i]][this.frameCount % 8 / 2], this.effectX[i] / 10, this.effectY[i] / 10, 3, 0);
                            break;
                        default:
                            break;
                    }
                }
            }

            dg = DirectUtils.getDirectGraphics(g);
            g.setColor(16777215);
            dg.drawImage(headerImage, 10, screenHeight - headerImage.getHeight() - 10, 20, 0);
            dg.drawImage(lifeIcon, 80, screenHeight - 18, 20, 0);
            // The energy bar is cut to energy percent of the image width. The multiply comes first
            // so integer division does not round it to zero: a width of 60 at energy 50 gives 30
            // pixels, and energy 0 gives an empty clip.
            g.setClip(10, screenHeight - 1 - titleImage2.getHeight() - 10, titleImage2.getWidth() * this.energy / 100, titleImage2.getHeight());
            dg.drawImage(titleImage2, 11, screenHeight - titleImage2.getHeight() - 11, 20, 0);
            // The HUD shows spare lives, lives2 - 1, and never shows a negative number.
            if (this.lives2 - 1 < 0) {
                this.drawText(g, 1, "0", 95, screenHeight - 18);
            } else {
                this.drawText(g, 1, this.lives2 - 1 + "", 95, screenHeight - 18);
            }
            this.drawText(g, 1, this.score + "", 5, 1);
            dg.drawImage(ammoImages[0], 130, screenHeight - 18, 20, 0);
            // Empty ammo is shown as "00".
            if (this.ammo > 0) {
                this.drawText(g, 1, this.ammo + "", 150, screenHeight - 18);
            } else {
                this.drawText(g, 1, "00", 150, screenHeight - 18);
            }

            dg = DirectUtils.getDirectGraphics(g);
            // After the last life is gone, "game over" starts blinking at 40 frames (10 frames on,
            // 10 off). At 100 frames the game leaves for state 1 with subState 3 and records the
            // score.
            if (this.lives2 <= 0) {
                if (this.gameOverTimer >= 40) {
                    if (this.gameOverTimer % 20 < 10) {
                        dg.drawImage(gameOverImage, screenWidth >> 1, screenHeight >> 1, 17, 0);
                    }
                }
                if (this.gameOverTimer >= 100) {
                    this.gameOverTimer = 0;
                    this.setState((byte) 1);
                    this.subState = 3;
                    this.stageTimer = 0;
                    this.fieldY = 0;
                    this.paused = false;
                    loadData2(2, false, 30);
                    loadData2(1, false, 30);
                    loadData2(0, true, 30);
                    this.insertHighScore();
                } else {
                    ++this.gameOverTimer;
                }
            }

            // Bonus exit after the last boss phase, driven by countdown, which started at 100.
            if (this.hasBonus) {
                if (this.countdown > 0) {
                    --this.countdown;
                }
                // Once 30 frames have passed, the hero flies upward with increasing speed. It
                // moves (70 - countdown) / 10 pixels per frame, so countdown 50 gives 2.
                if (this.countdown < 70 && this.hero.y + 10 > 0) {
                    this.hero.y -= (70 - this.countdown) / 10;
                }
                // The stage ends when the countdown runs out or the hero is more than 10 pixels
                // off the top. Stage 3 is the last one: it goes to state 6 and records the score
                // instead of loading a new stage.
                if (this.countdown <= 0 || this.hero.y + 10 < 0) {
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
            this.drawSprites(g);
            this.paintGame(g);
            if (stage == 1) {
                // Story panel side for stage 1: currentAction 1, 2, 4, 5, 7, 9 and 11 use the left
                // panel, and all others use the right.
                if (currentAction != 1 && currentAction != 2 && currentAction != 4 && currentAction != 5 && currentAction != 7 && currentAction != 9 && currentAction != 11) {
                    this.paintRightPanel(g);
                } else {
                    this.paintLeftPanel(g);
                }
            }
            if (stage == 2) {
                // actionCode keeps this value after painting. In stage 2 the left panel is used
                // for currentAction 1 and 2.
                actionCode = 11;
                if (currentAction + actionCode != 12 && currentAction + actionCode != 13) {
                    this.paintRightPanel(g);
                } else {
                    this.paintLeftPanel(g);
                }
            }
            if (stage == 3) {
                // In stage 3 the left panel is used for currentAction 3, 4, 6 and 7.
                actionCode = 14;
                if (currentAction + actionCode == 17 || currentAction + actionCode == 18 || currentAction + actionCode == 20 || currentAction + actionCode == 21) {
                    this.paintLeftPanel(g);
                } else {
                    this.paintRightPanel(g);
                }
            }
        }
    }

}
