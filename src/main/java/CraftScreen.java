import com.nokia.mid.ui.DirectGraphics;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen driven by the inherited state number: paintScreen and updateFrame each switch on it.
 * The dialog box, the flash and the help overlay are handled outside that switch, so they apply in
 * every state.
 */
public final class CraftScreen
extends BaseScreen
implements Runnable {
    /**
     * The hero is shared across screens. It is created by startGame when missing and reset there
     * for a new game.
     */
    public static Hero gameState;
    private Image backgroundImage = BaseScreen.loadImage("/0.png");
    private Image background;
    public int mapIndex = 0;
    public String chapterCode;
    public String codeInput;
    public int messageTimer;
    public boolean holdFlag = false;
    public Enemy pendingLevel;
    public Enemy actor;
    public String[] infoLines;
    /**
     * A six-byte spawn record of map, view x, view y, hero x, hero y and direction. startGame
     * consumes it and then clears it.
     */
    public static byte[] keyBytes;
    public static byte[] configBytes;
    public int clearFlag;
    public boolean popupVisible;
    public boolean purchaseOk;
    public boolean hasOverlay;
    public int popupMode = 0;
    public String[] dialogLines;
    public int mode;
    public int dialogY;
    public int dialogHeight;
    public int cellCount;
    public Image bgImage;
    public Image wordImage;
    public Image countDigitImage;
    public Image frameImage;
    public Image silverIcon;
    public DirectGraphics directGraphics;
    public Image slotImage;
    public Image selectImage;
    public boolean detailMode = true;
    public int craftCursor = 0;
    public int cursor = 0;
    public int itemCount;
    public int scrollRow;
    public int rowCount;
    /**
     * Six x,y pairs forming a 3-by-2 grid with a 20-pixel pitch, starting at (5,5).
     */
    public int[] buttonRects = new int[]{5, 5, 25, 5, 45, 5, 5, 25, 25, 25, 45, 25};
    public ClothEquipment[] equipList;
    public ClothEquipment selectedItem;
    public byte[] enabledIds = new byte[]{0, 1, 2, 3, 7, 9, 10, 11, 12, 13};
    public byte[] slotIcons = new byte[]{0, 1, 7, 9, 2, 9, 3, 5, 4, 11};
    public Image[] dialogButtons;
    public Image arrowImage;
    private String dialogText;
    private int boxWidth;
    private int boxHeight;
    private boolean dialogVisible = false;
    private int chainFlag;
    public boolean confirmSell = false;
    public Item[] items;
    public int insertIndex = 0;
    public int boardX;
    public int boardY;
    public String itemName;
    public String itemCost;
    public String[] itemDescLines;
    public boolean dropPending = false;
    private Item selectedItem2;
    private Item[] craftInputs;
    private Image selectButtonImage;
    /**
     * Four x,y pairs forming a 2-by-2 grid with a 20-pixel pitch, starting at (84,5).
     */
    public byte[] slotPositions = new byte[]{84, 5, 104, 5, 84, 25, 104, 25};
    public int[] buttonPositions = new int[]{15, 30, 60, 30, 15, 50, 60, 50, 15, 70, 40, 92, 70, 92};
    public int buttonCursor = 0;
    public boolean forceRedraw = false;
    public Image highlightImage;
    public int lastKey = 0;
    private Image deadImage;
    public int frameCounter;
    public int counter2;
    public int costIndex = 0;
    public String inputHint;
    public int gold;
    public Image starImage = BaseScreen.loadImage("/hero/star.png");
    public String titleText;
    private int confirmFlag;
    private String currentMessage;
    private int animStep;
    private Vector messageQueue = new Vector();
    private boolean active = true;
    public boolean autoSave = false;
    public boolean battleMode = false;
    public int bonusPoints = 0;
    public int errorFlag = 0;
    public int stepValue = 0;
    public String[] pageLines;
    public boolean inShop;
    public Image dialogImage;
    public int busy2;
    public String[] dialogLines2;
    public int targetIndex = -1;
    public String currentCommand;
    public boolean blsActive = false;
    public Actor currentActor;
    private int animTick = 0;
    private boolean busy = false;
    private String blsTag;
    public boolean flashing = false;
    public int dialogState = 0;
    public int counter;
    public boolean dead;
    public int countValue;
    public boolean musicOn = true;
    private Image dragImage;
    private Image selectActBImage;
    private int lastTick;
    private boolean actMenuOpen;
    private boolean saveRequested = false;
    private Image goldImage;
    public long flagBits;
    public String[] itemLabels = new String[]{"\u9632\u5fa1\u529b\u52a020", "\u52a0\u6ee1\u8840", "\u52a0\u6ee1\u4f53\u529b", "\u7b49\u7ea7\u52a01", "\u8840\u4e0a\u9650\u52a0100", "\u83b7\u5f971\u91d1", "\u653b\u51fb\u529b\u52a020", "\u77ff\u77f3\u7c7b", "\u6750\u6599\u7c7b", "\u88c5\u5907\u7c7b", "\u5377\u8f74\u7c7b", "\u5b9d\u77f3\u7c7b", "\u6062\u590d\u836f", "\u98df\u7269\u7c7b"};
    public String[] helpTexts = new String[]{"     \u9ad8\u7ea7\u602a\u7684\u653b\u51fb\u662f\u975e\u5e38\u5f3a\u52b2\u7684,\u5982\u679c\u4f60\u4e0d\u613f\u610f\u53bb\u8d2d\u4e70\u548c\u5408\u6210\u575a\u56fa\u7684\u76d4\u7532\u6216\u9632\u5177,\u7b80\u5355\u5347\u7ea7\u9632\u5fa1\u529b\u4e5f\u53ef\u4ee5\u4f7f\u4f60\u62b5\u5fa1\u5f3a\u52b2\u7684\u653b\u51fb\u3002", "     \u53d7\u5230\u602a\u7269\u653b\u51fb\u65f6\uff0c\u8840\u91cf\u5c06\u524a\u51cf\u5f88\u5feb\uff0c\u5982\u679c\u4e0d\u53ca\u65f6\u8865\u5145\uff0c\u4e3b\u4eba\u516c\u5c06\u6b7b\u4ea1\uff0c\u6b64\u9879\u529f\u80fd\u5c06\u4f7f\u4e3b\u4eba\u516c\u9a6c\u4e0a\u6062\u590d\u6ee1\u8840\u3002", "     \u4e3b\u4eba\u516c\u7684\u4f53\u529b\u662f\u6e38\u620f\u4e2d\u6700\u91cd\u8981\u7684\u90e8\u5206\uff0c\u8dd1\u6b65\uff0c\u6316\u77ff\uff0c\u91c7\u96c6\u7b49\u90fd\u4f1a\u6d88\u8017\u5927\u91cf\u7684\u4f53\u529b\uff0c\u5982\u679c\u4e0d\u53ca\u65f6\u8865\u5145\uff0c\u4e3b\u4eba\u516c\u6709\u53ef\u80fd\u9047\u5230\u66f4\u5927\u7684\u5a01\u80c1\u3002", "     \u82e6\u7ec3\u7ea7\u522b\u53ef\u80fd\u662fRPG\u6e38\u620f\u4e2d\u6bd4\u8f83\u65e0\u804a\u7684\u90e8\u5206\uff0c\u5982\u679c\u4f60\u65f6\u95f4\u7d27\u8feb\uff0c\u90a3\u4e48\u8fd9\u9879\u529f\u80fd\u80fd\u4f7f\u4f60\u8f7b\u677e\u5f97\u5230\u7b49\u7ea7\u52a01\u7684\u6548\u679c\u3002", "     \u4e3b\u89d2\u5728\u7b49\u7ea7\u76f8\u5bf9\u6bd4\u8f83\u4f4e\u65f6\u5019\u5f88\u5bb9\u6613\u53d7\u5230\u9ad8\u7ea7\u602a\u7269\u5f97\u653b\u51fb\u800c\u635f\u5931\u5927\u91cf\u5f97\u8840\u3002\u6b64\u529f\u80fd\u5f00\u53d1\u540e\uff0c\u53ef\u4ee5\u5c06\u4e3b\u89d2\u7684\u8840\u91cf\u4e0a\u9650\u589e\u52a0\u3002", "     \u91d1\u94b1\u662f\u6e38\u620f\u4e2d\u4e0d\u53ef\u7f3a\u5c11\u7684\u90e8\u5206\uff0c\u5982\u679c\u4f60\u89c9\u5f97\u6253\u602a\u8d5a\u94b1\u662f\u5f88\u8f9b\u82e6\u7684\u4e8b\u60c5\u3002\u8f7b\u677e\u83b7\u5f971\u4e2a\u91d1\u5e01\u6216\u8bb8\u5bf9\u6e38\u620f\u8fdb\u7a0b\u6709\u5f88\u5927\u7684\u63a8\u52a8\u3002", "     \u9ad8\u7ea7\u602a\u7269\u7684\u9632\u5fa1\u662f\u5f88\u5389\u5bb3\u7684\u3002\u5982\u679c\u4f60\u7684\u6b66\u5668\u7a7f\u4e0d\u900f\u90a3\u575a\u786c\u7684\u517d\u76ae\uff0c\u90a3\u4e48\u4f60\u7684\u751f\u547d\u5c06\u53d7\u5230\u6700\u4e25\u91cd\u7684\u5a01\u80c1\u3002\u3002"};
    public String[] detailLines;
    public String resultMessage;
    public boolean inDialog = false;
    public boolean quitting = false;
    private int replyCode = 0;
    public boolean confirmUse = false;
    public String[] introLines;
    public int delay = 200;
    public int depth;

    /**
     * errorFlag is 0 while waiting for a key, 2 once a request is under way, and 1 after a failed
     * send. At 2 no key is read, so a second request cannot start. Only the failure path moves it
     * back to 1, and a key then moves it to 0.
     */
    private void handleSendRequest() {
        if (this.errorFlag == 0) {
            if (BaseScreen.isKeyPressed(524288)) {
                this.battleMode = false;
                return;
            }
            if (BaseScreen.isKeyPressed(262144)) {
                // The request code is offset from 800, so bonusPoints 3 gives 803. It is kept in
                // replyCode and also copied to requestCode.
                this.replyCode = 800 + this.bonusPoints;
                this.errorFlag = 2;
                this.requestCode = this.replyCode;
                // the request is sent on a worker thread so the frame loop keeps running
                new Thread(){

                    // The synchronized modifier locks the anonymous thread object, not the screen.
                    // Both outcomes set returnState to 3, so the screen leaves the send dialog
                    // whether the send worked or not.
                    public final synchronized void run() {
                        boolean sent;
                        if (BaseScreen.debug) {
                            sent = true;
                        } else {
                            // In debug mode nothing is sent and the request counts as successful.
                            sent = GameMIDlet.instance.spriteSheet.send(CraftScreen.getResult(CraftScreen.this), true);
                        }
                        if (sent) {
                            CraftScreen.this.resultMessage = "\u53d1\u9001\u6210\u529f";
                            CraftScreen.refreshCraft(CraftScreen.this);
                        } else {
                            CraftScreen.this.resultMessage = "\u53d1\u9001\u5931\u8d25";
                            CraftScreen.this.errorFlag = 1;
                        }
                        CraftScreen.this.returnState = 3;
                    }
                }.start();
                return;
            }
        } else if (this.errorFlag == 1 && BaseScreen.isKeyPressed(524288)) {
            this.errorFlag = 0;
        }
    }

    /**
     * The screen's own run loop thread starts before the path finder. The instance is registered
     * between those two starts.
     */
    public CraftScreen() {
        this.initScreen();
        new Thread(this).start();
        BaseScreen.instance = this;
        this.pathFinder = new PathFinder();
        this.pathFinder.start();
        this.background = BaseScreen.loadImage("/angle.png");
    }

    public final void paintScreen(Graphics graphics) {
        switch (this.state) {
            case 0: {
                this.paintLogo(graphics);
                break;
            }
            case 2: {
                this.paintTitle(graphics);
                break;
            }
            case 3: {
                if (this.blsActive) {
                    graphics.setGrayScale(0);
                    graphics.fillRect(0, 0, 128, 160);
                    graphics.setGrayScale(255);
                    if (this.chapterCode != null) {
                        // Anchor 65 is HCENTER | BASELINE, so x 64 centres the text on the
                        // 128-pixel screen.
                        graphics.drawString(this.chapterCode, 64, 72, 65);
                    }
                    if (this.blsTag != null) {
                        graphics.drawString(this.blsTag, 64, 88, 65);
                    }
                } else if (this.dead) {
                    graphics.setGrayScale(0);
                    graphics.fillRect(0, 0, 128, 160);
                    this.drawFigure(graphics);
                } else {
                    Camera.drawMap(graphics);
                    // The overlay is drawn only for entities whose attackLock is 0 or 2. Each
                    // entity is drawn first, so its overlay lies on top of it.
                    for (this.mapIndex = 0; this.mapIndex < BaseScreen.entities.size(); ++this.mapIndex) {
                        Entity entity = (Entity)BaseScreen.entities.elementAt(this.mapIndex);
                        entity.draw(graphics);
                        if (entity.attackLock != 0 && entity.attackLock != 2) continue;
                        Camera.drawEntityOverlay(graphics, entity);
                    }
                    if (!this.inDialog) {
                        this.drawPopup(graphics);
                        this.drawHint(graphics);
                    }
                    // darkened map: only a 135x135 window around the hero stays visible
                    if (Camera.mapId == 31 && Camera.darkMask != null) {
                        // The window is 135 pixels square and starts 60 pixels left and 81 pixels
                        // above the hero's screen position. For a hero at screen x 64, maskX is 4.
                        int maskX = gameState.posX - 60 - Camera.offsetX;
                        int maskY = gameState.posY - 81 - Camera.offsetY;
                        graphics.setGrayScale(0);
                        // The clip is widened first so that all four dark strips can reach the
                        // screen edges.
                        graphics.setClip(0, 0, 128, 160);
                        graphics.fillRect(0, 0, 128, maskY);
                        graphics.fillRect(0, 0, maskX, 160);
                        // The right and bottom strips can get a width or height of zero or less
                        // when the window passes the screen edge; with maskX 4 the width is -11.
                        // MIDP then draws nothing for that strip.
                        graphics.fillRect(maskX + 135, 0, 128 - (maskX + 135), 160);
                        graphics.fillRect(0, maskY + 135, 128, 160 - (maskY + 135));
                        // darkMask holds two 135-wide frames side by side. The clip shows one
                        // frame, and shifting the image by -135 shows the other.
                        graphics.setClip(maskX, maskY, 135, 135);
                        if (Camera.maskFrame) {
                            graphics.drawImage(Camera.darkMask, maskX, maskY, 0);
                        } else {
                            graphics.drawImage(Camera.darkMask, maskX - 135, maskY, 0);
                        }
                        // The count runs per paint call, not per update. The frame swaps on every
                        // third paint.
                        if (Camera.maskTimer++ >= 2) {
                            Camera.maskFrame = !Camera.maskFrame;
                            Camera.maskTimer = 0;
                        }
                    }
                    gameState.drawHud(graphics);
                }
                if (gameState.tutorialMode) {
                    if (gameState.tutorialLines != null) {
                        graphics.drawImage(this.dialogImage, 0, 0, 0);
                        graphics.drawImage(this.bgImage, 0, 0, 0);
                        graphics.setColor(200, 30, 0);
                        for (int i = 0; i < gameState.tutorialLines.length; ++i) {
                            graphics.drawString(gameState.tutorialLines[i], 33, i * 15 + 5, 0);
                        }
                    }
                    graphics.setClip(56, 72, 16, 16);
                    if (gameState.tutorialStep == 9 || gameState.tutorialStep == 10 || gameState.tutorialStep == 11) {
                        // The pointer is drawn only for tutorial steps 9 to 11. Its top is y 115
                        // when raised and 120 otherwise.
                        graphics.setClip(98, 125 - (gameState.pointerRaised ? 10 : 5), 16, 16);
                        graphics.drawImage(gameState.pointerImage, 98, 125 - (gameState.pointerRaised ? 10 : 5), 0);
                    }
                }
                if (this.inShop) {
                    this.drawShop(graphics);
                }
                if (!this.loaded) {
                    this.paintLoading(graphics);
                }
                if (this.actMenuOpen) {
                    this.drawActMenu(graphics);
                }
                if (this.saveRequested) {
                    this.drawSaveDialog(graphics);
                }
                if (this.battleMode) {
                    this.drawSendDialog(graphics);
                }
                if (BaseScreen.debug) {
                    graphics.setClip(0, 0, 128, 160);
                    graphics.setGrayScale(255);
                    graphics.drawString(new StringBuffer().append(Camera.offsetX >> 4).append(":").append(Camera.offsetY >> 4).append(":")
                            .append(gameState.getTileX()).append(":").append(gameState.getTileY()).append(":").append(Actor.flags[0]).append(":")
                            .append(Camera.mapId).toString(), 0, 20, 0);
                }
                break;
            }
            case 1: {
                graphics.drawImage(this.splashImage, 0, 0, 0);
                break;
            }
            case 4: {
                this.paintGameMenu(graphics);
                this.drawFrame(graphics, 0, 0, 128, 160);
                if (this.saving) {
                    graphics.setClip(24, 65, 80, 30);
                    this.drawFrame(graphics, 24, 65, 80, 30);
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(29, 70, 70, 20);
                    graphics.setColor(0, 0, 0);
                    if (this.saved) {
                        graphics.drawString("\u4fdd\u5b58\u6210\u529f!", 64, 85, 65);
                        break;
                    }
                    graphics.drawString("\u6b63\u5728\u4fdd\u5b58!", 64, 85, 65);
                    break;
                }
                if (this.popupVisible) {
                    graphics.setGrayScale(255);
                    // mode serves as the popup's x. Text rows start 10 pixels into the box and are
                    // 15 pixels apart.
                    graphics.fillRect(this.mode, this.dialogY, 128, this.dialogHeight);
                    this.drawFrame(graphics, this.mode, this.dialogY, 128, this.dialogHeight);
                    graphics.setGrayScale(0);
                    if (this.popupMode == 0) {
                        for (int i = 0; i < this.dialogLines.length; ++i) {
                            graphics.drawString(this.dialogLines[i], this.mode + 35, this.dialogY + i * 15 + 10, 0);
                        }
                        // The arrow sits 3 pixels below the top of row cellCount.
                        graphics.drawImage(this.arrowImage, this.mode + 12, this.dialogY + 13 + 15 * this.cellCount, 0);
                        BaseScreen.drawSoftKeys(graphics, this.leftSoftKey, (Image)null);
                        break;
                    }
                    if (this.popupMode == 1) {
                        for (int i = 0; i < this.dialogLines.length; ++i) {
                            graphics.drawString(this.dialogLines[i], this.mode + 12, this.dialogY + i * 15 + 10, 0);
                        }
                        break;
                    }
                    // Only popup modes 0, 1 and 2 draw contents. Any other mode leaves only the
                    // frame.
                    if (this.popupMode != 2) break;
                    if (this.purchaseOk) {
                        // The y value is half of dialogHeight up from the screen bottom; a height
                        // of 40 gives y 140.
                        graphics.drawString("\u53d1\u9001\u6210\u529f", 64, 160 - (this.dialogHeight >> 1), 65);
                    } else {
                        graphics.drawString("\u53d1\u9001\u5931\u8d25", 64, 160 - (this.dialogHeight >> 1), 65);
                    }
                    BaseScreen.drawSoftKeys(graphics, this.leftSoftKey, (Image)null);
                    break;
                }
                break;
            }
            case 5: {
                this.paintHelpPage(graphics);
                this.drawFrame(graphics, 0, 0, 128, 160);
                break;
            }
            case 6: {
                this.paintAboutPage(graphics);
                this.drawFrame(graphics, 0, 0, 128, 160);
                break;
            }
            case 8: {
                this.paintOptions(graphics);
                break;
            }
            case 10: {
                this.drawBag(graphics);
                break;
            }
            case 11: {
                this.paintSlots(graphics);
                break;
            }
            case 14: {
                this.paintCraft(graphics);
                break;
            }
            case 9: {
                this.drawStatus(graphics);
                break;
            }
            case 15: {
                this.drawInventory(graphics);
                break;
            }
            case 16: {
                this.drawSlotScreen(graphics);
                break;
            }
            case 17: {
                this.drawReviveScreen(graphics);
                break;
            }
            case 12: {
                this.drawTaskDialog(graphics);
                break;
            }
            case 18: {
                this.drawSelection(graphics);
                break;
            }
            case 20: {
                this.drawPage(graphics);
                break;
            }
            case 21: {
                this.drawMessageBox(graphics);
                break;
            }
            case 22: {
                this.drawMenu(graphics);
                break;
            }
            case 23: {
                this.paintCraftPanel(graphics);
                break;
            }
            case 24: {
                this.paintIntro(graphics);
            }
        }
        if (this.dialogVisible) {
            this.drawDialog(graphics);
        }
        // The flash fill covers everything painted before it in this call except the help overlay.
        if (this.flashing) {
            graphics.setColor(this.counter);
            graphics.setClip(0, 0, 128, 160);
            graphics.fillRect(0, 0, 128, 160);
        }
        if (this.inDialog) {
            this.drawHelpOverlay(graphics);
        }
    }

    public final void updateFrame() {
        // The counter is only incremented here, never reset, so whoever starts a flash must reset
        // dialogState first. Starting from 0, six frames run normally during the flash, and the
        // seventh ends it and is used up.
        if (this.flashing && this.dialogState++ > 5) {
            this.flashing = false;
            return;
        }
        if (this.dialogVisible) {
            this.handleDialogInput();
            return;
        }
        if (this.inDialog) {
            this.tickTimeout();
            return;
        }
        switch (this.state) {
            case 0: {
                this.updateLogo();
                return;
            }
            case 1: {
                this.updateSplash();
                return;
            }
            case 2: {
                this.updateTitle();
                return;
            }
            case 3: {
                if (!this.loaded) {
                    this.updateLoading();
                } else {
                    if (this.actMenuOpen) {
                        this.updateActMenu();
                        return;
                    }
                    if (this.saveRequested) {
                        this.updateSaveDialog();
                        return;
                    }
                    // Short-circuiting means messageTimer only counts while a chapter title is
                    // shown. Starting from 0, the title closes on the 22nd update frame. The timer
                    // is not reset here.
                    if (this.blsActive && this.chapterCode != null && this.messageTimer++ > 20) {
                        // With holdFlag set, running stops and no jump to the code's location is
                        // made.
                        if (this.holdFlag) {
                            this.setRunning(false);
                        }
                        this.blsActive = false;
                        this.chapterCode = null;
                        this.blsTag = null;
                        if (this.codeInput != null && !this.holdFlag) {
                            // the code holds five two-digit values and one final digit
                            byte map = (byte)((this.codeInput.charAt(0) - 48) * 10 + (this.codeInput.charAt(1) - 48));
                            byte viewX = (byte)((this.codeInput.charAt(2) - 48) * 10 + (this.codeInput.charAt(3) - 48));
                            byte viewY = (byte)((this.codeInput.charAt(4) - 48) * 10 + (this.codeInput.charAt(5) - 48));
                            byte heroX = (byte)((this.codeInput.charAt(6) - 48) * 10 + (this.codeInput.charAt(7) - 48));
                            byte heroY = (byte)((this.codeInput.charAt(8) - 48) * 10 + (this.codeInput.charAt(9) - 48));
                            byte heroDir = (byte)(this.codeInput.charAt(10) - 48);
                            // This layout matches what startGame reads: [0] is the map, [1] and
                            // [2] the view, and [3] to [5] the hero's position and direction.
                            keyBytes = new byte[]{map, viewX, viewY, heroX, heroY, heroDir};
                            this.startLoading();
                        }
                        // loadStep and codeInput are reset even when holdFlag blocked the jump.
                        this.loadStep = 0;
                        this.codeInput = null;
                    }
                    if (this.inShop) {
                        this.updateShop();
                    } else if (this.dead) {
                        this.updateDeath();
                    } else if (this.battleMode) {
                        this.handleSendRequest();
                    } else if (!this.blsActive || this.chapterCode == null) {
                        this.updateControls();
                        this.updateScene();
                        // size() is read on every pass, so entities appended during an update are
                        // updated in the same frame.
                        for (int i = 0; i < BaseScreen.entities.size(); ++i) {
                            Entity entity = (Entity)BaseScreen.entities.elementAt(i);
                            entity.update();
                            entity.updateTick();
                        }
                        // The pending enemy is handed to actor once and then cleared. The level is
                        // shown plus one, so level 4 shows 5.
                        if (this.pendingLevel != null) {
                            this.showPopup(String.valueOf(new StringBuffer().append(Enemy.names[this.pendingLevel.level]).append("(").append(this.pendingLevel.level + 1).append("\u7ea7)")));
                            this.actor = this.pendingLevel;
                            this.pendingLevel = null;
                        }
                        this.updatePopup();
                        this.advanceMessage();
                    }
                }
                // This also runs while loading. It is skipped only on frames where the act menu or
                // the save dialog returned early. startGame decides musicOn, so it gates these
                // checks.
                if (!this.musicOn || BaseScreen.debug) break;
                this.checkEncounter();
                break;
            }
            case 4: {
                this.handleInput();
                break;
            }
            case 5: {
                this.updateHelpPage();
                break;
            }
            case 6: {
                this.updateAboutPage();
                break;
            }
            case 8: {
                this.updateOptions();
                break;
            }
            case 10: {
                this.handleBagInput();
                break;
            }
            case 11: {
                this.updateSlots();
                break;
            }
            case 14: {
                this.updateCraft();
                break;
            }
            case 9: {
                this.releaseImages();
                break;
            }
            case 15: {
                this.updateInventory();
                break;
            }
            case 16: {
                this.updateSlotScreen();
                break;
            }
            case 18: {
                this.updateSelection();
                break;
            }
            case 12: {
                this.dismissTask();
                break;
            }
            case 17: {
                this.updateReviveScreen();
                break;
            }
            case 20: {
                this.updatePage();
                break;
            }
            case 21: {
                this.updateMessageBox();
                break;
            }
            case 22: {
                this.updateMenu();
                break;
            }
            case 23: {
                this.updateCraftInput();
                break;
            }
            case 24: {
                this.updateIntro();
            }
        }
    }

    /**
     * infoLines must not be null and no line may be empty, because charAt(0) is read. Rows start
     * at y 20 and are 15 pixels apart.
     */
    private void drawTaskDialog(Graphics graphics) {
        BaseScreen.fillBackground(graphics, 0xFFFFFF);
        this.drawFrame(graphics, 0, 0, 128, 160);
        graphics.setColor(0, 0, 255);
        graphics.drawString("\u4efb\u52a1\u63d0\u793a", 64, 15, 65);
        graphics.setColor(0);
        for (int i = 0; i < this.infoLines.length; ++i) {
            // lines starting with '?' get the quest icon in front
            if (this.infoLines[i].charAt(0) == '?') {
                // The icon cell starts 5 pixels above the text row. The clip is restored before
                // the text is drawn.
                graphics.setClip(10, 20 + i * 15 - 5, 16, 16);
                graphics.drawImage(Actor.questIcon, 10, 20 + i * 15 - 5, 0);
                graphics.setClip(0, 0, 128, 160);
                graphics.drawString(this.infoLines[i].substring(1), 26, 20 + i * 15, 0);
                continue;
            }
            graphics.drawString(this.infoLines[i], 10, 20 + i * 15, 0);
        }
        BaseScreen.drawSoftKeys(graphics, this.leftSoftKey, (Image)null);
    }

    /**
     * Any of the three keys returns to state 4 and drops the lines. A later task dialog must set
     * infoLines again before entering state 12.
     */
    private void dismissTask() {
        if (BaseScreen.isKeyPressed(262144) || BaseScreen.isKeyPressed(524288) || BaseScreen.isKeyPressed(32768)) {
            this.state = 4;
            this.infoLines = null;
            this.leftSoftKey = null;
        }
    }

    /**
     * Rebuilds the world from keyBytes. It releases every entity, settles the hero and flags,
     * places the hero, loads the map and view, and then clears keyBytes. loadStep records how far
     * it has got.
     */
    public final void startGame() {
        this.pendingMessage = null;
        // musicOn is cleared up front, so only a qualifying map below turns it back on.
        this.musicOn = false;
        if (this.currentActor != null) {
            this.currentActor.active = false;
        }
        this.currentActor = null;
        this.dialogLines2 = null;
        this.blsActive = false;
        // Each entity's image is released before the entity is removed. Once the list is empty,
        // the hero added below is the first and only entity.
        while (BaseScreen.entities.size() > 0) {
            Entity entity = (Entity)BaseScreen.entities.elementAt(0);
            entity.releaseImage();
            BaseScreen.entities.removeElementAt(0);
        }
        this.loadStep = 1;
        // With keepState set, the current hero and flags are reused as they are.
        if (!this.keepState) {
            if (this.newGame) {
                // A fresh zero-filled array of flagCount entries.
                Actor.flags = new byte[Actor.flagCount];
                if (gameState == null) {
                    gameState = new Hero();
                } else {
                    gameState.resetState();
                }
                // Starting a new game also clears the level store.
                GameMIDlet.instance.level.clear();
            } else {
                if (gameState == null) {
                    gameState = new Hero();
                }
                boolean hasSave = GameMIDlet.instance.level.exists();
                if (hasSave) {
                    try {
                        // tutorialMode is cleared before loading, so it stays off unless load sets
                        // it. If load throws, the hero keeps whatever was read before the error.
                        gameState.tutorialMode = false;
                        GameMIDlet.instance.level.load(gameState);
                    }
                    catch (Exception exception) {
                        // load errors are ignored
                    }
                } else {
                    Actor.flags = new byte[Actor.flagCount];
                    gameState.resetState();
                }
            }
        }
        this.loadStep = 4;
        if (BaseScreen.debug) {
            gameState.tutorialMode = false;
        }
        // A null keyBytes means no jump was requested. A default spawn is then picked: the
        // tutorial starts on map 8 with view (14,2) and the hero at (19,8).
        if (keyBytes == null) {
            if (gameState.tutorialMode) {
                keyBytes = new byte[]{8, 14, 2, 19, 8, 0};
                gameState.markerImage = BaseScreen.loadImage("/special/point.png");
                gameState.pointerImage = BaseScreen.loadImage("/special/pt.png");
                this.dialogImage = BaseScreen.loadImage("/hero/dia.png");
                this.bgImage = BaseScreen.loadImage("/head/10.png");
                gameState.tutorialLines = new String[]{"\u4e0a\u5317\u4e0b\u5357\u5de6\u897f\u53f3\u4e1c", "\u662f\u5730\u56fe\u65b9\u5411\u53e3\u8bc0!"};
            } else if (!BaseScreen.debug) {
                keyBytes = new byte[]{33, 0, 0, 5, 9, 0};
            } else {
                Actor.flags = new byte[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
                keyBytes = new byte[]{0, 0, 0, 5, 9, 0};
            }
        }
        this.loadStep = 5;
        gameState.setPosition(keyBytes[3], keyBytes[4], keyBytes[5]);
        this.loadStep = 6;
        BaseScreen.entities.addElement(gameState);
        this.loadStep = 7;
        this.loadStep = 9;
        Camera.loadMap(keyBytes[0]);
        if (keyBytes != null) {
            Camera.setView(keyBytes[1], keyBytes[2]);
        }
        this.loadStep = 10;
        this.targetIndex = -1;
        // Only maps 3 to 30, minus 13, 18 to 22 and 26, get a countValue from BaseScreen.random(5,
        // 10). Outside the tutorial they also switch musicOn back on.
        if (keyBytes[0] >= 3 && keyBytes[0] <= 30 && keyBytes[0] != 13 && keyBytes[0] != 18 && keyBytes[0] != 19 && keyBytes[0] != 20 && keyBytes[0] != 21 && keyBytes[0] != 22 && keyBytes[0] != 26) {
            this.countValue = BaseScreen.random(5, 10);
            if (!gameState.tutorialMode) {
                this.musicOn = true;
            }
        }
        // keyBytes is cleared, so the next call falls back to a default spawn unless a new record
        // is set.
        keyBytes = null;
        this.messageQueue.removeAllElements();
        this.resetPending = false;
        this.setupStage();
    }
}
