import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen game canvas driven by the byte state. keyPressed dispatches each key by state, and
 * soft-key decisions compare farDistance.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    
    public static boolean musicEnabled = false;
    private Player player;
    private static Player musicPlayer = null;
    private static short screenWidth = 240;
    private static short screenHeight = 320;
    public static Assets renderer;
    Sprite hero;
    private int score = 0;
    private Random random = new Random();
    private Boss currentTrack;
    private boolean paused = false;
    private boolean running = true;
    private byte state = 0;
    private byte subState = 0;
    private static Image explosionImage;
    private static Image[] bossImages = new Image[1];
    private static Image[] ammoImages = new Image[2];
    private static Image backgroundImage3;
    private static Image headerImage = null;
    private static Image gameOverImage = null;
    private byte heroType = 0;
    private Image[] cloudFrames = new Image[2];
    private Image[][] choiceHeroImages = new Image[2][1];
    private Image[] buttonImages = new Image[2];
    private Sprite[] actors = new Sprite[2];
    private AnimData[] carAnims = new AnimData[2];
    private int flashCounter = 0;
    private boolean[] specialActive = {false, false, false};
    private boolean animating = true;
    private int combo = 0;
    private int lives2 = 3;
    private int ammo = 3;
    private boolean gameOver = false;
    private int backgroundTheme = 1;
    private int comboCount = 1;
    private boolean bossAlive = false;
    private boolean bossShown = false;
    private boolean dialogOpen = false;
    private boolean moveDown = false;
    /**
     * Pool of 20 slots; one index is shared by this array and the ones below, up to enemyDead.
     */
    private boolean[] enemyActive = new boolean[20];
    private int[] enemyX2 = new int[20];
    private int[] enemySpeed = new int[20];
    private int[] currentSpeed = new int[20];
    private int[] bulletX2 = new int[20];
    private int[] bulletY2 = new int[20];
    private boolean[] enemyDead = new boolean[20];
    /**
     * Pool of 80 effect slots; positions are stored times ten.
     */
    private boolean[] shotActive = new boolean[80];
    private int[] shotType = new int[80];
    private int[] effectX = new int[80];
    private int[] effectY = new int[80];
    private int[] itemValue = new int[80];
    private int[] itemTimer = new int[80];
    private int[] itemFrame = new int[80];
    /**
     * Pool of 10 moving enemies indexed alike across these arrays.
     */
    private boolean[] enemyActive2 = new boolean[10];
    private int[] enemyType = new int[10];
    private int[] enemyX = new int[10];
    private int[] enemyY = new int[10];
    private int[] enemyDx = new int[10];
    private int[] enemyDy = new int[10];
    private int[] enemyLife = new int[10];
    private int elapsed = 0;
    private byte stage = 1;
    private int menuCount;
    private String[] menuItems;
    private boolean animating2;
    private int introPhase;
    private Image cachedLogo;
    private Image cachedPanel;
    private Image cachedIcon;
    private Image cachedBackground;
    private Image barrelImage;
    private Image cachedSprite;
    private int fieldY;
    private int animFrame2;
    private int progress;
    private byte[][] directionTable;
    private int leftKeyCode;
    private int noTargetY;
    private int farDistance;
    private int hintCount;
    private boolean needsRedraw;
    // Height of one text line; falls back to the font size when the font reports none
    private static int lineHeight = GameCanvas.font.getHeight() <= 0 ? GameCanvas.fontHeight + 2 : GameCanvas.font.getHeight();
    private int currentAction;
    private boolean clearScreen;
    private boolean fadeActive;

    /**
     * bulletX2 of this slot is used as the enemy type. Values below 4 spawn an enemy at (enemyX2,
     * enemySpeed) before the slot is cleared.
     */
    private void resetSlot(int slot) {
        if (bulletX2[slot] < 4) {
            spawnEnemy(bulletX2[slot], enemyX2[slot], enemySpeed[slot]);
        }
        advance(currentSpeed[slot] * 10);
        enemyActive[slot] = false;
        bulletY2[slot] = 0;
    }

    // A slot of 999 means the shot is not tied to any enemy
    private void addShot(int type, int x, int y, int value, int timer, int slot) {
        // Searches from the last slot down for a free one. When all 80 are in use, the shot is
        // dropped without notice. Coordinates are stored times ten, so x = 12 becomes 120. Any
        // slot other than 999 must index the 20-entry enemyDead array.
        int index = shotActive.length - 1;
        while (index >= 0) {
            if (shotActive[index]) {
                index--;
                continue;
            }
            shotActive[index] = true;
            shotType[index] = type;
            effectX[index] = x * 10;
            effectY[index] = y * 10;
            itemValue[index] = value;
            itemTimer[index] = timer;
            if (type == 3) {
                itemFrame[index] = 10;
            } else {
                itemFrame[index] = 0;
            }
            if (slot != 999) {
                enemyDead[slot] = true;
                return;
            }
            break;
        }
    }

    /**
     * Searches from the last slot down; if all 10 slots are in use, nothing spawns. A new enemy
     * starts with 500 ticks of life.
     */
    private void spawnEnemy(int type, int x, int y) {
        for (int slot = enemyActive2.length - 1; slot >= 0; slot--) {
            if (!enemyActive2[slot]) {
                enemyActive2[slot] = true;
                enemyType[slot] = type;
                enemyLife[slot] = 500;
                enemyX[slot] = x;
                enemyY[slot] = y;
                byte direction;
                // nextInt() % 8 lies in -7..7, so its absolute value is 0..7. Values 0 to 3 use a
                // row of directionTable and 4 to 7 use the same row negated, giving eight headings
                // from four rows. directionTable therefore needs at least four rows of two entries
                // each.
                if ((direction = (byte) Math.abs(random.nextInt() % 8)) < 4) {
                    enemyDx[slot] = directionTable[direction][0];
                    enemyDy[slot] = directionTable[direction][1];
                    return;
                }
                enemyDx[slot] = -directionTable[direction - 4][0];
                enemyDy[slot] = -directionTable[direction - 4][1];
                return;
            }
        }
    }

    /**
     * Each tick costs one unit of enemyLife. While life remains, an enemy is clamped to a 10-pixel
     * margin and its velocity on that axis is reversed, so it bounces. Once life runs out it no
     * longer bounces. It drifts on until it is more than 10 pixels off screen, and then its slot
     * is freed.
     */
    private void moveEnemies() {
        for (int slot = enemyActive2.length - 1; slot >= 0; slot--) {
            if (enemyActive2[slot]) {
                if (--enemyLife[slot] > 0) {
                    if (enemyX[slot] < 10 || enemyX[slot] > screenWidth - 10) {
                        if (enemyX[slot] < 10) {
                            enemyX[slot] = 10;
                        }
                        if (enemyX[slot] > screenWidth - 10) {
                            enemyX[slot] = screenWidth - 10;
                        }
                        int[] speeds = enemyDx;
                        speeds[slot] = -speeds[slot];
                    }
                    if (enemyY[slot] < 10 || enemyY[slot] > screenHeight - 10) {
                        if (enemyY[slot] < 10) {
                            enemyY[slot] = 10;
                        }
                        if (enemyY[slot] > screenHeight - 10) {
                            enemyY[slot] = screenHeight - 10;
                        }
                        int[] speeds = enemyDy;
                        speeds[slot] = -speeds[slot];
                    }
                }
                else if (enemyX[slot] < -10 || enemyX[slot] > screenWidth + 10 || enemyY[slot] < -10 || enemyY[slot] > screenHeight + 10) {
                    enemyActive2[slot] = false;
                }
                // Movement runs after the checks, so a slot freed this tick still takes one last
                // step.
                enemyX[slot] += enemyDx[slot];
                enemyY[slot] += enemyDy[slot];
            }
        }
    }

    private void checkEnemyHits() {
        for (int slot = enemyActive2.length - 1; slot >= 0; slot--) {
            if (enemyActive2[slot] && animating) {
                // The hit box is inclusive: up to 21 pixels horizontally and 12 vertically from
                // the hero's position.
                if (Math.abs(hero.posX - enemyX[slot]) <= 21 && Math.abs(hero.posY - enemyY[slot]) <= 12) {
                    int type = enemyType[slot];
                    GameCanvas game = this;
                    // Types 0 to 2 are matched against backgroundTheme. A match raises comboCount
                    // up to 4, and after that each further match adds 1000 to score. A mismatch
                    // sets backgroundTheme to 2 and leaves comboCount unchanged. Type 3 adds one
                    // ammo, and any other type is removed with no effect.
                    if (type < 3) {
                        if (game.backgroundTheme == type) {
                            if (game.comboCount >= 4) {
                                game.score += 1000;
                            } else {
                                game.comboCount++;
                            }
                        } else {
                            game.backgroundTheme = 2;
                        }
                    } else if (type == 3) {
                        game.ammo++;
                    }
                    enemyActive2[slot] = false;
                }
            }
        }
    }

    /**
     * Returns a per-tick step of four units along the longer axis and a proportional, truncated
     * amount along the shorter one, both multiplied by speed. From (0,0) to (10,5) with speed 2
     * this gives {8, 4}. The divisor is always the strictly larger distance, so it is never zero.
     * Identical points fall to the last branch and give {4*speed, 4*speed}.
     */
    public static int[] velocityFor(int fromX, int fromY, int toX, int toY, int speed) {
        int unusedX = 0;
        int unusedY = 0;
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
        int[] velocity;
        return velocity = new int[]{stepX * speed, stepY * speed};
    }

    private static void drawText(String text, int x, int y, int typeface, Graphics graphics) {
        // Always drawn in white (0xFFFFFF), centred horizontally, with y as the bottom edge.
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, Graphics.HCENTER|Graphics.BOTTOM);
    }

    private static void logLine(String message) {
        System.out.println(message);
    }

    /**
     * Codes -6, -21 and 21 count as the left soft key, and -7, -22 and 22 as the right one. The
     * result is stored in farDistance for the comparisons below. leftKeyCode and noTargetY must
     * differ from each other and from 9999, the value keyReleased stores.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
                farDistance = noTargetY;
                break;
            case -21:
            case -6:
            case 21:
                farDistance = leftKeyCode;
                break;
            default:
                break;
        }
        outer:
        switch (state) {
            case 1:
                if (subState == 3) {
                    switch (((Canvas) this).getGameAction(keyCode)) {
                        // Game actions 2 and 5 are LEFT and RIGHT. The cursor wraps over nine
                        // entries, 0 to 8.
                        case 2:
                            if (--fieldY < 0) {
                                fieldY = 8;
                            }
                            elapsed = 0;
                            break outer;
                        case 5:
                            if (++fieldY >= 9) {
                                fieldY = 0;
                            }
                            elapsed = 0;
                            break outer;
                        default:
                            // An entry is chosen with the left soft key or FIRE.
                            if (farDistance == leftKeyCode || ((Canvas) this).getGameAction(keyCode) == 8) {
                                switch (fieldY) {
                                    case 0:
                                        setState((byte) 12);
                                        break;
                                    case 1:
                                        // A successful load sets paused, so menu entry 2 can later
                                        // resume the game. animating2 is true only while
                                        // setState(7) runs.
                                        if (loadProgress()) {
                                            loadData2(3, false, 30);
                                            animating2 = true;
                                            setState((byte) 7);
                                            paused = true;
                                            animating2 = false;
                                            break;
                                        }
                                        setState((byte) 12);
                                        break;
                                    case 2:
                                        if (paused) {
                                            loadData2(3, false, 30);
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
                                        // Set directly, without going through setState.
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
                switch (keyCode) {
                    case -2:
                    case 56:
                        if (state == 2) {
                            // Scrolling stops seven lines above the start and never goes below 0.
                            if (animFrame2 > -7 * lineHeight) {
                                animFrame2 -= lineHeight;
                            }
                            break;
                        }
                        if (animFrame2 > -7 * lineHeight) {
                            animFrame2 -= lineHeight;
                        }
                        break;
                    case -1:
                    case 50:
                        if (animFrame2 < 0) {
                            animFrame2 += lineHeight;
                        }
                        break;
                    default:
                        break;
                }
                // Goes back to the pause menu when the text was opened from it (needsRedraw is
                // set), otherwise to the main menu.
                if (farDistance == noTargetY) {
                    animFrame2 = 0;
                    if (needsRedraw){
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
                if (!gameOver) {
                    // Key '0' fires a special only with ammo left, while animating, and with no
                    // special already active.
                    if (keyCode == 48) {
                        GameCanvas game = this;
                        if (ammo > 0) {
                            if (game.animating && !game.specialActive[0] && !game.specialActive[1] && !game.specialActive[2]) {
                                game.combo = 50;
                                game.flashCounter = 0;
                                game.ammo--;
                                // specialActive has three entries, so backgroundTheme must be 0, 1
                                // or 2 here. Only one special can be active at a time.
                                game.specialActive[game.backgroundTheme] = true;
                                switch (game.backgroundTheme) {
                                    case 0:
                                        game.addSlot(3, 0, -10, game.hero.posX, game.hero.posY - 90);
                                        game.addSlot(3, 0, -2, game.hero.posX, game.hero.posY);
                                        game.addSlot(3, -10, -2, game.hero.posX - 50, game.hero.posY);
                                        game.addSlot(3, 10, -2, game.hero.posX + 50, game.hero.posY);
                                        game.addSlot(3, 0, 10, game.hero.posX, game.hero.posY + 90);
                                        break;
                                    case 1:
                                        // With the default 240-pixel width, screenWidth / 5 is 48.
                                        // The shifts bind after the division, so the five columns
                                        // are 48, 192, 96, 144 and 63. All of them start 66 to 190
                                        // pixels below the bottom edge.
                                        game.addSlot(4, 0, -10, screenWidth / 5, screenHeight + 66);
                                        game.addSlot(4, 0, -15, screenWidth / 5 << 2, screenHeight + 132);
                                        game.addSlot(4, 0, 0, screenWidth / 5 << 1, screenHeight + 150);
                                        game.addSlot(4, 0, -5, screenWidth / 5 * 3, screenHeight + 150);
                                        game.addSlot(4, 0, -10, screenWidth / 5 + 15, screenHeight + 190);
                                        break;
                                    case 2:
                                        game.addSlot(5, 0, -10, screenWidth / 5, screenHeight + 66);
                                        game.addSlot(5, 0, -15, screenWidth / 5 << 2, screenHeight + 132);
                                        game.addSlot(5, 0, 0, screenWidth / 5 << 1, screenHeight + 150);
                                        game.addSlot(5, 0, -5, screenWidth / 5 * 3, screenHeight + 150);
                                        game.addSlot(5, 0, -10, screenWidth / 5 + 15, screenHeight + 190);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Cleared on every '0' press, even when no special fires.
                        fadeActive = false;
                        break outer;
                    } else if (keyCode == 51) {
                        currentTrack.hp = -1;
                        break outer;
                    } else if (keyCode == 49) {
                        hintCount++;
                        // Only the first three presses set combo and fadeActive; later presses are
                        // only counted.
                        if (hintCount <= 3) {
                            combo = 60;
                            fadeActive = true;
                            break outer;
                        }
                        break outer;
                    } else {
                        // UP, LEFT, RIGHT and DOWN set bossAlive, dialogOpen, moveDown and
                        // bossShown. keyReleased clears the same flags, so each flag is true only
                        // while its key is held.
                        switch (((Canvas) this).getGameAction(keyCode)) {
                            case 1:
                                bossAlive = true;
                                break outer;
                            case 2:
                                dialogOpen = true;
                                break outer;
                            case 5:
                                moveDown = true;
                                break outer;
                            case 6:
                                bossShown = true;
                                break outer;
                            default:
                                break;
                        }
                    }
                } else {
                    switch (keyCode) {
                        case -5:
                        case 53:
                            // Because of the &&, currentAction only advances for the current
                            // stage. Stages 1, 2 and 3 have 11, 3 and 7 steps. Stepping past the
                            // last step clears gameOver and frees the images.
                            if (stage == 1 && ++currentAction > 11) {
                                gameOver = false;
                                currentAction = 1;
                                releaseImages();
                            }
                            if (stage == 2 && ++currentAction > 3) {
                                gameOver = false;
                                currentAction = 1;
                                releaseImages();
                            }
                            if (stage == 3 && ++currentAction > 7) {
                                gameOver = false;
                                currentAction = 1;
                                releaseImages();
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Soft keys are handled here even while gameOver is set. menuCount keeps the state
                // that opened state 16, so the right soft key there can return to play.
                if (farDistance == leftKeyCode) {
                    setState((byte) 8);
                    fieldY = 0;
                    resetFlags();
                    break outer;
                }
                if (farDistance == noTargetY) {
                    menuCount = state;
                    setState((byte) 16);
                    resetFlags();
                    break outer;
                }
                break;
            // Any key loads the data and then goes to the main menu.
            case 6:
                loadData2(1, false, 30);
                loadData2(2, false, 30);
                loadData2(0, true, 30);
                setState((byte) 1);
                fieldY = 0;
                elapsed = 0;
                subState = 3;
                paused = false;
                progress = 0;
                break outer;
            case 8:
                switch (((Canvas) this).getGameAction(keyCode)) {
                    case 1:
                        if (--fieldY < 0) {
                            fieldY = menuItems.length - 1;
                        }
                        break outer;
                    case 6:
                        // menuItems must be non-empty. Otherwise this modulo throws
                        // ArithmeticException, and the upward wrap sets fieldY to -1.
                        fieldY = ((fieldY + 1) % menuItems.length);
                        break outer;
                    default:
                        if (farDistance == leftKeyCode || ((Canvas) this).getGameAction(keyCode) == 8) {
                            switch (fieldY) {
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
                                    needsRedraw = true;
                                    setState((byte) 4);
                                    break outer;
                                default:
                                    break outer;
                            }
                        } else if (farDistance == noTargetY) {
                            resetFlags();
                            setState((byte) 3);
                            break outer;
                        }
                        break;
                }
                break;
            case 12:
                switch (((Canvas) this).getGameAction(keyCode)) {
                    case 1:
                        // heroType wraps between 0 and 1. Only type 0 also sets clearScreen.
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
                        if (farDistance == leftKeyCode || ((Canvas) this).getGameAction(keyCode) == 8) {
                            switch (heroType) {
                                case 0:
                                    loadData2(3, false, 30);
                                    stage = 1;
                                    clearScreen = true;
                                    setState((byte) 7);
                                    break outer;
                                case 1:
                                    loadData2(3, false, 30);
                                    stage = 1;
                                    setState((byte) 7);
                                    break outer;
                            }
                        } else if (farDistance == noTargetY) {
                            setState((byte) 1);
                            break outer;
                        }
                        break;
                }
                break;
            // Every branch of this inner switch ends in break outer, so state 13 never falls
            // through into state 14 despite having no break of its own. The same holds for states
            // 14, 16 and 18.
            case 13:
                switch (keyCode) {
                    case -7:
                        setState((byte) 1);
                        break outer;
                    case -6:
                        // Whether platformRequest succeeds or throws, the MIDlet is destroyed
                        // afterwards.
                        try {
                            ((MIDlet) GameMidlet.midlet).platformRequest("http://games.example/gamecms/go/jpgd");
                        } catch (Exception ignored) {
                        }
                        ((MIDlet) GameMidlet.midlet).notifyDestroyed();
                        break outer;
                    default:
                        break outer;
                }
            case 14:
                switch (keyCode) {
                    case -7:
                        ((MIDlet) GameMidlet.midlet).notifyDestroyed();
                        break outer;
                    case -6:
                        try {
                            ((MIDlet) GameMidlet.midlet).platformRequest("http://games.example/gamecms/go/jpgd");
                        } catch (Exception ignored) {
                        }
                        ((MIDlet) GameMidlet.midlet).notifyDestroyed();
                        break outer;
                    default:
                        break outer;
                }
            case 16:
                switch (keyCode) {
                    case -7:
                        if (menuCount == 3) {
                            setState((byte) 3);
                            break outer;
                        }
                        setState((byte) 1);
                        break outer;
                    default:
                        break outer;
                }
            // The left soft key (-6) goes to the main menu and records the high score. -7 goes
            // back to the pause menu.
            case 18:
                switch (keyCode) {
                    case -7:
                        resetFlags();
                        setState((byte) 8);
                        break outer;
                    case -6:
                        setState((byte) 1);
                        fieldY = 0;
                        elapsed = 0;
                        subState = 3;
                        loadData2(0, true, 30);
                        insertHighScore();
                        break outer;
                    default:
                        break outer;
                }
            case 44:
                break outer;
            case 55:
                if (farDistance == noTargetY) {
                    state = 3;
                    animating = true;
                    lives2 = 3;
                    // With the default 240x320 screen, the hero restarts at (120, 200).
                    hero.posX = screenWidth >> 1;
                    hero.posY = (screenHeight >> 1) + 40;
                    GameCanvas game = this;
                    System.gc();
                    break outer;
                }
                break;
            case 66:
                // The right soft key goes to the main menu and records the high score.
                if (farDistance == noTargetY) {
                    state = 1;
                    subState = 3;
                    elapsed = 0;
                    fieldY = 0;
                    paused = false;
                    loadData2(2, false, 30);
                    loadData2(1, false, 30);
                    loadData2(0, true, 30);
                    insertHighScore();
                    GameCanvas game = this;
                    System.gc();
                    break outer;
                }
                break;
            case 77:
                break;
            case 88:
                if (farDistance == noTargetY) {
                    state = 1;
                    GameCanvas game = this;
                    System.gc();
                    break outer;
                }
                break;
            case 99:
                if (farDistance == noTargetY) {
                    state = 77;
                    break outer;
                }
                break;
            case 100:
                if (farDistance == leftKeyCode || ((Canvas) this).getGameAction(keyCode) == 8) {
                    // Selection has no effect until introPhase reaches 9. The cached intro images
                    // are then dropped so they can be collected.
                    if (introPhase == 9) {
                        loadData2(0, true, 30);
                        setState((byte) 1);
                        elapsed = 0;
                        fieldY = 0;
                        musicEnabled = true;
                        cachedLogo = null;
                        cachedPanel = null;
                        cachedIcon = null;
                        cachedBackground = null;
                        barrelImage = null;
                        cachedSprite = null;
                        break outer;
                    }
                    break outer;
                }
                else break outer;
            case 111:
                // -6, -5 and '5' confirm into state 14. -7 goes back to the main menu.
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    setState((byte) 14);
                    break outer;
                } else if (keyCode == -7) {
                    setState((byte) 1);
                    break outer;
                }
                break;
            case 122:
                if (farDistance == leftKeyCode || keyCode == -5 || keyCode == 53) {
                    // The state changes only if saveProgress reports success. The right soft key
                    // leaves without saving.
                    if (saveProgress()) {
                        setState((byte) 7);
                        break outer;
                    }
                    break outer;
                } else if (farDistance == noTargetY) {
                    setState((byte) 7);
                    break outer;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Assumes both actors are present. This call sets them to null, so a second call before they
     * are rebuilt throws NullPointerException.
     */
    private void releaseImages() {
        for (int i = 0; i < 2; i++) {
            carAnims[i] = null;
            actors[i].image = null;
            actors[i] = null;
            choiceHeroImages[i][0] = null;
            cloudFrames[i] = null;
            buttonImages[i] = null;
        }
        System.gc();
    }

    protected final void keyReleased(final int keyCode) {
        // Cleared on every release, so a soft key does not stay matched for later presses.
        farDistance = 9999;
        switch(state) {
            case 3:
                switch(((Canvas)this).getGameAction(keyCode)) {
                    case 1: {
                        bossAlive = false;
                        return;
                    }
                    case 2: {
                        dialogOpen = false;
                        return;
                    }
                    case 5: {
                        moveDown = false;
                        return;
                    }
                    case 6: {
                        bossShown = false;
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

}
