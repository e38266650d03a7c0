/*
 * Exercises in-world behaviour on one emulated game that start() brings to the title once. It
 * covers tutorial steps, walking off a map edge, the dark cave's light window, the skull world,
 * scripted NPC talk, chapter cards, the intro, the task list, path finding, collision, text
 * wrapping and script commands. Most tests reset Actor.states to 13 zero bytes and call load. load
 * parks the game on the title through quiet(), clears leftover dialog, shop and card flags and
 * spawns the hero from six keyBytes. Tests then move with Emu key holds and wait on game fields,
 * often through loadedOn.
 */
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/** The world jobs: tutorial, walking and exits, dark cave, skull world, NPC talk, chapter cards, intro, task list. */
public class WorldTest {
    static CraftScreen c;

    @BeforeClass
    public static void start() {
        // Waits for the splash (state 1); FIRE then has to reach the title within 10 frames.
        c = (CraftScreen) Emu.start(GameMIDlet.class);
        Emu.until(() -> c.screenState == 1, 60);
        Emu.press(-5);
        Emu.until(() -> c.screenState == 2, 10);
    }

    /**
     * True only once the given map is fully loaded and the game is back in play state 3.
     */
    static BooleanSupplier loadedOn(int map) { return () -> c.screenState == 3 && c.loaded && Camera.mapId == map; }

    /** Waits out any load, then parks the loop on the title screen. */
    static void quiet() {
        // Waits for a running load to end, or for the title, then forces state 2 so nothing in the
        // world runs between tests.
        Emu.until(() -> !c.loading && c.loaded || c.screenState == 2, 100);
        c.changeState(2);
        Emu.frames(2);
    }

    static void newGame() {
        quiet();
        // A second new game sets the existing hero back to tutorial step -2, the step the first
        // left press moves to -1.
        if (CraftScreen.gameState != null) { CraftScreen.gameState.tutorial = true; CraftScreen.gameState.tutorialStep = -2; }
        c.menuIndex = 0;
        Emu.press(-5);
        Emu.until(loadedOn(8), 100);
    }

    /** Loads a map with keyBytes {map, viewX, viewY, heroX, heroY, dir}, keeping the hero out of the tutorial. */
    static Hero load(int... k) {
        if (CraftScreen.gameState == null) newGame();
        quiet();
        // Flags a previous test may leave set would otherwise block movement or hold a page open
        // after the new load.
        c.inShop = c.dead = c.inDialog = c.showTitle = false;
        c.codeInput = c.chapterCode = null;
        Hero h = CraftScreen.gameState;
        h.tutorial = false;
        // stats[1] is set equal to stats[10]; walkThenRunThroughTheNorthExit later waits for hp to
        // reach 1, so it starts from 0 here.
        h.hp = h.attackTimer = 0;
        h.stats[1] = h.stats[10];
        CraftScreen.keyBytes = new byte[]{(byte) k[0], (byte) k[1], (byte) k[2], (byte) k[3], (byte) k[4], (byte) k[5]};
        c.keepState = true;
        c.startLoading();
        Emu.until(loadedOn(k[0]), 100);
        return h;
    }

    static void turnPages() {
        // FIRE while pages show, failing after 21 presses.
        for (int i = 0; c.inShop; i++) {
            if (i > 20) fail("pages never end");
            Emu.press(-5);
        }
    }

    static void assertTile(Hero h, int x, int y) {
        assertEquals(x, h.getTileX());
        assertEquals(y, h.getTileY());
    }

    @Test
    public void tutorialFirstStepsOnMap8() {
        newGame();
        Hero h = CraftScreen.gameState;
        assertTrue(h.tutorial);
        assertEquals("上北下南左西右东", h.dialogLines[0]);
        assertTile(h, 19, 8);
        // Two left presses only advance tutorialStep from -2 to 0; posX stays 19 << 4 because
        // tiles are 16 pixels.
        Emu.press(-3);
        assertEquals(-1, h.tutorialStep);
        Emu.press(-3);
        assertEquals(0, h.tutorialStep);
        assertEquals(19 << 4, h.posX);
        Emu.holdUntil(-1, () -> h.tutorialStep == 1, 60);
        assertTile(h, 19, 4);
        Emu.holdUntil(-2, () -> h.tutorialStep == 2, 60);
        assertTile(h, 19, 8);
        assertEquals("按4键,向左走到箭", h.dialogLines[0]);
        Emu.paint(c);
    }

