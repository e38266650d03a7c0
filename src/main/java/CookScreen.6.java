/*
 * Runs three full-screen modes of a canvas game plus on-map hint overlays: drilling sockets into
 * an equipment, setting gems into those sockets, and a death screen that offers paid revival over
 * SMS. Each mode has an init method, a paint method and an update method. The init method loads
 * images only when missing, resets the cursors and sets super.screenState to 15, 16 or 17. The
 * paint method draws from the shared cursor fields, and the update method reads key presses and
 * changes them. Leaving a mode with key 524288 nulls its images, adds 16 to hero.stateFlags, sets
 * screenState 3 and calls System.gc().
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CookScreen extends GameCanvas implements Runnable {
    /**
     * Shared by every screen; it must be set before any init method reads its counts and equipment
     * vector.
     */
    public static HeroData hero;
    /**
     * Actor marked by starImage in paintHint; cleared when the hint expires or the actor's hp is
     * no longer positive.
     */
    public Actor starTarget;
    public String[] textLines;
    public int counter;
    public Image wordImage;
    public Image numImage;
    public Image rectImage;
    public Image selectRectImage;
    /**
     * True while keys drive the side panel (drill dialog or socket column) instead of the item
     * grid; both init methods reset it to false.
     */
    public boolean panelFocus = true;
    /**
     * In drill mode 0-3 pick a hole count, 4 the scroll, 5 ok and 6 back, each matching an x/y
     * pair in buttons; in inlay mode 0..socketCount-1 are sockets and socketCount is the ok
     * button.
     */
    public int panelCursor = 0;
    /**
     * Index into equipments or bagItems laid out five per row: row is gridCursor / 5, column
     * gridCursor % 5.
     */
    public int gridCursor = 0;
    public int itemCount;
    /**
     * Top grid row on screen; three rows (15 cells) are visible from it.
     */
    public int firstRow;
    public int rowCount;
    public Equipment[] equipments;
    public Equipment selectedEquipment;
    /**
     * Parallel to valIndexes: when attribute attrIndexes[k] is positive, word valIndexes[k] labels
     * it, e.g. k = 4 labels attribute 7 with word 2.
     */
    public byte[] attrIndexes = {0, 1, 2, 3, 7, 9, 10, 11, 12, 13};
    public byte[] valIndexes = {0, 1, 7, 9, 2, 9, 3, 5, 4, 11};
    public Image deathSelectImage;
    public Item[] bagItems;
    public int index = 0;
    public int status;
    public String itemName;
    public String[] itemDescLines;
    private Item cursorItem;
    private Item[] socketItems;
    private Image inlaySelectImage;
    // x/y pairs of the drilling dialog entries: 1-4 holes, scroll, ok, back
    public int[] buttons = {42, 63, 89, 63, 42, 86, 89, 86, 42, 109, 51, 136, 94, 136};
    /**
     * Zero-based; drill receives holeChoice + 1, so 0 means one hole.
     */
    public int holeChoice = 0;
    public boolean useScroll = false;
    public Image selectButtonImage;
    /**
     * Number of sockets on the chosen equipment; also the panelCursor value of the ok button below
     * them.
     */
    public int socketCount = 0;
    private Image deadImage;
    /**
     * Counts updates between death animation frames; animFrame advances on every third update.
     */
    public int animTimer;
    public int animFrame;
    /**
     * 0 or 1; picks payment id 20 or 21 and the row of the death screen selector.
     */
    public int deathChoice = 0;
    public String hintText;
    public int hintTimer;
    public Image starImage = GameCanvas.loadImage("/hero/star.png");
    public String toastText;
    private int toastTimer;
    /**
     * 0 shows the offer, 1 the failure text, any other value the sending text; the payment thread
     * sets 1 on failure.
     */
    public int promptState = 0;
    public int promptOffset = 0;
    public int promptIndex;
    public String sendResult;
    /**
     * Read by the payment thread through CookScreen.this, so it is assigned before the thread
     * starts.
     */
    private int paymentId = 0;

    /**
     * Images shared with the other modes load only when null, so ones kept from an earlier mode
     * are reused. The word, number and selector images reload on every call.
     */
    public final void initDrillScreen() {
        if (super.backgroundImage == null) {
            super.backgroundImage = GameCanvas.loadImage("/bakall.png");
        }
        if (rectImage == null) {
            rectImage = GameCanvas.loadImage("/cloth/rect.png");
        }
        if (selectRectImage == null) {
            selectRectImage = GameCanvas.loadImage("/hero/rectselect.png");
        }
        if (super.backButtonImage == null) {
            super.backButtonImage = GameCanvas.loadImage("/button/back.png");
        }
        if (super.okButtonImage == null) {
            super.okButtonImage = GameCanvas.loadImage("/button/ok.png");
        }
        wordImage = GameCanvas.loadImage("/hero/word.png");
        numImage = GameCanvas.loadImage("/hero/num.png");
        selectButtonImage = GameCanvas.loadImage("/button/selectButton.png");
        itemCount = hero.getEquipmentCount();
        gridCursor = 0;
        panelCursor = 0;
        firstRow = 0;
        // Ceiling division: 12 items give 12 / 5 + 1 = 3 rows, 10 items give exactly 2.
        rowCount = itemCount % 5 == 0 ? itemCount / 5 : itemCount / 5 + 1;
        equipments = new Equipment[itemCount];
        // Vector.copyInto throws if the vector holds more elements than the array sized by
        // getEquipmentCount().
        hero.equipments.copyInto(equipments);
        panelFocus = false;
        useScroll = false;
        super.screenState = 15;
    }

    private void paintDrill(Graphics graphics) {
        graphics.drawImage(super.backgroundImage, 0, 0, 0);
        drawFrame(graphics, 0, 0, 240, 320);
        drawOutlinedString(graphics, "\u6253\u5b54", 120, 15, 65);
        drawFrame(graphics, 43, 212, 150, 75);
        graphics.drawImage(rectImage, 20, 20, 0);
        int itemIndex = firstRow * 5;
        int drawn = 0;
        // Draws at most 15 cells from index firstRow * 5; for example, with firstRow 0 and item 7
        // (row 1, column 2), y = 21 + 218 = 239 and x = 56 + 52 = 108.
        for (; drawn < 15 && itemIndex < itemCount; itemIndex++, drawn++) {
            int y = (itemIndex / 5 - firstRow) * 21 + 118 + 100;
            int x = itemIndex % 5 * 28 + 20 + 32;
            graphics.drawImage(rectImage, x, y, 0);
            if (equipments[itemIndex] != null) {
                drawItem(graphics, equipments[itemIndex], x, y, false);
            }
        }
        // Only attributes above zero take a line, stacked 12 px apart from y 44, so the list has
        // no gaps.
        if (selectedEquipment != null) {
            graphics.drawImage(selectedEquipment.icon, 29, 29, 3);
            graphics.setColor(0, 0, 255);
            graphics.drawString(Equipment.names[selectedEquipment.id], 45, 24, 0);
            int line = 0;
            for (int k = 0; k < attrIndexes.length; k++) {
                if (selectedEquipment.attributes[attrIndexes[k]] > 0) {
                    drawWord(graphics, 25, 35 + line * 12 + 9, valIndexes[k]);
                    // For attribute 2, a positive attribute 6 replaces the number with two fixed
                    // words 15 and 16.
                    if (attrIndexes[k] == 2 && selectedEquipment.attributes[6] > 0) {
                        drawWord(graphics, 50, 35 + line * 12 + 9, 15);
                        drawWord(graphics, 69, 35 + line * 12 + 9, 16);
                    } else {
                        drawNumber(graphics, 50, 35 + line * 12 + 9, selectedEquipment.attributes[attrIndexes[k]]);
                    }
                    line++;
                }
            }
        }
        // The dialog clips to its own box and repaints the background inside it, hiding the grid
        // beneath.
        if (panelFocus) {
            graphics.setClip(28, 54, 120, 100);
            graphics.drawImage(super.backgroundImage, 0, 0, 0);
            drawFrame(graphics, 28, 54, 120, 100);
            graphics.setColor(0, 0, 0);
            graphics.drawImage(rectImage, 42, 63, 0);
            graphics.drawString("1\u5b54", 66, 68, 0);
            graphics.drawImage(rectImage, 89, 63, 0);
            graphics.drawString("2\u5b54", 113, 68, 0);
            graphics.drawImage(rectImage, 42, 86, 0);
            graphics.drawString("3\u5b54", 66, 91, 0);
            graphics.drawImage(rectImage, 89, 86, 0);
            graphics.drawString("4\u5b54", 113, 91, 0);
            // The scroll box image appears only while item 6 is owned; its label is always drawn.
            if (hero.itemCounts[6] > 0) {
                graphics.drawImage(rectImage, 42, 109, 0);
            }
            graphics.drawString("\u4f7f\u7528\u6253\u5b54\u5377\u8f74", 64, 113, 0);
            graphics.drawImage(super.okButtonImage, 51, 136, 0);
            graphics.drawImage(super.backButtonImage, 94, 136, 0);
            // holeChoice << 1 picks the x at an even index and the y after it: holeChoice 2 reads
            // buttons[4], buttons[5] = 42, 86, drawn 1 px in.
            graphics.drawImage(selectButtonImage, buttons[holeChoice << 1] + 1, buttons[(holeChoice << 1) + 1] + 1, 0);
            if (useScroll) {
                graphics.drawImage(selectButtonImage, buttons[8] + 1, buttons[9] + 1, 0);
            }
            // Entries 0-4 are square boxes and take the rectangle highlight; 5 and 6 are the ok
            // and back buttons and take the button highlight.
            if (panelCursor < 5) {
                graphics.drawImage(selectRectImage, buttons[panelCursor << 1] + 1, buttons[(panelCursor << 1) + 1] + 1, 0);
            } else {
                graphics.drawImage(selectButtonImage, buttons[panelCursor << 1] + 1, buttons[(panelCursor << 1) + 1] + 1, 0);
            }
        } else {
            // The highlight sits one pixel right and below the cell drawn in paintDrill.
            int y = (gridCursor / 5 - firstRow) * 21 + 118 + 101;
            int x = gridCursor % 5 * 28 + 21 + 32;
            graphics.drawImage(selectRectImage, x, y, 0);
        }
        GameCanvas.drawSoftKeys(graphics, (Image) null, super.backButtonImage);
    }

    private void updateDrill() {
        // Back key: leaves drill mode and frees this mode's images and arrays.
        if (GameCanvas.isKeyPressed(524288)) {
            hero.stateFlags += 16;
            super.screenState = 3;
            rectImage = null;
            rectImage = null;
            super.backButtonImage = null;
            numImage = null;
            bagItems = null;
            super.backgroundImage = null;
            wordImage = null;
            selectedEquipment = null;
            selectButtonImage = null;
            equipments = null;
            System.gc();
            return;
        }
        if (panelFocus) {
            // Keys 2048 and 8192 are the ones that move the grid cursor a row up and a cell left;
            // here both step the dialog cursor back.
            if (GameCanvas.isKeyPressed(2048) || GameCanvas.isKeyPressed(8192)) {
                panelCursor--;
                // the scroll entry is only selectable while scrolls are owned
                if (panelCursor == 4 && hero.itemCounts[6] <= 0) {
                    panelCursor = 3;
                }
                if (panelCursor < 0) {
                    panelCursor = 0;
                }
            } else if (GameCanvas.isKeyPressed(4096) || GameCanvas.isKeyPressed(16384)) {
                panelCursor++;
                // Skips the scroll entry when none are owned, so from 3 the cursor lands on ok at
                // 5.
                if (panelCursor == 4 && hero.itemCounts[6] <= 0) {
                    panelCursor = 5;
                }
                if (panelCursor > 6) {
                    panelCursor = 6;
                }
            } else if (GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(262144)) {
                // Entries 0-3 only record the hole count and 4 toggles the scroll; nothing is
                // drilled until ok.
                if (panelCursor < 4) {
                    holeChoice = panelCursor;
                } else if (panelCursor == 4) {
                    useScroll = !useScroll;
                } else if (panelCursor == 5) {
                    panelFocus = false;
                    if (selectedEquipment != null) {
                        // The dialog closes first; drill gets the hole count 1-4 and the scroll
                        // flag, and the text it returns is shown as a message.
                        showMessage(selectedEquipment.drill(holeChoice + 1, useScroll), 1, false);
                    }
                } else if (panelCursor == 6) {
                    panelFocus = false;
                }
            }
        } else if (GameCanvas.isKeyPressed(2048)) {
            if (gridCursor - 5 >= 0) {
                gridCursor -= 5;
            }
        } else if (GameCanvas.isKeyPressed(4096)) {
            if (gridCursor + 5 < itemCount) {
                gridCursor += 5;
            }
        } else if (GameCanvas.isKeyPressed(16384)) {
            if (gridCursor + 1 < itemCount) {
                gridCursor++;
            }
        } else if (GameCanvas.isKeyPressed(8192)) {
            if (gridCursor - 1 >= 0) {
                gridCursor--;
            }
        } else if ((GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(262144)) && selectedEquipment != null) {
            if (selectedEquipment.attributes[12] > 0) {
                showMessage("\u60a8\u7684\u88c5\u5907\u5df2\u7ecf\u6253\u8fc7\u5b54!", 1, false);
            } else if (selectedEquipment.id > 44) {
                showMessage("\u5957\u88c5\u4e0d\u80fd\u6253\u5b54!", 1, false);
            } else if (selectedEquipment.slotType == 4) {
                showMessage("\u6307\u73af\u7c7b\u4e0d\u80fd\u6253\u5b54!", 1, false);
            } else {
                panelFocus = true;
            }
        }
        // keep the cursor row inside the three visible rows
        int topRow;
        // Keeps the cursor on the middle row where possible. For example, with rowCount 5 and
        // gridCursor 22 (row 4), topRow 3 gives 6 > 5, so topRow becomes 2 and rows 2-4 show. With
        // fewer than three rows the negative result is clamped to 0.
        if ((topRow = gridCursor / 5 - 1) + 3 > rowCount) {
            topRow = rowCount - 3;
        }
        if (topRow < 0) {
            topRow = 0;
        }
        firstRow = topRow;
        // Runs after every update, even while the dialog is open, so selectedEquipment always
        // follows the grid cursor.
        selectedEquipment = equipments[gridCursor];
    }

    /**
     * The grid slot is nulled, not compacted, so other cells keep their indexes and itemCount is
     * unchanged; the next update makes selectedEquipment null for that cell.
     */
    public final void removeSelectedEquipment() {
        hero.equipments.removeElement(selectedEquipment);
        equipments[gridCursor] = null;
    }

    public final void initInlayScreen() {
        if (super.backgroundImage == null) {
            super.backgroundImage = GameCanvas.loadImage("/bakall.png");
        }
        if (rectImage == null) {
            rectImage = GameCanvas.loadImage("/cloth/rect.png");
        }
        if (selectRectImage == null) {
            selectRectImage = GameCanvas.loadImage("/hero/rectselect.png");
        }
        if (super.backButtonImage == null) {
            super.backButtonImage = GameCanvas.loadImage("/button/back.png");
        }
        if (super.okButtonImage == null) {
            super.okButtonImage = GameCanvas.loadImage("/button/ok.png");
        }
        if (wordImage == null) {
            wordImage = GameCanvas.loadImage("/hero/word.png");
        }
        inlaySelectImage = GameCanvas.loadImage("/button/selectButton.png");
        // bagItems is sized from getEquipmentCount() and must have room for every gem stack plus
        // every equipment written below, or slot runs past its end.
        itemCount = hero.getEquipmentCount();
        panelFocus = false;
        gridCursor = 0;
        firstRow = 0;
        socketCount = 0;
        rowCount = itemCount % 5 == 0 ? itemCount / 5 : itemCount / 5 + 1;
        // Inlay mode uses the num1 digit sheet, not the one drill mode loads.
        numImage = GameCanvas.loadImage("/hero/num1.png");
        bagItems = new Item[itemCount];
        int slot = 0;
        // gems are shown in stacks of at most ten
        for (int gemId = 0; gemId < hero.gemCounts.length; gemId++) {
            int gemCount;
            if ((gemCount = hero.gemCounts[gemId]) > 0) {
                // 23 gems of one id become stacks of 10, 10 and 3 in consecutive slots.
                int fullStacks = gemCount / 10;
                for (int k = 0; k < fullStacks; k++) {
                    bagItems[slot++] = new GemItem(gemId, 10, true);
                }
                int rest;
                if ((rest = gemCount % 10) > 0) {
                    bagItems[slot++] = new GemItem(gemId, rest, true);
                }
            }
        }
        // Equipment follows the gems as the same objects held in hero.equipments, so changes made
        // by inlay reach the hero directly.
        for (int k = 0; k < hero.equipments.size(); k++) {
            bagItems[slot++] = (Item) hero.equipments.elementAt(k);
        }
        super.screenState = 16;
    }

    private void paintInlay(Graphics graphics) {
        graphics.drawImage(super.backgroundImage, 0, 0, 0);
        drawFrame(graphics, 0, 0, 240, 320);
        drawOutlinedString(graphics, "\u9576\u5d4c", 120, 15, 65);
        drawFrame(graphics, 11, 112, 150, 75);
        graphics.drawImage(rectImage, 5, 20, 0);
        graphics.setColor(0);
        graphics.drawString("\u63090\u952e\u5207\u6362\u64cd\u4f5c", 120, 315, 33);
        int itemIndex = firstRow * 5;
        int drawn = 0;
        for (; drawn < 15 && itemIndex < itemCount; itemIndex++, drawn++) {
            // Same five-by-three layout as drill mode but 100 px higher, with no x shift.
            int y = (itemIndex / 5 - firstRow) * 21 + 118;
            int x = itemIndex % 5 * 28 + 20;
            graphics.drawImage(rectImage, x, y, 0);
            // Stacks emptied by moving gems into sockets stay in the array but are not drawn.
            if (bagItems[itemIndex] != null && bagItems[itemIndex].count > 0) {
                drawItem(graphics, bagItems[itemIndex], x, y, false);
            }
        }
        // Sockets form a column at x 110, 20 px apart; the ok button sits just below the last one.
        for (int k = 0; k < socketCount; k++) {
            int y = 20 + 20 * k;
            graphics.drawImage(rectImage, 110, y, 0);
            if (socketItems[k] != null) {
                drawItem(graphics, socketItems[k], 110, y, true);
            }
        }
        if (socketCount > 0) {
            graphics.drawImage(super.okButtonImage, 135, 21 + socketCount * 20, 0);
        }
        if (panelFocus) {
            if (socketCount > 0) {
                if (panelCursor < socketCount) {
                    graphics.drawImage(selectRectImage, 111, 21 + panelCursor * 20, 0);
                } else {
                    graphics.drawImage(inlaySelectImage, 145, 21 + socketCount * 20, 0);
                }
            }
        } else {
            int y = (gridCursor / 5 - firstRow) * 21 + 118 + 1;
            int x = gridCursor % 5 * 28 + 21;
            graphics.drawImage(selectRectImage, x, y, 0);
        }
        // updateItemInfo runs on every paint, before itemName and itemDescLines are drawn for the
        // item under the grid cursor.
        if (cursorItem != null) {
            drawItem(graphics, cursorItem, 5, 20, true);
            updateItemInfo();
            graphics.setColor(0, 0, 255);
            graphics.drawString("\u540d\u79f0:" + itemName, 5, 40, 0);
            if (itemDescLines != null) {
                for (int k = 0; k < itemDescLines.length; k++) {
                    graphics.drawString(itemDescLines[k], 5, 55 + k * 20, 0);
                }
            }
        }
        if (selectedEquipment != null) {
            graphics.drawImage(rectImage, 130, 20, 0);
            graphics.drawImage(selectedEquipment.icon, 139, 29, 3);
        }
        GameCanvas.drawSoftKeys(graphics, (Image) null, super.backButtonImage);
    }

    private void updateInlay() {
        // Back key: leaves inlay mode, dropping pending socket gems with socketItems.
        if (GameCanvas.isKeyPressed(524288)) {
            hero.stateFlags += 16;
            super.screenState = 3;
            rectImage = null;
            rectImage = null;
            super.backButtonImage = null;
            numImage = null;
            super.backgroundImage = null;
            cursorItem = null;
            selectedEquipment = null;
            inlaySelectImage = null;
            socketItems = null;
            super.okButtonImage = null;
            System.gc();
            return;
        }
        // the 0 key switches between the bag and the sockets
        if (GameCanvas.isKeyPressed(2)) {
            panelFocus = !panelFocus;
            if (panelFocus) {
                // Switching to the panel always starts on the ok entry.
                panelCursor = socketCount;
            }
        }
        if (panelFocus) {
            if (GameCanvas.isKeyPressed(2048)) {
                // The panel cursor wraps: up from 0 goes to ok, down past ok goes to 0. The early
                // return skips the grid code.
                panelCursor--;
                if (panelCursor < 0) {
                    panelCursor = socketCount;
                    return;
                }
            } else if (GameCanvas.isKeyPressed(4096)) {
                panelCursor++;
                if (panelCursor > socketCount) {
                    panelCursor = 0;
                    return;
                }
            } else if (GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(262144)) {
                // Ok sets every pending socket gem. hero.gemCounts drops only here, because moving
                // a gem into a socket changed only the bag's own stack copy. result keeps the
                // message of the last inlay; with nothing pending a fixed message replaces it.
                if (panelCursor == socketCount) {
                    String result = "\u6210\u529f!";
                    int inlaid = 0;
                    for (int k = 0; socketItems != null && k < socketItems.length; k++) {
                        // a count of -1 marks a gem that is already set
                        if (socketItems[k] != null && socketItems[k].count != -1) {
                            result = selectedEquipment.inlay(socketItems[k].id, k);
                            hero.gemCounts[socketItems[k].id]--;
                            inlaid++;
                            socketItems[k].count = -1;
                        }
                    }
                    if (inlaid == 0) {
                        result = "\u6ca1\u6709\u94bb\u77f3";
                    }
                    showMessage(result, 1, false);
                    // Task progress moves from 7 to 8 only when the final message equals the
                    // literal result started with.
                    if (Task.progress[0] == 7 && result.equals("\u6210\u529f!")) {
                        Task.progress[0] = 8;
                    }
                    return;
                }
                // Choosing a pending gem returns it to the bag; a set gem (count -1) is refused.
                if (socketItems[panelCursor] != null) {
                    if (socketItems[panelCursor].count == -1) {
                        showMessage("\u65e0\u6cd5\u53d6\u4e0b", 1, false);
                        return;
                    }
                    int slot;
                    // findSlot gives the bag index to use: an existing stack gains one, a null
                    // slot gets a new single gem, and -1 leaves the bag unchanged.
                    if ((slot = findSlot(bagItems, socketItems[panelCursor])) != -1) {
                        if (bagItems[slot] != null) {
                            bagItems[slot].count++;
                        } else {
                            bagItems[slot] = new GemItem(socketItems[panelCursor].id, 1, true);
                        }
                    }
                    socketItems[panelCursor] = null;
                    return;
                }
            }
        } else {
            if (GameCanvas.isKeyPressed(2048)) {
                if (gridCursor - 5 >= 0) {
                    gridCursor -= 5;
                }
            } else if (GameCanvas.isKeyPressed(4096)) {
                if (gridCursor + 5 < itemCount) {
                    gridCursor += 5;
                }
            } else if (GameCanvas.isKeyPressed(16384)) {
                if (gridCursor + 1 < itemCount) {
                    gridCursor++;
                }
            } else if (GameCanvas.isKeyPressed(8192)) {
                if (gridCursor - 1 >= 0) {
                    gridCursor--;
                }
            } else if (GameCanvas.isKeyPressed(32768) || GameCanvas.isKeyPressed(262144)) {
                // A kind 1 item (a gem) moves one unit into the first free socket of the chosen
                // equipment.
                if (cursorItem != null && cursorItem.kind == 1 && socketItems != null) {
                    int free;
                    // find the first empty socket
                    for (free = 0; free < socketItems.length && socketItems[free] != null; free++) {
                    }
                    if (free != socketItems.length) {
                        socketItems[free] = new GemItem(cursorItem.id, 1, true);
                        cursorItem.count--;
                        // cursorItem is bagItems[gridCursor], so once its count reaches 0 the cell
                        // is nulled and the next update makes cursorItem null.
                        if (bagItems[gridCursor].count == 0) {
                            bagItems[gridCursor] = null;
                        }
                    } else {
                        showMessage("\u6ca1\u6709\u4f4d\u7f6e\u4e86", 1, false);
                    }
                } else if (cursorItem != null && cursorItem.kind == 3) {
                    // put back the gems not yet set in the previous equipment
                    if (socketItems != null) {
                        for (int k = 0; k < socketItems.length; k++) {
                            // Only pending gems (count 1) go back; set gems (count -1) are
                            // discarded because they are rebuilt from the equipment's sockets.
                            if (socketItems[k] != null && socketItems[k].count > 0) {
                                int slot;
                                if ((slot = findSlot(bagItems, socketItems[k])) != -1) {
                                    if (bagItems[slot] != null) {
                                        bagItems[slot].count++;
                                    } else {
                                        bagItems[slot] = new GemItem(socketItems[k].id, 1, true);
                                    }
                                }
                                socketItems[k] = null;
                            }
                        }
                    }
                    selectedEquipment = (Equipment) cursorItem;
                    // sockets holds a gem id per socket, with -1 for an empty one; each set gem is
                    // shown with count -1 so it cannot be removed or set again.
                    if (selectedEquipment.sockets != null) {
                        socketCount = selectedEquipment.sockets.length;
                        socketItems = new Item[socketCount];
                        for (int k = 0; k < socketCount; k++) {
                            if (selectedEquipment.sockets[k] != -1) {
                                socketItems[k] = new GemItem(selectedEquipment.sockets[k], -1, true);
                            }
                        }
                    } else {
                        socketItems = null;
                        socketCount = 0;
                    }
                }
            }
            // keep the cursor row inside the three visible rows
            int topRow;
            if ((topRow = gridCursor / 5 - 1) + 3 > rowCount) {
                topRow = rowCount - 3;
            }
            if (topRow < 0) {
                topRow = 0;
            }
            firstRow = topRow;
            // cursorItem always follows the grid cursor after a grid update.
            cursorItem = bagItems[gridCursor];
        }
    }

    public final void initDeathScreen() {
        // Stops the current player, if any, before the death screen shows.
        if (super.player != null) {
            super.player.stop();
        }
        deadImage = GameCanvas.loadImage("/hero/dead.png");
        hintText = null;
        super.screenState = 17;
    }

    private void paintDeath(Graphics graphics) {
        graphics.setGrayScale(0);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
        // Each frame shows a different slice of deadImage by moving the image under a widening
        // clip: frame 0 shows source x 0-16, frame 1 x 16-42 (image at 58, clip from 74), and
        // later frames x 42-84.
        if (animFrame == 0) {
            graphics.setClip(84, 100, 16, 25);
            graphics.drawImage(deadImage, 84, 100, 0);
            return;
        }
        if (animFrame == 1) {
            graphics.setClip(74, 100, 26, 25);
            graphics.drawImage(deadImage, 58, 100, 0);
            return;
        }
        graphics.setClip(58, 100, 42, 25);
        graphics.drawImage(deadImage, 16, 100, 0);
        graphics.setClip(58, 100, 42, 25);
        graphics.drawImage(deadImage, 16, 100, 0);
        // rectImage may have been nulled when another mode was left, so it is reloaded here, from
        // /rect.png.
        if (rectImage == null) {
            rectImage = GameCanvas.loadImage("/rect.png");
        }
        if (deathSelectImage == null) {
            deathSelectImage = GameCanvas.loadImage("/button/selectButton.png");
        }
        graphics.setClip(0, 0, 240, 320);
        drawFrame(graphics, 0, 240, 240, 80);
        graphics.setGrayScale(255);
        graphics.drawString("\u7acb\u523b\u590d\u6d3b1\u5143!", 30, 260, 0);
        graphics.drawString("\u590d\u6d3b\u5e76\u5347\u7ea71.5\u5143", 30, 280, 0);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(rectImage, 7, 256, 0);
        graphics.drawImage(rectImage, 7, 276, 0);
        // y = 320 - 20 * (3 - deathChoice): 260 for choice 0 and 280 for choice 1, the two option
        // rows.
        graphics.drawImage(deathSelectImage, 7, 320 - 20 * (3 - deathChoice), 0);
        graphics.drawString("\u786e\u5b9a", 10, 300, 0);
        graphics.drawString("\u8fd4\u56de", 240 - GameCanvas.font.stringWidth("\u8fd4\u56de") - 10, 300, 0);
    }

    private void updateDeath() {
        // Post-increment: the frame advances on every third call (timer 0, 1, 2 then reset), so
        // input is accepted once animFrame passes 4, after about 15 updates.
        if (animTimer++ >= 2) {
            animFrame++;
            animTimer = 0;
        }
        if (animFrame > 4) {
            if (GameCanvas.isKeyPressed(2048)) {
                deathChoice = 0;
                return;
            }
            if (GameCanvas.isKeyPressed(4096)) {
                deathChoice = 1;
                return;
            }
            if (GameCanvas.isKeyPressed(524288)) {
                // Resets the animation and drops the image so a later death replays it from frame
                // 0.
                returnToTitle();
                setPaused(false);
                deadImage = null;
                animFrame = 0;
                animTimer = 0;
                System.gc();
                return;
            }
            if (GameCanvas.isKeyPressed(262144) || GameCanvas.isKeyPressed(32768)) {
                // The id is also stored in super.paymentCode.
                paymentId = deathChoice == 0 ? 20 : 21;
                super.paymentCode = paymentId;
                // The send runs on a new thread so update returns at once. The thread reports back
                // only through sendResult, promptState and dialogState, and synchronized locks the
                // anonymous Thread object.
                new Thread() {
                    public final synchronized void run() {
                        boolean sent;
                        // With paymentDisabled set, the result counts as sent without calling the
                        // sender.
                        if (GameCanvas.paymentDisabled) {
                            sent = true;
                        } else {
                            sent = GameMIDlet.instance.smsSender.send(CookScreen.this.paymentId, true);
                        }
                        if (sent) {
                            CookScreen.this.sendResult = "\u53d1\u9001\u6210\u529f";
                            onPaymentSuccess(CookScreen.this);
                        } else {
                            CookScreen.this.sendResult = "\u53d1\u9001\u5931\u8d25";
                            CookScreen.this.promptState = 1;
                        }
                        // Set on both success and failure.
                        CookScreen.this.dialogState = 3;
                    }
                }.start();
            }
        }
    }

    /**
     * Restarting the timer gives each new hint its full display time.
     */
    public final void showHint(String hintText) {
        this.hintText = hintText;
        hintTimer = 0;
    }

    private void paintHint(Graphics graphics) {
        // The hint shows only while its target actor is alive; otherwise the target is cleared.
        // The star is placed at the actor's offset position minus the camera view, in screen
        // coordinates.
        if (hintText != null && starTarget != null && starTarget.hp > 0) {
            int y = hero.screenY - 20;
            drawOutlinedString(graphics, hintText, 120, y, 65);
            graphics.drawImage(starImage, starTarget.posX + starTarget.offsetX - Camera.viewX, starTarget.posY - starTarget.offsetY - Camera.viewY, 0);
        } else {
            starTarget = null;
        }
        // The toast is painted whether or not a hint is showing.
        paintToast(graphics);
    }

    private void paintToast(Graphics graphics) {
        if (toastText != null) {
            drawOutlinedString(graphics, toastText, 120, 160, 65);
        }
    }

    private void updateToast() {
        // Post-increment: toastTimer reads 0 to 20, so the toast is cleared on the 21st update.
        if (toastText != null && toastTimer++ >= 20) {
            toastTimer = 0;
            toastText = null;
        }
    }

    /**
     * Four black copies offset by one pixel make an outline, then a white copy goes on top. The
     * clip is reset to the full 240x320 screen, so the caller's clip is lost.
     */
    public static void drawOutlinedString(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, anchor);
    }

    private void updateHint() {
        // A hint lasts six updates (timer 0 to 5) and takes its star target with it; the toast
        // timer advances in the same call.
        if (hintText != null && hintTimer++ >= 5) {
            hintText = null;
            starTarget = null;
        }
        updateToast();
    }

    private void paintRoutePrompt(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 240, 240, 80);
        drawFrame(graphics, 0, 240, 240, 80);
        graphics.setGrayScale(255);
        // State 0 is the offer, and softKeyLayout 1 swaps which side holds the confirm and back
        // labels.
        if (promptState == 0) {
            graphics.drawString("\u53ea\u97001\u5143\u7acb\u523b\u83b7\u5f97\u8def\u7ebf\u63d0\u793a", 7, 260, 0);
            graphics.drawString("", 7, 280, 0);
            if (GameCanvas.softKeyLayout == 1) {
                graphics.drawString("\u8fd4\u56de", 10, 298, 0);
                graphics.drawString("\u786e\u5b9a", 240 - GameCanvas.font.stringWidth("\u786e\u5b9a") - 10, 298, 0);
            } else {
                graphics.drawString("\u786e\u5b9a", 10, 298, 0);
                graphics.drawString("\u8fd4\u56de", 240 - GameCanvas.font.stringWidth("\u8fd4\u56de") - 10, 298, 0);
            }
        } else if (promptState == 1) {
            graphics.drawString("\u53d1\u9001\u5931\u8d25", 7, 260, 0);
            if (GameCanvas.softKeyLayout == 1) {
                graphics.drawString("\u8fd4\u56de", 10, 298, 0);
            } else {
                graphics.drawString("\u8fd4\u56de", 240 - GameCanvas.font.stringWidth("\u8fd4\u56de") - 10, 298, 0);
            }
        } else {
            graphics.drawString("\u6b63\u5728\u53d1\u9001", 7, 260, 0);
        }
        // Flushes the frame right after drawing the prompt.
        GameCanvas.flushScreen();
    }
}
