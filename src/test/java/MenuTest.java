/*
 * Drives the running game through the Emu harness to check the pause menu's status, equipment and
 * item screens, the trader's buy and sell screens, the paid item list and the route hint, plus the
 * stat and bag rules behind them. Each scenario calls play to reload a map with a reset hero and
 * chosen story states. It then feeds key presses through Emu and reads game fields back, some of
 * them private, through field. Screen states are bare numbers read from CraftScreen.screenState.
 * CraftScreen.gameState and Actor.states are static and shared across tests, and play resets both
 * each time.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** Pause menu screens (status, equipment, items), the shop and the paid item list and route hint. */
public class MenuTest {
    /**
     * Negative key codes that Emu.press hands to the game; MetaTest's key-mask table gives each of
     * them its own bit in keyState.
     */
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
    /**
     * Screen under test, replaced by every call to play.
     */
    CraftScreen c;

    /** A fresh level-1 hero out of the tutorial with only the crystal skull, placed on a map from the title;
     *  states gives (index, value) pairs for Actor.states. */
    CraftScreen play(int map, int x, int y, int... states) {
        // Waiting for screenState 2 or higher gets past the logo and splash, so quitToTitle always
        // starts from a settled screen.
        c = (CraftScreen) Emu.start(GameMIDlet.class);
        Emu.until(() -> c.screenState >= 2, 120);
        c.quitToTitle(false);
        Emu.frames(1);
        // gameState stays null until a game has been started in this JVM, so the first play call
        // builds the Hero itself.
        if (CraftScreen.gameState == null) CraftScreen.gameState = new Hero();
        Hero h = CraftScreen.gameState;
        h.resetState();
        h.tutorial = false;
        // A fresh array drops story flags left by earlier tests; the pairs then set single
        // entries, e.g. play(2, 4, 9, 1, 3) sets Actor.states[1] = 3.
        Actor.states = new byte[Actor.stateCount];
        for (int i = 0; i < states.length; i += 2) Actor.states[states[i]] = (byte) states[i + 1];
        // keepState is set before startLoading here, as in the other suites; keyBytes follows the
        // {map, viewX, viewY, heroX, heroY, dir} layout with view and direction at 0.
        c.keepState = true;
        CraftScreen.keyBytes = new byte[] {(byte) map, 0, 0, (byte) x, (byte) y, 0};
        c.startLoading();
        // Requiring !loading as well as loaded avoids acting mid-load; the mapId check catches a
        // spawn that moved the hero to another map.
        Emu.until(() -> c.screenState == 3 && c.loaded && !c.loading, 120);
        assertEquals(map, Camera.mapId);
        return c;
    }

    /**
     * Reflective read of a CraftScreen instance field by name, used for dialogVisible, dialogText
     * and saveRequested.
     */
    Object field(String name) {
        return Emu.field(CraftScreen.class, name, c, null);
    }

    /** The text of the open dialog box, or null. */
    String dialog() { return (Boolean) field("dialogVisible") ? (String) field("dialogText") : null; }

    /**
     * Relies on the pause menu opening at entry 0 (MetaTest checks this), so index DOWN presses
     * select entry index before FIRE.
     */
    void menuEntry(int index) {
        Emu.press(RSK);
        assertEquals(4, c.screenState);
        for (int i = 0; i < index; i++) Emu.press(DOWN);
        Emu.press(FIRE);
    }

    /**
     * FIRE and RSK leave the status screen (9) untouched; only LSK goes back to the pause menu
     * (4), and a second LSK resumes play (3).
     */
    @Test public void statusScreenShowsAndLeavesOnOkOnly() {
        play(2, 4, 9, 1, 3);
        menuEntry(0);
        assertEquals(9, c.screenState);
        Emu.paint(c);
        Emu.press(FIRE, RSK);
        assertEquals(9, c.screenState);
        Emu.press(LSK);
        assertEquals(4, c.screenState);
        Emu.press(LSK);
        assertEquals(3, c.screenState);
    }

