import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends FullCanvas implements Runnable {

    private static Player musicPlayer = null;
    private AnimData heroAnim = new AnimData();
    Sprite hero;
    private Image backImage = null;
    private Image backgroundImage = null;
    private Boss currentTrack;
    private boolean running = true;
    private Image backgroundImage2 = null;
    private byte state = 0;
    private static Image titleImage;
    private static Image explosionImage;

    /**
     * Number of background images per stage, indexed by stage - 1.
     */
    private static byte[] levelFlags = {1, 1, 1, 1};

    private static Image[] backgroundImages;

    private Image[] heroImages = new Image[2];
    private static Image titleImage2;
    private Image bannerImage;
    private static Image[] helpImages = new Image[1];
    private static Image[] planeFrames = new Image[2];
    private static Image[] bulletImages = new Image[3];

    private static Image[] enemyFrames = new Image[4];
    private static Image[] hitedImages = new Image[2];
    private static Image[] sa2Images = new Image[1];
    private static Image[] bossImages = new Image[1];

    private static Image[] ammoImages = new Image[2];
    private static Image lifeIcon;
    private static Image rideImage;
    private static Image backgroundImage3;
    private static Image headerImage = null;
    private AnimData bestRecord = new AnimData();
    public static Image dangerImage = null;
    private static Image heartImage = null;

    public static boolean bombDone = false;
    private static Image gameOverImage = null;
    private Image chBgImage = null;
    private Image exitImage = null;
    private Image hudRight = null;
    private Image[] characterImages = new Image[5];
    private Image arrowImage = null;
    private Image bufImage = null;
    private Image controlBgImage = null;
    private Image[] planeCarImages = new Image[1];
    private byte heroType = 0;
    private Image[] cloudFrames = new Image[2];
    private Image[][] choiceHeroImages = new Image[2][1];
    private Image[] buttonImages = new Image[2];
    private Sprite[] actors = new Sprite[2];
    private AnimData[] carAnims = new AnimData[2];
    private Sprite cursorSprite = new Sprite();
    private int difficulty2 = 1;
    private boolean bossAlive = false;
    private boolean bossShown = false;
    private boolean dialogOpen = false;
    private boolean moveDown = false;
    private static Image bombEnemyImage = null;

    /**
     * Enemy frames indexed by enemy number and frame, 60 rows of up to 6 frames; each stage fills
     * only the rows it needs.
     */
    private static Image[][] enemyImages = new Image[60][6];

    private Image[][] effectImages = new Image[4][4];
    private static Image[][] explosionImages = new Image[4][2];
    private byte stage = 1;
    private Image ballImage = null;
    private int menuCount;
    private byte menuMode = 0;
    /**
     * Boss ids created for each stage, indexed by stage - 1; the last stage uses all three.
     */
    private byte[][] menuLayouts = {{1}, {2}, {3}, {1, 2, 3}};
    private Boss[] menus;
    private int fieldY;
    private String[] menuTexts;
    private boolean clearScreen;

    /**
     * Restarts the hero on animation 0, so hero must be non-null whenever this runs.
     */
    private void resetFlags() {
        bossAlive = false;
        bossShown = false;
        dialogOpen = false;
        moveDown = false;
        hero.play(0, true, true);
    }

    public final void hideNotify() {
        stopMusic();
        // Only states 1 and 3 are interrupted. The old state is kept in menuCount before switching
        // to state 16, and when leaving state 3 the boss and dialog flags are also cleared.
        if ((state == 3) || (state == 1)) {
            menuCount = state;
            setState((byte) 16);
            fieldY = 0;
            if (menuCount == 3) {
                resetFlags();
            }
        }
    }

    protected final void showNotify() {
        startMusic();
    }

    /**
     * The loading step is stored in difficulty2.
     */
    final void setLoadStep(int step) {
        difficulty2 = step;
    }

    /**
     * step picks the resource group: 0 menu, 1 shared stage data, 2 per-level enemies and
     * backgrounds, 3 release of menu images, 4 an empty group that only finishes at subStep 30.
     * load chooses between loading and freeing, and subStep selects one slice so loading can be
     * spread over several calls.
     */
    private boolean loadData2(int step, boolean load, int subStep) {
        switch (step) {
            case 0: {
                return loadMenuData(load);
            }

            case 1: {
                return loadStageData(load, subStep);
            }

            case 2: {
                // A negative subStep loads and frees nothing and returns false.
                if (subStep < 0) {
                    System.out.println("error in loadData_2 guage < 0");
                } else if (load) {
                    switch (subStep) {
                        case 2: {
                            if (menus == null) {
                                // stage must be 1 to 4, since menuLayouts and levelFlags have four
                                // rows each. For example, stage 4 builds three Boss objects with
                                // ids 1, 2 and 3. They are built only while menus is null, so a
                                // repeated subStep 2 keeps the existing ones.
                                menus = new Boss[menuLayouts[stage - 1].length];
                                for (int i = 0; i < menus.length; i++) {
                                    menus[i] = new Boss(this, menuLayouts[stage - 1][i]);
                                }
                                currentTrack = menus[0];
                                menuMode = 0;
                            }
                            break;
                        }

                        case 7: {
                            // The number of background images per stage comes from levelFlags;
                            // with every entry 1, stage 2 loads only "/stage2/0.png".
                            backgroundImages = new Image[levelFlags[stage - 1]];
                            for (int i = 0; i < backgroundImages.length; i++) {
                                backgroundImages[i] = loadImage(new StringBuffer().append("/stage").append(stage).append("/").append(
                                        i).append(".png").toString());
                            }
                            break;
                        }
                    }

                    switch (stage) {
                        case 1: {
                            switch (subStep) {
                                case 10: {
                                    ballImage = loadImage(new StringBuffer().append("/cloud/cloud").append(stage).append(".png").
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
                                            // This reuses the frame that subStep 13 put in
                                            // enemyImages[46][1], so in stage 1 subStep 13 must
                                            // run before 14 or this slot stays null.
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
                                    ballImage = loadImage(new StringBuffer().append("/cloud/cloud").append(stage).append(".png").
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
                                            // This reuses the frame that subStep 10 put in
                                            // enemyImages[11][1], so in stage 2 subStep 10 must
                                            // run before 12.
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
                                    // 0x33 is row 51, just after the stage 3 row 50 filled at
                                    // subStep 10.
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
                                    // 0x34 is row 52 of the enemy table.
                                    enemyImages[0x34][0] = loadImage("/enemy/e_3_52.png");
                                    break;
                                }
                            }

                            break;
                        }

                        case 4: {
                            switch (subStep) {
                                case 10: {
                                    // Row 59 is the last row of the 60-row enemy table.
                                    for (int i = 0; i < 1; i++) {
                                        enemyImages[59][i] = loadImage(new StringBuffer().append("/enemy/e_4_61_").append(i).append(
                                                ".png").toString());
                                    }

                                    break;
                                }
                            }
                            break;
                        }
                    }

                    // Only subStep 30 reports that loading is finished; every other subStep
                    // returns false, including those that load nothing for the current stage.
                    if (subStep == 30) {
                        return true;
                    }
                } else {
                    // Each Boss image is dropped before the Boss array, so no Boss keeps its
                    // frames alive once menus is gone.
                    if (menus != null) {
                        for (int i = 0; i < menus.length; i++) {
                            if (menus[i].images != null) {
                                for (int j = 0; j < menus[i].images.length; j++) {
                                    menus[i].images[j] = null;
                                }
                                menus[i].images = null;
                            }
                        }
                        menus = null;
                        currentTrack = null;
                    }
                    if (ballImage != null) {
                        ballImage = null;
                    }
                    if (backgroundImages != null) {
                        for (int i = 0; i < backgroundImages.length; i++) {
                            backgroundImages[i] = null;
                        }
                        backgroundImages = null;
                    }
                    // Every slot of the 60 by 6 table is cleared, including slots that only share
                    // an image with another slot. The table itself is kept, so the next level can
                    // fill it again without reallocating.
                    for (int i = 0; i < enemyImages.length; i++) {
                        for (int j = 0; j < enemyImages[i].length; j++) {
                            enemyImages[i][j] = null;
                        }
                    }
                    System.gc();
                }
                return false;
            }

            // Loading this group has nothing to do, so it always reports completion. Freeing
            // releases only the menu images that the game screens do not use.
            case 3: {
                if (load) {
                    return true;
                } else {
                    titleImage = null;
                    heartImage = null;
                    arrowImage = null;
                    bufImage = null;
                    controlBgImage = null;
                    cloudFrames[1] = null;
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

            // An unknown step is only logged and returns false.
            default: {
                System.out.println("error in loadData(int step,boolean is)");
                System.out.println(new StringBuffer().append("step = ").append(step).toString());
            }
        }
        return false;
    }

    /**
     * Always returns true, so the menu group loads or frees in a single call.
     */
    private boolean loadMenuData(boolean load) {
        if (load) {
            // Hero selection restarts from the first hero each time the menu loads.
            heroType = 0;
            System.gc();
            clearScreen = false;
            titleImage = loadImage("/title.png");//片头
            heartImage = loadImage("/mainMenu.png");
            bufImage = loadImage("/imgChoiceLine.png");//选择方块
            exitImage = loadImage("/imgMenuOK.png");//确定
            hudRight = loadImage("/imgMenuBack.png");//返回
            backgroundImage3 = loadImage("/num.png");
            explosionImage = loadImage("/gauze.png");
            arrowImage = loadImage("/imgChoiceBg.png");//选择背景
            controlBgImage = loadImage("/imgControlBg.png");//控制条背景
            planeCarImages[0] = loadImage("/imgChoicePlaneCarTon.png");

            cloudFrames = new Image[2];
            for (int i = 0; i < 2; i++) {
                cloudFrames[i] = loadImage(new StringBuffer().append("/imgChoiceSmall_").append(i).append(".png").toString());
                choiceHeroImages[i][0] = loadImage(new StringBuffer().append("/imgChoiceHero_").append(i).append(".png").toString());//选择的主角小图画
                buttonImages[i] = loadImage(new StringBuffer().append("/imgChoiceHero_").append(i).append("_").append(i).append(
                        ".png").toString());//主角选择图标
            }
            // An IOException stops the loop at the failing car, so later actors are not rebuilt.
            // The exception is printed but not passed on.
            try {
                bestRecord.load("/anim/carTon/ChoicePlane.anim");
                cursorSprite = new Sprite(bestRecord, planeCarImages);
                for (int i = 0; i < 2; i++) {
                    carAnims[i] = new AnimData();
                    carAnims[i].load(new StringBuffer().append("/anim/carTon/car").append(i).append(".anim").toString());
                    actors[i] = new Sprite(carAnims[i], choiceHeroImages[i]);
                    actors[i].play(0, true, true);
                }
            } //end try
            catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // Freeing drops the car animations but keeps actors and cursorSprite. num.png and
            // gauze.png are released here too, and stage subStep 15 loads them again.
            titleImage = null;
            for (int i = 0; i < actors.length; i++) {
                carAnims[i] = null;
            }
            heartImage = null;
            explosionImage = null;
            backgroundImage3 = null;
            chBgImage = null;
            arrowImage = null;
            exitImage = null;
            hudRight = null;
            bufImage = null;
            System.gc();
        }
        return true;

    }

    /**
     * The parameter stage hides the field of the same name; here it is a loading subStep, and 30
     * marks the end of the sequence.
     */
    private boolean loadStageData(boolean load, int stage) {
        if (stage < 0) {
            System.out.println("error in loadData_1 guage < 0");
        } else if (load) {
            switch (stage) {
                case 0: {
                    dangerImage = loadImage("/danger.png");//boss到达的警告
                    titleImage2 = loadImage("/PlayHP.png");//hero的hp
                    bannerImage = loadImage("/imgDlg.png");
                    heroImages = new Image[2];
                    for (int i = 0; i < heroImages.length; i++) {
                        // heroType 0 fills both frames; heroType 1 fills only frame 0 and leaves
                        // frame 1 null.
                        if (heroType == 0) {
                            heroImages[0] = loadImage("/player_0.png");
                            heroImages[1] = loadImage("/player_00.png");
                        } else if (heroType == 1) {
                            heroImages[0] = loadImage("/player_1.png");
                        }
                    }
                    // If the animation fails to load, hero is not rebuilt and the exception is not
                    // reported.
                    try {
                        if (heroType == 0) {
                            heroAnim.load("/anim/player/hero.anim");
                        } else if (heroType == 1) {
                            heroAnim.load("/anim/player/hero2.anim");
                        }
                        hero = new Sprite(heroAnim, heroImages);
                        hero.play(0, true, true);
                    } catch (IOException ioe) {
                    }
                    break;
                }

                case 1: {

                    // Outside the menu only the first small choice image is needed, so the array
                    // shrinks to one slot; subStep 5 enlarges it again to two.
                    cloudFrames = new Image[1];
                    cloudFrames[0] = loadImage("/imgChoiceSmall_0.png");
                    ammoImages = new Image[2];
                    for (int i = 0; i < ammoImages.length; i++) {
                        ammoImages[i] = loadImage(new StringBuffer().append("/boomIcon_").append(i).append(".png").toString());
                    }
                    if (heroType == 0) {
                        backgroundImage2 = loadImage("/imgSuper.png");
                    } else if (heroType == 1) {
                        backgroundImage2 = loadImage("/imgSuper2.png");
                    }
                    break;
                }

                case 2: {
                    menuTexts = readLines("/pop.txt");
                    helpImages = new Image[1];
                    helpImages[0] = loadImage("/shot1.png");
                    headerImage = loadImage("/imgProp.png");
                    break;
                }

                case 3: {
                    planeFrames = new Image[2];
                    bulletImages = new Image[3];
                    planeFrames[0] = loadImage("/shot2_0.png");
                    bulletImages[0] = loadImage("/shot3_0.png");
                    bulletImages[1] = loadImage("/shot3_1.png");
                    bulletImages[2] = loadImage("/shot3_2.png");
                    break;
                }

                case 4: {

                    backImage = loadImage("/imgPopBg.png");//弹出对话框的背景
                    backgroundImage = loadImage("/imgPOPmenu.png");//弹出对话框
                    characterImages = new Image[5];
                    for (int i = 0; i < characterImages.length; i++) {
                        characterImages[i] = loadImage(new StringBuffer().append("/imgPopMenu_").append(i).append(".png").toString());
                    }
                    chBgImage = loadImage("/imgChBg.png");
                    // This writes into the array allocated at subStep 3, so subStep 3 must run
                    // first; after an unload, planeFrames is null and reaching this step first
                    // throws.
                    planeFrames[1] = loadImage("/shot2_1.png");
                    break;
                }

                case 5: {
                    // Reloads the hero-choice images and car actors that loadMenuData also builds,
                    // so they are available again after the menu has been freed.
                    cloudFrames = new Image[2];
                    for (int i = 0; i < 2; i++) {
                        cloudFrames[i] = loadImage(new StringBuffer().append("/imgChoiceSmall_").append(i).append(".png").toString());
                        choiceHeroImages[i][0] = loadImage(new StringBuffer().append("/imgChoiceHero_").append(i).append(".png").
                                toString());
                        buttonImages[i] = loadImage(new StringBuffer().append("/imgChoiceHero_").append(i).append("_").append(i).
                                append(".png").toString());
                    }
                    try {

                        for (int i = 0; i < 2; i++) {
                            carAnims[i] = new AnimData();
                            carAnims[i].load(new StringBuffer().append("/anim/carTon/car").append(i).append(".anim").toString());
                            actors[i] = new Sprite(carAnims[i], choiceHeroImages[i]);
                            actors[i].play(0, true, true);
                        }
                    } //end try
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                }

                case 6: {// game over
                    // bombDone is cleared each time the game-over images are loaded.
                    bombDone = false;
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
                    bossImages = new Image[1];
                    for (int i = 0; i < bossImages.length; i++) {
                        bossImages[i] = loadImage(new StringBuffer().append("/sa3_").append(i).append(".png").toString());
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
                    effectImages = new Image[4][4];
                    for (int i = 0; i < effectImages.length; i++) {
                        int num = 0;
                        // With four rows, i is always at most 3, so each row loads one frame at j
                        // = 0, from "/enemyshot0_0.png" to "/enemyshot3_0.png", and the other
                        // three slots stay null.
                        if (i <= 3) {
                            num = 1;
                        }
                        for (int j = 0; j < num; j++) {
                            effectImages[i][j] = loadImage(new StringBuffer().append("/enemyshot").append(i).append("_").append(j).append(".png").toString());
                        }
                    }
                    break;
                }

                // Four item types, each with frames _0 and _1.
                case 13: {// 補給品
                    explosionImages = new Image[4][2];
                    for (int i = 0; i < explosionImages.length; i++) {
                        explosionImages[i][0] = loadImage(new StringBuffer().append("/item_").append(i).append("_0.png").toString());
                        explosionImages[i][1] = loadImage(new StringBuffer().append("/item_").append(i).append("_1.png").toString());
                    }
                    break;
                }

                // Every heroType other than 0 uses the second life icon.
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
                    backgroundImage3 = loadImage("/num.png");
                    explosionImage = loadImage("/gauze.png");
                    break;
                }

                case 17: {
                    enemyFrames = new Image[4];
                    enemyFrames[0] = loadImage("/subShotDan_0.png");
                    enemyFrames[1] = loadImage("/subShotDan_1.png");
                    enemyFrames[2] = loadImage("/subShotDan_2.png");
                    enemyFrames[3] = loadImage("/subShotDan_3.png");
                    break;
                }

                // Only subStep 30 returns true; subSteps with no case load nothing and return
                // false.
                case 30: {
                    return true;
                }


            }
        } else {
            if (dangerImage != null) {
                dangerImage = null;
            }

            if (titleImage2 != null) {
                titleImage2 = null;
            }


            if (bannerImage != null) {
                bannerImage = null;
            }

            if (heroImages != null) {
                heroImages = null;
            }

            // hero must already exist here, because it is dereferenced before the null check
            // below; unloading stage data before stage subStep 0 has built hero throws a
            // NullPointerException.
            hero.anim = null;
            if (hero != null) {
                hero = null;
            }

            if (cloudFrames != null) {
                cloudFrames = null;
            }

            if (backgroundImage2 != null) {
                backgroundImage2 = null;
            }

            if (helpImages != null) {
                helpImages = null;
            }


            if (planeFrames != null) {
                planeFrames = null;
            }

            if (bulletImages != null) {
                bulletImages = null;
            }

            if (backImage != null) {
                backImage = null;
            }

            if (backgroundImage != null) {
                backgroundImage = null;
            }

            if (characterImages != null) {
                characterImages = null;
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

            if (effectImages != null) {
                effectImages = null;
            }

            if (lifeIcon != null) {
                lifeIcon = null;
            }

            if (rideImage != null) {
                rideImage = null;
            }

            if (explosionImage != null) {
                explosionImage = null;
            }


            if (enemyFrames != null) {
                enemyFrames = null;
            }

            if (sa2Images != null) {
                sa2Images = null;
            }

            if (bossImages != null) {
                bossImages = null;
            }

            if (ammoImages != null) {
                ammoImages = null;
            }

            System.gc();
        }
        return false;
    }

    /**
     * Any failure, such as a missing resource, is logged with the path and gives null, so callers
     * must cope with null images instead of exceptions.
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
}
