/*
 * Runs a scripted event and dialog layer on top of GameCanvas. runScript reads dialogLines2 one
 * command at a time and picks an action by its prefix: load a map, fade, show intro text, spawn or
 * remove NPCs, change story states, items or money. Any command that matches no prefix is shown as
 * dialog. loadDialog, drawDialog2 and advanceDialog show that dialog two lines per page and call
 * runScript again when the last page is dismissed, so a script moves forward one confirmed dialog
 * at a time. updateBoard and drawHint show queued banner messages and route hints, and
 * initItemGrid and drawItemGrid build and draw the stone inventory. State is shared through the
 * static gameData and lightLevels, NpcSprite.states and MapView.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CookScreen extends GameCanvas implements Runnable {

    public static Hero gameData; //主角资料
    public String[] textLines;
    public String heroTag;
    public String bonusCode;
    public int bonusCount;
    public boolean hasExtra = false;
    /**
     * The LD command fills this with six values in this order: map index, scroll x, scroll y, hero
     * x, hero y, direction. It is filled just before applyCode is called.
     */
    public static byte[] lightLevels;
    public int dialogButton;
    public Image headImage;
    public Image numImage;
    public Image rectImage;
    public Image selectImage;
    public int animFrame = 0;
    public int itemCount;
    public int scrollRow;
    public int pageCount;
    private int branchFlag;
    public Item2[] items;
    public int optionIndex;
    public String itemName;
    public String[] descLines2;
    private Image deadImage;
    public int animStep;        //场景转换计数器
    public int animTick;
    private String bannerText;         //走马灯文字
    private int bannerTimer;        //走马灯计时器
    /**
     * FIFO of banner strings; updateBoard takes them from the front one at a time.
     */
    private Vector messageQueue = new Vector();
    /**
     * True when the banner slot is free for the next queued message; updateBoard switches it
     * between showing and counting.
     */
    private boolean initialized = true;
    public boolean isLocked = false;       //为true时可按键3获得路线提示
    public int baseScore = 0;
    public int cursorX = 0;
    public int animFrame2 = 0;
    public String[] dialogLines;
    public boolean dialogActive;
    public Image dialogBox;
    public int dialogY2;
    public String[] dialogLines2;
    /**
     * -1 means no command has been read yet; runScript increments before reading, so the first
     * command read is index 0.
     */
    public int scriptIndex = -1;
    public String command;
    public boolean blsActive = false;
    public NpcSprite activeActor;
    private int actionState = 0;
    private boolean busy = false;
    private String extraCode;
    public boolean fadingOut = false;
    public int bagMode = 0;
    public int extraCount;
    public boolean dead;
    public String[] introLines;         //剧情内容字串
    public int introScrollY = 360;
    public int introEndTick;

    /**
     * The banner has priority over everything else. Otherwise, on maps 21..30, story state 41, 44,
     * 45 or 46 sets baseScore to 0, 1, 2 or 3 and sets isLocked. This runs every frame, so
     * isLocked is cleared as soon as none of these cases holds.
     */
    private void drawHint(Graphics g) {
        if (bannerText != null) {
            drawOutlinedText(g, bannerText, 120, 30, 65);
            drawOutlinedText(g, "按键1要啥有啥", 120, 50, 65);
            return;
        }
        // Example: states[0] == 44 on map 25 fails this test, then passes the next one, giving
        // baseScore 1 and the key-3 hint.
        if (NpcSprite.states[0] == 41 && MapView.mapId > 20 && MapView.mapId < 31) {
            baseScore = 0;
            drawOutlinedText(g, "按键3获得路线提示", 120, 20, 65);
            isLocked = true;
            return;
        }
        if (NpcSprite.states[0] == 44 && MapView.mapId > 20 && MapView.mapId < 31) {
            baseScore = 1;
            drawOutlinedText(g, "按键3获得路线提示", 120, 20, 65);
            isLocked = true;
            return;
        }
        if (NpcSprite.states[0] == 45 && MapView.mapId > 20 && MapView.mapId < 31) {
            baseScore = 2;
            drawOutlinedText(g, "按键3获得路线提示", 120, 20, 65);
            isLocked = true;
            return;
        }
        if (NpcSprite.states[0] == 46 && MapView.mapId > 20 && MapView.mapId < 31) {
            baseScore = 3;
            drawOutlinedText(g, "按键3获得路线提示", 120, 20, 65);
            isLocked = true;
            return;
        }
        isLocked = false;
    }

    public final void addMessage(String message) {
        messageQueue.addElement(message);
    }

    /**
     * Works in two phases. When the slot is free it takes the next message, or clears the banner
     * if the queue is empty. Otherwise it counts ticks and frees the slot once bannerTimer passes
     * 10. A message taken on one call stays until the twelfth call after it, when the next message
     * replaces it or the banner clears.
     */
    private void updateBoard() {
        if (initialized) {
            if (messageQueue.size() > 0) {
                bannerText = messageQueue.elementAt(0).toString();
                messageQueue.removeElementAt(0);
                bannerTimer = 0;
                initialized = false;
            } else {
                bannerText = null;
                initialized = true;
            }
            return;
        }
        bannerTimer++;
        if (bannerTimer <= 10) {
            return;
        }
        initialized = true;
        bannerTimer = 0;
    }

    /**
     * Precondition: lines must have a non-empty first line. A speaker other than the hero needs a
     * full-width colon after the name; without it indexOf returns -1 and substring throws.
     */
    private void loadDialog(String[] lines) {
        animFrame2 = 0;
        dialogLines = lines;
        dialogBox = GameCanvas.loadImage("/hero/dia.png");
        // Sets the box against the bottom edge of the 320-pixel-high screen.
        dialogY2 = 320 - dialogBox.getHeight();
        // A first line starting with '奥' always gets the fixed head 00. Any other speaker name
        // before the colon is looked up among the NPC sprites.
        if (lines[0].charAt(0) == '奥') {
            headImage = GameCanvas.loadImage("/head/00.png");
        } else {
            headImage = findHeadImage(dialogLines[0].substring(0, dialogLines[0].indexOf("：")));
        }
        dialogActive = true;
    }

    /**
     * Draws at most two lines, starting at page offset animFrame2, at dialogY2 and dialogY2 + 18.
     * Text starts at x = 33 to leave room for the head image drawn at x = 0.
     */
    private void drawDialog2(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setGrayScale(0);
        g.drawImage(dialogBox, 0, dialogY2, 0);
        if (dialogLines != null) {
            int lineOffset = 0, i = animFrame2;
            for (i = animFrame2; i < animFrame2 + 2 && i < dialogLines.length; i++, lineOffset++) {
                g.drawString(dialogLines[animFrame2 + lineOffset], 33, dialogY2 + lineOffset * 18, 0);
            }
            if (headImage != null) {
                g.drawImage(headImage, 0, dialogY2, 0);
            }
        }
    }

    /**
     * Any of the four key codes turns the page. Example with 5 lines: pages start at 0, 2 and 4;
     * at 4, 4 + 2 < 5 fails, so the dialog closes.
     */
    private void advanceDialog() {
        if (GameCanvas.isKeyPressed(4096) || GameCanvas.isKeyPressed(8192)
                || GameCanvas.isKeyPressed(16384) || GameCanvas.isKeyPressed(32768)) {
            if (animFrame2 + 2 < dialogLines.length) {
                animFrame2 += 2;
            } else {
                dialogActive = false;
                dialogLines = null;
                dialogBox = null;
                headImage = null;
                System.gc();
                // Closing a dialog immediately runs the next script command, which is how a script
                // chain moves forward.
                runScript();
            }
        }
    }

    // 执行剧本的下一条命令
    private void runScript() {
        // At the end of the script (or with no script) the else branch resets everything. Commands
        // are matched in this order. Text that reaches the fallback has passed every substring(0,
        // 3) test, so it must be at least three characters long.
        if (dialogLines2 != null && scriptIndex < dialogLines2.length - 1) {
            scriptIndex++;
            command = dialogLines2[scriptIndex];
            if (command.substring(0, 2).equals("LD")) {
                try {
                    // Each field is two ASCII digits ('0' is 48). Example "LD01220026060" gives
                    // map 1, scroll 22 and 0, hero 26 and 6, direction 0.
                    byte mapIdx = (byte) ((command.charAt(2) - 48) * 10 + (command.charAt(3) - 48));
                    byte scrollX = (byte) ((command.charAt(4) - 48) * 10 + (command.charAt(5) - 48));
                    byte scrollY = (byte) ((command.charAt(6) - 48) * 10 + (command.charAt(7) - 48));
                    byte heroX = (byte) ((command.charAt(8) - 48) * 10 + (command.charAt(9) - 48));
                    byte heroY = (byte) ((command.charAt(10) - 48) * 10 + (command.charAt(11) - 48));
                    byte heroDir = (byte) (command.charAt(12) - 48);
                    lightLevels = new byte[]{mapIdx, scrollX, scrollY, heroX, heroY, heroDir};
                    System.gc();
                    applyCode();
                    // The script is dropped after the load, so the next runScript call ends it.
                    dialogLines2 = null;
                    command = "奥卡：发生错误";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // LIGHT and BACK both start a fade; they differ only in extraCount, 0 versus 0xFFFFFF.
            if (command.equals("LIGHT")) {
                bagMode = 0;
                extraCount = 0;
                fadingOut = true;
                return;
            }
            if (command.equals("BACK")) {
                bagMode = 0;
                extraCount = 16777215;
                fadingOut = true;
                return;
            }
            // The third character picks one of three intro texts, each wrapped at width 150. Each
            // text also gets its own introEndTick, and the scroll start is reset to 360.
            if (command.substring(0, 2).equals("IR")) {
                if (super.backgroundImage == null) {
                    super.backgroundImage = GameCanvas.loadImage("/bakall.png");
                }
                if (command.charAt(2) == '0') {
                    introLines = GameCanvas.readDialog("    寂静的博物馆中传来年轻人与水晶头骨的对话，寻找父母的决心使他踏上了搜索古代文明，寻找头骨秘密的旅途，凶杀与爱情，猜忌与斗争，生存与毁灭，交织在一起。少年纯净的心灵是否可以抵御如此之多的危机还需要你的亲自体验。", 150);
                    introEndTick = -200;
                } else if (command.charAt(2) == '1') {
                    introLines = GameCanvas.readDialog("     奥卡，拿着用金币换来的路费踏上了神秘的美洲大陆，辗转来到了墨西哥小镇。", 150);
                    introEndTick = 50;
                } else {
                    introLines = GameCanvas.readDialog("     奥卡和艾米莉回到营地，安葬了古董商，大家终于结束了玛雅森林里的恶梦般惊险的旅程。但奥卡的使命并未完成，水晶头骨的秘密仍隐藏在某个大陆的深处......头骨巫师用法力创造了一个时空隧道，将奥卡和艾米莉送入下一个目的地：远古海洋中的一片奇幻大陆......    共同期待水晶头骨续游《水晶头骨之沉没的大陆》", 150);
                    introEndTick = -300;
                }
                super.screenMode = 24;
                introScrollY = 360;
                return;
            }
            // A bare "BLS" only sets blsActive. Example "BLS第五幕生存的危机01220028041": heroTag is
            // "第五幕", extraCode is "生存的危机" (chars 6..10) and bonusCode is "01220028041". A
            // seven-character command instead sets hasExtra.
            if (command.substring(0, 3).equals("BLS")) {
                blsActive = true;
                if (command.length() > 3) {
                    heroTag = command.substring(3, 6);
                    if (command.length() == 7) {
                        hasExtra = true;
                    } else {
                        extraCode = command.substring(6, 11);
                        bonusCode = command.substring(11);
                    }
                    bonusCount = 0;
                }
                return;
            }
            // A '1' at index 3 activates entryOne; any other character activates entryTwo.
            if (command.substring(0, 3).equals("DOO")) {
                if (command.charAt(3) == '1') {
                    MapView.entryOne.activate();
                } else {
                    MapView.entryTwo.activate();
                }
                return;
            }
            // The number after the three-letter prefix goes to setCounter; TSC below passes it to
            // clearFlag the same way.
            if (command.substring(0, 3).equals("TSA")) {
                setCounter(Integer.parseInt(command.substring(3)));
                return;
            }
            if (command.substring(0, 3).equals("TSC")) {
                clearFlag(Integer.parseInt(command.substring(3)));
                return;
            }
            // FIN A depends on states[5]. Both paths overwrite all story states and replace the
            // running script. Resetting scriptIndex to -1 makes the next call start at the new
            // script's first line.
            if (command.substring(0, 3).equals("FIN")) {
                if (command.charAt(3) == 'A') {
                    if (NpcSprite.states[5] == 5) {
                        dialogLines2 = new String[]{
                            "奥卡：（奥卡把向导的事情告诉了古董商）",
                            "奥卡：古董商先生，你们为了自己和自己的亲人不受到伤害，却用一个孩子做替罪羊，难道不感到羞耻吗",
                            "古董商：哎，对不起，奥卡，我们知道错了。其实我也是万不得以才用这个方法",
                            "奥卡：好了，事情过去了，你也别自责了",
                            "BLS第五幕生存的危机01220028041"
                        };
                        scriptIndex = -1;
                        String text2 = "31090809030506090401050201";
                        int size = NpcSprite.states.length;
                        // Reads two digits per state slot. The 26-digit string covers 13 slots, so
                        // a states array longer than 13 would make charAt throw.
                        for (int i = 0; i < size; i++) {
                            int value = (text2.charAt(i * 2) - 48) * 10 + (text2.charAt(i * 2 + 1) - 48);
                            NpcSprite.states[i] = (byte) value;
                        }
                    } else {
                        String text2 = "23080709030406090401050201";
                        int size = NpcSprite.states.length;
                        for (int i = 0; i < size; i++) {
                            int value = (text2.charAt(i * 2) - 48) * 10 + (text2.charAt(i * 2 + 1) - 48);
                            NpcSprite.states[i] = (byte) value;
                        }
                        dialogLines2 = new String[]{
                            "奥卡：我得去找向导理论一下了，看他到底想干什么。",
                            "TSA20"
                        };
                        scriptIndex = -1;
                    }
                } else {
                    // Any other FIN letter checks states[6]. Below 6, it only moves the story
                    // states; otherwise it also queues a script that ends in an LD map load.
                    if (NpcSprite.states[6] < 6) {
                        NpcSprite.states[0] = 19;
                        NpcSprite.states[2] = 6;
                    } else {
                        NpcSprite.states[0] = 30;
                        dialogLines2 = new String[]{
                            "奥卡：恩，看来一切都是那个向导干的。应该是向大家解释一下的时候了。",
                            "LD01220026060"
                        };
                        scriptIndex = -1;
                    }

                }
                return;
            }
            if (command.substring(0, 3).equals("HST")) {
                int number = Integer.parseInt(command.substring(3));
                NpcSprite.states[0] = (byte) number;
                return;
            }
            // Three two-digit fields: job type, cell x, cell y. Example "ANP050710" adds job 5 at
            // cell (7, 10).
            if (command.substring(0, 3).equals("ANP")) { //在指定位置出现NPC
                int jobType = (command.charAt(3) - 48) * 10 + (command.charAt(4) - 48);
                int cellX = (command.charAt(5) - 48) * 10 + (command.charAt(6) - 48);
                int cellY = (command.charAt(7) - 48) * 10 + (command.charAt(8) - 48);
                GameCanvas.spriteList.addElement(new NpcSprite(jobType, cellX, cellY, 0));
                return;
            }
            // Removes only the first NpcSprite whose cellId matches, then stops.
            if (command.substring(0, 3).equals("CNP")) { //CNPxx 删除编号为xx的NPC
                int cId = (command.charAt(3) - 48) * 10 + (command.charAt(4) - 48);
                int size = GameCanvas.spriteList.size();
                for (int i = 0; i < size; i++) {
                    Object obj = GameCanvas.spriteList.elementAt(i);
                    if ((obj instanceof NpcSprite)) {
                        NpcSprite npc = (NpcSprite) obj;
                        if (npc.cellId == cId) {
                            npc.remove();
                            break;
                        }
                    }
                }
                return;
            }
            // Sets blocked to 3. The fallback dialog branch keeps 3, and only CPDD resets it.
            if (command.equals("PDD")) {
                gameData.mining = false;
                gameData.blocked = 3;
                return;
            }
            if (command.equals("CPDD")) {
                gameData.blocked = 0;
                return;
            }
            if (command.equals("CLBS")) {
                blsActive = false;
                heroTag = null;
                extraCode = null;
                return;
            }
            if (command.equals("CLP")) {
                dead = false;
                return;
            }
            // Increments the state slot indexed by the active actor's cellId, so activeActor must
            // be set.
            if (command.equals("ADD")) {
                NpcSprite.states[activeActor.cellId]++;
                return;
            }
            // One digit picks the magic; it is marked unlocked and then selected on the hero.
            if (command.substring(0, 2).equals("MG")) { //获得新魔法MG1
                int mgId = command.charAt(2) - 48;
                Hero.magicUnlocked[mgId] = true;
                gameData.setMagic(mgId);
                return;
            }
            if (command.substring(0, 2).equals("SE")) { //播放动画及对白
                // Two digits minus one. Example "SE03…" gives actionState 2, and the text after
                // index 4 is shown through showDialog.
                actionState = (command.charAt(2) - 48) * 10 + (command.charAt(3) - 48) - 1;
                busy = true;
                showDialog(command.substring(4), 2, true);
                return;
            }
            if (command.substring(0, 2).equals("SK")) { //SKn 跳过n条命令
                // The skip adds to scriptIndex and the next call still increments. Example: SK2 at
                // index 4 moves to 6, so the next call reads 7 and skips commands 5 and 6.
                scriptIndex += command.charAt(2) - 48;
                return;
            }


            // One digit indexes the materials array, so only materials 0..9 can be reached.
            if (command.substring(0, 2).equals("DA")) { //DAn 第n种材料加一
                gameData.materials[command.charAt(2) - 48]++;
                return;
            }
            // Fields are read in this order: map, scroll, hero y, hero x, ship x, ship y,
            // direction. Hero y comes before hero x both in the string and in the setPosition
            // call.
            if (command.substring(0, 2).equals("MO")) {
                byte mapIdx = (byte) ((command.charAt(2) - 48) * 10 + (command.charAt(3) - 48));
                byte scrollX = (byte) ((command.charAt(4) - 48) * 10 + (command.charAt(5) - 48));
                byte heroY = (byte) ((command.charAt(6) - 48) * 10 + (command.charAt(7) - 48));
                byte heroX = (byte) ((command.charAt(8) - 48) * 10 + (command.charAt(9) - 48));
                byte shipX = (byte) ((command.charAt(10) - 48) * 10 + (command.charAt(11) - 48));
                byte shipY = (byte) ((command.charAt(12) - 48) * 10 + (command.charAt(13) - 48));
                byte heroDir = (byte) (command.charAt(14) - 48);
                MapView.setScrollPosition(mapIdx, scrollX);
                gameData.setPosition(heroY, heroX, heroDir);
                if (activeActor != null) {
                    // Ship cells are converted to pixels with << 4 (16 pixels per cell), and y
                    // gets an extra 15. The sign of the ship's layer-0 tile is flipped.
                    activeActor.pixelX = (shipX << 4);
                    activeActor.pixelY = (shipY << 4) + 15;
                    MapView.tileMap[0][shipY][shipX] = (short) (-MapView.tileMap[0][shipY][shipX]);
                }
                return;
            }
            if (command.substring(0, 2).equals("MY")) {
                //MYn：stats[9]增加n
                gameData.stats[9] += Integer.parseInt(command.substring(2));
                return;
            }
            // The skip is taken only when branchFlag is 0; any other value lets the next command
            // run.
            if (command.substring(0, 2).equals("CH")) { // CHn
                if (branchFlag == 0) {
                    scriptIndex += Integer.parseInt(command.substring(2));
                    return;
                }
                return;
            }
            // One digit n at index 2, then the amount to the end. Example "CM250" with stats[9] =
            // 30: 30 < 50, so nothing is deducted and two commands are skipped.
            if (command.substring(0, 2).equals("CM")) {    //CMnx：扣除x，不足时跳过n条命令
                int xx = Integer.parseInt(command.substring(3));
                if (gameData.stats[9] >= xx) {
                    gameData.stats[9] -= xx;
                } else {
                    int vv = command.charAt(2) - 48;
                    scriptIndex += vv;
                }
                return;
            }
            if (command.equals("HED")) {
                NpcSprite.states[0]++;
                return;
            }
            if (command.substring(0, 2).equals("CD")) {    //CDn
                gameData.direction = Integer.parseInt(command.substring(2));
                return;
            }
            // The fallback: any other command is dialog text, wrapped at width 214 and opened as a
            // new dialog. blocked is cleared unless PDD set it to 3.
            loadDialog(GameCanvas.readDialog(command, 214));
            if (gameData.blocked != 3) {
                gameData.blocked = 0;
            }
        } else {
            // Script finished: clears the actor's done flag and resets the index for the next
            // script.
            dialogLines2 = null;
            if (activeActor != null) {
                activeActor.done = false;
            }
            activeActor = null;
            scriptIndex = -1;
        }
    }

    /**
     * Draws one of three clip windows of deadImage: animStep 0..2, 3..4 and 5 or more. Each window
     * shows a different horizontal part of the image at y = 100.
     */
    private void drawIntro(Graphics g) {
        g.setGrayScale(0);
        g.fillRect(0, 0, 240, 320);
        if (animStep < 3) {
            g.setClip(58, 100, 42, 25);
            g.drawImage(deadImage, 16, 100, 0);
            return;
        }
        if (animStep < 5) {
            g.setClip(74, 100, 26, 25);
            g.drawImage(deadImage, 58, 100, 0);
            return;
        }
        g.setClip(84, 100, 16, 25);
        g.drawImage(deadImage, 84, 100, 0);
    }

    /**
     * Once animStep passes 10, every call runs a script command. animStep is not reset here.
     */
    private void advanceTransition() {
        animStep++;
        if (animStep > 10) {
            runScript();
        }
    }

    /**
     * Map 0 with states[0] == 47 always gets head 50. Otherwise the first NpcSprite whose jobName
     * matches gives its body image. The result is null when none matches, and drawDialog2 then
     * skips the head.
     */
    private static Image findHeadImage(String name) {
        if (NpcSprite.states[0] == 47 && MapView.mapId == 0) {
            return GameCanvas.loadImage("/head/50.png");
        }
        int size = GameCanvas.spriteList.size();
        for (int i = 0; i < size; i++) {
            Object obj = GameCanvas.spriteList.elementAt(i);
            if ((obj instanceof NpcSprite)) {
                NpcSprite npc = (NpcSprite) obj;
                if (npc.jobName.equals(name)) { //求得同名角色头像画面
                    return npc.bodyImage;
                }
            }
        }
        return null;
    }

    /**
     * Images are loaded only once. The items array is sized by getAttackRange, while the loop
     * writes one entry per stack; more stacks than that size would throw
     * ArrayIndexOutOfBoundsException.
     */
    private void initItemGrid() {
        if (super.backgroundImage == null) {
            super.backgroundImage = GameCanvas.loadImage("/bakall.png");
        }
        if (rectImage == null) {
            rectImage = GameCanvas.loadImage("/cloth/rect.png");
        }
        if (selectImage == null) {
            selectImage = GameCanvas.loadImage("/hero/rectselect.png");
        }
        if (super.backButtonImage == null) {
            super.backButtonImage = GameCanvas.loadImage("/button/back.png");
        }

        itemCount = gameData.getAttackRange();
        animFrame = 0;
        scrollRow = 0;
        // Ceiling division into rows of 5: 12 items gives 3 and 10 items gives 2.
        pageCount = ((itemCount % 5 == 0) ? (itemCount / 5) : (itemCount / 5 + 1));
        numImage = GameCanvas.loadImage("/hero/num1.png");
        items = new Item2[itemCount];
        int idx = 0;
        for (int s = 0; s < 32; s++) {
            int stones = gameData.stones[s];
            if (stones > 0) {
                // Stones are split into stacks of 10 plus a remainder. Example: 23 stones of a
                // kind give stacks of 10, 10 and 3.
                int packs = stones / 10;
                for (int k = 0; k < packs; k++) {
                    items[idx++] = new Food(s, 10, true);
                }
                int last = stones % 10;
                if (last > 0) {
                    items[idx++] = new Food(s, last, true);
                }
            }
        }
        super.screenMode = 18;
    }

    private void drawItemGrid(Graphics g) {
        g.drawImage(super.backgroundImage, 0, 0, 0);
        drawFrame(g, 0, 0, 240, 320);
        drawFrame(g, 43, 212, 150, 75);
        g.drawImage(rectImage, 20, 20, 0);
        // Shows up to 15 cells (three rows of five) starting at scrollRow. Cells are 28 px wide
        // and 21 px high, with the grid origin at (52, 218). Example: index 7 with scrollRow 0 is
        // row 1, column 2, drawn at (108, 239).
        int start = scrollRow * 5;
        int count = 0;
        for (int i = start; count < 15 && i < itemCount; i++, count++) {
            int row = i / 5 - scrollRow;
            int y = row * 21 + 118 + 100;
            int col = i % 5;
            int x = col * 28 + 20 + 32;
            g.drawImage(rectImage, x, y, 0);
            if (items[i] != null && ((Item2) items[i]).count > 0) {
                drawItem(g, (Item2) items[i], x, y, false);
            }
        }

        // The cursor uses the same grid shifted one pixel right and one pixel down, so it sits
        // inside the selected cell's frame.
        int selRow = (animFrame / 5 - scrollRow) * 21 + 118 + 1 + 100;
        int selCol = (animFrame % 5) * 28 + 21 + 32;
        g.drawImage(selectImage, selCol, selRow, 0);
        // Only a non-empty selected slot is drawn large at (20, 20), with the name and description
        // lines that updateItemInfo fills.
        if (items[animFrame] != null && ((Item2) items[animFrame]).count > 0) {
            drawItem(g, (Item2) items[animFrame], 20, 20, true);
            updateItemInfo();
            g.setColor(0, 0, 255);
            g.drawString(itemName, 25, 40, 0);
            if (descLines2 != null) {
                for (int i = 0; i < descLines2.length; i++) {
                    g.drawString(descLines2[i], 25, 55 + i * 20, 0);
                }
            }
        }
        GameCanvas.drawButton(g, null, super.backButtonImage);
    }
}
