import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen object that runs several modes: the equipment grid (state 15), the socket-filling grid
 * (state 16), the death and revive menu (state 17), and the popups and toasts drawn over play.
 */
public final class CraftScreen extends BaseScreen implements java.lang.Runnable
{
    public static Hero hero;
    /**
     * Loaded once when the object is built. The state-16 screen draws it bottom-centred at x 64
     * (anchor 17 is HCENTER|TOP).
     */
    private Image backgroundImage = loadImage("/0.png");
    private Image background;
    public int mapIndex;
    public Enemy actor;
    public int mode;
    public int cellCount;
    public Image wordImage;
    public Image countDigitImage;
    public Image frameImage;
    public Image slotImage;
    public Image selectImage;
    public boolean detailMode = true;
    public int craftCursor;
    public int cursor;
    public int itemCount;
    public int scrollRow;
    public int rowCount;
    public ClothEquipment[] equipList;
    public ClothEquipment selectedItem;
    /**
     * Parallel to slotIcons. Entry i shows stats[enabledIds[i]] with word glyph slotIcons[i], so
     * both arrays must keep the same length.
     */
    public byte[] enabledIds = {0, 1, 2, 3, 7, 9, 10, 11, 12, 13};
    public byte[] slotIcons = {0, 1, 7, 9, 2, 9, 3, 5, 4, 11};
    public Image arrowImage;
    public Item[] items;
    public int insertIndex;
    public int boardX;
    public java.lang.String itemName;
    private Item selectedItem2;
    private Item[] craftInputs;
    private Image selectButtonImage;
    /**
     * Four (x, y) pairs, one per socket, so at most four sockets can be drawn.
     */
    public byte[] slotPositions = {84, 5, 104, 5, 84, 25, 104, 25};
    /**
     * Seven (x, y) pairs indexed by craftCursor: 0 to 3 are the hole-count choices, 4 the optional
     * toggle row, 5 OK and 6 back.
     */
    public int[] buttonPositions = {15, 30, 60, 30, 15, 50, 60, 50, 15, 70, 40, 92, 70, 92};
    public int buttonCursor;
    public boolean forceRedraw;
    public Image highlightImage;
    public int socketCount;
    private Image deadImage;
    public int frameCounter;
    public int counter2;
    public int costIndex;
    public java.lang.String inputHint;
    public int hintTimer;
    public Image starImage = loadImage("/hero/star.png");
    public java.lang.String titleText;
    private int confirmFlag;
    public int errorFlag;
    public int actTimer;
    public int busy2;
    public java.lang.String resultMessage;
    private int replyCode;

