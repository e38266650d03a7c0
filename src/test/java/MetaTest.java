/*
 * Checks the game's outer shell on one shared emulated game: logo and splash, title menu, new game
 * and continue, and the sound toggle kept in the record store. It also covers help and about
 * pages, map music, the pause menu, free and paid saving, a full save/load round trip and the
 * key-to-bitmask table. Test methods run in name order, so job01 sees the first start. Every other
 * test reaches the title through title(), whatever the previous test left. play() starts a game
 * only once, then reloads map 1 through load; store() reaches saves through the MIDlet's
 * GameEngine.
 */
import static org.junit.Assert.*;
import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Logo, title menu, new game, continue, sound, help and about, map music, pause menu and saving, and the store
 *  and key rules they rest on (one shared game: the tests run in name order, and job01 must run first). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MetaTest {
    /**
     * Static because every test works on the same screen object.
     */
    static CraftScreen c;

    static GameEngine store() { return GameMIDlet.instance.records; }

    /** The game on its title menu, entry 0. */
    static CraftScreen title() {
        // From state 1 FIRE skips the splash; from any other state but the title, the test waits
        // out a load and closes a dialog before quitToTitle(true). menuIndex is then forced to 0
        // and one frame is painted.
        c = (CraftScreen) Emu.start(GameMIDlet.class);
        Emu.until(() -> c.screenState != 0, 40);
        if (c.screenState == 1) Emu.press(-5);
        else if (c.screenState != 2) {
            Emu.until(() -> !c.loading && c.loaded, 100);
            c.inDialog = false;
            c.quitToTitle(true);
        }
        Emu.until(() -> c.screenState == 2, 40);
        c.menuIndex = 0;
        Emu.frames(1);
        return c;
    }

    /** Loads map 1 (quiet while Actor.states[0] is 0) with a hero outside the tutorial. */
    static CraftScreen play() {
        title();
        // Only the first caller presses FIRE on entry 0 to start a new game; later calls reuse the
        // existing gameState.
        if (CraftScreen.gameState == null) {
            Emu.press(-5);
            Emu.until(() -> c.screenState == 3 && c.loaded, 100);
        }
        CraftScreen.gameState.tutorial = false;
        Actor.states = new byte[Actor.stateCount];
        // Spawns on map 1 at tile (8, 9) facing 1; rulesSaveLoadRoundTripAndClear later expects
        // these last three bytes back after loading.
        load(new byte[] {1, 2, 3, 8, 9, 1});
        return c;
    }

    static void load(byte[] spawn) {
        CraftScreen.keyBytes = spawn;
        c.keepState = true;
        c.startLoading();
        // startLoading switches to the loading state 8 at once, before any frame runs.
        assertEquals(8, c.screenState);
        Emu.until(() -> c.screenState == 3 && c.loaded, 100);
    }

    static void pauseMenu() {
        Emu.press(-7);
        Emu.until(() -> c.screenState == 4, 5);
    }

    /**
     * Opened without create, so the store must already exist from the game's start; job03 writes
     * this one-byte record 3 and then expects a new game to leave hasSavedGame false.
     */
    static void markSaved() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("rwyljncrstall", false);
        rs.setRecord(3, new byte[] {0}, 0, 1);
        rs.closeRecordStore();
    }

    @Test public void job01LogoThenSplashThenTitle() {
        c = (CraftScreen) Emu.start(GameMIDlet.class);
        assertEquals(0, c.screenState);
        // Pixel (9, 9) of the first frame must match the logo image; after the splash appears it
        // must match splashImage, which the title then releases.
        assertEquals(Emu.pixel(BaseScreen.loadImage("/logo.png"), 9, 9), Emu.pixel(Emu.paint(c), 9, 9));
        Emu.until(() -> c.screenState == 1, 30);
        assertEquals(Emu.pixel(c.splashImage, 9, 9), Emu.pixel(Emu.paint(c), 9, 9));
        Emu.press(-5);
        assertEquals(2, c.screenState);
        assertNull(c.splashImage);
    }

    @Test public void job02TitleMenuMovesAndWraps() {
        title();
        // UP from entry 0 wraps to 5 (six entries); DOWN, DOWN and NUM8 go 5, 0, 1, 2, and NUM2
        // steps back to 1 without leaving the title.
        Emu.press(-1);
        assertEquals(5, c.menuIndex);
        Emu.press(-2, -2, Canvas.KEY_NUM8);
        assertEquals(2, c.menuIndex);
        Emu.press(Canvas.KEY_NUM2);
        assertEquals(1, c.menuIndex);
        assertEquals(2, c.screenState);
        Emu.paint(c);
    }

    @Test public void job03NewGameStartsTheTutorialOnMap8() throws Exception {
        title();
        markSaved();
        // Actor.states[0] is dirtied before FIRE to show that a new game zeroes every story state.
        Actor.states[0] = 9;
        Emu.press(-5);
        Emu.until(() -> c.screenState == 3 && c.loaded, 100);
        Hero h = CraftScreen.gameState;
        assertEquals(8, Camera.mapId);
        assertTrue(h.tutorial);
        assertEquals(19, h.getTileX());
        assertEquals(8, h.getTileY());
        assertEquals(1, h.stats[0]);
        assertArrayEquals(new byte[Actor.stateCount], Actor.states);
        assertFalse(store().hasSavedGame());
        assertNotNull(h.dialogLines);
        Emu.paint(c);
        // During the tutorial the right soft key leaves the screen in play (3) instead of opening
        // the pause menu.
        Emu.press(-7);
        assertEquals(3, c.screenState);
    }

    @Test public void job04ContinueRestoresTheSave() throws Exception {
        play();
        Hero h = CraftScreen.gameState;
        // Money and a story state are saved, then clobbered along with tutorial; continue (entry
        // 1) loads into the same Hero object and must restore them all.
        h.stats[9] = 4321;
        Actor.states[3] = 2;
        store().saveGame();
        h.stats[9] = 0;
        Actor.states[3] = 0;
        h.tutorial = true;
        title();
        Emu.press(-2, -5);
        Emu.until(() -> c.screenState == 3 && c.loaded, 100);
        assertSame(h, CraftScreen.gameState);
        assertEquals(1, Camera.mapId);
        assertEquals(4321, h.stats[9]);
        assertEquals(2, Actor.states[3]);
        assertFalse(h.tutorial);
        assertEquals(8, h.getTileX());
        assertEquals(9, h.getTileY());
    }

    @Test public void job05SoundToggleIsKeptInTheStore() throws Exception {
        title();
        boolean was = BaseScreen.soundEnabled;
        // Entry 2 toggles sound; record 1's first byte is 0 when sound was just turned off and -1
        // when just turned on, and a new GameEngine reads the same value back.
        Emu.press(-2, -2, -5);
        assertEquals(!was, BaseScreen.soundEnabled);
        assertEquals(!was, store().getSound());
        RecordStore rs = RecordStore.openRecordStore("rwyljncrstall", false);
        assertEquals(was ? 0 : -1, rs.getRecord(1)[0]);
        rs.closeRecordStore();
        assertEquals(!was, new GameEngine().getSound());
        Emu.paint(c);
        // The left soft key afterwards restores the original setting in the store while staying on
        // the title.
        Emu.press(-6);
        assertEquals(was, store().getSound());
        assertEquals(2, c.screenState);
    }

    @Test public void job06HelpAndAboutPages() {
        title();
        // Three UPs go 0 to 5, 4, 3; entry 3 opens state 5 with storyLines, and NUM7 returns to
        // the title. DOWN then selects entry 4, which opens state 6; RSK back clears storyLines.
        Emu.press(-1, -1, -1, -5);
        assertEquals(5, c.screenState);
        assertNotNull(c.storyLines);
        Emu.paint(c);
        Emu.press(Canvas.KEY_NUM7);
        assertEquals(2, c.screenState);
        Emu.press(-2, -5);
        assertEquals(6, c.screenState);
        Emu.paint(c);
        Emu.press(-7);
        assertEquals(2, c.screenState);
        assertNull(c.storyLines);
    }

    @Test public void job07LoadingAMapStartsItsMusic() {
        play();
        // With sound on and music null, loading map 14 must create the map's music and set
        // musicOn.
        BaseScreen.soundEnabled = true;
        c.music = null;
        CraftScreen.keyBytes = new byte[] {14, 0, 0, 4, 5, 1};
        c.startLoading();
        assertEquals(8, c.screenState);
        Emu.paint(c);
        Emu.until(() -> c.screenState == 3, 100);
        Emu.until(() -> c.loaded, 20);
        assertEquals(14, Camera.mapId);
        assertNotNull(c.music);
        assertTrue(c.keepState);
        assertTrue(c.musicOn);
        Emu.paint(c);
    }

    @Test public void job08PauseMenuAndBackToTitle() {
        play();
        pauseMenu();
        // The pause menu opens at entry 0 and UP wraps to 4, so it has five entries. LSK resumes
        // play, while RSK goes to the title with menuIndex reset to 0.
        assertEquals(0, c.menuIndex);
        Emu.press(-1);
        assertEquals(4, c.menuIndex);
        Emu.press(-2, -2);
        assertEquals(1, c.menuIndex);
        Emu.paint(c);
        Emu.press(-6);
        assertEquals(3, c.screenState);
        pauseMenu();
        Emu.press(-7);
        assertEquals(2, c.screenState);
        assertEquals(0, c.menuIndex);
    }

    @Test public void job09FreeSaveFromThePauseMenu() throws Exception {
        play();
        // Starting from an empty store, UP wraps to the last pause entry and FIRE saves at once;
        // saveNotice clears within 15 frames.
        store().clear();
        Hero h = CraftScreen.gameState;
        h.stats[8] = 77;
        pauseMenu();
        Emu.press(-1, -5);
        assertTrue(c.saveDone);
        assertTrue(store().hasSavedGame());
        Emu.paint(c);
        Emu.until(() -> !c.saveNotice, 15);
        // stats[8] is zeroed after saving so that reading 77 after continue proves it came from
        // the save.
        h.stats[8] = 0;
        Emu.press(-7);
        assertEquals(2, c.screenState);
        Emu.press(-2, -5);
        Emu.until(() -> c.screenState == 3 && c.loaded, 100);
        assertEquals(77, CraftScreen.gameState.stats[8]);
        assertEquals(1, Camera.mapId);
    }

    @Test public void job10PaidSaveIsRefusedUnpaid() throws Exception {
        play();
        store().clear();
        // With Actor.states[6] = 4 and both reserved bytes 0, the same save entry opens the SMS
        // dialog instead of saving. Failed sends leave reserved at 0, nothing saved and the dialog
        // open, and RSK closes it back to the pause menu.
        Actor.states[6] = 4;
        CraftScreen.gameState.reserved = new byte[] {0, 0};
        pauseMenu();
        Emu.press(-1, -5);
        assertTrue(c.smsDialogOpen);
        assertEquals(1, c.cellCount);
        Emu.paint(c);
        Emu.press(-5);
        Emu.until(() -> c.smsStep == 0, 10);
        assertEquals(0, CraftScreen.gameState.reserved[1]);
        assertEquals(0, CraftScreen.gameState.reserved[0]);
        Emu.press(-1, -6);
        Emu.until(() -> c.smsStep == 0, 10);
        assertTrue(c.smsDialogOpen);
        assertFalse(c.saveNotice);
        assertFalse(store().hasSavedGame());
        Emu.press(-7);
        assertFalse(c.smsDialogOpen);
        assertEquals(4, c.screenState);
    }

    @Test public void rulesSaveLoadRoundTripAndClear() throws Exception {
        play();
        Hero h = CraftScreen.gameState;
        ClothEquipment worn = new ClothEquipment(12, true);
        // Hole bytes include -1 to check that negative values survive the save.
        worn.holes = new byte[] {3, -1};
        h.equips[2] = worn;
        h.sprites.addElement(new ClothEquipment(30, true));
        h.gems[5] = 7; h.potions[3] = 2; h.items[4] = 9; h.weapons[21] = 40;
        Hero.magicUnlocked[0] = Hero.magicUnlocked[3] = true;
        h.magicCharge[3] = 5;
        h.stats[0] = 12; h.stats[9] = 123456; h.stats[16] = 3;
        h.gearBonuses[4] = 1;
        h.visitFlags[7] = 11;
        h.reserved = new byte[] {1, 3};
        Actor.states[0] = 0; Actor.states[12] = 44;
        // Bit 51 lies above 32 bits, so the round trip must keep flagBits as a full long.
        c.flagBits = 1L << 51 | 5;
        CraftScreen.configBytes = new byte[] {1, 2, 3, 4, 5, 6};
        int[] stats = h.stats.clone(), gems = h.gems.clone(), potions = h.potions.clone(), items = h.items.clone(), weapons = h.weapons.clone();
        int[] bonuses = h.gearBonuses.clone();
        byte[] charge = h.magicCharge.clone(), states = Actor.states.clone(), visits = h.visitFlags.clone();
        boolean[] magic = Hero.magicUnlocked.clone();
        // title() runs before saveGame so that saving happens from the title, as it does after
        // quitting a game.
        title();
        store().saveGame();
        assertTrue(store().hasSavedGame());
        h.resetState();
        Actor.states = new byte[Actor.stateCount];
        CraftScreen.configBytes = null;
        h.reserved = new byte[] {0, 0};
        store().loadGame(h);
        assertArrayEquals(stats, h.stats);
        assertArrayEquals(gems, h.gems);
        assertArrayEquals(potions, h.potions);
        assertArrayEquals(items, h.items);
        assertArrayEquals(weapons, h.weapons);
        assertArrayEquals(bonuses, h.gearBonuses);
        assertArrayEquals(charge, h.magicCharge);
        assertTrue(Arrays.equals(magic, Hero.magicUnlocked));
        assertArrayEquals(states, Actor.states);
        assertArrayEquals(visits, h.visitFlags);
        assertEquals(1L << 51 | 5, c.flagBits);
        // selectedMagic is not set before saving; loadGame yields 3 here, matching the magic with
        // charge 5.
        assertEquals(3, h.selectedMagic);
        assertArrayEquals(new byte[] {1, 3}, h.reserved);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, CraftScreen.configBytes);
        // loadGame rebuilds keyBytes from map 1, the camera position divided by 16 and the spawn
        // tile and direction.
        assertArrayEquals(new byte[] {1, (byte) (Camera.cameraX >> 4), (byte) (Camera.cameraY >> 4), 8, 9, 1}, CraftScreen.keyBytes);
        assertNull(h.equips[0]);
        assertEquals(12, h.equips[2].itemId);
        assertArrayEquals(worn.stats, h.equips[2].stats);
        assertArrayEquals(new byte[] {3, -1}, h.equips[2].holes);
        assertEquals(1, h.sprites.size());
        assertEquals(30, ((ClothEquipment) h.sprites.elementAt(0)).itemId);
        // The bag piece was made without holes and must come back with holes still null.
        assertNull(((ClothEquipment) h.sprites.elementAt(0)).holes);
        CraftScreen.keyBytes = null;
        // After clear, loadGame leaves configBytes null; continue then loads map 33 with a level-1
        // hero and all story states zero.
        store().clear();
        assertFalse(store().hasSavedGame());
        store().loadGame(h);
        assertNull(CraftScreen.configBytes);
        CraftScreen.keyBytes = null;
        Emu.press(-2, -5);
        Emu.until(() -> c.screenState == 3 && c.loaded, 100);
        assertEquals(33, Camera.mapId);
        assertEquals(1, CraftScreen.gameState.stats[0]);
        assertArrayEquals(new byte[Actor.stateCount], Actor.states);
    }

    @Test public void rulesKeyMasks() {
        title();
        // State 7 is used here for raw key tests. A key with two bits sets both, e.g. NUM2 gives 8
        // | 2048, the same 2048 that -1 sets; STAR gives 0. Every release must bring keyState back
        // to 0.
        c.screenState = 7;
        int[][] keys = {{Canvas.KEY_NUM0, 2}, {Canvas.KEY_NUM1, 4}, {Canvas.KEY_NUM2, 8 | 2048}, {Canvas.KEY_NUM3, 16},
            {Canvas.KEY_NUM4, 32 | 8192}, {Canvas.KEY_NUM5, 64 | 32768}, {Canvas.KEY_NUM6, 128 | 16384}, {Canvas.KEY_NUM7, 256},
            {Canvas.KEY_NUM8, 512 | 4096}, {Canvas.KEY_NUM9, 1024}, {Canvas.KEY_POUND, 131072}, {Canvas.KEY_STAR, 0},
            {-1, 2048}, {-2, 4096}, {-3, 8192}, {-4, 16384}, {-5, 32768}, {-6, 262144}, {-7, 524288}};
        for (int[] k : keys) {
            c.keyPressed(k[0]);
            assertEquals("key " + k[0], k[1], BaseScreen.keyState);
            c.keyReleased(k[0]);
            assertEquals(0, BaseScreen.keyState);
        }
        Emu.frames(3);
        // Holding DOWN for six frames on the title moves menuIndex only once, to 1: isHeld stays
        // true while isKeyPressed is already false.
        c.changeState(2);
        c.menuIndex = 0;
        Emu.frames(1);
        Emu.access().keyPressed(-2);
        Emu.frames(6);
        assertTrue(BaseScreen.isHeld(4096));
        assertFalse(BaseScreen.isKeyPressed(4096));
        assertEquals(1, c.menuIndex);
        Emu.access().keyReleased(-2);
        Emu.frames(2);
        assertFalse(BaseScreen.isHeld(4096));
    }
}
