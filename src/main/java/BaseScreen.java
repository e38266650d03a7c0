/*
 * Runs the game canvas as a Runnable loop: each pass moves the keys pressed since the last pass
 * into frameKeys, updates either the list popup or the subclass frame, then repaints synchronously
 * and sleeps out the rest of an 80 ms frame. Key events from the UI thread set bits in keyState
 * and pressedKeys under keyLock, so isHeld reads keys that are down while isKeyPressed reads
 * presses that belong to one frame. The statics (screen, font, key state, the flags and lists) are
 * shared with the subclass and with other classes, and screen must be set before updateTitle,
 * prepareLoading or openHelp run. Screens change only through changeState. A popup filled by
 * openList or openScreen takes over input and drawing while showTitle is true.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas base of CraftScreen: the frame loop, the keys, the shared statics and the screens of its
 * own (logo 0, splash 1, title 2, pause menu 4, help 5, about 6, loading 8, the titled list popup).
 * run() updates through updateFrame() and paint() draws through paintScreen(), once per frame.
 */
public abstract class BaseScreen extends Canvas implements Runnable {
    /**
     * The single CraftScreen reached through statics; updateTitle, prepareLoading and openHelp
     * dereference it.
     */
    public static CraftScreen screen;
    public static Vector actors = new Vector();
    /**
     * wrapText measures with this font and paint selects it, so wrapped widths match the drawn
     * text.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Bits of the keys held down. A press is also latched for the next frame, which is what
     * isKeyPressed reads.
     */
    public static int keyState;
    /**
     * Counts loop passes, including passes whose update threw.
     */
    public static long frameCount;
    /**
     * 1 draws the soft-key labels and images on swapped sides.
     */
    public static int softKeyIndex;
    public static boolean soundEnabled;
    /**
     * The one debug and payment-bypass switch. It stays false.
     */
    public static boolean debugMode = false;
    public static boolean hardMode = false;
    public static String[] inlayList;
    public static String[] recipeList;
    /**
     * Presses gathered from key events between frames; run moves them into frameKeys and clears
     * this under keyLock.
     */
    private static int pressedKeys;
    /**
     * The presses owned by the current frame, read by isKeyPressed and by the splash and page
     * screens.
     */
    private static int frameKeys;
    private static final Object keyLock = new Object();
    private static Random rand = new Random();
    // game actions of the digits 2, 4, 5, 6 and 8
    private static final int[] digitActions = {0, 0, 2048, 0, 8192, 32768, 16384, 0, 4096, 0};
    private static final String[] titleItems = {"新游戏", "继续游戏", "声音", "帮助", "关于", "退出"};
    private static final String[] gameMenuItems = {"状态", "装备", "物品", "任务", "保存"};

    public int screenState;
    public int subState;
    public boolean loaded;
    /**
     * True from startLoading until startGame has placed the hero and the map; state 8 waits for
     * it.
     */
    public boolean loading;
    public int loadStep;
    public boolean keepState;
    public boolean newGame;
    public Object pendingMessage;
    public boolean saveDone;
    public boolean saveNotice;
    public int menuIndex;
    public int tick;
    public int frame;
    public int menuState;
    public String[] storyLines;
    /**
     * 200 starts the overlay below the 160-pixel screen; openHelp resets it to the same value.
     */
    public int scrollY = 200;
    public int scrollEndY;
    public boolean showTitle;
    public String title;
    public Image okImage;
    public Image backImage;
    public Image splashImage;
    public MusicPlayer music;
    public PathFinder pathFinder;
    private Image logoImage;
    private String[] listLines;
    private int listTop;
    /**
     * Cleared only by the exit item; the loop then ends after the frame in progress.
     */
    private boolean running = true;

    public abstract void paintScreen(Graphics graphics);

    public abstract void updateFrame();

    public abstract void startGame();

