import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pause menu screen: status (state 9), equipment (10), items (11), help (12), trade (20 and 21),
 * and saving, with a purchase dialog that can guard saving.
 */
public final class CraftScreen extends BaseScreen implements Runnable {
    public static Hero hero;
    private Image arrowImage = BaseScreen.loadImage("/0.png");
    private Image cornerImage;
    public String text;
    public String[] helpLines;
    public int saveNoticeTimer;
    public boolean smsDialogOpen;
    public boolean smsSucceeded;
    public boolean smsSending;
    public int smsStep = 0;
    public String[] smsLines;
    public int smsLineOffset;
    public int smsDialogY;
    public int smsDialogHeight;
    public int smsChoice;
    public Image statusBackground;
    public Image wordImage;
    public Image numberImage;
    public Image frameImage;
    public Image silverIcon;
    public DirectGraphics directGraphics;
    public Image slotImage;
    public Image slotCursorImage;
    public boolean equipFocus = true;
    public int equipIndex = 0;
    public int bagIndex = 0;
    public int bagCount;
    public int bagScrollRow;
    public int bagRows;
    // x/y pairs of the six equipment slots
    public int[] buttonRects = {5, 5, 25, 5, 45, 5, 5, 25, 25, 25, 45, 25};
    public ClothEquipment[] bagItems;
    public ClothEquipment selectedItem;
    public Image[] dialogButtons;
    public Image selectButtonImage;
    private String dialogText;
    private int dialogWidth;
    private int dialogHeight;
    private boolean dialogVisible = false;
    private int dialogChoice;
    public boolean confirmPending = false;
    public GameItem[] usableItems;
    public int listCount;
    public int potionType;
    public String price;
    public boolean throwMode = false;
    private GameItem tradeItem;
    public int selection;
    public int adjustedValue = -1;
    private int adjustStep = 0;
    private boolean adjusting = false;
    public int posX;
    public int posY;
    private boolean ready;
    private boolean busy = false;
    public boolean secondConfirmPending = false;

    public final void playMusic() {
        if (!BaseScreen.soundEnabled) {
            return;
        }
        if (super.music == null) {
            int track;
            // -1 means the zone has no track. The player is created once and reused afterwards.
            if ((track = musicTrackForZone()) != -1) {
                super.music = new MusicPlayer(track);
                super.music.play();
            }
            return;
        }
        super.music.play();
    }

    /**
     * Zone 0 uses track 2 when Actor.stats[0] is 46, otherwise 0. Zones 1 to 13 and 18 use 1.
     * Zones 14 to 31 other than 18 use 2. Every other zone returns -1.
     */
    private static int musicTrackForZone() {
        int track = -1;
        if (Camera.zone == 0) {
            if (Actor.stats[0] == 46) {
                track = 2;
            } else {
                track = 0;
            }
        } else if (Camera.zone > 0 && Camera.zone < 14 || Camera.zone == 18) {
            track = 1;
        } else if (Camera.zone > 13 && Camera.zone < 32) {
            track = 2;
        }
        return track;
    }

