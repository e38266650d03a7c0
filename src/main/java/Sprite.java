/*
 * Base class for map sprites: holds pixel position, size, facing and speed, and leaves drawing,
 * reset and per-step logic to subclasses. tick() throttles calls to onTick(). moveAndCollide()
 * runs after a sprite has moved by speed. It clamps the position to the map, probes the tile ahead
 * and steps back if that tile blocks. When the game is idle, it may also start a mining,
 * harvesting or barbecue action from the probed tile.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 游戏精灵基类
 */
public abstract class Sprite {
    /** 是否忙碌 */
    public int busy = 0;
    /** 像素坐标 */
    public int pixelX;
    public int pixelY;
    /** 高度 */
    public int height;
    /** 移动状态 */
    public int blocked = 0;
    /** 方向 */
    public int direction = 0;
    /** 动作索引 */
    public int actionIndex;
    /** 速度 */
    public int speed = 2;
    /** 动作步数 */
    public int actionSteps;
    /** 宽度 */
    public int width;

    /** 图片编号 */
    public int cellId;

    /** 精灵索引 */
    public int spriteIndex;

    /** 绘制 */
    abstract public void draw(Graphics g);

    /** 重置 */
    abstract public void reset();

    // ============ 交互 ============

    /** 处理逻辑 */
    abstract public void onTick();

    /** 每 10 帧调用一次 onTick() */
    private int tickCounter;

    /** 统一调用入口 */
    public final void tick() {
        // The post-increment compares the old value, so onTick fires when the counter reads 10, on
        // the eleventh call. After the reset the next period is again eleven calls.
        if (tickCounter++ >= 10) {
            onTick();
            tickCounter = 0;
        }
    }

