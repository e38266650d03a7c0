import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CraftScreen extends BaseScreen implements Runnable {

    private Image extraImage;
    public Menu menu;
    public static byte[] keyBytes;
    public String[] introLines;
    public int depth;
    public int scriptIndex = -1;

    /**
     * A queued message takes priority over the route hint. The hint shows only when flags[0] is
     * 41, 44, 45 or 46 and the stage is 21 to 30, and it sets bonusPoints to 0, 1, 2 or 3 for
     * those values. On any other frame autoSave is cleared, so autoSave only stays true while a
     * hint is being drawn.
     */
    private void drawHint(Graphics g) {
        if (currentMessage != null) {
            drawOutlinedText(g, currentMessage, 64, 30, 0x41);
            drawOutlinedText(g, "按键1要啥有啥", 64, 45, 0x41);
        } else if (Actor.flags[0] == 41 && Camera.stage > 20 && Camera.stage < 31) {
            bonusPoints = 0;
            drawOutlinedText(g, "按键3获得路线提示", 64, 15, 0x41);
            autoSave = true;
        } else if (Actor.flags[0] == 44 && Camera.stage > 20 && Camera.stage < 31) {
            bonusPoints = 1;
            drawOutlinedText(g, "按键3获得路线提示", 64, 15, 0x41);
            autoSave = true;
        } else if (Actor.flags[0] == 45 && Camera.stage > 20 && Camera.stage < 31) {
            bonusPoints = 2;
            drawOutlinedText(g, "按键3获得路线提示", 64, 15, 0x41);
            autoSave = true;
        } else if (Actor.flags[0] == 46 && Camera.stage > 20 && Camera.stage < 31) {
            bonusPoints = 3;
            drawOutlinedText(g, "按键3获得路线提示", 64, 15, 0x41);
            autoSave = true;
        } else {
            autoSave = false;
        }
    }

    public final void enqueueMessage(String str) {
        messageQueue.addElement(str);
    }

    private boolean active = true;
    private int animStep;
    private String currentMessage;
    private Vector messageQueue = new Vector();

    /**
     * Once a message is taken, it stays for the next 11 calls, with animStep running from 1 to 11.
     * The call after that takes the next queued message, or clears currentMessage when the queue
     * is empty.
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



    public boolean autoSave = false;
    public int delay = 200;
    public boolean dead;
    public String currentCommand;
    public int pageStart = 0;
    public String[] pageLines;
    public boolean inShop;
    public String[] dialogLines2;
    private int animTick = 0;
    private boolean busy = false;

    /**
     * pages must hold at least one line, and its first line must not be empty. inShop stays true
     * until advancePage runs past the last page.
     */
    private void setPages(String[] pages) {
        pageStart = 0;
        pageLines = pages;
        dialogImage = loadImage("/hero/dia.png");
        // This places the dialog box at the bottom of the 160-pixel screen. For example, a
        // 40-pixel-tall image gives y 120.
        portraitY = 160 - dialogImage.getHeight();
        if (pages[0].charAt(0) == '\u5965') {
            bgImage = loadImage("/head/00.png");
        } else {
            // The speaker is the text before the full-width colon, so a page without it throws
            // here. A speaker with no matching actor gives null, and drawPage then skips the
            // portrait.
            bgImage = findPortrait(pageLines[0].substring(0, pageLines[0].indexOf("\uFF1A")));
        }
        inShop = true;
    }

    public int portraitY;
    public Image dialogImage;
    public Image bgImage;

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
            // The portrait is drawn after the text, so it covers the box's left edge. The text
            // starts at x 35 to stay clear of it.
            if (bgImage != null) {
                g.drawImage(bgImage, 0, portraitY, 0);
            }
        }
    }

    /**
     * Any of the four key masks turns two lines. With 5 lines, pageStart goes 0, 2, 4, and the
     * next press ends the pages, frees the images and continues the script.
     */
    private void advancePage() {
        if (isPressed(4096) || isPressed(8192) || isPressed(16384) || isPressed(32768)) {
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

    public int cellCount;
    public int scrollRow;
    public boolean blsActive = false;
    private String blsTag;
    public String codeInput;
    public boolean flashing = false;
    public int counter;
    public int lightMode = 0;


    /**
     * counter2 is not reset here, so every call after it passes 10 runs another command.
     */
    private void tickFigure() {
        counter2++;
        if (counter2 > 10) {
            runNextCommand();
        }
    }

    public int counter2;
    private Image deadImage;

    /**
     * The clip narrows at counter2 3 and 5, showing less of deadImage each step.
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

    public Actor focusTarget;
    public String chapterCode;
    public int messageTimer;
    public int counter3;
    public boolean holdFlag = false;

    // 执行对话脚本中的下一条指令
    private void runNextCommand() {
        // Running past the last line ends the script and releases the focused actor. scriptIndex
        // -1 means the next script starts at its first line.
        if (dialogLines2 == null || scriptIndex >= dialogLines2.length - 1) {
            dialogLines2 = null;
            if (focusTarget != null) {
                focusTarget.focused = false;
            }
            focusTarget = null;
            scriptIndex = -1;
            return;
        }
        currentCommand = dialogLines2[++scriptIndex];
        // Every line must be at least three characters long, because the prefix tests before the
        // final branch take substring(0, 3).
        if (currentCommand.substring(0, 2).equals("LD")) {
            try {
                // Each field is two decimal digits and the last is one. For example,
                // "LD01220026060" gives 1, 22, 0, 26, 6, 0. A short command throws inside this try
                // and is only printed.
                byte arg0 = (byte) ((((currentCommand.charAt(2) - '0') * 10) + (currentCommand.charAt(3)) - 48));
                byte arg1 = (byte) ((((currentCommand.charAt(4) - '0') * 10) + (currentCommand.charAt(5)) - 48));
                byte arg2 = (byte) ((((currentCommand.charAt(6) - '0') * 10) + (currentCommand.charAt(7)) - 48));
                byte arg3 = (byte) ((((currentCommand.charAt(8) - '0') * 10) + (currentCommand.charAt(9)) - 48));
                byte arg4 = (byte) ((((currentCommand.charAt(10) - '0') * 10) + (currentCommand.charAt(11)) - 48));
                byte arg5 = (byte) ((currentCommand.charAt(12) - 48));

                keyBytes = new byte[]{arg0, arg1, arg2, arg3, arg4, arg5};
                System.gc();
                startLoading();
                // After loading starts, the rest of the script is dropped.
                dialogLines2 = null;
                currentCommand = "奥卡：发生错误";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentCommand.equals("LIGHT")) {
            lightMode = 0;
            counter = 0;
            flashing = true;
        } else if (currentCommand.equals("BACK")) {
            lightMode = 0;
            counter = 0xFFFFFF;
            flashing = true;
        } else if (currentCommand.substring(0, 2).equals("IR")) {
            // A digit 0 or 1 picks the first or second text. Any other character picks the third.
            if (currentCommand.charAt(2) == 48) {
                introLines = splitLines("    寂静的博物馆中传来年轻人与水晶头骨的对话，寻找父母的决心使他踏上了搜索古代文明，寻找头骨秘密的旅途，凶杀与爱情，猜忌与斗争，生存与毁灭，交织在一起。少年纯净的心灵是否可以抵御如此之多的危机还需要你的亲自体验。", 110);
                depth = -300;
            } else if (currentCommand.charAt(2) == 49) {
                introLines = splitLines("     奥卡，拿着用金币换来的路费踏上了神秘的美洲大陆，辗转来到了墨西哥小镇。", 110);
                depth = -100;
            } else {
                introLines = splitLines("     奥卡和艾米莉回到营地，安葬了古董商，大家终于结束了玛雅森林里的恶梦般惊险的旅程。但奥卡的使命并未完成，水晶头骨的秘密仍隐藏在某个大陆的深处......头骨巫师用法力创造了一个时空隧道，将奥卡和艾米莉送入下一个目的地：远古海洋中的一片奇幻大陆......" +
                        "    共同期待水晶头骨续游《水晶头骨之沉没的大陆》", 110);
                depth = -300;
            }
            super.mode = 24;
            delay = 200;
        } else if (currentCommand.substring(0, 3).equals("BLS")) {//BLS第五幕生存的危机01220028041
            blsActive = true;
            if (currentCommand.length() > 3) {
                chapterCode = currentCommand.substring(3, 6);
                if (currentCommand.length() == 7) {
                    holdFlag = true;
                } else {
                    blsTag = currentCommand.substring(6, 11);
                    codeInput = currentCommand.substring(11);
                }
                counter3 = 0;
            }
        } else if (currentCommand.substring(0, 3).equals("DOO")) {
            // Only the digit 1 opens doorA. Anything else opens doorB.
            if (currentCommand.charAt(3) == 49) {
                Camera.doorA.open();
            } else {
                Camera.doorB.open();
            }
        } else if (currentCommand.substring(0, 3).equals("TSA")) {
            // The suffix must be all digits, or parseInt throws; nothing here catches it.
            warpA(Integer.parseInt(currentCommand.substring(3)));
        } else if (currentCommand.substring(0, 3).equals("TSC")) {
            warpC(Integer.parseInt(currentCommand.substring(3)));
        } else if (currentCommand.substring(0, 3).equals("FIN")) {
            // 65 is 'A'. Both A paths replace the running script and return, and scriptIndex -1
            // makes the next call read its first line.
            if (currentCommand.charAt(3) == 65) {
                if (Actor.flags[5] == 5) {
                    dialogLines2 = new String[]{
                            "奥卡：（奥卡把向导的事情告诉了古董商）",
                            "奥卡：古董商先生，你们为了自己和自己的亲人不受到伤害，却用一个孩子做替罪羊，难道不感到羞耻吗",
                            "古董商：哎，对不起，奥卡，我们知道错了。其实我也是万不得以才用这个方法",
                            "奥卡：好了，事情过去了，你也别自责了",
                            "BLS第五幕生存的危机01220028041",};
                    scriptIndex = -1;
                    String str = "31090809030506090401050201";
                    // Each digit pair becomes one flag. The 26 digits cover 13 flags, so flags
                    // must not have more entries.
                    for (int i = 0; i < Actor.flags.length; i++) {
                        int j = ((str.charAt(i * 2) - 48) * 10) + (str.charAt((i * 2) + 1) - 48);
                        Actor.flags[i] = (byte) j;
                    }
                    return;
                } else {
                    String str = "23080709030406090401050201";
                    for (int i = 0; i < Actor.flags.length; i++) {
                        int j = ((str.charAt(i * 2) - 48) * 10) + (str.charAt((i * 2) + 1) - 48);
                        Actor.flags[i] = (byte) j;
                    }
                    dialogLines2 = new String[]{
                            "奥卡：我得去找向导理论一下了，看他到底想干什么。",
                            "TSA20"
                    };
                    scriptIndex = -1;
                    return;
                }
            } else if (Actor.flags[6] < 6) {
                Actor.flags[0] = 19;
                Actor.flags[2] = 0x06;
            } else {
                Actor.flags[0] = 30;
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
                m = Integer.parseInt(currentCommand.substring(3));
                // The value is stored as a byte, so anything above 127 wraps.
                Actor.flags[0] = (byte) m;

            } else if (currentCommand.substring(0, 3).equals("ANP")) {
                m = ((currentCommand.charAt(3) - '0') * 10) + currentCommand.charAt(4) - '0';
                n = ((currentCommand.charAt(5) - '0') * 10) + currentCommand.charAt(6) - '0';
                p = ((currentCommand.charAt(7) - '0') * 10) + currentCommand.charAt(8) - '0';
                actors.addElement(new Actor(m, n, p, 0));
            } else if (currentCommand.substring(0, 3).equals("CNP")) {
                m = ((currentCommand.charAt(3) - '0') * 10) + currentCommand.charAt(4) - '0';
                for (int i = 0; i < actors.size(); i++) {
                    Object obj = actors.elementAt(i);
                    // Only the first actor with this cellId is removed.
                    if ((obj instanceof Actor) && (((Actor) obj).cellId == m)) {
                        a = (Actor) obj;
                        a.removeFromGame();
                        break;
                    }
                }
            } else if (currentCommand.equals("PDD")) {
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
                // focusTarget must be set, and its cellId must be a valid flag index.
                Actor.flags[focusTarget.cellId]++;
            } else if (currentCommand.substring(0, 2).equals("MG")) {
                m = currentCommand.charAt(2) - '0';
                Hero.magicUnlocked[m] = true;
                gameState.learnMagic(m);

            } else if (currentCommand.substring(0, 2).equals("SE")) {
                // The two-digit count is stored minus one, and the text starts at index 4. For
                // example, "SE05Hi" sets animTick 4.
                animTick = (((currentCommand.charAt(2) - '0') * 10) + currentCommand.charAt(3) - '0') - 1;
                busy = true;
                showDialog(currentCommand.substring(4), 2);

            } else if (currentCommand.substring(0, 2).equals("SK")) {
                // Because the next call pre-increments, "SK2" at line i resumes at line i + 3.
                scriptIndex += currentCommand.charAt(2) - '0';

            } else if (currentCommand.substring(0, 2).equals("DA")) {
                gameState.potions[currentCommand.charAt(2) - '0']++;
            } else if (currentCommand.substring(0, 2).equals("MO")) {
                // Seven fields: six two-digit ones and a one-digit direction, so the command needs
                // at least 15 characters.
                byte famMapX = (byte) ((((currentCommand.charAt(2) - '0') * 10) + (currentCommand.charAt(3) - '0')));
                byte famMapY = (byte) ((((currentCommand.charAt(4) - '0') * 10) + (currentCommand.charAt(5) - '0')));
                byte heroX = (byte) ((((currentCommand.charAt(6) - '0') * 10) + (currentCommand.charAt(7) - '0')));
                byte heroY = (byte) ((((currentCommand.charAt(8) - '0') * 10) + (currentCommand.charAt(9) - '0')));
                byte focusTargetX = (byte) ((((currentCommand.charAt(10) - '0') * 10) + (currentCommand.charAt(11) - '0')));
                byte focusTargetY = (byte) ((((currentCommand.charAt(12) - '0') * 10) + (currentCommand.charAt(13) - '0')));
                byte heroDir = (byte) (currentCommand.charAt(14) - '0');
                Camera.setCamera(famMapX, famMapY);
                gameState.setPosition(heroX, heroY, heroDir);
                if (focusTarget != null) {
                    // Tiles are 16 pixels, and posY is the tile's bottom row. For example, x 3 and
                    // y 2 give posX 48 and posY 47. The tile at the target cell has its sign
                    // flipped, and a second flip restores it.
                    focusTarget.posX = focusTargetX << 4;
                    focusTarget.posY = (focusTargetY << 4) + 15;
                    Camera.tiles[0][focusTargetY][focusTargetX] = (short) (-Camera.tiles[0][focusTargetY][focusTargetX]);
                }
            } else if (currentCommand.substring(0, 2).equals("MY")) {
                gameState.stats[0x09] += Integer.parseInt(currentCommand.substring(2));
            } else if (currentCommand.substring(0, 2).equals("CH")) {
                if (chainFlag == 0) {
                    scriptIndex += Integer.parseInt(currentCommand.substring(2));

                }
            } else if (currentCommand.substring(0, 2).equals("CM")) {
                // Character 2 is the skip count and the amount starts at index 3. "CM2150" charges
                // 150 if stats[9] has it, and otherwise skips two lines.
                int amount = Integer.parseInt(currentCommand.substring(3));
                if (gameState.stats[0x09] >= amount) {
                    gameState.stats[0x09] -= amount;
                } else {
                    scriptIndex += currentCommand.charAt(2) - '0';
                }
            } else if (currentCommand.equals("HED")) {
                Actor.flags[0]++;
            } else if (currentCommand.substring(0, 2).equals("CD")) {
                gameState.direction = Integer.parseInt(currentCommand.substring(2));
            } else {
                // Any unrecognised line is shown as dialogue. hp survives only when it is exactly
                // 3, as set by PDD.
                setPages(splitLines(currentCommand, 90));
                if (gameState.hp == 3) {
                } else {
                    gameState.hp = 0;
                }
            }
        }
    }

    private int chainFlag;

    /**
     * The first Actor whose title equals tag supplies the portrait, or null if none matches. Every
     * Actor's title must be non-null.
     */
    private static Image findPortrait(String tag) {
        if (Actor.flags[0] == 47 && Camera.stage == 0) {
            return loadImage("/head/50.png");
        }

        int actorCount, i;
        Object obj;
        for (actorCount = actors.size(), i = 0; i < actorCount; i++) {
            if (!((obj = actors.elementAt(i)) instanceof Actor)) {
                continue;
            }

            Actor actor;
            if (!(actor = (Actor) obj).title.equals(tag)) {
                continue;
            }
            return actor.bitmap;
        }
        return null;
    }

    public Image countDigitImage;
    public int itemCount;
    public Image slotImage;
    public Image selectImage;

    public int cursor = 0;
    public static Hero gameState;
    public int bonusPoints = 0;

    public Item[] items;
    public String itemName;
    public String[] itemDescLines;
    public int counter1;

    private void initSelection() {
        if (slotImage == null) {
            slotImage = loadImage("/cloth/rect.png");
        }

        if (selectImage == null) {
            selectImage = loadImage("/hero/rectselect.png");
        }

        if (super.buttonImage == null) {
            super.buttonImage = loadImage("/button/back.png");
        }

        itemCount = gameState.getAttackRange();
        cursor = 0;
        scrollRow = 0;
        // This rounds up to whole rows of five. For example, 12 items give 3 rows.
        rowCount = (itemCount % 5) == 0 ? (itemCount / 5) :
                (itemCount / 5) + 1;

        countDigitImage = loadImage("/hero/num1.png");
        items = new Item[itemCount];
        int itemIndex = 0;
        // gems needs 32 entries. Each gem splits into stacks of ten plus a remainder, so 23
        // becomes 10, 10, 3. itemCount must cover all stacks, or the array index overflows.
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
        super.mode = 18;
    }

    public int rowCount;

    private void drawSelection(Graphics g) {
        BaseScreen.clearScreen(g, 0xFFFFFF);
        drawFrame(g, 0, 0, 128, 160);
        drawFrame(g, 9, 75, 110, 68);
        g.drawImage(slotImage, 5, 5, 0);
        int i = 0, slotX, slotY;
        int shown = 0;
        // At most three rows of five are drawn, starting at scrollRow. For example, i 7 with
        // scrollRow 0 lands at x 54 and y 99.
        for (i = scrollRow * 5; (shown < 15) && (i < itemCount); i++, shown++) {
            slotY = ((i / 5) - scrollRow) * 20 + 69 + 10;
            slotX = (i % 5) * 20 + 14;
            g.drawImage(slotImage, slotX, slotY, 0);
            if (items[i] == null) {
            } else if (items[i].quantity <= 0) {
            } else {
                paintItem(g, items[i], slotX, slotY, false);
            }

        }
        i = cursor;
        slotY = ((i / 5) - scrollRow) * 20 + 69 + 10;
        slotX = (i % 5) * 20 + 14;
        g.drawImage(selectImage, slotX, slotY, 0);
        // This loop never repeats. Details are drawn only for a non-null item with a positive
        // quantity, and cursor must be below itemCount.
        for (i = cursor; ; ) {
            if (items[i] == null) {
                BaseScreen.drawTitleBar(g, null, super.buttonImage);
                return;
            }
            if (items[i].quantity > 0) {
                break;
            }
            BaseScreen.drawTitleBar(g, null, super.buttonImage);
            return;
        }

        paintItem(g, items[i], 5, 5, true);
        updateDescription();
        g.setColor(0, 0, 255);
        g.drawString(itemName, 25, 10, 0);
        for (int k = 0; ; k++) {
            if ((itemDescLines == null) || (k >= itemDescLines.length)) {
                BaseScreen.drawTitleBar(g, null, super.buttonImage);
                return;
            }
            g.drawString(itemDescLines[k], 5, 23 + (k * 15), 0);
        }

    }

}
