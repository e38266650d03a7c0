import java.io.InputStream;
import java.lang.reflect.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.*;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.*;
import org.microemu.device.j2se.*;

/** One MicroEmulator headless device per JVM, built as org.microemu.app.Headless builds it (but 128x160). */
public final class Emu {
    static final NoUiDisplayComponent display = new NoUiDisplayComponent();
    static volatile int paints;
    static volatile Throwable crash;
    static Common emu;
    static Class<?> started;
    static javax.microedition.midlet.MIDlet running;

    /** Starts the MIDlet class once per JVM (again after it has exited) and returns the Canvas it shows. */
    public static synchronized Canvas start(Class<?> midlet) {
        if (emu == null) {
            display.addDisplayRepaintListener(img -> paints++);
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> { crash = e; e.printStackTrace(); });
            emu = new Common(new EmulatorContext() {
                final InputMethod input = new J2SEInputMethod();
                final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                final FontManager fonts = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            });
            emu.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "128", "160", "--appclassloader", "system", midlet.getName())),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            emu.initMIDlet(true);
            started = midlet;
        } else if (midlet != started) {
            throw new AssertionError("Emu runs one MIDlet class per JVM, here " + started);
        } else if (MIDletBridge.getMIDletContext(running) == null || !(current() instanceof Canvas)) {
            if (!exited()) throw new AssertionError("MIDlet neither runs nor exits");
            emu.initMIDlet(true);
        }
        for (int i = 0; i < 500 && !(current() instanceof Canvas); i++) sleep(10);
        if (!(current() instanceof Canvas)) throw new AssertionError(midlet + " shows no Canvas: " + current());
        running = MIDletBridge.getCurrentMIDlet();
        frames(1);
        return (Canvas) current();
    }

    /** Waits up to 5 s for the MIDlet's notifyDestroyed to finish; true if it has. */
    public static boolean exited() {
        for (int i = 0; i < 500 && MIDletBridge.getMIDletContext(running) != null; i++) sleep(10);
        return MIDletBridge.getMIDletContext(running) == null;
    }

    static DisplayAccess access() { return MIDletBridge.getMIDletAccess().getDisplayAccess(); }

    public static Displayable current() {
        MIDletAccess a = MIDletBridge.getMIDletAccess();
        return a == null || a.getDisplayAccess() == null ? null : a.getDisplayAccess().getCurrent();
    }

    /** Waits until the frame loop has shown n more frames (repaints reaching the device); fails after 5 s per frame.
     *  Returns at once when no Canvas is current (the MIDlet has exited). */
    public static void frames(int n) {
        int target = paints + n;
        for (long end = System.currentTimeMillis() + 5000L * n; paints < target && current() instanceof Canvas; sleep(2))
            if (crash != null || System.currentTimeMillis() > end) throw new AssertionError("frame loop stalled", crash);
    }

    /** Presses and releases each key so the frame loop sees it (key codes: Canvas.KEY_NUM0.., KEY_POUND, KEY_STAR,
     *  -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft, -7 right soft). */
    public static void press(int... keyCodes) { for (int k : keyCodes) hold(k, 2); }

    /** Holds the key down for n frames, releases it, and waits two more frames. */
    public static void hold(int keyCode, int n) {
        DisplayAccess d = access();
        d.keyPressed(keyCode);
        frames(n);
        d.keyReleased(keyCode);
        frames(2);
    }

    /** Waits frames until cond holds; fails if it does not within max frames. */
    public static void until(BooleanSupplier cond, int max) {
        for (int i = 0; i < max && !cond.getAsBoolean(); i++) frames(1);
        if (!cond.getAsBoolean()) throw new AssertionError("condition not met in " + max + " frames");
    }

    /** Holds the key until cond holds (at most max frames), then releases it. */
    public static void holdUntil(int keyCode, BooleanSupplier cond, int max) {
        access().keyPressed(keyCode);
        try { until(cond, max); } finally { access().keyReleased(keyCode); frames(2); }
    }

    /** Sets the field (private ones too; o is null for a static one) unless value is null, and returns its value. */
    public static Object field(Class<?> k, String name, Object o, Object value) {
        try {
            Field f = k.getDeclaredField(name);
            f.setAccessible(true);
            if (value != null) f.set(o, value);
            return f.get(o);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    public static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); } }

    /** Calls the Canvas's own paint on an offscreen image of its size, on the event thread (so it does not overlap
     *  the device's own paint, whose exceptions MicroEmulator only prints); exceptions from paint reach the test. */
    public static Image paint(Canvas c) {
        Image img = Image.createImage(c.getWidth(), c.getHeight());
        Throwable[] error = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                Method m = Canvas.class.getDeclaredMethod("paint", Graphics.class);
                m.setAccessible(true);
                m.invoke(c, img.getGraphics());
            } catch (InvocationTargetException e) { error[0] = e.getCause(); } catch (Exception e) { error[0] = e; }
            done.countDown();
        });
        try { if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("event thread busy"); } catch (InterruptedException e) { throw new RuntimeException(e); }
        if (error[0] instanceof RuntimeException) throw (RuntimeException) error[0];
        if (error[0] instanceof Error) throw (Error) error[0];
        if (error[0] != null) throw new RuntimeException(error[0]);
        return img;
    }

    public static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