    @Test public void equipmentEquipsUnequipsAndRefusesTooHighLevel() {
        play(2, 4, 9, 1, 3);
        Hero h = CraftScreen.gameState;
        // Both pieces start in the bag (h.sprites); the hero is level 1 from resetState, and piece
        // 1 is the one the game refuses for level.
        ClothEquipment sword = new ClothEquipment(0, true), blade = new ClothEquipment(1, true);
        h.sprites.addElement(sword);
        h.sprites.addElement(blade);
        // Attack before equipping, so the +3 from piece 0 and its removal can be checked exactly.
        int attack = h.stats[5];
        menuEntry(1);
        assertEquals(10, c.screenState);
        // NUM0 then FIRE on the first bag entry asks to equip; confirming moves the piece out of
        // sprites into equips[0].
        Emu.press(Canvas.KEY_NUM0, FIRE);
        assertEquals("是否装备?", dialog());
        Emu.press(FIRE);
        assertNull(dialog());
        assertSame(sword, h.equips[0]);
        assertFalse(h.sprites.contains(sword));
        assertEquals(attack + 3, h.stats[5]);
        Emu.paint(c);
        // RIGHT moves to the second piece; after the refusal message the bag and equips[0] are
        // unchanged.
        Emu.press(RIGHT, FIRE, FIRE);
        assertEquals("您的等级不够!", dialog());
        Emu.press(FIRE);
        assertNull(dialog());
        assertSame(sword, h.equips[0]);
        assertTrue(h.sprites.contains(blade));
        // The same keys on the worn piece now ask to unequip; confirming puts it back in the bag
        // and restores stats[5].
        Emu.press(Canvas.KEY_NUM0, FIRE);
        assertEquals("取下装备吗?", dialog());
        Emu.press(FIRE);
        assertNull(h.equips[0]);
        assertTrue(h.sprites.contains(sword));
        assertEquals(attack, h.stats[5]);
        Emu.press(RSK);
        assertEquals(4, c.screenState);
        Emu.press(LSK);
    }

    @Test public void itemsUseFoodDropAndOpenTheLists() {
        play(2, 4, 9, 1, 3);
        Hero h = CraftScreen.gameState;
        // stats[1] starts at 10 so the +5 from food shows as 15 below.
        h.items[5] = h.items[7] = h.items[8] = 1;
        h.gems[12] = 2;
        h.weapons[0] = 3;
        h.stats[1] = 10;
        menuEntry(2);
        assertEquals(11, c.screenState);
        String[] titles = {"合成列表", "菜谱", "镶嵌列表"};
        // The first three entries each open a titled list that one FIRE closes again.
        for (int i = 0; i < 3; i++) {
            Emu.press(RIGHT);
            Emu.press(FIRE);
            assertTrue(c.showTitle);
            assertEquals(titles[i], c.title);
            Emu.paint(c);
            Emu.press(FIRE);
            assertFalse(c.showTitle);
        }
        // The fourth entry is the food: using it raises stats[1] from 10 to 15 and takes one of
        // gems[12], 2 to 1.
        Emu.press(RIGHT, FIRE);
        assertEquals("使用熟鸡肉?", dialog());
        Emu.press(FIRE);
        assertEquals(15, h.stats[1]);
        assertEquals(1, h.gems[12]);
        // Food.applyEffect(57) called directly with stats[14] at 1000 takes stats[2] from 0 to
        // 100, well under that cap.
        h.stats[14] = 1000;
        h.stats[2] = 0;
        Food.applyEffect(57);
        assertEquals(100, h.stats[2]);
        // The next entry is the weapon stack: dropping removes one, weapons[0] going from 3 to 2.
        Emu.press(RIGHT, FIRE);
        assertEquals("扔掉物品吗?", dialog());
        Emu.press(FIRE);
        assertNull(dialog());
        assertEquals(2, h.weapons[0]);
        Emu.paint(c);
        Emu.press(RSK);
        assertEquals(4, c.screenState);
        Emu.press(LSK);
    }

