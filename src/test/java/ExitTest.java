/*
 * Starts the game, waits for the title menu, opens it with fire, and moves up once to menuIndex 5;
 * fire there must end the MIDlet and clear GameMIDlet.instance. A second start must then build a
 * new CraftScreen at screenState 0.
 */
import static org.junit.Assert.*;
import org.junit.Test;

/** In its own JVM: exit from the title menu, then a clean restart. */
public class ExitTest {
    @Test public void exitFromTheTitleMenu() {
        CraftScreen c = (CraftScreen) Emu.start(GameMIDlet.class);
        for (int i = 0; i < 40 && c.screenState != 1; i++) Emu.frames(1);
        Emu.press(-5);
        assertEquals(2, c.screenState);
        Emu.press(-1);
        assertEquals(5, c.menuIndex);
        Emu.press(-5);
        assertTrue(Emu.exited());
        for (int i = 0; i < 500 && GameMIDlet.instance != null; i++) Emu.sleep(10);
        assertNull(GameMIDlet.instance);
        CraftScreen again = (CraftScreen) Emu.start(GameMIDlet.class);
        assertNotSame(c, again);
        assertEquals(0, again.screenState);
        assertNotNull(GameMIDlet.instance);
    }
}
