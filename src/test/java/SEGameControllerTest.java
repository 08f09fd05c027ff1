/*
 * End-to-end tests of the MIDlet in one emulated session. They run in name order, because they
 * share the MIDlet and its progress store and each test builds on what earlier ones saved. They
 * check the first menu, unlocking with highscore keeping, the game ending when the raft is
 * wrecked, and pausing while another screen is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order makes a_ run while only level 1 is unlocked, and makes b_ save a best score before it
 * replays the level.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SEGameControllerTest {

    @Test
    public void a_startShowsFirstLevelAndPlaysIt() throws Exception {
        Emulator.midlet();
        List menu = (List) Emulator.firstScreen;
        // A single entry means no progress was saved yet, so unlocked is still 1.
        assertEquals(1, menu.size());
        assertEquals("Level 1", menu.getString(0));

        final RaftingCanvas canvas = Emulator.play(0);
        Emulator.waitUntil("the view to move", () -> canvas.myCurrentLeftX > 0);
    }

    @Test
    public void b_levelCompleteUnlocksNextAndKeepsHighscore() throws Exception {
        final RaftingCanvas first = Emulator.play(0);
        Emulator.waitUntil("play to start", () -> first.myCurrentLeftX > 0);
        assertTrue(finish(first));
        // Finishing entry 0 sets unlocked to 0 + 2, so the rebuilt menu has two entries.
        assertEquals(2, ((List) Emulator.current()).size());
        int best = savedBest(0);
        assertTrue(best > 0);

        // slower run: lower score, the saved one stays
        final RaftingCanvas second = Emulator.play(0);
        Emulator.waitUntil("time to pass", () -> second.myCurrentLeftX > 100);
        // This run finishes later, and its result must not count as a highscore or replace the
        // saved best.
        assertFalse(finish(second));
        assertEquals(best, savedBest(0));
    }

    @Test
    public void c_wreckedRaftEndsLevel() throws Exception {
        final RaftingCanvas canvas = Emulator.play(0);
        Emulator.waitUntil("play to start", () -> canvas.myCurrentLeftX > 0);
        RaftSprite raft = (RaftSprite) Emulator.field(canvas, "mRaft");
        // Each call costs 6, so 50 falls through 44 and on down to -4 after nine calls.
        while (raft.getDamage() >= 1) {
            raft.setDamage(3, null);
        }
        Emulator.waitUntil("game over", () -> canvas.gameOver);
        Emulator.waitUntil("the menu", () -> Emulator.current() instanceof List);
    }

    @Test
    public void d_hiddenGamePauses() throws Exception {
        final RaftingCanvas canvas = Emulator.play(0);
        Emulator.waitUntil("play to start", () -> canvas.myCurrentLeftX > 0);
        Display display = Display.getDisplay(Emulator.midlet());
        display.setCurrent(new Form("Call"));
        Emulator.waitUntil("the other screen", () -> Emulator.current() instanceof Form);
        // The pause lets the canvas react to being hidden before the view position is sampled.
        Thread.sleep(300);
        int x = canvas.myCurrentLeftX;
        Thread.sleep(500);
        assertEquals(x, canvas.myCurrentLeftX);

        display.setCurrent(canvas);
        Emulator.waitUntil("play to go on", () -> canvas.myCurrentLeftX > x);
    }

    // past the win line; says whether the score was a highscore, once the menu is back
    private static boolean finish(final RaftingCanvas canvas) throws Exception {
        // Jumping the scroll far ahead puts the raft past the line that completes the level.
        canvas.objectsX = 100000;
        Emulator.waitUntil("level complete", () -> canvas.levelComplete);
        // Read before the menu comes back, while the finished canvas still holds the result.
        boolean highscore = canvas.hasHighscore;
        Emulator.waitUntil("the menu", () -> Emulator.current() instanceof List);
        return highscore;
    }

    // the best score saved for a level, as the MIDlet stores its progress
    private static int savedBest(int level) throws Exception {
        // Passing false makes this fail unless the MIDlet has already saved progress. The reads
        // skip the unlocked count and then the earlier levels.
        RecordStore store = RecordStore.openRecordStore("progress", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        in.readInt();
        for (int i = 0; i < level; i++) {
            in.readInt();
        }
        return in.readInt();
    }
}