    @Test public void crystalSkullTeleportsToTheSkullWorldButNotFromTown() {
        // With Actor.states[0] = 10 on map 0, the first item entry keeps the hero on map 0; the
        // loop presses FIRE at most 10 times to clear any shop pages or script lines that opened.
        play(0, 5, 9, 1, 3, 0, 10);
        menuEntry(2);
        Emu.press(FIRE);
        assertEquals(3, c.screenState);
        assertEquals(0, Camera.mapId);
        for (int i = 0; i < 10 && (c.inShop || c.dialogLines2 != null); i++) Emu.press(FIRE);
        assertFalse(c.inShop);
        // On map 2 the same entry loads map 33 and keeps the spawn play used, {2, 0, 0, 4, 9, 0},
        // in configBytes; the hero lands on tile x 5.
        play(2, 4, 9, 1, 3);
        menuEntry(2);
        Emu.press(FIRE);
        Emu.until(() -> c.screenState == 3 && c.loaded && Camera.mapId == 33, 120);
        assertArrayEquals(new byte[] {2, 0, 0, 4, 9, 0}, CraftScreen.configBytes);
        assertEquals(5, CraftScreen.gameState.getTileX());
    }

    /** Walks up to the trader (NPC 8 at 25,22 on map 0) and picks buy (1) or sell (0) from the trade menu. */
    void trade(int choice) {
        // Holding UP for 12 frames from (25, 24) reaches the trader; saveRequested is the field
        // the test waits on for the trade menu. Sell is its top entry, so DOWN picks buy, which
        // lands in state 20 and sell in 21.
        Emu.hold(UP, 12);
        Emu.until(() -> (Boolean) field("saveRequested"), 120);
        if (choice == 1) Emu.press(DOWN);
        Emu.press(FIRE);
        assertEquals(choice == 1 ? 20 : 21, c.screenState);
    }

    @Test public void shopBuysAndSells() {
        // Actor.states[0] = 10 and [7] = 2; at story 10 the first shop entry costs 10, so money
        // goes 100 to 90 and gems[0] to 1.
        play(0, 25, 24, 0, 10, 7, 2);
        Hero h = CraftScreen.gameState;
        h.stats[9] = 100;
        trade(1);
        Emu.press(FIRE);
        assertEquals("确定购买吗?", dialog());
        Emu.press(FIRE);
        assertEquals(90, h.stats[9]);
        assertEquals(1, h.gems[0]);
        Emu.press(RSK);
        assertEquals(3, c.screenState);
        // Selling that gem back pays 2, taking money from 90 to 92.
        trade(0);
        Emu.paint(c);
        Emu.press(FIRE);
        assertEquals("确定卖出吗?", dialog());
        Emu.press(FIRE);
        assertEquals(0, h.gems[0]);
        assertEquals(92, h.stats[9]);
        Emu.press(RSK);
        assertEquals(3, c.screenState);
    }

