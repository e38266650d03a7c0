/*
 * Boots the game once in the emulator and then drives the workshop, drilling, inlay and cooking
 * screens with key presses, asserting on the hero's inventories and equipment. The recipe lookup,
 * refining odds, set bonus and hole limit rules are also called directly. Every scenario goes
 * through play, which reuses the running game and its static gameState, resets the hero and story
 * flags, and reloads a chosen map and tile. Dice are pinned with roll, which swaps BaseScreen's
 * static rand by reflection, and fairDice puts back a normal Random after each test so pinned
 * rolls never leak into the next one.
 */
import static org.junit.Assert.*;

import java.util.Random;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;

public class CraftTest {
    /**
     * Reads a field, private ones included, by passing null as the value so Emu.field only reads.
     * The unchecked cast lets the caller pick the type, so a wrong choice fails at the call site;
     * for example (int) get(c, "lastTick") unboxes an Integer.
     */
    @SuppressWarnings("unchecked")
    static <T> T get(CraftScreen c, String name) { return (T) Emu.field(CraftScreen.class, name, c, null); }

    /** Every BaseScreen.randomInt(lo, hi) returns lo + k (at most hi). */
    static void roll(int k) {
        // Keeps nextInt inside its legal range by capping at n - 1. With k = 99 and n = 10 it
        // returns 9; with k = 0 it always returns 0.
        Emu.field(BaseScreen.class, "rand", null, new Random() { public int nextInt(int n) { return Math.min(k, n - 1); } });
    }

    @After
    public void fairDice() { Emu.field(BaseScreen.class, "rand", null, new Random()); }

    /** Plays map `map` with the hero at (x,y) facing up, all story flags 0 but Actor.states[flag] = value. */
    static CraftScreen play(int map, int x, int y, int flag, int value) {
        // Only the first call in a JVM finds gameState null. It waits for screenState 1, presses
        // fire twice, waits for a loaded screenState 3 and switches the tutorial off; later calls
        // reuse that game.
        CraftScreen c = (CraftScreen) Emu.start(GameMIDlet.class);
        if (CraftScreen.gameState == null) {
            Emu.until(() -> c.screenState == 1, 200);
            Emu.press(-5, -5);
            Emu.until(() -> c.screenState == 3 && c.loaded, 200);
            CraftScreen.gameState.tutorial = false;
        }
        // Replaces the static story flags with a zeroed array so flags set by an earlier test are
        // gone; only the one flag given is then set.
        CraftScreen.gameState.resetState();
        Actor.states = new byte[Actor.stateCount];
        Actor.states[flag] = (byte) value;
        // Puts the map in slot 0 and the hero tile in slots 3 and 4 before startLoading; slots 1,
        // 2 and 5 stay 0, unlike FightTest.play.
        CraftScreen.keyBytes = new byte[]{(byte) map, 0, 0, (byte) x, (byte) y, 0};
        c.startLoading();
        // Tests must not press keys until the reload has brought screenState back to 3 with loaded
        // set; the wait fails after 200 frames.
        Emu.until(() -> c.screenState == 3 && c.loaded, 200);
        return c;
    }

    /** Holds UP until done. */
    static void walkUp(BooleanSupplier done) {
        // The key is released even when the wait fails, because Emu.holdUntil releases it in a
        // finally block.
        Emu.holdUntil(-1, done, 200);
    }

    static void walkUpTo(CraftScreen c, int state) { walkUp(() -> c.screenState == state); }

    /**
     * Presses 0 only when detailMode differs from the wanted value, so calling it again with the
     * same value does nothing.
     */
    static void grid(CraftScreen c, boolean detail) { if (c.detailMode != detail) Emu.press(Canvas.KEY_NUM0); }

    static void cursorTo(CraftScreen c, int at) {
        // Sends one down press (-2) while the cursor is below the target and one up press (-1)
        // while it is above, at most 8 times. For example, going from 0 to 4 takes four down
        // presses. The assert catches a cursor that sticks or wraps.
        for (int i = 0; i < 8 && c.craftCursor != at; i++) Emu.press(c.craftCursor < at ? -2 : -1);
        assertEquals(at, c.craftCursor);
    }

