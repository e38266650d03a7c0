/*
 * Drives one game screen by mode: paintScreen draws and tick updates whatever super.state selects,
 * from logo and menus through gameplay (state 3) to the system menu, shop, bag and other screens.
 * Both methods first honour overlays that take priority over the mode: a fade fill, a popup dialog
 * and a confirm box. tick services these before any state, and paintScreen draws them last so they
 * sit on top. Gameplay ticks run scripts, sprites and turns only once loading has finished and no
 * dialog, transition, send status or bonus banner is in the way. startGame rebuilds the world from
 * the static six-byte lightLevels (map id, scroll, hero position), using defaults when it is null
 * and clearing it afterwards.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable, but all per-frame work shown here goes through paintScreen and tick, which
 * switch on the same state values.
 */
public final class CookScreen extends GameCanvas implements Runnable {
    /**
     * Static hero shared by every screen and by startGame; startGame creates it once and later
     * only reinitialises or reloads it, so the instance survives restarts.
     */
    public static Hero gameData;
    private Image angleImage;
    public String[] gemInfoTexts;
    public String[] labels;
    /**
     * Reused as the sprite-loop counter in paintScreen and reset to 0 before each pass, so its
     * value between frames is the sprite count of the last gameplay paint.
     */
    public int listIndex = 0;
    public String heroTag;
    /**
     * Digit string read by tick once the bonus banner has shown long enough; it needs at least 11
     * characters, or charAt throws.
     */
    public String bonusCode;
    public int bonusCount;
    public boolean hasExtra = false;
    public Monster leftMenu;
    public Monster currentLevel;
    public String[] itemNames;
    /**
     * Six bytes read by startGame: index 0 is the map id passed to MapView.loadMap, 1 and 2 are
     * the scroll position, and 3 to 5 go to gameData.setPosition. startGame nulls it after use, so
     * a non-null value replaces its defaults for one start only.
     */
    public static byte[] lightLevels;
    public boolean dialogOpen;
    public boolean canSend;
    public boolean isPaused;
    public int dialogMode = 0;
    public String[] descLines;
    public int dialogX;
    public int dialogY;
    public int dialogHeight;
    public int dialogButton;
    public Image headImage;
    public Image wordImage;
    public Image rectImage;
    public boolean gridFocus = true;
    public int scrollRow;
    public Image bgImage2;
    private int boxWidth;
    private int boxHeight;
    /**
     * When true, tick calls only updateDialog each frame and paintScreen draws the dialog over any
     * state.
     */
    private boolean dialogShown = false;
    private boolean confirmVisible = false;
    public int frame = 0;
    public int optionIndex;
    private Image arrowImage;
    public int cursorFrame = 0;
    private Image deadImage;
    public int maxLevel;
    public int animStep;
    public int animTick;
    private int dragStartX;
    private int bannerTimer;
    private Vector messageQueue = new Vector<>();
    private boolean initialized = true;
    public boolean isSendDone = false;
    public int cursorX = 0;
    public int animFrame2 = 0;
    public boolean dialogActive;
    public Image dialogBox;
    public int dialogY2;
    public String[] dialogLines2;
    public int scriptIndex = -1;
    public boolean blsActive = false;
    public NpcSprite activeActor;
    private String extraCode;
    /**
     * While true, the screen is filled with colour extraCount after the state is drawn; bagMode
     * counts the ticks until the fade ends.
     */
    public boolean fadingOut = false;
    public int bagMode = 0;
    public int extraCount;
    public boolean dead;
    public int accumulator;
    public boolean active = true;
    private int menuIndex;
    private boolean actionMenuOpen;
    private boolean isCancelled = false;
    /**
     * When true, tick calls only updateClosing, the gameplay HUD is hidden, and drawConfirm is
     * painted last, over everything.
     */
    public boolean confirmPending = false;
    private int actionCode = 0;