    @Test public void paidItemListRefusedUnpaidAndGrantedWhenPaid() {
        play(2, 4, 9, 1, 3);
        Hero h = CraftScreen.gameState;
        int money = h.stats[9];
        // NUM1 opens a dialog, NUM0 goes to the paid list (22); the sixth entry plus two FIREs
        // sends a request, which fails through the default SpriteSheet and leaves money unchanged.
        Emu.press(Canvas.KEY_NUM1);
        assertTrue(c.inDialog);
        Emu.paint(c);
        Emu.press(Canvas.KEY_NUM0);
        assertEquals(22, c.screenState);
        for (int i = 0; i < 5; i++) Emu.press(DOWN);
        Emu.press(FIRE, FIRE);
        Emu.until(() -> c.subState == 3, 120);
        assertEquals("发送失败", c.resultMessage);
        assertEquals(money, h.stats[9]);
        Emu.paint(c);
        Emu.press(FIRE);
        assertEquals(0, c.subState);
        SpriteSheet unpaid = GameMIDlet.instance.spriteSheet;
        // The replacement sheet answers true only for codes 6 and 602, so the next purchases
        // succeed; finally puts the original back for later tests.
        GameMIDlet.instance.spriteSheet = new SpriteSheet(GameMIDlet.instance, null) {
            public boolean sendSms(int code, boolean confirm) { return code == 6 || code == 602; }
        };
        try {
            Emu.press(FIRE, FIRE);
            Emu.until(() -> c.subState == 3, 120);
            assertEquals("发送成功", c.resultMessage);
            // The first paid entry adds 1000 money; FIRE, RIGHT, FIRE then opens subState 4.
            assertEquals(money + 1000, h.stats[9]);
            Emu.press(FIRE, RIGHT, FIRE);
            assertEquals(4, c.subState);
            // Filling weapons[0..13] makes the bag full and the purchase is refused; after weapons
            // is replaced by an empty array of ClothItem.count, the same FIRE grants gems[64].
            for (int i = 0; i < 14; i++) h.weapons[i] = 1;
            Emu.press(RIGHT, FIRE);
            assertEquals("背包已满!", dialog());
            Emu.press(FIRE);
            h.weapons = new int[ClothItem.count];
            Emu.press(FIRE);
            Emu.until(() -> c.subState == 3, 120);
            assertEquals(1, h.gems[64]);
        } finally {
            GameMIDlet.instance.spriteSheet = unpaid;
        }
        Emu.press(FIRE, RSK, RSK);
        assertEquals(3, c.screenState);
    }

    @Test public void routeHintRefusedUnpaid() {
        // Map 21 with Actor.states[0] = 41 turns autoSave on within two frames; NUM3 enters
        // battleMode and LSK asks for the hint. The failed send sets errorFlag 1 and selection
        // 800. One RSK clears the error and a second leaves battleMode, still on map 21.
        play(21, 5, 5, 0, 41);
        Emu.frames(2);
        assertTrue(c.autoSave);
        Emu.press(Canvas.KEY_NUM3);
        assertTrue(c.battleMode);
        Emu.press(LSK);
        Emu.until(() -> c.errorFlag == 1, 120);
        assertEquals("发送失败", c.resultMessage);
        assertEquals(800, c.selection);
        Emu.paint(c);
        Emu.press(RSK);
        assertEquals(0, c.errorFlag);
        assertTrue(c.battleMode);
        Emu.press(RSK);
        assertFalse(c.battleMode);
        assertEquals(21, Camera.mapId);
    }

    /**
     * Checks equip and unequip against recalcStats on a level-5 hero. Traced from the asserts:
     * sword (7) and armour (12) add 28 to stats[5], 14 to [6], 10 to [14] and 4 to [3], [7] ends
     * at twice [3], and [10] rises by the armour's 40. stats[1] is left alone by equip, and
     * equip(null) changes nothing.
     */
    @Test public void equipAndUnequipKeepStatsInStepWithRecalc() {
        Emu.start(GameMIDlet.class);
        Hero h = new Hero();
        h.stats[0] = 5;
        h.recalcStats();
        int[] base = h.stats.clone();
        ClothEquipment sword = new ClothEquipment(7, false), armour = new ClothEquipment(12, false);
        sword.stats[7] = 4;
        sword.stats[10] = 2;
        armour.stats[3] = 40;
        h.equip(sword);
        h.equip(armour);
        h.equip(null);
        int[] worn = h.stats.clone();
        assertEquals(base[5] + 20 + 8, worn[5]);
        assertEquals(base[6] + 10 + 4, worn[6]);
        assertEquals(base[14] + 10, worn[14]);
        assertEquals(base[3] + 4, worn[3]);
        assertEquals(worn[3] * 2, worn[7]);
        assertEquals(base[10] + 40, worn[10]);
        assertEquals(base[1], worn[1]);
        // equips is indexed by materialType; recalcStats over the worn set must reproduce equip's
        // numbers, and it also sets stats[1] to stats[10].
        h.equips[sword.materialType] = sword;
        h.equips[armour.materialType] = armour;
        h.recalcStats();
        for (int i : new int[] {3, 5, 6, 7, 10, 14}) assertEquals("stat " + i, worn[i], h.stats[i]);
        assertEquals(worn[10], h.stats[1]);
        h.unequip(armour);
        assertEquals(base[10], h.stats[10]);
        assertEquals(base[10], h.stats[1]);
        h.unequip(sword);
        for (int i : new int[] {3, 5, 6, 7, 14}) assertEquals("stat " + i, base[i], h.stats[i]);
    }

