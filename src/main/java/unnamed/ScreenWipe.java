/*
 * Draws a 9 by 6 grid of rectangles over a 320 by 240 area: first each rectangle grows out from
 * its cell's centre, then it shrinks back. step updates one shared rectangle for the current
 * phase, and paint fills that rectangle in every cell. step never leaves phase 0, so advanceIfDone
 * must be polled to start the shrink.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenWipe {
    private int frame;
    private int cellWidth;
    private int cellHeight;
    private int stepX;
    private int stepY;
    private int cols;
    private int rows;
    private int color;
    private int originX = 0;
    private int originY = 0;
    private int rectW = 0;
    private int rectH = 0;

    public byte phase;

    public ScreenWipe() {
        cols = 9;
        rows = 6;
        cellWidth = 320 / cols;
        cellHeight = 240 / rows;
        // Here cellWidth is 35 and cellHeight 40, so stepX is 1 and stepY is 2.
        stepX = cellWidth / 20;
        stepY = cellHeight / 20;
        if (stepX < 1) stepX = 1;
        if (stepY < 1) stepY = 1;
        setPhase((byte) 0);
    }

    private void setPhase(byte newPhase) {
        phase = newPhase;
        frame = 0;
    }

    public final void step() {
        ++frame;
        if (phase == 0) {
            // grow each cell's rectangle outward from its centre
            originX = cellWidth / 2 - frame * stepX;
            originY = cellHeight / 2 - frame * stepY;
            rectW = 2 * frame * stepX;
            rectH = 2 * frame * stepY;
        } else if (phase == 1) {
            // shrink each cell's rectangle back toward its centre
            originX = frame * stepX;
            originY = frame * stepY;
            rectW = cellWidth - 2 * frame * stepX;
            rectH = cellHeight - 2 * frame * stepY;
            // With these sizes, the shrink ends at frame 18, when rectW first drops below zero.
            if (rectW <= 0 && rectH <= 0) {
                setPhase((byte) 2);
            }
        }
    }

    public final boolean advanceIfDone() {
        if (phase == 0 && originX <= 0 && originY <= 0) {
            setPhase((byte) 1);
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        if (phase == 2) {
            // Phase 2 paints nothing.
            frame = 0;
            return;
        }
        g.setColor(color);
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                g.fillRect(originX + col * cellWidth, originY + row * cellHeight, rectW, rectH);
            }
        }
    }
}