    public final void paintScreen(Graphics g) {
        Sprite sprite;
        switch (super.state) {

            default:
                break;

            case 0:
                super.drawLogo(g);
                break;

            case 1:
                g.drawImage(splashImage, 0, 0, 0);
                break;

            case 2:
                super.drawMenu(g);
                break;

            // Gameplay

            case 3:
                if (blsActive) {
                    g.setGrayScale(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setGrayScale(255);
                    if (heroTag != null) {
                        g.drawString(heroTag, 120, 148, Graphics.HCENTER | Graphics.BASELINE);
                    }
                    if (extraCode != null)
                        g.drawString(extraCode, 120, 172, Graphics.HCENTER | Graphics.BASELINE);
                }
                else if (dead) {
                    g.setGrayScale(0);
                    g.fillRect(0, 0, 240, 320);
                    drawIntro(g);
                } else {
                    // 地图绘制

                    MapView.drawMap(g);
                    // The loop walks GameCanvas.sprites in vector order, so a later element is
                    // drawn over an earlier one.
                    listIndex = 0;

                    // 精灵绘制

                    while (listIndex < GameCanvas.sprites.size()) {
                        sprite = (Sprite) GameCanvas.sprites.elementAt(listIndex);
                        sprite.draw(g);
                        // Only sprites whose busy value is 0 or 2 also get MapView.drawNeighbors
                        // drawn after them.
                        if (sprite.busy == 0 || sprite.busy == 2)
                            MapView.drawNeighbors(g, sprite);
                        listIndex++;
                    }

                    // HUD 绘制

                    if (!confirmPending) {
                        // Skipped while a confirm box is pending, because drawConfirm covers the
                        // frame at the end of paintScreen.
                        drawHud(g);
                        drawHint(g);
                    }

                    // 只显示英雄周围 135x135 的区域，其余涂黑

                    int clipX, clipY;
                    // On map 31 the 135x135 window is placed 60 px left of and 81 px above the
                    // hero, in screen coordinates. Example: pixelX 200 with scrollX 80 gives clipX
                    // 60, so columns 0 to 59 and 195 to 239 are blackened by the four fills.
                    if (MapView.mapId == 31 && MapView.heroImage != null) {
                        clipX = gameData.pixelX - 60 - MapView.scrollX;
                        clipY = gameData.pixelY - 81 - MapView.scrollY;
                        g.setGrayScale(0);
                        g.setClip(0, 0, 240, 320);
                        g.fillRect(0, 0, 240, clipY);
                        g.fillRect(0, 0, clipX, 320);
                        g.fillRect(clipX + 135, 0,
                                240 - (clipX + 135), 320);
                        g.fillRect(0, clipY + 135,
                                240, 320 - (clipY + 135));
                        // The clip is narrowed to the window, so only a 135-pixel-wide slice of
                        // heroImage shows; drawing at clipX - 135 shows the slice next to it
                        // instead.
                        g.setClip(clipX, clipY, 135, 135);
                        if (MapView.mapLoaded)
                            g.drawImage(MapView.heroImage, clipX, clipY, 0);
                        else
                            g.drawImage(MapView.heroImage, clipX - 135, clipY, 0);
                        // pendingMove is post-incremented, so it reads 0, 1, 2 and the slice flips
                        // on every third gameplay frame, then the count restarts.
                        if (MapView.pendingMove++ >= 2) {
                            MapView.mapLoaded = !MapView.mapLoaded;
                            MapView.pendingMove = 0;
                        }
                    }

                    gameData.drawOverlay(g);

                }

                // Tutorial text lines are drawn 18 px apart, starting at the top edge, beside the
                // head image.
                if (gameData.tutorialMode) {
                    if (gameData.dialogLines != null) {
                        g.drawImage(dialogBox, 0, 0, 0);
                        g.drawImage(headImage, 0, 0, 0);
                        g.setColor(200, 30, 0);
                        for (int i = 0; i < gameData.dialogLines.length; i++) {
                            g.drawString(gameData.dialogLines[i], 33, i * 18, 0);
                        }
                    }
                    // This clip remains in effect for what follows unless tutorial steps 9 to 11
                    // replace it below.
                    g.setClip(112, 152, 16, 16);
                    if (gameData.tutorialStep == 9 || gameData.tutorialStep == 10 || gameData.tutorialStep == 11) {
                        int n2 = 0;
                        // The guide image alternates between y 275 when blinkOn is set and y 280
                        // otherwise, in a 16x16 clip at x 210.
                        g.setClip(210, 285 - (gameData.blinkOn ? 10 : 5), 16, 16);
                        g.drawImage(gameData.guideImage, 210, 285 - (gameData.blinkOn ? 10 : 5), 0);
                    }
                }
                // 对话，菜单，操作菜单

                if (dialogActive) {
                    drawDialog2(g);
                }
                // The loading bar is drawn over the map until super.loaded is set; tick runs
                // continueLoading during that time.
                if (!super.loaded) super.drawLoadingBar(g);
                if (actionMenuOpen) drawActionMenu(g);
                if (isCancelled) {
                    drawOptionsOverlay(g);
                }
                if (isSendDone) drawSendStatus(g);

                if (GameCanvas.debug) {
                    g.setClip(0, 0, 240, 320);
                    g.setGrayScale(255);
                    // Shifting scroll values right by 4 divides them by 16, so the debug line
                    // shows the scroll in 16-pixel units beside the hero tile, the first NpcSprite
                    // state and the map id.
                    g.drawString((MapView.scrollX >> 4) + ":" + (MapView.scrollY >> 4)
                            + ":" + gameData.getTileX() + ":" + gameData.getTileY()
                            + ":" + NpcSprite.states[0] + ":" + MapView.mapId
                            , 0, 20, 0);
                }
                break;

            case 4:
                super.drawSystemMenu(g);
                drawFrame(g, 0, 0, 240, 320);
                if (super.saving) {
                    int x = 0;
                    int y = 0;
                    // The save popup is an 80x30 box at (80,145); its text is centred at x 120, so
                    // it stays inside the box.
                    g.setClip(x + 80, y + 145, 80, 30);
                    g.drawImage(super.backgroundImage, x, y, 0);
                    drawFrame(g, x + 80, y + 145, 80, 30);
                    g.setColor(0, 0, 0);
                    if (super.saveDone) {
                        g.drawString("保存成功!", x + 120, y + 165, Graphics.HCENTER | Graphics.BASELINE);
                    } else {
                        g.drawString("正在保存!", x + 120, y + 165, Graphics.HCENTER | Graphics.BASELINE);
                    }
                } else if (dialogOpen) {
                    g.setColor(13804371);
                    g.fillRect(dialogX, dialogY, 240, dialogHeight);
                    drawFrame(g, dialogX, dialogY, 240, dialogHeight);
                    g.setGrayScale(0);
                    // Mode 0 draws a list with a cursor and soft keys, mode 1 draws text only, and
                    // mode 2 draws the send result.
                    if (dialogMode == 0) {
                        for (int i = 0; i < descLines.length; i++) {
                            g.drawString(descLines[i], dialogX + 35, dialogY + i * 20 + 10, 0);
                        }
                        // The cursor moves 40 px per dialogButton step, which is two 20 px text
                        // rows; with dialogButton 1 it sits at dialogY + 53.
                        g.drawImage(bgImage2, dialogX + 12, dialogY + 13 + 20 * (dialogButton << 1), 0);
                        GameCanvas.drawSoftKeys(g, super.softKeys, (Image) null);
                    } else if (dialogMode == 1) {
                        for (int i = 0; i < descLines.length; i++) {
                            g.drawString(descLines[i], dialogX + 12, dialogY + i * 20 + 10, 0);
                        }
                    } else if (dialogMode == 2) {
                        if (canSend) {
                            // The send result is centred half a dialog height above the bottom
                            // edge; a dialogHeight of 60 puts it at y 290.
                            g.drawString("发送成功", 120, 320 - (dialogHeight >> 1), Graphics.HCENTER | Graphics.BASELINE);
                        } else {
                            g.drawString("发送失败", 120, 320 - (dialogHeight >> 1), Graphics.HCENTER | Graphics.BASELINE);
                        }
                        GameCanvas.drawSoftKeys(g, super.softKeys, (Image) null);
                    }
                }
                break;

            case 5:
                super.drawShop(g);
                drawFrame(g, 0, 0, 240, 320);
                break;

            case 6:
                super.drawTavern(g);
                drawFrame(g, 0, 0, 240, 320);
                break;

            case 8:
                super.drawTreasure(g);
                break;

            case 9:
                drawEquipment(g);
                drawFrame(g, 0, 0, 240, 320);
                break;

            case 10:
                drawBag(g);
                break;

            case 11:
                drawOptions(g);
                break;

            case 12:
                drawTasks(g);
                break;

            case 14:
                drawRanking(g);
                break;

            case 15:
                drawPunchScreen(g);
                break;

            case 16:
                drawLevelSelect(g);
                break;

            case 17:
                drawCredits(g);
                break;

            case 18:
                drawItemGrid(g);
                break;

            case 20:
                drawRank(g);
                break;

            case 21:
                drawBonus(g);
                break;

            case 22:
                drawEnding(g);
                break;

            case 23:
                drawLoading(g);
                break;

            case 24:
                drawHelp(g);
                break;
        }
        // These overlays are drawn after every state in a fixed order: dialog, then fade fill,
        // then confirm box on top.
        if (dialogShown) drawDialog(g);
        if (fadingOut) {
            g.setColor(extraCount);
            g.setClip(0, 0, 240, 320);
            g.fillRect(0, 0, 240, 320);
        }
        if (confirmPending) drawConfirm(g);
    }

    public final void tick() {
        // The && means bagMode counts only while fading. Starting from 0 the test first passes on
        // the seventh tick, which ends the fade and skips all other updates for that tick; bagMode
        // is not reset here.
        if (fadingOut && bagMode++ > 5) {
            fadingOut = false;
            return;
        }

        // A popup dialog, then a pending confirm, each take the whole tick, so no state update
        // runs while either is up.
        if (dialogShown) {
            updateDialog();
            return;
        }

        if (confirmPending) {
            updateClosing();
            return;
        }

        switch (super.state) {

            case 0:
                super.updateLogo();
                return;

            case 1:
                super.updateSplash();
                return;

            case 2:
                super.updateMenu();
                return;

            case 3:
                // Until loading completes, each tick only advances the load; updateStory below may
                // still run if active is set.
                if (!super.loaded) {
                    super.continueLoading();
                } else {
                    if (actionMenuOpen) {
                        updateActionMenu();
                        return;
                    }
                    if (isCancelled) {
                        updateOptionsOverlay();
                        return;
                    }
                    // The banner is held for about 22 ticks, since bonusCount is post-incremented
                    // and must exceed 20. When hasExtra is set the screen stops running and the
                    // code is not parsed.
                    if (this.blsActive && this.heroTag != null && this.bonusCount++ > 20) {
                        if (this.hasExtra) {
                            this.setRunning(false);
                        }
                        this.blsActive = false;
                        this.heroTag = null;
                        this.extraCode = null;
                        if (this.bonusCode != null && !this.hasExtra) {
                            // 每两位数字解析为一个字节，最后一位单独解析
                            byte[] lightLevels = new byte[]{
                                    (byte) ((this.bonusCode.charAt(0) - 48) * 10 + (this.bonusCode.charAt(1) - 48)),
                                    (byte) ((this.bonusCode.charAt(2) - 48) * 10 + (this.bonusCode.charAt(3) - 48)),
                                    (byte) ((this.bonusCode.charAt(4) - 48) * 10 + (this.bonusCode.charAt(5) - 48)),
                                    (byte) ((this.bonusCode.charAt(6) - 48) * 10 + (this.bonusCode.charAt(7) - 48)),
                                    (byte) ((this.bonusCode.charAt(8) - 48) * 10 + (this.bonusCode.charAt(9) - 48)),
                                    (byte) (this.bonusCode.charAt(10) - 48)
                            };
                            // The parsed bytes go into the static field, so a later startGame that
                            // finds it non-null uses them instead of its defaults.
                            CookScreen.lightLevels = lightLevels;
                            this.applyCode();
                        }
                        super.loadProgress = 0;
                        this.bonusCode = null;
                    }

                    // Only one branch runs per tick, in priority order: dialog, transition, send
                    // status, then normal gameplay.
                    if (this.dialogActive) {
                        this.advanceDialog();
                    } else if (this.dead) {
                        this.advanceTransition();
                    } else if (this.isSendDone) {
                        this.updateSendState();
                    } else if (!this.blsActive || this.heroTag == null) {
                        this.runScript();
                        super.updateFrame();
                        // Each sprite is reset before it ticks, in vector order.
                        for (int i = 0; i < GameCanvas.sprites.size(); i++) {
                            Sprite sprite = (Sprite) GameCanvas.sprites.elementAt(i);
                            sprite.reset();
                            sprite.tick();
                        }
                        // A monster handed over in leftMenu sets the label once, shown as its name
                        // plus level + 1 (level 0 reads "(1级)"). It then moves to currentLevel and
                        // leftMenu is cleared, so the label is not rebuilt every frame.
                        if (this.leftMenu != null) {
                            this.setLevelName(Monster.nameTable[this.leftMenu.level] + "(" + (this.leftMenu.level + 1) + "级)");
                            this.currentLevel = this.leftMenu;
                            this.leftMenu = null;
                        }
                        this.advanceTurn();
                        this.updateBoard();
                    }
                }
                // updateStory runs on every gameplay tick while active is set, even during loading
                // or when an earlier branch consumed the tick. startGame decides active per map.
                if (this.active) this.updateStory();
                return;

            case 4:
                this.handleInput();
                return;

            case 5:
                super.updateShop();
                return;

            case 6:
                super.updateTavern();
                return;

            case 8:
                super.updateTreasure();
                break;

            case 9:
                this.unloadEquipment();
                break;

            case 10:
                this.updateEquipment();
                break;

            case 11:
                this.handleInventoryInput();
                return;

            case 12:
                this.updateHelp();
                return;

            case 14:
                this.handleSynthesisInput();
                break;

            case 15:
                this.handlePunchInput();
                break;

            case 16:
                this.handleSocketInput();
                break;

            case 17:
                this.handleReviveInput();
                break;

            case 18:
                this.updateItemGrid();
                break;

            case 20:
                this.updateRank();
                break;

            case 21:
                this.updateBonus();
                break;

            case 22:
                this.updateEnding();
                break;

            case 23:
                this.updateCookScreen();
                break;

            case 24:
                this.updateHelpScreen();
                return;
        }
    }

    private void drawTasks(final Graphics graphics) {
        graphics.drawImage(super.backgroundImage, 0, 0, 0);
        this.drawFrame(graphics, 0, 0, 240, 320);
        graphics.setColor(0, 0, 255);
        graphics.drawString("任务提示", 120, 20, Graphics.HCENTER | Graphics.BASELINE);
        graphics.setColor(0);
        for (int i = 0; i < this.itemNames.length; ++i) {
            // A leading '?' marks a task row: a 16x16 task icon is drawn 5 px above the text
            // baseline and the marker is dropped. Rows are 20 px apart from y 25, so an empty
            // string in itemNames would make charAt throw.
            if (this.itemNames[i].charAt(0) == '?') {
                graphics.setClip(7, 25 + i * 20 - 5, 16, 16);
                graphics.drawImage(NpcSprite.taskIcon, 7, 25 + i * 20 - 5, 0);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawString(this.itemNames[i].substring(1), 23, 25 + i * 20, 0);
            } else {
                graphics.drawString(this.itemNames[i], 7, 25 + i * 20, 0);
            }
        }
        GameCanvas.drawSoftKeys(graphics, super.softKeys, (Image) null);
    }

    private void updateHelp() {
        // Any of the three key codes leaves the task list for state 4. itemNames is dropped, so it
        // must be filled again before drawTasks runs.
        if (GameCanvas.isKeyPressed(262144) || GameCanvas.isKeyPressed(524288) || GameCanvas.isKeyPressed(32768)) {
            super.state = 4;
            this.itemNames = null;
            super.softKeys = null;
        }
    }

    public final void startGame() {
        // active is cleared first and set again only for qualifying maps below, so updateStory
        // stays off on excluded maps and during the tutorial.
        super.activeMenu = null;
        active = false;
        if (activeActor != null) activeActor.done = false;
        activeActor = null;
        dialogLines2 = null;
        blsActive = false;
        GameCanvas.sprites.removeAllElements();
        Monster.clearImageCache();
        Cell.clearCellCache();
        // loadProgress is raised in steps from 1 to 10 as the stages below complete.
        super.loadProgress = 1;
        // With keepState set, the hero and NPC states in memory are kept as they are.
        if (!super.keepState) {
            if (super.newGame) {
                // A new game allocates fresh NPC states and a fresh or reinitialised hero, then
                // clears the store.
                NpcSprite.states = new byte[NpcSprite.stateCount];
                if (gameData == null) gameData = new Hero();
                else gameData.initState();
                GameMIDlet.instance.store.clear();
            } else {
                // 加载部分

                if (gameData == null) gameData = new Hero();
                boolean hasSave = GameMIDlet.instance.store.hasRecord();
                if (hasSave) {
                    try {
                        // tutorialMode is cleared before loading, so the tutorial is off after a
                        // load unless the loaded data sets it again.
                        gameData.tutorialMode = false;
                        GameMIDlet.instance.store.load(gameData);
                    } catch (Exception e) {}
                } else {
                    NpcSprite.states = new byte[NpcSprite.stateCount];
                    gameData.initState();
                }
            }
        }
        super.loadProgress = 4;
        if (GameCanvas.debug) {
            gameData.tutorialMode = false;
        }
        // Defaults apply only when no code has left values in lightLevels. The tutorial gets its
        // own start, the guide images and the first hint lines. Debug gets the normal start plus
        // stats[16] = 6 and magic 6 unlocked and set.
        if (lightLevels == null) {
            if (gameData.tutorialMode) {
                lightLevels = new byte[]{8, 14, 0, 19, 8, 0};
                gameData.pointerImage = GameCanvas.loadImage("/special/point.png");
                gameData.guideImage = GameCanvas.loadImage("/special/pt.png");
                dialogBox = GameCanvas.loadImage("/hero/dia.png");
                headImage = GameCanvas.loadImage("/head/10.png");
                gameData.dialogLines
                        = new String[]{"'上北下南左西右东'", "是地图方向口诀!"};
            } else if (!GameCanvas.debug) {
                lightLevels = new byte[]{33, 0, 0, 5, 9, 0};
            } else {
                lightLevels = new byte[]{33, 0, 0, 5, 9, 0};
                gameData.stats[16] = 6;
                Hero.magicUnlocked[6] = true;
                gameData.setMagic(6);
            }
        }
        super.loadProgress = 5;
        gameData.setPosition(lightLevels[3], lightLevels[4], lightLevels[5]);
        super.loadProgress = 6;
        // The sprite list was emptied above, so at this point the hero is element 0 and is drawn
        // before the other sprites.
        GameCanvas.sprites.addElement(gameData);
        super.loadProgress = 7;

        super.loadProgress = 9;
        MapView.loadMap(lightLevels[0]);
        if (lightLevels != null) MapView.setScrollPosition(lightLevels[1], lightLevels[2]);

        super.loadProgress = 10;
        scriptIndex = -1;
        // Maps with an id below 3 or above 30, and maps 13, 18 to 22 and 26, get neither an
        // accumulator nor active. Other maps get accumulator = random(5, 10) and active = true
        // unless the tutorial is on.
        if (lightLevels[0] < 3
                || lightLevels[0] > 30
                || lightLevels[0] == 13
                || lightLevels[0] == 18
                || lightLevels[0] == 19
                || lightLevels[0] == 20
                || lightLevels[0] == 21
                || lightLevels[0] == 22
                || lightLevels[0] == 26) {

        } else {
            accumulator = GameCanvas.random(5, 10);
            if (!gameData.tutorialMode) active = true;
        }
        // Cleared so that the next startGame uses defaults again unless new values are set; queued
        // messages from the previous level are dropped as well.
        lightLevels = null;
        messageQueue.removeAllElements();
        super.loadingLevel = false;
        initLevel();
    }
}