    /**
     * Music stops before the loading state begins. Resources load on a separate thread.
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
                // loaded becomes true whether or not loadResources threw.
                screen.loaded = true;
            }
        }.start();
    }

    private void clearSaveNotice() {
        if (super.saveDone) {
            super.saveNotice = false;
            super.saveDone = false;
            saveNoticeTimer = 0;
        }
    }

    private void updateMenu() {
        // After a finished save, the notice clears on the twelfth update, because the timer is
        // compared before it is incremented (0 through 10 pass, 11 clears).
        if (super.saveDone && saveNoticeTimer++ > 10) {
            saveNoticeTimer = 0;
            super.saveNotice = false;
            super.saveDone = false;
        }
        // The animation frame advances every third tick and cycles through 0 to 3.
        if (super.tick++ % 3 == 0) {
            super.frame++;
            if (super.frame == 4) {
                super.frame = 0;
            }
        }
        if (smsDialogOpen) {
            if (smsStep == 0) {
                if (BaseScreen.isKeyPressed(4096) || BaseScreen.isKeyPressed(2048)) {
                    smsChoice++;
                    smsChoice %= 2;
                    return;
                }
                if (BaseScreen.isKeyPressed(524288)) {
                    smsDialogOpen = false;
                    smsLines = null;
                    return;
                }
                if (BaseScreen.isKeyPressed(262144) || BaseScreen.isKeyPressed(32768)) {
                    smsStep = 1;
                    if (smsChoice == 0) {
                        smsLines = new String[]{"\u6b63\u5728\u53d1\u9001"};
                    } else {
                        smsLines = BaseScreen.wrapText("\u7cfb\u7edf\u5c06\u4e09\u6b21\u53d1\u9001\u77ed\u4fe1\uff0c\u8bf7\u8fde\u7eed\u786e\u8ba4\u5373\u53ef\u5f00\u542f\u65e0\u9650\u6b21\u4fdd\u5b58\u529f\u80fd\uff0c\u5c3d\u60c5\u63a2\u5bc6\u795e\u79d8\u739b\u96c5\u5e76\u83b71000\u6e38\u620f\u94f6\u5e01\u8d60\u9001!",
                                108);
                    }
                    // Sends the purchase messages in the background
                    new Thread() {
                        private final CraftScreen screen;

                        {
                            screen = CraftScreen.this;
                        }

                        public final synchronized void run() {
                            screen.smsSucceeded = false;
                            if (screen.smsChoice != 0) {
                                // Each success advances the persisted counter before the next
                                // message, so message codes run 11, 12, 13, and an interrupted run
                                // resumes at the next code instead of repeating one.
                                while (CraftScreen.hero.smsFlags[1] < 3 && screen.smsSending) {
                                    screen.smsSucceeded = GameMIDlet.instance.billing.sendSms(11 + CraftScreen.hero.smsFlags[1], true);
                                    if (!screen.smsSucceeded) {
                                        break;
                                    }
                                    CraftScreen.hero.smsFlags[1]++;
                                    GameMIDlet.instance.records.saveFlags();
                                }
                                // Three sent messages set smsFlags[0] to 1, which turns off the
                                // paid-save check in the save entry.
                                if (CraftScreen.hero.smsFlags[1] >= 3) {
                                    CraftScreen.hero.smsFlags[0] = 1;
                                }
                                GameMIDlet.instance.records.saveFlags();
                                // Cancelling between messages with fewer than three sent reports
                                // failure, even when the last send succeeded.
                                if (!screen.smsSending && CraftScreen.hero.smsFlags[1] < 3) {
                                    screen.smsSucceeded = false;
                                }
                            } else {
                                screen.smsSucceeded = GameMIDlet.instance.billing.sendSms(10, true);
                            }
                            // smsStep is set last so that updateMenu reads smsSucceeded only after
                            // the thread has finished.
                            screen.smsStep = 2;
                        }
                    }.start();
                    // The sending loop runs only while smsSending is true; clearing it in step 1
                    // stops it between messages.
                    smsSending = true;
                    return;
                }
            } else if (smsStep == 1) {
                // Only the three-message choice can be cancelled while sending.
                if (BaseScreen.isKeyPressed(524288) && smsChoice == 1) {
                    smsSending = false;
                    return;
                }
            } else if (smsStep == 2) {
                // On failure the dialog goes back to step 0 and restores the offer text without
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
                        if (smsChoice == 0) {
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
                        // Adds to the total that drawStatus splits by 1000, so 1000 adds exactly
                        // one to the first figure and leaves the remainder unchanged.
                        hero.status[9] += 1000;
                        return;
                    }
                }
            }
        } else {
            if (BaseScreen.isKeyPressed(2048)) {
                super.menuIndex--;
                clearSaveNotice();
            } else if (BaseScreen.isKeyPressed(4096)) {
                super.menuIndex++;
                clearSaveNotice();
            }
            // The menu has five entries, 0 to 4, and wraps at both ends.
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
                        openItemMenu();
                        return;
                    case 3:
                        helpLines = loadHelpLines();
                        super.okImage = BaseScreen.loadImage("/button/ok.png");
                        super.state = 12;
                        return;
                    case 4:
                        // While the finished-save notice is showing, this entry only dismisses it.
                        if (super.saveDone) {
                            super.saveNotice = false;
                            super.saveDone = false;
                            saveNoticeTimer = 0;
                            return;
                        }
                        if (!super.saveNotice) {
                            // Saving is paid for unless unlimited saving was bought
                            if (hero.smsFlags[0] != 1 && Actor.stats[6] >= 4) {
                                smsStep = 0;
                                smsLines = BaseScreen.wrapText("\u5b58\u8fdb\u5ea61\u5143/\u6b21|\u5f00\u542f\u65e0\u9650\u4fdd\u5b58\u529f\u80fd4.5\u5143\u5e76\u83b7\u8d601000\u6e38\u620f\u94f6\u5e01",
                                        88);
                                smsLineOffset = 0;
                                // Each wrapped line takes 15 px, plus 16 px of padding and the
                                // button height added below. For example, 3 lines and a 12 px
                                // button give 73 px and smsDialogY 87, so the dialog sits on the
                                // bottom of the 160 px screen.
                                smsDialogHeight = smsLines.length * 15 + 16;
                                smsDialogOpen = true;
                                slotImage = BaseScreen.loadImage("/cloth/rect.png");
                                selectButtonImage = BaseScreen.loadImage("/button/selectButton.png");
                                super.okImage = BaseScreen.loadImage("/button/ok.png");
                                super.backImage = BaseScreen.loadImage("/button/back.png");
                                smsDialogHeight += super.okImage.getHeight();
                                // The dialog opens with the second choice selected.
                                smsChoice = 1;
                                smsDialogY = 160 - smsDialogHeight;
                                return;
                            }
                            // The notice is drawn before saveGame blocks, so it shows while the
                            // save runs.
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
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            if (BaseScreen.isKeyPressed(262144)) {
                super.menuIndex = 0;
                // The game resumes and the state switches before the menu resources are released.
                resumeGame();
                changeState(3);
                releaseMenu();
                if (super.saveDone) {
                    super.saveNotice = false;
                    super.saveDone = false;
                    return;
                }
            } else if (BaseScreen.isKeyPressed(524288)) {
                releaseMenu();
                quitToTitle(true);
                if (super.saveDone) {
                    super.saveNotice = false;
                    super.saveDone = false;
                }
            }
        }
    }

    private void openStatus() {
        super.okImage = BaseScreen.loadImage("/button/ok.png");
        wordImage = BaseScreen.loadImage("/hero/word.png");
        numberImage = BaseScreen.loadImage("/hero/num.png");
        frameImage = BaseScreen.loadImage("/special/gold.png");
        silverIcon = BaseScreen.loadImage("/special/silver.png");
        changeState(9);
    }

    private void drawStatus(Graphics graphics) {
        BaseScreen.fillBackground(graphics, 16777215);
        drawFrame(graphics, 0, 0, 128, 160);
        graphics.setColor(0);
        graphics.drawString("\u72b6\u6001", 64, 8, 17);
        drawWord(graphics, 12, 20, 11);
        drawNumber(graphics, 37, 20, hero.status[0]);
        drawWord(graphics, 12, 32, 13);
        drawWord(graphics, 31, 32, 12);
        drawNumber(graphics, 56, 32, hero.status[8]);
        drawWord(graphics, 12, 44, 14);
        drawWord(graphics, 31, 44, 12);
        drawNumber(graphics, 56, 44, Hero.expForLevel(hero.status[0] + 1));
        drawWord(graphics, 12, 55, 8);
        // drawNumber returns its digit count and each glyph is 5 px wide. For example, 120 gives 3
        // digits, so slashX = 37 + 15 + 2 = 54.
        int slashX = 37 + drawNumber(graphics, 37, 55, hero.status[1]) * 5 + 2;
        // the glyph after the ten digits is the separator
        graphics.setClip(slashX, 57, 5, 5);
        graphics.drawImage(numberImage, slashX - 50, 57, 0);
        drawNumber(graphics, slashX + 10, 55, hero.status[10]);
        drawWord(graphics, 12, 65, 2);
        drawNumber(graphics, 37, 65, hero.status[3]);
        drawWord(graphics, 20, 77, 0);
        drawNumber(graphics, 45, 77, hero.status[5]);
        drawWord(graphics, 20, 89, 10);
        drawNumber(graphics, 45, 89, hero.status[7]);
        drawWord(graphics, 75, 65, 3);
        drawNumber(graphics, 100, 65, hero.status[4]);
        drawWord(graphics, 75, 77, 1);
        drawNumber(graphics, 100, 77, hero.status[6]);
        drawWord(graphics, 75, 89, 9);
        drawNumber(graphics, 100, 89, hero.status[2]);
        // For example, 2500 shows 2 and 500.
        int gold = hero.status[9] / 1000;
        int silver = hero.status[9] % 1000;
        graphics.drawImage(frameImage, 20, 100, 0);
        drawNumber(graphics, 40, 100, gold);
        graphics.drawImage(silverIcon, 75, 100, 0);
        drawNumber(graphics, 95, 100, silver);
        BaseScreen.drawSoftKey(graphics, super.okImage, "");
    }

    /**
     * numberImage is a strip of 5 px glyphs with digit d at x offset 5*d. The clip shows one glyph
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
            graphics.drawImage(numberImage, digitX - 5 * digit, top + 2, 0);
        }
        // The full-screen clip is restored so that later drawing is not cut to the last glyph.
        graphics.setClip(0, 0, 128, 160);
        return digits.length();
    }

    /**
     * wordImage stacks 21x9 labels vertically, and row selects one of them by shifting the image
     * up row*9 px.
     */
    private void drawWord(Graphics graphics, int x, int y, int row) {
        graphics.setClip(x, y, 21, 9);
        graphics.drawImage(wordImage, x, y - row * 9, 0);
        graphics.setClip(0, 0, 128, 160);
    }

