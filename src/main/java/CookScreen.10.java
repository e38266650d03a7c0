/*
 * Runs a cooking screen where the stones counts in the shared GameData are shown as a five-column
 * bag grid. Up to three ingredient slots sit beside the grid. openCooking builds the grid from the
 * counts and switches to screen 23. drawCooking and updateCooking then draw and handle input each
 * frame, keeping the grid, the slots and the stones counts in step as units move between them.
 * Pressing OK looks up a recipe from the slot contents. The class also drives a scrolling intro
 * (drawIntro and updateIntro) and, through applyReward, applies reward effects to GameData
 * selected by rewardType.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CookScreen extends GameCanvas implements Runnable {

    /**
     * Static, so every screen instance reads and changes the same game state.
     */
    public static GameData gameData;

    public String heroTag;

    public String taskCode;

    public int taskProgress;

    /**
     * A six-byte table that applyReward assigns just before calling startScene; being static, it
     * stays set after that call.
     */
    public static byte[] sceneData;

    public Image numImage;

    public Image rectImage;

    public Image selectImage;

    /**
     * True while input drives the three slots plus the OK button; false while it drives the bag
     * grid.
     */
    public boolean gridFocus = true;

    /**
     * Ranges over 0 to 3 and wraps: 0 to 2 pick an ingredient slot, 3 picks OK.
     */
    public int detailCursor = 0;

    /**
     * Cursor index into items in the bag grid. applyReward also uses it as an offset into the
     * GameData counter arrays.
     */
    public int animFrame = 0;

    public int itemCount;

    /**
     * Index of the first of the three grid rows drawn.
     */
    public int scrollRow;

    public int pageCount;

    /**
     * The bag grid as a flat array where cell index = row * 5 + column; emptied cells become null.
     */
    public Item2[] items;

    public String itemName;

    public String[] descLines2;

    private Item2 selectedItem;

    private Item2[] inventoryItems;

    private Image arrowImage;

    private Image rewardImage;

    public int rewardTick;

    public int rewardFrame;

    public int statusValue;

    public boolean eventPending = false;

    public String command;

    public boolean blsActive = false;

    private String taskTitle;

    private int lastReward = 0;

    public boolean cookConfirm = false;

    public String[] introLines;

    /**
     * Scroll position of the intro text, which updateIntro lowers by one each frame; the text is
     * drawn at half this value.
     */
    public int introHeight = 360;

    /**
     * Threshold that ends the intro; its value (-200, -300 or 50) also selects what happens next.
     */
    public int introEndTick;

    /**
     * Case 3 adds one to stats[0] and stops at 60; case 21 does the same but always calls
     * updateStats. Cases 7 to 13 add one to the counter at animFrame plus a fixed offset. Case 9
     * reads selectedItem, so it needs an item under the cursor. Cases 20 and 21 also clear the
     * reward state and return to screen 3.
     */
    private void applyReward() {
        switch (rewardType) {
            case 0:
                gameData.baseStats[0] += 20;
                gameData.stats[6] += 20;
                break;
            case 1:
                gameData.stats[1] = gameData.stats[10];
                break;
            case 2:
                gameData.stats[2] = gameData.stats[14];
                break;
            case 3:
                if (gameData.stats[0] < 60) {
                    gameData.stats[0]++;
                    gameData.updateStats();
                }
                break;
            case 4:
                gameData.stats[10] += 100;
                gameData.baseStats[1] += 100;
                break;
            case 5:
                gameData.stats[9] += 1000;
                break;
            case 6:
                gameData.stats[5] += 20;
                gameData.baseStats[2] += 20;
                break;
            case 7:
                gameData.equipCounts[animFrame]++;
                break;
            case 8:
                gameData.equipCounts[animFrame + 16]++;
                break;
            case 9:
                gameData.props.addElement(new Prop(selectedItem.itemId, true));
                break;
            case 10:
                gameData.potionCounts[animFrame + 5]++;
                break;
            case 11:
                gameData.toolCounts[animFrame]++;
                break;
            case 12:
                gameData.stones[animFrame + 63]++;
                break;
            case 13:
                gameData.stones[animFrame]++;
                break;
            case 20:
                gameData.stats[1] = gameData.stats[10];
                nextScreen = 3;
                gameData.refreshNeeded = true;
                gameData.menuIndex = 0;
                rewardImage = null;
                rewardFrame = 0;
                rewardTick = 0;
                rewardType = 0;
                System.gc();
                break;
            case 21:
                if (gameData.stats[0] < 60) {
                    gameData.stats[0]++;
                }
                gameData.updateStats();
                gameData.stats[1] = gameData.stats[10];
                nextScreen = 3;
                gameData.refreshNeeded = true;
                gameData.menuIndex = 0;
                rewardImage = null;
                rewardFrame = 0;
                rewardTick = 0;
                rewardType = 0;
                System.gc();
                break;
            case 800:
                sceneData = new byte[]{23, 22, 8, 32, 14, 3};
                startScene();
                eventPending = false;
                break;
            case 801:
                sceneData = new byte[]{22, 22, 13, 29, 20, 1};
                startScene();
                eventPending = false;
                break;
            case 802:
                sceneData = new byte[]{26, 12, 6, 16, 14, 0};
                startScene();
                eventPending = false;
                break;
            case 803:
                sceneData = new byte[]{22, 22, 13, 29, 20, 1};
                startScene();
                eventPending = false;
                break;
            default:
                break;
        }
        System.out.println(lastReward);
    }

    /**
     * The dialog result is left to other code; cookConfirm only marks that this dialog is the
     * cooking question.
     */
    public final void askCook() {
        cookConfirm = true;
        this.showDialog("\u505a\u83dc\u5417?", 2, true);
    }

    private void openCooking() {
        if (bgImage == null) {
            bgImage = GameCanvas.loadImage("/bakall.png");
        }
        if (rectImage == null) {
            rectImage = GameCanvas.loadImage("/cloth/rect.png");
        }
        if (selectImage == null) {
            selectImage = GameCanvas.loadImage("/hero/rectselect.png");
        }
        if (backImage == null) {
            backImage = GameCanvas.loadImage("/button/back.png");
        }
        if (okImage == null) {
            okImage = GameCanvas.loadImage("/button/ok.png");
        }
        arrowImage = GameCanvas.loadImage("/button/selectButton.png");
        // The grid size comes from getAttackRange, and every stack built below must fit in it, or
        // the array store throws.
        this.itemCount = gameData.getAttackRange();
        this.animFrame = 0;
        this.scrollRow = 0;
        // Rounds up to whole rows of five, so 12 items give 3 rows and 10 items give 2.
        this.pageCount = this.itemCount % 5 == 0 ? this.itemCount / 5 : this.itemCount / 5 + 1;
        numImage = GameCanvas.loadImage("/hero/num1.png");
        this.items = new Item2[this.itemCount];
        inventoryItems = new Item2[3];
        int count = 0;
        // A count of 23 in stones[i] yields three cells: Food(i, 10), Food(i, 10) and Food(i, 3).
        for (int i = 0; i < gameData.stones.length; i++) {
            int ecount;
            if ((ecount = gameData.stones[i]) > 0) {

                // full stacks of 10, then the remainder
                int n = ecount / 10;
                for (int j = 0; j < n; j++) {
                    this.items[count++] = new Food(i, 10, true);
                }

                int m;
                if ((m = ecount % 10) > 0) {
                    this.items[count++] = new Food(i, m, true);
                }
            }
        }
        nextScreen = 23;
    }

    private void drawCooking(Graphics g) {
        g.drawImage(bgImage, 0, 0, 0);
        this.drawFrame(g, 0, 0, 240, 320);
        this.drawFrame(g, 43, 212, 150, 75);
        g.drawImage(rectImage, 20, 20, 0);
        g.setColor(0);
        g.drawString("按0键切换操作", 120, 315, 33);
        // At most 15 cells are drawn (three rows of five), starting at the first cell of
        // scrollRow.
        int n = this.scrollRow * 5;
        int n2 = 0;
        while (n2 < 15 && n < this.itemCount) {
            int n3 = n / 5 - this.scrollRow;
            int n4 = n % 5;
            // Cell index 7 with scrollRow 0 is row 1, column 2, so it is drawn at x 108, y 239.
            int n5 = n3 * 21 + 118 + 100;
            int n6 = n4 * 28 + 20 + 32;
            g.drawImage(rectImage, n6, n5, 0);
            if (this.items[n] != null) {
                if (this.items[n].count > 0) {
                    this.drawItem(g, this.items[n], n6, n5, false);
                }
            }
            ++n;
            ++n2;
        }
        for (int i = 0; i < this.inventoryItems.length; ++i) {
            int n8 = 20 + 20 * i;
            g.drawImage(rectImage, 100, n8, 0);
            if (this.inventoryItems[i] != null) {
                if (this.inventoryItems[i].count > 0) {
                    this.drawItem(g, this.inventoryItems[i], 100, n8, false);
                }
            }
        }
        // Anchor 0 in drawImage is treated as top-left in MIDP.
        g.drawImage(okImage, 130, 90, 0);
        if (this.gridFocus) {
            if (this.detailCursor < 3) {
                g.drawImage(selectImage, 101, 21 + this.detailCursor * 20, 0);
            } else {
                g.drawImage(arrowImage, 135, 90, 0);
            }
        } else {
            // Same cell arithmetic as the grid loop, shifted one pixel right and down so the frame
            // sits inside the cell.
            int y = (this.animFrame / 5 - this.scrollRow) * 21 + 118 + 1 + 100;
            int x = this.animFrame % 5 * 28 + 21 + 32;
            g.drawImage(selectImage, x, y, 0);
        }
        if (this.selectedItem != null) {
            this.drawItem(g, this.selectedItem, 20, 20, true);
            // itemName and descLines2 are read straight after this call, on every frame the cursor
            // rests on an item.
            updateDescription();
            g.setColor(0, 0, 255);
            g.drawString(this.itemName, 25, 40, 0);
            if (this.descLines2 != null) {
                for (int j = 0; j < this.descLines2.length; ++j) {
                    g.drawString(this.descLines2[j], 25, 55 + j * 20, 0);
                }
            }
        }
        GameCanvas.drawSoftKeys(g, null, backImage);
    }

    private void updateCooking() {
        // Leaving the screen drops the images and arrays so the next openCooking reloads them
        // through its null checks.
        if (GameCanvas.isKeyPressed(524288)) {
            gameData.score += 16;
            nextScreen = 3;
            rectImage = null;
            rectImage = null;
            backImage = null;
            numImage = null;
            items = null;
            bgImage = null;
            selectedItem = null;
            arrowImage = null;
            inventoryItems = null;
            System.gc();
            return;
        }

        if (GameCanvas.isKeyPressed(2)) {
            gridFocus = !gridFocus;
        }
        if (gridFocus) {//item box
            if (GameCanvas.isKeyPressed(2048)) {
                detailCursor--;
                if (detailCursor < 0) {
                    detailCursor = 3;
                }
            } else if (GameCanvas.isKeyPressed(4096)) {
                detailCursor++;
                if (detailCursor > 3) {
                    detailCursor = 0;
                }
            } else if (GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(262144)) {
                // Returns one unit from the slot to the bag: the stones count goes up and the unit
                // is stacked onto a matching grid cell if findSlot finds one.
                if (detailCursor < 3 && inventoryItems[detailCursor] != null) {
                    // take one back from the slot into the bag
                    inventoryItems[detailCursor].count--;
                    gameData.stones[this.inventoryItems[this.detailCursor].itemId]++;

                    int targetSlot;
                    if ((targetSlot = findSlot(this.items, inventoryItems[this.detailCursor])) != -1) {

                        if (this.items[targetSlot] != null) {
                            this.items[targetSlot].count += 1;
                        } else {
                            this.items[targetSlot] = new Food(this.inventoryItems[this.detailCursor].itemId, 1, true);
                        }
                    }
                    // A slot whose count reaches zero is cleared, so a null slot always means
                    // empty.
                    if (inventoryItems[detailCursor].count == 0) {

                        this.inventoryItems[this.detailCursor] = null;
                    }
                    System.gc();
                } else if (detailCursor == 3) {

                    // Only the filled slots become part of the recipe key.
                    int selectedCount = 0;
                    for (int j = 0; j < inventoryItems.length; j++) {

                        if (this.inventoryItems[j] != null) {

                            ++selectedCount;
                        }
                    }
                    if (selectedCount == 0) {
                        this.showDialog("\u65e0\u6cd5\u5408\u6210!", 1, false);
                    } else {

                        Item2[] arr = new Item2[selectedCount];
                        int q = 0;
                        for (int j = 0; j < inventoryItems.length; j++) {
                            if (this.inventoryItems[j] != null) {
                                arr[q++] = this.inventoryItems[j];
                            }
                        }

                        // recipe key: sorted (id, count) pairs
                        this.sortItems(0, selectedCount - 1, arr);
                        byte[] arrTemp = new byte[selectedCount << 1];
                        for (int j = 0; j < arr.length; j++) {
                            arrTemp[j * 2] = arr[j].itemId;
                            arrTemp[j * 2 + 1] = arr[j].count;
                        }

                        int targetId;
                        if ((targetId = Food.findRecipe(arrTemp)) == -1) {
                            this.showDialog("\u65e0\u6cd5\u5408\u6210", 1, false);
                        } else {
                            Food target = new Food(targetId, 1, true);
                            int targetSlot;
                            // Besides a grid cell, the result also needs hasCapacity; if either
                            // check fails, the ingredients stay in their slots.
                            if ((targetSlot = findSlot(this.items, target)) != -1 && hasCapacity(target)) {
                                gameData.stones[targetId]++;
                                if (items[targetSlot] == null) {
                                    this.items[targetSlot] = target;
                                } else {

                                    this.items[targetSlot].count += 1;
                                }
                                // The ingredients were already taken out of stones when they were
                                // put into the slots, so clearing the slots here uses them up.
                                for (int j = 0; j < inventoryItems.length; j++) {
                                    inventoryItems[j] = null;
                                }
                                System.gc();
                            } else {
                                this.showDialog("\u6ca1\u6709\u4f4d\u7f6e\u4e86!", 1, false);
                            }
                        }
                    }
                }
            }
            // In slot mode, selectedItem follows the slot under the cursor, or is null on OK.
            if (detailCursor < 3) {
                this.selectedItem = this.inventoryItems[this.detailCursor];
                return;
            }
            this.selectedItem = null;
            return;
        }
        // Vertical keys move the cursor by a whole row of five and horizontal keys by one cell;
        // every move must stay below itemCount.
        if (GameCanvas.isKeyPressed(2048)) {
            if (this.animFrame - 5 >= 0) {
                this.animFrame -= 5;
            }
        } else if (GameCanvas.isKeyPressed(4096)) {
            if (this.animFrame + 5 < this.itemCount) {
                this.animFrame += 5;
            }
        } else if (GameCanvas.isKeyPressed(16384)) {
            if (this.animFrame + 1 < this.itemCount) {
                this.animFrame += 1;
            }
        } else if (GameCanvas.isKeyPressed(8192)) {
            if (this.animFrame - 1 >= 0) {
                this.animFrame -= 1;
            }
        } else if ((GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(262144)) && selectedItem != null && selectedItem.locked == 0) {
            int targetSlot;
            if ((targetSlot = findSlot(this.inventoryItems, selectedItem)) == -1) {
                this.showDialog("\u6ca1\u6709\u4f4d\u7f6e\u4e86!", 1, false);
            } else {
                if (this.inventoryItems[targetSlot] != null) {
                    this.inventoryItems[targetSlot].count += 1;
                } else {
                    this.inventoryItems[targetSlot] = new Food(this.selectedItem.itemId, 1, true);
                }
                // The unit leaves both the grid cell and the stones count, which keeps the two
                // matching while it sits in a slot.
                this.items[this.animFrame].count -= 1;
                gameData.stones[this.items[this.animFrame].itemId]--;

                if (this.items[this.animFrame].count <= 0) {

                    this.items[this.animFrame] = null;
                    this.selectedItem = null;
                    System.gc();
                }
            }
        }
        // keep the cursor row inside the three visible rows
        int targetRow;
        // Keeps the cursor on the middle row when possible: with pageCount 6 and animFrame 27 (row
        // 5), the target row 4 is clamped to 3, so rows 3 to 5 are shown. A clamp of pageCount - 3
        // is reached only when the row is at least 2, which means pageCount is at least 3, so the
        // result is never negative.
        if ((targetRow = this.animFrame / 5 - 1) < 0) {
            targetRow = 0;
        } else if (targetRow + 3 > this.pageCount) {
            targetRow = this.pageCount - 3;
        }
        this.scrollRow = targetRow;
        this.selectedItem = this.items[this.animFrame];
    }

    private void drawIntro(Graphics g) {
        g.drawImage(bgImage, 0, 0, 0);
        g.setClip(0, 0, 240, 300);
        g.setGrayScale(0);
        for (int i = 0; introLines != null && i < introLines.length; ++i) {
            // Anchor 65 is HCENTER plus BASELINE in MIDP Graphics.
            g.drawString(introLines[i], 120, (introHeight >> 1) + i * 20, 65);
        }
        // The skip label is drawn in its own bottom strip, below the 300-pixel clip used by the
        // scrolling text.
        g.setClip(0, 300, 240, 20);
        g.drawString("跳过", 5, 302, 0);
    }

    private void updateIntro() {
        // The post-decrement compares the old value. Starting at 360 with introEndTick -200, the
        // intro ends on the 562nd update, unless key 262144 is pressed first.
        if (introHeight-- < introEndTick || GameCanvas.isKeyPressed(262144)) {
            if (introEndTick == -200) {//头骨的魅力：
                command = "BLS\u7b2c\u4e00\u7ae0\u5934\u9aa8\u7684\u9b45\u529b33000005090";
                blsActive = true;
                // heroTag takes characters 3 to 5 of command, taskTitle characters 6 to 10, and
                // taskCode the remaining digits "33000005090".
                this.heroTag = this.command.substring(3, 6);
                this.taskTitle = this.command.substring(6, 11);
                this.taskCode = this.command.substring(11);
                this.taskProgress = 0;
                nextScreen = 3;
            } else if (introEndTick == -300) {
                this.endScene(false);
            } else if (introEndTick == 50) {
                nextScreen = 3;
            }
            // The height is reset so that the next intro starts again from the bottom.
            introHeight = 360;
            bgImage = null;
            introLines = null;
            System.gc();
        }
    }

    /**
     * Static accessor that gives other code read access to the private lastReward.
     */
    public static int getLastReward(CookScreen screen) {
        return screen.lastReward;
    }

    /**
     * Static entry point that lets other code run the private applyReward on a given screen.
     */
    public static void applyRewardFor(CookScreen screen) {
        screen.applyReward();
    }

}