    /**
     * Images cleared by the back path are reloaded only when null; the word, digit and highlight
     * images are reloaded on every entry.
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
        if (backButton == null)
        {
            backButton = loadImage("/button/back.png");
        }
        if (okButton == null)
        {
            okButton = loadImage("/button/ok.png");
        }
        this.wordImage = loadImage("/hero/word.png");
        this.countDigitImage = loadImage("/hero/num.png");
        this.highlightImage = loadImage("/button/selectButton.png");
        // The grid size comes from hero.getAttackRange(). copyInto needs the array to hold every
        // element of hero.sprites, so this value must be at least sprites.size().
        this.itemCount = this.hero.getAttackRange();
        this.cursor = 0;
        this.craftCursor = 0;
        this.scrollRow = 0;
        // Ceiling division for rows of five: 10 items give 2 rows, 11 give 3.
        this.rowCount = this.itemCount % 5 == 0 ? this.itemCount / 5 : this.itemCount / 5 + 1;
        this.equipList = new ClothEquipment[this.itemCount];
        this.hero.sprites.copyInto(this.equipList);
        this.detailMode = false;
        this.forceRedraw = false;
        this.nextState = 15;
    }

    private void drawInventory(final Graphics graphics)
    {
        clearScreen(graphics, 0xFFFFFF);
        drawFrame(graphics, 0, 0, 128, 160);
        drawFrame(graphics, 9, 75, 110, 68);
        graphics.drawImage(this.slotImage, 5, 5, 0);
        int n = this.scrollRow * 5;
        int n2 = 0;
        // Draws at most 15 cells (three rows of five), starting from the first cell of scrollRow.
        while (n2 < 15 && n < this.itemCount)
        {
            // Cell origin is x = col*20 + 14 and y = (row - scrollRow)*20 + 79. For index 7 with
            // scrollRow 0 that is row 1, col 2, so (54, 99).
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
            graphics.drawImage(this.selectedItem.icon, 14, 14, 3);
            graphics.setColor(0, 0, 255);
            graphics.drawString(ClothEquipment.itemNames[this.selectedItem.type], 25, 10, 0);
            int n6 = 0;
            // n6 counts only the stats that are shown, so they pack into columns of three: the
            // column steps 50 px (n6/3) and the row steps 12 px (n6%3).
            for (int i = 0; i < this.enabledIds.length; ++i)
            {
                if (this.selectedItem.stats[this.enabledIds[i]] > 0)
                {
                    final int n7 = 5 + n6 / 3 * 50;
                    final int n8 = 25 + n6 % 3 * 12;
                    this.drawWord(graphics, n7, n8, this.slotIcons[i]);
                    // For stat 2, a positive stats[6] replaces the number with two word glyphs.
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
            if (this.hero.items[6] > 0)
            {
                graphics.drawImage(this.slotImage, 15, 70, 0);
            }
            graphics.drawString("\u4f7f\u7528\u6253\u5b54\u5377\u8f74", 39, 75, 0);
            graphics.drawImage(okButton, 40, 92, 0);
            graphics.drawImage(backButton, 70, 92, 0);
            // The highlight marks the chosen hole count. Positions are read as pairs at index
            // cursor*2 and cursor*2 + 1.
            graphics.drawImage(this.highlightImage, this.buttonPositions[this.buttonCursor << 1] + 1, this.buttonPositions[(this.buttonCursor << 1) + 1] + 1, 0);
            if (this.forceRedraw)
            {
                graphics.drawImage(this.highlightImage, this.buttonPositions[8] + 1, this.buttonPositions[9] + 1, 0);
            }
            // Entries 0 to 4 are slot-sized cells and take the selection frame; entries 5 and 6
            // are buttons and take the button highlight.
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
        BaseScreen.drawSoftKeys(graphics, (Image) null, backButton);
    }

    private void updateInventory()
    {
        if (BaseScreen.isPressed(524288))
        {
            this.hero.money += 16;
            this.nextState = 3;
            this.slotImage = null;
            this.slotImage = null;
            backButton = null;
            this.countDigitImage = null;
            this.items = null;
            this.wordImage = null;
            this.selectedItem = null;
            this.highlightImage = null;
            this.equipList = null;
            // Everything nulled here is reloaded lazily by the enter methods.
            System.gc();
            return;
        }
        else if (this.detailMode)
        {
            if (BaseScreen.isPressed(2048) || BaseScreen.isPressed(8192))
            {
                --this.craftCursor;
                // Entry 4 is only drawn when hero.items[6] > 0. Without that, moving back from 5
                // skips to 3 and moving forward from 3 skips to 5.
                if (this.craftCursor == 4 && this.hero.items[6] <= 0)
                {
                    this.craftCursor = 3;
                }
                if (this.craftCursor < 0)
                {
                    this.craftCursor = 0;
                }
            }
            else if (BaseScreen.isPressed(4096) || BaseScreen.isPressed(16384))
            {
                ++this.craftCursor;
                if (this.craftCursor == 4 && this.hero.items[6] <= 0)
                {
                    this.craftCursor = 5;
                }
                if (this.craftCursor > 6)
                {
                    this.craftCursor = 6;
                }
            }
            else if (BaseScreen.isPressed(0x8000) || BaseScreen.isPressed(262144))
            {
                // Confirm: 0 to 3 select a hole count, 4 flips the toggle, 5 applies it and 6
                // closes the panel.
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
                        // The hole count passed is 1 to 4 (buttonCursor + 1). The returned string
                        // is shown as the dialog text.
                        this.showDialog(this.selectedItem.inscribe(this.buttonCursor + 1, this.forceRedraw), 1);
                    }
                }
                else if (this.craftCursor == 6)
                {
                    this.detailMode = false;
                }
            }
        }
        else if (BaseScreen.isPressed(2048))
        {
            // Up and down move a whole row of five and stop at the ends. Left and right move one
            // cell, so they run on into the neighbouring row.
            if (this.cursor - 5 >= 0)
            {
                this.cursor -= 5;
            }
        }
        else if (BaseScreen.isPressed(4096))
        {
            if (this.cursor + 5 < this.itemCount)
            {
                this.cursor += 5;
            }
        }
        else if (BaseScreen.isPressed(16384))
        {
            if (this.cursor + 1 < this.itemCount)
            {
                ++this.cursor;
            }
        }
        else if (BaseScreen.isPressed(8192))
        {
            if (this.cursor - 1 >= 0)
            {
                --this.cursor;
            }
        }
        else if ((BaseScreen.isPressed(0x8000) || BaseScreen.isPressed(262144)) && this.selectedItem != null)
        {
            // The checks run in this order, so an item that already has holes reports that first,
            // whatever its type or material.
            if (this.selectedItem.stats[12] > 0)
            {
                this.showDialog("\u60a8\u7684\u88c5\u5907\u5df2\u7ecf\u6253\u8fc7\u5b54!", 1);
            }
            else if (this.selectedItem.type > 44)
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
        // Keeps the cursor's row second from the top where possible, clamped to 0..rowCount-3.
        // With rowCount 6 and cursor 27, the row is 5, giving 4, which clamps to 3.
        final int n = (scrollRow = this.cursor / 5 - 1) < 0 ? 0 : ((scrollRow + 3 > this.rowCount) ? (this.rowCount - 3) : scrollRow);
        this.scrollRow = n;
        // This is null for a cell emptied by discardItem, which disables confirm.
        this.selectedItem = this.equipList[this.cursor];
    }

    /**
     * Only the slot is cleared. itemCount and rowCount stay, so the grid keeps an empty cell until
     * it is rebuilt.
     */
    public final void discardItem()
    {
        this.hero.sprites.removeElement(this.selectedItem);
        this.equipList[this.cursor] = null;
    }

