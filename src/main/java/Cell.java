/*
 * Draws a fixed map cell from a static image cache shared by all cells and keyed by cellId, which
 * is loaded on first use. The image's size becomes the entity's width and height. draw skips cells
 * outside a 128 by 160 view offset by the camera.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cell extends Entity {
    public int homeX;
    public int homeY;
    public static Image[] cellImages = new Image[37];

    public Cell(int x, int y, int cellIndex, int unused) {
        this.cellId = cellIndex;
        if (cellImages[this.cellId] == null) {
            cellImages[this.cellId] = BaseScreen.loadImage(new StringBuffer().append("/cell/").append(this.cellId).append(".png").toString());
        }
        this.width = cellImages[this.cellId].getWidth();
        this.height = cellImages[this.cellId].getHeight();
        this.homeX = x;
        this.homeY = y;
        this.posX = this.homeX;
        // posY is the bottom edge (homeY plus height), the same convention that tryMove's bounds
        // and getTileY rely on.
        this.posY = this.homeY + this.height;
        this.attackLock = 1;
    }
    public final void open() {
        // Switches to image 25 and loads it on demand; width and height keep the previous image's
        // size.
        this.cellId = 25;
        if (cellImages[this.cellId] == null) {
            cellImages[this.cellId] = BaseScreen.loadImage(new StringBuffer().append("/cell/").append(this.cellId).append(".png").toString());
        }
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 128, 160);
        int drawX = this.homeX - Camera.cameraX;
        int drawY = this.homeY - Camera.cameraY;
        // Culls images lying wholly off screen, e.g. drawX 130, or drawX -20 with width 20.
        if (drawX > 128 || drawY > 160 || drawX + this.width <= 0 || drawY + this.height <= 0) {
            return;
        }
        g.setClip(0, 0, 128, 160);
        g.drawImage(cellImages[this.cellId], drawX, drawY, 0);
    }

    public final void update() {
    }

    public final void tick() {
    }

    public final void releaseImage() {
        try {
            // Clears the shared slot, so the next constructor or open call with this id reloads
            // the image.
            cellImages[this.cellId] = null;
        } catch (Exception e) {
        }
    }
}
