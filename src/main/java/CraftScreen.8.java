import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen with three panels: the task list, a scrolling help text, and a two-column menu that leads
 * to detail pages and item grids. subState picks the panel inside drawMenu and handleInput2.
 */
public final class CraftScreen extends BaseScreen implements Runnable {

    public static Hero hero;
    private Image background;
    public int X1 = 0;
    public static byte[] keyBytes;

    public Image slotImage;
    public Image selectImage;
    public int cursor = 0;
    public int itemCount;
    public int scrollRow;
    public int rowCount;
    public Item[] items;
    public int boardX;
    public String itemName;
    public String[] itemDescLines;
    private Item selectedItem2;
    private Image deadImage;
    public int frameCounter;
    public int counter2;
    public boolean battleMode = false;
    public int errorFlag = 0;
    public int busy2;
    public int counter;
    public int countValue;
    private int lastTick;
    /**
     * Bit i makes buildTaskList show tasks[i]. The task table has fewer than 64 entries, so every
     * index fits in a long shift.
     */
    public long flagBits;
    public String[] detailLines;
    public String resultMessage;
    public boolean inDialog = false;
    /**
     * Set while the item grid is handling input, so the result panel knows whether confirm returns
     * to the grid or to the menu list.
     */
    public boolean quitting = false;
    /**
     * Read by the sending thread. It holds selection + 1 (1 to 7) from a detail page, or a
     * category base plus cursor + 1 from a grid.
     */
    private int replyCode = 0;


