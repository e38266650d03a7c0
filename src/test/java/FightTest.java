/*
 * Tests share one running game through the static c and h, which play refreshes each time: it
 * resets the hero and story flags, pins the dice, reloads a chosen map and tile, removes every
 * Enemy, and sets countValue to 0. Tests then set fields directly, place enemies with enemy, drive
 * keys through Emu, and assert on stats, inventories and screenState. poke and pushInto set the
 * hero's private tick counters so a test need not wait for them.
 */
import static org.junit.Assert.*;
import java.util.Random;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** Fighting, magic, gathering, grilling, death and revive, and the rules under them. */
public class FightTest {
    static CraftScreen c;
    static Hero h;

    /** A started game out of the tutorial: a fresh level-1 hero at tile (x,y) facing dir on map m, no
     *  monsters, no spawning, and dice that always roll the lowest value but one (so drops are certain). */
    static void play(int m, int x, int y, int dir) throws Exception {
        // On the first start in this JVM gameState is null, so it waits for screenState 2 and
        // presses fire to begin a game.
        c = (CraftScreen) Emu.start(GameMIDlet.class);
        if (CraftScreen.gameState == null) {
            Emu.until(() -> c.screenState == 2, 120);
            Emu.press(-5);
        }
        // Waits until loading ends and screenState has left 8; the left-soft loop that follows
        // closes any dialogs still open.
        Emu.until(() -> c.screenState != 8 && !c.loading, 100);
        while (c.dialogButtons != null) Emu.press(-6);
        // nextInt returns 1 whenever n > 1, and 0 when n is 1.
        Emu.field(BaseScreen.class, "rand", null, new Random() { public int nextInt(int n) { return Math.min(1, n - 1); } });
        h = CraftScreen.gameState;
        h.tutorial = false;
        h.dialogLines = null;
        h.resetState();
        // hp starts at 0 here; the gathering and running tests later see it rise to 3 and 1.
        h.hp = 0;
        Actor.states = new byte[Actor.stateCount];
        // Holds the map, x - 4, y - 5, tile x, tile y and the facing, in that order.
        CraftScreen.keyBytes = new byte[] {(byte) m, (byte) (x - 4), (byte) (y - 5), (byte) x, (byte) y, (byte) dir};
        c.keepState = true;
        c.startLoading();
        Emu.until(() -> c.screenState == 3 && c.loaded && !c.loading, 100);
        c.countValue = 0;
        // Removes enemies from the reload so only those placed by a test exist; countValue 0 above
        // keeps new ones from spawning until a test raises it.
        BaseScreen.actors.removeIf(o -> o instanceof Enemy);
        Emu.frames(2);
    }

    /** Sets one of the hero's private tick counters (so a test needs not wait for its phase). */
    static void poke(String field, int v) throws Exception {
        // v is boxed as an Integer, so the named field must be an int for Field.set to accept it.
        Emu.field(Hero.class, field, h, v);
    }

    /** Walks up from tile (x,14) against the action tile above it, then presses up afresh (a running
     *  hero starts nothing) with the next tick due to yield and drain, and holds until cond. */
    static void pushInto(int x, BooleanSupplier cond, int max) throws Exception {
        // Moves up from row 14 until posY is at most 226, then sets idleTimer to 5 and frameTick
        // to 1 before pressing up again.
        h.setPosition(x, 14, 0);
        Emu.holdUntil(-1, () -> h.posY <= 226, 20);
        poke("idleTimer", 5);
        poke("frameTick", 1);
        Emu.holdUntil(-1, cond, max);
    }

    static Enemy enemy(int id, int x, int y) {
        Enemy e = new Enemy(id, x, y);
        // Enemies join BaseScreen.actors so the game loop updates them; the one returned lets a
        // test read its hp.
        BaseScreen.actors.addElement(e);
        return e;
    }

    @Test public void meleeKillGivesExpLootKillCountAndLevelUp() throws Exception {
        play(4, 16, 18, 0);
        Enemy e = enemy(22, 16, 17);
        // Raising stats[5] and stats[6] lets holding up kill enemy 22 within 30 frames.
        h.stats[5] = 400;
        h.stats[6] = 200;
        Emu.holdUntil(-1, () -> e.hp <= 0, 30);
        assertEquals(1, h.visitFlags[22]);
        assertEquals(2, h.stats[0]);
        // The kill gave 690 exp; reaching level 2 used 300, which leaves 390. stats[9] grows by 10
        // / 5 = 2, and one drop is added to sprites.
        assertEquals(690 - 300, h.stats[8]);
        assertEquals(10 / 5, h.stats[9]);
        assertEquals(1, h.sprites.size());
        assertEquals(1, c.dialogButtons.length);
        Emu.paint(c);
        Emu.press(-6);
        assertNull(c.dialogButtons);
        Emu.until(() -> !BaseScreen.actors.contains(e), 20);
    }