    public void initScreen() {
        logoImage = loadImage("/logo.png");
        splashImage = loadImage("/splash.png");
        // Wrapped to 110 pixels, the width openList uses, so the lines fit the popup whose text
        // starts at x 9.
        inlayList = wrapText("2\u5b54\u7269\u54c1\u9576\u5d4c\u5b9d\u77f3\uff1a|1\u53f7+4\u53f7 |\u653b\u51fb\u52a02 \u9632\u5fa1\u52a02\uff0c|\u654f\u6377\u52a01  \u9700\u8981\u7b49\u7ea76||2\u53f7+5\u53f7 |\u653b\u51fb\u529b\u52a03 \u654f\u6377\u52a01 \uff1b |\u9700\u8981\u7b49\u7ea710||3\u53f7+7\u53f7 |\u52a05\u9632\u5fa1 \u52a020\u8840\u91cf\u4e0a\u9650|\u52a01\u529b\u91cf\uff1b \u9700\u8981\u7b49\u7ea715||10\u53f7\uff0b11\u53f7|\u653b\u51fb\uff0b5 \u529b\u91cf\uff0b2|\u654f\u6377\uff0b1\uff1b\u9700\u8981\u7b49\u7ea720||5\u53f7\uff0b9\u53f7 |\u654f\u6377\u52a05\uff0c\u9632\u5fa1\u529b\uff0b5|\u9700\u8981\u7b49\u7ea79 ||7\u53f7\uff0b12\u53f7|\u8840\u91cf\u4e0a\u9650\u52a050 |\u9700\u8981\u7b49\u7ea715||15\u53f7\uff0b19\u53f7|\u52a050\u4f53\u529b\u4e0a\u9650|\u52a05\u529b\u91cf \u52a05\u654f\u6377\uff1b|\u9700\u8981\u7b49\u7ea730||16\u53f7\uff0b19\u53f7|\u654f\u6377\uff0b7 \u9632\u5fa1\u529b\uff0b3\uff0c|\u5438\u88405\uff05|\u9700\u8981\u7b49\u7ea730||3\u5b54\u7269\u54c1\u9576\u5d4c\u5b9d\u77f3\uff1a|1\u53f7\uff0b3\u53f7\uff0b5\u53f7|\u9632\u5fa1\uff0b5\uff0c\u653b\u51fb\u529b\uff0b3|\u9700\u8981\u7b49\u7ea76 ||2\u53f7\uff0b4\u53f7\uff0b5\u53f7|\u653b\u51fb\u529b\uff0b3 |\u529b\u91cf\uff0b1\uff0c\u654f\u6377\uff0b2    |\u9700\u8981\u7b49\u7ea77 ||7\u53f7\uff0b8\u53f7\uff0b13\u53f7|\u8840\u91cf\u4e0a\u9650\u52a060|\u9632\u5fa1\u52a010         |\u9700\u8981\u7b49\u7ea715||14\u53f7\uff0b17\u53f7\uff0b20\u53f7|\u529b\u91cf\uff0b10 \u654f\u6377\uff0b10\uff0c|\u6c38\u4e0d\u78e8\u635f |\u5408\u6210\u51e0\u7387\u63d0\u9ad815\uff05|\u9700\u8981\u7b49\u7ea725||18\u53f7\uff0b19\u53f7\uff0b20\u53f7|\u529b\u91cf+20\uff0c\u5438\u88403\uff05|\u6c38\u4e0d\u78e8\u635f |\u9700\u8981\u7b49\u7ea730||19\u53f7\uff0b19\u53f7\uff0b20\u53f7|\u654f\u6377\uff0b20 |\u8840\u91cf\u4e0a\u9650\uff0b150|\u6c38\u4e0d\u78e8\u635f   |\u9700\u8981\u7b49\u7ea740||4\u5b54\u7269\u54c1\u9576\u5d4c\u5b9d\u77f3\uff1a|1\u53f7\uff0b2\u53f7\uff0b3\u53f7\uff0b3\u53f7|\u653b\u51fb\uff0b5\uff0c\u9632\u5fa1\uff0b5|\u654f\u6377\uff0b2 |\u7b49\u7ea7\u9700\u898110||1\u53f7\uff0b2\u53f7\uff0b3\u53f7\uff0b4\u53f7|\u653b\u51fb\u529b\uff0b15|\u654f\u6377\uff0b1 |\u9700\u8981\u7b49\u7ea710||3\u53f7\uff0b4\u53f7\uff0b6\u53f7\uff0b7\u53f7|\u9632\u5fa1\u52a020\uff1b\u529b\u91cf\u52a05|\u9700\u8981\u7b49\u7ea715||5\u53f7\uff0b9\u53f7\uff0b11\u53f7\uff0b13\u53f7|\u52a00\u4f53\u529b\u4e0a\u9650|\u52a05\u654f\u6377 |\u7b49\u7ea7\u8981\u6c4220||12\u53f7\uff0b16\u53f7\uff0b16\u53f7\uff0b17\u53f7|\u52a0100\u8840\u91cf\u4e0a\u9650|\u52a010\u529b\u91cf,\u52a010\u654f\u6377  |\u7b49\u7ea7\u8981\u6c4240", 110);
        recipeList = wrapText("\u6263\u4e09\u7d20|\u914d\u6599\uff1a|\u767d\u841d\u535c\u3001\u82b1\u53f6\u8349\u548c\u73ab\u7470\u82b1|\u6548\u679c\uff1a\u8840\uff0b20||\u6284\u767d\u83dc|\u914d\u6599\uff1a|\u5927\u767d\u83dc5\uff0c\u5c0f\u767d\u83dc1|\u6548\u679c\uff1a\u8840\uff0b70||\u91ce\u4e09\u9999|\u914d\u6599\uff1a|\u91ce\u5c71\u83c7 \u751c\u5fc3\u83dc \u82b1\u5fc3\u841d\u535c|\u6548\u679c\uff1a|\u4f53\u529b\uff0b50 \u8840\uff0b50||\u51c9\u62cc\u841d\u535c|\u914d\u6599\uff1a|\u5c0f\u841d\u535c\uff0c\u94f6\u53f6\u83491|\u6548\u679c\uff1a\u4f53\u529b\uff0b30||\u7206\u7092\u5377\u5fc3\u83dc:|\u914d\u6599\uff1a\u5377\u5fc3\u83dc2|\u8840\uff0b50||\u5c0f\u9e21\u987f\u8611\u83c7:|\u914d\u6599|\u9e21\u80895\uff0c\u9999\u83c73|\u6548\u679c\uff1a\u8840\uff0b50\uff0c\u4f53\u529b\u52a030||\u7ea2\u70e7\u8089|\u914d\u6599\uff1a|\u9ad8\u7ea7\u732a\u80893\uff0c\u5927\u767d\u83dc\uff0c\u5c0f\u767d\u83dc|\u6548\u679c\uff1a\u8840\uff0b100||\u7f8e\u5473\u732a\u6392|\u914d\u6599\uff1a\u6781\u54c1\u732a\u8089\uff0c\u5589\u5934\u83c72|\u6548\u679c\uff1a|\u8840\uff0b50\uff0c\u4f53\u529b\u52a030||\u6ecb\u8865\u86c7\u8089|\u9ad8\u7ea7\u86c7\u80892\uff0c\u91d1\u53f6\u83492|\u8840\uff0b60\uff0c\u4f53\u529b\uff0b30||\u86c7\u7fb9|\u914d\u6599\uff1a|\u6781\u54c1\u86c7\u80891\uff0c\u73ab\u7470\u82b13|\u4f53\u529b\u52a0100||\u8611\u83c7\u7096\u8089|\u914d\u6599\uff1a|\u6781\u54c1\u732a\u80893\uff0c\u9999\u83c72|\u6548\u679c\uff1a|\u8840\u91cf\uff0b70 \u4f53\u529b\u52a060||\u6392\u9aa8\u7389\u7c73|\u914d\u6599\uff1a|\u6781\u54c1\u732a\u80895\uff0c|\u5589\u5934\u83c7\uff0c\u739b\u96c5\u7389\u7c733|\u8840\u52a0100\uff0c\u4f53\u529b\u52a0100||\u83ca\u82b1\u8336|\u914d\u6599\uff1a\u83ca\u82b110|\u6548\u679c\uff1a\u4f53\u529b\u52a080||\u9c9c\u82b1\u8336|\u914d\u6599\uff1a|\u91d1\u83ca\u82b15\uff0c\u73ab\u7470\u82b15|\u6548\u679c\uff1a\u4f53\u529b\u52a0100||\u7389\u7c73\u8336|\u914d\u6599\uff1a|\u751c\u7389\u7c733 \u73ab\u7470\u82b110\uff0c\u94f6\u83ca\u82b11|\u6548\u679c\uff1a\u4f53\u529b\u52a0150|", 110);
    }

