import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * WaterEffects - a streak on the water drifting down the river.
 */

public class WaterEffects {

    private static final Random random = new Random();

    private int x;
    private int y;

    public WaterEffects() {
        x = random.nextInt(176);
        // Starts anywhere from y 24 to 219, never above 24.
        y = 24 + random.nextInt(196);
    }

    // draw in the colour set, then drift 1-3 steps along the 2:1 current
    public void rita(Graphics g) {
        g.drawLine(x, y, x + 6, y + 3);
        // Each step moves (2, 1); e.g. 2 steps move (4, 2), the slope of the drawn line.
        int steps = 1 + random.nextInt(3);
        x += steps * 2;
        y += steps;
        // left the play area: back at its top or left edge
        if (x >= 176 || y >= 220) {
            // Half the time it restarts on the top edge, otherwise on the left edge.
            if (random.nextInt(2) == 0) {
                x = random.nextInt(176);
                y = 24;
            } else {
                x = 0;
                y = 24 + random.nextInt(196);
            }
        }
    }
}