    static void says(CraftScreen c, String text) {
        // Compares the whole dialog text, then closes the dialog with fire and checks that it is
        // gone.
        assertEquals(text, get(c, "dialogText"));
        Emu.press(-5);
        assertFalse(get(c, "dialogVisible"));
    }

    @Test
    public void workshopActMenu() {
        // Story flag 1 set to 8 makes walking up on map 33 open the action menu rather than a
        // craft screen.
        CraftScreen c = play(33, 6, 7, 1, 8);
        walkUp(() -> get(c, "actMenuOpen"));
        Emu.paint(c);
        // Three downs and one up leave lastTick at 2; fire then moves to screenState 15, and right
        // soft returns to 3 with posY 32 greater than before.
        Emu.press(-2, -2, -2, -1);
        assertEquals(2, (int) get(c, "lastTick"));
        int y = CraftScreen.gameState.posY;
        Emu.press(-5);
        assertEquals(15, c.screenState);
        assertFalse(get(c, "actMenuOpen"));
        Emu.press(-7);
        assertEquals(3, c.screenState);
        assertEquals(y + 32, CraftScreen.gameState.posY);
    }

    @Test
    public void craftAndRefine() {
        // With flag 1 at 5, the same walk reaches screenState 14. Five of weapons[0] and two of
        // weapons[2] are the stock used below.
        CraftScreen c = play(33, 6, 7, 1, 5);
        Hero h = CraftScreen.gameState;
        h.weapons[0] = 5;
        h.weapons[2] = 2;
        walkUpTo(c, 14);
        grid(c, false);
        // In grid mode, five fire presses move all five weapons[0] out of the stock; in detail
        // mode, fire at cursor 4 turns them into one weapons[1].
        Emu.press(-5, -5, -5, -5, -5);
        assertEquals(0, h.weapons[0]);
        grid(c, true);
        cursorTo(c, 4);
        Emu.press(-5);
        assertEquals(1, h.weapons[1]);
        grid(c, false);
        Emu.press(-4, -5);
        grid(c, true);
        // roll(0) makes the craft fail and costs one weapons[2]. roll(9) on the next try succeeds,
        // adding a sprite item with id 0 and using up the last weapons[2].
        roll(0);
        Emu.press(-5);
        says(c, "\u5408\u6210\u5931\u8d25,\u539f\u6599\u4e22\u5931");
        assertEquals(1, h.weapons[2]);
        grid(c, false);
        Emu.press(-5);
        grid(c, true);
        roll(9);
        Emu.press(-5);
        assertEquals(1, h.sprites.size());
        assertEquals(0, ((Item) h.sprites.elementAt(0)).itemId);
        assertEquals(0, h.weapons[2]);
        // Fire with nothing placed, and then after a left press, gives two different refusal
        // texts. Closing with right soft keeps the weapons[1] made earlier.
        Emu.press(-5);
        says(c, "\u65e0\u6cd5\u5408\u6210!");
        grid(c, false);
        Emu.press(-3, -5);
        grid(c, true);
        Emu.press(-5);
        says(c, "\u65e0\u6cd5\u5408\u6210");
        Emu.paint(c);
        Emu.press(-7);
        assertEquals(3, c.screenState);
        assertEquals(1, h.weapons[1]);
    }

    @Test
    public void drillSockets() {
        // Armour (id 10) and sword (id 0) are added as sprites, and items[6] is the one drilling
        // supply, which is consumed by the first drill.
        CraftScreen c = play(33, 6, 7, 1, 6);
        Hero h = CraftScreen.gameState;
        ClothEquipment armour = new ClothEquipment(10, true), sword = new ClothEquipment(0, true);
        h.sprites.addElement(armour);
        h.sprites.addElement(sword);
        h.items[6] = 1;
        walkUpTo(c, 15);
        // With roll(99) the armour gains a second hole. Drilling it again is refused, and roll(39)
        // on the sword destroys it, removing it from both sprites and equipList[1].
        roll(99);
        Emu.press(-5, -2, -5);
        cursorTo(c, 4);
        Emu.press(-5);
        cursorTo(c, 5);
        Emu.paint(c);
        Emu.press(-5);
        says(c, "\u6253\u5b54\u6210\u529f!");
        assertEquals(2, armour.holes.length);
        assertEquals(0, h.items[6]);
        Emu.press(-5);
        says(c, "\u60a8\u7684\u88c5\u5907\u5df2\u7ecf\u6253\u8fc7\u5b54!");
        roll(39);
        Emu.press(-4, -5);
        cursorTo(c, 2);
        Emu.press(-5);
        cursorTo(c, 5);
        Emu.press(-5);
        says(c, "\u6253\u5b54\u5931\u8d25,\u7269\u54c1\u6d88\u5931!");
        assertFalse(h.sprites.contains(sword));
        assertNull(c.equipList[1]);
    }