    @Test public void magicLearnedByScriptCyclesAndHitsAnEnemy() throws Exception {
        play(4, 16, 18, 0);
        // The script lines are used up within 10 frames and unlock magic 0 and 2, leaving 2
        // selected.
        c.dialogLines2 = new String[] {"MG0", "MG2"};
        Emu.until(() -> c.dialogLines2 == null, 10);
        assertTrue(Hero.magicUnlocked[0] && Hero.magicUnlocked[2]);
        assertEquals(2, h.selectedMagic);
        Emu.press(Canvas.KEY_POUND);
        assertEquals(2, h.selectedMagic);
        // With story flag 10 still at 0, the pound key keeps magic 2; once the flag is 3, the
        // pound key cycles to magic 0.
        Actor.states[10] = 3;
        Emu.press(Canvas.KEY_POUND);
        assertEquals(0, h.selectedMagic);
        assertEquals(0, h.stats[16]);
        Emu.press(-5);
        assertEquals(0, h.hp);
        // A cast needs magicCharge to reach magicCosts; the hit kills enemy 0 at (17,15), empties
        // the charge and gives 15 exp.
        Emu.until(() -> h.magicCharge[0] == Hero.magicCosts[0], 50);
        Enemy e = enemy(0, 17, 15);
        Emu.press(-5);
        Emu.until(() -> e.hp <= 0, 20);
        assertEquals(0, h.magicCharge[0]);
        assertEquals(1, h.visitFlags[0]);
        assertEquals(15, h.stats[8]);
        Emu.paint(c);
        BaseScreen.actors.removeElement(e);
        Emu.until(() -> h.magicCharge[0] == Hero.magicCosts[0], 50);
        Enemy next = enemy(0, 17, 15);
        h.attackTimer = 3;
        Emu.press(-5);
        Emu.until(() -> next.hp <= 0, 20);
    }

    @Test public void woodcuttingMiningAndGatheringYieldUntilTheBagIsFull() throws Exception {
        play(1, 4, 14, 0);
        // These flags make the tiles above columns 4, 5 and 9 give items[4], weapons[0] and
        // gems[25], with each pushInto waiting for one.
        Actor.states[2] = 3;
        Actor.states[5] = 2;
        Actor.states[3] = 2;
        pushInto(4, () -> h.items[4] == 1, 15);
        // The first gathering costs one stamina, leaving stats[2] one below stats[14].
        assertEquals(h.stats[14] - 1, h.stats[2]);
        pushInto(5, () -> h.weapons[0] == 1, 15);
        pushInto(9, () -> h.gems[25] == 1, 15);
        assertEquals(3, h.hp);
        // With gems[25] and weapons 1 to 11 at 10, the next gathering only opens a dialog: hp
        // returns to 0 and gems[25] stays 10.
        h.gems[25] = 10;
        for (int i = 1; i <= 11; i++) h.weapons[i] = 10;
        poke("idleTimer", 5);
        Emu.until(() -> c.dialogButtons != null, 15);
        assertEquals(0, h.hp);
        assertEquals(10, h.gems[25]);
        Emu.press(-6);
    }

    @Test public void grillingTurnsRawMeatIntoCookedMeat() throws Exception {
        play(1, 11, 14, 0);
        Actor.states[3] = 4;
        // Two of gems[0] and one of gems[14]; pushing into the tile at column 11 offers a
        // two-button dialog, and left soft opens screenState 18.
        h.gems[0] = 2;
        h.gems[14] = 1;
        pushInto(11, () -> c.dialogButtons != null, 5);
        assertEquals(2, c.dialogButtons.length);
        Emu.press(-6);
        assertEquals(18, c.screenState);
        Emu.paint(c);
        // Fire grills one gems[0] into one gems[12]. The next key sequence leaves gems[14] at 1
        // and gems[26] at 0.
        Emu.press(-5);
        assertEquals(1, h.gems[0]);
        assertEquals(1, h.gems[12]);
        Emu.press(-6, -4, -5, -6);
        assertEquals(1, h.gems[14]);
        assertEquals(0, h.gems[26]);
        Emu.press(-7);
        assertEquals(3, c.screenState);
    }

    static void dieByAMonster() throws Exception {
        play(1, 16, 18, 0);
        enemy(22, 16, 17);
        // A level-1 hero with no extra stats loses to enemy 22 and reaches screenState 17. The
        // wait for counter2 above 4 comes before the death screen takes keys.
        Emu.until(() -> c.screenState == 17, 60);
        assertTrue(h.stats[1] <= 0);
        Emu.until(() -> c.counter2 > 4, 30);
        Emu.paint(c);
    }

    @Test public void unpaidReviveIsRefusedAndBackReturnsToTheTitle() throws Exception {
        dieByAMonster();
        c.resultMessage = null;
        // Fire asks for a revive; with the game's own spriteSheet the send fails with that exact
        // message and the hero stays dead. Right soft then returns to screenState 2 with no
        // monsters left.
        Emu.press(-5);
        Emu.until(() -> "发送失败".equals(c.resultMessage), 20);
        assertEquals(17, c.screenState);
        assertTrue(h.stats[1] <= 0);
        Emu.press(-7);
        assertEquals(2, c.screenState);
        assertEquals(0, CraftScreen.countMonsters(-1));
    }