    // Each set bit in flagBits marks an active task; the text is wrapped to the panel width.
    private String[] buildTaskList() {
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
                // Three tasks add live kill counts. Task 23 reads visitFlags 27 to 29, task 26
                // reads visitFlags 36, and task 39 reads visitFlags 59 only while that count is 3
                // or less.
                if (i == 23) {
                    task = task + "(已杀死" + hero.visitFlags[27] + "只水灵,"
                            + hero.visitFlags[28] + "只雨怪,"
                            + hero.visitFlags[29] + "只洪怪)";
                } else if (i == 26) {
                    task = task + "(已杀死" + hero.visitFlags[36] + "只犀角怪)";
                } else if (i == 39 && hero.visitFlags[59] <= 3) {
                    task = task + "(已杀死" + hero.visitFlags[59] + "只僵尸头领)";
                }
                // Long entries become several rows, so the result can have more lines than there
                // are set bits.
                String[] wrapped = BaseScreen.wrapText(task, 110);
                for (int j = 0; j < wrapped.length; j++) {
                    lines.addElement(wrapped[j]);
                }
            }
        }
        String[] result;
        // With no bits set, a single placeholder row is returned instead of an empty array.
        if (lines.size() == 0) {
            result = new String[]{"没有任务"};
        } else {
            result = new String[lines.size()];
            lines.copyInto(result);
        }
        return result;
    }


    private void drawHelpOverlay(Graphics graphics) {
        graphics.setColor(0xffea06);
        graphics.drawRect(5, 5, 118, 118);
        // The clip keeps the scrolling lines inside the 118x118 frame.
        graphics.setClip(5, 5, 118, 118);
        graphics.setGrayScale(255);
        for (int i = 0; i < storyLines.length; i++) {
            // Lines are 25 px apart and move at half the rate of scrollY. Each tick lowers scrollY
            // by 2, so the text rises 1 px per tick.
            graphics.drawString(storyLines[i], 11,
                    scrollY / 2 + i * 25 - 5, 0);
        }
        // The clip is reset to the full 128x160 screen before the skip prompt, which sits below
        // the frame at y 135.
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0xffea06);
        graphics.drawString("按任意键跳过", 64, 135, Graphics.BASELINE | Graphics.HCENTER);
    }

    private void tickTimeout() {
        scrollY = scrollY - 2;
        // Any key, or scrolling past scrollEndY, ends the help panel. scrollY goes back to 200 so
        // the next showing starts from the bottom.
        if (keyState != 0 || scrollY < scrollEndY) {
            subState = 0;
            screenState = 22;
            inDialog = false;
            scrollY = 200;
        }
    }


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
            for (int i = 0; i < itemLabels.length; i++) {
                if (selection == i) {
                    graphics.setColor(255);
                } else {
                    graphics.setColor(0xffffff);
                }
                // Fourteen labels in two columns of seven. For example, i = 9 is drawn at x 80 (5
                // + 75) and y 47 (2 * 16 + 15).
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
            // Drawing starts at the first slot of the top visible row. Each row holds five slots
            // 20 px apart.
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
            // With cursor 17 and scrollRow 2, the cursor is in grid row 3. That gives y = (3 - 2)
            // * 20 + 79 = 99 and x = 2 * 20 + 14 = 54.
            int y = (cursor / 5 - scrollRow) * 20 + 69 + 10;
            int x = cursor % 5 * 20 + 14;
            graphics.drawImage(selectImage, x + 1, y + 1, 0);
            if (items[cursor] != null) {
                paintItem(graphics, items[cursor], 5, 5, true);
                // The description is rebuilt on every paint, from the item under the cursor.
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
            BaseScreen.drawSoftKeys(graphics, okButtonImage, (Image) null);
        }
    }


    private void handleInput2() {
        if (subState == 0) {
            // Up and down wrap through all 14 entries. Left and right jump between the columns by
            // adding or subtracting 7 and stop at the edge.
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
                ((BaseScreen) this).exitScreen(true);
                // Leaving the screen drops the grid images and the item array. They are loaded
                // again the next time a grid opens.
                selection = 0;
                slotImage = null;
                selectImage = null;
                cachedImage = null;
                System.gc();
                items = null;
                selection = 0;
            } else if (BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(262144)) {
                // The first seven entries open a text page wrapped to 120 px. The rest open an
                // item grid.
                if (selection < 7) {
                    detailLines = BaseScreen.wrapText(
                            helpTexts[selection], 120);
                    subState = 1;
                    return;
                }
                // Grid images are loaded only once and kept until the screen is left.
                if (slotImage == null) {
                    slotImage = BaseScreen.loadImage("/cloth/rect.png");
                }
                if (selectImage == null) {
                    selectImage = BaseScreen
                            .loadImage("/hero/rectselect.png");
                }
                if (okButtonImage == null) {
                    okButtonImage = BaseScreen
                            .loadImage("/button/ok.png");
                }
                if (selection == 7) {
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
                // Rows are rounded up. 62 items make 13 rows and 16 items make 4.
                rowCount = itemCount % 5 == 0 ? itemCount / 5
                        : itemCount / 5 + 1;
                subState = 4;
            }
        } else if (subState == 1) {
            // Cleared so the result panel reached from a detail page returns to the menu list.
            quitting = false;
            if (BaseScreen.isKeyPressed(262144) || BaseScreen.isKeyPressed(32768)) {
                subState = 2;
                replyCode = selection + 1;
                // Sending runs off the UI thread; the result screen is shown when it ends.
                new Thread() {
                    private final CraftScreen owner;

                    {
                        owner = CraftScreen.this;
                    }

                    public final synchronized void run() {
                        // In freeMode no message is sent and the result always counts as success.
                        boolean sent = BaseScreen.freeMode
                                || GameMIDlet.instance.spriteSheet.sendMessage(owner.replyCode,
                                true);
                        if (sent) {
                            // resultMessage is written before subState becomes 3, so the result
                            // panel never shows the text from a previous send.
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
                // Reached only from the grid, where quitting was set. Confirm returns to the grid.
                subState = 4;
            }
        } else if (subState == 4) {
            quitting = true;
            if (BaseScreen.isKeyPressed(2048)) {
                // Up and down move a whole row of five. Left and right move one slot. Every move
                // stays within 0 to itemCount - 1.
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
                    && hero.chooseItem(selectedItem2) > 0) {
                if (selectedItem2 != null) {
                    switch (selection) {
                        case 7:
                            // The category base is 100 * (selection - 6). For example, selection 9
                            // with cursor 4 gives 305.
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
                            boolean sent = BaseScreen.freeMode
                                    || GameMIDlet.instance.spriteSheet.sendMessage(owner.replyCode,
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
                // The cursor row is kept one row below the top, within 0 to rowCount - 3. With 62
                // items (13 rows) and cursor 61 in row 12, topRow would be 11, so it is clamped to
                // 10.
                if ((topRow = cursor / 5 - 1) < 0) {
                    topRow = 0;
                } else if (topRow + 3 > rowCount) {
                    topRow = rowCount - 3;
                }
                scrollRow = topRow;
            }
        }
    }


    private void applyMenuAction() {
        switch (selection) {
            case 0:
                // Cases 0 to 6 match the seven detail entries. Cases 7 to 13 give one of the grid
                // item at the cursor.
                hero.gearBonuses[0] += 20;
                hero.stats[6] += 20;
                break;
            case 1:
                hero.stats[1] = hero.stats[10];
                break;
            case 2:
                hero.stats[2] = hero.stats[14];
                break;
            case 3:
                // The level stops at 60. Case 3 recalculates stats only when the level actually
                // rises.
                if (hero.stats[0] < 60) {
                    hero.stats[0]++;
                    hero.recalcStats();
                }
                break;
            case 4:
                hero.stats[10] += 100;
                hero.gearBonuses[1] += 100;
                break;
            case 5:
                hero.stats[9] += 1000;
                break;
            case 6:
                hero.stats[5] += 20;
                hero.gearBonuses[2] += 20;
                break;
            case 7:
                hero.weapons[cursor]++;
                break;
            case 8:
                // The index offsets match those used to build each grid (cursor + 16, + 5, + 63),
                // so the count raised is the item that was shown.
                hero.weapons[cursor + 16]++;
                break;
            case 9:
                hero.sprites.addElement(new ClothEquipment(
                        selectedItem2.typeId, true));
                break;
            case 10:
                hero.items[cursor + 5]++;
                break;
            case 11:
                hero.potions[cursor]++;
                break;
            case 12:
                hero.gems[cursor + 63]++;
                break;
            case 13:
                hero.gems[cursor]++;
                break;
            case 20:
                // Revive: stats[1] is refilled from stats[10], the hero gets a fresh
                // invulnerability period, and play resumes in screenState 3.
                hero.stats[1] = hero.stats[10];
                screenState = 3;
                hero.invulnerable = true;
                hero.invulnTimer = 0;
                deadImage = null;
                counter2 = 0;
                frameCounter = 0;
                selection = 0;
                System.gc();
                break;
            case 21:
                if (hero.stats[0] < 60) {
                    hero.stats[0]++;
                }
                // Unlike case 3, stats are recalculated even when the level is already at 60,
                // before stats[1] is refilled.
                hero.recalcStats();
                hero.stats[1] = hero.stats[10];
                screenState = 3;
                hero.invulnerable = true;
                hero.invulnTimer = 0;
                deadImage = null;
                counter2 = 0;
                frameCounter = 0;
                selection = 0;
                System.gc();
                break;
            case 800:
                // keyBytes is set before startLoading runs. Cases 801 and 803 use the same bytes.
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


}