    @Test
    public void inlayGems() {
        // roll(0) makes the pre-drill of two holes succeed, as drillHoleLimitPerMaterial shows.
        // potions[0] and potions[3] are the two gems to inlay.
        CraftScreen c = play(33, 6, 7, 1, 7);
        Hero h = CraftScreen.gameState;
        ClothEquipment armour = new ClothEquipment(10, true);
        roll(0);
        armour.inscribe(2, false);
        h.sprites.addElement(armour);
        h.potions[0] = 1;
        h.potions[3] = 1;
        walkUpTo(c, 16);
        Emu.press(-4, -4, -5);
        // socketCount reads the armour's two holes once it has been selected.
        assertEquals(2, c.socketCount);
        Emu.press(-3, -3, -5, -4, -5);
        grid(c, true);
        Emu.paint(c);
        Emu.press(-5);
        says(c, "\u6210\u529f!");
        assertEquals(0, h.potions[0] + h.potions[3]);
        // Holes end up holding gems 0 and 3 in that order, which gives the set stats checked in
        // gemSetBonusReplacesSingleBonuses (stats[0] 2, stats[13] 6); taking a gem out afterwards
        // is refused.
        assertArrayEquals(new byte[]{0, 3}, armour.holes);
        assertEquals(2, armour.stats[0]);
        assertEquals(6, armour.stats[13]);
        Emu.press(-1, -5);
        says(c, "\u65e0\u6cd5\u53d6\u4e0b");
    }

    @Test
    public void cooking() {
        // Map 0 at tile (25,10) with flag 3 set to 6 makes walking up ask a question; fire on it
        // opens screenState 23.
        CraftScreen c = play(0, 25, 10, 3, 6);
        Hero h = CraftScreen.gameState;
        h.gems[28] = 1;
        h.gems[29] = 5;
        walkUp(() -> get(c, "dialogVisible"));
        assertEquals("\u505a\u83dc\u5417?", get(c, "dialogText"));
        Emu.press(-5);
        assertEquals(23, c.screenState);
        grid(c, false);
        // Places one gems[28] and all five gems[29]; cooking at cursor 3 then uses all six and
        // yields one gems[49].
        Emu.press(-4, -5, -5, -5, -5, -5, -3, -5);
        grid(c, true);
        cursorTo(c, 3);
        Emu.paint(c);
        Emu.press(-5);
        assertEquals(1, h.gems[49]);
        assertEquals(0, h.gems[28] + h.gems[29]);
    }

    @Test
    public void recipesIgnoreSlotOrder() {
        // findRecipe reads (id, count) pairs and depends on their order: {3,1,6,1} gives 2 but
        // {6,1,3,1} gives -1. BaseScreen.sort puts the materials into the order that matches.
        assertEquals(2, ClothItem.findRecipe(new byte[]{3, 1, 6, 1}));
        assertEquals(-1, ClothItem.findRecipe(new byte[]{6, 1, 3, 1}));
        assertEquals(-1, ClothItem.findRecipe(new byte[]{3, 2}));
        Item[] mats = {new ClothItem(6, 1, false), new ClothItem(3, 1, false)};
        BaseScreen.sort(0, 1, mats);
        assertEquals(2, ClothItem.findRecipe(new byte[]{mats[0].itemId, 1, mats[1].itemId, 1}));
        Item[] food = {new Food(47, 1, false), new Food(36, 1, false), new Food(27, 1, false)};
        BaseScreen.sort(0, 2, food);
        assertEquals(48, Food.findRecipe(new byte[]{food[0].itemId, 1, food[1].itemId, 1, food[2].itemId, 1}));
        // Counts and the number of pairs must match exactly: {30,2} gives 52, while a count of 3
        // or an extra pair gives -1.
        assertEquals(52, Food.findRecipe(new byte[]{30, 2}));
        assertEquals(-1, Food.findRecipe(new byte[]{30, 3}));
        assertEquals(-1, Food.findRecipe(new byte[]{30, 2, 31, 1}));
    }

