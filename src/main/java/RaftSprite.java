import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * RaftSprite - the player's raft: heading, drift across the current, bank and health.
 */

public class RaftSprite extends Sprite {

    // states; the canvas sets 9 when the level is done
    private static final int AFLOAT = 0;
    /**
     * getState is true only for AFLOAT, so DEAD and the canvas's 9 both stop steering and drift.
     */
    private static final int DEAD = 5;

    // health lost by object type; 6 and 7 are grinding against a blocking object
    private static final int[] DAMAGE = {2, 3, 4, 6, 4, 0, 1, 1};
    /**
     * Also bounds the frame from getGhostFrame to 0..3.
     */
    private static final int MAX_HEADING = 3;
    // pixels the bank pushes the raft back, more than the fastest drift
    private static final int BANK_PUSH = MAX_HEADING + 1;

    // bottom edge, for depth sorting
    public int myZ;

    private int state = AFLOAT;
    /**
     * Never clamped, so repeated hits can take health below 0.
     */
    private int health = 50;
    // -3..3: positive steers toward the upper-right bank, negative away from it
    private int heading;

    public RaftSprite(Image image, int frameWidth, int frameHeight, RaftingCanvas canvas) {
        super(image, frameWidth, frameHeight);
        // centre, so mirroring does not move the raft
        defineReferencePixel(frameWidth / 2, frameHeight / 2);
        myZ = getY() + getHeight();
    }

    public void forward(int turn) {
        if (state == AFLOAT) {
            // Any turn, however large, moves the heading at most to -3 or 3; e.g. heading 2 plus
            // turn 5 gives 3.
            heading = Math.max(-MAX_HEADING, Math.min(MAX_HEADING, heading + turn));
        }
    }

    // turn one step back toward the stream
    public void followStream() {
        // No state check: this also straightens a raft that is no longer afloat.
        if (heading > 0) {
            heading--;
        } else if (heading < 0) {
            heading++;
        }
    }

    // move along with the view
    public void requestMove(int dx, int dy) {
        move(dx, dy);
    }

    public void undoMove(int dx, int dy) {
        // Moves by the values as given, so undoing requestMove(dx, dy) needs undoMove(-dx, -dy).
        move(dx, dy);
    }

    public void tick(RaftingCanvas canvas) {
        if (state == AFLOAT) {
            // At heading 3 the drift is (+3, -3) while the bank push is (-4, +4), so a raft on the
            // bank always ends the frame further off it.
            if (canvas.checkRaft()) {
                // on the bank: pushed back off it
                move(-BANK_PUSH, BANK_PUSH);
            } else {
                // drift across the current by the heading
                move(heading, -heading);
            }
            // stay inside the 176x196 view
            int x = Math.max(0, Math.min(176 - getWidth(), getX() - canvas.myCurrentLeftX));
            // Offsets are clamped against the view, not the level; with a 64-pixel frame x stays
            // within 0..112 and y within 0..132 of the view corner.
            int y = Math.max(0, Math.min(196 - getHeight(), getY() - canvas.myCurrentLeftY));
            setPosition(canvas.myCurrentLeftX + x, canvas.myCurrentLeftY + y);
            // Frame and mirroring are set after the move so they match the heading used this
            // frame.
            setFrame(getGhostFrame());
            setTransform(getGhostTransform());
        }
        myZ = getY() + getHeight();
    }

    public void setDamage(int type, ObjectSprite object) {
        // type indexes DAMAGE, so only 0..7 are valid; type 5 costs nothing.
        health -= DAMAGE[type];
    }

    /**
     * Returns the health left, not the damage taken.
     */
    public int getDamage() {
        return health;
    }

    // wrecked: last frame, no more steering
    public void setDeath() {
        state = DEAD;
        // Frame 4 lies past the heading frames 0..3.
        setFrame(4);
    }

    public void setState(int newState) {
        state = newState;
    }

    // true while afloat and playing
    public boolean getState() {
        return state == AFLOAT;
    }

    /**
     * Negative headings reuse the same frame, mirrored by getGhostTransform.
     */
    public int getGhostFrame() {
        return Math.abs(heading);
    }

    public int getGhostTransform() {
        return heading < 0 ? TRANS_MIRROR : TRANS_NONE;
    }
}