    /** 移动和碰撞 */
    public final boolean moveAndCollide() {
        // Any exception, such as a tile index outside the map arrays, ends the method with false,
        // the same result as being blocked.
        try {
            // 特定地图只检查第一图层
            byte topLayer = MapView.layerCount;
            // On maps 19 and 22 to 30, topLayer is 1, so the upper layer is never read. feetTile
            // then stays 0, and no tile event below can fire.
            if ((MapView.mapId > 21 && MapView.mapId < 31) || MapView.mapId == 19)
                topLayer = 1;

            // 碰撞结果
            boolean hitFlag = true;
            // 最上层图层中被检测的格子
            short feetTile = 0;

            // Each bounds clamp returns false before any tile probe. For example, pixelX -3
            // becomes 0, and pixelY is never less than height.
            if (pixelX < 0) {
                pixelX = 0;
                return false;
            }
            if (pixelY < height) {
                pixelY = height;
                return false;
            }
            if (pixelX > MapView.mapPixelWidth - 16) {
                pixelX = MapView.mapPixelWidth - 16;
                return false;
            }
            if (pixelY > MapView.mapPixelHeight - speed) {
                pixelY = MapView.mapPixelHeight - speed;
                return false;
            }

            // 根据不同的移动方向，检查相应方向上紧邻的格子类型
            if (direction == 0) {
                // 向上移动
                int tx = (pixelX + (width >> 1) + 1) >> 4;
                // Tiles are 16 pixels. Moving up probes the tile just above pixelY: pixelX 20,
                // width 12 gives column (20+6+1)>>4 = 1, and pixelY 32 gives row 31>>4 = 1.
                int ty = (pixelY - 1) >> 4;
                if (topLayer > 1) feetTile = MapView.tileMap[topLayer - 1][ty][tx];

                // The tile blocks if its base-layer id is negative or its upper-layer id is
                // nonzero. The sprite then moves back by speed and the result becomes false.
                if (MapView.tileMap[0][ty][tx] < 0 || feetTile != 0) {
                    pixelY += speed;
                    hitFlag = false;
                }
            } else if (direction == 1) {
                // 向下移动
                int tx = (pixelX + (width >> 1) + 1) >> 4;
                // Moving down probes the row that contains pixelY itself, not the row below it.
                int ty = pixelY >> 4;
                if (topLayer > 1) feetTile = MapView.tileMap[topLayer - 1][ty][tx];
                if (MapView.tileMap[0][ty][tx] < 0 || feetTile != 0) {
                    pixelY -= speed;
                    hitFlag = false;
                }

            } else if (direction == 2) {
                // 向左移动
                int tx = pixelX >> 4;
                int ty = (pixelY - 1) >> 4;
                if (topLayer > 1) feetTile = MapView.tileMap[topLayer - 1][ty][tx];
                if (MapView.tileMap[0][ty][tx] < 0 || feetTile != 0) {
                    pixelX += speed;
                    hitFlag = false;
                }

            } else if (direction == 3) {
                // 向右移动
                int tx = (pixelX + 14) >> 4;
                // Moving right probes the column at pixelX+14, near the right edge of a 16-pixel
                // body.
                int ty = (pixelY - 1) >> 4;
                if (topLayer > 1) feetTile = MapView.tileMap[topLayer - 1][ty][tx];
                if (MapView.tileMap[0][ty][tx] < 0 || feetTile != 0) {
                    pixelX -= speed;
                    hitFlag = false;
                }
            }

            // 满足条件时根据格子类型触发特殊事件
            if (busy == 0 && CookScreen.gameData.actionState == 0 && CookScreen.gameData.stats[2] > 0) {
                int tileId = Math.abs(feetTile);
                // Ids are grouped by eight. For example, 37>>3 = 4 enters the mining branch and
                // stores mineType 4. Each branch also needs its NpcSprite.states entry to reach a
                // threshold.
                switch (tileId >> 3) {
                    case 3:// 石头的类型
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        if (NpcSprite.states[3] >= 2) {
                            CookScreen.gameData.mineType = tileId >> 3;
                            CookScreen.gameData.actionState = 3;
                            CookScreen.gameData.actionStep = 0;
                            CookScreen.gameData.mining = true;
                        }
                        break;
                    case 1:
                        if (NpcSprite.states[2] >= 3) {
                            CookScreen.gameData.actionState = 5;
                            CookScreen.gameData.actionStep = 0;
                        }
                        break;
                    case 2:
                        if (NpcSprite.states[5] >= 2) {
                            CookScreen.gameData.actionState = 6;
                            CookScreen.gameData.actionStep = 0;
                        }
                        break;
                    case 9:
                        if (NpcSprite.states[3] >= 4) {
                            GameCanvas.screen.confirmAction = true;
                            GameCanvas.screen.showDialog("是否进行烧烤?", 2, true);
                        }
                        break;
                }
            }
            // The result is true only when no clamp or back-off happened.
            return hitFlag;
        } catch (Exception x) {
            return false;
        }
    }

    /** 获取当前所在格子编号 */
    public final int tileX() {
        // The column is taken from the horizontal centre, without the +1 that the up and down
        // probes add.
        return (pixelX + (width >> 1)) >> 4;
    }

    public final int tileY() {
        return pixelY >> 4;
    }


    /** 碰撞检测 */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int gap) {
        // 中心距离（乘2）小于两者尺寸之和加间距时判定为碰撞

        boolean hitX = Math.abs((x1 << 1) + w1 - ((x2 << 1) + w2)) < w1 + w2 + gap;
        // Doubled coordinates compare centres without halving. With x1 0, w1 16, x2 10, w2 16:
        // |16-36| = 20 < 32+gap, so the sprites overlap on x.
        boolean hitY = Math.abs((y1 << 1) + h1 - ((y2 << 1) + h2)) < h1 + h2 + gap;
        if (hitX && hitY) {
            return true;
        }
        return false;
    }

    /** 移除精灵 */
    public final void remove() {
        // listIndex is decremented even if this sprite was not in the list.
        GameCanvas.sprites.removeElement(this);
        GameCanvas.screen.listIndex--;
    }
}