    @Test
    public void walkThenRunThroughTheNorthExit() {
        Actor.states = new byte[13];
        // From tile (9, 12) on map 1, holding UP until hp reaches 1 shows stepSize 4 with posY
        // falling. The hold spends stats[2] below stats[14], and the north edge loads map 3 at
        // tile (9, 24).
        Hero h = load(1, 4, 2, 9, 12, 0);
        int y = h.posY;
        Emu.access().keyPressed(-1);
        Emu.until(() -> h.hp == 1, 30);
        assertEquals(4, h.stepSize);
        assertTrue(h.posY < y);
        Emu.until(() -> c.screenState != 3, 60);
        Emu.access().keyReleased(-1);
        assertTrue(h.stats[2] < h.stats[14]);
        Emu.until(loadedOn(3), 100);
        assertTile(h, 9, 24);
    }

    @Test
    public void darkCaveShowsOnlyAWindowAroundTheHero() {
        Actor.states = new byte[13];
        Hero h = load(6, 20, 0, 26, 3, 0);
        // Map 6 is lit at pixel (127, 80); walking north loads map 31, which has a darkMask.
        assertNotEquals(0, Emu.pixel(Emu.paint(c), 127, 80));
        Emu.holdUntil(-1, () -> c.screenState != 3, 30);
        Emu.until(loadedOn(31), 100);
        assertNotNull(Camera.darkMask);
        Image img = Emu.paint(c);
        // Top-left of the light window, from the hero's pixel position less 60 and 81, minus the
        // camera. The window's right edge mx + 135 lies left of x 127, so that pixel must be black
        // while (mx + 67, my + 5) inside it is not.
        int mx = h.posX - 60 - Camera.cameraX, my = h.posY - 81 - Camera.cameraY;
        assertTrue(mx + 135 < 127);
        assertEquals(0, Emu.pixel(img, 127, 80));
        assertNotEquals(0, Emu.pixel(img, mx + 67, my + 5));
        Emu.holdUntil(-2, () -> c.screenState != 3, 30);
        Emu.until(loadedOn(6), 100);
        assertTile(h, 26, 3);
    }

    @Test
    public void skullWorldAndItsReturnExit() {
        Actor.states = new byte[13];
        // With Actor.states[1] = 3 and one skull, the pause menu's item entry (11) and FIRE load
        // map 33 at tile (5, 11). configBytes[0] keeps 6 for the way back, and walking south
        // returns to map 6 at (9, 9).
        Actor.states[1] = 3;
        Hero h = load(6, 3, 2, 9, 9, 0);
        h.items[0] = 1;
        Emu.press(-7, -2, -2, -5);
        assertEquals(11, c.screenState);
        Emu.press(-5);
        Emu.until(loadedOn(33), 100);
        assertTile(h, 5, 11);
        assertEquals(6, CraftScreen.configBytes[0]);
        assertEquals(1, ((Actor) BaseScreen.actors.elementAt(1)).cellId);
        Emu.holdUntil(-2, () -> c.screenState != 3, 30);
        Emu.until(loadedOn(6), 100);
        assertTile(h, 9, 9);
    }

    @Test
    public void talkToTheWizardFromTheTileUnderHim() {
        Actor.states = new byte[13];
        // Arriving on map 33 with Actor.states[1] at 0 plays a scene first (dead is set and pages
        // follow). After it, holding UP from below opens the wizard's talk on actor cellId 1.
        load(33, 1, 6, 5, 9, 0);
        assertTrue(c.dead);
        Emu.until(() -> c.inShop, 30);
        turnPages();
        Emu.until(() -> !c.dead && c.dialogLines2 == null, 5);
        Emu.holdUntil(-1, () -> c.inShop, 40);
        assertEquals(1, c.focusTarget.cellId);
        assertTrue(c.pageLines[0].startsWith("巫师："));
        Emu.paint(c);
        assertEquals(0, Actor.states[1]);
        // Reading the talk's pages sets Actor.states[1] to 1, then map 34 loads with
        // Actor.states[0] at 1.
        turnPages();
        assertEquals(1, Actor.states[1]);
        Emu.until(loadedOn(34), 200);
        assertEquals(1, Actor.states[0]);
    }