    /**
     * About 80 ms per frame. The keys pressed since the last frame are handed to this frame only.
     */
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // The snapshot and clear happen together under the lock, so a press arriving during
            // the update goes into pressedKeys and is seen next frame.
            synchronized (keyLock) {
                frameKeys = pressedKeys;
                pressedKeys = 0;
            }
            try {
                // While the popup is open the subclass update is not called, so game logic pauses.
                if (showTitle) {
                    updateList();
                } else {
                    updateFrame();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            frameCount++;
            repaint();
            // serviceRepaints waits for paint to finish, so drawing never overlaps the next
            // update.
            serviceRepaints();
            // Example: if update and paint take 30 ms the thread sleeps 50; a frame over 80 ms
            // gets no sleep and simply runs long.
            long rest = 80 - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    protected void paint(Graphics graphics) {
        graphics.setFont(font);
        // Clears to black each frame before the subclass draws.
        fillBackground(graphics, 0);
        paintScreen(graphics);
        // The popup is drawn last, over whatever the screen drew.
        if (showTitle) {
            paintList(graphics);
        }
    }

    protected void keyPressed(int keyCode) {
        int bits = keyBits(keyCode);
        synchronized (keyLock) {
            keyState |= bits;
            // Latching the press means a key pressed and released within one frame still registers
            // once.
            pressedKeys |= bits;
        }
    }

    protected void keyReleased(int keyCode) {
        int bits = keyBits(keyCode);
        synchronized (keyLock) {
            // Only the held bits are cleared; a press already latched still reaches the next
            // frame.
            keyState &= ~bits;
        }
    }

    /**
     * Digit N is 1 << (N + 1), and 2, 4, 5, 6, 8 also give their direction or fire. UP 2048, DOWN
     * 4096, LEFT 8192, RIGHT 16384, FIRE 32768, # 131072, left soft key 262144, right soft key
     * 524288.
     */
    private int keyBits(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            // Shift binds tighter than |. Example: '5' (code 53) gives 1 << 6 = 64 plus
            // digitActions[5] 32768, so 32832 counts as both digit 5 and FIRE; '0' gives 2 and '9'
            // gives 1024.
            return 1 << keyCode - 47 | digitActions[keyCode - 48];
        }
        // Raw codes for # and the soft keys are tested before getGameAction, so a device mapping
        // of those codes to a game action cannot turn them into directions.
        switch (keyCode) {
            case 35:
                return 131072;
            case -6:
                return 262144;
            case -7:
                return 524288;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 2048;
            case DOWN:
                return 4096;
            case LEFT:
                return 8192;
            case RIGHT:
                return 16384;
            case FIRE:
                return 32768;
        }
        // Unmapped keys give 0 and are ignored.
        return 0;
    }

    public static boolean isKeyPressed(int mask) {
        // True only in the frame right after the press was latched.
        return (frameKeys & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (keyState & mask) != 0;
    }

    /**
     * Returns null when the image cannot be read.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("loadImage ").append(path).append(": ").append(ex).toString());
            return null;
        }
    }

    /**
     * Both ends are included.
     */
    public static int randomInt(int lo, int hi) {
        // Random.nextInt(n) needs n above 0, so hi must be at least lo. Example: randomInt(3, 5)
        // calls nextInt(3), giving 0 to 2, so 3 to 5.
        return lo + rand.nextInt(hi - lo + 1);
    }

    /**
     * Breaks the text into lines no wider than width pixels, at any character. '|' forces a break,
     * so "||" leaves an empty line.
     */
    public static String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The bar itself is dropped from the output and the width count restarts.
            if (c == '|') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int charWidth = font.charWidth(c);
            // The i > start guard puts a character wider than the limit on its own line instead of
            // emitting an empty line. Example: at width 110 with 12-pixel characters, nine fit
            // (108) and the tenth starts a new line.
            if (lineWidth + charWidth > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += charWidth;
        }
        // The remainder is always added, so text ending in '|' yields a final empty line.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Sorts a[lo..hi] by item id, so the recipe key does not depend on the slot order.
     */
    public static void sort(int lo, int hi, Item[] a) {
        // Insertion sort with hi inclusive; a range of one item or less is left unchanged.
        for (int i = lo + 1; i <= hi; i++) {
            Item item = a[i];
            int j = i - 1;
            // The strict > keeps items with equal ids in their original order.
            for (; j >= lo && a[j].itemId > item.itemId; j--) {
                a[j + 1] = a[j];
            }
            a[j + 1] = item;
        }
    }

    /**
     * The left image goes bottom left and the right one bottom right; either may be null.
     */
    public static void drawSoftKeys(Graphics graphics, Image left, Image right) {
        // Resets the clip, since earlier drawing may have narrowed it.
        graphics.setClip(0, 0, 128, 160);
        if (left != null) {
            // 5 and 123 are 5 pixels in from each side of the 128-pixel width, and 155 is 5 above
            // the bottom.
            graphics.drawImage(left, softKeyIndex == 1 ? 123 : 5, 155, (softKeyIndex == 1 ? Graphics.RIGHT : Graphics.LEFT) | Graphics.BOTTOM);
        }
        if (right != null) {
            graphics.drawImage(right, softKeyIndex == 1 ? 5 : 123, 155, (softKeyIndex == 1 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM);
        }
    }

    public static void drawSoftKey(Graphics graphics, Image left, String right) {
        drawSoftKeys(graphics, left, null);
        // The text goes on the right (left is false), or on the left when softKeyIndex is 1.
        drawLabel(graphics, right, false);
    }

    /**
     * Soft-key text, kept clear of the 16-pixel frame corners.
     */
    private static void drawLabel(Graphics graphics, String text, boolean left) {
        if (softKeyIndex == 1) {
            left = !left;
        }
        graphics.setClip(0, 0, 128, 160);
        // 20 and 108 keep the text 20 pixels in from either side, and 151 is 9 above the bottom.
        graphics.drawString(text, left ? 20 : 108, 151, (left ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM);
    }

    public static void fillBackground(Graphics graphics, int rgb) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(rgb);
        graphics.fillRect(0, 0, 128, 160);
    }

    /**
     * The frame loop repaints every frame, so nothing is left to flush.
     */
    public static void flushFrame() {
    }

    /**
     * First step of the loading thread: the screen counts as not loaded until the thread ends.
     */
    public static void prepareLoading() {
        // loadStep 0 also empties the progress bar drawn by drawLoadBar.
        screen.loaded = false;
        screen.loadStep = 0;
        System.gc();
    }

    public static void showError(BaseScreen s, String message) {
        // The alert is shown and the display returns to s when it is dismissed.
        Display.getDisplay(GameMIDlet.instance).setCurrent(new Alert("Error", message, null, AlertType.ERROR), s);
    }

    /**
     * Starts the scrolling overlay from the bottom. The held keys are cleared, or the key that
     * opened it would close it at once. scrollEndY lets about 14 lines pass.
     */
    public static void openHelp() {
        keyState = 0;
        screen.scrollY = 200;
        screen.scrollEndY = -700;
    }

    public void loadResources() {
        startGame();
    }

    public void changeState(int state) {
        // Only the state changes; callers reset tick or menuIndex themselves.
        screenState = state;
    }

    public void openMenu() {
        menuIndex = 0;
        changeState(4);
    }

    public void resumeGame() {
        // Clears held keys and this frame's presses so the key that closed a menu does nothing in
        // play; presses still in pressedKeys arrive next frame.
        keyState = 0;
        frameKeys = 0;
    }

    public void releaseMenu() {
        okImage = null;
        backImage = null;
        // The images are dropped first so gc can reclaim them.
        System.gc();
    }

    public void quitToTitle(boolean stopMusic) {
        if (stopMusic && music != null) {
            music.stop();
        }
        menuIndex = 0;
        changeState(2);
    }

    public void exitScreen(boolean resume) {
        changeState(3);
        if (resume) {
            resumeGame();
        }
    }

    public void openList(String text) {
        // Wrapped at 110 pixels to fit the popup; title and showTitle are left for the caller to
        // set.
        openScreen(wrapText(text, 110));
    }

    public void openScreen(String[] lines) {
        listLines = lines;
        listTop = 0;
    }

    /**
     * The popup shows eight lines at a time; up and down scroll, and OK, fire or back close it.
     */
    private void updateList() {
        // One step per press, and only one of up, down or close is handled per frame, in that
        // order.
        if (isKeyPressed(2048)) {
            if (listTop > 0) {
                listTop--;
            }
        } else if (isKeyPressed(4096)) {
            // Stops once the last eight lines are visible; with 10 lines listTop stops at 2.
            if (listTop + 8 < listLines.length) {
                listTop++;
            }
        } else if (isKeyPressed(524288) || isKeyPressed(262144) || isKeyPressed(32768)) {
            showTitle = false;
            // The lines are released once the popup closes.
            listLines = null;
        }
    }

    private void paintList(Graphics graphics) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(4, 4, 120, 152);
        graphics.setColor(0);
        graphics.drawRect(4, 4, 119, 151);
        graphics.setColor(0x0000FF);
        graphics.drawString(title, 64, 8, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(0);
        // Eight rows 15 pixels apart from y 26; the last sits at 131, above the label at 151.
        for (int i = 0; i < 8 && listTop + i < listLines.length; i++) {
            graphics.drawString(listLines[listTop + i], 9, 26 + i * 15, 0);
        }
        drawLabel(graphics, "返回", false);
    }

    public void paintLogo(Graphics graphics) {
        fillBackground(graphics, 0xFFFFFF);
        if (logoImage != null) {
            graphics.drawImage(logoImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void updateLogo() {
        // Pre-increment means the logo lasts 21 frames, about 1.7 seconds at 80 ms.
        if (++tick > 20) {
            tick = 0;
            changeState(1);
            // The logo is dropped once shown; paintLogo tolerates the null.
            logoImage = null;
        }
    }

    /**
     * CraftScreen draws the splash; it ends after about 2.5 seconds or on any key.
     */
    public void updateSplash() {
        if (++tick > 30 || frameKeys != 0) {
            tick = 0;
            changeState(2);
            // The splash image is released once the title screen starts.
            splashImage = null;
        }
    }

    public void paintTitle(Graphics graphics) {
        fillBackground(graphics, 0);
        for (int i = 0; i < titleItems.length; i++) {
            graphics.setColor(i == menuIndex ? 0xFFEA06 : 0xFFFFFF);
            graphics.drawString(i == 2 ? (soundEnabled ? "声音:开" : "声音:关") : titleItems[i], 64, 30 + i * 18, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setColor(0xFFFFFF);
        drawLabel(graphics, "确定", true);
    }

    /**
     * New game and continue both load through startLoading; newGame tells startGame which one.
     */
    public void updateTitle() {
        if (isKeyPressed(2048)) {
            // Wraps: up from the first item goes to the last, down from the last to the first.
            if (--menuIndex < 0) {
                menuIndex = titleItems.length - 1;
            }
        } else if (isKeyPressed(4096)) {
            if (++menuIndex >= titleItems.length) {
                menuIndex = 0;
            }
        } else if (isKeyPressed(32768) || isKeyPressed(262144)) {
            switch (menuIndex) {
                case 0:
                case 1:
                    // Item 0 starts a new game and item 1 continues; keepState false tells the
                    // load not to keep the in-memory hero.
                    newGame = menuIndex == 0;
                    keepState = false;
                    screen.startLoading();
                    break;
                case 2:
                    soundEnabled = !soundEnabled;
                    // The sound choice is stored through the records object as well as the static
                    // flag.
                    GameMIDlet.instance.records.setSound(soundEnabled);
                    break;
                case 3:
                    // Pages wrap at 108 pixels because paintPage draws from x 10.
                    storyLines = wrapText("方向键:行走|碰到怪物:攻击|5键:施放魔法|#键:切换魔法|左软键:道具商店|右软键:游戏菜单", 108);
                    changeState(5);
                    break;
                case 4:
                    storyLines = wrapText("角色扮演游戏|128x160屏幕版", 108);
                    changeState(6);
                    break;
                case 5:
                    // Ends the frame loop after this pass, before the MIDlet shuts down.
                    running = false;
                    GameMIDlet.shutdown();
                    break;
            }
        }
    }

    /**
     * Lines inside the frame CraftScreen draws over the page.
     */
    private void paintPage(Graphics graphics, String heading) {
        fillBackground(graphics, 0xFFFFFF);
        graphics.setColor(0x0000FF);
        graphics.drawString(heading, 64, 10, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(0);
        // Rows are 15 pixels apart from y 30, with no scrolling.
        for (int i = 0; i < storyLines.length; i++) {
            graphics.drawString(storyLines[i], 10, 30 + i * 15, 0);
        }
        graphics.drawString("按任意键返回", 64, 151, Graphics.BOTTOM | Graphics.HCENTER);
    }

    private void updatePage() {
        // Any key press returns to the title and releases the page lines.
        if (frameKeys != 0) {
            changeState(2);
            storyLines = null;
        }
    }

    public void paintHelpPage(Graphics graphics) {
        paintPage(graphics, "帮助");
    }

    public void updateHelpPage() {
        updatePage();
    }

    public void paintAboutPage(Graphics graphics) {
        paintPage(graphics, "关于");
    }

    public void updateAboutPage() {
        updatePage();
    }

    /**
     * Drawn over the map in state 3 until the loading thread ends.
     */
    public void paintLoading(Graphics graphics) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0);
        graphics.fillRect(20, 132, 88, 16);
        drawLoadBar(graphics);
    }

    public void updateLoading() {
    }

    private void drawLoadBar(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(23, 137, 81, 6);
        // loadStep 0 to 10 maps to a fill of 0 to 78 pixels inside the 81-pixel frame; loadStep 5
        // gives 39.
        graphics.fillRect(25, 139, loadStep * 78 / 10, 3);
    }

    /**
     * State 8, the loading screen that startLoading opens.
     */
    public void paintOptions(Graphics graphics) {
        fillBackground(graphics, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("正在载入...", 64, 80, Graphics.BASELINE | Graphics.HCENTER);
        drawLoadBar(graphics);
    }

    /**
     * Once startGame has placed the map, play shows it with the loading bar, music starts, and
     * later loads (map changes) keep the hero and flags in memory.
     */
    public void updateOptions() {
        // Waits for loading to clear, which startGame does once the map is placed.
        if (!loading) {
            keepState = true;
            changeState(3);
            screen.playMusic();
        }
    }

    public void updateScene() {
    }

    /**
     * The pause menu: status, equipment, items, tasks, save. The marker swings with frame.
     */
    public void paintGameMenu(Graphics graphics) {
        fillBackground(graphics, 0xFFFFFF);
        graphics.setColor(0x0000FF);
        graphics.drawString("游戏菜单", 64, 10, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < gameMenuItems.length; i++) {
            graphics.setColor(i == menuIndex ? 0xFF0000 : 0);
            graphics.drawString(gameMenuItems[i], 64, 34 + i * 20, Graphics.TOP | Graphics.HCENTER);
        }
        // The marker row matches the selected item's y; frame shifts it sideways.
        int y = 34 + menuIndex * 20;
        graphics.setColor(0xFF0000);
        // A right-pointing triangle 6 pixels wide and 10 tall, centred on the item row.
        graphics.fillTriangle(34 + frame, y + 1, 34 + frame, y + 11, 40 + frame, y + 6);
        graphics.setColor(0);
        drawLabel(graphics, "继续", true);
        drawLabel(graphics, "主菜单", false);
    }
}