    /**
     * Builds the socket grid: each potion type is split into stacks of at most 10, then equipment
     * follows. For example, 23 of one type gives stacks of 10, 10 and 3. The array size from
     * getAttackRange must cover all stacks plus sprites, or the fill overruns.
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
        if (backButton == null)
        {
            backButton = loadImage("/button/back.png");
        }
        if (okButton == null)
        {
            okButton = loadImage("/button/ok.png");
        }
        if (this.wordImage == null)
        {
            this.wordImage = loadImage("/hero/word.png");
        }
        this.selectButtonImage = loadImage("/button/selectButton.png");
        this.itemCount = this.hero.getAttackRange();
        this.detailMode = false;
        this.cursor = 0;
        this.scrollRow = 0;
        this.socketCount = 0;
        this.rowCount = this.itemCount % 5 == 0 ? this.itemCount / 5 : this.itemCount / 5 + 1;
        this.countDigitImage = loadImage("/hero/num1.png");
        this.items = new Item[this.itemCount];
        int n = 0;
        for (int i = 0; i < this.hero.potions.length; ++i)
        {
            final int n2 = this.hero.potions[i];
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
        for (int k = 0; k < this.hero.sprites.size(); ++k)
        {
            this.items[n++] = (Item)this.hero.sprites.elementAt(k);
        }
        this.nextState = 16;
    }

    private void drawSlotScreen(final Graphics graphics)
    {
        clearScreen(graphics, 0xFFFFFF);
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
            // Stacks emptied to count 0 are left as blank cells.
            if (this.items[n] != null && ((Item)this.items[n]).count > 0)
            {
                this.paintItem(graphics, this.items[n], n4, n3, false);
            }
            ++n;
            ++n2;
        }
        // socketCount must not exceed 4, the number of pairs in slotPositions.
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
            graphics.drawImage(okButton, 95, 50, 0);
        }
        if (this.detailMode)
        {
            if (this.socketCount > 0)
            {
                // craftCursor == socketCount addresses the OK button rather than a socket.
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
            graphics.drawImage(this.selectedItem.icon, 73, 14, 3);
        }
        BaseScreen.drawSoftKeys(graphics, (Image) null, backButton);
    }

    private void updateSlotScreen()
    {
        if (BaseScreen.isPressed(524288))
        {
            this.hero.money += 16;
            this.nextState = 3;
            this.slotImage = null;
            this.slotImage = null;
            backButton = null;
            this.countDigitImage = null;
            this.selectedItem2 = null;
            this.selectedItem = null;
            this.selectButtonImage = null;
            this.craftInputs = null;
            okButton = null;
            System.gc();
        }
        else
        {
            if (BaseScreen.isPressed(2))
            {
                // Key mask 2 flips focus between the grid and the sockets. Entering the sockets
                // starts on OK.
                if (this.detailMode = !this.detailMode)
                {
                    this.craftCursor = this.socketCount;
                }
            }
            if (this.detailMode)
            {
                // The cursor cycles over socketCount + 1 positions (the sockets plus OK), wrapping
                // at both ends.
                if (BaseScreen.isPressed(2048))
                {
                    --this.craftCursor;
                    if (this.craftCursor < 0)
                    {
                        this.craftCursor = this.socketCount;
                        return;
                    }
                    return;
                }
                else
                {
                    if (BaseScreen.isPressed(4096))
                    {
                        ++this.craftCursor;
                        if (this.craftCursor > this.socketCount)
                        {
                            this.craftCursor = 0;
                        }
                        return;
                    }
                    if (BaseScreen.isPressed(0x8000) || BaseScreen.isPressed(262144))
                    {
                        // OK commits every socket not yet marked -1. Each commit calls setHole,
                        // takes one from hero.potions and marks the entry -1 so it can no longer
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
                                        message = this.selectedItem.setHole(this.craftInputs[i].type, i);
                                        final Hero hero = this.hero;
                                        --hero.potions[this.craftInputs[i].type];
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
                            // The tutorial advances from 7 to 8 only when the message is still the
                            // initial success literal.
                            if (Tutorial.progress[0] == 7 && message.equals("\u6210\u529f!"))
                            {
                                Tutorial.progress[0] = 8;
                            }
                            return;
                        }
                        // Entries with count -1 are committed holes and cannot be taken out.
                        // Pending ones go back to the grid.
                        if (this.craftInputs[this.craftCursor] != null)
                        {
                            if (this.craftInputs[this.craftCursor].count == -1)
                            {
                                this.showDialog("\u65e0\u6cd5\u53d6\u4e0b", 1);
                                return;
                            }
                            final int slot;
                            // hero.potions is only reduced on OK, so returning a pending gem just
                            // restores the grid view.
                            if ((slot = findSlot(this.items, this.craftInputs[this.craftCursor])) != -1)
                            {
                                if (this.items[slot] != null)
                                {
                                    ++this.items[slot].count;
                                }
                                else
                                {
                                    this.items[slot] = new Daemon(this.craftInputs[this.craftCursor].type, 1, true);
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
                if (BaseScreen.isPressed(2048))
                {
                    if (this.cursor - 5 >= 0)
                    {
                        this.cursor -= 5;
                    }
                }
                else if (BaseScreen.isPressed(4096))
                {
                    if (this.cursor + 5 < this.itemCount)
                    {
                        this.cursor += 5;
                    }
                }
                else if (BaseScreen.isPressed(16384))
                {
                    if (this.cursor + 1 < this.itemCount)
                    {
                        ++this.cursor;
                    }
                }
                else if (BaseScreen.isPressed(8192))
                {
                    if (this.cursor - 1 >= 0)
                    {
                        --this.cursor;
                    }
                }
                else if (BaseScreen.isPressed(0x8000) || BaseScreen.isPressed(262144))
                {
                    // Category 1 items fill the first free socket; category 3 items become the
                    // target equipment.
                    if (this.selectedItem2 != null && this.selectedItem2.category == 1 && this.craftInputs != null)
                    {
                        // first free socket, or the array length when all are taken
                        int n2;
                        for (n2 = 0; n2 < this.craftInputs.length && this.craftInputs[n2] != null; ++n2)
                        {
                        }
                        if (n2 != this.craftInputs.length)
                        {
                            // selectedItem2 is items[cursor] (set at the end of the previous
                            // update), so the count checked below is the stack just decremented.
                            // The stack's cell is emptied at 0.
                            this.craftInputs[n2] = new Daemon(this.selectedItem2.type, 1, true);
                            final Item selectedItem = this.selectedItem2;
                            --selectedItem.count;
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
                    else if (this.selectedItem2 != null && this.selectedItem2.category == 3)
                    {
                        // Before switching targets, pending gems (count > 0) return to the grid.
                        // Committed entries (-1) belong to the old item and are just dropped.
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
                                            this.items[slot2] = new Daemon(this.craftInputs[k].type, 1, true);
                                        }
                                    }
                                    this.craftInputs[k] = null;
                                }
                            }
                        }
                        // Category 3 items are cast to ClothEquipment; any other class here throws
                        // ClassCastException.
                        this.selectedItem = (ClothEquipment)this.selectedItem2;
                        if (this.selectedItem.holes != null)
                        {
                            this.socketCount = this.selectedItem.holes.length;
                            this.craftInputs = new Item[this.socketCount];
                            for (int l = 0; l < this.socketCount; ++l)
                            {
                                // A hole value of -1 means empty. Filled holes become committed
                                // entries with count -1.
                                if (this.selectedItem.holes[l] != -1)
                                {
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

    public final void enterDeathScreen()
    {
        if (music != null)
        {
            music.stop();
        }
        this.deadImage = loadImage("/hero/dead.png");
        this.inputHint = null;
        this.nextState = 17;
    }

    /**
     * counter2 steps the animation: each step widens the clip to reveal more of deadImage. From
     * step 2 on, the revive menu is drawn as well.
     */
    private void drawReviveScreen(final Graphics graphics)
    {
        // Gray level 0 is black, so the whole screen is cleared to black first.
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
        // Arrow y = 160 - 15*(3 - costIndex): costIndex 0 gives 115 and 1 gives 130, matching the
        // two option lines.
        graphics.drawImage(this.arrowImage, 7, 160 - 15 * (3 - this.costIndex), 0);
        graphics.drawString("\u786e\u5b9a", 10, 145, 0);
        graphics.drawString("\u8fd4\u56de", 128 - BaseScreen.font.stringWidth("\u8fd4\u56de") - 10, 145, 0);
    }

