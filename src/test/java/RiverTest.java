/*
 * JUnit tests for the river play. Most of them start level entry 0 through Emulator.playStepped,
 * which stops the game loop. Emulator.step then runs input, tick and render once per frame, so
 * every assertion sees an exact frame count. The tests cover steering against the bank, damage and
 * blocking by obstacles, object positions when the view wraps, the damage table, level data, and
 * the drift of the water streaks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class RiverTest {

    // how far the raft's upper-right corner lies toward the bank, whose edge runs x = 80 + 2y
    private static int towardBank(RaftingCanvas canvas, RaftSprite raft) {
        // Larger values mean nearer the bank, and 80 means the corner lies on its edge. A tick
        // with heading h moves the raft by (h, -h), which changes this value by h + 2h = 3h.
        // Example: a corner offset of (40, 10) gives 40 + 64 - 20 = 84, which is past the edge.
        return (raft.getX() - canvas.myCurrentLeftX + 64) - 2 * (raft.getY() - canvas.myCurrentLeftY);
    }

    @Test
    public void raftSteersAndBankStopsIt() throws Exception {
        RaftingCanvas canvas = Emulator.playStepped(0);
        RaftSprite raft = (RaftSprite) Emulator.field(canvas, "mRaft");
        int start = towardBank(canvas, raft);

        Emulator.press(canvas, Canvas.UP);
        // Holding UP for four frames takes the heading to the cap of 3, shown as frame 3 and not
        // mirrored.
        Emulator.step(canvas, 4);
        Emulator.release(canvas, Canvas.UP);
        assertEquals(3, raft.getGhostFrame());
        assertEquals(Sprite.TRANS_NONE, raft.getGhostTransform());
        int up = towardBank(canvas, raft);
        assertTrue(up > start);
        // letting go straightens the raft with the stream
        Emulator.step(canvas, 3);
        assertEquals(0, raft.getGhostFrame());

        Emulator.press(canvas, Canvas.LEFT);
        // LEFT makes the heading negative, which mirrors the frame and moves the raft away from
        // the bank.
        Emulator.step(canvas, 8);
        Emulator.release(canvas, Canvas.LEFT);
        assertEquals(Sprite.TRANS_MIRROR, raft.getGhostTransform());
        assertTrue(towardBank(canvas, raft) < up);

        Emulator.step(canvas, 3);
        assertEquals(0, raft.getGhostFrame());

        // the bank, not the view's edge, stops the raft
        Emulator.press(canvas, Canvas.RIGHT);
        // At full heading the drift adds 9 a tick, while the push off the bank, (-4, 4), takes
        // away 4 + 8 = 12. The raft therefore swings near the edge, and the range 32 to 80 allows
        // for that.
        Emulator.step(canvas, 40);
        Emulator.release(canvas, Canvas.RIGHT);
        int bank = towardBank(canvas, raft);
        assertTrue(bank > 32 && bank <= 80);
    }

    @Test
    public void obstaclesDamageAndBlockTheRaft() throws Exception {
        RaftingCanvas canvas = Emulator.playStepped(0);
        RaftSprite raft = (RaftSprite) Emulator.field(canvas, "mRaft");
        ObjectSprite[] objects = (ObjectSprite[]) Emulator.field(canvas, "mObjects");
        Emulator.step(canvas, 12);
        // Twelve frames with no contact keep the starting health of 50.
        assertEquals(50, raft.getDamage());

        // level 1 starts with a small stone: it costs 2, once
        ObjectSprite stone = objects[0];
        assertEquals(0, stone.objectType);
        // Putting the stone over the raft costs DAMAGE[0] = 2 on the next frame. Because the stone
        // is not a blocking type, it is then spent, so the five frames after that cost nothing.
        stone.setPosition(raft.getX() + 16, raft.getY() + 16);
        Emulator.step(canvas, 1);
        assertEquals(48, raft.getDamage());
        Emulator.step(canvas, 5);
        assertEquals(48, raft.getDamage());
        // Moved far off so it cannot touch the raft again.
        stone.setPosition(raft.getX() + 1000, raft.getY());

        // a large rock in the way: a hard hit costs 6 and stops the raft, then contact grinds
        Emulator.step(canvas, 10);
        ObjectSprite rock = objects[4];
        assertEquals(3, rock.objectType);
        // The first hit costs DAMAGE[3] = 6, taking health to 42. After six frames with no cost,
        // contact costs 1, taking it to 41. An unchanged myCurrentLeftX shows the scroll stopped
        // while the raft was blocked.
        rock.setPosition(raft.getX() + 40, raft.getY() + 20);
        int viewX = canvas.myCurrentLeftX;
        Emulator.step(canvas, 1);
        assertEquals(42, raft.getDamage());
        Emulator.step(canvas, 6);
        assertEquals(42, raft.getDamage());
        Emulator.step(canvas, 1);
        assertEquals(41, raft.getDamage());
        assertEquals(viewX, canvas.myCurrentLeftX);
    }

    @Test
    public void obstaclesKeepTheirPlaceInTheLevelWhenTheViewWraps() throws Exception {
        RaftingCanvas canvas = Emulator.playStepped(0);
        ObjectSprite[] objects = (ObjectSprite[]) Emulator.field(canvas, "mObjects");
        ObjectSprite last = objects[objects.length - 1];
        // the wrapped view plus the unwrapped scroll gives the object's place in the level
        int x = last.getX() + canvas.objectsX - canvas.myCurrentLeftX;
        int y = last.getY() + canvas.objectsY - canvas.myCurrentLeftY;
        // a boost taken while the raft speeds up leaves the scroll at an odd step, so it wraps past 64
        Emulator.step(canvas, 10);
        Emulator.press(canvas, Canvas.FIRE);
        for (int frame = 0; frame < 100; frame++) {
            Emulator.step(canvas, 1);
            assertEquals(x, last.getX() + canvas.objectsX - canvas.myCurrentLeftX);
            assertEquals(y, last.getY() + canvas.objectsY - canvas.myCurrentLeftY);
        }
        Emulator.release(canvas, Canvas.FIRE);
        assertTrue((Integer) Emulator.field(canvas, "repeater") > 1);
    }

    @Test
    public void damageFollowsObjectType() {
        // Type 5 is left out, and the expected costs repeat the DAMAGE table in RaftSprite.
        int[] types = {0, 1, 2, 3, 4, 6, 7};
        int[] costs = {2, 3, 4, 6, 4, 1, 1};
        for (int i = 0; i < types.length; i++) {
            RaftSprite raft = new RaftSprite(RaftingCanvas.raftImage, 64, 64, null);
            raft.setDamage(types[i], null);
            assertEquals(50 - costs[i], raft.getDamage());
        }
    }

    @Test
    public void levelsHoldValidObjectsInTheWater() {
        for (int level = 0; level < 3; level++) {
            int[][] rows = new LevelData(level).currLevData;
            assertTrue(rows.length >= 10);
            for (int i = 0; i < rows.length; i++) {
                // Each row is x, a code, then y. The tens digit of the code is the object group (0
                // to 4) and the units digit is the frame (0 to 3).
                int x = rows[i][0], code = rows[i][1], y = rows[i][2];
                // Rows must be sorted by x.
                assertTrue(i == 0 || rows[i - 1][0] <= x);
                assertTrue(code / 10 <= 4 && code % 10 <= 3);
                // y must lie in a band that follows the river's slope. Example: x = 100 allows y
                // from 50 to 180.
                assertTrue(y >= x / 2 && y <= x / 2 + 130);
            }
        }
    }

    @Test
    public void waterStreaksDriftDownstreamAndComeBack() throws Exception {
        Emulator.midlet();
        Image screen = Image.createImage(176, 220);
        Graphics g = screen.getGraphics();
        WaterEffects water = new WaterEffects();
        int[] pixels = new int[176 * 220];
        int lastX = -1, lastY = -1, comebacks = 0;
        for (int frame = 0; frame < 300; frame++) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 176, 220);
            g.setColor(0xffffff);
            water.rita(g);
            // the streak's first pixel, in the colour set
            screen.getRGB(pixels, 0, 176, 0, 0, 176, 220);
            int first = 0;
            // The streak runs down and to the right from (x, y), so in row-major order its first
            // lit pixel is its start point.
            while ((pixels[first] & 0xffffff) != 0xffffff) {
                first++;
            }
            int x = first % 176, y = first / 176;
            // New streaks start at y 24 or lower, and a return puts them at 24 or lower as well.
            assertTrue(y >= 24);
            // A step that does not move both down and right is a return to the top or left edge.
            // Any other step must keep the 2:1 ratio, for example +4 in x and +2 in y for two
            // steps.
            if (lastX >= 0 && (x <= lastX || y <= lastY)) {
                comebacks++;
            } else if (lastX >= 0) {
                assertEquals(x - lastX, 2 * (y - lastY));
            }
            lastX = x;
            lastY = y;
        }
        assertTrue(comebacks > 0);
    }
}
