/*
 * Moves a sprite-backed marker around the battle map in map pixel coordinates, with the point
 * anchored at the bottom centre of a 16-pixel hit box. Callers use startWalking and stopWalking to
 * switch between moving directions 5-8 and facing directions 1-4. On each advance call in a moving
 * direction, the marker steps 4 pixels, its leading edge is tested against map tiles and the map's
 * path check, and the view is recentred. The view must be assigned before any direction change,
 * because setDirection calls it without a null check.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Cursor {
    // 1-4: facing only, 5-8: moving (up, down, left, right)
    private byte direction = 0;
    /**
     * hitRect and getBoundsRect return these same arrays on every call, so each call overwrites
     * the previous result.
     */
    private int[] hitRectBuffer = null;
    private int[] boundsRect = null;
    public BattleScene world;
    public SpriteAnimation view;
    public int y;

    public Cursor(BattleScene world, byte column, byte row) {
        this.world = world;
        this.placeAt(column, row);
    }

    public final void placeAt(byte column, byte row) {
        // For tileWidth 16 and column 3, x is 48 + 8 = 56, the centre of the tile.
        x = world.battleMap.tileWidth * column + world.battleMap.tileWidth / 2;
        y = world.battleMap.tileHeight * row + world.battleMap.tileHeight;
        // Keeps y one pixel above the next row, so toRow(y) still gives row; with tileHeight 16
        // and row 2, y is 47, not 48.
        --y;
        world.battleMap.centerView(x, y);
    }

    private int toColumn(int gridX) {
        return gridX / world.battleMap.tileWidth;
    }

    private int toRow(int gridY) {
        return gridY / world.battleMap.tileHeight;
    }

    private int screenX() {
        return x - world.battleMap.scrollX;
    }

    private int screenY() {
        return y - world.battleMap.scrollY;
    }

    public final void draw(Graphics g) {
        if (view == null)
            return;
        // The shadow is painted first so the sprite is drawn over it.
        world.paintShadow(g, screenX(), screenY());
        view.draw(g, screenX(), screenY());
    }

    private void setDirection(byte dir) {
        direction = dir;
        // Values outside 1-8 store the direction but leave the sprite's sequence unchanged.
        switch (direction) {
            case 1:
                view.setSequence(4, 200);
                break;
            case 2:
                view.setSequence(6, 200);
                break;
            case 3:
                view.setSequence(7, 200);
                break;
            case 4:
                view.setSequence(5, 200);
                break;
            case 5:
                view.setSequence(0, 200);
                break;
            case 6:
                view.setSequence(2, 200);
                break;
            case 7:
                view.setSequence(3, 200);
                break;
            case 8:
                view.setSequence(1, 200);
                break;
        }
    }

    public final void advance() {
        if (view != null) {
            // Only moving directions animate and step; a facing direction only recentres the view.
            if ((direction == 5) | (direction == 6) | direction == 7 | direction == 8) {
                view.advanceFrame();
                moveStep();
            }
            world.battleMap.centerView(x, y);
        }
    }

    /**
     * rect is left, top, width, height. Returns true when both tiles under the leading edge are
     * walkable; otherwise it snaps the real x or y against the blocking tile and returns false.
     */
    private boolean canMove(int[] rect) {
        int left = rect[0];
        int top = rect[1];
        // right and bottom are one pixel past the box, so an edge exactly on a tile boundary tests
        // the next tile.
        int right = rect[0] + rect[2];
        int bottom = rect[1] + rect[3];
        int[][] corners = {
                {toColumn(left), toRow(top)},
                {toColumn(right), toRow(top)},
                {toColumn(left), toRow(bottom)},
                {toColumn(right), toRow(bottom)}
        };

        int col1 = 0, row1 = 0, col2 = 0, row2 = 0;
        // Picks the two corners on the side facing the direction of travel: top for up, bottom for
        // down, left side for left, right side for right.
        switch (direction) {
            case 5:
                col1 = corners[0][0];
                row1 = corners[0][1];
                col2 = corners[1][0];
                row2 = corners[1][1];
                break;
            case 6:
                col1 = corners[2][0];
                row1 = corners[2][1];
                col2 = corners[3][0];
                row2 = corners[3][1];
                break;
            case 7:
                col1 = corners[0][0];
                row1 = corners[0][1];
                col2 = corners[2][0];
                row2 = corners[2][1];
                break;
            case 8:
                col1 = corners[1][0];
                row1 = corners[1][1];
                col2 = corners[3][0];
                row2 = corners[3][1];
                break;
        }

        if (world.battleMap.isWalkableTile(col1, row1) && world.battleMap.isWalkableTile(col2, row2))
            return true;

        // blocked: snap against the edge of the blocking tile
        switch (direction) {
            case 5:
                // Puts the box top one pixel below the blocking row; with tileHeight 16 and row1
                // 2, y is 65, so the top is 49.
                y = world.battleMap.tileHeight * (row1 + 1) + 16 + 1;
                break;
            case 6:
                y = world.battleMap.tileHeight * row1 - 1;
                break;
            case 7:
                x = world.battleMap.tileWidth * (col1 + 1) + 16 / 2 + 1;
                break;
            case 8:
                // With tileWidth 16 and col1 5, x is 71, so the box's right edge x + 8 is 79, just
                // short of the tile at 80.
                x = world.battleMap.tileWidth * col1 - 16 / 2 - 1;
                break;
        }
        return false;
    }

    private void moveStep() {
        // The candidate position is tested first, and x and y change only if both checks pass.
        // canMove may still snap the real position when it fails.
        int testX = x;
        int testY = y;
        switch (direction) {
            case 5:
                testY -= 4;
                // Clamping at tileHeight keeps the box top at 0 or below it never.
                if (testY < world.battleMap.tileHeight)
                    testY = world.battleMap.tileHeight;
                break;
            case 6:
                testY += 4;
                if (testY >= world.battleMap.mapRows * world.battleMap.tileHeight)
                    testY = world.battleMap.mapRows * world.battleMap.tileHeight - 1;
                break;
            case 7:
                testX -= 4;
                if (testX < 0)
                    testX = 0;
                break;
            case 8:
                testX += 4;
                if (testX >= world.battleMap.mapCols * world.battleMap.tileWidth)
                    testX = world.battleMap.mapCols * world.battleMap.tileWidth - 1;
                break;
        }

        // The && skips isPathFree when a tile blocks. The second hitRect call refills the same
        // buffer with identical values.
        if (canMove(hitRect(testX, testY)) && world.battleMap.isPathFree(hitRect(testX, testY), (byte) 1)) {
            x = testX;
            y = testY;
        }
    }

    /**
     * A 16x16 box whose bottom centre is the given point.
     */
    private int[] hitRect(int pixelX, int pixelY) {
        if (hitRectBuffer == null)
            hitRectBuffer = new int[4];
        hitRectBuffer[0] = pixelX - 16 / 2;
        hitRectBuffer[1] = pixelY - 16;
        hitRectBuffer[2] = 16;
        hitRectBuffer[3] = 16;
        return hitRectBuffer;
    }

    public final int[] getBoundsRect() {
        if (boundsRect == null)
            boundsRect = new int[4];
        // A 26x26 box anchored the same way as hitRect, bottom centre at x, y.
        boundsRect[2] = 26;
        boundsRect[3] = 26;
        boundsRect[0] = x - boundsRect[2] / 2;
        boundsRect[1] = y - boundsRect[3];
        return boundsRect;
    }

    public final void startWalking(int action) {
        // Action codes 1, 6, 2 and 5 start moving up, down, left and right; other codes are
        // ignored.
        switch (action) {
            case 1:
                setDirection((byte) 5);
                break;
            case 6:
                setDirection((byte) 6);
                break;
            case 2:
                setDirection((byte) 7);
                break;
            case 5:
                setDirection((byte) 8);
                break;
        }
    }

    public final void resetFacing() {
        // A moving direction becomes the facing direction for the same way; an existing facing is
        // kept.
        if (direction > 0) {
            if (direction > 4)
                setDirection((byte) (direction - 4));
        } else {
            // Stage 2 defaults to facing 4 and stage 4 to facing 2; every other stage defaults to
            // 1.
            int defaultDir = 1;
            if (world.battleMap.stageIndex == 2)
                defaultDir = 4;
            else if (world.battleMap.stageIndex == 4)
                defaultDir = 2;
            setDirection((byte) defaultDir);
        }
    }

    /**
     * Uses the same action codes as startWalking, mapping them to the matching facing direction.
     */
    public final void stopWalking(int action) {
        switch (action) {
            case 1:
                setDirection((byte) 1);
                break;
            case 6:
                setDirection((byte) 2);
                break;
            case 2:
                setDirection((byte) 3);
                break;
            case 5:
                setDirection((byte) 4);
                break;
        }
    }

    /**
     * After release, draw and advance do nothing until a new view is set, and the buffers are
     * recreated lazily.
     */
    public final void release() {
        if (view != null) {
            view.dispose();
            view = null;
        }
        hitRectBuffer = null;
        boundsRect = null;
    }

    /**
     * Map pixel x of the anchor point, paired with y.
     */
    private int x;
}
