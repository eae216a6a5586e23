/*
 * An image placed on the battle map at a tile column and row, drawn relative to the map's scroll
 * and tested against the visible tile window. updateVisibility must run before draw, because
 * visible starts false and only that call sets it. getHitBoxes gives collision rectangles in map
 * pixels, which are not shifted by scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public Image    image;
    public byte     kind;
    private byte    col;
    private byte    row;

    private boolean visible;
    /**
     * Hit box offsets and sizes in pixels relative to the sprite's tile origin, as x, y, width,
     * height; used only for kind 2 in mode 1.
     */
    public static final int[][] frames;
    private boolean active;
    public BattleScene battle;

    public Sprite(final BattleScene battle, final byte col, final byte row, final byte spriteKind) {
        this.battle = battle;
        this.col = col;
        this.row = row;
        this.kind = spriteKind;
        this.active = true;
    }

    public final int getBottomY() {
        // Map-pixel y of the image's bottom edge, which is not shifted by scroll.
        return this.row * this.battle.battleMap.tileHeight + this.image.getHeight();
    }

    private int getScreenX() {
        return this.col * this.battle.battleMap.tileWidth - this.battle.battleMap.scrollX;
    }

    private int getScreenY() {
        return this.row * this.battle.battleMap.tileHeight - this.battle.battleMap.scrollY;
    }

    public final void draw(final Graphics g) {
        if (!this.visible) {
            return;
        }
        // Anchor 20 is TOP | LEFT in MIDP, so the tile origin is the image's top-left corner.
        GameUtil.drawImageClipped(g, this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), this.getScreenX(), this.getScreenY(), 20);
    }

    public final void updateVisibility() {
        this.visible = this.isOnScreen(this.col, this.row);
        if (!this.visible) {
            return;
        }
    }

    private boolean isOnScreen(final int testCol, final int testRow) {
        if (this.image == null) {
            return false;
        }
        // The window is widened up and to the left by the image's size in whole tiles, so a large
        // image whose tile lies off screen but whose body reaches in is still drawn. Example: a
        // 64-pixel-wide image on 16-pixel tiles gets 4 columns of slack.
        if (testCol >= this.battle.battleMap.tileCol - this.image.getWidth() / this.battle.battleMap.tileWidth
                && testCol <= this.battle.battleMap.tileCol + this.battle.battleMap.visibleCols
                && testRow >= this.battle.battleMap.tileRow - this.image.getHeight() / this.battle.battleMap.tileHeight
                && testRow <= this.battle.battleMap.tileRow + this.battle.battleMap.visibleRows) {
            return true;
        }
        return false;
    }

    public final int[][] getHitBoxes(final byte mode) {
        // Mode 1 on an active kind-2 sprite returns one box per frames entry, each offset from the
        // tile origin. Example: tileWidth 16 and col 3 give the second box x = 48 + 62 = 110 and
        // width 35.
        if (mode == 1 && this.kind == 2 && this.active) {
            final int[][] array = new int[Sprite.frames.length][];
            for (int i = 0; i < array.length; ++i) {
                array[i] = new int[] { this.col * this.battle.battleMap.tileWidth + Sprite.frames[i][0], this.row * this.battle.battleMap.tileHeight + Sprite.frames[i][1], Sprite.frames[i][2], Sprite.frames[i][3] };
            }
            return array;
        }
        // Default box covers the lower half of the image, starting half the image height below the
        // tile row's top edge.
        return new int[][] { { this.col * this.battle.battleMap.tileWidth, this.row * this.battle.battleMap.tileHeight + (this.image.getHeight() >> 1), this.image.getWidth(), this.image.getHeight() >> 1 } };
    }

    public final void clearImage() {
        this.image = null;
    }

    static {
        frames = new int[][] { { 0, 32, 33, 32 }, { 62, 32, 35, 32 } };
    }
}