    @Test
    public void chapterCardThenItsMap() {
        Actor.states = new byte[13];
        // At story 3 on map 0, the pages lead to a chapter card that raises Actor.states[0] to 4
        // and paints black. Map 1 then loads with the hero at (16, 23) facing 3.
        Actor.states[0] = 3;
        Hero h = load(0, 8, 4, 15, 12, 0);
        Emu.until(() -> c.inShop, 10);
        turnPages();
        Emu.until(() -> c.chapterCode != null, 10);
        assertEquals("第二幕", c.chapterCode);
        assertEquals(4, Actor.states[0]);
        assertEquals(0, Emu.pixel(Emu.paint(c), 0, 0));
        Emu.until(loadedOn(1), 100);
        assertTile(h, 16, 23);
        assertEquals(3, h.direction);
    }

    @Test
    public void introScrollsAndLeftSoftSkipsToChapterOne() {
        Actor.states = new byte[13];
        // Map 2 with fresh states ends its pages in the intro state 24, whose delay counts down
        // each frame. LSK skips to play with the chapter code set and map 33 loading.
        load(2, 1, 6, 7, 9, 0);
        Emu.until(() -> c.inShop, 10);
        turnPages();
        assertEquals(24, c.screenState);
        int delay = c.delay;
        Emu.frames(3);
        assertTrue(c.delay < delay);
        Emu.paint(c);
        Emu.press(-6);
        assertEquals(3, c.screenState);
        assertEquals("第一章", c.chapterCode);
        Emu.until(loadedOn(33), 100);
    }

    @Test
    public void taskListShowsTheSetTaskBits() {
        Actor.states = new byte[13];
        Hero h = load(1, 4, 2, 9, 9, 0);
        // Task bits 0 and 23 plus visitFlags[27] = 2 must show as the first line and a kill count
        // of 2. FIRE goes back to the pause menu and LSK to play.
        c.flagBits = 1L | 1L << 23;
        h.visitFlags[27] = 2;
        Emu.press(-7, -2, -2, -2, -5);
        assertEquals(12, c.screenState);
        assertEquals("?去小镇找向导", c.infoLines[0]);
        assertTrue(String.join("", c.infoLines).contains("已杀死2只水灵"));
        Emu.paint(c);
        Emu.press(-5);
        assertEquals(4, c.screenState);
        Emu.press(-6);
        assertEquals(3, c.screenState);
    }

    /**
     * Queues enemy id 5 on the shared pathFinder from (x0, y0) to (x1, y1) with pathFlag 1.
     */
    static Enemy route(int x0, int y0, int x1, int y1) {
        Enemy e = new Enemy(5, x0, y0);
        e.tileX = x0;
        e.tileY = y0;
        e.targetX = x1;
        e.targetY = y1;
        e.pathFlag = 1;
        c.pathFinder.enqueue(e);
        return e;
    }

    @Test
    public void pathFinderGoesAroundAWallAndGivesUpOnAWallGoal() {
        Actor.states = new byte[13];
        load(1, 0, 6, 20, 20, 0);
        // The route to (7, 13) must end with no waypoints, while (7, 11) gets one once blocked
        // reaches 4.
        Enemy none = route(7, 15, 7, 13);
        Enemy e = route(7, 15, 7, 11);
        Emu.until(() -> e.blocked == 4, 50);
        assertNull(none.waypoints);
        int[] w = e.waypoints;
        // Waypoints pack tiles as (y << 16) + x and run from start to goal. Each must sit on a
        // non-negative layer-0 tile, differ from the last by at most one tile per axis, and one
        // must be on row 13.
        assertEquals((15 << 16) + 7, w[0]);
        assertEquals((11 << 16) + 7, w[w.length - 1]);
        boolean crossed = false;
        for (int i = 0; i < w.length; i++) {
            int x = w[i] & 0xffff, y = w[i] >>> 16;
            assertTrue(Camera.tileMap[0][y][x] >= 0);
            if (i > 0) assertTrue(Math.abs(x - (w[i - 1] & 0xffff)) <= 1 && Math.abs(y - (w[i - 1] >>> 16)) <= 1);
            crossed |= y == 13;
        }
        assertTrue(crossed);
    }

