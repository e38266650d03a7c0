/*
 * Holds the shared state of on-map objects: position, size, direction, hp and timers. Subclasses
 * supply drawing, update, a slower tick and image release. tryMove checks the current position
 * against the camera's map bounds and tile layers, pushes the entity back stepSize on a blocked
 * tile, and may start an action chosen by the top-layer tile. overlaps is a box test with a
 * margin.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Entity {
    /**
     * Nonzero skips the tile actions at the end of tryMove; Cell sets it to 1.
     */
    public int attackLock = 0;
    public int posX;
    public int posY;
    public int hp = 0;
    public int direction = 0;
    public int stepSize = 2;
    public int cellId;
    public int animFrame;
    public int attackTimer;
    public int width;
    public int height;
    private int tickCount;
    public int depth;

    public abstract void draw(Graphics g);

    public abstract void update();

    public abstract void tick();

    public final void updateTick() {
        // The old count is compared, so tick runs on every eleventh call: old values 0 to 9 skip,
        // and 10 fires and resets.
        if (this.tickCount++ >= 10) {
            tick();
            this.tickCount = 0;
        }
    }

    public final boolean tryMove() {
        boolean canMove = true;
        try {
            byte mapLayer = Camera.layerCount;
            // On maps 19 and 22 to 30 only layer 0 is read, so t1 stays 0 and no tile action can
            // start.
            if (Camera.mapId > 21 && Camera.mapId < 31 || Camera.mapId == 19) {
                mapLayer = 1;
            }
            // Each bound clamps and returns false at once, so one call corrects one edge; posY is
            // the bottom edge, so its minimum is height.
            if (this.posX < 0) {
                this.posX = 0;
                return false;
            } else if (this.posY < this.height) {
                this.posY = this.height;
                return false;
            } else if (this.posX > Camera.mapPixelWidth - 16) {
                this.posX = Camera.mapPixelWidth - 16;
                return false;
            } else if (this.posY > Camera.mapPixelHeight - this.stepSize) {
                this.posY = Camera.mapPixelHeight - this.stepSize;
                return false;
            } else {
                short t1 = 0;
                if (this.direction == 0) {
                    // Probes the row just above the bottom edge at the centre column, e.g. posX
                    // 33, width 16 gives tx (33+8+1)>>4 = 2.
                    int tx = (this.posX + (this.width >> 1) + 1) >> 4;
                    int ty = (this.posY - 1) >> 4;
                    if (mapLayer > 1) {
                        t1 = Camera.tileMap[mapLayer - 1][ty][tx];
                    }
                    // A negative base tile or any nonzero top-layer tile blocks; the step is
                    // undone by moving back stepSize.
                    if (Camera.tileMap[0][ty][tx] < 0 || t1 != 0) {
                        this.posY += this.stepSize;
                        canMove = false;
                    }
                } else if (this.direction == 1) {
                    int tx = (this.posX + (this.width >> 1) + 1) >> 4;
                    int ty = this.posY >> 4;
                    if (mapLayer > 1) {
                        t1 = Camera.tileMap[mapLayer - 1][ty][tx];
                    }
                    if (Camera.tileMap[0][ty][tx] < 0 || t1 != 0) {
                        this.posY -= this.stepSize;
                        canMove = false;
                    }
                } else if (this.direction == 2) {
                    int tx = this.posX >> 4;
                    int ty = (this.posY - 1) >> 4;
                    if (mapLayer > 1) {
                        t1 = Camera.tileMap[mapLayer - 1][ty][tx];
                    }
                    if (Camera.tileMap[0][ty][tx] < 0 || t1 != 0) {
                        this.posX += this.stepSize;
                        canMove = false;
                    }
                } else if (this.direction == 3) {
                    int tx = (this.posX + 14) >> 4;
                    int ty = (this.posY - 1) >> 4;
                    if (mapLayer > 1) {
                        t1 = Camera.tileMap[mapLayer - 1][ty][tx];
                    }
                    if (Camera.tileMap[0][ty][tx] < 0 || t1 != 0) {
                        this.posX -= this.stepSize;
                        canMove = false;
                    }
                }
                // the blocking tile's group (value >> 3) decides which action it offers
                if (this.attackLock == 0 && CraftScreen.gameState.hp == 0 && CraftScreen.gameState.stats[2] > 0) {
                    int tileGroup;
                    // Runs whether or not the move was blocked. gameState.hp is used as an action
                    // code that must be 0 before a new one starts. E.g. t1 of -26 gives 26 >> 3 =
                    // 3, which with Actor.states[3] >= 2 stores dropTier 3 and sets code 3.
                    switch (tileGroup = Math.abs(t1) >> 3) {
                        case 1:
                            if (Actor.states[2] >= 3) {
                                CraftScreen.gameState.hp = 5;
                                CraftScreen.gameState.attackTimer = 0;
                            }
                            break;
                        case 2:
                            if (Actor.states[5] >= 2) {
                                CraftScreen.gameState.hp = 6;
                                CraftScreen.gameState.attackTimer = 0;
                            }
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 8:
                            if (Actor.states[3] >= 2) {
                                CraftScreen.gameState.dropTier = tileGroup;
                                CraftScreen.gameState.hp = 3;
                                CraftScreen.gameState.attackTimer = 0;
                                CraftScreen.gameState.selecting = true;
                            }
                            break;
                        case 9:
                            if (Actor.states[3] >= 4) {
                                // Group 9 asks for confirmation through a dialog instead of
                                // setting a code.
                                BaseScreen.screen.confirmSell = true;
                                BaseScreen.screen.showDialog("是否进行烧烤?", 2);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // An index outside the map arrays counts as blocked; position changes already made
            // stay.
            canMove = false;
        }
        return canMove;
    }

    public final int getTileX() {
        return (this.posX + (this.width >> 1)) >> 4;
    }

    public final int getTileY() {
        return this.posY >> 4;
    }

    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int margin) {
        // Compares doubled centres, which needs no division. E.g. x1 0, w1 10, x2 12, w2 10 gives
        // |10 - 34| = 24, so margin 0 yields false and margin 5 yields true.
        if (Math.abs((x1 << 1) + w1 - ((x2 << 1) + w2)) >= w1 + w2 + margin || Math.abs((y1 << 1) + h1 - ((y2 << 1) + h2)) >= h1 + h2 + margin) {
            return false;
        }
        return true;
    }

    public final void removeFromGame() {
        // The decrement happens even if the entity was not in actors, so call this once per
        // entity.
        BaseScreen.actors.removeElement(this);
        BaseScreen.screen.mapIndex--;
    }

    public abstract void releaseImage();
}