    private void updateReviveScreen()
    {
        // The post-increment makes counter2 advance once every three calls. Input is read only
        // once counter2 passes 4, about 15 calls in.
        if (this.frameCounter++ >= 2)
        {
            ++this.counter2;
            this.frameCounter = 0;
        }
        if (this.counter2 > 4)
        {
            if (BaseScreen.isPressed(2048))
            {
                this.costIndex = 0;
            }
            else if (BaseScreen.isPressed(4096))
            {
                this.costIndex = 1;
            }
            else if (BaseScreen.isPressed(524288))
            {
                this.clearMonsters();
                this.setBusy(false);
                this.deadImage = null;
                this.counter2 = 0;
                this.frameCounter = 0;
                System.gc();
            }
            else if (BaseScreen.isPressed(262144) || BaseScreen.isPressed(0x8000))
            {
                // costIndex 0 sends code 20 and 1 sends 21. The same code becomes pendingState.
                this.replyCode = ((this.costIndex == 0) ? 20 : 21);
                this.pendingState = this.replyCode;
                // The submit runs on its own thread so the update loop keeps running. Offline mode
                // counts as success. threadState is set to 3 only after resultMessage and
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
                        if (BaseScreen.offline)
                        {
                            b = true;
                        }
                        else
                        {
                            b = GameMIDlet.instance.spriteSheet.submitResult(this.owner.replyCode, true);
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
                        this.owner.threadState = 3;
                    }
                }.start();
            }
        }
    }

    public final void showPopup(final java.lang.String inputHint)
    {
        this.inputHint = inputHint;
        this.hintTimer = 0;
    }

    private void drawPopup(final Graphics graphics)
    {
        // The hint is shown only while both the text and a visible actor exist; otherwise the
        // actor reference is dropped.
        if (this.inputHint != null && this.actor != null && this.actor.visibleTimer > 0)
        {
            final int n = hero.headY - 20;
            drawOutlinedText(graphics, this.inputHint, 64, n, 65);
            // The star is placed at the actor's top-right corner, converted from world to screen
            // coordinates by the camera offsets.
            graphics.drawImage(this.starImage, this.actor.posX + this.actor.width - Camera.offsetX, this.actor.posY - this.actor.height - Camera.offsetY, 0);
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

    private void updateToast()
    {
        // Post-increment keeps the toast up for 21 calls (confirmFlag 0 to 20) before it clears.
        if (this.titleText != null && this.confirmFlag++ >= 20)
        {
            this.confirmFlag = 0;
            this.titleText = null;
        }
    }

    /**
     * Black copies offset one pixel in four directions, then white on top, give an outline. The
     * anchor 65 used by callers is HCENTER|BASELINE.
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

    private void updatePopup()
    {
        // The hint lasts six calls (hintTimer 0 to 5) and clears its actor with it.
        if (this.inputHint != null && this.hintTimer++ >= 5)
        {
            this.inputHint = null;
            this.actor = null;
        }
        this.updateToast();
    }

    private void drawResultDialog(final Graphics graphics)
    {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0);
        graphics.fillRect(0, 100, 128, 60);
        drawFrame(graphics, 0, 100, 128, 60);
        graphics.setGrayScale(255);
        // errorFlag 0 shows the offer, 1 the failure, and anything else the in-progress text.
        // softKeyIndex 1 swaps which side each soft-key label sits on.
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
        // Flushes the frame itself instead of waiting for the normal paint path.
        BaseScreen.flushFrame();
    }
}
