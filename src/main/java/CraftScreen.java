/*
 * Drives every mode of the game screen: paintScreen and updateFrame both switch on the inherited
 * screenState, so the world map, pause menu, status, equipment, bag, crafting, socketing, hole
 * punching, cooking, roasting, shop, revive, purchase and intro screens each get a painter and an
 * input handler over shared fields. The grid screens reuse cursor, scrollRow, rowCount, itemCount
 * and items. Each loads its images on entry and nulls them on exit before System.gc. Story flow is
 * a list of string commands in dialogLines2. runNextCommand executes them one per call, startGame
 * loads the map named by keyBytes, and setupStage fills the list. Purchase requests run on worker
 * threads that call applyMenuAction through refreshCraft and then set subState 3.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Inherits screenState, subState, key polling, soft-key images and the shared actors list from
 * BaseScreen. The constructor hands this instance to a new Thread, so its run method executes on a
 * thread of its own, beside the worker threads started for loading and sending.
 */
public final class CraftScreen
extends BaseScreen
implements Runnable {
    /**
     * Static hero shared by every mode and by the worker threads. startGame creates or resets it,
     * the grid screens read and change its inventory arrays, and applyMenuAction changes its stats
     * from a sending thread.
     */
    public static Hero gameState;
    /**
     * Drawn centred at (64,145) under the grids of the equipment, weapon-craft, socket and cooking
     * screens.
     */
    private Image backgroundImage = BaseScreen.loadImage("/0.png");
    private Image cornerImage;
    /**
     * Doubles as the loop index while paintScreen draws the actor list, so after a world paint it
     * holds the actor count.
     */
    public int mapIndex = 0;
    /**
     * Three characters cut from a BLS command. While it is non-null and blsActive is set, the
     * world paint shows it on black, and the world update pauses the script until messageTimer
     * passes 20.
     */
    public String chapterCode;
    /**
     * The digits that follow a BLS tag. When the chapter card times out and holdFlag is false,
     * they are parsed into keyBytes and a new map is loaded.
     */
    public String codeInput;
    public int messageTimer;
    /**
     * Set by a BLS command exactly seven characters long. When the chapter card times out with
     * this set, the game quits to the title instead of loading a map.
     */
    public boolean holdFlag = false;
    /**
     * Target announced on the next world update. Its name and 1-based level go to the popup, it
     * moves to actor, and this field is cleared.
     */
    public Enemy nearestTarget;
    /**
     * Has two roles: the highlighted row of the purchase list, and the case key that
     * applyMenuAction switches on. The send paths copy replyCode into it first. So 20 and 21
     * select the revive cases and 800 to 803 select the map jumps.
     */
    public int selection;
    public String text;
    public int listCount;
    public int posX;
    public int posY;
    private boolean ready;
    public int actTimer;
    private Image extraImage;
    public int counter1;
    private Image panelImage;
    public int hitCount;
    private int maxCategories;
    private int raiseVal;
    public int tradeIndex = -1;
    public int X1 = 0;
    private Image loadingImage;
    public Enemy actor;
    /**
     * Lines of the task dialog in state 12. The pause menu's task entry builds them with
     * buildTaskList, and dismissTask clears them.
     */
    public String[] infoLines;
    /**
     * Destination for the next startGame, in this order: map id, camera tile x and y, hero tile x
     * and y, hero direction. startGame reads it and then nulls it. When it is null, startGame
     * picks a default destination.
     */
    public static byte[] keyBytes;
    /**
     * Snapshot of the current map, camera tile, hero tile and direction, taken just before the
     * skull item loads map 0x21.
     */
    public static byte[] configBytes;
    /**
     * Counts updates after a save finishes. updateMenu hides the notice once the count passes 10.
     */
    public int saveNoticeTimer;
    public boolean smsDialogOpen;
    public boolean smsSucceeded;
    public boolean smsSending;
    /**
     * Progress of the purchase dialog in state 4. Step 0 shows the two options, 1 shows the
     * sending text and 2 shows the result. The sending thread sets it to 2.
     */
    public int smsStep = 0;
    public String[] smsLines;
    /**
     * Left edge of the purchase dialog. updateMenu sets it to 0, so the dialog spans the full 128
     * px width.
     */
    public int mode;
    public int dialogY;
    public int dialogHeight;
    /**
     * Option chosen in the purchase dialog, 0 or 1. Option 0 sends code 10 once and then saves.
     * Option 1 sends codes 11 to 13 and, once all three have gone, sets reserved[0]. The arrow is
     * drawn 15 px lower for option 1.
     */
    public int cellCount;
    public Image bgImage;
    public Image wordImage;
    public Image countDigitImage;
    public Image frameImage;
    public Image silverIcon;
    /**
     * Nokia DirectGraphics view of the current Graphics. It is refreshed on every drawFrame and
     * menu paint so that mirrored images can be drawn.
     */
    public DirectGraphics directGraphics;
    public Image slotImage;
    public Image selectImage;
    /**
     * Which half of a two-part screen has focus. On the equipment screen, true means the six worn
     * slots. On the weapon-craft, socket and cooking screens it means the input slots and the OK
     * button. On the hole-punch screen it means the open panel.
     */
    public boolean detailMode = true;
    /**
     * Focus index inside the part chosen by detailMode: worn slot 0 to 5, weapon input 0 to 3 with
     * 4 as OK, cooking input 0 to 2 with 3 as OK, punch panel entry 0 to 6, or socket 0 to
     * socketCount with socketCount as OK.
     */
    public int craftCursor = 0;
    /**
     * Grid cell under the highlight, from 0 to itemCount - 1. Grids are five cells wide, so the
     * cell's row is cursor / 5 and its column is cursor % 5.
     */
    public int cursor = 0;
    public int itemCount;
    /**
     * Index of the first of the three visible grid rows. Each input handler recomputes it from
     * cursor after moving.
     */
    public int scrollRow;
    public int rowCount;
    /**
     * x,y pairs for the six worn-equipment slots. Slot n uses entries 2n and 2n + 1, which gives
     * two rows of three at y 5 and y 25.
     */
    public int[] buttonRects = new int[]{5, 5, 25, 5, 45, 5, 5, 25, 25, 25, 45, 25};
    /**
     * Bag cells of the equipment and hole-punch screens, filled from gameState.sprites. Cells past
     * the copied entries stay null and draw as empty slots.
     */
    public ClothEquipment[] equipList;
    public ClothEquipment selectedItem;
    /**
     * Stat indices listed on the hole-punch screen when the focused equipment has a positive value
     * in them.
     */
    public byte[] enabledIds = new byte[]{0, 1, 2, 3, 7, 9, 10, 11, 12, 13};
    /**
     * Row in word.png holding the label for the stat at the same position in enabledIds.
     */
    public byte[] slotIcons = new byte[]{0, 1, 7, 9, 2, 9, 3, 5, 4, 11};
    /**
     * One image for a message box and two for a yes/no box. Its length is how the dialog code
     * tells the two kinds apart.
     */
    public Image[] dialogButtons;
    public Image arrowImage;
    private String dialogText;
    private int boxWidth;
    private int boxHeight;
    /**
     * While set, updateFrame sends all input to updateDialog, and paintScreen draws the box over
     * whatever mode is showing.
     */
    private boolean dialogVisible = false;
    /**
     * Highlighted button, 0 for the left one. updateDialog acts only on 0, and a script CH command
     * reads it after the box has closed.
     */
    private int dialogChoice;
    /**
     * When set, confirming the next dialog on its first button opens the roasting list through
     * initSelection.
     */
    public boolean confirmSell = false;
    /**
     * Cells of the current item grid. Each grid screen rebuilds the array on entry, and most null
     * it on exit.
     */
    public Item[] items;
    /**
     * Next free cell for addSlot. loadSlots resets it to 0 before filling the bag.
     */
    public int insertIndex = 0;
    /**
     * type and itemId of the item paintItem drew last. Painters draw the focused item last, so
     * updateDescription and updateSlots use these as the focused item's type and id.
     */
    public int boardX;
    public int boardY;
    /**
     * Name, price text and wrapped description of the focused item, refreshed by updateDescription
     * during paints. The buy and sell confirmations parse itemCost as an integer.
     */
    public String itemName;
    public String itemCost;
    public String[] itemDescLines;
    /**
     * Tells the bag screen's yes/no confirmation whether to drop the item (true) or eat it
     * (false).
     */
    public boolean dropPending = false;
    /**
     * Focused item on the weapon-craft, socket, cooking, shop and catalog screens: either an input
     * slot or the grid cell under the cursor.
     */
    private Item selectedItem2;
    /**
     * Input slots: four on the weapon-craft screen, three for cooking, and one per hole of the
     * chosen equipment on the socket screen.
     */
    private Item[] craftInputs;
    private Image selectButtonImage;
    /**
     * x,y pairs of up to four input slots: (84,5), (104,5), (84,25) and (104,25).
     */
    public byte[] slotPositions = new byte[]{84, 5, 104, 5, 84, 25, 104, 25};
    /**
     * x,y pairs for the punch panel's seven entries: four hole counts, the scroll toggle at
     * (15,70), OK at (40,92) and back at (70,92). They match the images drawInventory places.
     */
    public int[] buttonPositions = new int[]{15, 30, 60, 30, 15, 50, 60, 50, 15, 70, 40, 92, 70, 92};
    /**
     * Chosen hole count minus one on the punch panel. inscribe receives it plus one.
     */
    public int buttonCursor = 0;
    /**
     * Whether the punch panel uses the scroll. Entry 4 toggles it, and it is passed to inscribe.
     */
    public boolean forceRedraw = false;
    public Image highlightImage;
    /**
     * Holes on the equipment chosen in the socket screen. It stays 0 until a piece is chosen, and
     * it sets the number of socket slots drawn.
     */
    public int socketCount = 0;
    private Image deadImage;
    /**
     * Counts updates between steps of counter2 on the revive screen.
     */
    public int frameCounter;
    /**
     * Animation step of the dead figure, used by the revive screen and by the dark scene of map
     * 33.
     */
    public int counter2;
    /**
     * Revive option, 0 or 1. The revive request sends 20 + costIndex.
     */
    public int costIndex = 0;
    /**
     * Popup text about the targeted monster, drawn above the hero while actor is alive. hintTimer
     * drops it on its sixth update.
     */
    public String inputHint;
    public int hintTimer;
    /**
     * Marker drawn at the targeted monster's upper right while the popup shows.
     */
    public Image starImage = BaseScreen.loadImage("/hero/star.png");
    /**
     * Centred toast text. updateToast clears it on its 21st update, counting in confirmFlag.
     */
    public String titleText;
    private int confirmFlag;
    /**
     * Queued message on show, drawn over the world together with a second fixed line.
     * advanceMessage feeds it from messageQueue.
     */
    private String currentMessage;
    /**
     * Counts how long the current queued message has been shown. active is true when the next
     * update may take a new message.
     */
    private int animStep;
    private Vector messageQueue = new Vector();
    private boolean active = true;
    /**
     * Set by drawHint only while a route-hint prompt is on screen. Any other paint of the hint
     * area clears it.
     */
    public boolean autoSave = false;
    /**
     * While set, the world update calls only handleSendRequest, and the world paint adds
     * drawResultDialog.
     */
    public boolean battleMode = false;
    /**
     * Route-hint offset, 0 to 3, chosen by drawHint from Actor.states[0]. handleSendRequest adds
     * it to 800 to form the request code.
     */
    public int bonusPoints = 0;
    /**
     * State of the route-hint dialog: 0 waits for a choice, 2 is sending, and 1 shows the failure
     * until key 524288 returns to the offer.
     */
    public int errorFlag = 0;
    /**
     * Index of the first of the two dialogue lines drawPage shows.
     */
    public int pageStart = 0;
    public String[] pageLines;
    /**
     * While set, a dialogue page covers the world. The world update only calls advancePage, so the
     * script and the actors pause.
     */
    public boolean inShop;
    public Image dialogImage;
    /**
     * Top of the dialogue box, so the box rests on the bottom edge of the 160 px screen.
     */
    public int portraitY;
    /**
     * Active script. Each entry is either a command or a line of speech, and runNextCommand runs
     * them in order.
     */
    public String[] dialogLines2;
    /**
     * Index of the last executed script entry, -1 before the first. SK, CH, CM and SE answers add
     * to it to skip entries.
     */
    public int scriptIndex = -1;
    public String currentCommand;
    /**
     * Blackens the world paint. When chapterCode is also set, it pauses the script until the
     * chapter card times out.
     */
    public boolean blsActive = false;
    /**
     * Actor that MO moves and that ADD counts for. When the script ends or a game starts, its done
     * flag is cleared.
     */
    public Actor focusTarget;
    /**
     * Number of script entries that a second-button answer to an SE question skips. It is one less
     * than the two digits in the command.
     */
    private int animTick = 0;
    /**
     * Set while an SE question is open. The next confirm applies the skip if needed and closes the
     * box.
     */
    private boolean busy = false;
    private String blsTag;
    /**
     * Full-screen colour flash drawn over every mode. dialogState counts its updates and counter
     * holds the colour.
     */
    public boolean flashing = false;
    public int dialogState = 0;
    public int counter;
    /**
     * Selects the dark scene of map 33. drawFigure replaces the world paint and tickFigure
     * replaces the world update until a CLP command clears it.
     */
    public boolean dead;
    /**
     * Cap on living enemies that spawnMonster keeps. It is set from randomInt(5, 10) when a listed
     * map loads.
     */
    public int countValue;
    /**
     * Enables spawnMonster on each world update. startGame clears it and turns it back on only for
     * the maps it lists, and clearMonsters turns it off.
     */
    public boolean musicOn = true;
    private Image dragImage;
    private Image selectActBImage;
    /**
     * Highlighted row of the act menu (0 to 2) or of the trade menu (0 to 1).
     */
    private int lastTick;
    /**
     * Act menu overlay on the world. While set, the world update routes keys to handleActMenuInput
     * and returns.
     */
    private boolean actMenuOpen;
    /**
     * Trade menu overlay. While set, the world update routes keys to handleTradeInput and returns.
     */
    private boolean saveRequested = false;
    private Image goldImage;
    /**
     * Task bits, set by TSA and cleared by TSC script commands. Bit i shows entry i of the task
     * list.
     */
    public long flagBits;
    /**
     * Labels of the purchase list. The first seven pair with helpTexts and with the direct effects
     * of applyMenuAction cases 0 to 6. The other seven open item catalogs.
     */
    public String[] itemLabels = new String[]{"\u9632\u5fa1\u529b\u52a020", "\u52a0\u6ee1\u8840", "\u52a0\u6ee1\u4f53\u529b", "\u7b49\u7ea7\u52a01", "\u8840\u4e0a\u9650\u52a0100", "\u83b7\u5f971\u91d1", "\u653b\u51fb\u529b\u52a020", "\u77ff\u77f3\u7c7b", "\u6750\u6599\u7c7b", "\u88c5\u5907\u7c7b", "\u5377\u8f74\u7c7b", "\u5b9d\u77f3\u7c7b", "\u6062\u590d\u836f", "\u98df\u7269\u7c7b"};
    /**
     * Explanations for the first seven purchase labels, wrapped to 120 px when one is chosen.
     */
    public String[] helpTexts = new String[]{"     \u9ad8\u7ea7\u602a\u7684\u653b\u51fb\u662f\u975e\u5e38\u5f3a\u52b2\u7684,\u5982\u679c\u4f60\u4e0d\u613f\u610f\u53bb\u8d2d\u4e70\u548c\u5408\u6210\u575a\u56fa\u7684\u76d4\u7532\u6216\u9632\u5177,\u7b80\u5355\u5347\u7ea7\u9632\u5fa1\u529b\u4e5f\u53ef\u4ee5\u4f7f\u4f60\u62b5\u5fa1\u5f3a\u52b2\u7684\u653b\u51fb\u3002", "     \u53d7\u5230\u602a\u7269\u653b\u51fb\u65f6\uff0c\u8840\u91cf\u5c06\u524a\u51cf\u5f88\u5feb\uff0c\u5982\u679c\u4e0d\u53ca\u65f6\u8865\u5145\uff0c\u4e3b\u4eba\u516c\u5c06\u6b7b\u4ea1\uff0c\u6b64\u9879\u529f\u80fd\u5c06\u4f7f\u4e3b\u4eba\u516c\u9a6c\u4e0a\u6062\u590d\u6ee1\u8840\u3002", "     \u4e3b\u4eba\u516c\u7684\u4f53\u529b\u662f\u6e38\u620f\u4e2d\u6700\u91cd\u8981\u7684\u90e8\u5206\uff0c\u8dd1\u6b65\uff0c\u6316\u77ff\uff0c\u91c7\u96c6\u7b49\u90fd\u4f1a\u6d88\u8017\u5927\u91cf\u7684\u4f53\u529b\uff0c\u5982\u679c\u4e0d\u53ca\u65f6\u8865\u5145\uff0c\u4e3b\u4eba\u516c\u6709\u53ef\u80fd\u9047\u5230\u66f4\u5927\u7684\u5a01\u80c1\u3002", "     \u82e6\u7ec3\u7ea7\u522b\u53ef\u80fd\u662fRPG\u6e38\u620f\u4e2d\u6bd4\u8f83\u65e0\u804a\u7684\u90e8\u5206\uff0c\u5982\u679c\u4f60\u65f6\u95f4\u7d27\u8feb\uff0c\u90a3\u4e48\u8fd9\u9879\u529f\u80fd\u80fd\u4f7f\u4f60\u8f7b\u677e\u5f97\u5230\u7b49\u7ea7\u52a01\u7684\u6548\u679c\u3002", "     \u4e3b\u89d2\u5728\u7b49\u7ea7\u76f8\u5bf9\u6bd4\u8f83\u4f4e\u65f6\u5019\u5f88\u5bb9\u6613\u53d7\u5230\u9ad8\u7ea7\u602a\u7269\u5f97\u653b\u51fb\u800c\u635f\u5931\u5927\u91cf\u5f97\u8840\u3002\u6b64\u529f\u80fd\u5f00\u53d1\u540e\uff0c\u53ef\u4ee5\u5c06\u4e3b\u89d2\u7684\u8840\u91cf\u4e0a\u9650\u589e\u52a0\u3002", "     \u91d1\u94b1\u662f\u6e38\u620f\u4e2d\u4e0d\u53ef\u7f3a\u5c11\u7684\u90e8\u5206\uff0c\u5982\u679c\u4f60\u89c9\u5f97\u6253\u602a\u8d5a\u94b1\u662f\u5f88\u8f9b\u82e6\u7684\u4e8b\u60c5\u3002\u8f7b\u677e\u83b7\u5f971\u4e2a\u91d1\u5e01\u6216\u8bb8\u5bf9\u6e38\u620f\u8fdb\u7a0b\u6709\u5f88\u5927\u7684\u63a8\u52a8\u3002", "     \u9ad8\u7ea7\u602a\u7269\u7684\u9632\u5fa1\u662f\u5f88\u5389\u5bb3\u7684\u3002\u5982\u679c\u4f60\u7684\u6b66\u5668\u7a7f\u4e0d\u900f\u90a3\u575a\u786c\u7684\u517d\u76ae\uff0c\u90a3\u4e48\u4f60\u7684\u751f\u547d\u5c06\u53d7\u5230\u6700\u4e25\u91cd\u7684\u5a01\u80c1\u3002\u3002"};
    public String[] detailLines;
    /**
     * Text shown after a send. The sending thread sets it before it sets subState 3.
     */
    public String resultMessage;
    /**
     * Scrolling story overlay. While set, updateFrame only calls tickTimeout.
     */
    public boolean inDialog = false;
    /**
     * On the purchase result screen, true returns to the item grid and false returns to the list.
     * The grid sets it on every update and the help page clears it.
     */
    public boolean quitting = false;
    /**
     * Code sent with the current request. getResult exposes it to the sending threads.
     */
    private int replyCode = 0;
    /**
     * When set, confirming the next dialog on its first button opens the cooking screen through
     * initBackpack.
     */
    public boolean confirmUse = false;
    /**
     * Wrapped intro text for state 24, drawn from y delay / 2.
     */
    public String[] introLines;
    /**
     * Falls by one per intro update, and the intro ends once it drops below depth. With depth -200
     * that takes about 400 updates.
     */
    public int delay = 200;
    public int depth;

    /**
     * Handles keys for the route-hint offer while battleMode is set. Key 524288 closes the offer.
     * Key 262144 builds request 800 + bonusPoints and sends it on a worker. On success,
     * applyMenuAction loads the matching map and clears battleMode. On failure, errorFlag 1 shows
     * the failure until key 524288 returns to the offer. While errorFlag is 2, no key has any
     * effect.
     */
    private void handleSendRequest() {
        if (this.errorFlag == 0) {
            if (BaseScreen.isKeyPressed(524288)) {
                this.battleMode = false;
                return;
            }
            if (BaseScreen.isKeyPressed(262144)) {
                // The request code is offset from 800, so bonusPoints 3 gives 803. It is kept in
                // replyCode and also copied to selection.
                this.replyCode = 800 + this.bonusPoints;
                // errorFlag 2 makes drawResultDialog show the sending text, and it stops this
                // method reacting to keys until the worker finishes.
                this.errorFlag = 2;
                this.selection = this.replyCode;
                // the request is sent on a worker thread so the frame loop keeps running
                new Thread(){

                    // The synchronized modifier locks the anonymous thread object, not the screen.
                    // Both outcomes set subState to 3, so the screen leaves the send dialog
                    // whether the send worked or not.
                    public final synchronized void run() {
                        boolean sent;
                        // In debug mode nothing is sent and the request counts as a success.
                        if (BaseScreen.debugMode) {
                            sent = true;
                        } else {
                            sent = GameMIDlet.instance.spriteSheet.sendSms(CraftScreen.getResult(CraftScreen.this), true);
                        }
                        if (sent) {
                            CraftScreen.this.resultMessage = "\u53d1\u9001\u6210\u529f";
                            // Runs applyMenuAction on this worker. With selection 800 to 803, that
                            // sets keyBytes, starts loading and clears battleMode.
                            CraftScreen.refreshCraft(CraftScreen.this);
                        } else {
                            CraftScreen.this.resultMessage = "\u53d1\u9001\u5931\u8d25";
                            // errorFlag 1 leaves battleMode on and switches the dialog to the
                            // failure text.
                            CraftScreen.this.errorFlag = 1;
                        }
                        CraftScreen.this.subState = 3;
                    }
                }.start();
                return;
            }
        } else if (this.errorFlag == 1 && BaseScreen.isKeyPressed(524288)) {
            // Returns to the offer after a failure.
            this.errorFlag = 0;
        }
    }

    /**
     * Sets up the inherited state, starts the screen's thread, registers this instance as
     * BaseScreen.screen and starts a PathFinder thread. The frame corner image is loaded last.
     */
    public CraftScreen() {
        this.initScreen();
        new Thread(this).start();
        BaseScreen.screen = this;
        this.pathFinder = new PathFinder();
        this.pathFinder.start();
        this.cornerImage = BaseScreen.loadImage("/angle.png");
    }

    /**
     * Draws the current mode, then layers the modal dialog, the colour flash and the story overlay
     * on top of it, whatever the mode. The world state draws in this order: map, actors, popups,
     * darkness mask, HUD, tutorial text, dialogue page, loading screen, act and trade menus,
     * result dialog, debug line. Later items cover earlier ones.
     */
    public final void paintScreen(Graphics graphics) {
        switch (this.screenState) {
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
                    // 128 x 160 is the full screen, used by every painter here.
                    graphics.fillRect(0, 0, 128, 160);
                    graphics.setGrayScale(255);
                    if (this.chapterCode != null) {
                        // Anchor 65 is HCENTER (1) plus BASELINE (64), so the text is centred on x
                        // 64.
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
                    // Actors are drawn in list order. Neighbours are drawn only after actors whose
                    // attackLock is 0 or 2.
                    for (this.mapIndex = 0; this.mapIndex < BaseScreen.actors.size(); ++this.mapIndex) {
                        Entity entity = (Entity)BaseScreen.actors.elementAt(this.mapIndex);
                        entity.draw(graphics);
                        if (entity.attackLock != 0 && entity.attackLock != 2) continue;
                        Camera.drawNeighbors(graphics, entity);
                    }
                    if (!this.inDialog) {
                        this.drawPopup(graphics);
                        this.drawHint(graphics);
                    }
                    // darkened map: only a 135x135 window around the hero stays visible
                    if (Camera.mapId == 31 && Camera.darkMask != null) {
                        // The lit window is 135 px square, 60 px left of and 81 px above the hero.
                        // With posX 100 and cameraX 0, its left edge is at 40. The four fills
                        // blacken the strips around it.
                        int maskX = gameState.posX - 60 - Camera.cameraX;
                        int maskY = gameState.posY - 81 - Camera.cameraY;
                        graphics.setGrayScale(0);
                        graphics.setClip(0, 0, 128, 160);
                        graphics.fillRect(0, 0, 128, maskY);
                        graphics.fillRect(0, 0, maskX, 160);
                        graphics.fillRect(maskX + 135, 0, 128 - (maskX + 135), 160);
                        graphics.fillRect(0, maskY + 135, 128, 160 - (maskY + 135));
                        graphics.setClip(maskX, maskY, 135, 135);
                        // The mask image holds two 135 px frames side by side. Drawing it 135 px
                        // further left shows the second frame through the clip.
                        if (Camera.maskFrame) {
                            graphics.drawImage(Camera.darkMask, maskX, maskY, 0);
                        } else {
                            graphics.drawImage(Camera.darkMask, maskX - 135, maskY, 0);
                        }
                        // maskTimer reaches 2 on every third paint, so the two frames alternate
                        // every three paints.
                        if (Camera.maskTimer++ >= 2) {
                            Camera.maskFrame = !Camera.maskFrame;
                            Camera.maskTimer = 0;
                        }
                    }
                    gameState.drawHud(graphics);
                }
                if (gameState.tutorial) {
                    if (gameState.dialogLines != null) {
                        graphics.drawImage(this.dialogImage, 0, 0, 0);
                        graphics.drawImage(this.bgImage, 0, 0, 0);
                        graphics.setColor(200, 30, 0);
                        for (int i = 0; i < gameState.dialogLines.length; ++i) {
                            graphics.drawString(gameState.dialogLines[i], 33, i * 15 + 5, 0);
                        }
                    }
                    graphics.setClip(56, 72, 16, 16);
                    // During tutorial steps 9 to 11 the pointer bobs between y 115 and y 120 with
                    // blink. Other steps keep the clip set just above.
                    if (gameState.tutorialStep == 9 || gameState.tutorialStep == 10 || gameState.tutorialStep == 11) {
                        graphics.setClip(98, 125 - (gameState.blink ? 10 : 5), 16, 16);
                        graphics.drawImage(gameState.pointerImage, 98, 125 - (gameState.blink ? 10 : 5), 0);
                    }
                }
                if (this.inShop) {
                    this.drawPage(graphics);
                }
                if (!this.loaded) {
                    this.paintLoading(graphics);
                }
                if (this.actMenuOpen) {
                    this.drawActMenu(graphics);
                }
                if (this.saveRequested) {
                    this.drawTradeMenu(graphics);
                }
                if (this.battleMode) {
                    this.drawResultDialog(graphics);
                }
                // Debug line: camera tile x and y, hero tile x and y, Actor.states[0] and the map
                // id.
                if (BaseScreen.debugMode) {
                    graphics.setClip(0, 0, 128, 160);
                    graphics.setGrayScale(255);
                    graphics.drawString(new StringBuffer().append(Camera.cameraX >> 4).append(":").append(Camera.cameraY >> 4).append(":")
                            .append(gameState.getTileX()).append(":").append(gameState.getTileY()).append(":").append(Actor.states[0]).append(":")
                            .append(Camera.mapId).toString(), 0, 20, 0);
                }
                break;
            }
            case 1: {
                graphics.drawImage(this.splashImage, 0, 0, 0);
                break;
            }
            // Pause menu. While a save notice is up, it is drawn instead of the purchase dialog.
            case 4: {
                this.paintGameMenu(graphics);
                this.drawFrame(graphics, 0, 0, 128, 160);
                if (this.saveNotice) {
                    graphics.setClip(24, 65, 80, 30);
                    this.drawFrame(graphics, 24, 65, 80, 30);
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(29, 70, 70, 20);
                    graphics.setColor(0, 0, 0);
                    if (this.saveDone) {
                        graphics.drawString("\u4fdd\u5b58\u6210\u529f!", 64, 85, 65);
                        break;
                    }
                    graphics.drawString("\u6b63\u5728\u4fdd\u5b58!", 64, 85, 65);
                    break;
                }
                if (this.smsDialogOpen) {
                    graphics.setGrayScale(255);
                    // dialogY is 160 - dialogHeight, so the box rests on the screen's bottom edge.
                    graphics.fillRect(this.mode, this.dialogY, 128, this.dialogHeight);
                    this.drawFrame(graphics, this.mode, this.dialogY, 128, this.dialogHeight);
                    graphics.setGrayScale(0);
                    if (this.smsStep == 0) {
                        for (int i = 0; i < this.smsLines.length; ++i) {
                            graphics.drawString(this.smsLines[i], this.mode + 35, this.dialogY + i * 15 + 10, 0);
                        }
                        graphics.drawImage(this.arrowImage, this.mode + 12, this.dialogY + 13 + 15 * this.cellCount, 0);
                        BaseScreen.drawSoftKeys(graphics, this.okImage, null);
                        break;
                    }
                    if (this.smsStep == 1) {
                        for (int i = 0; i < this.smsLines.length; ++i) {
                            graphics.drawString(this.smsLines[i], this.mode + 12, this.dialogY + i * 15 + 10, 0);
                        }
                        break;
                    }
                    // Only smsStep 0, 1 and 2 draw contents. Any other step leaves only the
                    // frame.
                    if (this.smsStep != 2) break;
                    if (this.smsSucceeded) {
                        // 160 - dialogHeight / 2 is the dialog's vertical middle, so an 85 px
                        // dialog centres its text at y 118.
                        graphics.drawString("\u53d1\u9001\u6210\u529f", 64, 160 - (this.dialogHeight >> 1), 65);
                    } else {
                        graphics.drawString("\u53d1\u9001\u5931\u8d25", 64, 160 - (this.dialogHeight >> 1), 65);
                    }
                    BaseScreen.drawSoftKeys(graphics, this.okImage, null);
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
                this.drawEquipment(graphics);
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
                this.drawItemGrid(graphics);
                break;
            }
            case 21: {
                this.drawSellMenu(graphics);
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
        // Overlays drawn after every mode.
        if (this.dialogVisible) {
            this.drawDialog(graphics);
        }
        if (this.flashing) {
            // counter is 0 after a LIGHT command and 0xFFFFFF after BACK.
            graphics.setColor(this.counter);
            graphics.setClip(0, 0, 128, 160);
            graphics.fillRect(0, 0, 128, 160);
        }
        if (this.inDialog) {
            this.drawHelpOverlay(graphics);
        }
    }

    /**
     * Advances one frame. A running flash, an open dialog or the story overlay comes first, and
     * the latter two block the mode handler. Otherwise the handler for screenState runs. In the
     * world state the order is: loading, act menu, trade menu, chapter-card timeout, then one of
     * the dialogue page, dark scene, route-hint offer or full world step, and finally enemy
     * spawning.
     */
    public final void updateFrame() {
        // dialogState starts at 0, so the flash ends on the seventh update, which returns without
        // doing anything else. The six updates before it continue normally.
        if (this.flashing && this.dialogState++ > 5) {
            this.flashing = false;
            return;
        }
        if (this.dialogVisible) {
            // updateDialog takes this frame's keys, so no mode handler runs while a dialog is
            // open.
            this.updateDialog();
            return;
        }
        if (this.inDialog) {
            this.tickTimeout();
            return;
        }
        switch (this.screenState) {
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
                        this.handleActMenuInput();
                        return;
                    }
                    if (this.saveRequested) {
                        this.handleTradeInput();
                        return;
                    }
                    // The BLS command resets messageTimer to 0, so the card times out on the 22nd
                    // update.
                    if (this.blsActive && this.chapterCode != null && this.messageTimer++ > 20) {
                        if (this.holdFlag) {
                            this.quitToTitle(false);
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
                            // For codeInput 33010605090 this gives map 33, camera tile (1,6), hero
                            // tile (5,9) and direction 0.
                            keyBytes = new byte[]{map, viewX, viewY, heroX, heroY, heroDir};
                            this.startLoading();
                        }
                        this.loadStep = 0;
                        this.codeInput = null;
                    }
                    // Exactly one of these runs per frame: a dialogue page, the dark scene, the
                    // route-hint offer, or the normal world step.
                    if (this.inShop) {
                        this.advancePage();
                    } else if (this.dead) {
                        this.tickFigure();
                    } else if (this.battleMode) {
                        this.handleSendRequest();
                    } else if (!this.blsActive || this.chapterCode == null) {
                        // The script advances by at most one command before the scene and every
                        // entity update.
                        this.runNextCommand();
                        this.updateScene();
                        for (int i = 0; i < BaseScreen.actors.size(); ++i) {
                            Entity entity = (Entity)BaseScreen.actors.elementAt(i);
                            entity.update();
                            entity.updateTick();
                        }
                        if (this.nearestTarget != null) {
                            this.showPopup(String.valueOf(new StringBuffer().append(Enemy.monsterNames[this.nearestTarget.cellId]).append("(").append(this.nearestTarget.level + 1).append("\u7ea7)")));
                            this.actor = this.nearestTarget;
                            this.nearestTarget = null;
                        }
                        this.updatePopup();
                        this.advanceMessage();
                    }
                }
                // Spawning also runs while the map is loading. It does not run on frames that the
                // act or trade menu consumed, because those return early.
                if (!this.musicOn || BaseScreen.debugMode) break;
                this.spawnMonster();
                break;
            }
            case 4: {
                this.updateMenu();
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
                this.updateEquipment();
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
                this.releaseResources();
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
                this.handleItemInput();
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
                this.handleBuyInput();
                break;
            }
            case 21: {
                this.handleSellInput();
                break;
            }
            case 22: {
                this.handleInput2();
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
     * Task list screen: a white page with a title at the top, one task line every 15 px from y 20,
     * and an OK soft key.
     */
    private void drawTaskDialog(Graphics graphics) {
        BaseScreen.fillBackground(graphics, 0xFFFFFF);
        this.drawFrame(graphics, 0, 0, 128, 160);
        graphics.setColor(0, 0, 255);
        graphics.drawString("\u4efb\u52a1\u63d0\u793a", 64, 15, 65);
        graphics.setColor(0);
        // Every line must be non-empty, because its first character is read.
        for (int i = 0; i < this.infoLines.length; ++i) {
            // lines starting with '?' get the quest icon in front
            if (this.infoLines[i].charAt(0) == '?') {
                graphics.setClip(10, 20 + i * 15 - 5, 16, 16);
                graphics.drawImage(Actor.taskIcon, 10, 20 + i * 15 - 5, 0);
                graphics.setClip(0, 0, 128, 160);
                graphics.drawString(this.infoLines[i].substring(1), 26, 20 + i * 15, 0);
                continue;
            }
            graphics.drawString(this.infoLines[i], 10, 20 + i * 15, 0);
        }
        BaseScreen.drawSoftKeys(graphics, this.okImage, null);
    }

    /**
     * Any of keys 262144, 524288 and 32768 returns to the pause menu and frees the task lines and
     * the OK image.
     */
    private void dismissTask() {
        if (BaseScreen.isKeyPressed(262144) || BaseScreen.isKeyPressed(524288) || BaseScreen.isKeyPressed(32768)) {
            this.screenState = 4;
            this.infoLines = null;
            this.okImage = null;
        }
    }

    /**
     * Loads the map named by keyBytes. It clears the script and the actors, then loads, resets or
     * keeps the hero according to keepState and newGame. When keyBytes is null it picks a default
     * destination. It then places the hero, loads the map and camera, sets the enemy cap, and lets
     * setupStage add the story actors. loadStep records how far it got.
     */
    public final void startGame() {
        this.pendingMessage = null;
        this.musicOn = false;
        if (this.focusTarget != null) {
            this.focusTarget.done = false;
        }
        this.focusTarget = null;
        this.dialogLines2 = null;
        this.blsActive = false;
        // Each actor's image is released before the actor is removed, and the list is emptied from
        // the front.
        while (BaseScreen.actors.size() > 0) {
            Entity entity = (Entity)BaseScreen.actors.elementAt(0);
            entity.releaseImage();
            BaseScreen.actors.removeElementAt(0);
        }
        this.loadStep = 1;
        // keepState skips this whole block, so the current hero and story counters carry over.
        if (!this.keepState) {
            if (this.newGame) {
                // A new game starts with every story counter at zero.
                Actor.states = new byte[Actor.stateCount];
                if (gameState == null) {
                    gameState = new Hero();
                } else {
                    gameState.resetState();
                }
                // Starting a new game also clears the save in the record store.
                GameMIDlet.instance.records.clear();
            } else {
                // Continuing a game creates a hero if none exists, then loads the save when there
                // is one. Without a save, the counters and the hero are reset.
                if (gameState == null) {
                    gameState = new Hero();
                }
                boolean hasSave = GameMIDlet.instance.records.hasSavedGame();
                if (hasSave) {
                    try {
                        // tutorial is cleared before loading, so it stays off unless loadGame sets
                        // it. If loadGame throws, the hero keeps whatever was read before the error.
                        gameState.tutorial = false;
                        GameMIDlet.instance.records.loadGame(gameState);
                    }
                    catch (Exception exception) {
                        // load errors are ignored
                    }
                } else {
                    Actor.states = new byte[Actor.stateCount];
                    gameState.resetState();
                }
            }
        }
        this.loadStep = 4;
        if (BaseScreen.debugMode) {
            gameState.tutorial = false;
        }
        // keyBytes is null unless a script LD, a chapter card, the skull item or a map purchase
        // has set it.
        if (keyBytes == null) {
            if (gameState.tutorial) {
                // Tutorial start: map 8, camera tile (14,2), hero tile (19,8), direction 0, with
                // the tutorial pointer, dialogue box and portrait images loaded.
                keyBytes = new byte[]{8, 14, 2, 19, 8, 0};
                gameState.arrowImage = BaseScreen.loadImage("/special/point.png");
                gameState.pointerImage = BaseScreen.loadImage("/special/pt.png");
                this.dialogImage = BaseScreen.loadImage("/hero/dia.png");
                this.bgImage = BaseScreen.loadImage("/head/10.png");
                gameState.dialogLines = new String[]{"\u4e0a\u5317\u4e0b\u5357\u5de6\u897f\u53f3\u4e1c", "\u662f\u5730\u56fe\u65b9\u5411\u53e3\u8bc0!"};
            } else if (!BaseScreen.debugMode) {
                // Normal start on map 33, where setupStage runs the dark opening scene while
                // Actor.states[1] is 0.
                keyBytes = new byte[]{33, 0, 0, 5, 9, 0};
            } else {
                // Debug start sets thirteen story counters to 50 and opens map 0.
                Actor.states = new byte[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
                keyBytes = new byte[]{0, 0, 0, 5, 9, 0};
            }
        }
        this.loadStep = 5;
        // The hero is placed before being added, so the map and setupStage see its tile.
        gameState.setPosition(keyBytes[3], keyBytes[4], keyBytes[5]);
        this.loadStep = 6;
        BaseScreen.actors.addElement(gameState);
        this.loadStep = 7;
        this.loadStep = 9;
        Camera.loadMap(keyBytes[0]);
        if (keyBytes != null) {
            Camera.setScrollPosition(keyBytes[1], keyBytes[2]);
        }
        this.loadStep = 10;
        this.scriptIndex = -1;
        // Only maps 3 to 30, minus 13, 18 to 22 and 26, get a countValue from BaseScreen.randomInt(5,
        // 10). Outside the tutorial they also switch musicOn back on.
        if (keyBytes[0] >= 3 && keyBytes[0] <= 30 && keyBytes[0] != 13 && keyBytes[0] != 18 && keyBytes[0] != 19 && keyBytes[0] != 20 && keyBytes[0] != 21 && keyBytes[0] != 22 && keyBytes[0] != 26) {
            this.countValue = BaseScreen.randomInt(5, 10);
            if (!gameState.tutorial) {
                this.musicOn = true;
            }
        }
        // Cleared so that the next startGame without a fresh destination falls back to a default.
        keyBytes = null;
        this.messageQueue.removeAllElements();
        this.loading = false;
        // setupStage runs last because several of its branches place actors next to the hero's
        // tile.
        this.setupStage();
    }

    /**
     * Appends actors and may assign dialogLines2 for the current Camera.mapId, chosen by the story
     * counters in Actor.states. Neither is cleared here, so when no branch matches, the actor list
     * gains nothing and dialogLines2 keeps its previous value. Nothing runs after the switch, so
     * break and return in the cases have the same effect.
     */
    private void setupStage() {
        switch (Camera.mapId) {
            case 0:
                // Map 0 stacks several independent checks on Actor.states[0]. Values 3 and 32 only
                // set dialogue, and 36 returns after adding the visitor.
                if (Actor.states[0] < 3) {
                    if (Actor.states[0] == 1) {
                        dialogLines2 = new String[]{"IR1", "奥卡：哎，好偏僻的地方，这么晚才到。先找找有什么线索吧，那边好像有人", "HED"};
                    }
                    actors.addElement(new Actor(2, 23, 8, 0));
                    actors.addElement(new Actor(3, 25, 8, 0));
                    actors.addElement(new Actor(4, 24, 8, 0));
                    actors.addElement(new Actor(5, 15, 22, 0));
                    actors.addElement(new Actor(7, 1, 16, 0));
                } else if (Actor.states[0] == 3) {
                    dialogLines2 = new String[]{"奥卡：好累啊，前面就有个小旅馆，到那去凑合一夜吧……", "HED", "BLS第二幕禁忌的森林01121816233"};
                } else if (Actor.states[0] == 32) {
                    dialogLines2 = new String[]{"奥卡：果然可以来到小镇！", "HED"};
                }
                // State 46 adds one enemy of type 59 for each of the three not yet counted in
                // visitFlags[59], which is the count task 39 reports. With 1 counted, two are
                // added. It also sets the enemy cap and turns spawning on.
                if (Actor.states[0] == 46) {
                    int count = 3 - gameState.visitFlags[59];
                    for (int i = 0; i < count; i++) {
                        actors.addElement(new Enemy(59, 4, 15));
                    }
                    countValue = randomInt(5, 10);
                    musicOn = true;
                } else if (Actor.states[0] < 45) {
                    actors.addElement(new Actor(8, 25, 22, 0));
                }
                if (Actor.states[0] == 36) {
                    // The visitor appears one tile left of the hero, which relies on startGame
                    // having placed the hero already.
                    actors.addElement(new Actor(9, gameState.getTileX() - 1, 2, 0));
                    dialogLines2 = new String[]{"奥卡：你怎么又出来乱跑", "土著女孩：不是了，是我父亲让我来找你的", "奥卡：什么事？", "土著女孩：村子出事了，请你帮帮我们吧", "奥卡：好，我们快去找你父亲", "TSA32", "HST37"};
                    return;
                }
                break;
            case 1:
                if (Actor.states[0] == 4) {
                    dialogLines2 = new String[]{"奥卡：终于找到入口了！奇怪，这里有个牌子，上面是什么字啊，好像很重要的提示，不行，我得问问巫师", "HED", "LD33010605090"};
                } else if (Actor.states[0] >= 5 && Actor.states[0] < 16) {
                    if (Actor.states[0] == 5) {
                        dialogLines2 = new String[]{"奥卡：哈，真能看懂牌子了，这学习方法真不错，上学时能用上就好了！我看看啊...“来到莫测森林的人们，你们必须留下一个伙伴的尸体祭奠玛雅之神，你们才能从这出去，独行的人将永远无法回去...”天哪，没那么夸张吧！是不是再去问问巫师呢，哦，不对，刚才巫师说他也不了解这个牌子。算了，为了救我父母，一块牌子算什么！没准是谁搞的恶作剧，不管了，出发！", "HED"};
                        actors.addElement(new Actor(2, 24, 5, 0));
                        actors.addElement(new Actor(4, 25, 5, 0));
                        actors.addElement(new Actor(3, 26, 5, 0));
                        actors.addElement(new Actor(5, 27, 5, 0));
                    } else if (Actor.states[0] == 7) {
                        actors.addElement(new Actor(6, 19, 8, 0));
                        actors.addElement(new Actor(7, 20, 8, 0));
                        actors.addElement(new Actor(2, 24, 5, 0));
                        actors.addElement(new Actor(4, 25, 5, 0));
                        actors.addElement(new Actor(3, 26, 5, 0));
                        actors.addElement(new Actor(5, 27, 5, 0));
                    } else if (Actor.states[0] == 11 || Actor.states[0] == 12) {
                        actors.addElement(new Actor(3, 26, 5, 0));
                    } else if (Actor.states[0] == 13) {
                        // no actors are placed at this step
                    } else if (Actor.states[0] == 14) {
                        focusTarget = new Actor(5, 16, 22, 0);
                        actors.addElement(focusTarget);
                        actors.addElement(new Actor(4, 26, 13, 0));
                        actors.addElement(new Actor(7, 27, 13, 0));
                        if (Actor.states[5] == 3) {
                            dialogLines2 = new String[]{"向导：小子，跑那么快干什么？", "奥卡：哎，对不起了，没时间和你解释了", "向导：你刚才去小镇了吗？", "奥卡：是啊", "向导：你忘记那牌子上的字了吗，嘿嘿，不怕死的小子", "奥卡：我没忘，不过有人受伤了，我不去买药她会死的", "向导：倒是个热心的孩子，佩服你的勇气了，嘿嘿", "奥卡：好了，我得赶紧去救人了，回来再和您聊天", "ADD"};
                        }
                    } else {
                        actors.addElement(new Actor(2, 24, 5, 0));
                        actors.addElement(new Actor(4, 25, 5, 0));
                        actors.addElement(new Actor(3, 26, 5, 0));
                        actors.addElement(new Actor(5, 27, 5, 0));
                    }
                } else if (Actor.states[0] == 17 && Actor.states[6] == 5) {
                    dialogLines2 = new String[]{"TSC45", "奥卡：今天发生的事情可真多。这里实在太神秘了，不过向导说得也对，这里好像蕴藏着什么秘密。头骨巫师究竟让我来做什么呢？唉，不想了，好累，先睡觉吧，希望明天我能清楚一些", "HED", "BLS第四幕食人的恶魔01220028041"};
                    Actor.states[5] = 3;
                } else if (Actor.states[0] == 18) {
                    actors.addElement(new Actor(5, 29, 9, 0));
                    actors.addElement(new Actor(6, 30, 9, 0));
                    // blsActive without a chapterCode blackens the world paint while the script
                    // still runs. The first line therefore plays over black until CLBS clears it.
                    // The closing BLS then shows a card whose code 01220028041 loads map 1.
                    blsActive = true;
                    dialogLines2 = new String[]{"奥卡：（今天发生的事情好多，实在睡不着，去透透气吧）", "HED", "CLBS", "奥卡：（咦，是古董商和旅行家，好像在商量什么。哎，算了，管他呢，就算他们有什么阴谋我也顾不上了，总之小心就好了。还是去睡觉吧）", "BLS第二天     01220028041"};
                } else if (Actor.states[0] == 19) {
                    actors.addElement(new Actor(2, 24, 5, 0));
                    actors.addElement(new Actor(3, 25, 5, 0));
                    actors.addElement(new Actor(6, 20, 9, 0));
                    actors.addElement(new Actor(7, 19, 9, 0));
                    if (Actor.states[5] < 5) {
                        actors.addElement(new Actor(5, 27, 12, 0));
                    }
                } else if (Actor.states[0] == 20) {
                    actors.addElement(new Actor(6, 21, 9, 0));
                    actors.addElement(new Actor(7, 19, 9, 0));
                    actors.addElement(new Actor(4, 20, 9, 0));
                    if (Actor.states[5] < 5) {
                        actors.addElement(new Actor(5, 22, 9, 0));
                    }
                } else if (Actor.states[0] == 21) {
                    actors.addElement(new Actor(6, 31, 18, 0));
                    actors.addElement(new Actor(7, 19, 9, 0));
                    actors.addElement(new Actor(4, 20, 9, 0));
                } else if (Actor.states[0] == 22) {
                    actors.addElement(new Actor(6, 31, 18, 0));
                    actors.addElement(new Actor(7, 19, 9, 0));
                    actors.addElement(new Actor(4, 20, 9, 0));
                    actors.addElement(new Actor(3, 21, 9, 0));
                } else if (Actor.states[0] == 23 || Actor.states[0] == 24) {
                    actors.addElement(new Actor(2, 24, 5, 0));
                } else if (Actor.states[0] == 30) {
                    actors.addElement(new Actor(6, 24, 5, 0));
                    actors.addElement(new Actor(7, 25, 5, 0));
                    actors.addElement(new Actor(2, 26, 5, 0));
                    actors.addElement(new Actor(4, 27, 5, 0));
                    actors.addElement(new Actor(3, 28, 5, 0));
                    // Two digits per entry: Actor.states becomes 31, 9, 8, 9, 3, 5, 6, 9, 4, 1, 5,
                    // 2, 1. The 26 digits cover thirteen entries.
                    String s1 = "31090809030506090401050201";
                    for (int i = 0; i < Actor.states.length; i++) {
                        int code = (s1.charAt(i * 2) - '0') * 10 + (s1.charAt(i * 2 + 1) - '0');
                        Actor.states[i] = (byte) code;
                    }
                    dialogLines2 = new String[]{"奥卡：大家不用再互相猜疑了，我来给大家说说事情的真相（奥卡把向导的事情告诉了大家）", "奥卡：旅行家夫妇，还有古董商先生，你们为了自己和自己的亲人不受到伤害，却用一个孩子做替罪羊，难道不感到羞耻吗", "旅行家：哎，对不起，奥卡，我们知道错了。其实我也是万不得以才用这个方法", "旅行家夫人：作为治病救人的医生，做出这样的事情，确实也无地自容了", "古董商：嗯，对不起，对不起，我也是为了保护自己的女儿", "奥卡：好了，事情过去了，大家就都别自责了", "BLS第五幕生存的危机01220028041"};
                } else if (Actor.states[0] > 30 && Actor.states[0] < 38) {
                    actors.addElement(new Actor(6, 20, 9, 0));
                    actors.addElement(new Actor(7, 21, 9, 0));
                    actors.addElement(new Actor(2, 24, 5, 0));
                    actors.addElement(new Actor(4, 25, 5, 0));
                    actors.addElement(new Actor(3, 26, 5, 0));
                    if (Actor.states[0] == 35) {
                        dialogLines2 = new String[]{"TSC31", "奥卡：大家都在啊，真是太好了！", "古董商：是啊，洪水真是够猛的，不过好像渐渐弱了", "旅行家：我们刚刚疏通道路，这下应该可以去小镇买给养了", "旅行家夫人：都好几天没用上清澈的水了，真麻烦，不过现在好了", "艾米莉：看到你真高兴……", "小孩：哥哥，有时间再陪我玩，好吗", "奥卡：看到大家都没事，我也就放心了。我得再去小村庄那边，看看酋长他们怎么样了，回头我再回来找大家", "HST36"};
                    }
                } else if (Actor.states[0] >= 45) {
                    if (Actor.states[0] < 48) {
                        actors.addElement(new Actor(7, 24, 5, 0));
                    }
                    actors.addElement(new Actor(2, 25, 5, 0));
                    actors.addElement(new Actor(4, 26, 5, 0));
                    actors.addElement(new Actor(3, 27, 5, 0));
                    actors.addElement(new Actor(8, 29, 5, 0));
                }
                // Map 1 always ends with spawning off, whichever branch ran.
                musicOn = false;
                return;
            case 2:
                if (Actor.states[1] == 1) {
                    dialogLines2 = new String[]{"奥卡：哎，第一次做坏事，打碎了玻璃，还要偷东西！不过我找到父母后会将它送回来的。搞定！先去找个地方把金币换成路费吧", "HST1", "LD34000501103"};
                } else if (Actor.states[1] == 0) {
                    dialogLines2 = new String[]{"奥卡:刚才发生了什么？ 哦，原来又是那个梦。我怎么老做同一个梦，好奇怪啊", "奥卡：好了，该开始干活了，要不馆长又来拧我耳朵了", "IR0"};
                }
                break;
            case 3:
                if (Actor.states[0] == 36) {
                    actors.addElement(new Actor(9, 9, 23, 0));
                    dialogLines2 = new String[]{"奥卡：你怎么又出来乱跑", "土著女孩：不是了，是我父亲让我来找你的", "奥卡：什么事？", "土著女孩：村子出事了，请你帮帮我们吧", "奥卡：好，我们快去找你父亲", "TSA32", "HST37"};
                    return;
                } else if (Actor.states[0] == 39) {
                    actors.addElement(new Actor(7, 8, 4, 0));
                }
                break;
            case 9:
                if (Actor.states[0] == 36) {
                    actors.addElement(new Actor(9, gameState.getTileX() - 1, gameState.getTileY(), 0));
                    dialogLines2 = new String[]{"奥卡：你怎么又出来乱跑", "土著女孩：不是了，是我父亲让我来找你的", "奥卡：什么事？", "土著女孩：村子出事了，请你帮帮我们吧", "奥卡：好，我们快去找你父亲", "TSA32", "HST37"};
                    return;
                }
                break;
            case 13:
                if (Actor.states[0] >= 9) {
                    if (Actor.states[0] < 15) {
                        actors.addElement(new Actor(9, 24, 18, 2));
                    }
                    actors.addElement(new Actor(11, 3, 4, 0));
                    actors.addElement(new Actor(12, 3, 9, 0));
                    if (Actor.states[0] == 9) {
                        dialogLines2 = new String[]{"TSC12", "奥卡：奇怪，那边好像有个人倒下了", "HED"};
                        actors.addElement(new Actor(10, 9, 5, 0));
                    } else if (Actor.states[0] == 11) {
                        actors.addElement(new Actor(10, 25, 17, 0));
                    } else if (Actor.states[0] == 12) {
                        actors.addElement(new Actor(3, 25, 17, 0));
                        actors.addElement(new Actor(10, 26, 17, 0));
                        dialogLines2 = new String[]{"奥卡：先生，我把医生找来了，您别着急了", "酋长：太谢谢了，请赶紧给我女儿看看吧", "旅行家夫人：好的，让我来看看……哦，她伤得很严重，这种毒素是需要专用蛇药才能处理的。我先给她注射些抗生素，维持一下", "酋长：那怎么办，怎么才能治好？", "旅行家夫人：去小镇买专用蛇药，要快！", "奥卡：我去！马上就能回来！", "旅行家夫人：血清可不便宜啊，尤其是小镇的黑市。这是100银币，你先拿去用吧", "酋长：谢谢你了，医生，我该如何感谢你", "奥卡：是啊，谢谢您了！", "旅行家夫人：没事，小伙子，你这么乐于助人，我也被感动了。而且你经常找来一些原料，让我能做好吃的，我也应该谢谢你啊", "奥卡：好，那我就先不客气了，马上出发！", "HED", "TSA13"};
                    } else if (Actor.states[0] == 13) {
                        actors.addElement(new Actor(3, 25, 17, 0));
                        actors.addElement(new Actor(10, 26, 17, 0));
                    } else if (Actor.states[0] == 14) {
                        actors.addElement(new Actor(10, 24, 19, 0));
                    } else {
                        actors.addElement(new Actor(10, 9, 5, 0));
                    }
                    if (Actor.states[0] == 38) {
                        dialogLines2 = new String[]{"奥卡：听说您找我？", "酋长：是啊，洪水退了，看来你还是有办法。", "奥卡：呵呵，能为大家免除灾祸,也是我的心愿，您找我有什么事情吗？", "酋长：洪水刚退，,那些可恶的怪兽就多起来了。很奇怪，以前他们很少走出那片烈焰森林，可是最近，唉……我真是没办法了", "酋长：听说那些犀角兽有个头，叫做犀牛角兽王，如果能杀死它，那些怪物可能会老实点吧", "奥卡：那我这就去烈焰森林找到它，给它个教训！", "酋长：你要小心些，打败它可是不容易的，我教你个隐身术，可以在几秒钟内隐身。可以，给你赢得逃跑时间", "奥卡：好的，谢谢您", "酋长：应该是我谢你才对", "TSA50", "HST39"};
                        return;
                    }
                }
                break;
            case 18:
                if (Actor.states[0] == 16) {
                    actors.addElement(new Actor(3, 1, 32, 0));
                    actors.addElement(new Actor(2, 2, 32, 0));
                    actors.addElement(new Actor(6, 30, 3, 0));
                    actors.addElement(new Actor(5, 31, 3, 0));
                    dialogLines2 = new String[]{"奥卡:（奇怪啊，前面不是旅行家夫妇吗，好像在商量什么？）", "旅行家：那个孩子怎么办？", "旅行家夫人：你真的想把他……", "旅行家：小点声，别让别人听见", "旅行家夫人：哎，我是救人的，没想到居然会这样", "旅行家：没事，再说那个牌子上面写的也不是真的，我们尽量保护他就是了。不过危机时刻，还是要……", "HED"};
                    return;
                } else if (Actor.states[0] == 17) {
                    actors.addElement(new Actor(3, 1, 32, 0));
                    actors.addElement(new Actor(2, 2, 32, 0));
                    if (Actor.states[2] >= 5) {
                        actors.addElement(new Actor(6, 30, 3, 0));
                        actors.addElement(new Actor(5, 31, 3, 0));
                        return;
                    } else {
                        break;
                    }
                } else if (Actor.states[0] == 40) {
                    actors.addElement(new Actor(2, 22, 13, 0));
                    return;
                } else if (Actor.states[0] == 44) {
                    dialogLines2 = new String[]{"奥卡:奇怪，已经不在这了，可能是回营地了吧。也许古董商也自己跑出去了，先回营地看看吧", "TSC35", "TSA36", "HST45"};
                    return;
                }
                break;
            case 19:
                if (Actor.states[0] == 28 || Actor.states[0] == 29) {
                    actors.addElement(new Actor(5, 6, 2, 2));
                    return;
                }
                break;
            case 20:
                if (Actor.states[0] == 28) {
                    dialogLines2 = new String[]{"奥卡：好多飞船的残骸，看来玛雅皇帝是驾驶这个来到地球上的，不过好在没什么重要的东西啊。嗯，那就去看看向导怎样了", "HED"};
                    return;
                }
                break;
            case 21:
                if (Actor.states[0] == 42) {
                    dialogLines2 = new String[]{"奥卡：地上是什么东西？", "奥卡：项链！是我母亲的项链！！难道他们来过? 简直不敢相信，原来我父母也到过这个神秘的地方，那么他们在哪里？！", "奥卡：前面是什么地方，去看看吧", "HST43"};
                    return;
                }
                break;
            case 26:
                if (Actor.states[0] == 45 && Actor.states[7] == 12) {
                    actors.addElement(new Actor(6, 15, 13, 2));
                    return;
                }
                break;
            case 31:
                if (Actor.states[0] == 19 && Actor.states[2] == 7 && Actor.states[4] == 1) {
                    actors.addElement(new Actor(4, 1, 1, 0));
                    return;
                }
                break;
            case 33:
                if (Actor.states[1] == 0) {
                    counter2 = 0;
                    // dead switches the world paint to drawFigure and the update to tickFigure.
                    // The page opened by the first line pauses that, and the closing CLP returns
                    // to the normal world.
                    dead = true;
                    deadImage = loadImage("/hero/dead.png");
                    dialogLines2 = new String[]{"奥卡：这是什么地方？我怎么进来的，好黑，只有前方一点亮光，过去看看吧!", "CLP"};
                }
                // This actor is added whether or not the dark scene runs.
                actors.addElement(new Actor(1, 5, 5, 0));
                return;
            case 34:
                if (Actor.states[0] < 3) {
                    actors.addElement(new Actor(6, 4, 7, 0));
                    break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Plays the zone's track. A player is created only when none exists. After that the track is
     * not chosen again and the existing player just plays, and a zone without a track leaves music
     * null.
     */
    public final void playMusic() {
        if (!BaseScreen.soundEnabled) {
            return;
        }
        if (super.music == null) {
            int track;
            if ((track = musicTrackForZone()) != -1) {
                super.music = new MusicPlayer(track);
                super.music.play();
            }
            return;
        }
        super.music.play();
    }

    /**
     * Zone 0 uses track 2 when Actor.states[0] is 46, otherwise 0. Zones 1 to 13 and 18 use 1.
     * Zones 14 to 31 other than 18 use 2. Every other zone returns -1.
     */
    private static int musicTrackForZone() {
        int track = -1;
        if (Camera.mapId == 0) {
            if (Actor.states[0] == 46) {
                track = 2;
            } else {
                track = 0;
            }
        } else if (Camera.mapId > 0 && Camera.mapId < 14 || Camera.mapId == 18) {
            track = 1;
        } else if (Camera.mapId > 13 && Camera.mapId < 32) {
            track = 2;
        }
        return track;
    }

    /**
     * Stops the music, marks loading and calls changeState(8), then runs loadResources on a
     * worker. Errors are reported with showError. loaded is set to true whether or not
     * loadResources threw.
     */
    public final void startLoading() {
        if (super.music != null) {
            super.music.stop();
        }
        super.loading = true;
        changeState(8);
        new Thread() {
            private final BaseScreen screen;

            {
                screen = CraftScreen.this;
            }

            public final void run() {
                BaseScreen.prepareLoading();
                try {
                    screen.loadResources();
                } catch (Exception ex) {
                    BaseScreen.showError(screen, new StringBuffer().append("Load:").append(ex.toString()).toString());
                    ex.printStackTrace();
                }
                screen.loaded = true;
            }
        }.start();
    }

    /**
     * Clears the notice only once a save has finished. A notice still showing the saving text
     * stays.
     */
    private void clearSaveNotice() {
        if (super.saveDone) {
            super.saveNotice = false;
            super.saveDone = false;
            saveNoticeTimer = 0;
        }
    }

    /**
     * Pause menu input. When the purchase dialog is open it takes all keys. Otherwise keys 2048
     * and 4096 move through five wrapping entries, and key 32768 opens status, equipment, bag,
     * tasks or save. Key 262144 resumes the game and key 524288 quits to the title.
     */
    private void updateMenu() {
        // The finished-save notice lasts 12 updates.
        if (super.saveDone && saveNoticeTimer++ > 10) {
            saveNoticeTimer = 0;
            super.saveNotice = false;
            super.saveDone = false;
        }
        // frame steps through 0 to 3, advancing on every third update.
        if (super.tick++ % 3 == 0) {
            super.frame++;
            if (super.frame == 4) {
                super.frame = 0;
            }
        }
        if (smsDialogOpen) {
            if (smsStep == 0) {
                // Either vertical key flips between the two options.
                if (BaseScreen.isKeyPressed(4096) || BaseScreen.isKeyPressed(2048)) {
                    cellCount++;
                    cellCount %= 2;
                    return;
                }
                if (BaseScreen.isKeyPressed(524288)) {
                    smsDialogOpen = false;
                    smsLines = null;
                    return;
                }
                if (BaseScreen.isKeyPressed(262144) || BaseScreen.isKeyPressed(32768)) {
                    smsStep = 1;
                    if (cellCount == 0) {
                        smsLines = new String[]{"\u6b63\u5728\u53d1\u9001"};
                    } else {
                        smsLines = BaseScreen.wrapText("\u7cfb\u7edf\u5c06\u4e09\u6b21\u53d1\u9001\u77ed\u4fe1\uff0c\u8bf7\u8fde\u7eed\u786e\u8ba4\u5373\u53ef\u5f00\u542f\u65e0\u9650\u6b21\u4fdd\u5b58\u529f\u80fd\uff0c\u5c3d\u60c5\u63a2\u5bc6\u795e\u79d8\u739b\u96c5\u5e76\u83b71000\u6e38\u620f\u94f6\u5e01\u8d60\u9001!",
                                108);
                    }
                    // smsSending lets key 524288 stop the three-message loop between two messages.
                    smsSending = true;
                    // Sends the purchase messages in the background
                    new Thread() {
                        private final CraftScreen screen;

                        {
                            screen = CraftScreen.this;
                        }

                        public final synchronized void run() {
                            screen.smsSucceeded = false;
                            // reserved[1] counts messages already sent and is saved after each
                            // one, so the loop resumes where it stopped. With 1 already sent, it
                            // sends codes 12 and 13. If the count is already 3, nothing is sent
                            // and smsSucceeded stays false.
                            if (screen.cellCount != 0) {
                                while (CraftScreen.gameState.reserved[1] < 3 && screen.smsSending) {
                                    screen.smsSucceeded = GameMIDlet.instance.spriteSheet.sendSms(11 + CraftScreen.gameState.reserved[1], true);
                                    if (!screen.smsSucceeded) {
                                        break;
                                    }
                                    CraftScreen.gameState.reserved[1]++;
                                    GameMIDlet.instance.records.saveStatusBytes();
                                }
                                // Three sent messages set reserved[0] to 1, which turns off the
                                // paid-save check in the save entry.
                                if (CraftScreen.gameState.reserved[1] >= 3) {
                                    CraftScreen.gameState.reserved[0] = 1;
                                }
                                GameMIDlet.instance.records.saveStatusBytes();
                                if (!screen.smsSending && CraftScreen.gameState.reserved[1] < 3) {
                                    screen.smsSucceeded = false;
                                }
                            } else {
                                screen.smsSucceeded = GameMIDlet.instance.spriteSheet.sendSms(10, true);
                            }
                            screen.smsStep = 2;
                        }
                    }.start();
                    return;
                }
            } else if (smsStep == 1) {
                // Cancelling applies only to the three-message option; the single send cannot be
                // stopped.
                if (BaseScreen.isKeyPressed(524288) && cellCount == 1) {
                    smsSending = false;
                    return;
                }
            } else if (smsStep == 2) {
                // A failure returns to step 0 with the offer text on the next update, without
                // waiting for a key.
                if (!smsSucceeded) {
                    smsStep = 0;
                    smsLines = BaseScreen.wrapText("\u5b58\u8fdb\u5ea61\u5143/\u6b21|\u5f00\u542f\u65e0\u9650\u4fdd\u5b58\u529f\u80fd4.5\u5143\u5e76\u83b7\u8d601000\u6e38\u620f\u94f6\u5e01",
                            88);
                    return;
                }
                if (BaseScreen.isKeyPressed(262144) || BaseScreen.isKeyPressed(524288) || BaseScreen.isKeyPressed(32768)) {
                    smsDialogOpen = false;
                    if (smsSucceeded) {
                        // saveNotice is set, and repaint with serviceRepaints pushes the frame out
                        // before saveGame blocks. The saving text is therefore on screen during
                        // the save.
                        if (cellCount == 0) {
                            super.saveNotice = true;
                            repaint();
                            serviceRepaints();
                            try {
                                GameMIDlet.instance.records.saveGame();
                                super.saveDone = true;
                                return;
                            } catch (Exception ex) {
                                super.saveDone = false;
                                ex.printStackTrace();
                                return;
                            }
                        }
                        // The three-message option adds 1000 to stats[9], the money that
                        // drawStatus splits into thousands and a remainder.
                        gameState.stats[9] += 1000;
                        return;
                    }
                }
            }
        } else {
            // Moving the cursor also clears a finished save notice.
            if (BaseScreen.isKeyPressed(2048)) {
                super.menuIndex--;
                clearSaveNotice();
            } else if (BaseScreen.isKeyPressed(4096)) {
                super.menuIndex++;
                clearSaveNotice();
            }
            if (super.menuIndex < 0) {
                super.menuIndex = 4;
            } else if (super.menuIndex > 4) {
                super.menuIndex = 0;
            }
            if (BaseScreen.isKeyPressed(32768)) {
                switch (super.menuIndex) {
                    case 0:
                        openStatus();
                        return;
                    case 1:
                        openEquipment();
                        return;
                    case 2:
                        loadSlots();
                        return;
                    case 3:
                        infoLines = buildTaskList();
                        super.okImage = BaseScreen.loadImage("/button/ok.png");
                        super.screenState = 12;
                        return;
                    case 4:
                        // Choosing save again while the saved notice is up only dismisses the
                        // notice.
                        if (super.saveDone) {
                            super.saveNotice = false;
                            super.saveDone = false;
                            saveNoticeTimer = 0;
                            return;
                        }
                        if (!super.saveNotice) {
                            // Saving is paid for unless unlimited saving was bought
                            if (gameState.reserved[0] != 1 && Actor.states[6] >= 4) {
                                // Saving stays free while Actor.states[6] is below 4.
                                smsStep = 0;
                                smsLines = BaseScreen.wrapText("\u5b58\u8fdb\u5ea61\u5143/\u6b21|\u5f00\u542f\u65e0\u9650\u4fdd\u5b58\u529f\u80fd4.5\u5143\u5e76\u83b7\u8d601000\u6e38\u620f\u94f6\u5e01",
                                        88);
                                mode = 0;
                                // Each wrapped line takes 15 px, plus 16 px of padding and the
                                // button height added below. For example, 3 lines and a 12 px
                                // button give 73 px and dialogY 87, so the dialog sits on the
                                // bottom of the 160 px screen.
                                dialogHeight = smsLines.length * 15 + 16;
                                smsDialogOpen = true;
                                slotImage = BaseScreen.loadImage("/cloth/rect.png");
                                arrowImage = BaseScreen.loadImage("/button/selectButton.png");
                                super.okImage = BaseScreen.loadImage("/button/ok.png");
                                super.backImage = BaseScreen.loadImage("/button/back.png");
                                dialogHeight += super.okImage.getHeight();
                                // The dialog opens with the second option highlighted.
                                cellCount = 1;
                                dialogY = 160 - dialogHeight;
                                return;
                            }
                            super.saveNotice = true;
                            // Same forced repaint as the paid path, so the saving text shows while
                            // saveGame runs.
                            repaint();
                            serviceRepaints();
                            try {
                                GameMIDlet.instance.records.saveGame();
                                super.saveDone = true;
                                return;
                            } catch (Exception ex) {
                                super.saveDone = false;
                                ex.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            // Key 262144 resets the entry to 0 and returns to the world.
            if (BaseScreen.isKeyPressed(262144)) {
                super.menuIndex = 0;
                resumeGame();
                changeState(3);
                releaseMenu();
                if (super.saveDone) {
                    super.saveNotice = false;
                    super.saveDone = false;
                    return;
                }
            } else if (BaseScreen.isKeyPressed(524288)) {
                // Key 524288 frees the menu images and quits to the title.
                releaseMenu();
                quitToTitle(true);
                if (super.saveDone) {
                    super.saveNotice = false;
                    super.saveDone = false;
                }
            }
        }
    }

    /**
     * Loads the status images and enters state 9. The update for state 9 is releaseResources.
     */
    private void openStatus() {
        super.okImage = BaseScreen.loadImage("/button/ok.png");
        wordImage = BaseScreen.loadImage("/hero/word.png");
        countDigitImage = BaseScreen.loadImage("/hero/num.png");
        frameImage = BaseScreen.loadImage("/special/gold.png");
        silverIcon = BaseScreen.loadImage("/special/silver.png");
        changeState(9);
    }

    /**
     * Status page. Each stat is a label row from word.png followed by digits from num.png.
     * stats[0] is the level, and the value after it is expForLevel of level + 1.
     */
    private void drawStatus(Graphics graphics) {
        BaseScreen.fillBackground(graphics, 16777215);
        drawFrame(graphics, 0, 0, 128, 160);
        graphics.setColor(0);
        graphics.drawString("\u72b6\u6001", 64, 8, 17);
        drawWord(graphics, 12, 20, 11);
        drawNumber(graphics, 37, 20, gameState.stats[0]);
        drawWord(graphics, 12, 32, 13);
        drawWord(graphics, 31, 32, 12);
        drawNumber(graphics, 56, 32, gameState.stats[8]);
        drawWord(graphics, 12, 44, 14);
        drawWord(graphics, 31, 44, 12);
        drawNumber(graphics, 56, 44, Hero.expForLevel(gameState.stats[0] + 1));
        drawWord(graphics, 12, 55, 8);
        // drawNumber returns the digit count. With stats[1] at 250, the separator goes at 37 + 15
        // + 2 = 54 and stats[10] starts at 64.
        int slashX = 37 + drawNumber(graphics, 37, 55, gameState.stats[1]) * 5 + 2;
        // the glyph after the ten digits is the separator
        graphics.setClip(slashX, 57, 5, 5);
        graphics.drawImage(countDigitImage, slashX - 50, 57, 0);
        drawNumber(graphics, slashX + 10, 55, gameState.stats[10]);
        drawWord(graphics, 12, 65, 2);
        drawNumber(graphics, 37, 65, gameState.stats[3]);
        drawWord(graphics, 20, 77, 0);
        drawNumber(graphics, 45, 77, gameState.stats[5]);
        drawWord(graphics, 20, 89, 10);
        drawNumber(graphics, 45, 89, gameState.stats[7]);
        drawWord(graphics, 75, 65, 3);
        drawNumber(graphics, 100, 65, gameState.stats[4]);
        drawWord(graphics, 75, 77, 1);
        drawNumber(graphics, 100, 77, gameState.stats[6]);
        drawWord(graphics, 75, 89, 9);
        drawNumber(graphics, 100, 89, gameState.stats[2]);
        // stats[9] of 12345 shows 12 beside the gold icon and 345 beside the silver icon.
        int gold = gameState.stats[9] / 1000;
        int silver = gameState.stats[9] % 1000;
        graphics.drawImage(frameImage, 20, 100, 0);
        drawNumber(graphics, 40, 100, gold);
        graphics.drawImage(silverIcon, 75, 100, 0);
        drawNumber(graphics, 95, 100, silver);
        BaseScreen.drawSoftKey(graphics, super.okImage, "");
    }

    /**
     * countDigitImage is a strip of 5 px glyphs with digit d at x offset 5*d. The clip shows one glyph
     * at a time, so every character must be a digit, indexed from '0'.
     */
    private int drawNumber(Graphics graphics, int x, int y, int value) {
        String digits = String.valueOf(value);
        int count = 0;
        int top = y;
        for (int k = 0; k < digits.length(); k++) {
            int digit = digits.charAt(k) - 48;
            int digitX = x + k * 5;
            graphics.setClip(digitX, top + 2, 5, 5);
            graphics.drawImage(countDigitImage, digitX - 5 * digit, top + 2, 0);
        }
        graphics.setClip(0, 0, 128, 160);
        // Returns the character count, so callers can place a separator or label 5 px per
        // character after the number.
        return digits.length();
    }

    /**
     * word.png stacks 21 x 9 labels vertically. Row r shows through the clip by shifting the image
     * up 9r px, so row 11 is drawn from y - 99.
     */
    private void drawWord(Graphics graphics, int x, int y, int row) {
        graphics.setClip(x, y, 21, 9);
        graphics.drawImage(wordImage, x, y - row * 9, 0);
        graphics.setClip(0, 0, 128, 160);
    }

    /**
     * Draws five rectangles, each inset one pixel from the last, then the 16 px corner image four
     * times with DirectGraphics transforms: none, FLIP_HORIZONTAL (8192), ROTATE_180 (180) and
     * FLIP_VERTICAL (16384). The clip ends reset to the full screen, so callers must set theirs
     * again.
     */
    public final void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setColor(181, 144, 88);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(201, 171, 136);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(68, 45, 21);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        graphics.setColor(181, 144, 88);
        graphics.drawRect(x + 3, y + 3, width - 7, height - 7);
        graphics.setColor(201, 171, 136);
        graphics.drawRect(x + 4, y + 4, width - 9, height - 9);
        graphics.drawImage(cornerImage, x, y, 0);
        directGraphics.drawImage(cornerImage, x, y, 0, 0);
        directGraphics.drawImage(cornerImage, x + width - 16, y, 0, 8192);
        directGraphics.drawImage(cornerImage, x + width - 16, y + height - 16, 0, 180);
        directGraphics.drawImage(cornerImage, x, y + height - 16, 0, 16384);
        graphics.setClip(0, 0, 128, 160);
    }

    /**
     * Update for the status page (state 9). Key 262144 returns to the pause menu and drops the
     * status images.
     */
    private void releaseResources() {
        if (BaseScreen.isKeyPressed(262144)) {
            changeState(4);
            bgImage = null;
            super.okImage = null;
            wordImage = null;
            countDigitImage = null;
            frameImage = null;
            silverIcon = null;
            System.gc();
        }
    }

    /**
     * Opens the equipment screen. itemCount is the carried equipment plus the worn count, so the
     * bag has room for pieces that are taken off.
     */
    private void openEquipment() {
        slotImage = BaseScreen.loadImage("/cloth/rect.png");
        super.backImage = BaseScreen.loadImage("/button/back.png");
        wordImage = BaseScreen.loadImage("/hero/word.png");
        itemCount = gameState.sprites.size() + gameState.countEquipped();
        selectImage = BaseScreen.loadImage("/hero/rectselect.png");
        countDigitImage = BaseScreen.loadImage("/hero/num.png");
        craftCursor = 0;
        cursor = 0;
        scrollRow = 0;
        // Rows are itemCount/5 rounded up, so 11 items give 3 rows.
        rowCount = itemCount % 5 == 0 ? itemCount / 5 : itemCount / 5 + 1;
        if (itemCount > 0) {
            equipList = new ClothEquipment[itemCount];
            // Only the sprites vector is copied. When countEquipped adds entries, the cells past
            // sprites.size() stay null, and the drawing code skips them.
            gameState.sprites.copyInto(equipList);
        }
        // Focus starts on the worn slots.
        detailMode = true;
        super.screenState = 10;
    }

    /**
     * Draws the six worn slots at buttonRects and the bag grid below them, in three 20 px rows of
     * five from (14,79). It also draws the focused item's image at (95,5) with its name, and the
     * highlight on either a worn slot or a bag cell.
     */
    private void drawEquipment(Graphics graphics) {
        BaseScreen.fillBackground(graphics, 16777215);
        drawFrame(graphics, 0, 0, 128, 160);
        drawFrame(graphics, 9, 75, 110, 68);
        BaseScreen.drawSoftKeys(graphics, super.okImage, super.backImage);
        graphics.setClip(0, 0, 128, 160);
        graphics.drawImage(backgroundImage, 64, 145, 17);
        for (int slot = 0; slot < 6; slot++) {
            graphics.drawImage(slotImage, buttonRects[slot << 1], buttonRects[(slot << 1) + 1], 0);
            if (gameState.equips[slot] != null && gameState.equips[slot].image != null) {
                // Anchor 3 is HCENTER plus VCENTER, so the +9 offsets centre the icon in its cell.
                graphics.drawImage(gameState.equips[slot].image, buttonRects[slot << 1] + 9, buttonRects[(slot << 1) + 1] + 9, 3);
            }
        }
        graphics.setClip(0, 0, 128, 160);
        // bag grid: five per row, three rows visible
        int item = scrollRow * 5;
        int shown = 0;
        for (; shown < 15 && item < itemCount; item++, shown++) {
            // Item 7 with scrollRow 0 lands in row 1 at y 99, and in column 2 at x 54.
            int cellY = (item / 5 - scrollRow) * 20 + 69 + 10;
            int cellX = item % 5 * 20 + 14;
            graphics.drawImage(slotImage, cellX, cellY, 0);
            if (equipList[item] != null && equipList[item].image != null) {
                graphics.drawImage(equipList[item].image, cellX + 9, cellY + 9, 3);
            }
        }
        graphics.drawImage(slotImage, 95, 5, 0);
        if (selectedItem != null) {
            graphics.drawImage(selectedItem.image, 104, 14, 3);
            graphics.setColor(0, 0, 255);
            graphics.drawString(ClothEquipment.itemNames[selectedItem.itemId], 5, 45, 0);
        }
        if (detailMode) {
            graphics.drawImage(selectImage, buttonRects[craftCursor << 1], buttonRects[(craftCursor << 1) + 1], 0);
            return;
        }
        int cursorY = (cursor / 5 - scrollRow) * 20 + 69 + 10;
        int cursorX = cursor % 5 * 20 + 14;
        graphics.drawImage(selectImage, cursorX + 1, cursorY + 1, 0);
    }

    /**
     * Input for the equipment screen. Key 524288 returns to the pause menu, and key 2 moves focus
     * between worn slots and bag. Worn slots cycle from 0 to 5 with wrap, while bag moves stop at
     * the edges. Confirm asks to take off or put on, and updateDialog makes the change using
     * selectedItem, which this method refreshes from the focused slot every update.
     */
    private void updateEquipment() {
        if (BaseScreen.isKeyPressed(524288)) {
            super.screenState = 4;
            selectedItem = null;
            super.screenState = 4;
            slotImage = null;
            super.backImage = null;
            wordImage = null;
            selectImage = null;
            countDigitImage = null;
            equipList = null;
            System.gc();
            return;
        }
        // The bag can take focus only when it holds at least one item, and cursor restarts at 0.
        if (BaseScreen.isKeyPressed(2)) {
            if (detailMode && itemCount > 0) {
                detailMode = false;
                cursor = 0;
            } else {
                detailMode = true;
            }
        }
        if (detailMode) {
            if (!BaseScreen.isKeyPressed(2048) && !BaseScreen.isKeyPressed(8192)) {
                if (!BaseScreen.isKeyPressed(4096) && !BaseScreen.isKeyPressed(16384)) {
                    if ((BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(262144)) && selectedItem != null) {
                        showDialog("\u53d6\u4e0b\u88c5\u5907\u5417?", 2);
                    }
                } else {
                    craftCursor++;
                    if (craftCursor > 5) {
                        craftCursor = 0;
                    }
                }
            } else {
                craftCursor--;
                if (craftCursor < 0) {
                    craftCursor = 5;
                }
            }
            selectedItem = gameState.equips[craftCursor];
            return;
        }
        if (BaseScreen.isKeyPressed(2048)) {
            if (cursor - 5 >= 0) {
                cursor -= 5;
            }
        } else if (BaseScreen.isKeyPressed(4096)) {
            if (cursor + 5 < itemCount) {
                cursor += 5;
            }
        } else if (BaseScreen.isKeyPressed(16384)) {
            if (cursor + 1 < itemCount) {
                cursor++;
            }
        } else if (BaseScreen.isKeyPressed(8192)) {
            if (cursor - 1 >= 0) {
                cursor--;
            }
        } else if ((BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(262144)) && selectedItem != null) {
            showDialog("\u662f\u5426\u88c5\u5907?", 2);
        }
        int row;
        // The view scrolls to keep the cursor on the second visible row. It is clamped at 0, and
        // pulled back to the last three rows only once the row passes 3. For example, cursor 12
        // gives scroll row 1.
        if ((row = cursor / 5 - 1) < 0) {
            row = 0;
        } else if (row > 3 && row + 3 > rowCount) {
            row = rowCount - 3;
        }
        scrollRow = row;
        // Cells past the copied equipment are null, so nothing is selected there.
        selectedItem = equipList[cursor];
    }

    /**
     * Opens a modal box. The height is the font height plus 35, and the width is the text width
     * plus 20 but at least 67 for one button or 114 for two. A 60 px text with two buttons gives a
     * 114 px box. Choice resets to 0, and callers set busy, confirmSell or confirmUse to decide
     * what confirming does.
     */
    public final void showDialog(String dialogText, int buttons) {
        this.dialogText = dialogText;
        boxHeight = BaseScreen.font.getHeight() + 35;
        int minWidth = 0;
        if (buttons == 1) {
            dialogButtons = new Image[1];
            dialogButtons[0] = BaseScreen.loadImage("/button/ok.png");
            minWidth = 67;
        } else if (buttons == 2) {
            dialogButtons = new Image[2];
            dialogButtons[0] = BaseScreen.loadImage("/button/ok.png");
            dialogButtons[1] = BaseScreen.loadImage("/button/back.png");
            minWidth = 114;
            arrowImage = BaseScreen.loadImage("/button/selectButton.png");
        }
        int textWidth = BaseScreen.font.stringWidth(dialogText) + 20;
        boxWidth = textWidth > minWidth ? textWidth : minWidth;
        dialogChoice = 0;
        dialogVisible = true;
    }

    /**
     * The box is centred. >> applies after the subtraction, so a 114 px box gets left 7. Two
     * buttons sit 12 px above the bottom inset at x 27 and x 74, with the arrow on the chosen one.
     */
    private void drawDialog(Graphics graphics) {
        int left = 128 - boxWidth >> 1;
        int top = 160 - boxHeight >> 1;
        graphics.setClip(left, top, boxWidth, boxHeight);
        drawFrame(graphics, left, top, boxWidth, boxHeight);
        graphics.setColor(16777215);
        graphics.fillRect(left + 4, top + 4, boxWidth - 8, boxHeight - 8);
        graphics.setColor(0);
        graphics.drawString(dialogText, 64, top + 8, 17);
        if (dialogButtons.length == 1) {
            graphics.drawImage(dialogButtons[0], 64, top + boxHeight - 5, 33);
            return;
        }
        if (dialogButtons.length == 2) {
            graphics.drawImage(dialogButtons[0], 27, top + boxHeight - 5 - 12, 0);
            graphics.drawImage(dialogButtons[1], 74, top + boxHeight - 5 - 12, 0);
            if (dialogChoice == 0) {
                graphics.drawImage(arrowImage, 33, top + boxHeight - 5 - 12, 0);
                return;
            }
            graphics.drawImage(arrowImage, 79, top + boxHeight - 5 - 12, 0);
        }
    }

    /**
     * Input for the modal box. Keys 16384 and 8192 move between buttons with wrap. Confirm keys
     * resolve by priority: an SE question, then a roasting offer, then a cooking offer, then, for
     * a yes/no box on its first button, the action of the current screen. Anything else just
     * closes the box. Screens 10, 11, 20 and 21 act here.
     */
    private void updateDialog() {
        if (BaseScreen.isKeyPressed(16384)) {
            dialogChoice--;
            if (dialogChoice < 0) {
                dialogChoice = dialogButtons.length - 1;
                return;
            }
        } else if (BaseScreen.isKeyPressed(8192)) {
            dialogChoice++;
            if (dialogChoice >= dialogButtons.length) {
                dialogChoice = 0;
                return;
            }
        } else if (BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(262144)) {
            // An open SE question is handled before any confirmation. Choice 1 applies
            // animTick.
            if (busy) {
                if (dialogChoice == 1) {
                    // With animTick 2 from an SE03 command, choosing the second button skips the
                    // next two script entries.
                    scriptIndex += animTick;
                }
                closeDialog();
                return;
            }
            if (confirmSell) {
                closeDialog();
                confirmSell = false;
                if (dialogChoice == 0) {
                    initSelection();
                }
                return;
            }
            if (confirmUse) {
                closeDialog();
                confirmUse = false;
                if (dialogChoice == 0) {
                    initBackpack();
                }
                return;
            }
            if (dialogButtons.length != 1 && dialogChoice == 0) {
                switch (super.screenState) {
                    case 10:
                        if (detailMode) {
                            // take off the selected equipment
                            int space = gameState.chooseItem(selectedItem);
                            int freeSlot = findEmptyPart();
                            if (space != -1 && freeSlot != -1) {
                                equipList[freeSlot] = selectedItem;
                                gameState.unequip(selectedItem);
                                gameState.sprites.addElement(selectedItem);
                                selectedItem = null;
                                gameState.equips[craftCursor] = null;
                                closeDialog();
                                return;
                            }
                            // showDialog replaces the question in place, so the box stays up with
                            // the message and the next confirm closes it.
                            showDialog("\u80cc\u5305\u5df2\u6ca1\u6709\u7a7a\u95f4!", 1);
                            return;
                        }
                        // put on the selected item if the hero's level allows it
                        if (selectedItem.stats[13] <= gameState.stats[0]) {
                            // stats[13], checked above, is the item's required level. Swap:
                            // whatever was worn in the item's materialType slot goes into the bag
                            // cell the new item came from, and back into sprites.
                            ClothEquipment previous = gameState.equips[selectedItem.materialType];
                            gameState.unequip(previous);
                            equipList[cursor] = previous;
                            if (previous != null) {
                                gameState.sprites.addElement(previous);
                            }
                            gameState.equips[selectedItem.materialType] = selectedItem;
                            gameState.sprites.removeElement(selectedItem);
                            gameState.equip(selectedItem);
                            break;
                        }
                        showDialog("\u60a8\u7684\u7b49\u7ea7\u4e0d\u591f!", 1);
                        return;
                    case 11:
                        if (!dropPending) {
                            // Eating uses boardY, which is the id paintSlots drew last, that is,
                            // the cursor item.
                            Food.applyEffect(boardY);
                            gameState.gems[boardY]--;
                            items[cursor].count--;
                        } else {
                            items[cursor].consume();
                            System.out.println("Throws");
                            items[cursor].count--;
                        }
                        // The entry leaves the list when its type is 3 or its count drops below
                        // zero.
                        if (items[cursor].type == 3 || items[cursor].count < 0) {
                            items[cursor] = null;
                        }
                        closeDialog();
                        return;
                    case 20:
                        // itemCost is parsed on every confirm, and Integer.parseInt throws
                        // NumberFormatException if it is not numeric.
                        if (gameState.stats[9] >= Integer.parseInt(itemCost)) {
                            adjustSelected(true);
                            break;
                        }
                        showDialog("\u60a8\u7684\u91d1\u94b1\u4e0d\u591f!", 1);
                        return;
                    case 21:
                        if (selectedItem2 != null) {
                            // Selling goes through adjustSelected(false), which refunds a fifth of
                            // itemCost.
                            adjustSelected(false);
                        }
                        break;
                    default:
                        return;
                }
                closeDialog();
                return;
            }
            closeDialog();
        }
    }

  /**
   * Applies a buy (add true) or a sale to the inventory array that matches the item's type: 0
   * gems, 1 potions, 2 weapons, 3 equipment in sprites. A buy adds one and charges itemCost. A
   * sale removes one and refunds itemCost / 5, so a price of 50 returns 10. itemCost is whatever
   * updateDescription computed on the last paint.
   */
  private void adjustSelected(boolean add) {
    if (selectedItem2 != null) {
      if (add) {
        if (selectedItem2.type == 0) {
          gameState.gems[selectedItem2.itemId]++;
        }
        else if (selectedItem2.type == 1) {
          gameState.potions[selectedItem2.itemId]++;
        }
        else if (selectedItem2.type == 2) {
          gameState.weapons[selectedItem2.itemId]++;
        }
        else if (selectedItem2.type == 3) {
          gameState.sprites.addElement(new ClothEquipment(selectedItem2.itemId, true));
        }

        gameState.stats[9] -= Integer.parseInt(itemCost);
        return;
      }

      // Sales also lower the grid cell by one, while equipment leaves the grid completely.
      if (selectedItem2.type == 0) {
        gameState.gems[selectedItem2.itemId]--;
        items[cursor].count--;
      }
      else if (selectedItem2.type == 1) {
        gameState.potions[selectedItem2.itemId]--;
        items[cursor].count--;
      }
      else if (selectedItem2.type == 2) {
        gameState.weapons[selectedItem2.itemId]--;
        items[cursor].count--;
      }
      else if (selectedItem2.type == 3) {
        gameState.sprites.removeElement(selectedItem2);
        items[cursor] = null;
      }

      // selling returns a fifth of the price
      gameState.stats[9] += (Integer.parseInt(itemCost) / 5);

      // For types 0 to 2, selectedItem2 is the same object as items[cursor], so its count has
      // already dropped.
      if (selectedItem2.count < 1) {
        selectedItem2 = null;
      }

      if (items[cursor] != null && items[cursor].count < 1) {
        items[cursor] = null;
      }
    }
  }

  /**
   * Hides the box and frees its images. It also ends a pending SE question, so every close resets
   * busy and animTick.
   */
  private void closeDialog() {
    dialogVisible = false;
    dialogButtons = null;
    arrowImage = null;
    dialogText = null;
    dialogVisible = false;
    busy = false;
    animTick = 0;

    System.gc();
  }

  /**
   * Returns the index of the first null cell in equipList, or -1 when every cell is filled. [a, b,
   * null] gives 2.
   */
  private int findEmptyPart() {
    int count = 0;

    for (int i = 0; i < equipList.length && equipList[i] != null; i++) {
      count++;
    }

    if (count >= equipList.length) {
      count = -1;
    }

    return count;
  }

  /**
   * Builds the bag grid (state 11) from the hero's inventory in this order: special items,
   * equipment, potions, gems, weapons. Counts above 10 are split into stacks of ten. addSlot drops
   * anything beyond the size that getAttackRange gives.
   */
  private void loadSlots() {
    if (slotImage == null) {
      slotImage = BaseScreen.loadImage("/cloth/rect.png");
    }

    if (selectImage == null) {
      selectImage = BaseScreen.loadImage("/hero/rectselect.png");
    }

    if (backImage == null) {
      backImage = BaseScreen.loadImage("/button/back.png");
      okImage = BaseScreen.loadImage("/button/ok.png");
    }

    insertIndex = 0;
    itemCount = gameState.getAttackRange();
    cursor = 0;
    scrollRow = 0;
    rowCount = itemCount % 5 == 0 ? itemCount/5 : itemCount/5 + 1;
    countDigitImage = BaseScreen.loadImage("/hero/num1.png");
    items = new Item[itemCount];

    // On map 0x21, the map the skull item loads, special item 0 is left out of the list.
    for (int id = Camera.mapId == 0x21 ? 1 : 0; id < gameState.items.length; id++) {
      int count;
      if ((count = gameState.items[id]) > 0) {
        this.addSlot(items, new SpecialItem(id, count, true));
      }
    }

    for (int index = 0; index < gameState.sprites.size(); index++) {
      this.addSlot(items, (Item)gameState.sprites.elementAt(index));
    }

    // stacks hold at most 10 items each
    for (int id = 0; id < gameState.potions.length; id++) {
      int count;
      if ((count = gameState.potions[id]) > 0) {
        // 23 potions give two stacks of 10 and one of 3.
        int i = count / 10;
        for (int j = 0; j < i; j++){
          this.addSlot(items, new Daemon(id, 10, true));
        }

        if ((count = count % 10) > 0) {
          this.addSlot(items, new Daemon(id, count, true));
        }
      }
    }

    for (int id = 0; id < gameState.gems.length; id++) {
      int count;
      if ((count = gameState.gems[id]) > 0) {
        int i = count / 10;
        for (int j = 0; j < i; j++) {
          this.addSlot(items, new Food(id, 10, true));
        }

        if ((count = count % 10) > 0) {
          this.addSlot(items, new Food(id, count, true));
        }
      }
    }

    System.out.println(0);
    for (int id = 0; id < gameState.weapons.length; id++) {
      int count;
      if ((count = gameState.weapons[id]) > 0) {
        int i = count / 10;

        for (int j = 0; j < i; j++) {
          this.addSlot(items, new ClothItem(id, 10, true));
        }

        if ((count = count % 10) > 0) {
          this.addSlot(items, new ClothItem(id, count, true));
        }
      }
    }

    screenState = 11;
  }

  /**
   * Stores item at insertIndex and advances it. A null array or a full one ignores the item.
   */
  private void addSlot(Item[] slots, Item item) {
    if (slots != null && insertIndex < slots.length) {
      slots[insertIndex++] = item;
    }
  }

  /**
   * Paints the bag grid, then paints the cursor item last at (6,6) so boardX and boardY describe
   * it. Its name, count and description follow at the top.
   */
  private void paintSlots(Graphics g) {
    BaseScreen.fillBackground(g, 0xFFFFFF);
    drawFrame(g, 0, 0, 128, 160);
    drawFrame(g, 9, 75, 110, 68);

    g.drawImage(slotImage, 5, 5, 0);
    int index = scrollRow * 5;

    int drawn = 0;
    for (; drawn < 15 && index < itemCount; index++, drawn++) {
      g.drawImage(slotImage, index % 5 * 20 + 14, (index / 5 - scrollRow) * 20 + 69 + 10, 0);
      if (items[index] != null && items[index].count > 0) {
        paintItem(g, items[index], index % 5 * 20 + 14 + 1, (index / 5 - scrollRow) * 20 + 69 + 10 + 1, false);
      }
    }

    g.drawImage(selectImage, cursor % 5 * 20 + 14 + 1, (cursor / 5 - scrollRow) * 20 + 69 + 10 + 1, 0);
    if (items[cursor] != null && items[cursor].count > 0) {
      paintItem(g, items[cursor], 6, 6, true);
      updateDescription();

      g.setColor(0, 0, 255);
      g.drawString(itemName + "x" + items[cursor].count, 28, 8, 0);

      if (itemDescLines != null) {
        for (int i = 0; i < itemDescLines.length; i++) {
          g.drawString(itemDescLines[i], 5, 25 + i * 15, 0);
        }
      }
    }

    drawSoftKeys(g, okImage, backImage);
  }

  private void paintItem(Graphics g, Item item, int x, int y, boolean noFrame) {
    // Sets boardX and boardY as a side effect. updateDescription and updateSlots read them, so the
    // item under the cursor must be painted before input is handled.
    boardX = item.type;
    boardY = item.itemId;

    if (item.image != null) {
      g.drawImage(item.image, x + 9, y + 9, 3);
    }

    // Counts appear only in grid cells and never for equipment.
    if (!noFrame && boardX != 3 && item.count > 0) {
      drawNumber(g, x + 2, y + 2, item.count);
    }
  }

  /**
   * Bag input. Key 524288 returns to the pause menu. Confirm depends on the cursor item: special
   * items open lists, start the skull world or offer a drop; food above id 11 can be eaten; other
   * items can be dropped; and empty cells show a refusal.
   */
  private void updateSlots() {
    if (BaseScreen.isKeyPressed(524288)) {
      screenState = 4;
      slotImage = null;
      slotImage = null;
      backImage = null;
      okImage = null;
      countDigitImage = null;
      items = null;

      System.gc();
      return;
    }
    else if (BaseScreen.isKeyPressed(2048)) {
      if (cursor - 5 >= 0) {
        cursor = cursor - 5;
      }
    }
    else if (BaseScreen.isKeyPressed(4096)) {
      if (cursor + 5 < itemCount) {
        cursor = cursor + 5;
      }
    }
    else if (BaseScreen.isKeyPressed(16384)) {
      if (cursor + 1 < itemCount) {
        cursor++;
      }
    }
    else if (BaseScreen.isKeyPressed(8192)) {
      if (cursor - 1 >= 0) {
        cursor--;
      }
    }
    else if (BaseScreen.isKeyPressed(262144) || BaseScreen.isKeyPressed(32768)) {
      // boardX 4 is a special item. Ids 5, 8 and 7 open ClothItem.buildCraftList, inlayList and
      // recipeList under a title.
      if (boardX == 4 && items[cursor] != null) {
        if (items[cursor].itemId == 5) {
          showTitle = true;
          title = "\u5408\u6210\u5217\u8868";
          openList(ClothItem.buildCraftList());
        }
        else if (items[cursor].itemId == 8) {
          title = "\u9576\u5d4c\u5217\u8868";
          showTitle = true;
          openScreen(BaseScreen.inlayList);
        }
        else if (items[cursor].itemId == 7) {
          showTitle = true;
          title = "\u83dc\u8c31";
          openScreen(BaseScreen.recipeList);
        }
        else if (items[cursor].itemId == 0 && Actor.states[1] > 2) {
          // these maps are too crowded to enter the skull world from
          if (Camera.mapId == 0x21 || Camera.mapId == 0 || Camera.mapId == 1 || Camera.mapId == 13) {
            changeState(3);
            releaseMenu();

            slotImage = null;
            slotImage = null;
            backImage = null;
            countDigitImage = null;
            items = null;

            System.gc();

            dialogLines2 = new String[] { "\u5965\u5361\uff1a\u8fd9\u91cc\u4eba\u592a\u591a\u3002\u4e0d\u65b9\u4fbf\u8fdb\u5165\u5934\u9aa8\u4e16\u754c\uff0c\u5230\u68ee\u6797\u7684\u50fb\u9759\u5904\u518d\u8bf4\u5427" };
          }
          else {
            // keyBytes loads map 0x21 at camera tile (2,6) with the hero at tile (5,11).
            // configBytes stores the current place in tiles, since >> 4 turns pixels into 16 px
            // tiles.
            keyBytes = new byte[] { 0x21, 2, 6, 5, 11, 0 };
            configBytes = new byte[] { (byte)Camera.mapId, (byte)(Camera.cameraX >> 4), (byte)(Camera.cameraY >> 4),
                                    (byte)gameState.getTileX(), (byte)gameState.getTileY(), (byte)gameState.direction };
            startLoading();
            screenState = 3;
            slotImage = null;
            slotImage = null;

            backImage = null;
            countDigitImage = null;

            items = null;
            releaseMenu();

            System.gc();
          }
        }
        else if (items[cursor].count > 0 && items[cursor].itemId != 0) {
          showDialog("\u6254\u6389\u7269\u54c1\u5417?", 2);
          dropPending = true;
        }
      }
      else if (items[cursor] != null && items[cursor].count > 0 && boardX == 0 && items[cursor].itemId > 11) {
        showDialog("\u4f7f\u7528" + itemName + "?", 2);
        dropPending = false;
      }
      else if (items[cursor] != null && items[cursor].count > 0 && boardX != 4) {
        showDialog("\u6254\u6389\u7269\u54c1\u5417?", 2);
        dropPending = true;
      }
      else {
        // Reached for empty cells and zero counts.
        showDialog("\u65e0\u6cd5\u4f7f\u7528!", 1);
      }
    }

    // keep the cursor row visible in the three-row window
    int row = cursor / 5 - 1;
    // With rowCount 6 and cursor 27, the row is 4, pulled back to 3 so the last three rows show.
    if (row < 0) {
      row = 0;
    } else if (row + 3 > rowCount) {
      row = rowCount - 3;
    }

    scrollRow = row;
  }

  /**
   * Opens the weapon-craft screen (state 14). The grid lists only the weapons array, in stacks of
   * ten, and four input slots start empty.
   */
  public final void initCraft() {
    if (slotImage == null) {
      slotImage = BaseScreen.loadImage("/cloth/rect.png");
    }

    if (selectImage == null) {
      selectImage = BaseScreen.loadImage("/hero/rectselect.png");
    }

    if (backImage == null) {
      backImage = BaseScreen.loadImage("/button/back.png");
    }

    if (okImage == null) {
      okImage = BaseScreen.loadImage("/button/ok.png");
    }

    selectButtonImage = BaseScreen.loadImage("/button/selectButton.png");
    itemCount = gameState.getAttackRange();
    cursor = 0;
    scrollRow = 0;
    rowCount = itemCount % 5 == 0 ? itemCount/5 : itemCount/5 + 1;
    countDigitImage = BaseScreen.loadImage("/hero/num1.png");
    items = new Item[itemCount];
    craftInputs = new Item[4];
    int index = 0;
    for (int id = 0; id < gameState.weapons.length; id++) {
      int count;
      if ((count = gameState.weapons[id]) > 0) {
        int i = count/10;
        for (int j = 0; j < i; j++) {
           items[index++] = new ClothItem(id, 10, true);
        }

        if ((count = count%10) > 0) {
          items[index++] = new ClothItem(id, count, true);
        }
      }
    }

    screenState = 14;
   }

   /**
    * Draws the grid, the four input slots, OK at (95,50) and the focus: an input slot, the OK
    * button when craftCursor is 4, or a grid cell. The focused item's name and description appear
    * at the top.
    */
   private void paintCraft(Graphics g) {
     fillBackground(g, 0xFFFFFF);
     drawFrame(g, 0, 0, 128, 160);
     drawFrame(g, 9, 75, 110, 68);

     g.drawImage(slotImage, 5, 5, 0);
     g.setColor(0x000000);
     g.drawImage(backgroundImage,64,145,17);
     int index = scrollRow * 5;

     int row = 0;
     for (; row < 15 && index < itemCount; index++, row++) {
       g.drawImage(slotImage, index % 5 * 20 + 14, (index / 5 - scrollRow) * 20 + 69 + 10, 0);
       if (items[index] != null && items[index].count > 0) {
         paintItem(g, items[index], index % 5 * 20 + 14, (index / 5 - scrollRow) * 20 + 69 + 10, false);
       }
     }

     for (int i = 0; i < craftInputs.length; i++) {
       g.drawImage(slotImage, this.slotPositions[i << 1], this.slotPositions[(i<<1) + 1], 0);
       if (craftInputs[i] != null && craftInputs[i].count > 0) {
         paintItem(g, craftInputs[i], this.slotPositions[i << 1], this.slotPositions[(i<<1) + 1], false);
       }
     }

     g.drawImage(okImage, 95, 50, 0);

     if (detailMode) {
       if (craftCursor < 4) {
         g.drawImage(selectImage, this.slotPositions[craftCursor << 1] + 1, this.slotPositions[(craftCursor<<1) + 1] + 1, 0);
       } else {
         g.drawImage(selectButtonImage, 100, 50, 0);
       }
     } else {
       g.drawImage(selectImage, cursor % 5 * 20 + 14 + 1, (cursor / 5 - scrollRow) * 20 + 69 + 10 + 1, 0);
     }

     if (selectedItem2 != null) {
       paintItem(g, selectedItem2, 5, 5, true);
       updateDescription();

       g.setColor(0, 0, 255);
       g.drawString(itemName, 25, 10, 0);
       if (itemDescLines != null) {
         for (int i = 0; i < itemDescLines.length; i++) {
          g.drawString(itemDescLines[i], 5, 28 + i * 15, 0);
         }
       }
     }

     drawSoftKeys(g, null, backImage);
   }

   /**
    * Fills itemName, itemDescLines and itemCost for the type and id in boardX and boardY.
    * Descriptions wrap to 80 px on screens that keep input slots on the right and to 120 px
    * elsewhere. Special items (type 4) keep the previous itemCost.
    */
   private void updateDescription() {
     if (boardX == 0) {
       itemName = Food.foodNames[boardY];

       if (screenState == 23) {
         itemDescLines = BaseScreen.wrapText(Food.foodEffects[boardY], 80);
       } else {
         itemDescLines = BaseScreen.wrapText(Food.foodEffects[boardY], 120);
       }

       // The 3/2 markup applies only on screen state 20 while states[0] is 31..35. It
       // multiplies before dividing, so 5 becomes 7 and 40 becomes 60.
       if (screenState == 20 && Actor.states[0] > 30 && Actor.states[0] < 36) {
         itemCost = Food.foodValues[boardY] * 3/2 + "";
       } else {
         itemCost = Food.foodValues[boardY] + "";
       }
     } else if (boardX == 1) {
       itemName = Daemon.daemonNames[boardY];

       if (screenState == 16) {
         itemDescLines = BaseScreen.wrapText(Daemon.bonusNames[boardY], 80);
       } else {
         itemDescLines = BaseScreen.wrapText(Daemon.bonusNames[boardY], 120);
       }

       if (screenState == 20 && Actor.states[0] > 30 && Actor.states[0] < 36) {
         itemCost = Daemon.prices[boardY] * 3/2 + "";
       } else {
         itemCost = Daemon.prices[boardY] + "";
       }
     } else if (boardX == 2) {
       itemName = ClothItem.itemNames[boardY];
       itemDescLines = BaseScreen.wrapText(ClothItem.descriptions[boardY], 120);

       if (screenState == 20 && Actor.states[0] > 30 && Actor.states[0] < 36) {
         itemCost = ClothItem.prices[boardY] * 3/2 + "";
       } else {
         itemCost = ClothItem.prices[boardY] + "";
       }
     } else if (boardX == 3) {
       itemName = ClothEquipment.itemNames[boardY];

       // Equipment descriptions come from the cursor cell rather than from the painted item.
       if (items[cursor] != null) {
         if (screenState == 14 || screenState == 16) {
           itemDescLines = BaseScreen.wrapText(((ClothEquipment)items[cursor]).describe(), 80);
         } else {
           itemDescLines = BaseScreen.wrapText(((ClothEquipment)items[cursor]).describe(), 120);
         }
       }

       if (screenState == 20 && Actor.states[0] > 30 && Actor.states[0] < 36) {
         itemCost = ClothEquipment.prices[boardY] * 3/2 + "";
       } else {
         itemCost = ClothEquipment.prices[boardY] + "";
       }
     } else if (boardX == 4) {
       itemName = SpecialItem.specialNames[boardY];
       itemDescLines = BaseScreen.wrapText(SpecialItem.specialEffects[boardY], 120);
     }
   }

   /**
    * Weapon-craft input. Key 524288 returns unused inputs to gameState.weapons and goes back to
    * the world, and key 2 flips focus. With focus on the inputs, confirm takes one back into the
    * grid, or crafts when OK is focused. With focus on the grid, confirm moves one weapon-array
    * item into an input slot.
    */
   private void updateCraft() {
     if (BaseScreen.isKeyPressed(524288)) {
       // give unused inputs back to the inventory
       for (int i = 0; i < craftInputs.length; i++) {
         if (craftInputs[i] != null) {
           // Placing an item took its count out of weapons, so leaving adds it back.
           gameState.weapons[craftInputs[i].itemId] += craftInputs[i].count;
         }
       }

       // The hero moves 16 px down on every exit from these screens.
       gameState.posY += 16;
       screenState = 3;
       slotImage = null;
       slotImage = null;

       backImage = null;
       countDigitImage = null;
       items = null;

       selectedItem2 = null;
       selectButtonImage = null;
       craftInputs = null;
       System.gc();
       return;
     } else if (BaseScreen.isKeyPressed(2)) {
       detailMode = !detailMode;
     }

     if (detailMode) {
       if (BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(8192)) {
         craftCursor--;
         if (craftCursor < 0) {
           craftCursor = 4;
         }
       } else if (BaseScreen.isKeyPressed(4096) || BaseScreen.isKeyPressed(16384)) {
         craftCursor++;
         if (craftCursor > 4) {
           craftCursor = 0;
         }
       } else if (BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(262144)) {
         // Taking one back adds it to weapons and to a grid stack chosen by findSlot.
         if (craftCursor < 4 && craftInputs[craftCursor] != null) {
           craftInputs[craftCursor].count--;
           gameState.weapons[craftInputs[craftCursor].itemId]++;
           int idx;
           if ((idx = findSlot(items, craftInputs[craftCursor])) != -1) {
             if (items[idx] != null) {
               items[idx].count++;
             } else {
               items[idx] = new ClothItem(craftInputs[craftCursor].itemId, 1, true);
             }
           }

           if (craftInputs[craftCursor].count == 0) {
             craftInputs[craftCursor] = null;
           }

           System.gc();
         } else if (craftCursor == 4) {
           // OK counts the filled slots; none gives a refusal.
           int inputCount = 0;
           for (int i = 0; i < craftInputs.length; i++) {
             if (craftInputs[i] != null) {
               inputCount++;
             }
           }

           if (inputCount == 0) {
             showDialog("\u65e0\u6cd5\u5408\u6210!", 1);
           } else {
             Item[] inputs = new Item[inputCount];

             int j = 0;
             for (int i = 0; i < craftInputs.length; i++) {
               if (craftInputs[i] != null) {
                 inputs[j] = craftInputs[i];
                 j++;
               }
             }

             // Filled slots are packed and sorted before the key is built. Ids 3 and 5 with counts
             // 1 and 2, in that order, give the key {3,1,5,2}.
             sort(0, inputCount - 1, inputs);

             // recipe key: id/count pairs of the sorted inputs
             byte[] pattern = new byte[inputCount << 1];

             for (int i = 0; i < inputs.length; i++) {
               pattern[i * 2] = inputs[i].itemId;
               pattern[i * 2 + 1] = inputs[i].count;
             }

             int result;
             if ((result = ClothItem.findRecipe(pattern)) == -1) {
               showDialog("\u65e0\u6cd5\u5408\u6210", 1);
             } else if (result > 100) {
               // results above 100 are cloth items, the rest equipment
               result -= 100;
               // A result of 105 becomes cloth item 5.
               ClothItem craftedItem = new ClothItem(result, 1, true);

               int slot;
               if ((slot = findSlot(items, craftedItem)) != -1 && canCarry(craftedItem)) {
                 // The inputs were already removed from weapons, so clearing them consumes them.
                 gameState.weapons[result]++;
                 if (items[slot] == null) {
                   items[slot] = craftedItem;
                 } else {
                   items[slot].count++;
                 }

                 for (int i = 0; i < craftInputs.length; i++) {
                   craftInputs[i] = null;
                 }

                 System.gc();
               } else {
                 showDialog("\u6ca1\u6709\u4f4d\u7f6e\u4e86!", 1);
               }
             } else {
               // one in ten equipment crafts fails and consumes the inputs
               int randomValue;
               if ((randomValue = BaseScreen.randomInt(1, 10)) == 1) {
                 showDialog("\u5408\u6210\u5931\u8d25,\u539f\u6599\u4e22\u5931", 1);

                 for (int i = 0; i < craftInputs.length; i++) {
                   craftInputs[i] = null;
                 }

                 System.gc();
                 return;
               }

               // An equipment result goes into sprites. The grid shows it only when findSlot
               // returned an empty cell.
               ClothEquipment equip = new ClothEquipment(result, true);

               int slot;
               if ((slot = findSlot(items, equip)) != -1 && canCarry(equip)) {
                 gameState.sprites.addElement(equip);
                 if (items[slot] == null) {
                   items[slot] = equip;
                 }

                 for (int i = 0; i < craftInputs.length; i++) {
                   craftInputs[i] = null;
                 }

                 System.gc();
               } else {
                 showDialog("\u6ca1\u6709\u4f4d\u7f6e\u4e86!", 1);
               }
             }
           }
         }
       }

       // selectedItem2 follows the focus so that the description matches.
       if (craftCursor < 4) {
         selectedItem2 = craftInputs[craftCursor];
       } else {
         selectedItem2 = null;
       }
     } else {
       if (BaseScreen.isKeyPressed(2048)) {
         if (cursor - 5 >= 0) {
           cursor = cursor - 5;
         }
       } else if (BaseScreen.isKeyPressed(4096)) {
         if (cursor + 5 < itemCount) {
           cursor = cursor + 5;
         }
       } else if (BaseScreen.isKeyPressed(16384)) {
         if (cursor + 1 < itemCount) {
           cursor++;
         }
       } else if (BaseScreen.isKeyPressed(8192)) {
         if (cursor - 1 >= 0) {
           cursor--;
         }
       } else if (BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(262144)) {
         // Only weapon-array items (type 2) can be placed.
         if (selectedItem2 != null && selectedItem2.type == 2) {
           int idx;
           if ((idx = findSlot(craftInputs, selectedItem2)) == -1) {
             showDialog("\u6ca1\u6709\u4f4d\u7f6e\u4e86!", 1);
           } else {
             if (craftInputs[idx] != null) {
               craftInputs[idx].count++;
             } else {
               craftInputs[idx] = new ClothItem(selectedItem2.itemId, 1, true);
             }

             // One moves from the grid cell and from weapons into the input slot.
             items[cursor].count--;
             gameState.weapons[items[cursor].itemId]--;

             if (items[cursor].count <= 0) {
               items[cursor] = null;
               selectedItem2 = null;
               System.gc();
             }
           }
         }
       }

       int offset = cursor / 5 - 1;
       if (offset < 0) {
         offset = 0;
       } else if (offset + 3 > rowCount) {
         offset = rowCount - 3;
       }

       scrollRow = offset;
       selectedItem2 = items[cursor];
     }
   }

   // Returns a non-full stack of the same item, else the first empty slot, else -1.
   public static int findSlot(Item[] slots, Item item) {
     int i = 0;

     for (i = 0; i < slots.length &&
                 (item.type == 3 ||
                  slots[i] == null ||
                  slots[i].type != item.type ||
                  slots[i].itemId != item.itemId ||
                  slots[i].count == 10);
          i++) { }

     if (i == slots.length) {
       for (i = 0; i < slots.length && slots[i] != null; i++) { }
       if (i == slots.length) {
         return -1;
       }
     }

     return i;
   }

   /**
    * True only when chooseItem returns a positive value.
    */
   private static boolean canCarry(Item item) {
     if (gameState.chooseItem(item) > 0) {
       return true;
     }

     return false;
   }

    /**
     * Opens the hole-punch screen (state 15) with the carried equipment in the grid and the punch
     * panel closed.
     */
    public final void enterInventory()
    {
        if (this.slotImage == null)
        {
            this.slotImage = loadImage("/cloth/rect.png");
        }
        if (this.selectImage == null)
        {
            this.selectImage = loadImage("/hero/rectselect.png");
        }
        if (backImage == null)
        {
            backImage = loadImage("/button/back.png");
        }
        if (okImage == null)
        {
            okImage = loadImage("/button/ok.png");
        }
        this.wordImage = loadImage("/hero/word.png");
        this.countDigitImage = loadImage("/hero/num.png");
        this.highlightImage = loadImage("/button/selectButton.png");
        // The grid size comes from gameState.getAttackRange(). copyInto needs the array to hold every
        // element of gameState.sprites, so this value must be at least sprites.size().
        this.itemCount = this.gameState.getAttackRange();
        this.cursor = 0;
        this.craftCursor = 0;
        this.scrollRow = 0;
        this.rowCount = this.itemCount % 5 == 0 ? this.itemCount / 5 : this.itemCount / 5 + 1;
        this.equipList = new ClothEquipment[this.itemCount];
        this.gameState.sprites.copyInto(this.equipList);
        this.detailMode = false;
        this.forceRedraw = false;
        this.screenState = 15;
    }

    /**
     * Draws the equipment grid and the focused piece with its positive stats in columns of three.
     * When the panel is open it adds the four hole counts, the scroll entry, OK and back.
     * buttonCursor and forceRedraw are marked with highlightImage. craftCursor gets selectImage on
     * entries 0 to 4 and highlightImage on OK and back.
     */
    private void drawInventory(final Graphics graphics)
    {
        fillBackground(graphics, 0xFFFFFF);
        drawFrame(graphics, 0, 0, 128, 160);
        drawFrame(graphics, 9, 75, 110, 68);
        graphics.drawImage(this.slotImage, 5, 5, 0);
        int n = this.scrollRow * 5;
        int n2 = 0;
        while (n2 < 15 && n < this.itemCount)
        {
            final int n3 = (n / 5 - this.scrollRow) * 20 + 69 + 10;
            final int n4 = n % 5 * 20 + 14;
            graphics.drawImage(this.slotImage, n4, n3, 0);
            if (this.equipList[n] != null)
            {
                this.paintItem(graphics, this.equipList[n], n4, n3, false);
            }
            ++n;
            ++n2;
        }
        if (this.selectedItem != null)
        {
            graphics.drawImage(this.selectedItem.image, 14, 14, 3);
            graphics.setColor(0, 0, 255);
            graphics.drawString(ClothEquipment.itemNames[this.selectedItem.itemId], 25, 10, 0);
            int n6 = 0;
            for (int i = 0; i < this.enabledIds.length; ++i)
            {
                if (this.selectedItem.stats[this.enabledIds[i]] > 0)
                {
                    // The fourth stat shown starts a second column: x 55, y 25.
                    final int n7 = 5 + n6 / 3 * 50;
                    final int n8 = 25 + n6 % 3 * 12;
                    this.drawWord(graphics, n7, n8, this.slotIcons[i]);
                    // Stat 2 shows two fixed labels instead of a number when stats[6] is positive.
                    if (this.enabledIds[i] == 2 && this.selectedItem.stats[6] > 0)
                    {
                        this.drawWord(graphics, n7 + 25, n8, 15);
                        this.drawWord(graphics, n7 + 25 + 19, n8, 16);
                    }
                    else
                    {
                        this.drawNumber(graphics, n7 + 25, n8, this.selectedItem.stats[this.enabledIds[i]]);
                    }
                    ++n6;
                }
            }
        }
        if (this.detailMode)
        {
            graphics.setClip(9, 20, 110, 88);
            graphics.setColor(16777215);
            graphics.fillRect(9, 20, 110, 88);
            drawFrame(graphics, 9, 20, 110, 88);
            graphics.setColor(0, 0, 0);
            graphics.drawImage(this.slotImage, 15, 30, 0);
            graphics.drawString("1\u5b54", 39, 35, 0);
            graphics.drawImage(this.slotImage, 60, 30, 0);
            graphics.drawString("2\u5b54", 85 - 1, 35, 0);
            graphics.drawImage(this.slotImage, 15, 50, 0);
            graphics.drawString("3\u5b54", 39, 55, 0);
            graphics.drawImage(this.slotImage, 60, 50, 0);
            graphics.drawString("4\u5b54", 85 - 1, 55, 0);
            // The scroll slot appears only when gameState.items[6] is positive.
            if (this.gameState.items[6] > 0)
            {
                graphics.drawImage(this.slotImage, 15, 70, 0);
            }
            graphics.drawString("\u4f7f\u7528\u6253\u5b54\u5377\u8f74", 39, 75, 0);
            graphics.drawImage(okImage, 40, 92, 0);
            graphics.drawImage(backImage, 70, 92, 0);
            graphics.drawImage(this.highlightImage, this.buttonPositions[this.buttonCursor << 1] + 1, this.buttonPositions[(this.buttonCursor << 1) + 1] + 1, 0);
            if (this.forceRedraw)
            {
                graphics.drawImage(this.highlightImage, this.buttonPositions[8] + 1, this.buttonPositions[9] + 1, 0);
            }
            if (this.craftCursor < 5)
            {
                graphics.drawImage(this.selectImage, this.buttonPositions[this.craftCursor << 1] + 1, this.buttonPositions[(this.craftCursor << 1) + 1] + 1, 0);
            }
            else
            {
                graphics.drawImage(this.highlightImage, this.buttonPositions[this.craftCursor << 1] + 1, this.buttonPositions[(this.craftCursor << 1) + 1] + 1, 0);
            }
        }
        else
        {
            final int lastKey = (this.cursor / 5 - this.scrollRow) * 20 + 69 + 10;
            final int n9 = this.cursor % 5 * 20 + 14;
            graphics.drawImage(this.selectImage, n9, lastKey, 0);
        }
        BaseScreen.drawSoftKeys(graphics, null, backImage);
    }

    /**
     * Hole-punch input. Confirm on a piece opens the panel unless the piece already has holes
     * (stats[12]), has an id above 44, or has materialType 4. In the panel, entries 0 to 3 pick
     * the hole count, 4 toggles the scroll, 5 calls inscribe with the count and the scroll flag
     * and shows its text, and 6 closes the panel.
     */
    private void updateInventory()
    {
        if (BaseScreen.isKeyPressed(524288))
        {
            this.gameState.posY += 16;
            this.screenState = 3;
            this.slotImage = null;
            this.slotImage = null;
            backImage = null;
            this.countDigitImage = null;
            this.items = null;
            this.wordImage = null;
            this.selectedItem = null;
            this.highlightImage = null;
            this.equipList = null;
            System.gc();
            return;
        }
        else if (this.detailMode)
        {
            if (BaseScreen.isKeyPressed(2048) || BaseScreen.isKeyPressed(8192))
            {
                --this.craftCursor;
                // Entry 4 is only drawn when gameState.items[6] > 0. Without that, moving back from 5
                // skips to 3 and moving forward from 3 skips to 5.
                if (this.craftCursor == 4 && this.gameState.items[6] <= 0)
                {
                    this.craftCursor = 3;
                }
                if (this.craftCursor < 0)
                {
                    this.craftCursor = 0;
                }
            }
            else if (BaseScreen.isKeyPressed(4096) || BaseScreen.isKeyPressed(16384))
            {
                ++this.craftCursor;
                if (this.craftCursor == 4 && this.gameState.items[6] <= 0)
                {
                    this.craftCursor = 5;
                }
                if (this.craftCursor > 6)
                {
                    this.craftCursor = 6;
                }
            }
            else if (BaseScreen.isKeyPressed(0x8000) || BaseScreen.isKeyPressed(262144))
            {
                // Entries 0 to 3 stand for 1 to 4 holes.
                if (this.craftCursor < 4)
                {
                    this.buttonCursor = this.craftCursor;
                }
                else if (this.craftCursor == 4)
                {
                    this.forceRedraw = !this.forceRedraw;
                }
                else if (this.craftCursor == 5)
                {
                    this.detailMode = false;
                    if (this.selectedItem != null)
                    {
                        this.showDialog(this.selectedItem.inscribe(this.buttonCursor + 1, this.forceRedraw), 1);
                    }
                }
                else if (this.craftCursor == 6)
                {
                    this.detailMode = false;
                }
            }
        }
        else if (BaseScreen.isKeyPressed(2048))
        {
            if (this.cursor - 5 >= 0)
            {
                this.cursor -= 5;
            }
        }
        else if (BaseScreen.isKeyPressed(4096))
        {
            if (this.cursor + 5 < this.itemCount)
            {
                this.cursor += 5;
            }
        }
        else if (BaseScreen.isKeyPressed(16384))
        {
            if (this.cursor + 1 < this.itemCount)
            {
                ++this.cursor;
            }
        }
        else if (BaseScreen.isKeyPressed(8192))
        {
            if (this.cursor - 1 >= 0)
            {
                --this.cursor;
            }
        }
        else if ((BaseScreen.isKeyPressed(0x8000) || BaseScreen.isKeyPressed(262144)) && this.selectedItem != null)
        {
            if (this.selectedItem.stats[12] > 0)
            {
                this.showDialog("\u60a8\u7684\u88c5\u5907\u5df2\u7ecf\u6253\u8fc7\u5b54!", 1);
            }
            else if (this.selectedItem.itemId > 44)
            {
                this.showDialog("\u5957\u88c5\u4e0d\u80fd\u6253\u5b54!", 1);
            }
            else if (this.selectedItem.materialType == 4)
            {
                this.showDialog("\u6307\u73af\u7c7b\u4e0d\u80fd\u6253\u5b54!", 1);
            }
            else
            {
                this.detailMode = true;
            }
        }
        int scrollRow;
        // Same three-row window as the other grids.
        final int n = (scrollRow = this.cursor / 5 - 1) < 0 ? 0 : ((scrollRow + 3 > this.rowCount) ? (this.rowCount - 3) : scrollRow);
        this.scrollRow = n;
        this.selectedItem = this.equipList[this.cursor];
    }

    /**
     * Removes the focused equipment from sprites and empties its cell.
     */
    public final void discardItem()
    {
        this.gameState.sprites.removeElement(this.selectedItem);
        this.equipList[this.cursor] = null;
    }

    /**
     * Opens the socket screen (state 16). The grid holds potions in stacks of ten followed by the
     * carried equipment. No sockets show until a piece is chosen.
     */
    public final void initSlotScreen()
    {
        if (this.slotImage == null)
        {
            this.slotImage = loadImage("/cloth/rect.png");
        }
        if (this.selectImage == null)
        {
            this.selectImage = loadImage("/hero/rectselect.png");
        }
        if (backImage == null)
        {
            backImage = loadImage("/button/back.png");
        }
        if (okImage == null)
        {
            okImage = loadImage("/button/ok.png");
        }
        if (this.wordImage == null)
        {
            this.wordImage = loadImage("/hero/word.png");
        }
        this.selectButtonImage = loadImage("/button/selectButton.png");
        this.itemCount = this.gameState.getAttackRange();
        this.detailMode = false;
        this.cursor = 0;
        this.scrollRow = 0;
        this.socketCount = 0;
        this.rowCount = this.itemCount % 5 == 0 ? this.itemCount / 5 : this.itemCount / 5 + 1;
        this.countDigitImage = loadImage("/hero/num1.png");
        this.items = new Item[this.itemCount];
        int n = 0;
        for (int i = 0; i < this.gameState.potions.length; ++i)
        {
            final int n2 = this.gameState.potions[i];
            if (n2 > 0)
            {
                for (int j = 0; j < n2 / 10; ++j)
                {
                    this.items[n++] = new Daemon(i, 10, true);
                }
                if (n2 % 10 > 0)
                {
                    this.items[n++] = new Daemon(i, n2 % 10, true);
                }
            }
        }
        for (int k = 0; k < this.gameState.sprites.size(); ++k)
        {
            this.items[n++] = (Item)this.gameState.sprites.elementAt(k);
        }
        this.screenState = 16;
    }

    /**
     * Draws the grid and one slot per hole of the chosen piece at slotPositions, with OK when
     * there are holes, and then the focus. The chosen piece appears at (64,5) and the focused grid
     * item's name at the top.
     */
    private void drawSlotScreen(final Graphics graphics)
    {
        fillBackground(graphics, 0xFFFFFF);
        drawFrame(graphics, 0, 0, 128, 160);
        drawFrame(graphics, 9, 75, 110, 68);
        graphics.drawImage(this.slotImage, 5, 5, 0);
        graphics.drawImage(this.backgroundImage, 64, 145, 17);
        graphics.setColor(0);
        int n = this.scrollRow * 5;
        int n2 = 0;
        while (n2 < 15 && n < this.itemCount)
        {
            final int n3 = (n / 5 - this.scrollRow) * 20 + 69 + 10;
            final int n4 = n % 5 * 20 + 14;
            graphics.drawImage(this.slotImage, n4, n3, 0);
            if (this.items[n] != null && this.items[n].count > 0)
            {
                this.paintItem(graphics, this.items[n], n4, n3, false);
            }
            ++n;
            ++n2;
        }
        for (int i = 0; i < this.socketCount; ++i)
        {
            graphics.drawImage(this.slotImage, this.slotPositions[i << 1], this.slotPositions[(i << 1) + 1], 0);
            if (this.craftInputs[i] != null)
            {
                this.paintItem(graphics, this.craftInputs[i], this.slotPositions[i << 1], this.slotPositions[(i << 1) + 1], false);
            }
        }
        if (this.socketCount > 0)
        {
            graphics.drawImage(okImage, 95, 50, 0);
        }
        if (this.detailMode)
        {
            if (this.socketCount > 0)
            {
                if (this.craftCursor < this.socketCount)
                {
                    graphics.drawImage(this.selectImage, this.slotPositions[this.craftCursor << 1] + 1, this.slotPositions[(this.craftCursor << 1) + 1] + 1, 0);
                }
                else
                {
                    graphics.drawImage(this.selectButtonImage, 100, 50, 0);
                }
            }
        }
        else
        {
            final int lastKey = (this.cursor / 5 - this.scrollRow) * 20 + 69 + 10;
            final int n5 = this.cursor % 5 * 20 + 14;
            graphics.drawImage(this.selectImage, n5 + 1, lastKey + 1, 0);
        }
        if (this.selectedItem2 != null)
        {
            this.paintItem(graphics, this.selectedItem2, 5, 5, true);
            this.updateDescription();
            graphics.setColor(0, 0, 255);
            graphics.drawString(this.itemName, 5, 25, 0);
        }
        if (this.selectedItem != null)
        {
            graphics.drawImage(this.slotImage, 64, 5, 0);
            graphics.drawImage(this.selectedItem.image, 73, 14, 3);
        }
        BaseScreen.drawSoftKeys(graphics, null, backImage);
    }

    /**
     * Socket input. Choosing a piece in the grid loads its holes, and choosing a potion puts one
     * into the first free hole. With focus on the sockets, confirm on OK fixes the pending gems,
     * and confirm on a pending gem returns it to the grid.
     */
    private void updateSlotScreen()
    {
        if (BaseScreen.isKeyPressed(524288))
        {
            this.gameState.posY += 16;
            this.screenState = 3;
            this.slotImage = null;
            this.slotImage = null;
            backImage = null;
            this.countDigitImage = null;
            this.selectedItem2 = null;
            this.selectedItem = null;
            this.selectButtonImage = null;
            this.craftInputs = null;
            okImage = null;
            System.gc();
        }
        else
        {
            if (BaseScreen.isKeyPressed(2))
            {
                // Entering socket focus puts the cursor on OK, the index after the last hole.
                if (this.detailMode = !this.detailMode)
                {
                    this.craftCursor = this.socketCount;
                }
            }
            if (this.detailMode)
            {
                if (BaseScreen.isKeyPressed(2048))
                {
                    --this.craftCursor;
                    if (this.craftCursor < 0)
                    {
                        // The cursor wraps over 0 to socketCount. These moves return before the
                        // grid scroll is updated.
                        this.craftCursor = this.socketCount;
                        return;
                    }
                    return;
                }
                else
                {
                    if (BaseScreen.isKeyPressed(4096))
                    {
                        ++this.craftCursor;
                        if (this.craftCursor > this.socketCount)
                        {
                            this.craftCursor = 0;
                        }
                        return;
                    }
                    if (BaseScreen.isKeyPressed(0x8000) || BaseScreen.isKeyPressed(262144))
                    {
                        // OK commits every socket not yet marked -1. Each commit calls setHole,
                        // takes one from gameState.potions and marks the entry -1 so it can no longer
                        // be removed. The message shown is the last setHole result.
                        if (this.craftCursor == this.socketCount)
                        {
                            java.lang.String message = "\u6210\u529f!";
                            int n = 0;
                            if (this.craftInputs != null)
                            {
                                for (int i = 0; i < this.craftInputs.length; ++i)
                                {
                                    if (this.craftInputs[i] != null && this.craftInputs[i].count != -1)
                                    {
                                        message = this.selectedItem.setHole(this.craftInputs[i].itemId, i);
                                        final Hero hero = this.gameState;
                                        --hero.potions[this.craftInputs[i].itemId];
                                        ++n;
                                        this.craftInputs[i].count = -1;
                                    }
                                }
                            }
                            if (n == 0)
                            {
                                message = "\u6ca1\u6709\u94bb\u77f3";
                            }
                            this.showDialog(message, 1);
                            // The story moves from 7 to 8 only when the final message equals the
                            // initial text.
                            if (Actor.states[0] == 7 && message.equals("\u6210\u529f!"))
                            {
                                Actor.states[0] = 8;
                            }
                            return;
                        }
                        if (this.craftInputs[this.craftCursor] != null)
                        {
                            if (this.craftInputs[this.craftCursor].count == -1)
                            {
                                this.showDialog("\u65e0\u6cd5\u53d6\u4e0b", 1);
                                return;
                            }
                            final int slot;
                            // gameState.potions is only reduced on OK, so returning a pending gem just
                            // restores the grid view.
                            if ((slot = findSlot(this.items, this.craftInputs[this.craftCursor])) != -1)
                            {
                                if (this.items[slot] != null)
                                {
                                    ++this.items[slot].count;
                                }
                                else
                                {
                                    this.items[slot] = new Daemon(this.craftInputs[this.craftCursor].itemId, 1, true);
                                }
                            }
                            this.craftInputs[this.craftCursor] = null;
                            return;
                        }
                    }
                }
            }
            else
            {
                if (BaseScreen.isKeyPressed(2048))
                {
                    if (this.cursor - 5 >= 0)
                    {
                        this.cursor -= 5;
                    }
                }
                else if (BaseScreen.isKeyPressed(4096))
                {
                    if (this.cursor + 5 < this.itemCount)
                    {
                        this.cursor += 5;
                    }
                }
                else if (BaseScreen.isKeyPressed(16384))
                {
                    if (this.cursor + 1 < this.itemCount)
                    {
                        ++this.cursor;
                    }
                }
                else if (BaseScreen.isKeyPressed(8192))
                {
                    if (this.cursor - 1 >= 0)
                    {
                        --this.cursor;
                    }
                }
                else if (BaseScreen.isKeyPressed(0x8000) || BaseScreen.isKeyPressed(262144))
                {
                    if (this.selectedItem2 != null && this.selectedItem2.type == 1 && this.craftInputs != null)
                    {
                        // first free socket, or the array length when all are taken
                        int n2;
                        for (n2 = 0; n2 < this.craftInputs.length && this.craftInputs[n2] != null; ++n2)
                        {
                        }
                        if (n2 != this.craftInputs.length)
                        {
                            this.craftInputs[n2] = new Daemon(this.selectedItem2.itemId, 1, true);
                            final Item selectedItem = this.selectedItem2;
                            --selectedItem.count;
                            // items[cursor] is the same object as selectedItem2, so the count just
                            // lowered is the one checked.
                            if (this.items[this.cursor].count == 0)
                            {
                                this.items[this.cursor] = null;
                            }
                        }
                        else
                        {
                            this.showDialog("\u6ca1\u6709\u4f4d\u7f6e\u4e86", 1);
                        }
                    }
                    else if (this.selectedItem2 != null && this.selectedItem2.type == 3)
                    {
                        // Choosing another piece returns its pending gems to the grid. Fixed ones
                        // are just dropped from the slots.
                        if (this.craftInputs != null)
                        {
                            for (int k = 0; k < this.craftInputs.length; ++k)
                            {
                                if (this.craftInputs[k] != null && this.craftInputs[k].count > 0)
                                {
                                    final int slot2;
                                    if ((slot2 = findSlot(this.items, this.craftInputs[k])) != -1)
                                    {
                                        if (this.items[slot2] != null)
                                        {
                                            ++this.items[slot2].count;
                                        }
                                        else
                                        {
                                            this.items[slot2] = new Daemon(this.craftInputs[k].itemId, 1, true);
                                        }
                                    }
                                    this.craftInputs[k] = null;
                                }
                            }
                        }
                        this.selectedItem = (ClothEquipment)this.selectedItem2;
                        if (this.selectedItem.holes != null)
                        {
                            this.socketCount = this.selectedItem.holes.length;
                            this.craftInputs = new Item[this.socketCount];
                            for (int l = 0; l < this.socketCount; ++l)
                            {
                                if (this.selectedItem.holes[l] != -1)
                                {
                                    // Filled holes get count -1. The OK loop skips them, removing
                                    // them is refused, and paintItem prints no count for them.
                                    this.craftInputs[l] = new Daemon(this.selectedItem.holes[l], -1, true);
                                }
                            }
                        }
                        else
                        {
                            this.craftInputs = null;
                            this.socketCount = 0;
                        }
                    }
                }
                int scrollRow;
                final int n3 = (scrollRow = this.cursor / 5 - 1) < 0 ? 0 : ((scrollRow + 3 > this.rowCount) ? (this.rowCount - 3) : scrollRow);
                this.scrollRow = n3;
                this.selectedItem2 = this.items[this.cursor];
            }
        }
    }

    /**
     * Stops the music, loads the dead figure and shows the revive screen (state 17).
     */
    public final void enterDeathScreen()
    {
        if (music != null)
        {
            music.stop();
        }
        this.deadImage = loadImage("/hero/dead.png");
        this.inputHint = null;
        this.screenState = 17;
    }

    /**
     * Animates the figure by widening the clip as counter2 rises. From counter2 2 on, it adds the
     * two revive options with the arrow at y 160 - 15 (3 - costIndex): 115 for option 0 and 130
     * for option 1.
     */
    private void drawReviveScreen(final Graphics graphics)
    {
        graphics.setGrayScale(0);
        graphics.setClip(0, 0, 128, 160);
        graphics.fillRect(0, 0, 128, 160);
        if (this.counter2 == 0)
        {
            graphics.setClip(64, 30, 16, 25);
            graphics.drawImage(this.deadImage, 64, 30, 0);
            return;
        }
        if (this.counter2 == 1)
        {
            graphics.setClip(54, 30, 26, 25);
            graphics.drawImage(this.deadImage, 38, 30, 0);
            return;
        }
        graphics.setClip(38, 30, 42, 25);
        graphics.drawImage(this.deadImage, -4, 30, 0);
        graphics.setClip(38, 30, 42, 25);
        graphics.drawImage(this.deadImage, -4, 30, 0);
        if (this.slotImage == null)
        {
            // Loaded here if no earlier screen left one.
            this.slotImage = loadImage("/rect.png");
        }
        if (this.arrowImage == null)
        {
            this.arrowImage = loadImage("/button/selectButton.png");
        }
        graphics.setClip(0, 0, 128, 160);
        drawFrame(graphics, 0, 100, 128, 60);
        graphics.setGrayScale(255);
        graphics.drawString("\u7acb\u523b\u590d\u6d3b1\u5143!", 30, 115, 0);
        graphics.drawString("\u590d\u6d3b\u5e76\u5347\u7ea71.5\u5143", 30, 130, 0);
        graphics.setClip(0, 0, 128, 160);
        graphics.drawImage(this.slotImage, 7, 111, 0);
        graphics.drawImage(this.slotImage, 7, 126, 0);
        graphics.drawImage(this.arrowImage, 7, 160 - 15 * (3 - this.costIndex), 0);
        graphics.drawString("\u786e\u5b9a", 10, 145, 0);
        graphics.drawString("\u8fd4\u56de", 128 - BaseScreen.font.stringWidth("\u8fd4\u56de") - 10, 145, 0);
    }

    /**
     * counter2 advances every third update, and keys count only once it passes 4, about 15 updates
     * in. Keys 2048 and 4096 pick an option, 524288 clears the enemies and quits to the title, and
     * confirm sends the request. On success, applyMenuAction case 20 restores HP and case 21 also
     * adds a level; both return to the world with the hero invulnerable.
     */
    private void updateReviveScreen()
    {
        if (this.frameCounter++ >= 2)
        {
            ++this.counter2;
            this.frameCounter = 0;
        }
        if (this.counter2 > 4)
        {
            if (BaseScreen.isKeyPressed(2048))
            {
                this.costIndex = 0;
            }
            else if (BaseScreen.isKeyPressed(4096))
            {
                this.costIndex = 1;
            }
            else if (BaseScreen.isKeyPressed(524288))
            {
                this.clearMonsters();
                this.quitToTitle(false);
                this.deadImage = null;
                this.counter2 = 0;
                this.frameCounter = 0;
                System.gc();
            }
            else if (BaseScreen.isKeyPressed(262144) || BaseScreen.isKeyPressed(0x8000))
            {
                // costIndex 0 sends code 20 and 1 sends 21. The same code becomes selection.
                this.replyCode = ((this.costIndex == 0) ? 20 : 21);
                this.selection = this.replyCode;
                // The submit runs on its own thread so the update loop keeps running. Debug mode
                // counts as success. subState is set to 3 only after resultMessage and
                // errorFlag are written.
                new java.lang.Thread()
                {
                    private final CraftScreen owner;

                    {
                        this.owner = CraftScreen.this;
                    }

                    public final synchronized void run()
                    {
                        boolean b;
                        if (BaseScreen.debugMode)
                        {
                            b = true;
                        }
                        else
                        {
                            b = GameMIDlet.instance.spriteSheet.sendSms(this.owner.replyCode, true);
                        }
                        if (b)
                        {
                            this.owner.resultMessage = "发送成功";
                            CraftScreen.refreshCraft(this.owner);
                        }
                        else
                        {
                            this.owner.resultMessage = "发送失败";
                            this.owner.errorFlag = 1;
                        }
                        this.owner.subState = 3;
                    }
                }.start();
            }
        }
    }

    /**
     * Shows a monster popup and restarts its timer.
     */
    public final void showPopup(final java.lang.String inputHint)
    {
        this.inputHint = inputHint;
        this.hintTimer = 0;
    }

    /**
     * Draws the popup above the hero and the star over the target while the target is alive. A
     * dead or missing target drops the popup's actor. The toast is drawn either way.
     */
    private void drawPopup(final Graphics graphics)
    {
        if (this.inputHint != null && this.actor != null && this.actor.hp > 0)
        {
            final int n = gameState.headY - 20;
            drawOutlinedText(graphics, this.inputHint, 64, n, 65);
            // Actor positions are world pixels, and subtracting the camera gives screen pixels.
            graphics.drawImage(this.starImage, this.actor.posX + this.actor.width - Camera.cameraX, this.actor.posY - this.actor.height - Camera.cameraY, 0);
        }
        else
        {
            this.actor = null;
        }
        this.drawToast(graphics);
    }

    private void drawToast(final Graphics graphics)
    {
        if (this.titleText != null)
        {
            drawOutlinedText(graphics, this.titleText, 64, 80, 65);
        }
    }

    /**
     * confirmFlag++ >= 20 clears the toast on its 21st update.
     */
    private void updateToast()
    {
        if (this.titleText != null && this.confirmFlag++ >= 20)
        {
            this.confirmFlag = 0;
            this.titleText = null;
        }
    }

    /**
     * Draws the text four times in black, one pixel left, right, up and down, then once in white,
     * which gives a one-pixel outline. The clip is reset first.
     */
    public static void drawOutlinedText(final Graphics graphics, final java.lang.String s, final int n, final int n2, final int n3)
    {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0);
        graphics.drawString(s, n - 1, n2, n3);
        graphics.drawString(s, n + 1, n2, n3);
        graphics.drawString(s, n, n2 - 1, n3);
        graphics.drawString(s, n, n2 + 1, n3);
        graphics.setColor(16777215);
        graphics.drawString(s, n, n2, n3);
    }

    /**
     * Clears the popup on its sixth update, then ticks the toast.
     */
    private void updatePopup()
    {
        if (this.inputHint != null && this.hintTimer++ >= 5)
        {
            this.inputHint = null;
            this.actor = null;
        }
        this.updateToast();
    }

    /**
     * Draws the route-hint box at the bottom: the offer with two labels, the failure with one, or
     * the sending text. softKeyIndex 1 swaps which side the labels take. flushFrame is called at
     * the end.
     */
    private void drawResultDialog(final Graphics graphics)
    {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0);
        graphics.fillRect(0, 100, 128, 60);
        drawFrame(graphics, 0, 100, 128, 60);
        graphics.setGrayScale(255);
        if (this.errorFlag == 0)
        {
            graphics.drawString("\u53ea\u97001\u5143\u7acb\u523b\u83b7\u5f97", 7, 115, 0);
            graphics.drawString("\u8def\u7ebf\u63d0\u793a", 7, 130, 0);
            if (BaseScreen.softKeyIndex == 1)
            {
                graphics.drawString("\u8fd4\u56de", 10, 143, 0);
                graphics.drawString("\u786e\u5b9a", 128 - BaseScreen.font.stringWidth("\u786e\u5b9a") - 10, 143, 0);
            }
            else
            {
                graphics.drawString("\u786e\u5b9a", 10, 143, 0);
                graphics.drawString("\u8fd4\u56de", 128 - BaseScreen.font.stringWidth("\u8fd4\u56de") - 10, 143, 0);
            }
        }
        else if (this.errorFlag == 1)
        {
            graphics.drawString("\u53d1\u9001\u5931\u8d25", 7, 115, 0);
            if (BaseScreen.softKeyIndex == 1)
            {
                graphics.drawString("\u8fd4\u56de", 10, 143, 0);
            }
            else
            {
                graphics.drawString("\u8fd4\u56de", 128 - BaseScreen.font.stringWidth("\u8fd4\u56de") - 10, 143, 0);
            }
        }
        else
        {
            graphics.drawString("\u6b63\u5728\u53d1\u9001", 7, 115, 0);
        }
        BaseScreen.flushFrame();
    }

    /**
     * A queued message takes priority. Otherwise, on maps 21 to 30 at story state 41, 44, 45 or
     * 46, it shows the route-hint prompt and sets bonusPoints to 0 to 3. State 45 gives 2, so a
     * request sends 802 and applyMenuAction loads {26,12,9,16,15,0}. These fields are set during
     * paint, so they follow what was last drawn.
     */
    private void drawHint(Graphics g) {
        if (currentMessage != null) {
            drawOutlinedText(g, currentMessage, 64, 30, 0x41);
            drawOutlinedText(g, "按键1要啥有啥", 64, 45, 0x41);
        } else if (Actor.states[0] == 41 && Camera.mapId > 20 && Camera.mapId < 31) {
            bonusPoints = 0;
            drawOutlinedText(g, "按键3获得路线提示", 64, 15, 0x41);
            autoSave = true;
        } else if (Actor.states[0] == 44 && Camera.mapId > 20 && Camera.mapId < 31) {
            bonusPoints = 1;
            drawOutlinedText(g, "按键3获得路线提示", 64, 15, 0x41);
            autoSave = true;
        } else if (Actor.states[0] == 45 && Camera.mapId > 20 && Camera.mapId < 31) {
            bonusPoints = 2;
            drawOutlinedText(g, "按键3获得路线提示", 64, 15, 0x41);
            autoSave = true;
        } else if (Actor.states[0] == 46 && Camera.mapId > 20 && Camera.mapId < 31) {
            bonusPoints = 3;
            drawOutlinedText(g, "按键3获得路线提示", 64, 15, 0x41);
            autoSave = true;
        } else {
            autoSave = false;
        }
    }

    /**
     * Queues text for advanceMessage.
     */
    public final void enqueueMessage(String str) {
        messageQueue.addElement(str);
    }

    /**
     * Takes one message, keeps it while animStep counts past 10, then frees the slot. The next
     * update shows the next message or clears the text, so each message stays about twelve
     * updates.
     */
    private void advanceMessage() {
        if (active) {
            if (messageQueue.size() > 0) {
                currentMessage = messageQueue.elementAt(0).toString();
                messageQueue.removeElementAt(0);
                animStep = 0;
                active = false;
            } else {
                currentMessage = null;
                active = true;
            }
        } else {
            animStep++;
            if (animStep <= 10) {
                return;
            }
            active = true;
            animStep = 0;
        }
    }

    /**
     * Starts a dialogue page. A first line beginning with the character tested here uses
     * /head/00.png. Otherwise the text before the first full-width colon names the speaker, whose
     * portrait findPortrait looks up, so such lines need that colon.
     */
    private void setPages(String[] pages) {
        pageStart = 0;
        pageLines = pages;
        dialogImage = loadImage("/hero/dia.png");
        portraitY = 160 - dialogImage.getHeight();
        if (pages[0].charAt(0) == '\u5965') {
            bgImage = loadImage("/head/00.png");
        } else {
            bgImage = findPortrait(pageLines[0].substring(0, pageLines[0].indexOf("\uFF1A")));
        }
        inShop = true;
    }

    /**
     * Draws the box, up to two lines from pageStart 15 px apart at x 35, and the portrait on the
     * left.
     */
    private void drawPage(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setGrayScale(0);
        g.drawImage(dialogImage, 0, portraitY, 0);
        int offsetY = 0;
        if (pageLines != null) {
            for (int line = pageStart; line < pageStart + 2; line++) {
                if (line < pageLines.length) {
                    g.drawString(pageLines[pageStart + offsetY], 35, portraitY + 4 + (offsetY++ * 15), 0);
                }
            }
            if (bgImage != null) {
                g.drawImage(bgImage, 0, portraitY, 0);
            }
        }
    }

    /**
     * Keys 4096, 8192, 16384 and 32768 show the next two lines. After the last pair the page
     * closes and the next script command runs at once. Five lines give pages at 0, 2 and 4.
     */
    private void advancePage() {
        if (isKeyPressed(4096) || isKeyPressed(8192) || isKeyPressed(16384) || isKeyPressed(32768)) {
            if (pageStart + 2 < pageLines.length) {
                pageStart += 2;
            } else {
                inShop = false;
                pageLines = null;
                dialogImage = null;
                bgImage = null;
                System.gc();
                runNextCommand();
            }
        }
    }

    /**
     * From the eleventh update on, each update runs one script command.
     */
    private void tickFigure() {
        counter2++;
        if (counter2 > 10) {
            runNextCommand();
        }
    }

    /**
     * The dead figure narrows as counter2 rises, using the revive animation's clips in reverse
     * order.
     */
    private void drawFigure(Graphics g) {
        g.setGrayScale(0);
        g.fillRect(0, 0, 128, 160);
        if (counter2 < 3) {
            g.setClip(38, 30, 42, 25);
            g.drawImage(deadImage, -4, 30, 0);
        } else if (counter2 < 5) {
            g.setClip(54, 30, 26, 25);
            g.drawImage(deadImage, 38, 30, 0);
        } else {
            g.setClip(64, 30, 16, 25);
            g.drawImage(deadImage, 64, 30, 0);
        }
    }

    // 执行对话脚本中的下一条指令
    private void runNextCommand() {
        // At the end of the script everything resets: the script is dropped, focusTarget's done
        // flag is cleared, and the index goes back to -1.
        if (dialogLines2 == null || scriptIndex >= dialogLines2.length - 1) {
            dialogLines2 = null;
            if (focusTarget != null) {
                focusTarget.done = false;
            }
            focusTarget = null;
            scriptIndex = -1;
            return;
        }
        // Commands are matched by prefix in the order below, so a speech line whose first letters
        // match a prefix runs as that command. Entries shorter than three characters cannot reach
        // every test.
        currentCommand = dialogLines2[++scriptIndex];
        if (currentCommand.substring(0, 2).equals("LD")) {
            try {
                // Same layout as BLS codes: LD33010605090 loads map 33 with camera tile (1,6),
                // hero tile (5,9) and direction 0. The rest of the script is dropped.
                byte arg0 = (byte) ((((currentCommand.charAt(2) - '0') * 10) + (currentCommand.charAt(3)) - 48));
                byte arg1 = (byte) ((((currentCommand.charAt(4) - '0') * 10) + (currentCommand.charAt(5)) - 48));
                byte arg2 = (byte) ((((currentCommand.charAt(6) - '0') * 10) + (currentCommand.charAt(7)) - 48));
                byte arg3 = (byte) ((((currentCommand.charAt(8) - '0') * 10) + (currentCommand.charAt(9)) - 48));
                byte arg4 = (byte) ((((currentCommand.charAt(10) - '0') * 10) + (currentCommand.charAt(11)) - 48));
                byte arg5 = (byte) ((currentCommand.charAt(12) - 48));

                keyBytes = new byte[]{arg0, arg1, arg2, arg3, arg4, arg5};
                System.gc();
                startLoading();
                dialogLines2 = null;
                currentCommand = "奥卡：发生错误";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentCommand.equals("LIGHT")) {
            // LIGHT flashes black and BACK flashes white, for seven updates.
            dialogState = 0;
            counter = 0;
            flashing = true;
        } else if (currentCommand.equals("BACK")) {
            dialogState = 0;
            counter = 0xFFFFFF;
            flashing = true;
        } else if (currentCommand.substring(0, 2).equals("IR")) {
            // IR0 plays the opening text, IR1 the second text and any other digit the closing one.
            // depth sets how far the text scrolls before updateIntro ends it.
            if (currentCommand.charAt(2) == 48) {
                introLines = wrapText("    寂静的博物馆中传来年轻人与水晶头骨的对话，寻找父母的决心使他踏上了搜索古代文明，寻找头骨秘密的旅途，凶杀与爱情，猜忌与斗争，生存与毁灭，交织在一起。少年纯净的心灵是否可以抵御如此之多的危机还需要你的亲自体验。", 110);
                depth = -200;
            } else if (currentCommand.charAt(2) == 49) {
                introLines = wrapText("     奥卡，拿着用金币换来的路费踏上了神秘的美洲大陆，辗转来到了墨西哥小镇。", 110);
                depth = -100;
            } else {
                introLines = wrapText("     奥卡和艾米莉回到营地，安葬了古董商，大家终于结束了玛雅森林里的恶梦般惊险的旅程。但奥卡的使命并未完成，水晶头骨的秘密仍隐藏在某个大陆的深处......头骨巫师用法力创造了一个时空隧道，将奥卡和艾米莉送入下一个目的地：远古海洋中的一片奇幻大陆......" +
                        "    共同期待水晶头骨续游《水晶头骨之沉没的大陆》", 110);
                depth = -300;
            }
            super.screenState = 24;
            delay = 200;
        } else if (currentCommand.substring(0, 3).equals("BLS")) {//BLS第五幕生存的危机01220028041
            blsActive = true;
            // A bare BLS only blackens the world. Otherwise characters 3 to 5 are the card text. A
            // seven-character command sets holdFlag, and longer ones take characters 6 to 10 as a
            // tag and the rest as the load code.
            if (currentCommand.length() > 3) {
                chapterCode = currentCommand.substring(3, 6);
                if (currentCommand.length() == 7) {
                    holdFlag = true;
                } else {
                    blsTag = currentCommand.substring(6, 11);
                    codeInput = currentCommand.substring(11);
                }
                messageTimer = 0;
            }
        } else if (currentCommand.substring(0, 3).equals("DOO")) {
            // Only the digit 1 opens entryOne. Anything else opens entryTwo.
            if (currentCommand.charAt(3) == 49) {
                Camera.entryOne.open();
            } else {
                Camera.entryTwo.open();
            }
        } else if (currentCommand.substring(0, 3).equals("TSA")) {
            // TSA32 sets task bit 32. TSC clears a bit the same way.
            setFlag(Integer.parseInt(currentCommand.substring(3)));
        } else if (currentCommand.substring(0, 3).equals("TSC")) {
            clearFlag(Integer.parseInt(currentCommand.substring(3)));
        } else if (currentCommand.substring(0, 3).equals("FIN")) {
            // FINA with Actor.states[5] at 5 runs a confession and sets the story counters from
            // the digit string. Otherwise it sets different counters and starts a short script.
            // Other FIN commands choose by Actor.states[6]: below 6 they set counters 0 and 2, and
            // otherwise state 30 with a load.
            if (currentCommand.charAt(3) == 65) {
                if (Actor.states[5] == 5) {
                    dialogLines2 = new String[]{
                            "奥卡：（奥卡把向导的事情告诉了古董商）",
                            "奥卡：古董商先生，你们为了自己和自己的亲人不受到伤害，却用一个孩子做替罪羊，难道不感到羞耻吗",
                            "古董商：哎，对不起，奥卡，我们知道错了。其实我也是万不得以才用这个方法",
                            "奥卡：好了，事情过去了，你也别自责了",
                            "BLS第五幕生存的危机01220028041",};
                    scriptIndex = -1;
                    String str = "31090809030506090401050201";
                    for (int i = 0; i < Actor.states.length; i++) {
                        int j = ((str.charAt(i * 2) - 48) * 10) + (str.charAt((i * 2) + 1) - 48);
                        Actor.states[i] = (byte) j;
                    }
                    return;
                } else {
                    // Read two digits per entry: 23, 8, 7, 9, 3, 4, 6, 9, 4, 1, 5, 2, 1.
                    String str = "23080709030406090401050201";
                    for (int i = 0; i < Actor.states.length; i++) {
                        int j = ((str.charAt(i * 2) - 48) * 10) + (str.charAt((i * 2) + 1) - 48);
                        Actor.states[i] = (byte) j;
                    }
                    dialogLines2 = new String[]{
                            "奥卡：我得去找向导理论一下了，看他到底想干什么。",
                            "TSA20"
                    };
                    scriptIndex = -1;
                    return;
                }
            } else if (Actor.states[6] < 6) {
                Actor.states[0] = 19;
                Actor.states[2] = 0x06;
            } else {
                Actor.states[0] = 30;
                dialogLines2 = new String[]{
                        "奥卡：恩，看来一切都是那个向导干的。应该是向大家解释一下的时候了。",
                        "LD01220026060",};
                scriptIndex = -1;
                return;
            }
        } else {
            Actor a;
            int m, n, p;

            if (currentCommand.substring(0, 3).equals("HST")) {
                // HST37 sets Actor.states[0] to 37.
                m = Integer.parseInt(currentCommand.substring(3));
                Actor.states[0] = (byte) m;

            } else if (currentCommand.substring(0, 3).equals("ANP")) {
                // ANP052317 adds Actor(5, 23, 17, 0).
                m = ((currentCommand.charAt(3) - '0') * 10) + currentCommand.charAt(4) - '0';
                n = ((currentCommand.charAt(5) - '0') * 10) + currentCommand.charAt(6) - '0';
                p = ((currentCommand.charAt(7) - '0') * 10) + currentCommand.charAt(8) - '0';
                actors.addElement(new Actor(m, n, p, 0));
            } else if (currentCommand.substring(0, 3).equals("CNP")) {
                m = ((currentCommand.charAt(3) - '0') * 10) + currentCommand.charAt(4) - '0';
                // Removes only the first actor whose cellId matches.
                for (int i = 0; i < actors.size(); i++) {
                    Object obj = actors.elementAt(i);
                    if ((obj instanceof Actor) && (((Actor) obj).cellId == m)) {
                        a = (Actor) obj;
                        a.removeFromGame();
                        break;
                    }
                }
            } else if (currentCommand.equals("PDD")) {
                // PDD sets hp to 3, which the speech branch below leaves alone. Any other value is
                // set to 0 by the next speech line.
                gameState.selecting = false;
                gameState.hp = 3;
            } else if (currentCommand.equals("CPDD")) {
                gameState.hp = 0;
            } else if (currentCommand.equals("CLBS")) {
                blsActive = false;
                chapterCode = null;
                blsTag = null;
            } else if (currentCommand.equals("CLP")) {
                dead = false;
            } else if (currentCommand.equals("ADD")) {
                // ADD increments the story counter indexed by focusTarget's cellId.
                Actor.states[focusTarget.cellId]++;
            } else if (currentCommand.substring(0, 2).equals("MG")) {
                m = currentCommand.charAt(2) - '0';
                Hero.magicUnlocked[m] = true;
                gameState.selectMagic(m);

            } else if (currentCommand.substring(0, 2).equals("SE")) {
                // SE03 followed by question text stores a skip of 2 and opens a yes/no box, and
                // updateDialog applies the skip.
                animTick = (((currentCommand.charAt(2) - '0') * 10) + currentCommand.charAt(3) - '0') - 1;
                busy = true;
                showDialog(currentCommand.substring(4), 2);

            } else if (currentCommand.substring(0, 2).equals("SK")) {
                // SK2 skips the next two entries.
                scriptIndex += currentCommand.charAt(2) - '0';

            } else if (currentCommand.substring(0, 2).equals("DA")) {
                gameState.potions[currentCommand.charAt(2) - '0']++;
            } else if (currentCommand.substring(0, 2).equals("MO")) {
                // MO takes 15 characters: camera tile, hero tile, target tile, direction.
                // MO0102050907080 puts the target at pixel (112, 143) and negates the layer-0 tile
                // value there.
                byte famMapX = (byte) ((((currentCommand.charAt(2) - '0') * 10) + (currentCommand.charAt(3) - '0')));
                byte famMapY = (byte) ((((currentCommand.charAt(4) - '0') * 10) + (currentCommand.charAt(5) - '0')));
                byte heroX = (byte) ((((currentCommand.charAt(6) - '0') * 10) + (currentCommand.charAt(7) - '0')));
                byte heroY = (byte) ((((currentCommand.charAt(8) - '0') * 10) + (currentCommand.charAt(9) - '0')));
                byte focusTargetX = (byte) ((((currentCommand.charAt(10) - '0') * 10) + (currentCommand.charAt(11) - '0')));
                byte focusTargetY = (byte) ((((currentCommand.charAt(12) - '0') * 10) + (currentCommand.charAt(13) - '0')));
                byte heroDir = (byte) (currentCommand.charAt(14) - '0');
                Camera.setScrollPosition(famMapX, famMapY);
                gameState.setPosition(heroX, heroY, heroDir);
                if (focusTarget != null) {
                    focusTarget.posX = focusTargetX << 4;
                    focusTarget.posY = (focusTargetY << 4) + 15;
                    Camera.tileMap[0][focusTargetY][focusTargetX] = (short) (-Camera.tileMap[0][focusTargetY][focusTargetX]);
                }
            } else if (currentCommand.substring(0, 2).equals("MY")) {
                gameState.stats[0x09] += Integer.parseInt(currentCommand.substring(2));
            } else if (currentCommand.substring(0, 2).equals("CH")) {
                // CH skips ahead when the last dialog closed on its first button.
                if (dialogChoice == 0) {
                    scriptIndex += Integer.parseInt(currentCommand.substring(2));

                }
            } else if (currentCommand.substring(0, 2).equals("CM")) {
                // CM2150 charges 150 if the hero has it, and otherwise skips 2 entries.
                int amount = Integer.parseInt(currentCommand.substring(3));
                if (gameState.stats[0x09] >= amount) {
                    gameState.stats[0x09] -= amount;
                } else {
                    scriptIndex += currentCommand.charAt(2) - '0';
                }
            } else if (currentCommand.equals("HED")) {
                Actor.states[0]++;
            } else if (currentCommand.substring(0, 2).equals("CD")) {
                gameState.direction = Integer.parseInt(currentCommand.substring(2));
            } else {
                // Speech wraps to 90 px because drawPage starts text at x 35.
                setPages(wrapText(currentCommand, 90));
                if (gameState.hp == 3) {
                } else {
                    gameState.hp = 0;
                }
            }
        }
    }

    /**
     * The first Actor whose jobName equals tag supplies the portrait, or null if none matches. Every
     * Actor's jobName must be non-null.
     */
    private static Image findPortrait(String tag) {
        // Story state 47 on map 0 uses a fixed portrait.
        if (Actor.states[0] == 47 && Camera.mapId == 0) {
            return loadImage("/head/50.png");
        }

        int actorCount, i;
        Object obj;
        for (actorCount = actors.size(), i = 0; i < actorCount; i++) {
            if (!((obj = actors.elementAt(i)) instanceof Actor)) {
                continue;
            }

            Actor actor;
            if (!(actor = (Actor) obj).jobName.equals(tag)) {
                continue;
            }
            return actor.bodyImage;
        }
        return null;
    }

    /**
     * Opens the roasting list (state 18) with gem ids 0 to 31 in stacks of ten, so gameState.gems
     * needs at least 32 entries.
     */
    private void initSelection() {
        if (slotImage == null) {
            slotImage = loadImage("/cloth/rect.png");
        }

        if (selectImage == null) {
            selectImage = loadImage("/hero/rectselect.png");
        }

        if (super.backImage == null) {
            super.backImage = loadImage("/button/back.png");
        }

        itemCount = gameState.getAttackRange();
        cursor = 0;
        scrollRow = 0;
        rowCount = (itemCount % 5) == 0 ? (itemCount / 5) :
                (itemCount / 5) + 1;

        countDigitImage = loadImage("/hero/num1.png");
        items = new Item[itemCount];
        int itemIndex = 0;
        for (int i = 0; i < 32; i++) {
            int amount = gameState.gems[i];
            if (amount <= 0) {
                continue;
            }

            int fullStacks = amount / 10;
            int k = 0;
            while (k < fullStacks) {
                items[itemIndex++] = new Food(i, 10, true);
                k++;
            }
            int remainder;
            if ((remainder = amount % 10) > 0) {
                items[itemIndex++] = new Food(i, remainder, true);
            }
        }
        super.screenState = 18;
    }

    /**
     * Draws the roasting grid. When the cursor cell holds a positive count, it adds the item's
     * name and description.
     */
    private void drawSelection(Graphics g) {
        BaseScreen.fillBackground(g, 0xFFFFFF);
        drawFrame(g, 0, 0, 128, 160);
        drawFrame(g, 9, 75, 110, 68);
        g.drawImage(slotImage, 5, 5, 0);
        int i = 0, slotX, slotY;
        int shown = 0;
        for (i = scrollRow * 5; (shown < 15) && (i < itemCount); i++, shown++) {
            slotY = ((i / 5) - scrollRow) * 20 + 69 + 10;
            slotX = (i % 5) * 20 + 14;
            g.drawImage(slotImage, slotX, slotY, 0);
            if (items[i] == null) {
            } else if (items[i].count <= 0) {
            } else {
                paintItem(g, items[i], slotX, slotY, false);
            }

        }
        i = cursor;
        slotY = ((i / 5) - scrollRow) * 20 + 69 + 10;
        slotX = (i % 5) * 20 + 14;
        g.drawImage(selectImage, slotX, slotY, 0);
        // This loop never repeats. Details are drawn only for a non-null item with a positive
        // count, and cursor must be below itemCount.
        for (i = cursor; ; ) {
            if (items[i] == null) {
                BaseScreen.drawSoftKeys(g, null, super.backImage);
                return;
            }
            if (items[i].count > 0) {
                break;
            }
            BaseScreen.drawSoftKeys(g, null, super.backImage);
            return;
        }

        paintItem(g, items[i], 5, 5, true);
        updateDescription();
        g.setColor(0, 0, 255);
        g.drawString(itemName, 25, 10, 0);
        for (int k = 0; ; k++) {
            if ((itemDescLines == null) || (k >= itemDescLines.length)) {
                BaseScreen.drawSoftKeys(g, null, super.backImage);
                return;
            }
            g.drawString(itemDescLines[k], 5, 23 + (k * 15), 0);
        }

    }

	/**
	 * 3 is the world state in paintScreen and updateFrame, so exits that assign EQUIP_MAIN return
	 * to the map.
	 */
	public static final int EQUIP_MAIN = 3;
	/**
	 * State of the shop buy grid, drawn by drawItemGrid and handled by handleBuyInput.
	 */
	public static final int EQUIP_REPAIR = 20;
	/**
	 * State of the shop sell grid, drawn by drawSellMenu and handled by handleSellInput.
	 */
	public static final int SELL_GRID = 21;

	/**
	 * Button counts passed to showDialog.
	 */
	public static final int DIALOG_MSG = 1;
	public static final int DIALOG_YESNO = 2;

	/**
	 * Roasting input. Confirm on a food id below 12 takes one of that id and adds one of id + 12,
	 * and higher ids get a refusal. Key 524288 returns to the world.
	 */
	private void handleItemInput() {
		if (isKeyPressed(524288)) {
			screenState = EQUIP_MAIN;
			slotImage = null;
			slotImage = null;
			backImage = null;
			countDigitImage = null;
			items = null;
			System.gc();
			return;
		}
		if (isKeyPressed(2048)) {
			if (cursor - 5 >= 0) {
				cursor -= 5;
			}
		} else if (isKeyPressed(4096)) {
			if (cursor + 5 < itemCount) {
				cursor += 5;
			}
		} else if (isKeyPressed(16384)) {
			if (cursor + 1 < itemCount) {
				cursor++;
			}
		} else if (isKeyPressed(8192)) {
			if (cursor - 1 >= 0) {
				cursor--;
			}
		} else if ((isKeyPressed(262144)
				|| isKeyPressed(32768)) && items[cursor].count > 0) {
			if (items[cursor].itemId < 12) {
				items[cursor].count--;
				// Food 3 becomes food 15.
				gameState.gems[items[cursor].itemId]--;
				gameState.gems[items[cursor].itemId + 12]++;
				showDialog("得到" + Food.foodNames[items[cursor].itemId + 12],
						DIALOG_MSG);
			} else {
				showDialog("无法烧烤!", DIALOG_MSG);
			}
		}
		if ((scrollRow = (cursor / 5) - 1) < 0) {
			scrollRow = 0;
		} else if (scrollRow + 3 > rowCount) {
			scrollRow = rowCount - 3;
		}

	}

	public static int countMonsters(int type) {
		/* type=-1 统计所有怪物 */
		int count = 0;
		// Only Enemy entries with hp above 0 count. For a type other than -1, cellId must also
		// equal type.
		for (int i = 0; i < actors.size(); i++) {

			if (actors.elementAt(i) instanceof Enemy) {
				Enemy e = (Enemy) actors.elementAt(i);
				if (type == -1) {
					if (e.hp <= 0)
						continue;
					count++;
					continue;
				}
				if (e.cellId != type)
					continue;
				if (e.hp <= 0)
					continue;
				count++;
			}
		}
		return count;
	}

	/**
	 * Adds at most one enemy per call while fewer than countValue are alive. The random tile must
	 * have a positive layer-0 value and lie more than 16 px from the hero on at least one axis.
	 * Otherwise this frame adds none and the next frame tries again.
	 */
	private void spawnMonster() {
		if (countMonsters(-1) < countValue) {
			int tileX = randomInt(4, Camera.mapCols - 3);
			int tileY = randomInt(4, Camera.mapRows - 3);
			if (Camera.tileMap[0][tileY][tileX] > 0
					&& (Math.abs((tileX << 4) - gameState.posX) > 16 || Math
							.abs((tileY << 4) - gameState.posY) > 16)) {
				actors.addElement(new Enemy(pickMonsterType(), tileX, tileY));
			}
		}
	}

	/**
	 * Turns spawning off and removes every Enemy. The index steps back after each removal so that
	 * the shifted element is checked.
	 */
	public final void clearMonsters() {
		musicOn = false;
		for (int i = 0; i < actors.size(); i++) {
			Entity entity = (Entity) actors.elementAt(i);
			if (!(entity instanceof Enemy))
				continue;
			actors.removeElement(entity);
			i--;
		}
	}

	/**
	 * The range depends on Camera.mapId, and several stages widen it once Actor.states[0] exceeds
	 * 28. A stage not listed leaves type 0.
	 */
	private static int pickMonsterType() {
		int type = 0;
		switch (Camera.mapId) {
		case 0:
			type = randomInt(50, 58);
			break;
		case 9:
			type = randomInt(1, 15);
			break;
		case 3:
			type = randomInt(6, 10);
			break;
		case 14:
		case 15:
		case 16:
		case 17:
			type = randomInt(27, 50);
			break;

		case 18:
			if (Actor.states[0] > 28)
				type = randomInt(1, 36);
			else
				type = randomInt(15, 35);
			break;

		case 4:
			if (Actor.states[0] > 28)
				type = randomInt(15, 35);
			else
				type = randomInt(15, 25);
			break;
		case 5:
			if (Actor.states[0] > 28)
				type = randomInt(15, 36);
			else
				type = randomInt(15, 25);
			break;
		case 6:
			if (Actor.states[0] > 28)
				type = randomInt(15, 35);
			else
				type = randomInt(15, 25);
			break;
		case 12:
			if (Actor.states[0] > 28)
				type = randomInt(26, 30);
			else
				type = randomInt(15, 25);
			break;
		case 10:
			if (Actor.states[0] > 28)
				type = randomInt(1, 36);
			else
				type = randomInt(1, 25);
			break;
		case 11:
			if (Actor.states[0] > 28)
				type = randomInt(1, 36);
			else
				type = randomInt(1, 25);
			break;
		case 7:
			type = randomInt(16, 20);
			break;
		case 8:
			type = randomInt(16, 20);
			break;
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
			// Maps 22 to 30 first pick one of three ranges.
			switch (randomInt(1, 3)) {
			case 1:
				type = randomInt(21, 35);
				break;
			case 2:
				type = randomInt(41, 45);
				break;
			case 3:
				type = randomInt(51, 55);
				break;
			}
			break;
		}
		// The result is one less than randomInt's value, so map 0's randomInt(50, 58) yields one
		// less than whatever it returns. A type of 0 stays 0.
		if (type > 0)
			type--;
		return type;
	}

	/**
	 * Loads the act menu images once and opens the overlay.
	 */
	public final void loadSelectIcons() {
		if (dragImage == null) {
			dragImage = loadImage("/button/selectact.png");
		}
		if (selectActBImage == null) {
			selectActBImage = loadImage("/button/selectactb.png");
		}
		actMenuOpen = true;
	}

	/**
	 * Three rows 18 px apart from y 60, with a marker on each side of row lastTick; the right
	 * marker is mirrored.
	 */
	private void drawActMenu(Graphics g) {

		directGraphics = DirectUtils.getDirectGraphics(g);
		drawFrame(g, 29, 50, 70, 60);

		g.drawImage(dragImage, 64, 80, 3);
		g.drawImage(selectActBImage, 33, 60 + 18 * lastTick,
				Graphics.TOP | Graphics.LEFT);

		directGraphics.drawImage(selectActBImage, 80, 60 + 18 * lastTick,
				Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

	}

	/**
	 * Row 0 opens weapon crafting, 1 the socket screen and 2 hole punching. Both exits move the
	 * hero 16 px down, and cancel also sets the world state.
	 */
	private void handleActMenuInput() {
		if (isKeyPressed(524288)) {
			screenState = EQUIP_MAIN;
			lastTick = 0;
			dragImage = null;
			selectActBImage = null;
			actMenuOpen = false;
			gameState.posY += (16);
			System.gc();
			return;
		}
		if (isKeyPressed(262144)
				|| isKeyPressed(32768)) {
			switch (lastTick) {
			case 0:
				initCraft();
				break;
			case 1:
				initSlotScreen();
				break;
			case 2:
				enterInventory();
				break;
			}
			actMenuOpen = false;
			lastTick = 0;
			dragImage = null;
			selectActBImage = null;
			gameState.posY += (16);
			return;
		}

		if (isKeyPressed(2048)
				|| isKeyPressed(8192)) {
			if (--lastTick < 0) {
				lastTick = 2;
			}
			return;
		}
		if (isKeyPressed(4096)
				|| isKeyPressed(16384)) {
			if (++lastTick > 2) {
				lastTick = 0;
			}
			return;
		}
	}

	/**
	 * Builds the shop buy grid (state 20) with every food, potion and weapon id at count 0 and
	 * every equipment id but the last six. itemCount includes all equipment ids, so the final six
	 * cells stay null.
	 */
	private void loadInventory() {
		if (slotImage == null) {
			slotImage = loadImage("/cloth/rect.png");
		}
		if (selectImage == null) {
			selectImage = loadImage("/hero/rectselect.png");
		}
		if (backImage == null) {
			backImage = loadImage("/button/back.png");
		}
		if (okImage == null) {
			okImage = loadImage("/button/ok.png");
		}
		frameImage = loadImage("/special/gold.png");
		silverIcon = loadImage("/special/silver.png");
		countDigitImage = loadImage("/hero/num1.png");

		itemCount = Food.count + Daemon.maxLevel + ClothEquipment.itemCount
				+ ClothItem.count;
		cursor = 0;
		scrollRow = 0;
		rowCount = itemCount % 5 == 0 ? itemCount / 5 : itemCount / 5 + 1;

		items = new Item[itemCount];
		int in = 0;
		for (int i = 0; i < Food.count; i++) {
			items[in++] = new Food(i, 0, true);
		}
		for (int i = 0; i < Daemon.maxLevel; i++) {
			items[in++] = new Daemon(i, 0, true);
		}
		for (int i = 0; i < ClothItem.count; i++) {
			items[in++] = new ClothItem(i, 0, true);
		}
		for (int i = 0; i < ClothEquipment.itemCount - 6; i++) {
			items[in++] = new ClothEquipment(i, true);
		}

		screenState = EQUIP_REPAIR;
	}

	/**
	 * Draws the buy grid. For the cursor item it adds the name, the price from itemCost and the
	 * description.
	 */
	private void drawItemGrid(Graphics g) {
		fillBackground(g, 16777215);

		drawFrame(g, 0, 0, 128, 160);
		drawFrame(g, 9, 75, 110, 68);
		int offset = 69 + 10;
		g.drawImage(slotImage, 5, 5, Graphics.TOP | Graphics.LEFT);
		int x = 0;
		int y;
		int endIdx = scrollRow * 5;
		for (int i = 0; i < 15 && endIdx < itemCount; i++, endIdx++) {
			y = (endIdx / 5 - scrollRow) * 20 + offset;
			x = endIdx % 5 * 20 + 14;
			g.drawImage(slotImage, x, y, Graphics.TOP | Graphics.LEFT);
			if (items[endIdx] != null) {
				paintItem(g, items[endIdx], x, y, false);
			}
		}

		y = (cursor / 5 - scrollRow) * 20 + offset;
		x = cursor % 5 * 20 + 14;
		g.drawImage(selectImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		if (items[cursor] != null) {
			paintItem(g, items[cursor], 5, 5, true);

			updateDescription();
			g.setColor(0, 0, 255);
			g.drawString("名称:" + itemName, 25, 10, Graphics.TOP | Graphics.LEFT);
			g.drawString("价格:" + itemCost, 5, 25, Graphics.TOP | Graphics.LEFT);
			if (itemDescLines != null) {
				for (int i = 0; i < itemDescLines.length; i++) {
					g.drawString(itemDescLines[i], 5, 38 + i * 15,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		drawSoftKeys(g, okImage, backImage);
	}

	/**
	 * Buy input. Confirm asks to buy when chooseItem reports room, and otherwise shows a full-bag
	 * message. updateDialog case 20 then checks the money and calls adjustSelected(true).
	 */
	private void handleBuyInput() {
		if (isKeyPressed(524288)) {
			screenState = EQUIP_MAIN;
			slotImage = null;
			slotImage = null;
			backImage = null;
			countDigitImage = null;
			items = null;
			selectedItem2 = null;
			frameImage = null;
			silverIcon = null;
			gameState.posY += (16);
			System.gc();
			return;
		}
		if (isKeyPressed(2048)) {
			if (cursor - 5 >= 0) {
				cursor -= 5;
			}
		} else if (isKeyPressed(4096)) {
			if (cursor + 5 < itemCount) {
				cursor += 5;
			}
		} else if (isKeyPressed(16384)) {
			if (cursor + 1 < itemCount) {
				cursor++;
			}
		} else if (isKeyPressed(8192)) {
			if (cursor - 1 >= 0) {
				cursor--;
			}
		} else if (isKeyPressed(262144)
				|| isKeyPressed(32768)) {
			selectedItem2 = items[cursor];
			if (selectedItem2 != null) {
				if (gameState.chooseItem(selectedItem2) > 0) {
					showDialog("确定购买吗?", DIALOG_YESNO);
				} else {
					showDialog("背包已满，无法购买", DIALOG_MSG);
				}
			}
		}
		if ((scrollRow = (cursor / 5) - 1) < 0) {
			scrollRow = 0;
		} else if (scrollRow + 3 > rowCount) {
			scrollRow = rowCount - 3;
		}

	}

	/**
	 * Loads the trade menu images once and opens the overlay, which handleTradeInput then drives.
	 */
	public final void openTradeMenu() {
		if (selectActBImage == null) {
			selectActBImage = loadImage("/button/selectactb.png");
		}
		if (goldImage == null) {
			goldImage = loadImage("/button/selecttrade.png");
		}
		saveRequested = true;
	}

	/**
	 * Two rows 18 px apart from y 66, with mirrored markers on row lastTick.
	 */
	private void drawTradeMenu(Graphics g) {

		directGraphics = DirectUtils.getDirectGraphics(g);
		drawFrame(g, 29, 55, 70, 50);

		g.drawImage(goldImage, 64, 80, 3);
		g.drawImage(selectActBImage, 33, 66 + 18 * lastTick,
				Graphics.TOP | Graphics.LEFT);

		directGraphics.drawImage(selectActBImage, 78, 66 + 18 * lastTick,
				Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

	}

	/**
	 * Confirm opens the sell list (row 0) or the buy list (row 1) and closes the overlay. Cancel
	 * returns to the world and moves the hero 16 px down.
	 */
	private void handleTradeInput() {
		if (isKeyPressed(524288)) {
			screenState = EQUIP_MAIN;
			lastTick = 0;
			goldImage = null;
			selectActBImage = null;
			saveRequested = false;
			gameState.posY += (16);
			System.gc();
			return;
		}
		if (isKeyPressed(262144)
				|| isKeyPressed(32768)) {
			switch (lastTick) {
			/* 1 卖出 */
			case 0:
				loadSellList();
				break;
			/* 2 购买 */
			case 1:
				loadInventory();
				break;
			}
			saveRequested = false;

			lastTick = 0;
			goldImage = null;
			selectActBImage = null;
			return;
		}

		if (isKeyPressed(2048)
				|| isKeyPressed(8192)) {
			if (--lastTick < 0) {
				lastTick = 1;
			}
			return;
		}
		if (isKeyPressed(4096)
				|| isKeyPressed(16384)) {
			if (++lastTick > 1) {
				lastTick = 0;
			}
			return;
		}
	}

	/**
	 * Builds the sell grid (state 21) from equipment, gems, potions and weapons. Unlike the bag,
	 * each id is one cell holding its whole count. With nothing to sell it shows a message, and
	 * the trade menu still closes.
	 */
	private void loadSellList() {
		Vector v0 = new Vector();
		for (int i = 0; i < gameState.sprites.size(); i++) {
			v0.addElement(gameState.sprites.elementAt(i));
		}
		for (int i = 0; i < gameState.gems.length; i++) {
			if (gameState.gems[i] > 0) {
				v0.addElement(new Food(i, gameState.gems[i], true));
			}
		}
		for (int i = 0; i < gameState.potions.length; i++) {
			if (gameState.potions[i] > 0) {
				v0.addElement(new Daemon(i, gameState.potions[i], true));
			}
		}

		for (int i = 0; i < gameState.weapons.length; i++) {
			if (gameState.weapons[i] > 0) {
				v0.addElement(new ClothItem(i, gameState.weapons[i], true));
			}
		}
		if (v0.size() == 0) {
			showDialog("没有物品!", DIALOG_MSG);
			return;
		}
		if (slotImage == null) {
			slotImage = loadImage("/cloth/rect.png");
		}
		if (selectImage == null) {
			selectImage = loadImage("/hero/rectselect.png");
		}
		if (backImage == null) {
			backImage = loadImage("/button/back.png");
		}
		if (okImage == null) {
			okImage = loadImage("/button/ok.png");
		}
		frameImage = loadImage("/special/gold.png");
		silverIcon = loadImage("/special/silver.png");
		countDigitImage = loadImage("/hero/num1.png");
		itemCount = v0.size();
		cursor = 0;
		scrollRow = 0;
		rowCount = itemCount % 5 == 0 ? itemCount / 5 : itemCount / 5 + 1;

		items = new Item[itemCount];
		v0.copyInto(items);
		screenState = SELL_GRID;
	}

	/**
	 * The sale price shown is itemCost / 5, matching the refund in adjustSelected.
	 */
	private void drawSellMenu(Graphics g) {
		fillBackground(g, 16777215);
		drawFrame(g, 0, 0, 128, 160);
		drawFrame(g, 9, 75, 110, 68);
		int offset = 69 + 10;
		g.drawImage(slotImage, 5, 5, Graphics.TOP | Graphics.LEFT);
		g.setColor(16771590);
		int x = 0;
		int y;
		int endIdx = scrollRow * 5;
		for (int i = 0; i < 15 && endIdx < itemCount; i++, endIdx++) {
			y = (endIdx / 5 - scrollRow) * 20 + offset;
			x = endIdx % 5 * 20 + 14;
			g.drawImage(slotImage, x, y, Graphics.TOP | Graphics.LEFT);
			if (items[endIdx] != null) {
				paintItem(g, items[endIdx], x + 1, y + 1, false);
			}
		}

		y = (cursor / 5 - scrollRow) * 20 + offset;
		x = cursor % 5 * 20 + 14;
		g.drawImage(selectImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		if (items[cursor] != null) {
			paintItem(g, items[cursor], 5, 5, true);

			updateDescription();
			g.setColor(0, 0, 255);
			g.drawString("名称:" + itemName, 25, 10, Graphics.TOP | Graphics.LEFT);
			g.drawString("售价:" + ( Integer.parseInt(itemCost)/5) , 5, 25, Graphics.TOP | Graphics.LEFT);
			g.drawString("数量:" + items[cursor].count, 5, 38, Graphics.TOP | Graphics.LEFT);
		}
		drawSoftKeys(g, okImage, backImage);
	}

	/**
	 * Sell input. Confirm on a cell with a positive count asks to sell.
	 */
	private void handleSellInput() {
		if (isKeyPressed(524288)) {
			screenState = EQUIP_MAIN;
			slotImage = null;
			slotImage = null;
			backImage = null;
			countDigitImage = null;
			items = null;
			selectedItem2 = null;
			frameImage = null;
			silverIcon = null;
			gameState.posY += (16);
			System.gc();
			return;
		}
		if (isKeyPressed(2048)) {
			if (cursor - 5 >= 0) {
				cursor -= 5;
			}
		} else if (isKeyPressed(4096)) {
			if (cursor + 5 < itemCount) {
				cursor += 5;
			}
		} else if (isKeyPressed(16384)) {
			if (cursor + 1 < itemCount) {
				cursor++;
			}
		} else if (isKeyPressed(8192)) {
			if (cursor - 1 >= 0) {
				cursor--;
			}
		} else if (isKeyPressed(262144)
				|| isKeyPressed(32768)) {
			selectedItem2 = items[cursor];
			if (selectedItem2 != null && selectedItem2.count > 0) {
				showDialog("确定卖出吗?", DIALOG_YESNO);
			}
		}
		if ((scrollRow = (cursor / 5) - 1) < 0) {
			scrollRow = 0;
		} else if (rowCount > 3 && scrollRow + 3 > rowCount) {
			scrollRow = rowCount - 3;
		}

	}

	/**
	 * Sets bit flagIndex of flagBits; indices 0 to 63 fit in the long.
	 */
	private void setFlag(int flagIndex) {
		flagBits |= (1L << flagIndex);
	}

	private void clearFlag(int flagIndex) {
		flagBits &= ~(1L << flagIndex);
	}

    /*
     * Screen with three panels: the task list, a scrolling help text, and a two-column menu that leads
     * to detail pages and item grids. subState picks the panel inside drawMenu and handleInput2.
     */
    // Each set bit in flagBits marks an active task; the text is wrapped to the panel width.
    private String[] buildTaskList() {
        // Fifty-two tasks, one per flag bit. The entry at index 44 has no leading '?', so it is
        // drawn without the icon.
        String[] tasks = {
                "?去小镇找向导",
                "?小镇黑市商人处买药",
                "?砍伐并获得3根木材(顶住树木即可)",
                "?采集1朵野菊花(顶住花类植物即可)",
                "?采集1个铁矿石，1个铜矿石(顶住大石头即可)",
                "?帮古董商制作烤猪肉",
                "?给古董商女儿制作素菜，去找旅行家夫人。",
                "?收集两份白萝卜、花叶草和玫瑰花，交给旅行家夫人。",
                "?给巫师做烤猪肉",
                "?合成一把'铜柄刀'然后去找头骨巫师,原料是1个铁锭，1个铜块",
                "?制作一边'两孔的铜柄刀'交给头骨巫师.",
                "?将金灵镶嵌到铜柄刀上",
                "?去森林的西北交调查",
                "?去小镇购买专用蛇药",
                "?先到土著村庄找猎人问路,寻找古董商",
                "?收集黑猪皮，车前草，野山菇给酋长",
                "?收集5块高级猪肉,带给土著猎人",
                "?带光环的野兽身上可以找到宝石,地灵和金灵可能出现在猪王身上.",
                "?寻找失踪的小孩",
                "?需要200银币到小镇商人处购买'清心片'",
                "?搜索遗址,并找到石柱上的机关",
                "?寻找打开的入口",
                "?到酋长处寻求帮助",
                "?杀死5个水灵，10个雨怪，2个洪怪,然后去找酋长",
                "?找到传送点,传送到小镇,去找商人",
                "?返回土著村庄找酋长",
                "?到土著村庄西北方的烈焰森林，杀死10只犀角怪，然后去找酋长",
                "?帮酋长找30根木材.10个铁锭和5个铜锭",
                "?询问头骨巫师,洪水的事情",
                "?找到另一处机关,开启地宫",
                "?找到地宫的真正入口",
                "?会营地与大家汇合",
                "?去土著村庄找酋长",
                "?寻找失踪的古董商",
                "?进入地宫寻找古董商",
                "?去地宫正门找旅行家",
                "?返回营地找古董商的女儿",
                "?找旅行家询问古董商的事情",
                "?再去地宫调查",
                "?去小镇调查,并杀死三个带光环的僵尸头领",
                "?杀死三个光环的僵尸头领",
                "?回营地找艾米莉",
                "?去森林西北的土著村长找人帮忙",
                "?去营地找旅行家夫人想办法",
                "在背包中找到头骨并点击,进头骨世界找巫师问路(到森林的隐蔽处才能进入).",
                "?返回营地.",
                "?去土著村落找线索.",
                "?找旅行家问问", "?打蛇皮10张和5块极品蛇肉",
                "?去找古董商了解情况",
                "?到烈焰森林杀死犀牛角兽王",
                "?到营地北方的森林寻找线索"};
        Vector lines = new Vector();
        for (int i = 0; i < tasks.length; i++) {
            if ((flagBits & (1L << i)) != 0L) {
                String task = tasks[i];
                // Three tasks append live counts from visitFlags. Task 39 shows its count only
                // while it is at most 3.
                if (i == 23) {
                    task = task + "(已杀死" + gameState.visitFlags[27] + "只水灵,"
                            + gameState.visitFlags[28] + "只雨怪,"
                            + gameState.visitFlags[29] + "只洪怪)";
                } else if (i == 26) {
                    task = task + "(已杀死" + gameState.visitFlags[36] + "只犀角怪)";
                } else if (i == 39 && gameState.visitFlags[59] <= 3) {
                    task = task + "(已杀死" + gameState.visitFlags[59] + "只僵尸头领)";
                }
                // Only the first wrapped line of a task keeps its '?', so continuation lines are
                // drawn without the icon.
                String[] wrapped = BaseScreen.wrapText(task, 110);
                for (int j = 0; j < wrapped.length; j++) {
                    lines.addElement(wrapped[j]);
                }
            }
        }
        String[] result;
        // With no bits set, the list is a single placeholder line.
        if (lines.size() == 0) {
            result = new String[]{"没有任务"};
        } else {
            result = new String[lines.size()];
            lines.copyInto(result);
        }
        return result;
    }


    /**
     * Draws storyLines 25 px apart inside a 118 px square, shifted up by half of scrollY, with a
     * skip hint below.
     */
    private void drawHelpOverlay(Graphics graphics) {
        graphics.setColor(0xffea06);
        graphics.drawRect(5, 5, 118, 118);
        graphics.setClip(5, 5, 118, 118);
        graphics.setGrayScale(255);
        for (int i = 0; i < storyLines.length; i++) {
            graphics.drawString(storyLines[i], 11,
                    scrollY / 2 + i * 25 - 5, 0);
        }
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0xffea06);
        graphics.drawString("按任意键跳过", 64, 135, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * Scrolls the story 2 units per update. Any key, or passing scrollEndY, opens the purchase
     * list (state 22, subState 0) and resets scrollY to 200.
     */
    private void tickTimeout() {
        scrollY = scrollY - 2;
        if (keyState != 0 || scrollY < scrollEndY) {
            subState = 0;
            screenState = 22;
            inDialog = false;
            scrollY = 200;
        }
    }


    /**
     * Paints the purchase menu by subState: 0 is the label list, 1 a help text, 2 the sending
     * text, 3 the result, and 4 an item catalog grid.
     */
    private void drawMenu(Graphics graphics) {
        graphics.setGrayScale(255);
        if (subState == 0) {
            graphics.drawString("道具列表", 64, 10, Graphics.BASELINE | Graphics.HCENTER);
            graphics.drawString("查看", 5, 160 - font.getHeight(),
                    0);
            graphics.drawString(
                    "主菜单",
                    123 - font.stringWidth("主菜单"),
                    160 - font.getHeight(), 0);
            // Two columns of seven: label 9 sits at x 80, y 47. The selected label is drawn in
            // colour 255.
            for (int i = 0; i < itemLabels.length; i++) {
                if (selection == i) {
                    graphics.setColor(255);
                } else {
                    graphics.setColor(0xffffff);
                }
                graphics.drawString(itemLabels[i],
                        5 + i / 7 * 75, i % 7 * 16 + 15, 0);
            }
        } else if (subState == 1) {
            graphics.drawString(itemLabels[selection], 64, 15,
                    Graphics.BASELINE | Graphics.HCENTER);
            for (int line = 0; line < detailLines.length; line++) {
                graphics.drawString(detailLines[line], 4,
                        20 + line * 15, 0);
            }
            graphics.drawString("确定", 5,
                    160 - font.getHeight(), 0);
            graphics.drawString(
                    "返回",
                    123 - font.stringWidth("返回"),
                    160 - font.getHeight(), 0);
        } else if (subState == 2) {
            graphics.drawString("正在发送", 64, 80,
                    Graphics.BASELINE | Graphics.HCENTER);
        } else if (subState == 3) {
            graphics.drawString(resultMessage, 64, 80,
                    Graphics.BASELINE | Graphics.HCENTER);
            graphics.drawString("确定", 5,
                    160 - font.getHeight() - 5, 0);
        } else if (subState == 4) {
            BaseScreen.fillBackground(graphics, 0xffffff);
            drawFrame(graphics, 0, 0, 128, 160);
            drawFrame(graphics, 9, 75, 110, 68);
            graphics.drawImage(slotImage, 5, 5, 0);
            int index = scrollRow * 5;
            int drawn = 0;
            // At most three rows of five slots are visible at once.
            while (drawn < 15 && index < itemCount) {
                int y = (index / 5 - scrollRow) * 20
                        + 69 + 10;
                int x = index % 5 * 20 + 14;
                graphics.drawImage(slotImage, x, y, 0);
                if (items[index] != null) {
                    paintItem(graphics, items[index], x, y,
                            false);
                }
                index++;
                drawn++;
            }
            int y = (cursor / 5 - scrollRow) * 20 + 69 + 10;
            int x = cursor % 5 * 20 + 14;
            graphics.drawImage(selectImage, x + 1, y + 1, 0);
            if (items[cursor] != null) {
                paintItem(graphics, items[cursor], 5, 5, true);
                updateDescription();
                graphics.setColor(0, 0, 255);
                graphics.drawString(itemName, 25, 10, 0);
                if (itemDescLines != null) {
                    for (int line = 0; line < itemDescLines.length; line++) {
                        graphics.drawString(itemDescLines[line], 5, 28
                                + line * 15, 0);
                    }
                }
            }
            BaseScreen.drawSoftKeys(graphics, okImage, null);
        }
    }


    /**
     * Purchase menu input. In the list, vertical keys wrap over 14 labels and horizontal keys
     * switch columns. Confirm shows help for labels 0 to 6 or builds a catalog grid for 7 to 13.
     * Help and grid confirms send a request on a worker, and the result screen returns to the list
     * or the grid.
     */
    private void handleInput2() {
        if (subState == 0) {
            if (BaseScreen.isKeyPressed(2048)) {
                selection--;
                if (selection < 0) {
                    selection = 14 - 1;
                }
            } else if (BaseScreen.isKeyPressed(4096)) {
                selection++;
                if (selection > 14 - 1) {
                    selection = 0;
                }
            } else if (BaseScreen.isKeyPressed(8192)) {
                if (selection >= 7) {
                    selection -= 7;
                }
            } else if (BaseScreen.isKeyPressed(16384)) {
                if (selection < 7) {
                    selection += 7;
                }
            } else if (BaseScreen.isKeyPressed(524288)) {
                // Leaves the menu through exitScreen(true) and frees its images.
                exitScreen(true);
                selection = 0;
                slotImage = null;
                selectImage = null;
                okImage = null;
                System.gc();
                items = null;
                selection = 0;
            } else if (BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(262144)) {
                if (selection < 7) {
                    detailLines = BaseScreen.wrapText(
                            helpTexts[selection], 120);
                    subState = 1;
                    return;
                }
                if (slotImage == null) {
                    slotImage = BaseScreen.loadImage("/cloth/rect.png");
                }
                if (selectImage == null) {
                    selectImage = BaseScreen
                            .loadImage("/hero/rectselect.png");
                }
                if (okImage == null) {
                    okImage = BaseScreen
                            .loadImage("/button/ok.png");
                }
                if (selection == 7) {
                    // Catalog sizes: 16 weapon-array items, the next 6, every equipment id, four
                    // special items from id 5, every potion, seven foods from id 63, and 62 foods
                    // from id 0.
                    itemCount = 16;
                    items = new Item[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        items[i] = new ClothItem(i, 0, true);
                    }
                } else if (selection == 8) {
                    itemCount = 6;
                    items = new Item[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        items[i] = new ClothItem(i + 16, 0, true);
                    }
                } else if (selection == 9) {
                    itemCount = ClothEquipment.itemCount;
                    items = new Item[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        items[i] = new ClothEquipment(i, true);
                    }
                } else if (selection == 10) {
                    itemCount = 4;
                    items = new Item[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        items[i] = new SpecialItem(i + 5, 0, true);
                    }
                } else if (selection == 11) {
                    itemCount = Daemon.maxLevel;
                    items = new Item[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        items[i] = new Daemon(i, 0, true);
                    }
                } else if (selection == 12) {
                    itemCount = 7;
                    items = new Item[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        items[i] = new Food(i + 63, 0, true);
                    }
                } else if (selection == 13) {
                    itemCount = 62;
                    items = new Item[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        items[i] = new Food(i, 0, true);
                    }
                }
                cursor = 0;
                scrollRow = 0;
                rowCount = itemCount % 5 == 0 ? itemCount / 5
                        : itemCount / 5 + 1;
                subState = 4;
            }
        } else if (subState == 1) {
            quitting = false;
            if (BaseScreen.isKeyPressed(262144) || BaseScreen.isKeyPressed(32768)) {
                subState = 2;
                // Help confirms send selection + 1. selection itself stays 0 to 6, so
                // applyMenuAction applies the matching effect.
                replyCode = selection + 1;
                // Sending runs off the UI thread; the result screen is shown when it ends.
                new Thread() {
                    private final CraftScreen owner;

                    {
                        owner = CraftScreen.this;
                    }

                    public final synchronized void run() {
                        // In debugMode no message is sent and the result always counts as success.
                        boolean sent = BaseScreen.debugMode
                                || GameMIDlet.instance.spriteSheet.sendSms(owner.replyCode,
                                true);
                        if (sent) {
                            owner.resultMessage = "发送成功";
                            CraftScreen.refreshCraft(owner);
                        } else {
                            owner.resultMessage = "发送失败";
                            owner.errorFlag = 1;
                        }
                        ((BaseScreen) owner).subState = 3;
                    }
                }.start();
            } else if (BaseScreen.isKeyPressed(524288)) {
                subState = 0;
                return;
            }
        } else if (subState == 3) {
            if (BaseScreen.isKeyPressed(262144) || BaseScreen.isKeyPressed(32768)) {
                if (!quitting) {
                    subState = 0;
                    return;
                }
                subState = 4;
            }
        } else if (subState == 4) {
            quitting = true;
            if (BaseScreen.isKeyPressed(2048)) {
                if (cursor - 5 >= 0) {
                    cursor -= 5;
                }
            } else if (BaseScreen.isKeyPressed(4096)) {
                if (cursor + 5 < itemCount) {
                    cursor += 5;
                }
            } else if (BaseScreen.isKeyPressed(16384)) {
                if (cursor + 1 < itemCount) {
                    cursor++;
                }
            } else if (BaseScreen.isKeyPressed(8192)) {
                if (cursor - 1 >= 0) {
                    cursor--;
                }
            } else if (!BaseScreen.isKeyPressed(262144)
                    && !BaseScreen.isKeyPressed(32768)) {
                if (BaseScreen.isKeyPressed(524288)) {
                    subState = 0;
                }
            } else if (selectedItem2 != null
                    && gameState.chooseItem(selectedItem2) > 0) {
                if (selectedItem2 != null) {
                    switch (selection) {
                        case 7:
                            // Codes are 100 per catalog plus cursor + 1: catalog 9 with cursor 4
                            // sends 305.
                            replyCode = 100 + cursor + 1;
                            break;
                        case 8:
                            replyCode = 200 + cursor + 1;
                            break;
                        case 9:
                            replyCode = 300 + cursor + 1;
                            break;
                        case 10:
                            replyCode = 400 + cursor + 1;
                            break;
                        case 11:
                            replyCode = 500 + cursor + 1;
                            break;
                        case 12:
                            replyCode = 600 + cursor + 1;
                            break;
                        case 13:
                            replyCode = 700 + cursor + 1;
                            break;
                    }
                    subState = 2;
                    new Thread() {
                        private final CraftScreen owner;

                        {
                            owner = CraftScreen.this;
                        }

                        public final synchronized void run() {
                            boolean sent = BaseScreen.debugMode
                                    || GameMIDlet.instance.spriteSheet.sendSms(owner.replyCode,
                                    true);
                            if (sent) {
                                owner.resultMessage = "发送成功";
                                CraftScreen.refreshCraft(owner);
                            } else {
                                owner.resultMessage = "发送失败";
                                owner.errorFlag = 1;
                            }
                            ((BaseScreen) owner).subState = 3;
                        }
                    }.start();
                }
            } else {
                showDialog("背包已满!", 1);
            }
            selectedItem2 = items[cursor];
            // Keep the cursor row inside the three visible rows.
            if (itemCount > 15) {
                int topRow;
                if ((topRow = cursor / 5 - 1) < 0) {
                    topRow = 0;
                } else if (topRow + 3 > rowCount) {
                    topRow = rowCount - 3;
                }
                scrollRow = topRow;
            }
        }
    }


    /**
     * Applies a purchase after a successful send, keyed by selection and run on the sending
     * thread. Cases 0 to 6 change stats or bonuses, 7 to 13 give one of the catalog item under the
     * cursor, 20 and 21 revive the hero, and 800 to 803 load a map.
     */
    private void applyMenuAction() {
        switch (selection) {
            case 0:
                gameState.gearBonuses[0] += 20;
                gameState.stats[6] += 20;
                break;
            case 1:
                gameState.stats[1] = gameState.stats[10];
                break;
            case 2:
                gameState.stats[2] = gameState.stats[14];
                break;
            case 3:
                // Levels stop at 60.
                if (gameState.stats[0] < 60) {
                    gameState.stats[0]++;
                    gameState.recalcStats();
                }
                break;
            case 4:
                gameState.stats[10] += 100;
                gameState.gearBonuses[1] += 100;
                break;
            case 5:
                gameState.stats[9] += 1000;
                break;
            case 6:
                gameState.stats[5] += 20;
                gameState.gearBonuses[2] += 20;
                break;
            case 7:
                // Case 7 with cursor 3 adds one to weapons[3]. Later cases offset the cursor by
                // the catalog's first id.
                gameState.weapons[cursor]++;
                break;
            case 8:
                gameState.weapons[cursor + 16]++;
                break;
            case 9:
                gameState.sprites.addElement(new ClothEquipment(
                        selectedItem2.itemId, true));
                break;
            case 10:
                gameState.items[cursor + 5]++;
                break;
            case 11:
                gameState.potions[cursor]++;
                break;
            case 12:
                gameState.gems[cursor + 63]++;
                break;
            case 13:
                gameState.gems[cursor]++;
                break;
            // Revive: HP in stats[1] is refilled to the maximum in stats[10], the world state
            // resumes, and the hero becomes invulnerable with its timer reset.
            case 20:
                gameState.stats[1] = gameState.stats[10];
                screenState = 3;
                gameState.invulnerable = true;
                gameState.invulnTimer = 0;
                deadImage = null;
                counter2 = 0;
                frameCounter = 0;
                selection = 0;
                System.gc();
                break;
            case 21:
                if (gameState.stats[0] < 60) {
                    gameState.stats[0]++;
                }
                gameState.recalcStats();
                gameState.stats[1] = gameState.stats[10];
                screenState = 3;
                gameState.invulnerable = true;
                gameState.invulnTimer = 0;
                deadImage = null;
                counter2 = 0;
                frameCounter = 0;
                selection = 0;
                System.gc();
                break;
            // Each destination uses the keyBytes layout. 801 and 803 load the same place.
            case 800:
                keyBytes = new byte[]{23, 25, 8, 32, 14, 3};
                startLoading();
                battleMode = false;
                break;
            case 801:
                keyBytes = new byte[]{22, 25, 16, 29, 23, 1};
                startLoading();
                battleMode = false;
                break;
            case 802:
                keyBytes = new byte[]{26, 12, 9, 16, 15, 0};
                startLoading();
                battleMode = false;
                break;
            case 803:
                keyBytes = new byte[]{22, 25, 16, 29, 23, 1};
                startLoading();
                battleMode = false;
                break;
        }
        System.out.println(replyCode);
    }

	/**
	 * Asks whether to cook. A first-button answer opens initBackpack.
	 */
	public final void askConfirm() {
		confirmUse = true;
		showDialog("做菜吗?", 2);
	}

	/**
	 * Exposes replyCode to the sending threads.
	 */
	public static int getResult(CraftScreen c) {
		return c.replyCode;
	}

	// 供外部调用私有方法
	public static void refreshCraft(CraftScreen c) {
		c.applyMenuAction();
	}

	/**
	 * Opens the cooking screen (state 23) with the gems array in stacks of ten and three input
	 * slots.
	 */
	private void initBackpack() {
		if (slotImage == null) {
			slotImage = loadImage("/cloth/rect.png");
		}
		if (selectImage == null) {
			selectImage = loadImage("/hero/rectselect.png");
		}
		if (backImage == null) {
			backImage = loadImage("/button/back.png");
		}
		if (okImage == null) {
			okImage = loadImage("/button/ok.png");
		}
		selectButtonImage = loadImage("/button/selectButton.png");
		itemCount = gameState.getAttackRange();
		cursor = 0; // 列表游标
		scrollRow = 0; // 滚动记录
		rowCount = itemCount % 5 == 0 ? itemCount / 5 : itemCount / 5 + 1; // 行数
		countDigitImage = loadImage("/hero/num1.png");
		items = new Item[itemCount];
		craftInputs = new Item[3];

		int j = 0;
		for (int i = 0; i < gameState.gems.length; i++) {
			int n = gameState.gems[i];
			if (n > 0) {
				int k = n / 10;
				for (int m = 0; m < k; m++) {
					items[j++] = new Food(i, 10, true);
				}
				int t = n % 10;
				if (t > 0) {
					items[j++] = new Food(i, t, true);
				}
			}
		}
		screenState = 23;
	}

	/**
	 * Draws the cooking grid, three input slots and OK at (95,50), with the focus on an input, on
	 * OK when craftCursor is 3, or on a grid cell.
	 */
	private void paintCraftPanel(Graphics g) {
		int i;
		fillBackground(g, 0xFFFFFF);
		drawFrame(g, 0, 0, 128, 160);
		drawFrame(g, 9, 75, 110, 68);

		g.drawImage(slotImage, 5, 5, 0);
		g.setColor(0x000000);
		g.drawImage(backgroundImage, 64, 145, Graphics.HCENTER | Graphics.TOP);

		// 画背包
		int j = scrollRow * 5;
		// Draws at most 15 slots, three rows of five, starting at scrollRow.
		for (int m = 0; m < 15 && j < itemCount; j++, m++) {
			int k = 69 + 10 + (j / 5 - scrollRow) * 20;
			int l = 14 + (j % 5) * 20;

			g.drawImage(slotImage, l, k, 0);
			if (items[j] != null && items[j].count > 0) {
				paintItem(g, items[j], l, k, false);
			}
		}

		// 画合成栏
		for (int i1 = 0; i1 < craftInputs.length; i1++) {
			g.drawImage(slotImage, slotPositions[i1 << 1], slotPositions[(i1 << 1) + 1], 0);
			if (craftInputs[i1] != null) {
				paintItem(g, craftInputs[i1], slotPositions[i1 << 1], slotPositions[(i1 << 1) + 1], false);
			}
		}

		g.drawImage(okImage, 95, 50, 0);

		if (detailMode) {
			if (craftCursor < 3) {
				g.drawImage(selectImage, slotPositions[craftCursor << 1] + 1,
						slotPositions[(craftCursor << 1) + 1] + 1, 0);
			} else {
				g.drawImage(selectButtonImage, 100, 50, 0);
			}
		} else {
			int k = 69 + 10 + (cursor / 5 - scrollRow) * 20;
			int l = 14 + (cursor % 5) * 20;

			g.drawImage(selectImage, l + 1, k + 1, 0);
		}

		if (selectedItem2 != null) {
			// 描述
			paintItem(g, selectedItem2, 5, 5, true);
			updateDescription();
			g.setColor(0x0000FF);
			g.drawString(itemName, 25, 10, 0);
			if (itemDescLines != null) {
				for (i = 0; i < itemDescLines.length; i++) {
					g.drawString(itemDescLines[i], 5, 23 + i * 15, 0);
				}
			}
		}

		drawSoftKeys(g, null, backImage);
	}

	/**
	 * Cooking input, built like weapon crafting but with gems and three inputs. Confirm on an
	 * input returns one to the grid. Confirm on OK looks up Food.findRecipe and adds the dish,
	 * with no chance of failure.
	 */
	private void updateCraftInput() {

		int k;
		if (BaseScreen.isKeyPressed(524288)) {
			gameState.posY += 16;
			screenState = 3;
			slotImage = null;
			slotImage = null;
			backImage = null;
			countDigitImage = null;
			items = null;
			selectedItem2 = null;
			selectButtonImage = null;
			craftInputs = null;
			System.gc();
			return;
		} else if (BaseScreen.isKeyPressed(2)) {
			detailMode = !detailMode;
		}

		// Every path through the loop body ends in break, so it runs once.
		while (true) {
			if (detailMode) {
				// 合成列表
				if (isKeyPressed(2048)
						|| isKeyPressed(8192)) {
					if (--craftCursor < 0)
						craftCursor = 3;
				} else if (isKeyPressed(4096)
						|| isKeyPressed(16384)) {
					if (++craftCursor > 3)
						craftCursor = 0;
				} else if (isKeyPressed(32768)
						|| isKeyPressed(262144)) {

					if (craftCursor < 3 && craftInputs[craftCursor] != null) {
						// 减1
						craftInputs[craftCursor].count--;
						// Taking one back restores it to gems and to a grid stack.
						gameState.gems[craftInputs[craftCursor].itemId]++;
						k = findSlot(items, craftInputs[craftCursor]);
						if (k != -1) {
							if (items[k] != null) {
								items[k].count++;
							} else {
								items[k] = new Food(
										craftInputs[craftCursor].itemId, 1, true);
							}
						}
						if (craftInputs[craftCursor].count == 0) {
							craftInputs[craftCursor] = null;
						}
						System.gc();
					} else if (craftCursor == 3) {
						int count = 0;
						for (int i = 0; i < craftInputs.length; i++) {
							if (craftInputs[i] != null) {
								count++;
							}
						}
						if (count == 0) {
							showDialog("无法合成!", 1);
						} else {
							Item[] dh = new Item[count];
							int j = 0;
							for (int i = 0; i < craftInputs.length; i++) {
								if (craftInputs[i] != null) {
									dh[j] = craftInputs[i];
									j++;
								}
							}
							sort(0, count - 1, dh);
							// combo holds one itemId/count byte pair per filled slot, so two
							// inputs give 4 bytes.
							byte combo[] = new byte[count << 1];
							for (int i = 0; i < dh.length; i++) {
								combo[i * 2] = dh[i].itemId;
								combo[i * 2 + 1] = dh[i].count;
							}

							// Food recipes give a food id directly, with no offset and no failure
							// roll as in weapon crafting.
							int resultId = Food.findRecipe(combo);
							if (resultId == -1) {
								// 无法合成
								showDialog("无法合成", 1);
							} else {
								// 合成
								Food result = new Food(resultId, 1, true);
								k = findSlot(items, result);

								if (k != -1 && canCarry(result)) {
									// The inputs were already removed from gems, so clearing the
									// slots consumes them.
									gameState.gems[resultId]++;
									if (items[k] == null) {
										items[k] = result;
									} else {
										items[k].count++;
									}
									for (int i = 0; i < craftInputs.length; i++) {
										craftInputs[i] = null;
									}
									System.gc();
								} else {
									// 背包已满
									showDialog("背包已满!", 1);
								}
							}
						}
					}
				}
				// 详情
				if (craftCursor < 3) {
					selectedItem2 = craftInputs[craftCursor];
				} else {
					selectedItem2 = null;
				}
				break;
			}
			// 背包
			if (isKeyPressed(2048)) {
				if (cursor - 5 >= 0)
					cursor -= 5;
			} else if (isKeyPressed(4096)) {
				if (cursor + 5 < itemCount)
					cursor += 5;
			} else if (isKeyPressed(16384)) {
				if (cursor + 1 < itemCount) {
					cursor++;
				}
			} else if (isKeyPressed(8192)) {
				if (cursor - 1 >= 0) {
					cursor--;
				}
			} else if ((isKeyPressed(32768)
					|| isKeyPressed(262144))
					&& selectedItem2 != null && selectedItem2.type == 0) {
				// 放进合成栏
				k = findSlot(craftInputs, selectedItem2);
				if (k == -1) {
					showDialog("背包已满!", 1);
				} else {
					if (craftInputs[k] != null) {
						craftInputs[k].count++;
					} else {
						craftInputs[k] = new Food(selectedItem2.itemId, 1, true);
					}
					// One moves from the grid cell and from gems into the input slot.
					items[cursor].count--;
					gameState.gems[items[cursor].itemId]--;
					if (items[cursor].count <= 0) {
						items[cursor] = null;
						selectedItem2 = null;
						System.gc();
					}
				}
			}

			// 计算滚动位置
			int top = (cursor / 5) - 1;
			if (top < 0) {
				top = 0;
			} else if (top + 3 > rowCount) {
				top = rowCount - 3;
			}
			scrollRow = top;
			// 计算详情列表
			selectedItem2 = items[cursor];
			break;
		}
	}

	/**
	 * Draws the intro lines from y delay / 2, 15 px apart, clipped above y 140, with a skip label
	 * below.
	 */
	private void paintIntro(Graphics g) {
		g.setClip(0, 0, 128, 140);
		g.setGrayScale(0xFF);
		for (int i1 = 0; introLines != null && i1 < introLines.length; i1++) {
			g.drawString(introLines[i1], 9, (delay >> 1) + i1 * 15, 0);
		}
		g.setClip(0, 140, 128, 20);
		g.drawString("跳过", 5, 145, 0);
	}

	/**
	 * Ends when delay passes depth or when key 262144 is pressed. depth -200 shows the first
	 * chapter card, whose code 33010605090 loads map 33. depth -300 quits to the title and depth
	 * -100 returns to the world.
	 */
	private void updateIntro() {
		if (delay-- < depth || BaseScreen.isKeyPressed(262144)) {
			if (depth == -200) {
				currentCommand = "BLS第一章头骨的魅力33010605090";
				blsActive = true;
				chapterCode = currentCommand.substring(3, 6);
				blsTag = currentCommand.substring(6, 11);
				codeInput = currentCommand.substring(11);
				messageTimer = 0;
				screenState = 3;
			} else if (depth == -300) {
				quitToTitle(false);
			} else if (depth == -100) {
				screenState = 3;
			}
			delay = 200;
			introLines = null;
			System.gc();
		}
	}
}