    /**
     * findSlot returns the first stack of the same class and id holding fewer than 10, else the
     * first null slot, else -1. Slot 0 is full at 10, so Food 5 goes to slot 2 (count 4), while
     * Food 6, ClothItem 5 and the unstackable equipment take null slot 1.
     */
    @Test public void bagStacksByTenWithinItsSize() {
        Emu.start(GameMIDlet.class);
        Item[] bag = {new Food(5, 10, false), null, new Food(5, 4, false), new ClothEquipment(0, false)};
        assertEquals(2, CraftScreen.findSlot(bag, new Food(5, 1, false)));
        assertEquals(1, CraftScreen.findSlot(bag, new Food(6, 1, false)));
        assertEquals(1, CraftScreen.findSlot(bag, new ClothItem(5, 1, false)));
        assertEquals(1, CraftScreen.findSlot(bag, new ClothEquipment(0, false)));
        bag[1] = new Daemon(0, 1, false);
        bag[2].count = 10;
        assertEquals(-1, CraftScreen.findSlot(bag, new Food(5, 1, false)));
        // With 11 weapon kinds and 23 of gem 3 held, another gem 3 returns 3 and a new food kind
        // returns -1. At 30 of gem 3 it is refused too, and adding 5 to stats[7] makes chooseItem
        // return 15.
        Hero h = new Hero();
        h.gems[3] = 23;
        for (int i = 0; i < 11; i++) h.weapons[i] = 1;
        assertEquals(3, h.chooseItem(new Food(3, 1, false)));
        assertEquals(-1, h.chooseItem(new Food(4, 1, false)));
        h.gems[3] = 30;
        assertEquals(-1, h.chooseItem(new Food(3, 1, false)));
        h.stats[7] += 5;
        assertEquals(15, h.chooseItem(new Food(3, 1, false)));
    }

    @Test public void shopMarksUpWhileTheStoryIsAt31To35AndChecksMoneyAndBag() {
        play(0, 25, 24, 0, 31, 7, 2);
        Hero h = CraftScreen.gameState;
        h.stats[9] = 14;
        trade(1);
        // The unit cost shown is 10 at story 30 and 36 but 15 at 31 through 35; paint refreshes
        // itemCost from Actor.states[0].
        for (int[] k : new int[][] {{30, 10}, {31, 15}, {35, 15}, {36, 10}}) {
            Actor.states[0] = (byte) k[0];
            Emu.paint(c);
            assertEquals("story " + k[0], String.valueOf(k[1]), c.itemCost);
        }
        // At 15 apiece, 14 money is refused without spending; a full weapons array then gives the
        // bag-full message.
        Actor.states[0] = 31;
        Emu.press(FIRE, FIRE);
        assertEquals("您的金钱不够!", dialog());
        Emu.press(FIRE);
        assertEquals(14, h.stats[9]);
        assertEquals(0, h.gems[0]);
        for (int i = 0; i < 14; i++) h.weapons[i] = 1;
        Emu.press(FIRE);
        assertEquals("背包已满，无法购买", dialog());
        Emu.press(FIRE, RSK);
        // Selling equipment id 0 pays 50 / 5 = 10, taking money from 14 to 24, and removes the
        // piece from the bag.
        ClothEquipment sword = new ClothEquipment(0, true);
        h.sprites.addElement(sword);
        trade(0);
        Emu.press(FIRE, FIRE);
        assertEquals(14 + 50 / 5, h.stats[9]);
        assertFalse(h.sprites.contains(sword));
        Emu.press(RSK);
    }
}
