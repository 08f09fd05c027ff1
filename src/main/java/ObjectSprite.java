import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * ObjectSprite - an obstacle in the river: stones, logs, rocks and whirlpools.
 */

public class ObjectSprite extends Sprite {

    // group: 0 small static, 1 logs, 2 logs second animation, 3 large static, 4 whirlpool
    public int objectType;
    // bottom edge, for depth sorting
    public int myZ;

    // a non-blocking object that has hit the raft
    private boolean spent;

    /**
     * group is stored as objectType and category is the starting frame, so category must be a
     * valid frame index of the image.
     */
    public ObjectSprite(Image image, int frameWidth, int frameHeight, int group, int category) {
        super(image, frameWidth, frameHeight);
        objectType = group;
        setFrame(category);
        myZ = getY() + getHeight();
    }

    // hit the raft: blocking objects (2, 3) stay, others are spent
    public void getDamage() {
        if (objectType != 2 && objectType != 3) {
            spent = true;
        }
    }

    // animate, and say whether the object is spent
    public boolean tick() {
        // Types 0 and 3 never animate and keep the frame set in the constructor.
        if (objectType == 1 || objectType == 2 || objectType == 4) {
            nextFrame();
        }
        // Recomputed every tick because the object may have been moved since the last one.
        myZ = getY() + getHeight();
        return spent;
    }
}