    @Test
    public void eachPathHopMovesAMonsterOneTileInEveryTier() throws Exception {
        // computePath is private, so it is called by reflection. For ids 0 to 50 in tens, one hop
        // to the next tile must total 16 pixels, steps.length times stepSize.
        java.lang.reflect.Method hop = Enemy.class.getDeclaredMethod("computePath");
        hop.setAccessible(true);
        for (int id = 0; id < 60; id += 10) {
            Enemy e = new Enemy(id, 7, 15);
            e.waypoints = new int[]{(e.getTileY() << 16) | (e.getTileX() + 1)};
            hop.invoke(e);
            assertEquals("monster " + id, 16, e.steps.length * e.stepSize);
        }
    }

    /**
     * Sets direction and pixel position, then returns tryMove's result.
     */
    static boolean move(Entity e, int dir, int x, int y) {
        e.direction = dir;
        e.posX = x;
        e.posY = y;
        return e.tryMove();
    }

    @Test
    public void tryMoveStopsOnANegativeGroundTile() {
        Actor.states = new byte[13];
        Actor.states[1] = 3;
        // Layer-0 tile (5, 5) on map 33 is negative, covering pixels 80 to 95 on both axes. By the
        // asserts, direction 0 adds stepSize to posY, 1 subtracts it, 2 adds to posX and 3
        // subtracts from it. tryMove returns false after these moves.
        load(33, 1, 6, 2, 11, 0);
        assertTrue(Camera.tileMap[0][5][5] < 0);
        Enemy p = new Enemy(5, 0, 0);
        p.width = p.height = 16;
        p.stepSize = 2;
        assertFalse(move(p, 0, 80, 96));
        assertEquals(98, p.posY);
        assertFalse(move(p, 1, 80, 80));
        assertEquals(78, p.posY);
        assertFalse(move(p, 2, 95, 90));
        assertEquals(97, p.posX);
        assertFalse(move(p, 3, 66, 90));
        assertEquals(64, p.posX);
        // At (96, 96) facing 0 the box stays put and tryMove returns true.
        assertTrue(move(p, 0, 96, 96));
        assertEquals(96, p.posY);
        // Starting at x -1 facing 2 ends at posX 0 with false.
        assertFalse(move(p, 2, -1, 90));
        assertEquals(0, p.posX);
    }

    @Test
    public void wrapTextKeepsTheWidthAndBreaksOnBars() {
        // A bar forces a break and a trailing bar gives an empty last line. A width of 1 puts each
        // character on its own line.
        assertArrayEquals(new String[]{"ab", "", "cd", ""}, BaseScreen.wrapText("ab||cd|", 200));
        assertArrayEquals(new String[]{"a", "b"}, BaseScreen.wrapText("ab", 1));
        String s = "上北下南左西右东是地图方向口诀abc";
        // Mixed Chinese and Latin text must wrap to at least three lines, each within 30 pixels of
        // the font. Joined back together, the lines must equal the input, so no character is lost
        // or added.
        String[] lines = BaseScreen.wrapText(s, 30);
        assertTrue(lines.length > 2);
        StringBuffer all = new StringBuffer();
        for (String l : lines) {
            assertTrue(l, BaseScreen.font.stringWidth(l) <= 30);
            all.append(l);
        }
        assertEquals(s, all.toString());
    }

    @Test
    public void scriptCommandsSetFlagsSkipAndSwitchScreens() {
        Actor.states = new byte[13];
        load(1, 4, 2, 9, 9, 0);
        c.flagBits = 0;
        // Setting dialogLines2 runs the commands in order. Afterwards only bit 40 remains in
        // flagBits, Actor.states[0] ends at 8 and the map is still 1, and the last command opens
        // intro state 24.
        c.dialogLines2 = new String[]{"TSA3", "TSA40", "TSC3", "HST7", "HED", "SK1", "HST99", "LD01", "IR1"};
        Emu.until(() -> c.screenState == 24, 20);
        assertEquals(1L << 40, c.flagBits);
        assertEquals(8, Actor.states[0]);
        assertEquals(1, Camera.mapId);
        // LSK from the IR1 intro returns to play, while from IR2 it goes to the title.
        Emu.press(-6);
        assertEquals(3, c.screenState);
        Emu.until(() -> c.dialogLines2 == null, 5);
        c.dialogLines2 = new String[]{"IR2"};
        Emu.until(() -> c.screenState == 24, 5);
        Emu.press(-6);
        assertEquals(2, c.screenState);
    }
}
