import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game MIDlet in MicroEmulator's Headless host, once per test run, and plays it as a
 * user would: menu choices, keys, frames.
 */
class Emulator {

    // the first screen the MIDlet showed
    static Displayable firstScreen;

    static SEGameController midlet() throws InterruptedException {
        // The host starts only once per JVM, so the MIDlet and its saved progress carry over
        // between tests and test classes.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] {"--usesystemclassloader", "SEGameController"});
            // Polls with no time limit, unlike waitUntil.
            while (current() == null) {
                Thread.sleep(10);
            }
            // Set only on the first call, so it is the menu as built at start.
            firstScreen = current();
        }
        // This cast needs the MIDlet class loaded by the same class loader as the test.
        return (SEGameController) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    // back to the game type menu and choose the given entry; returns the running game screen
    static RaftingCanvas play(int entry) throws Exception {
        final SEGameController midlet = midlet();
        midlet.setGametypeMenu();
        // Waiting for this exact List object keeps the selection off an older menu still showing.
        waitUntil("the menu", () -> current() == field(midlet, "menu"));
        List menu = (List) current();
        menu.setSelectedIndex(entry, true);
        // Delivered through the display, as the phone's select key would be.
        display().commandAction(List.SELECT_COMMAND, menu);
        waitUntil("the game", () -> current() instanceof RaftingCanvas);
        return (RaftingCanvas) current();
    }

    // play the given entry frame by frame: the game loop is stopped and frames are run by step
    static RaftingCanvas playStepped(int entry) throws Exception {
        RaftingCanvas canvas = play(entry);
        canvas.stop();
        // Gives a frame already running time to end before frames are stepped by hand.
        Thread.sleep(300);
        return canvas;
    }

    // frames as the game loop runs them while playing
    static void step(RaftingCanvas canvas, int frames) throws Exception {
        Graphics g = Image.createImage(176, 220).getGraphics();
        // input, tick and render are found by name, so renaming them fails tests at run time, not
        // at compile time.
        Method render = RaftingCanvas.class.getDeclaredMethod("render", Graphics.class);
        render.setAccessible(true);
        for (int i = 0; i < frames; i++) {
            call(canvas, "input");
            call(canvas, "tick");
            render.invoke(canvas, g);
        }
    }

    // hold a key down until the game sees it
    static void press(final GameCanvas canvas, final int gameAction) throws Exception {
        display().keyPressed(canvas.getKeyCode(gameAction));
        // The key arrives on another thread; bit 1 << gameAction is GameCanvas's pressed flag for
        // that action.
        waitUntil("the key", () -> (canvas.getKeyStates() & (1 << gameAction)) != 0);
    }

    static void release(final GameCanvas canvas, final int gameAction) throws Exception {
        display().keyReleased(canvas.getKeyCode(gameAction));
        waitUntil("the key to go up", () -> (canvas.getKeyStates() & (1 << gameAction)) == 0);
    }

    static void waitUntil(String what, Condition condition) throws Exception {
        // After 15 s the test fails with what it was waiting for.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static Object field(Object owner, String name) throws Exception {
        // Looks only in the owner's own class; inherited fields are not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void call(Object owner, String name) throws Exception {
        Method m = owner.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(owner);
    }
}
