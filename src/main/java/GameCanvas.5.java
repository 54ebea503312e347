import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * paint dispatches on state, and each branch draws one whole screen. Several branches advance
 * subState, introStep or a counter once per call, so animation speed follows the paint rate.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public static boolean musicEnabled = false;
    private Player player;
    private static Player musicPlayer = null;
    // Canvas dimensions
    private static short screenWidth = 240;
    private static short screenHeight = 320;
    public static Assets renderer;
    private Image backImage = null;
    private Image backgroundImage = null;
    // Score storage
    private int[] scores = new int[5];
    private boolean paused = false;
    private int frameCount = 0; // Global frame counter

    // Game state management
    private byte state = 0;
    private byte subState = 0;

    // Image resources
    private static Image titleImage;
    private static Image explosionImage;
    private static Image titleImage2 = null;
    private static Image heartImage = null;
    private Image chBgImage = null;
    private Image exitImage = null;
    private Image hudRight = null;
    private Image[] characterImages = new Image[5];
    private Image arrowImage = null;
    private Image bufImage = null;
    private Image controlBgImage = null;

    // Character selection
    private byte heroType = 0;
    private Image[] cloudFrames = new Image[2];
    private Image[] buttonImages = new Image[2];

    // Sprites
    private Actor[] actors = new Actor[2];
    private Actor cursorSprite = new Actor();

    // Game flow
    private int hitFlash = 0;
    private int elapsed = 0;

    // Fonts
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private Image arrowLeftImage;

    private Image arrowRightImage;

    private boolean animating2;

    private int scrollX;

    private int introStep;

    private Image hudImage;

    private Image hpBarImage;

    private Image introImageA;

    private Image bossBarImage;

    private Image bombIconImage;

    private Image introImageD;

    private Image introImageE;

    private Image introImageF;

    private Image introImageG;

    private Image coinIcon;

    private Image gemImage;

    private Image introImageJ;

    private Image chestImage;

    private Image introImageM;

    private Image introImageO;

    private Image introImageQ;

    private int hpBarX;

    private int hpBarY;

    private int menuLeftX;

    private int layerY1;

    private int layerY2;

    private int bottomLimitY;

    private int sceneX;

    private int gridStep;

    private int doorY1;

    private int doorY2;

    private int titleX;

    private int animTick;

    private boolean blink;

    /**
     * A selection index: a row 0..9 of heartImage on the title screen, and 0..3 in state 8.
     */
    private int fieldY;

    private int animFrame;

    private int frameCounter;

    private boolean needsRedraw;

    private boolean clearScreen;

    protected final void paint(Graphics graphics) {
        // Wraps before Integer.MAX_VALUE so the counter never turns negative. From 2147483645 the
        // next frame gives 2147483646 % 2147483646 = 0.
        this.frameCount = (this.frameCount + 1) % 2147483646;
        // Rebuilt from this frame's Graphics before any state draws, because actor drawing below
        // goes through the static renderer, not the graphics parameter.
        renderer = AssetsFactory.fromGraphics(graphics);
        System.out.println(this.paused);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (this.state) {
            case 0:
                paintLoading(graphics);
                return;
            case 1:
                this.needsRedraw = false;
                startMusic();
                this.elapsed++;
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(titleImage, 0, 0, 20);
                // Sub-states 0 to 2 show only the title image, so the menu row first appears on
                // the fourth paint in this state.
                switch (this.subState) {
                    case 0:
                    case 1:
                    case 2:
                        this.subState++;
                        break;
                    case 3:
                        // On row 7 an extra quarter-width cell is drawn right of centre.
                        // musicEnabled chooses which cell, so that row shows an on or off state.
                        if (this.fieldY == 7) {
                            if (musicEnabled) {
                                graphics.drawRegion(heartImage, 0, 0 * heartImage.getHeight() / 10, heartImage.getWidth() / 4,
                                        heartImage.getHeight() / 10, 0, (screenWidth >> 1) + heartImage.getWidth() / 4, screenHeight - 23, 33);
                            } else {
                                graphics.drawRegion(heartImage, heartImage.getWidth() / 4, 9 * heartImage.getHeight() / 10, heartImage.getWidth() / 4,
                                        heartImage.getHeight() / 10, 0, (screenWidth >> 1) + heartImage.getWidth() / 4, screenHeight - 23, 33);
                            }
                        }
                        // heartImage is read as 10 equal rows and fieldY picks the row, so fieldY
                        // must stay within 0..9. With a 200 px tall image each row is 20 px and
                        // row 7 starts at y = 140. Anchor 33 is BOTTOM | HCENTER, so the row is
                        // centred with its bottom 23 px above the screen edge.
                        graphics.drawRegion(heartImage, 0, this.fieldY * heartImage.getHeight() / 10, heartImage.getWidth(), heartImage.getHeight() / 10,
                                0, screenWidth >> 1, screenHeight - 23, 33);
                        // The arrows flank the strip with a 5 px gap on each side. Anchor 24 (TOP
                        // | RIGHT) puts the left arrow's right edge at (screenWidth - w - 10) / 2,
                        // and the right arrow's left edge is at (screenWidth + w + 10) / 2. With w
                        // = 100 on a 240 px screen they sit at 65 and 175, around a strip spanning
                        // 70 to 170.
                        graphics.drawImage(this.arrowLeftImage, (screenWidth - heartImage.getWidth() - 10) >> 1, (screenHeight - 23) - this.arrowLeftImage.getHeight(), 24);
                        graphics.drawImage(this.arrowRightImage, (screenWidth + heartImage.getWidth() + 10) >> 1, (screenHeight - 23) - this.arrowRightImage.getHeight(), 0);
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
                drawFrame(graphics);
                return;
            case 4:
                paintResultScreen(graphics);
                return;
            case 6:
                // The band grows 4 px per frame on each side of the vertical centre until it
                // covers the full height. That takes 40 frames on a 320 px screen.
                if (this.frameCounter < screenHeight >> 1) {
                    this.frameCounter += 4;
                }
                if (this.frameCounter >= screenHeight >> 1) {
                    this.frameCounter = screenHeight >> 1;
                }
                fillTiledBackground(graphics, 0, 0, screenWidth, screenHeight, true);
                // Only the area inside the clip is blacked out, so the tiled background stays
                // visible above and below while the band opens. With frameCounter 40 the band runs
                // from y 120 to 200.
                graphics.setClip(0, (screenHeight >> 1) - this.frameCounter, screenWidth, this.frameCounter << 1);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawText("通    关", screenWidth >> 1, screenHeight >> 1, 33, graphics);
                drawText("按任意键继续", screenWidth >> 1, (screenHeight >> 1) + 20, 33, graphics);
                return;
            case 7:
                switch (this.subState) {
                    case 0:
                        loadData2(2, false, 30);
                        // hitFlash is incremented at the end of every frame in this state.
                        // Starting it at -1 means the first frame of the next sub-step passes 0 to
                        // loadData2.
                        this.hitFlash = -1;
                        this.subState++;
                        break;
                    case 1:
                        // animFrame is half the sub-step's frame count and is capped at 30 below.
                        // In sub-step 2 it adds to the previous value instead of starting over.
                        this.animFrame = this.hitFlash / 2;
                        if (loadData2(1, true, this.hitFlash)) {
                            this.hitFlash = -1;
                            this.subState++;
                        }
                        break;
                    case 2:
                        this.animFrame += this.hitFlash / 2;
                        if (loadData2(2, true, this.hitFlash)) {
                            // animating2 chooses between a full game reset and restarting the
                            // level before state 3 takes over.
                            if (this.animating2) {
                                resetGame();
                            } else {
                                resetLevel();
                            }
                            this.hitFlash = -1;
                            this.animFrame = this.hitFlash;
                            setState((byte) 3);
                        }
                        break;
                    default:
                        break;
                }
                if (this.animFrame > 30) {
                    this.animFrame = 30;
                }
                this.hitFlash++;
                fillColor(graphics, 0, 0, screenWidth, screenHeight, 1593835520);
                if (this.heroType == 0) {
                    this.cursorSprite.setAction(2, false, true);
                    // Moves the sprite one pixel per frame left and down, clamped at screenWidth /
                    // 2 and screenHeight / 2 + 40. That is (120, 200) on the default 240 x 320
                    // canvas.
                    if (--this.cursorSprite.x <= screenWidth >> 1) {
                        this.cursorSprite.x = screenWidth >> 1;
                    }
                    if (++this.cursorSprite.y >= (screenHeight >> 1) + 40) {
                        this.cursorSprite.y = (screenHeight >> 1) + 40;
                    }
                    this.cursorSprite.draw(renderer, this.cursorSprite.x, this.cursorSprite.y, false, false);
                    this.cursorSprite.nextFrame();
                    // Only residues 1 to 4 draw. Each draws one edge of a 64 x 58 box spanning x -
                    // 32 to x + 32 and y - 50 to y + 8, in the order top, right, bottom, right
                    // again. Residues 0 and 5 draw nothing, so the outline flickers.
                    if (this.animFrame % 6 == 1) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.cursorSprite.x - 32, this.cursorSprite.y - 50, this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50);
                    } else if (this.animFrame % 6 == 2) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50, this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50 + 58);
                    } else if (this.animFrame % 6 == 3) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.cursorSprite.x - 32, this.cursorSprite.y - 50 + 58, this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50 + 58);
                    } else if (this.animFrame % 6 == 4) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50 + 58, this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50);
                    }
                } else if (this.heroType == 1) {
                    // Mirrors the heroType 0 path: one pixel right and up per frame, clamped at
                    // the same point.
                    if (++this.cursorSprite.x >= screenWidth >> 1) {
                        this.cursorSprite.x = screenWidth >> 1;
                    }
                    if (--this.cursorSprite.y <= (screenHeight >> 1) + 40) {
                        this.cursorSprite.y = (screenHeight >> 1) + 40;
                    }
                    this.cursorSprite.setAction(0, false, true);
                    this.cursorSprite.draw(renderer, this.cursorSprite.x, this.cursorSprite.y, false, false);
                    this.cursorSprite.nextFrame();
                    if (this.animFrame % 6 == 1) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.cursorSprite.x - 32, this.cursorSprite.y - 50, this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50);
                    } else if (this.animFrame % 6 == 2) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50, this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50 + 58);
                    } else if (this.animFrame % 6 == 3) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.cursorSprite.x - 32, this.cursorSprite.y - 50 + 58, this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50 + 58);
                    } else if (this.animFrame % 6 == 4) {
                        graphics.setColor(16777215);
                        graphics.drawLine(this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50 + 58, this.cursorSprite.x - 32 + 64, this.cursorSprite.y - 50);
                    }
                }
                // A single white frame. The flag clears itself, so each time it is set the flash
                // shows exactly once.
                if (this.clearScreen) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    this.clearScreen = false;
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
                graphics.drawImage(this.backImage, (screenWidth - this.backImage.getWidth()) >> 1, screenHeight - this.backImage.getHeight(), 20);
                drawSoftKeyImages(graphics, this.exitImage, this.hudRight);
                // fieldY picks one of the character images here, and any value above 2 uses the
                // last one. These positions are fixed pixels and do not follow screenWidth.
                if (this.fieldY == 0) {
                    directGraphics.drawImage(this.characterImages[0], 132, 4, 20, 0);
                } else if (this.fieldY == 1) {
                    if (musicEnabled) {
                        directGraphics.drawImage(this.characterImages[1], 72, 39, 20, 0);
                    } else {
                        directGraphics.drawImage(this.characterImages[2], 72, 39, 20, 0);
                    }
                } else if (this.fieldY == 2) {
                    directGraphics.drawImage(this.characterImages[3], 114, 50, 20, 0);
                } else {
                    directGraphics.drawImage(this.characterImages[4], 93, 93, 20, 0);
                }
                // backgroundImage is read as four rows indexed by fieldY, so fieldY must stay in
                // 0..3 for the region to stay inside the image.
                graphics.drawRegion(this.backgroundImage, 0, this.fieldY * this.backgroundImage.getHeight() / 4, this.backgroundImage.getWidth(),
                        this.backgroundImage.getHeight() / 4, 0, (screenWidth - this.backgroundImage.getWidth()) >> 1, (screenHeight - this.backImage.getHeight()) + 10, 0);
                return;
            }
            case 9:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                drawOutlinedText(graphics, "排行榜", screenWidth >> 1, 68, 16777215, 0, 17);
                // Ranks start at 1 and rows are 20 px apart from y = 90, so the five scores occupy
                // y 90 to 170.
                for (int i = 0; i < this.scores.length; i++) {
                    drawStyledText(graphics, 1, (i + 1) + "", 49, 90 + (i * 20));
                    drawStyledText(graphics, 1, this.scores[i] + "", (screenWidth >> 1) + 10, 90 + (i * 20));
                }
                drawSoftKeyLabels(graphics, "", "返回");
                return;
            case 12:
                startMusic();
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(this.cloudFrames[1], 151, 38, 20);
                // Transform 2 mirrors the cloud horizontally, giving a reversed copy in the lower
                // left.
                graphics.drawRegion(this.cloudFrames[1], 0, 0, this.cloudFrames[1].getWidth(), this.cloudFrames[1].getHeight(), 2, 13, 181, 0);
                // The sprite is repositioned every frame here. heroType 1 swaps the two positions
                // that heroType 0 uses.
                if (this.heroType == 0) {
                    this.cursorSprite.x = 183;
                    this.cursorSprite.y = 84;
                    this.cursorSprite.setAction(3, false, true);
                    this.cursorSprite.draw(renderer, this.cursorSprite.x, this.cursorSprite.y, false, false);
                    this.cursorSprite.nextFrame();
                    this.cursorSprite.drawFrame(renderer, 51, 228, 0, false, false);
                } else if (this.heroType == 1) {
                    this.cursorSprite.x = 51;
                    this.cursorSprite.y = 228;
                    this.cursorSprite.setAction(1, false, true);
                    this.cursorSprite.draw(renderer, this.cursorSprite.x, this.cursorSprite.y, false, false);
                    this.cursorSprite.nextFrame();
                    this.cursorSprite.drawFrame(renderer, 183, 84, 8, false, false);
                }
                // scrollX wraps once it passes the strip width. One copy is drawn at scrollX and
                // another a full width to its left, which keeps the strip seamless. With a 240 px
                // strip and scrollX 100, the copies start at 100 and -140.
                if (++this.scrollX > this.bufImage.getWidth()) {
                    this.scrollX = 0;
                }
                graphics.drawImage(this.arrowImage, screenWidth >> 1, screenHeight >> 1, 3);
                graphics.drawImage(this.bufImage, this.scrollX, 20, 0);
                graphics.drawImage(this.bufImage, this.scrollX - this.bufImage.getWidth(), 20, 0);
                graphics.drawImage(this.bufImage, this.scrollX, 260, 0);
                graphics.drawImage(this.bufImage, this.scrollX - this.bufImage.getWidth(), 260, 0);
                graphics.drawImage(this.cloudFrames[0], 10, 24, 20);
                // The same mirroring, with this copy placed 10 px in from the right edge.
                graphics.drawRegion(this.cloudFrames[0], 0, 0, this.cloudFrames[0].getWidth(), this.cloudFrames[0].getHeight(), 2,
                        screenWidth - this.cloudFrames[0].getWidth() - 10, 186, 0);
                graphics.drawImage(this.controlBgImage, 0, screenHeight - this.controlBgImage.getHeight(), 20);
                // heroType decides which actor animates. The other stays on one fixed frame with
                // its button image drawn over it.
                if (this.heroType == 0) {
                    this.actors[0].draw(renderer, 60, 80, false, false);
                    this.actors[0].nextFrame();
                    this.actors[1].drawFrame(renderer, 185, 239, 1, false, false);
                    graphics.drawImage(this.buttonImages[1], 185, 239, 33);
                } else if (this.heroType == 1) {
                    this.actors[0].drawFrame(renderer, 60, 80, 2, false, false);
                    this.actors[1].draw(renderer, 185, 239, false, false);
                    this.actors[1].nextFrame();
                    graphics.drawImage(this.buttonImages[0], 56, 80, 33);
                }
                drawSoftKeyImages(graphics, this.exitImage, this.hudRight);
                return;
            case 13:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawString("您确定访问游戏频道", screenWidth / 2,
                        screenHeight / 2 - 2 * this.smallFont.getHeight() - 2, 17);
                graphics.drawString("并退出游戏吗?", screenWidth / 2,
                        screenHeight / 2 - this.smallFont.getHeight() + 2, 17);
                // Soft-key labels sit on the bottom text row. Anchor 0 puts the left label against
                // the left edge, and anchor 24 (TOP | RIGHT) puts the right label 2 px in from the
                // right edge.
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
                // Anchor 40 is BOTTOM | RIGHT, which pins the label 3 px in from the bottom-right
                // corner.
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
                        // hpBarY and menuLeftX move 5 px per frame in opposite directions. The
                        // step ends once hpBarY drops below -200.
                        this.hpBarY -= 5;
                        this.menuLeftX += 5;
                        graphics.drawImage(null, 0, this.hpBarY, 0);
                        graphics.drawImage(null, 0, this.menuLeftX, 0);
                        if (this.hpBarY < -200) {
                            this.introStep = 2;
                        }
                        break;
                    case 2:
                        this.layerY1--;
                        this.layerY2--;
                        this.bottomLimitY--;
                        // Once layerY1 passes -195, all three layers are pinned to fixed
                        // positions, so step 4 always starts from 75 and 105.
                        if (this.layerY1 < -195) {
                            this.layerY1 = -195;
                            this.layerY2 = 75;
                            this.bottomLimitY = 105;
                            this.introStep = 3;
                        }
                        graphics.drawImage(null, 0, this.layerY1, 0);
                        graphics.drawImage(null, 0, this.bottomLimitY, 0);
                        graphics.drawImage(null, 0, this.layerY2, 0);
                        break;
                    case 3:
                        graphics.drawImage(null, 0, this.layerY1, 0);
                        graphics.drawImage(null, 0, this.bottomLimitY, 0);
                        graphics.drawImage(null, 0, this.layerY2, 0);
                        this.hpBarX++;
                        // hpBarX drives three 12-frame phases. It is reset at 36 so step 5 can
                        // reuse it as a counter.
                        if (this.hpBarX < 12) {
                            graphics.drawImage(null, 0, 97, 0);
                            break;
                        }
                        if (this.hpBarX >= 12 && this.hpBarX < 24) {
                            graphics.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), 0);
                            break;
                        }
                        if (this.hpBarX >= 24 && this.hpBarX < 36) {
                            graphics.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), 0);
                            break;
                        }
                        // References to images that only finished steps used are cleared as the
                        // intro moves on. The later step changes do the same.
                        this.introStep = 4;
                        this.hpBarX = 0;
                        this.introImageD = null;
                        this.introImageE = null;
                        this.introImageF = null;
                        break;
                    case 4:
                        this.bottomLimitY--;
                        this.layerY2--;
                        graphics.drawImage(null, 0, this.layerY1, 0);
                        graphics.drawImage(null, 0, this.bottomLimitY, 0);
                        graphics.drawImage(null, 0, this.layerY2, 0);
                        // The step continues while both positions differ from their targets, and
                        // either one arriving ends it. Step 3 leaves them at 75 and 105 and both
                        // fall by one per frame, so they reach 30 and 60 together after 45 frames.
                        if (this.layerY2 != 30 && this.bottomLimitY != 60) {
                            break;
                        }
                        this.introStep = 5;
                        break;
                    case 5:
                        this.hpBarX++;
                        // Ten black frames form a pause between scenes.
                        if (this.hpBarX < 10) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            break;
                        }
                        this.introStep = 6;
                        this.introImageA = null;
                        this.bombIconImage = null;
                        this.bossBarImage = null;
                        this.hpBarX = 0;
                        break;
                    case 6:
                        this.animTick++;
                        graphics.drawImage(null, 0, 0, 0);
                        graphics.drawImage(null, this.animTick, this.gridStep, 0);
                        graphics.drawImage(null, this.sceneX, screenHeight / 2, 0);
                        // Each band of 10 ticks swaps which elements are drawn. From tick 40
                        // sceneX advances 8 px per frame, and once it reaches 230 the doors start
                        // moving.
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
                            // This step ends only when doorY1 lands exactly on 0 and doorY2
                            // exactly on screenHeight / 2 on the same frame. They move +5 and -10
                            // per frame, so their starting values must sit 5n and 10n away from
                            // those targets for one shared n.
                            if (this.doorY1 == 0 && this.doorY2 == screenHeight / 2) {
                                this.introStep = 7;
                                this.introImageG = null;
                                this.introImageJ = null;
                                this.coinIcon = null;
                                this.gemImage = null;
                            }
                        }
                        break;
                    case 7:
                        graphics.drawImage(null, 0, this.doorY1, 0);
                        graphics.drawImage(null, 0, this.doorY2, 0);
                        this.doorY1 -= 5;
                        this.doorY2 += 5;
                        // The doors part 5 px per frame each way until doorY1 is past -200.
                        if (this.doorY1 < -200) {
                            this.introStep = 8;
                            this.hudImage = null;
                            this.hpBarImage = null;
                        }
                        break;
                    case 8:
                        // hpBarX counts frames in 4-frame phases, and each phase adds one more
                        // piece. From 32 on, the title slides left 3 px per frame.
                        this.hpBarX++;
                        if (this.hpBarX < 4) {
                            graphics.drawImage(null, 0, 0, 0);
                            break;
                        }
                        if (this.hpBarX >= 4 && this.hpBarX < 8) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            break;
                        }
                        if (this.hpBarX >= 8 && this.hpBarX < 12) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, screenWidth / 4, 0, 0);
                            break;
                        }
                        if (this.hpBarX >= 12 && this.hpBarX < 16) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            break;
                        }
                        if (this.hpBarX >= 16 && this.hpBarX < 20) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            graphics.drawImage(null, screenWidth / 4, 0, 0);
                            break;
                        }
                        if (this.hpBarX >= 20 && this.hpBarX < 24) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() + ((Image) null).getWidth() - 40,
                                    screenHeight / 4, 0);
                            break;
                        }
                        if (this.hpBarX >= 24 && this.hpBarX < 28) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() + ((Image) null).getWidth() - 40,
                                    screenHeight / 4, 0);
                            graphics.drawImage(null, screenWidth / 4, 0, 0);
                            break;
                        }
                        if (this.hpBarX >= 28 && this.hpBarX < 32) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() + ((Image) null).getWidth() - 40,
                                    screenHeight / 4, 0);
                            graphics.drawImage(null,
                                    ((Image) null).getWidth() + ((Image) null).getWidth()
                                    + ((Image) null).getWidth() - 60, screenHeight / 4, 0);
                            break;
                        }
                        if (this.hpBarX >= 32) {
                            graphics.drawImage(null, 0, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() - 20, screenHeight / 4, 0);
                            graphics.drawImage(null, ((Image) null).getWidth() + ((Image) null).getWidth() - 40,
                                    screenHeight / 4, 0);
                            graphics.drawImage(null,
                                    ((Image) null).getWidth() + ((Image) null).getWidth()
                                    + ((Image) null).getWidth() - 60, screenHeight / 4, 0);
                            graphics.drawImage(null, this.titleX, screenHeight / 4 + ((Image) null).getHeight(), 0);
                            this.titleX -= 3;
                            // Clamped so the 3 px step never leaves the title past 61 when it
                            // overshoots.
                            if (this.titleX <= 61) {
                                this.titleX = 61;
                                this.introStep = 9;
                                this.chestImage = null;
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
                        // paint never changes blink, so the prompt shows only on frames where it
                        // is already set.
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
            // The post-increment means the first paint only shows the loading text. The load runs
            // on the second paint, after that text has been on screen once.
            switch (this.subState++) {
                case 0:
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    System.currentTimeMillis();
                    break;
                case 1:
                    System.gc();
                    loadData2(0, true, 30);
                    setState((byte) 1);
                    // elapsed and fieldY are reset after the state change, so the title screen
                    // starts counting from zero with the first row selected.
                    this.elapsed = 0;
                    this.fieldY = 0;
                    return;
                default:
                    return;
            }
        } catch (Exception ignored) {
        }
    }
}
