/*
 * Runs the game's MIDlet: it shows a list of the unlocked levels, starts a RaftingCanvas for the
 * chosen one, and keeps progress in a record store as one record of ints. startApp reads that
 * progress before building the menu, because the menu's length comes from it. When a level ends,
 * unlockNextLevel raises the unlocked count and holds a better score in newScore. requestSaveScore
 * then commits that score, so it writes nothing unless unlockNextLevel stored one first. Both
 * methods use playing, which the menu choice sets.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * SEGameController - the MIDlet: game type menu, level progress and highscores.
 */

public class SEGameController extends MIDlet implements CommandListener {

    // Level numbers RaftingCanvas takes start at 27.
    static final int FIRST_LEVEL = 27;
    /**
     * The saved record holds one int for the unlocked count, then LEVELS ints, so changing this
     * changes the record layout that readProgress expects.
     */
    private static final int LEVELS = 3;
    /**
     * The tests open a store with this same name to read the saved scores.
     */
    private static final String STORE = "progress";

    // vibration length in ms on a raft hit
    public int vibration = 100;

    /**
     * Stays null until the first startApp, which is how startApp tells a first start from a
     * resume.
     */
    private SonyEricssonTextLabels labels;
    private List menu;
    private Command exitCommand;
    private RaftingCanvas canvas;

    // progress: levels unlocked and best score per level
    private int unlocked = 1;
    /**
     * A level never finished keeps 0, so any positive score counts as a highscore there.
     */
    private int[] best = new int[LEVELS];
    // level being played, 0 for the first
    private int playing;
    // new highscore waiting to be saved; negative when none
    private int newScore = -1;

    protected void startApp() {
        // a later startApp, after pauseApp, leaves the screen as it was
        if (labels == null) {
            labels = new SonyEricssonTextLabels();
            // Progress must be read before the menu is built, since the menu shows one entry per
            // unlocked level.
            readProgress();
            setGametypeMenu();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Null whenever the menu is showing, because setGametypeMenu clears it.
        if (canvas != null) {
            canvas.stop();
        }
    }

    // stop any game and show the levels unlocked
    public void setGametypeMenu() {
        if (canvas != null) {
            // The old game is stopped and dropped first, so destroyApp does not stop it a second
            // time.
            canvas.stop();
            canvas = null;
        }
        int language = labels.getCurrentLanguage();
        menu = new List(labels.getTextLabel(language, SonyEricssonTextLabels.MENU_TITLE), List.IMPLICIT);
        // Entry i is level i, labelled from 1, so with unlocked 2 the list reads "Level 1" and
        // "Level 2".
        for (int i = 0; i < unlocked; i++) {
            menu.append(labels.getTextLabel(language, SonyEricssonTextLabels.LEVEL) + " " + (i + 1), null);
        }
        // commandAction matches the exit command by identity, so this field must hold the instance
        // that was added to the list.
        exitCommand = new Command(labels.getTextLabel(language, SonyEricssonTextLabels.EXIT), Command.EXIT, 1);
        menu.addCommand(exitCommand);
        menu.setCommandListener(this);
        Display.getDisplay(this).setCurrent(menu);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            destroyApp(true);
            notifyDestroyed();
        } else if (c == List.SELECT_COMMAND) {
            playing = menu.getSelectedIndex();
            try {
                // Entry 0 becomes level 27, and entry 2 becomes level 29.
                canvas = new RaftingCanvas(FIRST_LEVEL + playing, this, labels);
                Display.getDisplay(this).setCurrent(canvas);
            } catch (IOException e) {
                System.out.println("Error: Level Creation Failed!");
            }
        }
    }

    // level completed: unlock the next one; true when the score beats the best one saved
    public boolean unlockNextLevel(int score) {
        // Example: playing 0 with unlocked 1 gives 1 < 3 and 1 < 2, so unlocked becomes 2 and is
        // saved. Replaying level 0 with unlocked 3 fails 3 < 2 and saves nothing. The last level
        // fails 3 < 3.
        if (playing + 1 < LEVELS && unlocked < playing + 2) {
            unlocked = playing + 2;
            saveProgress();
        }
        // The comparison is strict, so a score equal to the saved best is not a highscore and
        // newScore stays as it was.
        if (score > best[playing]) {
            newScore = score;
            return true;
        }
        return false;
    }

    // save the new highscore once, then back to the menu
    public void requestSaveScore() {
        // newScore goes back to -1 below, so a second call neither saves again nor returns to the
        // menu.
        if (newScore >= 0) {
            // best is updated before saveProgress, which writes the whole array.
            best[playing] = newScore;
            newScore = -1;
            saveProgress();
            setGametypeMenu();
        }
    }

    private void readProgress() {
        try {
            // Passing true creates the store on first run. An empty store leaves the defaults:
            // unlocked 1 and every best 0.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                // Record 1 is the only record saveProgress ever writes.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                unlocked = in.readInt();
                // The ints are read in the order saveProgress writes them: unlocked first, then
                // one best per level.
                for (int i = 0; i < LEVELS; i++) {
                    best[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("Progress loading error:" + e);
        } catch (IOException e) {
            System.out.println("Progress loading error:" + e);
        }
    }

    private void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(unlocked);
            for (int i = 0; i < LEVELS; i++) {
                out.writeInt(best[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // Overwriting record 1 keeps the store at one record, which readProgress relies on.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                // In a store with no records, the first record added gets id 1.
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("Progress saving error:" + e);
        } catch (IOException e) {
            System.out.println("Progress saving error:" + e);
        }
    }
}