    @Test public void paidReviveRestoresTheHeroOneLevelUp() throws Exception {
        dieByAMonster();
        SpriteSheet unpaid = GameMIDlet.instance.spriteSheet;
        // The stub's sendSms always returns true, and the finally block restores the original so
        // later tests keep the failing sender.
        GameMIDlet.instance.spriteSheet = new SpriteSheet(null, null) { public boolean sendSms(int code, boolean confirm) { return true; } };
        try {
            // Down then fire picks the paid revive, which leaves the hero at level 2 with stats[1]
            // refilled to stats[10] and invulnerable set.
            Emu.press(-2, -5);
            Emu.until(() -> c.screenState == 3, 20);
        } finally { GameMIDlet.instance.spriteSheet = unpaid; }
        assertEquals(2, h.stats[0]);
        assertEquals(h.stats[10], h.stats[1]);
        assertTrue(h.invulnerable);
    }

    @Test public void damageDefenceWearDeathAndLevelUps() throws Exception {
        play(1, 16, 18, 0);
        assertEquals(9, h.stats[6]);
        // With stats[6] at 9, a hit of 15 removes 15 - 9 = 6 from 52, leaving 46. A hit of 9
        // removes nothing, and invulnerable blocks even 100.
        h.applyDamage(15);
        assertEquals(52 - 6, h.stats[1]);
        h.applyDamage(9);
        assertEquals(46, h.stats[1]);
        h.invulnerable = true;
        h.applyDamage(100);
        assertEquals(46, h.stats[1]);
        h.invulnerable = false;
        // Seven hits of 10 remove equips[0], whose stats[2] was set to 0, while item 45 in
        // equips[1] stays.
        h.equips[0] = new ClothEquipment(0, false);
        h.equips[0].stats[2] = 0;
        h.equips[1] = new ClothEquipment(45, false);
        for (int i = 0; i < 7; i++) h.applyDamage(10);
        assertNull(h.equips[0]);
        assertNotNull(h.equips[1]);
        h.applyDamage(9 + 39);
        assertEquals(17, c.screenState);

        // 299 exp keeps level 1. Then 1 + 500 + 700 + 5 crosses the 300, 500 and 700 steps to
        // level 4 with 5 left, and the level-up refills stats[1]. At level 60, gaining 1000 leaves
        // stats[8] at 5.
        h.gainExp(299);
        assertEquals(1, h.stats[0]);
        h.gainExp(1 + 500 + 700 + 5);
        assertEquals(4, h.stats[0]);
        assertEquals(5, h.stats[8]);
        assertEquals(h.stats[10], h.stats[1]);
        h.stats[0] = 60;
        h.gainExp(1000);
        assertEquals(5, h.stats[8]);

        // Enemy 5 survives a hit of 10 with hp 39; at hero level 8 a hit of 14 + 39 kills it and
        // adds 90 / 10 = 9 exp.
        Enemy e = new Enemy(5, 20, 20);
        assertFalse(e.takeDamage(10));
        assertEquals(39, e.hp);
        h.stats[0] = 8;
        assertTrue(e.takeDamage(14 + 39));
        assertEquals(5 + 90 / 10, h.stats[8]);
        assertEquals(1, h.visitFlags[5]);
    }

    @Test public void spawningStopsAtTheCapAndOnlyOnMonsterMaps() throws Exception {
        play(1, 16, 18, 0);
        // countValue 3 spawns nothing on map 1. On map 4 it spawns exactly three, all counted
        // under 15 and none under 16.
        c.countValue = 3;
        Emu.frames(5);
        assertEquals(0, CraftScreen.countMonsters(-1));
        play(4, 16, 18, 0);
        c.countValue = 3;
        Emu.until(() -> CraftScreen.countMonsters(-1) == 3, 20);
        Emu.frames(5);
        assertEquals(3, CraftScreen.countMonsters(-1));
        assertEquals(3, CraftScreen.countMonsters(15));
        assertEquals(0, CraftScreen.countMonsters(16));
        ((Enemy) BaseScreen.actors.stream().filter(o -> o instanceof Enemy).findFirst().get()).takeDamage(10000);
        assertEquals(2, CraftScreen.countMonsters(-1));
        Emu.press(-6);
        Emu.until(() -> CraftScreen.countMonsters(-1) == 3, 5);
    }

    @Test public void runningDrainsStaminaAndIdleRegainsIt() throws Exception {
        play(1, 4, 18, 3);
        // Holding right makes the hero run, shown by stepSize 4 and hp 1. Stamina in stats[2]
        // drains from 1 to 0, which resets hp to 0 and stepSize to 2.
        Emu.access().keyPressed(-4);
        Emu.until(() -> h.hp == 1, 30);
        assertEquals(4, h.stepSize);
        h.stats[2] = 1;
        Emu.until(() -> h.stats[2] == 0, 30);
        assertEquals(0, h.hp);
        assertEquals(2, h.stepSize);
        Emu.access().keyReleased(-4);
        Emu.frames(2);
        // After release, frameTick 7 lets idling regain one point of stamina within 15 frames.
        poke("frameTick", 7);
        Emu.until(() -> h.stats[2] == 1, 15);
    }
}