    /**
     * Draws five nested rectangles inset by 0 to 4 px, then a 16x16 corner image at each corner.
     * The corner is mirrored with the DirectGraphics flip and rotate transforms: horizontal flip
     * top right, 180 degrees bottom right, vertical flip bottom left.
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

    private void releaseResources() {
        // Only this key leaves the status view. It returns to state 4 and drops the status images
        // so they can be collected.
        if (BaseScreen.isKeyPressed(262144)) {
            changeState(4);
            statusBackground = null;
            super.okImage = null;
            wordImage = null;
            numberImage = null;
            frameImage = null;
            silverIcon = null;
            System.gc();
        }
    }

    private void openEquipment() {
        slotImage = BaseScreen.loadImage("/cloth/rect.png");
        super.backImage = BaseScreen.loadImage("/button/back.png");
        wordImage = BaseScreen.loadImage("/hero/word.png");
        bagCount = hero.bag.size() + hero.extraItemCount();
        slotCursorImage = BaseScreen.loadImage("/hero/rectselect.png");
        numberImage = BaseScreen.loadImage("/hero/num.png");
        equipIndex = 0;
        bagIndex = 0;
        bagScrollRow = 0;
        // Rows are bagCount/5 rounded up, so 11 items give 3 rows.
        bagRows = bagCount % 5 == 0 ? bagCount / 5 : bagCount / 5 + 1;
        if (bagCount > 0) {
            bagItems = new ClothEquipment[bagCount];
            // Only the bag vector is copied. When extraItemCount adds entries, the cells past
            // bag.size() stay null, and the drawing code skips them.
            hero.bag.copyInto(bagItems);
        }
        equipFocus = true;
        super.state = 10;
    }

    private void drawEquipment(Graphics graphics) {
        BaseScreen.fillBackground(graphics, 16777215);
        drawFrame(graphics, 0, 0, 128, 160);
        drawFrame(graphics, 9, 75, 110, 68);
        BaseScreen.drawSoftKeys(graphics, super.softKeyImage, super.backImage);
        graphics.setClip(0, 0, 128, 160);
        graphics.drawImage(arrowImage, 64, 145, 17);
        for (int slot = 0; slot < 6; slot++) {
            graphics.drawImage(slotImage, buttonRects[slot << 1], buttonRects[(slot << 1) + 1], 0);
            if (hero.equipment[slot] != null && ((GameItem) hero.equipment[slot]).image != null) {
                graphics.drawImage(((GameItem) hero.equipment[slot]).image, buttonRects[slot << 1] + 9, buttonRects[(slot << 1) + 1] + 9, 3);
            }
        }
        graphics.setClip(0, 0, 128, 160);
        // bag grid: five per row, three rows visible
        int item = bagScrollRow * 5;
        int shown = 0;
        for (; shown < 15 && item < bagCount; item++, shown++) {
            // For example, item 7 with scroll row 0 is row 1, column 2, drawn at x 54 and y 99.
            int cellY = (item / 5 - bagScrollRow) * 20 + 69 + 10;
            int cellX = item % 5 * 20 + 14;
            graphics.drawImage(slotImage, cellX, cellY, 0);
            if (bagItems[item] != null && ((GameItem) bagItems[item]).image != null) {
                graphics.drawImage(((GameItem) bagItems[item]).image, cellX + 9, cellY + 9, 3);
            }
        }
        graphics.drawImage(slotImage, 95, 5, 0);
        if (selectedItem != null) {
            graphics.drawImage(((GameItem) selectedItem).image, 104, 14, 3);
            graphics.setColor(0, 0, 255);
            graphics.drawString(ClothEquipment.itemNames[selectedItem.type], 5, 45, 0);
        }
        if (equipFocus) {
            graphics.drawImage(slotCursorImage, buttonRects[equipIndex << 1], buttonRects[(equipIndex << 1) + 1], 0);
            return;
        }
        int cursorY = (bagIndex / 5 - bagScrollRow) * 20 + 69 + 10;
        int cursorX = bagIndex % 5 * 20 + 14;
        graphics.drawImage(slotCursorImage, cursorX + 1, cursorY + 1, 0);
    }

    private void updateEquipment() {
        if (BaseScreen.isKeyPressed(524288)) {
            // Leaving the equipment view clears the selection and drops its images.
            super.state = 4;
            selectedItem = null;
            super.state = 4;
            slotImage = null;
            super.backImage = null;
            wordImage = null;
            slotCursorImage = null;
            numberImage = null;
            bagItems = null;
            System.gc();
            return;
        }
        // The bag can take focus only when it holds at least one item, and bagIndex restarts at 0.
        if (BaseScreen.isKeyPressed(2)) {
            if (equipFocus && bagCount > 0) {
                equipFocus = false;
                bagIndex = 0;
            } else {
                equipFocus = true;
            }
        }
        if (equipFocus) {
            if (!BaseScreen.isKeyPressed(2048) && !BaseScreen.isKeyPressed(8192)) {
                if (!BaseScreen.isKeyPressed(4096) && !BaseScreen.isKeyPressed(16384)) {
                    if ((BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(262144)) && selectedItem != null) {
                        showDialog("\u53d6\u4e0b\u88c5\u5907\u5417?", 2);
                    }
                } else {
                    equipIndex++;
                    if (equipIndex > 5) {
                        equipIndex = 0;
                    }
                }
            } else {
                equipIndex--;
                if (equipIndex < 0) {
                    equipIndex = 5;
                }
            }
            // In equipment focus the selection is reread from the current slot on every update, so
            // the dialog acts on the slot under the cursor.
            selectedItem = hero.equipment[equipIndex];
            return;
        }
        if (BaseScreen.isKeyPressed(2048)) {
            if (bagIndex - 5 >= 0) {
                bagIndex -= 5;
            }
        } else if (BaseScreen.isKeyPressed(4096)) {
            if (bagIndex + 5 < bagCount) {
                bagIndex += 5;
            }
        } else if (BaseScreen.isKeyPressed(16384)) {
            if (bagIndex + 1 < bagCount) {
                bagIndex++;
            }
        } else if (BaseScreen.isKeyPressed(8192)) {
            if (bagIndex - 1 >= 0) {
                bagIndex--;
            }
        } else if ((BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(262144)) && selectedItem != null) {
            showDialog("\u662f\u5426\u88c5\u5907?", 2);
        }
        int row;
        // The view scrolls to keep the cursor on the second visible row. It is clamped at 0, and
        // pulled back to the last three rows only once the row passes 3. For example, bagIndex 12
        // gives scroll row 1.
        if ((row = bagIndex / 5 - 1) < 0) {
            row = 0;
        } else if (row > 3 && row + 3 > bagRows) {
            row = bagRows - 3;
        }
        bagScrollRow = row;
        // The selection follows the cursor and can be null for an empty cell.
        selectedItem = bagItems[bagIndex];
    }

    /**
     * buttons is 1 (OK) or 2 (OK and back). The width is the text width plus 20, but at least the
     * button row width, and the choice resets to OK.
     */
    public final void showDialog(String dialogText, int buttons) {
        this.dialogText = dialogText;
        dialogHeight = BaseScreen.font.getHeight() + 35;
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
            selectButtonImage = BaseScreen.loadImage("/button/selectButton.png");
        }
        int textWidth = BaseScreen.font.stringWidth(dialogText) + 20;
        dialogWidth = textWidth > minWidth ? textWidth : minWidth;
        dialogChoice = 0;
        dialogVisible = true;
    }

    private void drawDialog(Graphics graphics) {
        // Centred on the 128x160 screen, so a width of 114 gives left 7.
        int left = 128 - dialogWidth >> 1;
        int top = 160 - dialogHeight >> 1;
        graphics.setClip(left, top, dialogWidth, dialogHeight);
        drawFrame(graphics, left, top, dialogWidth, dialogHeight);
        graphics.setColor(16777215);
        graphics.fillRect(left + 4, top + 4, dialogWidth - 8, dialogHeight - 8);
        graphics.setColor(0);
        graphics.drawString(dialogText, 64, top + 8, 17);
        if (dialogButtons.length == 1) {
            graphics.drawImage(dialogButtons[0], 64, top + dialogHeight - 5, 33);
            return;
        }
        if (dialogButtons.length == 2) {
            graphics.drawImage(dialogButtons[0], 27, top + dialogHeight - 5 - 12, 0);
            graphics.drawImage(dialogButtons[1], 74, top + dialogHeight - 5 - 12, 0);
            if (dialogChoice == 0) {
                graphics.drawImage(selectButtonImage, 33, top + dialogHeight - 5 - 12, 0);
                return;
            }
            graphics.drawImage(selectButtonImage, 79, top + dialogHeight - 5 - 12, 0);
        }
    }

    private void updateDialog() {
        // Both keys wrap the choice, so with two buttons either key toggles it.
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
            // A pending adjustment is handled before any confirmation. Choice 1 applies
            // adjustStep.
            if (adjusting) {
                if (dialogChoice == 1) {
                    adjustedValue += adjustStep;
                }
                closeDialog();
                return;
            }
            // Each pending flag is cleared once, and its action runs only for choice 0.
            if (confirmPending) {
                closeDialog();
                confirmPending = false;
                if (dialogChoice == 0) {
                    onConfirm();
                }
                return;
            }
            if (secondConfirmPending) {
                closeDialog();
                secondConfirmPending = false;
                if (dialogChoice == 0) {
                    onSecondConfirm();
                }
                return;
            }
            // One-button dialogs and choice 1 only close the dialog.
            if (dialogButtons.length != 1 && dialogChoice == 0) {
                switch (super.state) {
                    case 10:
                        if (equipFocus) {
                            // take off the selected equipment
                            int space = hero.checkBagSpace((GameItem) selectedItem);
                            int freeSlot = findFreeSlot();
                            if (space != -1 && freeSlot != -1) {
                                bagItems[freeSlot] = selectedItem;
                                hero.removeEquipStats(selectedItem);
                                hero.bag.addElement(selectedItem);
                                selectedItem = null;
                                hero.equipment[equipIndex] = null;
                                closeDialog();
                                return;
                            }
                            // Calling showDialog on an open dialog replaces its text and buttons,
                            // and the dialog stays visible.
                            showDialog("\u80cc\u5305\u5df2\u6ca1\u6709\u7a7a\u95f4!", 1);
                            return;
                        }
                        // put on the selected item if the hero's level allows it
                        if (selectedItem.attributes[13] <= hero.status[0]) {
                            // The old stats are removed before the new ones are added. The
                            // previous item takes over the grid cell the new item came from, which
                            // may leave it null.
                            ClothEquipment previous = hero.equipment[selectedItem.slot];
                            hero.removeEquipStats(previous);
                            bagItems[bagIndex] = previous;
                            if (previous != null) {
                                hero.bag.addElement(previous);
                            }
                            hero.equipment[selectedItem.slot] = selectedItem;
                            hero.bag.removeElement(selectedItem);
                            hero.addEquipStats(selectedItem);
                            break;
                        }
                        showDialog("\u60a8\u7684\u7b49\u7ea7\u4e0d\u591f!", 1);
                        return;
                    case 11:
                        if (!throwMode) {
                            ItemEffect.apply(potionType);
                            hero.itemCounts[potionType]--;
                            usableItems[bagIndex].count--;
                        } else {
                            usableItems[bagIndex].throwAway();
                            System.out.println("Throws");
                            usableItems[bagIndex].count--;
                        }
                        // The entry leaves the list when its kind is 3 or its count drops below
                        // zero.
                        if (usableItems[bagIndex].kind == 3 || usableItems[bagIndex].count < 0) {
                            usableItems[bagIndex] = null;
                        }
                        closeDialog();
                        return;
                    case 20:
                        // price is parsed on every confirm, and Integer.parseInt throws
                        // NumberFormatException if it is not numeric.
                        if (hero.status[9] >= Integer.parseInt(price)) {
                            trade(true);
                            break;
                        }
                        showDialog("\u60a8\u7684\u91d1\u94b1\u4e0d\u591f!", 1);
                        return;
                    case 21:
                        if (tradeItem != null) {
                            trade(false);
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
}