    @Test
    public void refiningOddsAtTheBounds() {
        // Refining five of one id gives 101 plus the id. Id 0 succeeds even at roll 99, and id 14
        // succeeds at 19 but not at 99. With roll 0, the lowest roll, ids 3, 15 and 16 and a count
        // of 4 still give -1.
        roll(99);
        assertEquals(101, ClothItem.findRecipe(new byte[]{0, 5}));
        assertEquals(-1, ClothItem.findRecipe(new byte[]{14, 5}));
        roll(19);
        assertEquals(115, ClothItem.findRecipe(new byte[]{14, 5}));
        roll(0);
        assertEquals(-1, ClothItem.findRecipe(new byte[]{3, 5}));
        assertEquals(-1, ClothItem.findRecipe(new byte[]{15, 5}));
        assertEquals(-1, ClothItem.findRecipe(new byte[]{0, 4}));
        assertEquals(-1, ClothItem.findRecipe(new byte[]{16, 5}));
    }

    @Test
    public void gemSetBonusReplacesSingleBonuses() {
        roll(0);
        ClothEquipment set = new ClothEquipment(10, false), swapped = new ClothEquipment(10, false);
        // Both items get two holes, so stats[12] is 2 in every expected array below.
        set.inscribe(2, false);
        swapped.inscribe(2, false);
        set.setHole(0, 0);
        assertArrayEquals(new short[]{0, 4, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5}, set.stats);
        // Adding gem 3 in hole 1 after gem 0 in hole 0 replaces gem 0's single bonus: stats[1]
        // goes from 4 to 2, stats[2] from 30 to 0, stats[0] from 0 to 2, and stats[13] from 5 to
        // 6.
        set.setHole(3, 1);
        assertArrayEquals(new short[]{2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 2, 6}, set.stats);
        assertEquals("\u60a8\u7684\u88c5\u5907\u5df2\u7ecf\u6253\u8fc7\u5b54\uff0c\u6b64\u64cd\u4f5c\u65e0\u6cd5\u91cd\u590d!", set.inscribe(2, false));
        // The same two gems in the opposite holes keep stats[2] at 30 and raise stats[13] to 13,
        // so the set bonus depends on which gem is in which hole.
        swapped.setHole(3, 0);
        swapped.setHole(0, 1);
        assertArrayEquals(new short[]{2, 4, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 13}, swapped.stats);
        short[] css = new short[14];
        css[13] = 20;
        // applyBonus with id 6 sets css[3] to 10 and leaves the preset css[13] of 20 unchanged.
        Daemon.applyBonus(css, 6);
        assertEquals(10, css[3]);
        assertEquals(20, css[13]);
    }

    @Test
    public void drillHoleLimitPerMaterial() {
        roll(0);
        // At roll 0, item 0 refuses four holes and item 42 refuses two but takes one. Item 12
        // takes four, stored in stats[12]. At roll 99 the drill on item 19 fails.
        assertEquals("\u5b54\u6570\u8d85\u8fc7\u6700\u5927\u6570!", new ClothEquipment(0, false).inscribe(4, false));
        assertEquals("\u5b54\u6570\u8d85\u8fc7\u6700\u5927\u6570!", new ClothEquipment(42, false).inscribe(2, false));
        ClothEquipment mail = new ClothEquipment(12, false);
        assertEquals("\u6253\u5b54\u6210\u529f!", mail.inscribe(4, false));
        assertEquals(4, mail.stats[12]);
        assertEquals("\u6253\u5b54\u6210\u529f!", new ClothEquipment(42, false).inscribe(1, false));
        roll(99);
        assertEquals("\u6253\u5b54\u5931\u8d25!", new ClothEquipment(19, false).inscribe(2, false));
    }
}
